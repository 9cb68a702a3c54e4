/*
 * Keeps the client's saved interface choices (pause button visibility, a shortcut key string, the
 * selected command id and the selected chat channel id) in one shared instance backed by a
 * pretty-printed JSON file in the loader's config directory. The instance reads the file once
 * during construction. Every setter rewrites the whole file right after changing its field, so
 * callers never need to call save. Loading falls back to defaults for absent keys, and it maps a
 * value stored under "selectedChannel" to the current channel ids.
 */
package com.example.client;

import com.example.ExampleMod;
import com.example.client.screen.ModCommandScreen;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public final class ModClientState {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Created when the class initializes, so the file is read the first time any caller touches
     * ModClientState.
     */
    private static final ModClientState INSTANCE = new ModClientState();

    /**
     * Field initializers run before the constructor body, so load already sees this path and the
     * defaults below. The path resolves to config/modid/client-state.json.
     */
    private final Path file = FabricLoader.getInstance().getConfigDir().resolve("modid").resolve("client-state.json");

    private boolean showPauseButton = true;
    private String openCommandScreenShortcutKey = "";
    private String selectedCommandId = "";
    private String selectedChatChannelId = "region";

    private ModClientState() {
        load();
    }

    public static ModClientState getInstance() {
        return INSTANCE;
    }

    public boolean showPauseButton() {
        return showPauseButton;
    }

    public void setShowPauseButton(boolean showPauseButton) {
        this.showPauseButton = showPauseButton;
        save();
    }

    public String openCommandScreenShortcutKey() {
        return openCommandScreenShortcutKey;
    }

    public void setOpenCommandScreenShortcutKey(String openCommandScreenShortcutKey) {
        this.openCommandScreenShortcutKey = openCommandScreenShortcutKey == null ? "" : openCommandScreenShortcutKey;
        save();
    }

    public String selectedCommandId() {
        return selectedCommandId;
    }

    public void setSelectedCommandId(String selectedCommandId) {
        this.selectedCommandId = selectedCommandId == null ? "" : selectedCommandId;
        save();
    }

    public String selectedChatChannelId() {
        return selectedChatChannelId;
    }

    public void setSelectedChatChannelId(String selectedChatChannelId) {
        this.selectedChatChannelId = selectedChatChannelId == null || selectedChatChannelId.isBlank() ? "region" : selectedChatChannelId;
        save();
    }

    public void load() {
        // With no file, the field defaults stay as they are and nothing is written until a setter
        // or save runs.
        if (!Files.exists(file)) {
            return;
        }

        try {
            // If parsing or a conversion throws, fields assigned before the failure keep their
            // newly read values.
            JsonObject object = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            this.showPauseButton = object.has("showPauseButton") ? object.get("showPauseButton").getAsBoolean() : true;
            this.openCommandScreenShortcutKey = readString(object, "openCommandScreenShortcutKey");
            this.selectedCommandId = readString(object, "selectedCommandId");
            this.selectedChatChannelId = readString(object, "selectedChatChannelId");
            // Falls back to the "selectedChannel" key when the current key is absent or blank. For
            // example "room" becomes "ROOM", which maps to "room".
            if (this.selectedChatChannelId.isBlank()) {
                this.selectedChatChannelId = migrateOldChannelId(readString(object, "selectedChannel"));
            }
            // Runs on both paths, so "business" becomes "advertisement" and a blank id becomes
            // "region".
            this.selectedChatChannelId = normalizeLegacyChatChannelId(this.selectedChatChannelId);
        } catch (Exception exception) {
            ExampleMod.LOGGER.error("Failed to load client state from {}", file, exception);
        }
    }

    public void save() {
        try {
            Files.createDirectories(file.getParent());
            JsonObject object = new JsonObject();
            object.addProperty("showPauseButton", showPauseButton);
            object.addProperty("openCommandScreenShortcutKey", openCommandScreenShortcutKey);
            object.addProperty("selectedCommandId", selectedCommandId);
            object.addProperty("selectedChatChannelId", selectedChatChannelId);
            // Overwrites the whole file with all four fields on every call.
            Files.writeString(file, GSON.toJson(object), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            ExampleMod.LOGGER.error("Failed to save client state to {}", file, exception);
        }
    }

    public void openCommandScreen(Minecraft client) {
        if (client == null) {
            return;
        }
        // Passes the screen shown at that moment, which may be null, into the new screen.
        client.setScreen(new ModCommandScreen(client.screen));
    }

    private static String readString(JsonObject object, String key) {
        // Objects, arrays and JSON null all yield "", and strings are trimmed, so " room " is read
        // as "room".
        return object.has(key) && object.get(key).isJsonPrimitive()
                ? object.get(key).getAsString().trim()
                : "";
    }

    private static String migrateOldChannelId(String oldId) {
        return switch (oldId.toUpperCase()) {
            case "REGION" -> "region";
            case "ROOM" -> "room";
            case "PUBLIC" -> "public";
            case "VOICE" -> "voice";
            case "ADVERTISEMENT" -> "advertisement";
            // Unknown names, including "", map to "region".
            default -> "region";
        };
    }

    private static String normalizeLegacyChatChannelId(String id) {
        // The value "business" is mapped to "advertisement", null or blank ids become "region",
        // and any other id is returned unchanged.
        if ("business".equals(id)) {
            return "advertisement";
        }
        return id == null || id.isBlank() ? "region" : id;
    }
}
