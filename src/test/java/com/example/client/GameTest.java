/*
 * Shares one game across all test classes: the static initializer starts it with its printing sent
 * to OUTPUT. Every test begins with startFresh, which closes any screen, deletes config/modid and
 * resets the stores and the client state. play feeds input lines and keeps the last line's output
 * as lastFrame. texts, click, clickOnRow and clickText all read that frame, so they only see what
 * the most recent input drew.
 */
package com.example.client;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeEach;

/** Plays the stand-in game, started once as its console does, from a fresh config/modid/ for each test. */
abstract class GameTest {
    /**
     * Static fields initialize in text order, so OUTPUT must come before GAME, whose start prints
     * into it.
     */
    static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
    static final Minecraft GAME = startGame();
    static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("modid");
    /**
     * A widget line holds kind, x, y, width and height, then the shown text; the last group takes
     * the rest of the line, spaces included.
     */
    private static final Pattern WIDGET = Pattern.compile("(?:button|editbox) (\\d+) (\\d+) (\\d+) (\\d+) (.*)");

    static String lastFrame = "";

    private static Minecraft startGame() {
        try {
            return Main.start(new PrintStream(OUTPUT, true, StandardCharsets.UTF_8));
        } catch (IOException | ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    @BeforeEach
    void startFresh() throws IOException {
        GAME.setScreen(null);
        if (Files.exists(CONFIG)) {
            try (Stream<Path> files = Files.walk(CONFIG)) {
                // Reverse order puts files ahead of their folders, so each folder is empty when it
                // is deleted.
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        // Reloading with no files left resets both stores; the chat tests see the five default
        // channels from here.
        CommandStorage.getInstance().load();
        ChatChannelStorage.getInstance().load();
        // The client state is not reloaded here, so each value it holds is set explicitly.
        ModClientState.getInstance().setShowPauseButton(true);
        ModClientState.getInstance().setSelectedChatChannelId("region");
        ModClientState.getInstance().setSelectedCommandId("");
    }

    /** Plays the input lines; returns all that the game printed for them. */
    static String play(String... lines) {
        StringBuilder printed = new StringBuilder();
        for (String line : lines) {
            // Each line overwrites lastFrame, so after several lines it holds only the last line's
            // output.
            lastFrame = printed(() -> GAME.play(line));
            printed.append(lastFrame);
        }
        return printed.toString();
    }

    /** What the game printed while the action ran: sent chat and commands, frames. */
    static String printed(Runnable action) {
        // Clearing first keeps earlier output out of the result.
        OUTPUT.reset();
        action.run();
        return OUTPUT.toString(StandardCharsets.UTF_8);
    }

    static String erase(int characters) {
        // For example, erase(4) plays key backspace four times.
        return play(Stream.generate(() -> "key backspace").limit(characters).toArray(String[]::new));
    }

    /** The texts that the last frame draws. */
    static List<String> texts() {
        // A text line is text, x, y and the content. The split limit of 4 keeps spaces in the
        // content.
        return lastFrame.lines().filter(line -> line.startsWith("text ")).map(line -> line.split(" ", 4)[3]).toList();
    }

    /** Clicks the middle of the widget that shows this: a button's label, an edit box's value or (hint). */
    static String click(String shown) {
        // MIN_VALUE means that no row filter applies.
        return clickWidget(shown, Integer.MIN_VALUE);
    }

    /** Clicks the button with this label on the row where the text is drawn. */
    static String clickOnRow(String rowText, String label) {
        // Index 2 of a text line is its y; the button must sit within 3 pixels of that y.
        return clickWidget(label, Integer.parseInt(textLine(rowText)[2]));
    }

    /** Clicks where the text is drawn. */
    static String clickText(String text) {
        String[] line = textLine(text);
        // The click lands one pixel right of and below the point where the text is drawn.
        return play("click " + (Integer.parseInt(line[1]) + 1) + " " + (Integer.parseInt(line[2]) + 1));
    }

    static JsonObject json(String file) throws IOException {
        return JsonParser.parseString(Files.readString(CONFIG.resolve(file))).getAsJsonObject();
    }

    private static String clickWidget(String shown, int rowY) {
        for (String line : lastFrame.lines().toList()) {
            Matcher widget = WIDGET.matcher(line);
            if (widget.matches() && widget.group(5).equals(shown)
                    && (rowY == Integer.MIN_VALUE || Math.abs(Integer.parseInt(widget.group(2)) - rowY) <= 3)) {
                int x = Integer.parseInt(widget.group(1)) + Integer.parseInt(widget.group(3)) / 2;
                // For example, button 270 332 100 20 is clicked at 270 + 50 = 320 and 332 + 10 =
                // 342.
                int y = Integer.parseInt(widget.group(2)) + Integer.parseInt(widget.group(4)) / 2;
                return play("click " + x + " " + y);
            }
        }
        // fail throws, so this return never completes; the generic return type lets it stand in a
        // String method.
        return fail("no widget " + shown + " in the frame:\n" + lastFrame);
    }

    private static String[] textLine(String text) {
        return lastFrame.lines().map(line -> line.split(" ", 4))
                .filter(parts -> parts[0].equals("text") && parts.length == 4 && parts[3].equals(text))
                .findFirst().orElseGet(() -> fail("no text " + text + " in the frame:\n" + lastFrame));
    }
}
