/*
 * An immutable saved command with a random UUID id, which each with-method copies so an edited
 * entry keeps its identity. Group and shortcut key are normalized from null to "". Name and
 * command are stored exactly as passed, including null.
 */
package com.example.client;

import java.util.UUID;

public record StoredCommand(
        String id,
        String name,
        String command,
        String group,
        String shortcutKey) {
    public static StoredCommand create(String name, String command) {
        // Skips normalize but passes literal "" for group and shortcut key, so the result matches
        // the four-argument overload.
        return new StoredCommand(UUID.randomUUID().toString(), name, command, "", "");
    }

    public static StoredCommand create(String name, String command, String shortcutKey) {
        return create(name, command, "", shortcutKey);
    }

    public static StoredCommand create(String name, String command, String group, String shortcutKey) {
        return new StoredCommand(UUID.randomUUID().toString(), name, command, normalize(group), normalize(shortcutKey));
    }

    public StoredCommand withName(String newName) {
        // Name and command get no normalization here either.
        return new StoredCommand(id, newName, command, group, shortcutKey);
    }

    public StoredCommand withCommand(String newCommand) {
        return new StoredCommand(id, name, newCommand, group, shortcutKey);
    }

    public StoredCommand withGroup(String newGroup) {
        return new StoredCommand(id, name, command, normalize(newGroup), shortcutKey);
    }

    public StoredCommand withShortcutKey(String newShortcutKey) {
        return new StoredCommand(id, name, command, group, normalize(newShortcutKey));
    }

    private static String normalize(String value) {
        // Unlike channel names, values are not trimmed.
        return value == null ? "" : value;
    }
}
