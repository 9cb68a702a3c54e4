package net.minecraft.client.gui.narration;

/** Stand-in for Minecraft's NarratableEntry; there is no narrator here. */
public interface NarratableEntry {
}
