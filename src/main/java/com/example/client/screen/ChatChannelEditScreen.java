/*
 * Edits the name, prefix and suffix of one chat channel, either a new one (null channel) or an
 * existing one whose values prefill the fields. init builds the three edit boxes plus save and
 * cancel buttons, and extractRenderState draws the title, the field labels and any validation
 * message around them. Saving builds a StoredChatChannel, upserts it into the shared
 * ChatChannelStorage, has the parent list reload from storage and switches back to it. Cancel
 * switches back without touching storage.
 */
package com.example.client.screen;

import com.example.client.ChatChannelStorage;
import com.example.client.StoredChatChannel;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ChatChannelEditScreen extends Screen {
    private final ChatChannelListScreen parentScreen;
    /**
     * Null selects create mode; otherwise this supplies the prefill values and the id reused on
     * save.
     */
    private final StoredChatChannel editingChannel;
    private final ChatChannelStorage storage = ChatChannelStorage.getInstance();
    private EditBox nameField;
    private EditBox prefixField;
    private EditBox suffixField;
    /**
     * Starts empty so nothing is drawn until a save attempt fails; only save sets it.
     */
    private Component statusMessage = Component.empty();

    public ChatChannelEditScreen(ChatChannelListScreen parentScreen, StoredChatChannel editingChannel) {
        super(Component.literal(editingChannel == null ? "新增聊天分類" : "編輯聊天分類"));
        this.parentScreen = parentScreen;
        this.editingChannel = editingChannel;
    }

    @Override
    protected void init() {
        // init can run more than once on the same screen, so old widgets are dropped first to
        // avoid stacking duplicate boxes and buttons.
        clearWidgets();

        // Content is at most 320 px wide with 12 px side margins, e.g. width 200 gives
        // contentWidth 176 and fieldX 12, while width 800 gives 320 and fieldX 240.
        int contentWidth = Math.min(320, this.width - 24);
        int fieldX = Math.max(12, (this.width - contentWidth) / 2);
        this.nameField = new EditBox(this.font, fieldX, 42, contentWidth, 18, Component.literal("名稱"));
        // The name is capped at 16 characters; prefix and suffix below allow 64.
        this.nameField.setMaxLength(16);
        this.nameField.setValue(this.editingChannel == null ? "" : this.editingChannel.name());
        this.nameField.setHint(Component.literal("例如：公會"));
        addRenderableWidget(this.nameField);

        this.prefixField = new EditBox(this.font, fieldX, 80, contentWidth, 18, Component.literal("前綴"));
        this.prefixField.setMaxLength(64);
        this.prefixField.setValue(this.editingChannel == null ? "" : this.editingChannel.prefix());
        this.prefixField.setHint(Component.literal("例如：@ 或 /msg user "));
        addRenderableWidget(this.prefixField);

        this.suffixField = new EditBox(this.font, fieldX, 118, contentWidth, 18, Component.literal("後綴"));
        this.suffixField.setMaxLength(64);
        this.suffixField.setValue(this.editingChannel == null ? "" : this.editingChannel.suffix());
        this.suffixField.setHint(Component.literal("例如：)"));
        addRenderableWidget(this.suffixField);

        addRenderableWidget(Button.builder(Component.literal("儲存"), button -> save())
                .bounds(fieldX, this.height - 28, 88, 18)
                .build());
        addRenderableWidget(Button.builder(Component.literal("取消"), button -> onClose())
                .bounds(fieldX + contentWidth - 88, this.height - 28, 88, 18)
                .build());

        setInitialFocus(this.nameField);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Repeats init's layout arithmetic so the labels sit just above the boxes; the two must
        // change together.
        int contentWidth = Math.min(320, this.width - 24);
        int fieldX = Math.max(12, (this.width - contentWidth) / 2);
        int contentRight = fieldX + contentWidth;
        // The translucent panel is drawn first so the widgets painted by super end up on top of
        // it.
        graphics.fill(fieldX - 8, 24, contentRight + 8, this.height - 36, 0x22000000);
        graphics.text(this.font, Component.literal(this.editingChannel == null ? "新增聊天分類" : "編輯聊天分類"), fieldX, 12, 0xFFFFFFFF, true);
        graphics.text(this.font, Component.literal("名稱"), fieldX, 34, 0xFFB8B8B8, true);
        graphics.text(this.font, Component.literal("前綴"), fieldX, 72, 0xFFB8B8B8, true);
        graphics.text(this.font, Component.literal("後綴"), fieldX, 110, 0xFFB8B8B8, true);

        // Checks the rendered string, so an empty component counts as no message.
        if (!this.statusMessage.getString().isEmpty()) {
            graphics.text(this.font, this.statusMessage, fieldX, 144, 0xFFFFB0B0, true);
        }

        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() {
        // Leaves without saving; storage and the parent list are untouched.
        this.minecraft.setScreen(this.parentScreen);
    }

    private void save() {
        // Only the name is trimmed; prefix and suffix keep their spaces, which matters for a
        // prefix that must end in a space before the message.
        String name = this.nameField.getValue().trim();
        String prefix = this.prefixField.getValue();
        String suffix = this.suffixField.getValue();
        // A whitespace-only name is rejected here and the screen stays open showing the error.
        if (name.isBlank()) {
            this.statusMessage = Component.literal("名稱不能空白");
            return;
        }

        // A new channel gets its id from StoredChatChannel.create, while an edit reuses the
        // existing id so upsert replaces that entry.
        StoredChatChannel saved = this.editingChannel == null
                ? StoredChatChannel.create(name, prefix, suffix)
                : new StoredChatChannel(this.editingChannel.id(), name, prefix, suffix);
        this.storage.upsert(saved);
        // Reloads the parent's channel snapshot so the saved row is listed when it is shown again.
        this.parentScreen.refreshFromStorage();
        this.minecraft.setScreen(this.parentScreen);
    }
}
