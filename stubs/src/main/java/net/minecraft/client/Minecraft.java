package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.io.PrintStream;
import java.util.Arrays;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

/**
 * Stand-in for Minecraft's game: a player in a world, one screen at a time (640x360), and a window whose keys are
 * held down. {@link #play} takes one line of input as a player gives it, runs one client tick and prints the frame.
 */
public class Minecraft {
    private static final int SCREEN_WIDTH = 640;
    private static final int SCREEN_HEIGHT = 360;
    private static final int KEY_T = 84;
    private static final int KEY_ESCAPE = 256;

    public Screen screen;
    public final LocalPlayer player;
    public final Font font = new Font();
    private final Window window = new Window();
    private final PrintStream out;

    public Minecraft(PrintStream out) {
        this.out = out;
        this.player = new LocalPlayer(new ClientPacketListener(out));
    }

    public Window getWindow() {
        return window;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
    }

    /**
     * One line of input: "key NAME" (a keyboard key: to the screen, or in game to the key mappings, held for one
     * tick and let go for one more; t opens the chat and escape the pause menu), "type TEXT", "click X Y" or
     * "scroll X Y AMOUNT".
     */
    public void play(String line) {
        out.println("> " + line);
        String[] words = line.strip().split(" ", 2);
        String argument = words.length > 1 ? words[1] : "";
        if (words[0].equals("key")) {
            pressKey(InputConstants.getKey("key.keyboard." + argument).getValue());
        } else if (screen != null && words[0].equals("type")) {
            argument.codePoints().forEach(character -> screen.charTyped(new CharacterEvent(character)));
        } else if (screen != null && words[0].equals("click")) {
            double[] at = numbers(argument);
            screen.mouseClicked(new MouseButtonEvent(at[0], at[1], 0), false);
        } else if (screen != null && words[0].equals("scroll")) {
            double[] at = numbers(argument);
            screen.mouseScrolled(at[0], at[1], 0, at[2]);
        }
        tick();
        if (!window.heldKeys.isEmpty()) {
            window.heldKeys.clear();
            tick();
        }
        printFrame();
    }

    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    private void pressKey(int key) {
        if (screen != null) {
            screen.keyPressed(new KeyEvent(key));
        } else if (key == KEY_T) {
            setScreen(new ChatScreen(""));
        } else if (key == KEY_ESCAPE) {
            setScreen(new PauseScreen(true));
        } else {
            KeyMapping.click(key);
            window.heldKeys.add(key);
        }
    }

    /** What the screen draws, then each visible widget with its bounds; or that no screen is open. */
    private void printFrame() {
        if (screen == null) {
            out.println("no screen");
            return;
        }
        out.println("screen: " + screen.getTitle().getString());
        screen.extractRenderState(new GuiGraphicsExtractor(out), 0, 0, 0);
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget && widget.visible) {
                out.println(widget);
            }
        }
    }

    private static double[] numbers(String text) {
        return Arrays.stream(text.strip().split("\\s+")).mapToDouble(Double::parseDouble).toArray();
    }
}
