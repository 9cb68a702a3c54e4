/*
 * Holds user-defined commands and an ordered list of group names, persists them to a JSON file in
 * the config directory, and loads that file when the singleton is built. A group name is compared
 * after trimming, and a command with a blank group counts as ungrouped. Every mutating call
 * rewrites the whole file. Reading accepts a bare array of commands, or an object with "groups"
 * (each holding a name and its commands), "ungrouped" and "commands". Writing always produces
 * version 2 with "groups" and "ungrouped". Export and import use the same format, and import
 * replaces all current data.
 */
package com.example.client;

import com.example.ExampleMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.loader.api.FabricLoader;

public class CommandStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final CommandStorage INSTANCE = new CommandStorage();

    private final Path file;
    /**
     * Keeps order and may hold groups with no commands; these empty groups are still written so
     * they survive a reload.
     */
    private final List<String> groups = new ArrayList<>();
    /**
     * Commands are matched by exact id, and the first match wins.
     */
    private final List<StoredCommand> commands = new ArrayList<>();

    private CommandStorage() {
        this.file = FabricLoader.getInstance().getConfigDir().resolve("modid").resolve("commands.json");
        load();
    }

    public static CommandStorage getInstance() {
        return INSTANCE;
    }

    public List<StoredCommand> getCommands() {
        return List.copyOf(commands);
    }

    public List<String> getGroups() {
        return List.copyOf(groups);
    }

    public boolean addGroup(String name) {
        String normalizedName = normalizeGroupName(name);
        // Blank or already existing names are rejected without writing the file.
        if (normalizedName.isBlank() || containsGroup(normalizedName)) {
            return false;
        }
        groups.add(normalizedName);
        save();
        return true;
    }

    public boolean renameGroup(String oldName, String newName) {
        String normalizedOldName = normalizeGroupName(oldName);
        String normalizedNewName = normalizeGroupName(newName);
        if (normalizedOldName.isBlank() || normalizedNewName.isBlank()) {
            return false;
        }

        // The lookup is exact on the trimmed name.
        int groupIndex = groups.indexOf(normalizedOldName);
        if (groupIndex < 0) {
            return false;
        }
        // Renaming a group to its own name succeeds and saves; renaming onto a different existing
        // group is refused.
        if (!normalizedOldName.equals(normalizedNewName) && containsGroup(normalizedNewName)) {
            return false;
        }

        groups.set(groupIndex, normalizedNewName);
        // Each command in the old group is replaced by command.withGroup with the new name, so the
        // group keeps its members.
        for (int i = 0; i < commands.size(); i++) {
            StoredCommand command = commands.get(i);
            if (command.group().equals(normalizedOldName)) {
                commands.set(i, command.withGroup(normalizedNewName));
            }
        }

        save();
        return true;
    }

    public boolean removeGroup(String name) {
        String normalizedName = normalizeGroupName(name);
        // Blank and unknown names both return false, and nothing is changed or written.
        int groupIndex = groups.indexOf(normalizedName);
        if (normalizedName.isBlank() || groupIndex < 0) {
            return false;
        }

        groups.remove(groupIndex);
        // Commands in the removed group are not deleted; they are reassigned with a blank group
        // and so become ungrouped.
        for (int i = 0; i < commands.size(); i++) {
            StoredCommand command = commands.get(i);
            if (command.group().equals(normalizedName)) {
                commands.set(i, command.withGroup(""));
            }
        }

        save();
        return true;
    }

    public void upsert(StoredCommand command) {
        Objects.requireNonNull(command, "command");
        // The command's group must not be null here. A non-blank group not yet in the list is
        // created, so saving a command can add a group without calling addGroup.
        if (!command.group().isBlank() && !containsGroup(command.group())) {
            groups.add(command.group());
        }

        // The same id is replaced in place, and a new id is appended.
        int index = indexOf(command.id());
        if (index >= 0) {
            commands.set(index, command);
        } else {
            commands.add(command);
        }
        save();
    }

    /**
     * An unknown id is a silent no-op with no file write.
     */
    public void remove(String id) {
        int index = indexOf(id);
        if (index >= 0) {
            commands.remove(index);
            save();
        }
    }

    public void load() {
        groups.clear();
        commands.clear();
        // A missing file leaves both lists empty and, unlike a failed read, writes nothing.
        if (!Files.exists(file)) {
            return;
        }

        try {
            // If parsing throws, both lists stay empty and the file on disk is left untouched,
            // since no save follows.
            CommandFile parsedFile = readCommandFile(file);
            groups.addAll(parsedFile.groups());
            commands.addAll(parsedFile.commands());
        } catch (Exception exception) {
            ExampleMod.LOGGER.error("Failed to load stored commands from {}", file, exception);
        }
    }

    public void save() {
        try {
            Files.createDirectories(file.getParent());
            // toJson also writes groups that are referenced only by commands, so the file can name
            // more groups than this list holds.
            Files.writeString(file, GSON.toJson(toJson(groups, commands)), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            ExampleMod.LOGGER.error("Failed to save stored commands to {}", file, exception);
        }
    }

    /**
     * Writes the current data in the save format to any path; parent directories are created only
     * when the path has a parent. IO errors reach the caller.
     */
    public Path exportTo(Path target) throws IOException {
        if (target.getParent() != null)
            Files.createDirectories(target.getParent());
        Files.writeString(target, GSON.toJson(toJson(groups, commands)), StandardCharsets.UTF_8);
        return target;
    }

    /**
     * The source is parsed before anything is cleared, so a malformed file throws and leaves the
     * current data intact. The return value counts the imported commands only, not the groups.
     */
    public int importFrom(Path source) throws IOException {
        CommandFile importedFile = readCommandFile(source);
        groups.clear();
        commands.clear();
        groups.addAll(importedFile.groups());
        commands.addAll(importedFile.commands());
        save();
        return importedFile.commands().size();
    }

    public Path defaultExportFile() {
        // Places the export next to commands.json in the same config subdirectory.
        return file.getParent().resolve("commands-export.json");
    }

    private boolean containsGroup(String name) {
        // The argument is trimmed before an exact-match lookup.
        return groups.contains(normalizeGroupName(name));
    }

    private int indexOf(String id) {
        for (int i = 0; i < commands.size(); i++) {
            if (commands.get(i).id().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static CommandFile readCommandFile(Path source) throws IOException {
        List<String> parsedGroups = new ArrayList<>();
        List<StoredCommand> parsedCommands = new ArrayList<>();
        String raw = Files.readString(source, StandardCharsets.UTF_8);
        JsonElement element = JsonParser.parseString(raw);

        // A bare array is the flat form: each command's own "group" field decides its group.
        if (element.isJsonArray()) {
            readFlatCommands(element.getAsJsonArray(), "", parsedGroups, parsedCommands);
            return new CommandFile(parsedGroups, parsedCommands);
        }

        // A JSON primitive or null at the root has no readable structure and is rejected as an
        // IOException.
        if (!element.isJsonObject()) {
            throw new IOException("Malformed command file: " + source);
        }

        JsonObject root = element.getAsJsonObject();
        // Entries that are not objects or have no name are skipped; a named group is kept even
        // when it has no commands.
        if (root.has("groups") && root.get("groups").isJsonArray()) {
            for (JsonElement groupElement : root.getAsJsonArray("groups")) {
                if (!groupElement.isJsonObject()) {
                    continue;
                }
                JsonObject groupObject = groupElement.getAsJsonObject();
                String groupName = normalizeGroupName(readString(groupObject, "name"));
                if (groupName.isBlank()) {
                    continue;
                }
                addGroupIfMissing(parsedGroups, groupName);
                // Commands nested in a group take that group's name and ignore their own "group"
                // field.
                if (groupObject.has("commands") && groupObject.get("commands").isJsonArray()) {
                    readFlatCommands(groupObject.getAsJsonArray("commands"), groupName, parsedGroups,
                            parsedCommands);
                }
            }
        }

        // Both "ungrouped" and "commands" are read with no fallback, so each command's own "group"
        // field is used.
        if (root.has("ungrouped") && root.get("ungrouped").isJsonArray()) {
            readFlatCommands(root.getAsJsonArray("ungrouped"), "", parsedGroups, parsedCommands);
        }

        if (root.has("commands") && root.get("commands").isJsonArray()) {
            readFlatCommands(root.getAsJsonArray("commands"), "", parsedGroups, parsedCommands);
        }

        return new CommandFile(parsedGroups, parsedCommands);
    }

    private static void readFlatCommands(JsonArray array, String fallbackGroup, List<String> parsedGroups,
            List<StoredCommand> parsedCommands) {
        for (JsonElement child : array) {
            if (!child.isJsonObject()) {
                continue;
            }

            JsonObject object = child.getAsJsonObject();
            String id = readString(object, "id");
            String name = readString(object, "name");
            String command = readString(object, "command");
            // A non-blank fallback overrides the command's field; otherwise the field is used,
            // trimmed by readString.
            String group = fallbackGroup.isBlank() ? readString(object, "group") : fallbackGroup;
            group = normalizeGroupName(group);
            String shortcutKey = readString(object, "shortcutKey");
            // id and command are required; a blank name becomes a fixed placeholder, and the
            // shortcut key may be "".
            if (id.isBlank() || command.isBlank()) {
                continue;
            }

            if (!group.isBlank()) {
                addGroupIfMissing(parsedGroups, group);
            }
            parsedCommands.add(new StoredCommand(id, name.isBlank() ? "未命名指令" : name, command, group, shortcutKey));
        }
    }

    private static JsonObject toJson(List<String> groups, List<StoredCommand> commands) {
        JsonObject root = new JsonObject();
        // Always written as version 2; readCommandFile ignores the version and goes by the
        // structure.
        root.addProperty("version", 2);

        // Works on a copy so the stored group list is not changed; groups found only on commands
        // are appended after the stored ones.
        List<String> allGroups = new ArrayList<>(groups);
        for (StoredCommand command : commands) {
            if (!command.group().isBlank()) {
                addGroupIfMissing(allGroups, command.group());
            }
        }

        JsonArray groupArray = new JsonArray();
        for (String group : allGroups) {
            JsonObject groupObject = new JsonObject();
            groupObject.addProperty("name", group);

            JsonArray groupCommands = new JsonArray();
            // Example: groups [A] with commands x(A), y(""), z(B) gives groups [A{x}, B{z}] and
            // ungrouped [y].
            for (StoredCommand command : commands) {
                if (command.group().equals(group)) {
                    groupCommands.add(toJsonCommand(command));
                }
            }
            groupObject.add("commands", groupCommands);
            groupArray.add(groupObject);
        }
        root.add("groups", groupArray);

        JsonArray ungroupedCommands = new JsonArray();
        for (StoredCommand command : commands) {
            if (command.group().isBlank()) {
                ungroupedCommands.add(toJsonCommand(command));
            }
        }
        root.add("ungrouped", ungroupedCommands);
        return root;
    }

    private static JsonObject toJsonCommand(StoredCommand command) {
        JsonObject object = new JsonObject();
        object.addProperty("id", command.id());
        object.addProperty("name", command.name());
        object.addProperty("command", command.command());
        object.addProperty("group", command.group());
        // The group is written on each command as well, though a group's nested commands take the
        // group's name when read back.
        object.addProperty("shortcutKey", command.shortcutKey());
        return object;
    }

    private static String readString(JsonObject object, String key) {
        // Every value is trimmed, including command text and shortcut key; a missing or
        // non-primitive field yields "".
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString().trim() : "";
    }

    /**
     * Names are trimmed, and blank names or ones already in the list are skipped, so the list
     * keeps first-seen order without duplicates.
     */
    private static void addGroupIfMissing(List<String> targetGroups, String name) {
        String normalizedName = normalizeGroupName(name);
        if (!normalizedName.isBlank() && !targetGroups.contains(normalizedName)) {
            targetGroups.add(normalizedName);
        }
    }

    private static String normalizeGroupName(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Holds parse results so that the live lists are changed only after a file has been fully
     * read.
     */
    private record CommandFile(List<String> groups, List<StoredCommand> commands) {
    }
}
