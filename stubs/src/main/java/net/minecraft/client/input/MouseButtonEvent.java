package net.minecraft.client.input;

/** Stand-in for Minecraft's MouseButtonEvent: a click in screen coordinates. */
public record MouseButtonEvent(double x, double y, int button) {
}
