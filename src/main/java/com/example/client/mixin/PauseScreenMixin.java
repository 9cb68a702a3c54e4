/*
 * Adds a button to the pause menu that opens the mod's command screen. The button is injected at
 * the end of the menu's init, so it joins the widgets the menu has already built. The client state
 * is asked on every init whether to show it.
 */
package com.example.client.mixin;

import com.example.client.ModClientState;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public abstract class PauseScreenMixin {
    @Inject(method = "init", at = @At("TAIL"))
    private void modid$addCommandScreenButton(CallbackInfo ci) {
        if (!ModClientState.getInstance().showPauseButton()) {
            return;
        }
        Screen screen = (Screen) (Object) this;
        ScreenAccessor accessor = (ScreenAccessor) this;
        accessor.modid$addRenderableWidget(Button.builder(Component.literal("Mod 指令"),
                button -> ModClientState.getInstance().openCommandScreen(accessor.modid$getMinecraft()))
                .bounds(screen.width / 2 - 50, screen.height - 28, 100, 20)
                .build());
    }
}
