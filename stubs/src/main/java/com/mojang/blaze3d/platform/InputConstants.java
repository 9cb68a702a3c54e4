/*
 * Maps a fixed set of GLFW key codes to keys named "key.keyboard.<name>", in both directions; any
 * other name or code gives UNKNOWN.
 */
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's InputConstants: keyboard keys by GLFW code and by name ("key.keyboard.k"). */
public final class InputConstants {
    public static final Key UNKNOWN = new Key("key.keyboard.unknown", -1);
    private static final Map<String, Key> BY_NAME = new HashMap<>();
    private static final Map<Integer, Key> BY_CODE = new HashMap<>();

    static {
        for (char letter = 'a'; letter <= 'z'; letter++) {
            add(String.valueOf(letter), Character.toUpperCase(letter));
        }
        for (char digit = '0'; digit <= '9'; digit++) {
            add(String.valueOf(digit), digit);
        }
        for (int number = 1; number <= 25; number++) {
            add("f" + number, 289 + number);
        }
        String[] named = {"escape", "enter", "tab", "backspace", "insert", "delete", "right", "left", "down", "up"};
        for (int index = 0; index < named.length; index++) {
            add(named[index], 256 + index);
        }
        add("space", 32);
    }

    private InputConstants() {
    }

    private static void add(String name, int code) {
        Key key = new Key("key.keyboard." + name, code);
        BY_NAME.put(key.getName(), key);
        BY_CODE.put(code, key);
    }

    public static Key getKey(String name) {
        return BY_NAME.getOrDefault(name, UNKNOWN);
    }

    public static Key getKey(KeyEvent event) {
        return BY_CODE.getOrDefault(event.key(), UNKNOWN);
    }

    /**
     * Reads the window's held-key set instead of polling GLFW as the game does.
     */
    public static boolean isKeyDown(Window window, int key) {
        return window.heldKeys.contains(key);
    }

    public enum Type {
        KEYSYM
    }

    public static final class Key {
        private final String name;
        private final int value;

        private Key(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public Type getType() {
            return Type.KEYSYM;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public Component getDisplayName() {
            return Component.literal(name.substring("key.keyboard.".length()).toUpperCase(Locale.ROOT));
        }
    }
}
