/*
 * Exposes Screen's minecraft field and its addRenderableWidget method through Mixin-generated
 * accessor and invoker methods. This lets ChatScreenMixin reach the client and register buttons on
 * the chat screen.
 */
package com.example.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Screen.class)
public interface ScreenAccessor {
    @Accessor("minecraft")
    Minecraft modid$getMinecraft();

    /**
     * The widget must be a listener, renderable and narratable at once; the method returns
     * whatever Screen's addRenderableWidget returns.
     */
    @Invoker("addRenderableWidget")
    <T extends GuiEventListener
            & Renderable
            & NarratableEntry> T modid$addRenderableWidget(T widget);
}
