package net.minecraft.client.gui.components;

/** Stand-in for Minecraft's Renderable; the stand-in game lists visible widgets itself. */
public interface Renderable {
}
