/*
 * Prints each fill or text call as one line; text drops font, colour and shadow.
 */
package net.minecraft.client.gui;

import java.io.PrintStream;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's GuiGraphicsExtractor: prints what a screen draws, one line each. */
public class GuiGraphicsExtractor {
    private final PrintStream out;

    public GuiGraphicsExtractor(PrintStream out) {
        this.out = out;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        out.printf("fill %d %d %d %d %08X%n", x1, y1, x2, y2, color);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        out.println("text " + x + " " + y + " " + text.getString());
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text.getString()) / 2, y, color, false);
    }
}
