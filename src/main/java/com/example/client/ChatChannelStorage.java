/*
 * Keeps an in-memory list of chat channels (id, display name, prefix, suffix) and mirrors it to a
 * JSON file in the config directory, which is loaded once when the singleton is built. Each upsert
 * or remove changes the list and then rewrites the whole file at once. Loading accepts either an
 * object holding "version" and "channels" or a bare array. Files below version 3 get their
 * defaults rebuilt, and a missing, empty or unreadable file is replaced by the default channels.
 * Saving always writes version 4.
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

public class ChatChannelStorage {
    /**
     * Pretty printing keeps the saved file readable and editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Built during class initialisation, so the constructor's load runs on the first access to
     * this class.
     */
    private static final ChatChannelStorage INSTANCE = new ChatChannelStorage();

    private final Path file;
    /**
     * Keeps insertion order; getChannel and indexOf return the first entry whose id matches.
     */
    private final List<StoredChatChannel> channels = new ArrayList<>();

    private ChatChannelStorage() {
        this.file = FabricLoader.getInstance().getConfigDir().resolve("modid").resolve("chat-channels.json");
        load();
    }

    public static ChatChannelStorage getInstance() {
        return INSTANCE;
    }

    public List<StoredChatChannel> getChannels() {
        // Returns an immutable snapshot, so callers cannot change the stored list and do not see
        // later changes.
        return List.copyOf(channels);
    }

    public StoredChatChannel getChannel(String id) {
        // A null or blank id returns null without scanning, which covers a selection that was
        // never set.
        if (id == null || id.isBlank()) {
            return null;
        }

        for (StoredChatChannel channel : channels) {
            if (channel.id().equals(id)) {
                return channel;
            }
        }
        return null;
    }

    public void upsert(StoredChatChannel channel) {
        Objects.requireNonNull(channel, "channel");
        // Only the name is trimmed; prefix and suffix keep their spaces because they are joined
        // directly to message text, and null becomes "".
        String name = channel.name() == null ? "" : channel.name().trim();
        String prefix = channel.prefix() == null ? "" : channel.prefix();
        String suffix = channel.suffix() == null ? "" : channel.suffix();
        // A blank name is replaced by a fixed placeholder, so a stored channel never has a blank
        // name.
        StoredChatChannel normalized = new StoredChatChannel(
                channel.id(),
                name.isBlank() ? "未命名" : name,
                prefix,
                suffix
        );
        // An existing id is replaced at its current index, so editing a channel keeps its
        // position; a new id goes to the end.
        int index = indexOf(normalized.id());
        if (index >= 0) {
            channels.set(index, normalized);
        } else {
            channels.add(normalized);
        }
        save();
    }

    /**
     * Returns false and skips the write when no channel has this id.
     */
    public boolean remove(String id) {
        int index = indexOf(id);
        if (index < 0) {
            return false;
        }
        channels.remove(index);
        save();
        return true;
    }

    public void load() {
        // Clearing first lets a repeated call reload the file instead of appending to the old
        // list.
        channels.clear();
        // On first run the defaults are written out, which creates the file.
        if (!Files.exists(file)) {
            addDefaultChannels();
            save();
            return;
        }

        try {
            JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
            // A file without a version field, including the bare-array form, counts as version 1
            // so that the legacy migration runs.
            int version = root.isJsonObject() && root.getAsJsonObject().has("version")
                    ? root.getAsJsonObject().get("version").getAsInt()
                    : 1;
            // If the root is an object without "channels", getAsJsonArray throws; the catch below
            // then restores the defaults.
            JsonArray array = root.isJsonObject() && root.getAsJsonObject().has("channels")
                    ? root.getAsJsonObject().getAsJsonArray("channels")
                    : root.getAsJsonArray();

            for (JsonElement element : array) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject object = element.getAsJsonObject();
                // Missing or non-primitive fields read as ""; entries that are not objects or that
                // have a blank id or name are skipped.
                String id = readString(object, "id").trim();
                String name = readString(object, "name").trim();
                String prefix = readString(object, "prefix");
                String suffix = readString(object, "suffix");
                if (id.isBlank() || name.isBlank()) {
                    continue;
                }
                channels.add(new StoredChatChannel(id, name, prefix, suffix));
            }

            // Migration rewrites the file as version 4, so it runs only once per file.
            if (version < 3) {
                migrateLegacyDefaults();
                save();
            }
            // When every entry was filtered out, the defaults are used so the list is never left
            // empty.
            if (channels.isEmpty()) {
                addDefaultChannels();
                save();
            }
        } catch (Exception exception) {
            ExampleMod.LOGGER.error("Failed to load chat channels from {}", file, exception);
            channels.clear();
            addDefaultChannels();
            save();
        }
    }

    public void save() {
        try {
            Files.createDirectories(file.getParent());
            JsonObject root = new JsonObject();
            // Always writes version 4; load treats any version of 3 or above as current and keeps
            // the entries as they are.
            root.addProperty("version", 4);

            JsonArray array = new JsonArray();
            for (StoredChatChannel channel : channels) {
                JsonObject object = new JsonObject();
                object.addProperty("id", channel.id());
                object.addProperty("name", channel.name());
                object.addProperty("prefix", channel.prefix());
                object.addProperty("suffix", channel.suffix());
                array.add(object);
            }
            root.add("channels", array);
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            ExampleMod.LOGGER.error("Failed to save chat channels to {}", file, exception);
        }
    }

    /**
     * Appends rather than replaces, so each caller clears the list first.
     */
    private void addDefaultChannels() {
        channels.add(new StoredChatChannel("region", "區域", "^", ""));
        channels.add(new StoredChatChannel("room", "房間", "!", ""));
        channels.add(new StoredChatChannel("public", "公共", "@", ""));
        channels.add(new StoredChatChannel("voice", "語音", "#", ""));
        channels.add(new StoredChatChannel("advertisement", "廣告", "$", ""));
    }

    /**
     * Example: stored [region with a custom prefix, myteam, system] becomes the five defaults plus
     * myteam; the custom region values and system are dropped.
     */
    private void migrateLegacyDefaults() {
        List<StoredChatChannel> previousChannels = new ArrayList<>(channels);
        channels.clear();
        addDefaultChannels();

        for (StoredChatChannel channel : previousChannels) {
            // The indexOf check also drops an entry whose id is already present, whether a default
            // or an earlier stored entry.
            if (isLegacyDefaultId(channel.id()) || indexOf(channel.id()) >= 0) {
                continue;
            }
            channels.add(channel);
        }
    }

    /**
     * Covers ids beyond the current five defaults, so stored entries with any of these ids are
     * dropped by migration.
     */
    private static boolean isLegacyDefaultId(String id) {
        return "all".equals(id)
                || "region".equals(id)
                || "room".equals(id)
                || "public".equals(id)
                || "voice".equals(id)
                || "advertisement".equals(id)
                || "private".equals(id)
                || "business".equals(id)
                || "facility".equals(id)
                || "system".equals(id);
    }

    private int indexOf(String id) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).id().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A missing key or an object or array value yields ""; a number or boolean comes back in its
     * string form.
     */
    private static String readString(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : "";
    }
}
