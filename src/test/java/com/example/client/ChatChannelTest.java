/*
 * Drives the chat screen's channel tabs, the channel manager, and the channel and client-state
 * files through the game that GameTest shares. Each test starts from the emptied config folder
 * that startFresh prepares. Results are read three ways: frame lines from play and click, the
 * ChatChannelStorage and ModClientState singletons, and the JSON files under CONFIG. The private
 * helpers either write a file and reload one singleton, or select a channel and capture what
 * sendChatMessage printed.
 */
package com.example.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ChatChannelTest extends GameTest {
    /**
     * Both singletons outlive each test. startFresh reloads the channel store and resets the
     * selection to region, so a test may change them freely.
     */
    private final ChatChannelStorage channels = ChatChannelStorage.getInstance();
    private final ModClientState state = ModClientState.getInstance();

    @Test
    void tabsShowTheChannelsAndAClickSelectsOneKeepingTheInputFocused() throws IOException {
        String chat = play("key t");
        assertEquals(List.of("區域", "房間", "公共", "語音", "廣告", "+"), texts());
        // The selected tab gets a filled rectangle. startFresh selects region, so the fill sits
        // under the first tab, from x 2 to 28.
        assertTrue(chat.contains("fill 2 332 28 345 886FCBFF"));

        clickText("房間");
        // Tabs step by 28 pixels, so the second tab's fill runs from 30 to 56, and the first tab
        // loses its fill.
        assertTrue(lastFrame.contains("fill 30 332 56 345 886FCBFF") && !lastFrame.contains("fill 2 332 28 345"));
        assertEquals("room", json("client-state.json").get("selectedChatChannelId").getAsString());
        // There is no key t here because the chat screen is still open, so the typing goes to its
        // input. The room channel's prefix turns this into !hi.
        assertTrue(play("type hi", "key enter").contains("chat: !hi\n"));
    }

    @Test
    void enterSendsWithTheSelectedChannelsPrefixAndSuffixAndCommandsUnchanged() {
        channels.upsert(new StoredChatChannel("whisper", "密語", "/msg bob", "~"));
        assertTrue(play("key t", "type hi", "key enter").contains("chat: ^hi\n"));
        // Input that starts with / goes out as a command and does not get the region prefix.
        assertTrue(play("key t", "type /spawn", "key enter").contains("command: spawn\n"));
        state.setSelectedChatChannelId("whisper");
        // A prefix starting with / makes the message a command: /msg bob, then a space, then hi
        // and the suffix ~, which gives msg bob hi~.
        assertTrue(play("key t", "type hi", "key enter").contains("command: msg bob hi~\n"));
    }

    @Test
    void prefixAndSuffixRules() {
        channels.upsert(new StoredChatChannel("plain", "無", "", "!"));
        channels.upsert(new StoredChatChannel("spaced", "私訊", "/msg bob ", ""));
        // The message is trimmed before the suffix is added, so "  hi " gives hi!.
        assertEquals("chat: hi!\n", send("plain", "  hi "));
        // One space separates prefix and message whether the prefix ends in a space or not;
        // compare whisper above.
        assertEquals("command: msg bob hi\n", send("spaced", "hi"));
        // An id with no stored channel sends the message bare.
        assertEquals("chat: hi\n", send("deleted", "hi"));
        // A blank message prints nothing, so nothing is sent.
        assertEquals("", send("region", "   "));
    }

    @Test
    void managerAddsEditsAndDeletesChannelsThenGoesBackToTheChat() {
        play("key t");
        clickText("+");
        assertTrue(texts().contains("聊天分類管理") && texts().contains("前: ^  後: 無"));

        click("新增");
        click("儲存");
        assertTrue(texts().contains("名稱不能空白"));
        // An empty edit box is found by its hint text.
        click("(例如：公會)");
        play("type 公會");
        click("(例如：@ 或 /msg user )");
        play("type %");
        click("(例如：))");
        play("type )");
        click("儲存");
        assertTrue(texts().contains("公會") && texts().contains("前: %  後: )"));

        clickOnRow("公會", "編輯");
        // Two backspaces remove both characters of 公會 before the new name is typed.
        erase(2);
        play("type 隊伍");
        click("儲存");
        assertTrue(texts().contains("隊伍") && !texts().contains("公會"));

        clickOnRow("區域", "刪除");
        // Deleting the selected channel moves the selection to the channel that is now first.
        assertEquals("room", state.selectedChatChannelId());
        String chat = click("返回");
        assertEquals(List.of("房間", "公共", "語音", "廣告", "隊伍", "+"), texts());
        // Once region is gone, room is first, so the fill at x 2 to 28 now marks room, the
        // selected channel.
        assertTrue(chat.contains("fill 2 332 28 345 886FCBFF"));
    }

    @Test
    void managerScrollsALongList() {
        for (int number = 1; number <= 6; number++) {
            channels.upsert(StoredChatChannel.create("頻道" + number, "#" + number));
        }
        play("key t");
        clickText("+");
        // The eleven channels are more than the manager shows at once, so the sixth added channel
        // starts out of view.
        assertTrue(texts().contains("區域") && !texts().contains("頻道6"));
        play("scroll 320 100 -1", "scroll 320 100 -1", "scroll 320 100 -1");
        assertTrue(texts().contains("公共") && !texts().contains("房間") && texts().contains("頻道6"));
    }

    @Test
    void channelFilesBeforeVersion3GetTheNewDefaultsAndBrokenOnesFallBack() throws IOException {
        List<String> defaults = List.of("region", "room", "public", "voice", "advertisement");
        String guild = "{\"id\":\"guild\",\"name\":\"公會\",\"prefix\":\"%\"}";
        // A version 2 file gets the five defaults placed ahead of its channels. Its business entry
        // is dropped and guild is kept.
        assertEquals(concat(defaults, "guild"), load("{\"version\":2,\"channels\":[{\"id\":\"business\",\"name\":\"商業\"}," + guild + "]}"));
        // Loading an old file rewrites it as version 4.
        assertEquals(4, json("chat-channels.json").get("version").getAsInt());
        // A bare array also counts as an old file.
        assertEquals(concat(defaults, "guild"), load("[" + guild + "]"));
        // From version 3 on, the stored list is taken as it is, with no defaults added.
        assertEquals(List.of("guild"), load("{\"version\":3,\"channels\":[" + guild + "]}"));
        // An empty list and an unparsable file both fall back to the defaults.
        assertEquals(defaults, load("{\"version\":4,\"channels\":[]}"));
        assertEquals(defaults, load("{broken"));
    }

    @Test
    void clientStateMigratesOldChannelNamesAndKeepsItsValuesOnABrokenFile() throws IOException {
        // Old upper-case channel names map to the new lower-case ids.
        assertEquals("public", loadState("{\"selectedChannel\":\"PUBLIC\",\"showPauseButton\":false}"));
        assertFalse(state.showPauseButton());
        // The old id business maps to advertisement. showPauseButton is missing from this file and
        // comes back true.
        assertEquals("advertisement", loadState("{\"selectedChatChannelId\":\"business\"}"));
        assertTrue(state.showPauseButton());
        // An old name with no matching channel falls back to region.
        assertEquals("region", loadState("{\"selectedChannel\":\"GUILD\"}"));
        state.setSelectedChatChannelId("room");
        // A broken file keeps the values already in memory, here room.
        assertEquals("room", loadState("[broken"));
    }

    private String send(String channelId, String message) {
        state.setSelectedChatChannelId(channelId);
        // Prints from the send are captured, so "" means nothing was sent.
        return printed(() -> ModClientActions.sendChatMessage(GAME, message));
    }

    private List<String> load(String file) throws IOException {
        Files.writeString(CONFIG.resolve("chat-channels.json"), file);
        channels.load();
        return channels.getChannels().stream().map(StoredChatChannel::id).toList();
    }

    private String loadState(String file) throws IOException {
        Files.writeString(CONFIG.resolve("client-state.json"), file);
        state.load();
        return state.selectedChatChannelId();
    }

    private static List<String> concat(List<String> ids, String id) {
        return Stream.concat(ids.stream(), Stream.of(id)).toList();
    }
}
