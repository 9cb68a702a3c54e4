/*
 * Inserts typed characters at the cursor up to maxLength, and backspace deletes before it. Unlike
 * the game's box, there is no character filter, selection, or other editing keys.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's EditBox: a line of text that takes typed characters and backspace while focused. */
public class EditBox extends AbstractWidget {
    private static final int BACKSPACE = 259;

    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Component hint = Component.empty();

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        this.cursor = this.value.length();
    }

    public String getValue() {
        return value;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setCursorPosition(int position) {
        this.cursor = Math.clamp(position, 0, value.length());
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || value.length() >= maxLength) {
            return false;
        }
        String typed = Character.toString(event.codepoint());
        value = value.substring(0, cursor) + typed + value.substring(cursor);
        cursor += typed.length();
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || event.key() != BACKSPACE || cursor == 0) {
            return false;
        }
        value = value.substring(0, cursor - 1) + value.substring(cursor);
        cursor--;
        return true;
    }

    /** Shows the value, or the hint in brackets while it is empty. */
    @Override
    protected String shownText() {
        return value.isEmpty() ? "(" + hint.getString() + ")" : value;
    }
}
