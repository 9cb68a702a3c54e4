/*
 * Registers a key mapping, K by default, in the mod's own category, and a handler for the end of
 * each client tick. That handler opens the command screen for each press of the key and then
 * checks the per-command shortcut keys.
 */
package com.example.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class ExampleModClient implements ClientModInitializer {

	/**
	 * Registered once during class initialisation, so the category exists before the key mapping
	 * refers to it.
	 */
	private static final KeyMapping.Category MOD_CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("modid", "commands"));

	public static KeyMapping openCommandScreenKey;

	@Override
	public void onInitializeClient() {
		openCommandScreenKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
				"key.modid.open_command_screen",
				InputConstants.Type.KEYSYM,
				GLFW.GLFW_KEY_K,
				MOD_CATEGORY
		));

		ClientTickEvents.END_CLIENT_TICK.register(this::onEndClientTick);
	}

	private void onEndClientTick(Minecraft client) {
		// The loop drains every press queued since the last tick, and opens the screen once for
		// each.
		while (openCommandScreenKey.consumeClick()) {
			ModClientActions.openCommandScreen(client);
		}

		// Runs every tick, whether or not the screen key was pressed.
		ModClientActions.tickCommandShortcuts(client);
	}
}
