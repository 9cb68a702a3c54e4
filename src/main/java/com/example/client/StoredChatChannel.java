/*
 * An immutable chat channel entry whose random UUID id is carried over by every with-method, so a
 * renamed or re-prefixed copy keeps the same identity. Names are trimmed and null becomes "". Null
 * affixes become "", but any whitespace in an affix is kept as given.
 */
package com.example.client;

import java.util.UUID;

public record StoredChatChannel(
        String id,
        String name,
        String prefix,
        String suffix) {
    public static StoredChatChannel create(String name, String prefix) {
        // The suffix defaults to "".
        return create(name, prefix, "");
    }

    public static StoredChatChannel create(String name, String prefix, String suffix) {
        return new StoredChatChannel(
                UUID.randomUUID().toString(),
                normalizeName(name),
                normalizeAffix(prefix),
                normalizeAffix(suffix));
    }

    public StoredChatChannel withName(String name) {
        return new StoredChatChannel(id, normalizeName(name), prefix, suffix);
    }

    public StoredChatChannel withPrefix(String prefix) {
        return new StoredChatChannel(id, name, normalizeAffix(prefix), suffix);
    }

    public StoredChatChannel withSuffix(String suffix) {
        return new StoredChatChannel(id, name, prefix, normalizeAffix(suffix));
    }

    private static String normalizeName(String value) {
        return value == null ? "" : value.trim();
    }

    private static String normalizeAffix(String value) {
        // No trim is applied, so leading or trailing spaces stay part of the prefix or suffix.
        return value == null ? "" : value;
    }
}
