/*
 * Edits one stored command: its name, its command text, a group picked by cycling through
 * CommandStorage's groups, and an optional keyboard shortcut taken from the next key press. A null
 * command means create mode. init seeds selectedGroup and shortcutKey from the command being
 * edited and builds the widgets; cycleGroup and the shortcut actions then change those fields and
 * refresh the button labels through updateGroupButton and updateShortcutButton. keyPressed takes
 * over the keyboard only while capturingShortcut is set by startShortcutCapture. save validates
 * the fields, upserts a StoredCommand, refreshes the parent ModCommandScreen and returns to it.
 */
package com.example.client.screen;

import com.example.client.CommandStorage;
import com.example.client.StoredCommand;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class CommandEditScreen extends Screen {
    private final ModCommandScreen parentScreen;
    private final StoredCommand editingCommand;
    private final CommandStorage storage = CommandStorage.getInstance();
    private EditBox nameField;
    private EditBox commandField;
    private Button groupButton;
    private Button shortcutButton;
    private Component statusMessage = Component.empty();
    /**
     * An empty string means no group; it is also the first entry of groupOptions.
     */
    private String selectedGroup = "";
    /**
     * Holds an InputConstants key name, or an empty string for no shortcut.
     */
    private String shortcutKey = "";
    /**
     * While true, the next key press is recorded as the shortcut instead of reaching the widgets.
     */
    private boolean capturingShortcut;

    public CommandEditScreen(ModCommandScreen parentScreen, StoredCommand editingCommand) {
        super(Component.literal(editingCommand == null ? "新增指令" : "編輯指令"));
        this.parentScreen = parentScreen;
        this.editingCommand = editingCommand;
    }

    @Override
    protected void init() {
        clearWidgets();
        // Each init resets capture mode and reloads group and shortcut from the command being
        // edited.
        this.capturingShortcut = false;
        this.shortcutKey = this.editingCommand == null ? "" : this.editingCommand.shortcutKey();
        this.selectedGroup = this.editingCommand == null ? "" : this.editingCommand.group();
        // A group no longer in storage falls back to ungrouped, so the button never shows a group
        // that cannot be cycled to.
        if (!this.selectedGroup.isBlank() && !this.storage.getGroups().contains(this.selectedGroup)) {
            this.selectedGroup = "";
        }

        // Content is at most 360 px wide with 12 px side margins.
        int contentWidth = Math.min(360, this.width - 24);
        int fieldX = Math.max(12, (this.width - contentWidth) / 2);

        this.nameField = new EditBox(this.font, fieldX, 42, contentWidth, 18, Component.literal("名稱"));
        this.nameField.setMaxLength(64);
        this.nameField.setValue(this.editingCommand == null ? "" : this.editingCommand.name());
        this.nameField.setHint(Component.literal("指令名稱"));
        addRenderableWidget(this.nameField);

        this.groupButton = addRenderableWidget(Button.builder(groupButtonMessage(), button -> cycleGroup())
                .bounds(fieldX, 78, contentWidth, 18)
                .build());

        this.commandField = new EditBox(this.font, fieldX, 114, contentWidth, 18, Component.literal("內容"));
        // The command text may be up to 32767 characters, far more than the 64 allowed for the
        // name.
        this.commandField.setMaxLength(32767);
        this.commandField.setValue(this.editingCommand == null ? "" : this.editingCommand.command());
        this.commandField.setHint(Component.literal("可填 /指令 或一般訊息"));
        addRenderableWidget(this.commandField);

        // The shortcut button leaves 92 px on the right: 88 for the clear button and a 4 px gap.
        this.shortcutButton = addRenderableWidget(Button.builder(shortcutButtonMessage(), button -> startShortcutCapture())
                .bounds(fieldX, 150, contentWidth - 92, 18)
                .build());
        addRenderableWidget(Button.builder(Component.literal("清除"), button -> clearShortcut())
                .bounds(fieldX + contentWidth - 88, 150, 88, 18)
                .build());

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
        int contentWidth = Math.min(360, this.width - 24);
        int fieldX = Math.max(12, (this.width - contentWidth) / 2);
        int contentRight = fieldX + contentWidth;
        graphics.fill(fieldX - 8, 24, contentRight + 8, this.height - 36, 0x22000000);
        graphics.text(this.font, Component.literal(this.editingCommand == null ? "新增一條指令" : "編輯這條指令"), fieldX, 12, 0xFFFFFFFF, true);
        graphics.text(this.font, Component.literal("名稱"), fieldX, 34, 0xFFB8B8B8, true);
        graphics.text(this.font, Component.literal("分組"), fieldX, 70, 0xFFB8B8B8, true);
        graphics.text(this.font, Component.literal("內容"), fieldX, 106, 0xFFB8B8B8, true);
        graphics.text(this.font, Component.literal("快捷鍵"), fieldX, 142, 0xFFB8B8B8, true);

        if (!this.statusMessage.getString().isEmpty()) {
            // The status line is drawn at x 12, not aligned with the fields.
            graphics.text(this.font, this.statusMessage, 12, 180, 0xFFFFB0B0, true);
        }

        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Every key goes to capture while it is on, including keys that would otherwise type into
        // the focused box.
        if (this.capturingShortcut) {
            // Escape ends capture and keeps the previous shortcutKey; returning true stops Escape
            // from also closing the screen.
            if (event.isEscape()) {
                this.capturingShortcut = false;
                this.statusMessage = Component.literal("已取消快捷鍵設定");
                updateShortcutButton();
                return true;
            }

            InputConstants.Key key = InputConstants.getKey(event);
            // Only keyboard keysyms are accepted; anything else leaves capture on and asks again.
            if (key == InputConstants.UNKNOWN || key.getType() != InputConstants.Type.KEYSYM) {
                this.statusMessage = Component.literal("請按鍵盤上的按鍵");
                return true;
            }

            // The key's name is stored so shortcutButtonMessage can later turn it back into a key
            // with getKey.
            this.shortcutKey = key.getName();
            this.capturingShortcut = false;
            this.statusMessage = Component.literal("快捷鍵已設定為 " + key.getDisplayName().getString());
            updateShortcutButton();
            return true;
        }

        // Outside capture, keys get normal screen handling, so Escape closes via onClose.
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(this.parentScreen);
    }

    private void save() {
        String name = this.nameField.getValue().trim();
        // The command is required, while a blank name is replaced with a default label instead of
        // being rejected.
        String command = this.commandField.getValue().trim();
        if (command.isBlank()) {
            this.statusMessage = Component.literal("內容不能是空白");
            return;
        }
        if (name.isBlank()) {
            name = "未命名指令";
        }

        // An edit reuses the existing id so upsert replaces the command instead of adding a copy.
        StoredCommand stored = this.editingCommand == null
                ? StoredCommand.create(name, command, this.selectedGroup, this.shortcutKey)
                : new StoredCommand(this.editingCommand.id(), name, command, this.selectedGroup, this.shortcutKey);
        this.storage.upsert(stored);
        this.parentScreen.refreshFromStorage();
        this.minecraft.setScreen(this.parentScreen);
    }

    private void startShortcutCapture() {
        this.capturingShortcut = true;
        this.statusMessage = Component.literal("請直接按下要設定的鍵，ESC 可取消");
        updateShortcutButton();
    }

    private void clearShortcut() {
        this.shortcutKey = "";
        this.capturingShortcut = false;
        this.statusMessage = Component.literal("快捷鍵已清除");
        updateShortcutButton();
    }

    private void cycleGroup() {
        List<String> options = groupOptions();
        // Options always start with the ungrouped entry, so a size of 1 means storage has no
        // groups; the selection is reset and the user is told to create one first.
        if (options.size() <= 1) {
            this.selectedGroup = "";
            this.statusMessage = Component.literal("請先在首頁新增分組");
            updateGroupButton();
            return;
        }
        // Advances with wrap-around, e.g. groups A and B give options ["", A, B], and from B index
        // 2 goes to (2 + 1) % 3 = 0, the ungrouped entry; a missing group yields -1 and also lands
        // on 0.
        int currentIndex = options.indexOf(this.selectedGroup);
        this.selectedGroup = options.get((currentIndex + 1) % options.size());
        this.statusMessage = Component.literal("已選擇分組: " + groupDisplayName());
        updateGroupButton();
    }

    /**
     * Built fresh on each call so it reflects the groups currently in storage.
     */
    private List<String> groupOptions() {
        List<String> options = new ArrayList<>();
        options.add("");
        options.addAll(this.storage.getGroups());
        return options;
    }

    private void updateGroupButton() {
        // Does nothing when init has not yet created the button.
        if (this.groupButton != null) {
            this.groupButton.setMessage(groupButtonMessage());
        }
    }

    private void updateShortcutButton() {
        if (this.shortcutButton != null) {
            this.shortcutButton.setMessage(shortcutButtonMessage());
        }
    }

    private Component shortcutButtonMessage() {
        if (this.capturingShortcut) {
            return Component.literal("請按下快捷鍵...");
        }
        if (this.shortcutKey == null || this.shortcutKey.isBlank()) {
            return Component.literal("設定快捷鍵");
        }

        // Turns the stored name back into a key for its display name; a name that resolves to
        // UNKNOWN is shown as stored.
        InputConstants.Key key = InputConstants.getKey(this.shortcutKey);
        String label = key == InputConstants.UNKNOWN ? this.shortcutKey : key.getDisplayName().getString();
        return Component.literal("快捷鍵: " + label);
    }

    private Component groupButtonMessage() {
        return Component.literal("分組: " + groupDisplayName());
    }

    private String groupDisplayName() {
        // Null or blank is shown as the ungrouped label.
        return this.selectedGroup == null || this.selectedGroup.isBlank() ? "未分組" : this.selectedGroup;
    }
}
