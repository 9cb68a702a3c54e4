package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.fabricmc.loader.standin.StandInLoader;
import net.minecraft.client.Minecraft;

/**
 * Stand-in start of the game, run with the stand-in loader as its Java agent (which applies the mods' mixins):
 * the mods' client entrypoints, then one line of input at a time from standard input until it ends.
 * Arguments: [--gameDir DIR], the folder that holds config/ (the working folder by default).
 */
public class Main {
    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        if (args.length == 2 && args[0].equals("--gameDir")) {
            System.setProperty("standin.gameDir", args[1]);
        }
        Minecraft game = start(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            game.play(line);
        }
    }

    public static Minecraft start(PrintStream out) throws IOException, ReflectiveOperationException {
        Minecraft game = new Minecraft(out);
        StandInLoader.runClientEntrypoints();
        return game;
    }
}
