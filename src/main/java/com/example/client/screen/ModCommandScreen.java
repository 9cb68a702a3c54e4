/*
 * Shows a scrollable, searchable list of stored commands, arranged under collapsible group
 * headers, with run, edit and delete buttons on each row. The screen also has buttons to add
 * groups and commands, to import and export JSON files, and to toggle the pause-button setting.
 * refreshCommandList flattens the storage into the entries list, filtered by the search text and
 * by collapsedGroups. updateVisibleRows then maps the window of entries starting at scrollOffset
 * onto a fixed pool of per-slot buttons. Any change to the search, scroll, collapse state or
 * storage must run both methods, in that order, so that labels, positions and click targets stay
 * in step.
 */
package com.example.client.screen;

import com.example.client.CommandStorage;
import com.example.client.ModClientActions;
import com.example.client.ModClientState;
import com.example.client.StoredCommand;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.util.tinyfd.TinyFileDialogs;

public class ModCommandScreen extends Screen {
    private static final int CONTENT_WIDTH = 440;
    private static final int LIST_TOP = 60;
    private static final int ROW_HEIGHT = 24;
    private static final int BUTTON_WIDTH = 40;
    private static final int BUTTON_HEIGHT = 18;
    private static final int BUTTON_GAP = 3;

    /**
     * Screen that onClose returns to; running a command closes all screens instead.
     */
    private final Screen parentScreen;
    private final CommandStorage storage = CommandStorage.getInstance();
    private final ModClientState state = ModClientState.getInstance();
    /**
     * One set of buttons per visible slot, not per entry; slots are reused as the list scrolls.
     */
    private final List<RowWidgets> rows = new ArrayList<>();
    /**
     * Names of groups whose commands are hidden. The set lives only as long as this screen
     * instance, so it survives init on resize but not reopening.
     */
    private final Set<String> collapsedGroups = new HashSet<>();

    /**
     * Flattened rows: each group header is followed by its commands unless collapsed, and
     * ungrouped commands come last.
     */
    private List<RowEntry> entries = List.of();
    /**
     * Index into entries of the row drawn in slot 0, kept within 0..maxScrollOffset by clamp.
     */
    private int scrollOffset = 0;
    private int visibleRows;
    private EditBox searchField;
    /**
     * Trimmed search text last applied; it is compared with the field's value to detect edits.
     */
    private String searchQuery = "";
    /**
     * Feedback from import and export; an empty message is not drawn.
     */
    private Component statusMessage = Component.empty();

    public ModCommandScreen(Screen parentScreen) {
        super(Component.literal("Mod 指令"));
        this.parentScreen = parentScreen;
    }

    public Screen getParentScreen() {
        return parentScreen;
    }

    @Override
    protected void init() {
        // The list is built before visibleRows is recomputed. The clamp below then rechecks
        // scrollOffset against the new row count, because the clamp inside refreshCommandList used
        // the old visibleRows.
        refreshCommandList();
        // The 52 pixels reserve space for the status line and bottom buttons. For a height of 240:
        // (240 - 60 - 52) / 24 = 5 slots, and there is never fewer than 1.
        this.visibleRows = Math.max(1, (this.height - LIST_TOP - 52) / ROW_HEIGHT);
        this.scrollOffset = clamp(this.scrollOffset, 0, maxScrollOffset());
        // init runs again on resize, so old widgets and row slots are discarded before they are
        // rebuilt.
        this.clearWidgets();
        this.rows.clear();

        // The content area is centered and at most 440 wide. Width 480 gives x = 20 and width 440.
        // Width 300 gives x = 12 and width 276, keeping a 12-pixel margin.
        int contentX = Math.max(12, (this.width - CONTENT_WIDTH) / 2);
        int contentWidth = Math.min(CONTENT_WIDTH, this.width - 24);
        int contentRight = contentX + contentWidth;

        this.searchField = new EditBox(this.font, contentX, 34, contentWidth, 18, Component.literal("搜尋"));
        this.searchField.setMaxLength(64);
        // Restores the query kept from before a resize into the newly created field.
        this.searchField.setValue(this.searchQuery);
        this.searchField.setHint(Component.literal("搜尋分組 / 名稱 / 內容"));
        this.addRenderableWidget(this.searchField);

        // Three 40-wide buttons with two 3-pixel gaps take 126 pixels, right-aligned in the row.
        int rowButtonTotalWidth = BUTTON_WIDTH * 3 + BUTTON_GAP * 2;
        int buttonsX = contentX + contentWidth - rowButtonTotalWidth;

        for (int slot = 0; slot < this.visibleRows; slot++) {
            int rowY = LIST_TOP + slot * ROW_HEIGHT;
            int buttonY = rowY + 4;
            // Copy of the loop counter so each lambda captures its own slot index.
            int rowSlot = slot;

            // These positions suit command rows; updateVisibleRows moves or hides the buttons once
            // it knows what each slot holds.
            Button primaryButton = this.addRenderableWidget(Button.builder(Component.literal("執行"), button -> {
                primaryRow(rowSlot);
            }).bounds(buttonsX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).build());

            Button editButton = this.addRenderableWidget(Button.builder(Component.literal("編輯"), button -> {
                editRow(rowSlot);
            }).bounds(buttonsX + BUTTON_WIDTH + BUTTON_GAP, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).build());

            Button deleteButton = this.addRenderableWidget(Button.builder(Component.literal("刪除"), button -> {
                deleteRow(rowSlot);
            }).bounds(buttonsX + (BUTTON_WIDTH + BUTTON_GAP) * 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).build());

            this.rows.add(new RowWidgets(primaryButton, editButton, deleteButton));
        }

        this.addRenderableWidget(Button.builder(Component.literal(escToggleLabel()), button -> {
            // Flips the shared client state and relabels this button at once, since the label is
            // fixed only when the button is built.
            this.state.setShowPauseButton(!this.state.showPauseButton());
            button.setMessage(Component.literal(escToggleLabel()));
        }).bounds(contentRight - 92, 8, 92, BUTTON_HEIGHT).build());

        this.addRenderableWidget(Button.builder(Component.literal("新增分組"), button -> openGroupEditor(null))
            .bounds(contentX, this.height - 28, 76, BUTTON_HEIGHT)
            .build());
        this.addRenderableWidget(Button.builder(Component.literal("新增指令"), button -> openEditor(null))
            .bounds(contentX + 80, this.height - 28, 76, BUTTON_HEIGHT)
            .build());
        this.addRenderableWidget(Button.builder(Component.literal("匯入"), button -> importCommands())
            .bounds(contentX + 160, this.height - 28, 54, BUTTON_HEIGHT)
            .build());
        this.addRenderableWidget(Button.builder(Component.literal("匯出"), button -> exportCommands())
            .bounds(contentX + 218, this.height - 28, 54, BUTTON_HEIGHT)
            .build());
        this.addRenderableWidget(Button.builder(Component.literal("返回"), button -> onClose())
            .bounds(contentX + contentWidth - 82, this.height - 28, 82, BUTTON_HEIGHT)
            .build());

        // Sets button visibility and placement for the current entries before the first frame.
        updateVisibleRows();
        this.setInitialFocus();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Same layout formula as init, recomputed each frame so drawing matches the widget bounds.
        int contentX = Math.max(12, (this.width - CONTENT_WIDTH) / 2);
        int contentWidth = Math.min(CONTENT_WIDTH, this.width - 24);
        int contentRight = contentX + contentWidth;

        graphics.fill(contentX - 8, LIST_TOP - 40, contentRight + 8, this.height - 36, 0x22000000);
        graphics.text(this.font, Component.literal("Mod 指令管理"), contentX, 10, 0xFFFFFFFF, true);
        graphics.text(this.font, Component.literal("按鍵設定請到 Minecraft 的控制項"), contentX, 24, 0xFFB8B8B8, true);

        // Shows the 1-based index of the top row over the entry count. With 12 entries and offset
        // 7 it reads "8 / 12".
        String scrollInfo = this.entries.isEmpty() ? "0 / 0" : (Math.min(this.scrollOffset + 1, this.entries.size())) + " / " + Math.max(this.entries.size(), 1);
        graphics.text(this.font, Component.literal(scrollInfo), contentRight - 140, 10, 0xFFB8B8B8, true);

        for (int slot = 0; slot < this.visibleRows; slot++) {
            int rowY = LIST_TOP + slot * ROW_HEIGHT;
            RowEntry entry = getEntryForSlot(slot);
            // Slots past the end of entries are left blank.
            if (entry == null) {
                continue;
            }

            if (entry.isGroup()) {
                drawGroupRow(graphics, entry, contentX, rowY, contentWidth);
            } else {
                drawCommandRow(graphics, entry.command(), contentX, rowY, contentWidth);
            }
        }

        if (!this.statusMessage.getString().isEmpty()) {
            graphics.text(this.font, this.statusMessage, contentX, this.height - 42, 0xFFE0E0E0, true);
        }

        // Called after the custom drawing so that the registered widgets are drawn over the row
        // backgrounds.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        boolean handled = super.keyPressed(event);
        // Runs after super so the search field has already applied the keystroke before its value
        // is compared.
        syncSearchQuery();
        return handled;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        boolean handled = super.charTyped(event);
        syncSearchQuery();
        return handled;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first, so pressing a row's button does not also toggle its group.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }

        if (event.button() == 0) {
            RowEntry clicked = getEntryAt(event.x(), event.y());
            if (clicked == null) {
                return false;
            }

            // A left click anywhere on a group header toggles it; clicks on command rows do
            // nothing here.
            if (clicked.isGroup()) {
                toggleGroup(clicked.group());
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int maxOffset = maxScrollOffset();
        // When every entry fits, the scroll is not consumed.
        if (maxOffset <= 0) {
            return false;
        }

        // Moves one entry per scroll event, whatever its magnitude: positive amounts scroll up,
        // negative scroll down.
        if (verticalAmount > 0.0D) {
            this.scrollOffset--;
        } else if (verticalAmount < 0.0D) {
            this.scrollOffset++;
        }

        this.scrollOffset = clamp(this.scrollOffset, 0, maxOffset);
        updateVisibleRows();
        return true;
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(this.parentScreen);
    }

    /**
     * Rebuilds entries and button layout from storage without recreating widgets, so the search
     * field and scroll position stay as they are.
     */
    public void refreshFromStorage() {
        refreshCommandList();
        updateVisibleRows();
    }

    /**
     * A null command opens the editor for a new command; this screen is passed as the one to
     * return to.
     */
    private void openEditor(StoredCommand command) {
        this.minecraft.setScreen(new CommandEditScreen(this, command));
    }

    private void openGroupEditor(String group) {
        // Null means a new group; a blank existing name does not open the editor.
        if (group != null && group.isBlank()) {
            return;
        }

        this.minecraft.setScreen(new GroupEditScreen(this, group));
    }

    private RowEntry getEntryAt(double mouseX, double mouseY) {
        int contentX = Math.max(12, (this.width - CONTENT_WIDTH) / 2);
        int contentWidth = Math.min(CONTENT_WIDTH, this.width - 24);
        // Clicks outside the content column match no row.
        if (mouseX < contentX || mouseX > contentX + contentWidth) {
            return null;
        }

        for (int slot = 0; slot < this.visibleRows; slot++) {
            int rowY = LIST_TOP + slot * ROW_HEIGHT;
            // The last 2 pixels of each 24-pixel row are a gap that selects nothing, matching the
            // drawn background height.
            if (mouseY >= rowY && mouseY <= rowY + ROW_HEIGHT - 2) {
                return getEntryForSlot(slot);
            }
        }

        return null;
    }

    private void primaryRow(int rowSlot) {
        RowEntry entry = getEntryForSlot(rowSlot);
        if (entry == null) {
            return;
        }

        // Group rows hide this button, but the slot may still be triggered, so groups toggle here
        // as well.
        if (entry.isGroup()) {
            toggleGroup(entry.group());
            return;
        }

        StoredCommand command = entry.command();
        // A command is sent only while connected to a world, and blank command text is skipped.
        if (this.minecraft.player == null || this.minecraft.player.connection == null || command.command().isBlank()) {
            return;
        }

        ModClientActions.executeCommand(this.minecraft, command);
        // Closes every screen after sending, rather than returning to the parent.
        this.minecraft.setScreen(null);
    }

    private void editRow(int rowSlot) {
        RowEntry entry = getEntryForSlot(rowSlot);
        if (entry == null) {
            return;
        }

        if (entry.isGroup()) {
            openGroupEditor(entry.group());
        } else {
            openEditor(entry.command());
        }
    }

    private void deleteRow(int rowSlot) {
        RowEntry entry = getEntryForSlot(rowSlot);
        if (entry == null) {
            return;
        }

        if (entry.isGroup()) {
            this.storage.removeGroup(entry.group());
            // Dropping the collapsed flag makes a later group with the same name start expanded.
            this.collapsedGroups.remove(entry.group());
        } else {
            this.storage.remove(entry.command().id());
        }

        refreshCommandList();
        updateVisibleRows();
    }

    private void toggleGroup(String group) {
        if (this.collapsedGroups.contains(group)) {
            this.collapsedGroups.remove(group);
        } else {
            this.collapsedGroups.add(group);
        }

        refreshCommandList();
        updateVisibleRows();
    }

    private void updateVisibleRows() {
        this.scrollOffset = clamp(this.scrollOffset, 0, maxScrollOffset());

        for (int slot = 0; slot < this.rows.size(); slot++) {
            RowWidgets widgets = this.rows.get(slot);
            RowEntry entry = getEntryForSlot(slot);
            boolean visible = entry != null;

            // Only command rows get the run button; group rows show just edit and delete.
            widgets.primaryButton.visible = visible && !entry.isGroup();
            widgets.primaryButton.active = widgets.primaryButton.visible;
            widgets.editButton.visible = visible;
            widgets.editButton.active = widgets.editButton.visible;
            widgets.deleteButton.visible = visible;
            widgets.deleteButton.active = widgets.deleteButton.visible;

            if (visible) {
                widgets.primaryButton.setMessage(Component.literal("執行"));
                widgets.editButton.setMessage(Component.literal("編輯"));
                widgets.deleteButton.setMessage(Component.literal("刪除"));

                int rowY = LIST_TOP + slot * ROW_HEIGHT;
                int rowButtonTotalWidth = BUTTON_WIDTH * 3 + BUTTON_GAP * 2;
                int contentX = Math.max(12, (this.width - CONTENT_WIDTH) / 2);
                int contentWidth = Math.min(CONTENT_WIDTH, this.width - 24);
                // Group rows right-align two buttons (83 pixels) instead of three (126), so no gap
                // is left where the run button would be.
                int buttonsX = contentX + contentWidth - (entry.isGroup() ? ((BUTTON_WIDTH * 2) + BUTTON_GAP) : rowButtonTotalWidth);
                int buttonY = rowY + 4;

                widgets.primaryButton.setX(buttonsX);
                widgets.primaryButton.setY(buttonY);
                // For groups, the edit button moves into the run button's position and delete
                // moves next to it.
                widgets.editButton.setX(entry.isGroup() ? buttonsX : buttonsX + BUTTON_WIDTH + BUTTON_GAP);
                widgets.editButton.setY(buttonY);
                widgets.deleteButton.setX(entry.isGroup() ? buttonsX + BUTTON_WIDTH + BUTTON_GAP : buttonsX + (BUTTON_WIDTH + BUTTON_GAP) * 2);
                widgets.deleteButton.setY(buttonY);
            }
        }
    }

    private void syncSearchQuery() {
        // Key and character events can arrive before init has created the field.
        if (this.searchField == null) {
            return;
        }

        String currentSearch = this.searchField.getValue().trim();
        if (!currentSearch.equals(this.searchQuery)) {
            this.searchQuery = currentSearch;
            // A new query starts from the top, since the old offset may not fit the filtered list.
            this.scrollOffset = 0;
            refreshCommandList();
            updateVisibleRows();
        }
    }

    private void refreshCommandList() {
        List<StoredCommand> allCommands = this.storage.getCommands();
        List<String> groups = this.storage.getGroups();
        // Commands whose group is not in this set count as ungrouped, so no command disappears
        // from the list.
        Set<String> knownGroups = new HashSet<>(groups);
        List<RowEntry> nextEntries = new ArrayList<>();

        for (String group : groups) {
            boolean groupMatches = matchesGroup(group);
            List<StoredCommand> groupCommands = commandsForGroup(allCommands, group, knownGroups, groupMatches);
            // While searching, a group is dropped only if neither its name nor any of its commands
            // match. An empty query keeps every group, including empty ones.
            if (!this.searchQuery.isBlank() && !groupMatches && groupCommands.isEmpty()) {
                continue;
            }

            nextEntries.add(RowEntry.group(group));
            // A collapsed group still shows its header and only hides its commands.
            if (!this.collapsedGroups.contains(group)) {
                for (StoredCommand command : groupCommands) {
                    nextEntries.add(RowEntry.command(command));
                }
            }
        }

        // Ungrouped commands are matched against the ungrouped display label, so searching for
        // that label lists all of them.
        List<StoredCommand> ungroupedCommands = commandsForGroup(allCommands, "", knownGroups, matchesGroup(""));
        for (StoredCommand command : ungroupedCommands) {
            nextEntries.add(RowEntry.command(command));
        }

        this.entries = nextEntries;
        this.scrollOffset = clamp(this.scrollOffset, 0, maxScrollOffset());
    }

    private List<StoredCommand> commandsForGroup(List<StoredCommand> allCommands, String group, Set<String> knownGroups, boolean groupMatches) {
        List<StoredCommand> result = new ArrayList<>();
        for (StoredCommand command : allCommands) {
            if (!belongsToGroup(command, group, knownGroups)) {
                continue;
            }
            // A matching group name brings in all of its commands; otherwise each command must
            // match on its own.
            if (!this.searchQuery.isBlank() && !groupMatches && !matchesCommand(command)) {
                continue;
            }
            result.add(command);
        }
        return result;
    }

    private boolean belongsToGroup(StoredCommand command, String group, Set<String> knownGroups) {
        if (group.isBlank()) {
            // The blank group also collects orphans. A command tagged "x" is placed here when no
            // group "x" exists.
            return command.group().isBlank() || !knownGroups.contains(command.group());
        }

        return command.group().equals(group);
    }

    private boolean matchesGroup(String group) {
        if (this.searchQuery.isBlank()) {
            return true;
        }

        // Compares the display name, not the raw value, in lowercase with the root locale so the
        // result does not depend on the system language.
        return displayGroupName(group).toLowerCase(Locale.ROOT).contains(this.searchQuery.toLowerCase(Locale.ROOT));
    }

    private boolean matchesCommand(StoredCommand command) {
        String query = this.searchQuery.toLowerCase(Locale.ROOT);
        // A command matches if the query appears in its name, its group's display name or its
        // command text.
        return command.name().toLowerCase(Locale.ROOT).contains(query)
            || displayGroupName(command.group()).toLowerCase(Locale.ROOT).contains(query)
            || command.command().toLowerCase(Locale.ROOT).contains(query);
    }

    private void exportCommands() {
        try {
            Path target = chooseExportPath();
            if (target == null) {
                this.statusMessage = Component.literal("已取消匯出");
                return;
            }

            // Shows only the file name of the path returned by storage, which may differ from the
            // chosen one.
            Path exportedFile = this.storage.exportTo(target);
            this.statusMessage = Component.literal("已匯出: " + exportedFile.getFileName());
        } catch (Exception exception) {
            this.statusMessage = Component.literal("匯出失敗");
        }
    }

    private void importCommands() {
        try {
            Path source = chooseImportPath();
            if (source == null) {
                this.statusMessage = Component.literal("已取消匯入");
                return;
            }

            int importedCount = this.storage.importFrom(source);
            this.statusMessage = Component.literal("已匯入 " + importedCount + " 條");
            // Imported entries can change the list size, so scrolling restarts at the top.
            this.scrollOffset = 0;
            refreshFromStorage();
        } catch (Exception exception) {
            this.statusMessage = Component.literal("匯入失敗");
        }
    }

    private Path chooseExportPath() {
        // Opens a native save dialog at the storage's default export file, with a description but
        // no filter patterns. A null or blank result is treated as cancel.
        String selected = TinyFileDialogs.tinyfd_saveFileDialog("匯出指令", this.storage.defaultExportFile().toString(), null, "JSON (*.json)");
        if (selected == null || selected.isBlank()) {
            return null;
        }

        // Appends .json when the chosen name lacks it.
        return withJsonExtension(Path.of(selected));
    }

    private Path chooseImportPath() {
        // Same as the save dialog but with single selection; the chosen path is used without
        // changing its extension.
        String selected = TinyFileDialogs.tinyfd_openFileDialog("匯入指令", this.storage.defaultExportFile().toString(), null, "JSON (*.json)", false);
        if (selected == null || selected.isBlank()) {
            return null;
        }

        return Path.of(selected);
    }

    private void drawGroupRow(GuiGraphicsExtractor graphics, RowEntry entry, int rowX, int rowY, int rowWidth) {
        String group = entry.group();
        boolean collapsed = this.collapsedGroups.contains(group);
        // Counts every command in the group, ignoring the search, so the header shows the full
        // total even when the list is filtered.
        int count = commandCountForGroup(group);

        graphics.fill(rowX, rowY, rowX + rowWidth, rowY + ROW_HEIGHT - 2, 0x5530404D);
        graphics.fill(rowX, rowY, rowX + rowWidth, rowY + 1, 0x8890A8C8);

        // Reserves the three-button width plus 14 pixels of margin, and never goes below 0. With a
        // 440-wide row, the title gets 440 - 140 = 300 pixels.
        int availableWidth = Math.max(0, rowWidth - ((BUTTON_WIDTH * 3) + BUTTON_GAP * 2 + 14));
        String title = (collapsed ? "▶ " : "▼ ") + displayGroupName(group) + " (" + count + ")";
        // The arrow shows collapse state, and the title is cut to fit before the buttons.
        graphics.text(this.font, Component.literal(this.font.plainSubstrByWidth(title, availableWidth)), rowX + 8, rowY + 7, 0xFFFFFFFF, true);
    }

    private void drawCommandRow(GuiGraphicsExtractor graphics, StoredCommand command, int rowX, int rowY, int rowWidth) {
        graphics.fill(rowX, rowY, rowX + rowWidth, rowY + ROW_HEIGHT - 2, 0x331B2028);
        graphics.fill(rowX, rowY, rowX + rowWidth, rowY + 1, 0x662A3240);

        // Leaves 26 pixels beyond the buttons because text starts 22 pixels in. A 440-wide row
        // leaves 288 pixels.
        int availableWidth = Math.max(0, rowWidth - ((BUTTON_WIDTH * 3) + BUTTON_GAP * 2 + 26));
        String title = this.font.plainSubstrByWidth(command.name().isBlank() ? "未命名指令" : command.name(), availableWidth);
        String previewLine = command.command();
        String shortcut = shortcutLabel(command);
        if (!shortcut.isBlank()) {
            // The shortcut label is appended before trimming, so a long command may push it out of
            // view.
            previewLine += "  [" + shortcut + "]";
        }
        String preview = this.font.plainSubstrByWidth(previewLine, availableWidth);

        graphics.text(this.font, Component.literal(title), rowX + 22, rowY + 4, 0xFFFFFFFF, true);
        graphics.text(this.font, Component.literal(preview), rowX + 22, rowY + 13, 0xFFB0B0B0, true);
    }

    private RowEntry getEntryForSlot(int rowSlot) {
        int entryIndex = this.scrollOffset + rowSlot;
        // Indexes outside entries return null, which every caller treats as an empty slot.
        return entryIndex >= 0 && entryIndex < this.entries.size() ? this.entries.get(entryIndex) : null;
    }

    /**
     * Uses the same ungrouped rule as the list, so the blank group's count includes orphaned
     * commands.
     */
    private int commandCountForGroup(String group) {
        List<String> groups = this.storage.getGroups();
        Set<String> knownGroups = new HashSet<>(groups);

        int count = 0;
        for (StoredCommand command : this.storage.getCommands()) {
            if (belongsToGroup(command, group, knownGroups)) {
                count++;
            }
        }

        return count;
    }

    private int maxScrollOffset() {
        // With 12 entries and 5 slots the top entry can be at most index 7. The result is never
        // negative.
        return Math.max(0, this.entries.size() - this.visibleRows);
    }

    private String escToggleLabel() {
        return this.state.showPauseButton() ? "ESC顯示: 開" : "ESC顯示: 關";
    }

    private static Path withJsonExtension(Path path) {
        String raw = path.toString();
        // The check ignores case, so "A.JSON" is kept and "cmds" becomes "cmds.json".
        if (raw.toLowerCase(Locale.ROOT).endsWith(".json")) {
            return path;
        }

        return Path.of(raw + ".json");
    }

    private static String displayGroupName(String group) {
        return group == null || group.isBlank() ? "未分組" : group;
    }

    private static String shortcutLabel(StoredCommand command) {
        if (command == null || command.shortcutKey() == null || command.shortcutKey().isBlank()) {
            return "";
        }

        // Looks up the stored key name; when the lookup yields UNKNOWN, the raw stored text is
        // shown instead.
        InputConstants.Key key = InputConstants.getKey(command.shortcutKey());
        if (key == InputConstants.UNKNOWN) {
            return command.shortcutKey();
        }

        return key.getDisplayName().getString();
    }

    private static int clamp(int value, int min, int max) {
        // Takes the upper bound first, then the lower, so min wins if the bounds ever cross.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Buttons for one slot, in left-to-right order when all three are shown.
     */
    private record RowWidgets(Button primaryButton, Button editButton, Button deleteButton) {
    }

    /**
     * A null command marks a group header. Command rows copy their command's group string, which
     * may name a group that does not exist.
     */
    private record RowEntry(String group, StoredCommand command) {
        private static RowEntry group(String group) {
            return new RowEntry(group, null);
        }

        private static RowEntry command(StoredCommand command) {
            return new RowEntry(command.group(), command);
        }

        private boolean isGroup() {
            return this.command == null;
        }
    }
}
