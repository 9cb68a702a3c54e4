/*
 * Lists the stored chat channels in a fixed number of row slots, each with edit and delete
 * buttons, plus buttons to add a channel or go back. The channel list is a snapshot taken from
 * ChatChannelStorage; slot n shows the entry at scrollOffset + n, and the slot count comes from
 * the screen height. Row buttons are built once per init and are then shown or hidden by
 * updateVisibleRows whenever the snapshot or the offset changes. Add and edit open
 * ChatChannelEditScreen with this screen as parent, which calls refreshFromStorage after saving.
 * Delete removes the channel from storage and moves the ModClientState selection if it pointed at
 * the removed channel.
 */
package com.example.client.screen;

import com.example.client.ChatChannelStorage;
import com.example.client.ModClientState;
import com.example.client.StoredChatChannel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ChatChannelListScreen extends Screen {
    private static final int CONTENT_WIDTH = 390;
    private static final int LIST_TOP = 42;
    private static final int ROW_HEIGHT = 28;
    private static final int BUTTON_WIDTH = 40;
    private static final int BUTTON_HEIGHT = 18;
    private static final int BUTTON_GAP = 3;

    private final Screen parentScreen;
    private final ChatChannelStorage storage = ChatChannelStorage.getInstance();
    private final ModClientState state = ModClientState.getInstance();
    /**
     * One entry per slot, rebuilt in init; the list index equals the slot number.
     */
    private final List<RowWidgets> rows = new ArrayList<>();

    /**
     * Starts empty, so maxScrollOffset is 0 before the first refresh.
     */
    private List<StoredChatChannel> channels = List.of();
    private int visibleRows;
    /**
     * Index of the channel shown in slot 0, kept within 0..maxScrollOffset.
     */
    private int scrollOffset;

    public ChatChannelListScreen(Screen parentScreen) {
        super(Component.literal("聊天分類"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void init() {
        // refreshChannels clamps with the previous row count, so the offset is clamped again below
        // once visibleRows matches the new height.
        refreshChannels();
        // Rows fill the space between LIST_TOP and a 48 px bottom reserve, at least one row; e.g.
        // height 240 gives (240 - 42 - 48) / 28 = 5 rows.
        this.visibleRows = Math.max(1, (this.height - LIST_TOP - 48) / ROW_HEIGHT);
        this.scrollOffset = clamp(this.scrollOffset, 0, maxScrollOffset());
        clearWidgets();
        rows.clear();

        // On narrow screens contentX sticks to 12 and the width shrinks, e.g. width 300 gives
        // contentX 12 and contentWidth 276.
        int contentX = Math.max(12, (this.width - CONTENT_WIDTH) / 2);
        int contentWidth = Math.min(CONTENT_WIDTH, this.width - 24);
        int rowButtonTotalWidth = BUTTON_WIDTH * 2 + BUTTON_GAP;
        // The edit and delete pair is 83 px wide and sits flush with the right edge of the
        // content.
        int buttonsX = contentX + contentWidth - rowButtonTotalWidth;

        for (int slot = 0; slot < this.visibleRows; slot++) {
            int rowY = LIST_TOP + slot * ROW_HEIGHT;
            int buttonY = rowY + 5;

            // The lambdas capture the slot, not a channel, so after scrolling a button acts on
            // whatever channel currently fills its slot.
            int rowSlot = slot;
            Button editButton = addRenderableWidget(Button.builder(Component.literal("編輯"), button -> editRow(rowSlot))
                    .bounds(buttonsX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                    .build());
            Button deleteButton = addRenderableWidget(Button.builder(Component.literal("刪除"), button -> deleteRow(rowSlot))
                    .bounds(buttonsX + BUTTON_WIDTH + BUTTON_GAP, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                    .build());
            rows.add(new RowWidgets(editButton, deleteButton));
        }

        addRenderableWidget(Button.builder(Component.literal("新增"),
                        button -> this.minecraft.setScreen(new ChatChannelEditScreen(this, null)))
                .bounds(contentX, this.height - 28, 88, BUTTON_HEIGHT)
                .build());
        addRenderableWidget(Button.builder(Component.literal("返回"), button -> onClose())
                .bounds(contentX + contentWidth - 88, this.height - 28, 88, BUTTON_HEIGHT)
                .build());
        // Hides the buttons of slots that have no channel behind them.
        updateVisibleRows();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        int contentX = Math.max(12, (this.width - CONTENT_WIDTH) / 2);
        int contentWidth = Math.min(CONTENT_WIDTH, this.width - 24);
        int contentRight = contentX + contentWidth;
        graphics.fill(contentX - 8, LIST_TOP - 22, contentRight + 8, this.height - 36, 0x22000000);
        graphics.text(this.font, Component.literal("聊天分類管理"), contentX, 10, 0xFFFFFFFF, true);

        for (int slot = 0; slot < this.visibleRows; slot++) {
            int rowY = LIST_TOP + slot * ROW_HEIGHT;
            // Slots past the end of the list get null and are left blank.
            StoredChatChannel channel = getChannelForSlot(slot);
            if (channel == null) {
                continue;
            }

            graphics.fill(contentX, rowY, contentRight, rowY + ROW_HEIGHT - 2, 0x331B2028);
            graphics.fill(contentX, rowY, contentRight, rowY + 1, 0x662A3240);

            String title = channel.name();
            String preview = "前: " + displayAffix(channel.prefix()) + "  後: " + displayAffix(channel.suffix());
            // Title and preview are cut to contentWidth - 96 px so the text stops before the
            // button pair.
            graphics.text(this.font, Component.literal(this.font.plainSubstrByWidth(title, contentWidth - 96)),
                    contentX + 8, rowY + 5, 0xFFFFFFFF, true);
            graphics.text(this.font, Component.literal(this.font.plainSubstrByWidth(preview, contentWidth - 96)),
                    contentX + 8, rowY + 16, 0xFFB0B0B0, true);
        }

        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // When every channel fits there is nothing to scroll, and false leaves the event
        // unhandled.
        int maxOffset = maxScrollOffset();
        if (maxOffset <= 0) {
            return false;
        }

        // Positive vertical amounts move toward the start of the list; each event moves exactly
        // one row whatever its magnitude.
        if (verticalAmount > 0) {
            scrollOffset--;
        } else if (verticalAmount < 0) {
            scrollOffset++;
        }
        scrollOffset = clamp(scrollOffset, 0, maxOffset);
        updateVisibleRows();
        return true;
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(this.parentScreen);
    }

    /**
     * Called by ChatChannelEditScreen after a save, and after a delete here, so the rows reflect
     * storage.
     */
    public void refreshFromStorage() {
        refreshChannels();
        updateVisibleRows();
    }

    private void refreshChannels() {
        this.channels = this.storage.getChannels();
        // The list may have shrunk, e.g. 6 channels, 5 rows, offset 1, then one deletion makes the
        // maximum 0 and the offset drops to 0.
        this.scrollOffset = clamp(this.scrollOffset, 0, maxScrollOffset());
    }

    private void editRow(int rowSlot) {
        StoredChatChannel channel = getChannelForSlot(rowSlot);
        if (channel != null) {
            this.minecraft.setScreen(new ChatChannelEditScreen(this, channel));
        }
    }

    private void deleteRow(int rowSlot) {
        StoredChatChannel channel = getChannelForSlot(rowSlot);
        if (channel == null) {
            return;
        }

        this.storage.remove(channel.id());
        // If the deleted channel was the selected one, the selection moves to the first remaining
        // channel's id, or to "region" when none remain.
        if (channel.id().equals(this.state.selectedChatChannelId())) {
            List<StoredChatChannel> remaining = this.storage.getChannels();
            this.state.setSelectedChatChannelId(remaining.isEmpty() ? "region" : remaining.getFirst().id());
        }
        // Reloads after the storage change so the deleted row disappears and the offset is
        // re-clamped.
        refreshFromStorage();
    }

    private void updateVisibleRows() {
        this.scrollOffset = clamp(this.scrollOffset, 0, maxScrollOffset());
        for (int slot = 0; slot < this.rows.size(); slot++) {
            RowWidgets widgets = this.rows.get(slot);
            // Visibility and activity are set together so a hidden button cannot still be clicked.
            boolean visible = getChannelForSlot(slot) != null;
            widgets.editButton.visible = visible;
            widgets.editButton.active = visible;
            widgets.deleteButton.visible = visible;
            widgets.deleteButton.active = visible;
        }
    }

    private StoredChatChannel getChannelForSlot(int rowSlot) {
        int index = this.scrollOffset + rowSlot;
        if (index < 0 || index >= this.channels.size()) {
            return null;
        }
        return this.channels.get(index);
    }

    private int maxScrollOffset() {
        // Furthest offset that still fills the last slot, e.g. 8 channels and 5 rows give 3.
        return Math.max(0, this.channels.size() - this.visibleRows);
    }

    private static String displayAffix(String value) {
        // Null or blank affixes are shown with a placeholder so the preview is never empty.
        return value == null || value.isBlank() ? "無" : value;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The two buttons of one slot, kept so their visibility can be toggled.
     */
    private record RowWidgets(Button editButton, Button deleteButton) {
    }
}
