/*
 * Checks CommandStorage without any screen: trimming and uniqueness of group names, renaming and
 * removing groups along with their commands, and loading commands.json with broken entries and
 * broken files.
 */
package com.example.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandStorageTest extends GameTest {
    private final CommandStorage storage = CommandStorage.getInstance();

    @Test
    void groupNamesAreTrimmedUniqueAndFollowedByTheirCommands() {
        // The name is trimmed, so the next Base is a duplicate and a blank name is refused.
        assertTrue(storage.addGroup(" Base "));
        assertFalse(storage.addGroup("Base"));
        assertFalse(storage.addGroup("  "));
        storage.addGroup("Farm");
        storage.upsert(StoredCommand.create("Home", "/home", "Base", ""));
        storage.upsert(StoredCommand.create("Mine", "/mine", "Mine", ""));
        // Groups added directly come first, in the order they were added; a group named only by a
        // command, here Mine, follows them.
        assertEquals(List.of("Base", "Farm", "Mine"), storage.getGroups());

        assertFalse(storage.renameGroup("Base", "Farm"));
        assertFalse(storage.renameGroup("Nowhere", "Town"));
        // Renaming a group to its own name counts as a success.
        assertTrue(storage.renameGroup("Base", "Base"));
        assertTrue(storage.renameGroup("Base", "Town"));
        assertEquals("Town", storage.getCommands().getFirst().group());

        assertTrue(storage.removeGroup("Town"));
        // Removing a group that is already gone returns false.
        assertFalse(storage.removeGroup("Town"));
        assertEquals(List.of("Farm", "Mine"), storage.getGroups());
        assertEquals("", storage.getCommands().getFirst().group());
    }

    @Test
    void loadReadsBackWhatWasSavedAndSkipsWhatIsBroken() throws IOException {
        storage.addGroup("Empty");
        storage.upsert(StoredCommand.create("Home", "/home", "Base", "key.keyboard.h"));
        storage.upsert(StoredCommand.create("Hi", "hello"));
        List<StoredCommand> saved = storage.getCommands();
        // load reads back what upsert and addGroup already saved, including the group Empty, which
        // has no commands.
        storage.load();
        assertEquals(saved, storage.getCommands());
        assertEquals(List.of("Empty", "Base"), storage.getGroups());

        Files.writeString(CONFIG.resolve("commands.json"), "{\"commands\":[{\"id\":\"a\",\"command\":\" \"},"
                + "{\"name\":\"x\",\"command\":\"/y\"},{\"id\":\"b\",\"command\":\"/spawn\",\"group\":\"Mine\"},7]}");
        storage.load();
        // Entries with blank content, with no id, or that are not objects are each skipped. Mine
        // comes from the surviving command's group.
        assertEquals(List.of(new StoredCommand("b", "未命名指令", "/spawn", "Mine", "")), storage.getCommands());
        assertEquals(List.of("Mine"), storage.getGroups());

        for (String broken : List.of("{\"groups\":", "\"text\"")) {
            Files.writeString(CONFIG.resolve("commands.json"), broken);
            storage.load();
            // A cut-off object and a bare string both leave the storage empty.
            assertTrue(storage.getCommands().isEmpty() && storage.getGroups().isEmpty());
        }
    }
}
