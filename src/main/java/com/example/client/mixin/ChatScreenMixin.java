/*
 * Adds a row of channel tabs above the chat input, followed by a "+" tab, and sends chat through
 * ModClientActions. During init the mixin adds one unlabeled button for each stored channel and
 * one for "+". Each render pass then draws the labels and a tint on the selected tab, using the
 * same position helpers so text and click areas line up. Clicking a tab saves its id as the
 * selected channel and sets a flag so focus returns to the input once the click is processed.
 */
package com.example.client.mixin;

import com.example.client.ChatChannelStorage;
import com.example.client.ModClientActions;
import com.example.client.ModClientState;
import com.example.client.StoredChatChannel;
import com.example.client.screen.ChatChannelListScreen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChatScreen.class)
public abstract class ChatScreenMixin {
    /**
     * Tab i starts at 2 + i * 28, so the third tab (index 2) sits at x = 58.
     */
    private static final int CHANNEL_BUTTON_WIDTH = 26;
    private static final int CHANNEL_PLUS_WIDTH = 13;
    private static final int CHANNEL_BUTTON_HEIGHT = 13;
    private static final int CHANNEL_BUTTON_GAP = 2;
    private static final int CHANNEL_START_X = 2;

    @Shadow
    protected EditBox input;

    /**
     * Set by a tab click and cleared the next time mouseClicked finishes.
     */
    private boolean modid$refocusInputAfterChannelClick;

    /**
     * Drawn after the superclass pass, so the labels and tint sit on top of what that pass draws.
     */
    @Inject(method = "extractRenderState", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/Screen;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V", shift = At.Shift.AFTER))
    private void modid$renderChannelTabs(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        List<StoredChatChannel> channels = ChatChannelStorage.getInstance().getChannels();
        String selectedId = ModClientState.getInstance().selectedChatChannelId();
        int y = channelY();
        for (int index = 0; index < channels.size(); index++) {
            StoredChatChannel channel = channels.get(index);
            int x = channelX(index);
            // If the selected id matches no channel, no tab is tinted.
            if (channel.id().equals(selectedId)) {
                drawSelectedTint(graphics, x, y, CHANNEL_BUTTON_WIDTH, CHANNEL_BUTTON_HEIGHT);
            }
            int color = channel.id().equals(selectedId) ? 0xFFFFFFFF : 0xFFE0E0E0;
            graphics.centeredText(minecraft().font, Component.literal(buttonLabel(channel.name())), x + CHANNEL_BUTTON_WIDTH / 2, y + 2, color);
        }
        // The "+" tab takes the slot after the last channel, so with no channels it sits at x = 2.
        int plusX = plusX(channels.size());
        graphics.centeredText(minecraft().font, Component.literal("+"), plusX + CHANNEL_PLUS_WIDTH / 2, y + 2, 0xFFFFFFFF);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void addChannelButtons(CallbackInfo ci) {
        List<StoredChatChannel> channels = ChatChannelStorage.getInstance().getChannels();
        int y = channelY();
        for (int index = 0; index < channels.size(); index++) {
            addChannelButton(channelX(index), y, CHANNEL_BUTTON_WIDTH, CHANNEL_BUTTON_HEIGHT, channels.get(index));
        }
        addPlusButton(plusX(channels.size()), y, CHANNEL_PLUS_WIDTH, CHANNEL_BUTTON_HEIGHT);
    }

    @Inject(method = "handleChatInput", at = @At("HEAD"), cancellable = true)
    private void modid$handleChatInput(String message, boolean addToHistory, CallbackInfo ci) {
        // Null or blank messages fall through to the screen's own handling.
        if (message == null || message.isBlank()) {
            return;
        }
        ModClientActions.sendChatMessage(minecraft(), message);
        // Cancelling stops the original method, so the message is sent only through
        // sendChatMessage.
        ci.cancel();
    }

    @Inject(method = "mouseClicked", at = @At("TAIL"))
    private void modid$refocusInputAfterMouseClick(MouseButtonEvent event, boolean isHandled, CallbackInfoReturnable<Boolean> cir) {
        // TAIL runs after the screen's own click handling, which can move focus to the clicked
        // button. Focusing the input again here keeps typing directed at it.
        if (modid$refocusInputAfterChannelClick) {
            modid$refocusInputAfterChannelClick = false;
            focusInput();
        }
    }

    private void addChannelButton(int x, int y, int width, int height, StoredChatChannel channel) {
        ((ScreenAccessor) this).modid$addRenderableWidget(Button.builder(Component.empty(), button -> {
            ModClientState.getInstance().setSelectedChatChannelId(channel.id());
            // Focus is also set immediately; the flag repeats it after mouseClicked completes.
            modid$refocusInputAfterChannelClick = true;
            focusInput();
        }).bounds(x, y, width, height).build());
    }

    private void addPlusButton(int x, int y, int width, int height) {
        // The double cast is needed because the mixin class is not a ChatScreen subtype at compile
        // time.
        ChatScreen screen = (ChatScreen) (Object) this;
        ((ScreenAccessor) this).modid$addRenderableWidget(Button.builder(Component.empty(), button -> minecraft().setScreen(
                new ChatChannelListScreen(screen)
        )).bounds(x, y, width, height).build());
    }

    private Minecraft minecraft() {
        return ((ScreenAccessor) this).modid$getMinecraft();
    }

    private void focusInput() {
        ChatScreen screen = (ChatScreen) (Object) this;
        this.input.setFocused(true);
        screen.setFocused(this.input);
        // Moves the cursor to the end so typing continues after any existing text.
        this.input.setCursorPosition(this.input.getValue().length());
    }

    // Row of channel tabs sits just above the chat input box
    private int channelY() {
        // The row is 13 tall plus a 3-pixel gap, so an input at y = 200 puts the tabs at y = 184.
        return this.input.getY() - CHANNEL_BUTTON_HEIGHT - 3;
    }

    private static int channelX(int index) {
        return CHANNEL_START_X + index * (CHANNEL_BUTTON_WIDTH + CHANNEL_BUTTON_GAP);
    }

    /**
     * Uses the same formula as channelX, so plusX(n) equals channelX(n).
     */
    private static int plusX(int channelCount) {
        return CHANNEL_START_X + channelCount * (CHANNEL_BUTTON_WIDTH + CHANNEL_BUTTON_GAP);
    }

    private static void drawSelectedTint(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, 0x886FCBFF);
    }

    private static String buttonLabel(String name) {
        // For example "Trade" gives "Tr", "A" stays "A", and a blank name gives "??".
        if (name == null || name.isBlank()) {
            return "??";
        }
        return name.length() <= 2 ? name : name.substring(0, 2);
    }
}
