package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's ChatScreen: an input line at the bottom; enter sends it with handleChatInput and closes
 * the screen. Its methods are the ones that the mod's ChatScreenMixin targets.
 */
public class ChatScreen extends Screen {
    private static final int ENTER = 257;

    protected EditBox input;
    private final String initial;

    public ChatScreen(String initial) {
        super(Component.literal("Chat"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        this.input = new EditBox(this.font, 4, this.height - 12, this.width - 4, 12, Component.literal("Chat"));
        this.input.setMaxLength(256);
        this.input.setValue(this.initial);
        addRenderableWidget(this.input);
        setInitialFocus(this.input);
    }

    /** Draws nothing of its own beyond the screen's: here the mod's tabs are drawn after the call to super. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() != ENTER) {
            return super.keyPressed(event);
        }
        handleChatInput(this.input.getValue(), true);
        this.minecraft.setScreen(null);
        return true;
    }

    /** Hands the click to the widgets; the mod refocuses the input at its end. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return super.mouseClicked(event, doubleClick);
    }

    public void handleChatInput(String message, boolean addToHistory) {
        String trimmed = message.trim();
        if (trimmed.startsWith("/")) {
            this.minecraft.player.connection.sendCommand(trimmed.substring(1));
        } else if (!trimmed.isEmpty()) {
            this.minecraft.player.connection.sendChat(trimmed);
        }
    }
}
