/*
 * Cancels class_342.method_25400 at its head and returns true whenever PushToTalkManager's state
 * is anything other than IDLE, so the field's own handling of that input is skipped until the
 * state returns to IDLE.
 */
package me.valdedex.chattranslatorplus.mixin.client;

import me.valdedex.chattranslatorplus.client.PushToTalkManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11905;
import net.minecraft.class_342;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_342.class)
public abstract class TextFieldWidgetMixin {

    @Inject(method = "method_25400", at = @At("HEAD"), cancellable = true)
    private void chattranslatorplus$blockWhilePtt(class_11905 input, CallbackInfoReturnable<Boolean> cir) {
        if (PushToTalkManager.getState() != PushToTalkManager.State.IDLE) {
            cir.setReturnValue(true);
        }
    }
}
