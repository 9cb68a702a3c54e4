/*
 * Plays the command manager screen and the command shortcuts through the shared game, checking
 * frames, the CommandStorage singleton and client-state.json. Most tests seed CommandStorage
 * directly, open the manager with key k, then click widgets found in the last frame. rows() picks
 * the list's lines by their x position. The file also checks the key mapping and its translations,
 * the export and import files, the pause-menu button switch and executeSelectedCommand's fallback
 * to the first command.
 */
package com.example.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mojang.blaze3d.platform.Window;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandManagerTest extends GameTest {
    /**
     * 72 is H's key code in GLFW, which matches its ASCII code. It is put in the window's held-key
     * set so the key stays down across ticks.
     */
    private static final int KEY_H = 72;

    private final CommandStorage storage = CommandStorage.getInstance();

    @Test
    void keyKOpensTheManagerFromTheGameAndEscapeGoesBack() {
        assertTrue(play("key k").contains("text 100 10 Mod 指令管理"));
        assertTrue(play("key escape").endsWith("no screen\n"));

        KeyMapping mapping = KeyMapping.ALL.stream()
                .filter(value -> value.getName().equals("key.modid.open_command_screen")).findFirst().orElseThrow();
        assertEquals("modid:commands", mapping.getCategory().id().toString());
        // The en_us language resource must translate both the mapping's name and its category key.
        JsonObject lang = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/assets/modid/lang/en_us.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        assertTrue(lang.has("key.modid.open_command_screen") && lang.has("key.category.modid.commands"));
    }

    @Test
    void addingACommandTakesGroupContentAndShortcutAndRefusesBlankContent() {
        storage.addGroup("Base");
        play("key k");
        click("新增指令");
        click("儲存");
        assertTrue(texts().contains("內容不能是空白"));
        // A save refused for blank content stores nothing.
        assertTrue(storage.getCommands().isEmpty());

        // One click moves the group choice from 未分組 to Base, the only group added above.
        click("分組: 未分組");
        click("(可填 /指令 或一般訊息)");
        play("type /home");
        click("設定快捷鍵");
        play("key h");
        // Clearing the captured H puts the button's label back to 設定快捷鍵.
        assertTrue(click("清除").contains("設定快捷鍵\n"));
        click("設定快捷鍵");
        // Escape during key capture cancels only the capture; the edit screen stays open.
        assertTrue(play("key escape").contains("已取消快捷鍵設定"));
        click("設定快捷鍵");
        play("key h");
        assertTrue(texts().contains("快捷鍵已設定為 H"));
        // A successful save returns to the manager list.
        assertTrue(click("儲存").contains("text 100 10 Mod 指令管理"));

        StoredCommand saved = storage.getCommands().getFirst();
        // A blank name is stored as 未命名指令, and the shortcut is stored as the key's name,
        // key.keyboard.h.
        assertEquals(List.of("未命名指令", "/home", "Base", "key.keyboard.h"),
                List.of(saved.name(), saved.command(), saved.group(), saved.shortcutKey()));
    }

    @Test
    void editingACommandUpdatesTheSameId() {
        StoredCommand home = StoredCommand.create("Home", "/home");
        storage.upsert(home);
        play("key k");
        clickOnRow("Home", "編輯");
        play("type 2");
        click("儲存");
        // Typing 2 lands in the name box, so the name becomes Home2. The id is unchanged, so
        // upsert replaced the command instead of adding a second one.
        assertEquals(List.of(new StoredCommand(home.id(), "Home2", "/home", "", "")), storage.getCommands());
    }

    @Test
    void deletingACommandRemovesIt() {
        storage.upsert(StoredCommand.create("Home", "/home"));
        storage.upsert(StoredCommand.create("Hi", "hello"));
        play("key k");
        clickOnRow("Home", "刪除");
        assertEquals(List.of("Hi"), storage.getCommands().stream().map(StoredCommand::name).toList());
        assertFalse(texts().contains("Home"));
    }

    @Test
    void runningSendsSlashContentAsACommandAndTheRestAsChatThenCloses() {
        storage.upsert(StoredCommand.create("Home", "/home"));
        storage.upsert(StoredCommand.create("Hi", "hello"));
        play("key k");
        String printed = clickOnRow("Home", "執行");
        // The leading slash is dropped for a command, and running it closes the manager.
        assertTrue(printed.contains("command: home\n") && printed.endsWith("no screen\n"));
        play("key k");
        assertTrue(clickOnRow("Hi", "執行").contains("chat: hello\n"));
    }

    @Test
    void shortcutKeyRunsItsCommandOncePerPressOnlyInGame() {
        storage.upsert(StoredCommand.create("Home", "/home", "key.keyboard.h"));
        // Each key h input is one press. split with limit -1 counts the matches as parts minus
        // one: two matches give three parts, so 2.
        assertEquals(2, play("key h", "key h").split("command: home", -1).length - 1);

        Window window = GAME.getWindow();
        String printed = printed(() -> {
            // Holding H over two ticks runs the command once, because only the press counts. The
            // tick after the release runs nothing.
            window.heldKeys.add(KEY_H);
            GAME.tick();
            GAME.tick();
            window.heldKeys.clear();
            GAME.tick();
        });
        assertEquals("command: home\n", printed);

        play("key k");
        window.heldKeys.add(KEY_H);
        // While the manager is open, a held shortcut runs nothing.
        assertEquals("", printed(GAME::tick));
        // The window is shared by all tests, so the held key must be cleared or it would leak into
        // later ones.
        window.heldKeys.clear();
    }

    @Test
    void groupsAreAddedRenamedWithTheirCommandsAndDeletedUngroupingThem() {
        storage.upsert(StoredCommand.create("Home", "/home", "Base", ""));
        play("key k");
        click("新增分組");
        click("儲存");
        assertTrue(texts().contains("分組名稱不能空白"));
        click("(分組名稱)");
        play("type Base");
        click("儲存");
        // Base already exists through the command seeded above, so adding it again is refused.
        assertTrue(texts().contains("分組名稱已存在或無效"));
        // The box now shows Base, so it is found by its value. Four backspaces empty it.
        click("Base");
        erase(4);
        play("type Farm");
        click("儲存");
        assertEquals(List.of("Base", "Farm"), storage.getGroups());

        // Group rows read ▼ name (count) when the group is expanded.
        clickOnRow("▼ Base (1)", "編輯");
        erase(4);
        play("type Town");
        click("儲存");
        // A renamed group keeps its place in the order, and its commands follow the new name.
        assertEquals(List.of("Town", "Farm"), storage.getGroups());
        assertEquals("Town", storage.getCommands().getFirst().group());

        clickOnRow("▼ Town (1)", "刪除");
        assertEquals(List.of("Farm"), storage.getGroups());
        // The commands of a deleted group become ungrouped, with group "".
        assertEquals("", storage.getCommands().getFirst().group());
    }

    @Test
    void clickingAGroupRowCollapsesAndExpandsIt() {
        storage.upsert(StoredCommand.create("Home", "/home", "Base", ""));
        play("key k");
        clickText("▼ Base (1)");
        // Collapsing a group hides its command rows and turns the arrow to ▶.
        assertTrue(texts().contains("▶ Base (1)") && !texts().contains("Home"));
        clickText("▶ Base (1)");
        assertTrue(texts().contains("▼ Base (1)") && texts().contains("Home"));
    }

    @Test
    void searchMatchesGroupNameCommandNameAndContent() {
        storage.upsert(StoredCommand.create("Home", "/home", "Base", ""));
        storage.upsert(StoredCommand.create("Farm", "/warp farm", "Base", ""));
        storage.upsert(StoredCommand.create("Greet", "hello", ""));
        play("key k", "type base");
        // A group-name match shows the whole group. Matching ignores case: base finds Base.
        assertEquals(List.of("▼ Base (2)", "Home", "/home", "Farm", "/warp farm"), rows());
        erase(4);
        play("type GREET");
        // An ungrouped match shows no group row.
        assertEquals(List.of("Greet", "hello"), rows());
        erase(5);
        play("type warp");
        // The title still counts all of the group's commands: (2), although only Farm matched on
        // its content.
        assertEquals(List.of("▼ Base (2)", "Farm", "/warp farm"), rows());
        erase(4);
        play("type 未分組");
        // Ungrouped commands also match the label 未分組.
        assertEquals(List.of("Greet", "hello"), rows());
    }

    @Test
    void mouseWheelScrollsTheListAndTheCounterFollows() {
        for (int number = 1; number <= 12; number++) {
            storage.upsert(StoredCommand.create("Command " + number, "/c" + number));
        }
        assertTrue(play("key k").contains("text 400 10 1 / 12"));
        play("scroll 300 150 -1");
        // Index 2 of the frame's texts is the counter. After one step down, the list starts at
        // Command 2.
        assertEquals(List.of("2 / 12", "Command 2"), List.of(texts().get(2), rows().getFirst()));
        play("scroll 300 150 -1", "scroll 300 150 -1", "scroll 300 150 -1");
        // Three more steps stop at 3 / 12, so scrolling goes no further down than that.
        assertTrue(texts().contains("3 / 12"));
        play("scroll 300 150 1");
        assertTrue(texts().contains("2 / 12"));
    }

    @Test
    void exportWritesTheGroupedFileThatImportReadsBackAsWellAsTheFlatArray(@TempDir Path folder) throws IOException {
        storage.upsert(StoredCommand.create("Home", "/home", "Base", "key.keyboard.h"));
        storage.upsert(StoredCommand.create("Hi", "hello"));
        List<StoredCommand> exported = storage.getCommands();
        Path file = storage.exportTo(folder.resolve("out").resolve("commands.json"));
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals("Base", root.getAsJsonArray("groups").get(0).getAsJsonObject().get("name").getAsString());
        // Hi has no group, so it is exported under ungrouped rather than in groups.
        assertEquals(1, root.getAsJsonArray("ungrouped").size());

        storage.remove(exported.getFirst().id());
        // The import returns the number of commands read: both Home and Hi, although Hi was still
        // stored. The result equals the exported list, ids and order included.
        assertEquals(2, storage.importFrom(file));
        assertEquals(exported, storage.getCommands());

        Path flat = Files.writeString(folder.resolve("flat.json"),
                "[{\"id\":\"a\",\"name\":\" \",\"command\":\"/spawn\",\"group\":\"Mine\"},{\"id\":\"b\",\"command\":\"\"}]");
        assertEquals(1, storage.importFrom(flat));
        // The import replaced the stored groups: Base is gone, and only Mine, taken from the
        // command, remains.
        assertEquals(List.of("Mine"), storage.getGroups());
        assertEquals(new StoredCommand("a", "未命名指令", "/spawn", "Mine", ""), storage.getCommands().getFirst());

        List<StoredCommand> before = storage.getCommands();
        Path empty = Files.writeString(folder.resolve("empty.json"), "");
        assertThrows(IOException.class, () -> storage.importFrom(empty));
        // A failed import leaves the stored commands as they were.
        assertEquals(before, storage.getCommands());
    }

    @Test
    void escSwitchIsRememberedAndDecidesThePauseMenuButton() throws IOException {
        // Escape with no screen open shows the pause menu, which carries the Mod 指令 button while
        // the switch is on.
        assertTrue(play("key escape").contains("button 270 332 100 20 Mod 指令\n"));
        assertTrue(click("Mod 指令").contains("text 100 10 Mod 指令管理"));
        click("ESC顯示: 開");
        assertTrue(lastFrame.contains(" ESC顯示: 關\n"));
        // Flipping the switch saves it to client-state.json at once.
        assertFalse(json("client-state.json").get("showPauseButton").getAsBoolean());

        String pauseMenu = click("返回");
        // Back returns to the pause menu, which is drawn again without the button.
        assertTrue(pauseMenu.contains("screen: Game Menu") && !pauseMenu.contains("Mod 指令"));
    }

    @Test
    void executeSelectedCommandRunsTheSelectedOneOrElseTheFirst() {
        StoredCommand hi = StoredCommand.create("Hi", "hello");
        storage.upsert(StoredCommand.create("Home", "/home"));
        storage.upsert(hi);
        // No command is selected after startFresh, so the first stored command runs.
        assertEquals("command: home\n", printed(() -> ModClientActions.executeSelectedCommand(GAME)));
        ModClientState.getInstance().setSelectedCommandId(hi.id());
        assertEquals("chat: hello\n", printed(() -> ModClientActions.executeSelectedCommand(GAME)));
    }

    /** The texts of the list's rows: group titles, command names and their content. */
    private static List<String> rows() {
        // Only text drawn at x 108 or 122 belongs to the list. The split limit of 4 keeps spaces
        // inside the text, as in /warp farm.
        return lastFrame.lines().filter(line -> line.matches("text (108|122) .*"))
                .map(line -> line.split(" ", 4)[3]).toList();
    }
}
