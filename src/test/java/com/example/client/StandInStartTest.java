/*
 * Runs the start script in its own process with a fresh temporary game folder under target. It
 * writes the input lines to the process's standard input and closes it, then returns the combined
 * output after checking for exit code 0.
 */
package com.example.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The README's start command, stubs/start, fed on standard input as a player would. */
class StandInStartTest {
    @Test
    void startShowsTheCommandManagerAndTheChannelTabsThatPrefixChat() throws IOException, InterruptedException {
        assertTrue(start("key k\n").contains("text 100 10 Mod 指令管理\n"));
        String chat = start("key t\ntype hi\nkey enter\n");
        assertTrue(chat.contains("text 9 334 區域\ntext 37 334 房間\n"));
        assertTrue(chat.contains("chat: ^hi\nno screen\n"));
    }

    private static String start(String input) throws IOException, InterruptedException {
        Path gameDir = Files.createTempDirectory(Path.of("target"), "start");
        Process game = new ProcessBuilder("sh", "stubs/start", "--gameDir", gameDir.toString()).redirectErrorStream(true).start();
        try (OutputStream in = game.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // redirectErrorStream merges standard error into this stream, so the failure message shows
        // everything the game printed.
        String output = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, game.waitFor(), output);
        return output;
    }
}
