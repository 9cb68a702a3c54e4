package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Minecraft's game window: only the keys held down, which InputConstants.isKeyDown polls. */
public final class Window {
    public final Set<Integer> heldKeys = new HashSet<>();
}
