/*
 * Attaches a ChatSessionController to each class_408 instance and forwards that screen's lifecycle
 * to it. The controller is created after method_25426 completes, gets the first chance to claim
 * key events in method_25404, is told about text changes, sent messages and rendering, and is
 * closed when method_25432 starts. Every hook skips its work while the controller field is still
 * null, which is the case until the first method_25426 run.
 */
package moe.s4a.chatzle.mixin.client;

import moe.s4a.chatzle.client.bridge.ChatZleScreenBridge;
import moe.s4a.chatzle.client.editor.ChatSessionController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_4717;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Owns the {@link ChatSessionController} for the chat screen and bridges it
 * into the vanilla {@link class_342} input field.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public abstract class ChatScreenMixin implements ChatZleScreenBridge {
    @Shadow
    protected class_342 field_2382;

    @Shadow
    class_4717 field_21616;

    /**
     * Null until method_25426 first finishes, replaced on every later run, and exposed to other
     * mixins through chatzleGetController.
     */
    @Unique
    private ChatSessionController chatzleController;

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void chatzleAfterInit(CallbackInfo ci) {
        // If method_25426 runs again on the same instance, the previous controller is closed
        // before the reference is overwritten, because after replacement nothing here can reach it
        // to close it.
        if (this.chatzleController != null) {
            this.chatzleController.close();
        }
        // Runs at TAIL so the controller is bound to the field_2382 widget as it stands once
        // method_25426 has finished.
        this.chatzleController = new ChatSessionController(class_310.method_1551(), this.field_2382);
    }

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void chatzleHandleKey(class_11908 input, CallbackInfoReturnable<Boolean> cir) {
        // Injected at HEAD: when handleKey returns true, setting the return value cancels the rest
        // of method_25404 and reports the key as consumed; on false the original handling
        // proceeds.
        if (this.chatzleController != null
                && this.chatzleController.handleKey(input, this.field_21616.method_53867())) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_23945", at = @At("TAIL"))
    private void chatzleOnTextChanged(String value, CallbackInfo ci) {
        if (this.chatzleController != null) {
            this.chatzleController.onTextChanged(value);
        }
    }

    @Inject(method = "method_44056", at = @At("HEAD"))
    private void chatzleRecordMessage(String message, boolean addToHistory, CallbackInfo ci) {
        // addToHistory is ignored, so onMessageSent is called whether or not the target method
        // records the message itself.
        if (this.chatzleController != null) {
            this.chatzleController.onMessageSent(message);
        }
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void chatzleRender(class_332 graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // At TAIL, the controller draws after the screen's own rendering.
        if (this.chatzleController != null) {
            this.chatzleController.render(graphics);
        }
    }

    @Inject(method = "method_25432", at = @At("HEAD"))
    private void chatzleRemoved(CallbackInfo ci) {
        if (this.chatzleController != null) {
            // The field keeps its reference after close, so chatzleGetController can still return
            // this closed instance.
            this.chatzleController.close();
        }
    }

    @Override
    public ChatSessionController chatzleGetController() {
        return this.chatzleController;
    }
}
