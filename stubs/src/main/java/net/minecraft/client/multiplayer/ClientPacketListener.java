package net.minecraft.client.multiplayer;

import java.io.PrintStream;

/** Stand-in for the connection to the server: prints each chat message and command that it sends. */
public class ClientPacketListener {
    private final PrintStream out;

    public ClientPacketListener(PrintStream out) {
        this.out = out;
    }

    public void sendChat(String message) {
        out.println("chat: " + message);
    }

    public void sendCommand(String command) {
        out.println("command: " + command);
    }
}
