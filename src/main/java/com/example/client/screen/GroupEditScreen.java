/*
 * Adds a new command group or renames an existing one through a single name field. A null
 * editingGroup selects add mode; otherwise the current name prefills the field and is passed as
 * the old name when renaming. save trims the input, rejects blanks, then calls
 * CommandStorage.addGroup or renameGroup, and a false result keeps the screen open with an error.
 * On success the parent ModCommandScreen reloads from storage and is shown again; cancel returns
 * without changes.
 */
package com.example.client.screen;

import com.example.client.CommandStorage;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GroupEditScreen extends Screen {
    private final ModCommandScreen parentScreen;
    /**
     * The group's current name in rename mode, or null to add a group.
     */
    private final String editingGroup;
    private final CommandStorage storage = CommandStorage.getInstance();
    private EditBox nameField;
    private Component statusMessage = Component.empty();

    public GroupEditScreen(ModCommandScreen parentScreen, String editingGroup) {
        super(Component.literal(editingGroup == null ? "新增分組" : "重新命名分組"));
        this.parentScreen = parentScreen;
        this.editingGroup = editingGroup;
    }

    @Override
    protected void init() {
        clearWidgets();
        // Content is at most 300 px wide with 12 px side margins, e.g. width 250 gives
        // contentWidth 226 and fieldX 12.
        int contentWidth = Math.min(300, this.width - 24);
        int fieldX = Math.max(12, (this.width - contentWidth) / 2);

        this.nameField = new EditBox(this.font, fieldX, 54, contentWidth, 18, Component.literal("分組名稱"));
        this.nameField.setMaxLength(64);
        // Rename mode starts from the existing name so small edits are easy.
        this.nameField.setValue(this.editingGroup == null ? "" : this.editingGroup);
        this.nameField.setHint(Component.literal("分組名稱"));
        addRenderableWidget(this.nameField);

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
        // Repeats init's layout arithmetic so the panel and labels line up with the field; change
        // both together.
        int contentWidth = Math.min(300, this.width - 24);
        int fieldX = Math.max(12, (this.width - contentWidth) / 2);
        graphics.fill(fieldX - 8, 28, fieldX + contentWidth + 8, this.height - 36, 0x22000000);
        graphics.text(this.font, Component.literal(this.editingGroup == null ? "新增分組" : "重新命名分組"), fieldX, 18, 0xFFFFFFFF, true);
        graphics.text(this.font, Component.literal("名稱"), fieldX, 46, 0xFFB8B8B8, true);

        // Checks the rendered string, so an empty component counts as no message and nothing is
        // drawn.
        if (!this.statusMessage.getString().isEmpty()) {
            graphics.text(this.font, this.statusMessage, fieldX, 82, 0xFFFFB0B0, true);
        }

        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(this.parentScreen);
    }

    private void save() {
        String name = this.nameField.getValue().trim();
        if (name.isBlank()) {
            this.statusMessage = Component.literal("分組名稱不能空白");
            return;
        }

        // Storage decides whether the name can be used; this screen checks only for blank input.
        boolean saved = this.editingGroup == null
                ? this.storage.addGroup(name)
                : this.storage.renameGroup(this.editingGroup, name);
        if (!saved) {
            this.statusMessage = Component.literal("分組名稱已存在或無效");
            return;
        }

        // Reloads the parent from storage before switching so the new or renamed group is shown.
        this.parentScreen.refreshFromStorage();
        this.minecraft.setScreen(this.parentScreen);
    }
}
