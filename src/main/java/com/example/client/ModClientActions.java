/*
 * Static entry points that join the storage singletons, the client state and the player's network
 * connection. Stored commands and typed messages take the same route: text starting with "/" is
 * sent as a command without the slash, and anything else goes as chat. Chat text gets the selected
 * channel's prefix and suffix added first. Shortcut polling remembers, for each command, whether
 * its key was down on the last tick, so a command fires once per key press.
 */
package com.example.client;

import com.example.client.screen.ModCommandScreen;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;

public final class ModClientActions {
    private static final ModClientState STATE = ModClientState.getInstance();
    private static final CommandStorage STORAGE = CommandStorage.getInstance();
    private static final ChatChannelStorage CHAT_CHANNELS = ChatChannelStorage.getInstance();
    /**
     * Maps a command id to whether its key was down on the previous tick; entries are pruned when
     * their command is deleted.
     */
    private static final Map<String, Boolean> SHORTCUT_STATE = new HashMap<>();

    private ModClientActions() {
    }

    public static ModClientState state() {
        return STATE;
    }

    public static void openCommandScreen(Minecraft client) {
        if (client == null) {
            return;
        }
        // The current screen is passed to the new screen, which may be null.
        client.setScreen(new ModCommandScreen(client.screen));
    }

    public static void tickCommandShortcuts(Minecraft client) {
        // Shortcuts are ignored while any screen is open, chat included, and when not connected.
        if (client == null || client.player == null || client.player.connection == null || client.screen != null
                || client.getWindow() == null) {
            return;
        }

        Set<String> activeIds = new HashSet<>();
        for (StoredCommand command : STORAGE.getCommands()) {
            activeIds.add(command.id());

            String shortcutKey = command.shortcutKey();
            if (shortcutKey == null || shortcutKey.isBlank()) {
                SHORTCUT_STATE.remove(command.id());
                continue;
            }

            // The shortcut is a key name parsed by InputConstants; only keyboard keys are polled,
            // and unknown or mouse keys clear the stored state.
            InputConstants.Key key = InputConstants.getKey(shortcutKey);
            if (key == InputConstants.UNKNOWN || key.getType() != InputConstants.Type.KEYSYM) {
                SHORTCUT_STATE.remove(command.id());
                continue;
            }

            boolean pressed = InputConstants.isKeyDown(client.getWindow(), key.getValue());

            // Fires only on a rising edge: key states down, down, up, down across four ticks fire
            // on the first and fourth ticks.
            boolean previous = SHORTCUT_STATE.getOrDefault(command.id(), false);
            if (pressed && !previous) {
                executeCommand(client, command);
            }
            SHORTCUT_STATE.put(command.id(), pressed);
        }

        // Drops state for ids no longer stored.
        SHORTCUT_STATE.keySet().retainAll(activeIds);
    }

    public static void executeSelectedCommand(Minecraft client) {
        if (client == null || client.player == null || client.player.connection == null) {
            return;
        }

        // Falls back to the first stored command when the selected id is missing or stale; with no
        // commands the result is null and executeCommand returns.
        StoredCommand command = STORAGE.getCommands().stream()
                .filter(value -> value.id().equals(STATE.selectedCommandId()))
                .findFirst()
                .orElseGet(() -> STORAGE.getCommands().isEmpty() ? null : STORAGE.getCommands().getFirst());
        executeCommand(client, command);
    }

    public static void executeCommand(Minecraft client, StoredCommand command) {
        if (client == null || client.player == null || client.player.connection == null || command == null) {
            return;
        }

        String raw = command.command().trim();
        if (raw.isBlank()) {
            return;
        }

        // Example: "/gamemode creative" is sent as the command "gamemode creative".
        if (raw.startsWith("/")) {
            client.player.connection.sendCommand(raw.substring(1));
        } else {
            client.player.connection.sendChat(raw);
        }
    }

    public static void sendChatMessage(Minecraft client, String message) {
        if (client == null || client.player == null || client.player.connection == null) {
            return;
        }

        String raw = message == null ? "" : message.trim();
        if (raw.isBlank()) {
            return;
        }

        // Text that already starts with "/" skips the channel prefix and suffix.
        if (raw.startsWith("/")) {
            client.player.connection.sendCommand(raw.substring(1));
            return;
        }

        // A null, blank or deleted channel id gives no channel, so the message is sent with no
        // prefix or suffix.
        StoredChatChannel channel = CHAT_CHANNELS.getChannel(STATE.selectedChatChannelId());
        String prefix = channel == null ? "" : channel.prefix();
        String suffix = channel == null ? "" : channel.suffix();
        String finalMessage = applyChatAffixes(prefix, raw, suffix);

        // A channel prefix that starts with "/" turns the message into a command.
        if (finalMessage.startsWith("/")) {
            client.player.connection.sendCommand(finalMessage.substring(1));
        } else {
            client.player.connection.sendChat(finalMessage);
        }
    }

    private static String applyChatAffixes(String prefix, String message, String suffix) {
        String normalizedPrefix = prefix == null ? "" : prefix;
        String normalizedSuffix = suffix == null ? "" : suffix;

        // A blank prefix, including one of only spaces, is dropped; the suffix is appended
        // unchanged.
        if (normalizedPrefix.isBlank()) {
            return message + normalizedSuffix;
        }

        // Example: prefix "/msg team" with "hi" gives "/msg team hi", and prefix "!" with "hi"
        // gives "!hi".
        if (normalizedPrefix.startsWith("/") && !normalizedPrefix.endsWith(" ")) {
            return normalizedPrefix + " " + message + normalizedSuffix;
        }

        return normalizedPrefix + message + normalizedSuffix;
    }
}
