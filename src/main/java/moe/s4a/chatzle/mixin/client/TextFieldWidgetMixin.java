/*
 * Lets the ChatSessionController of the current screen intercept character input on the class_342
 * widget it owns, and temporarily swap that widget's suggestion text during method_48579. The
 * controller is found through the client's current screen (field_1755) via ChatZleScreenBridge,
 * and widgets on other screens or not owned by the controller are left untouched. The HEAD hook
 * saves the existing suggestion and installs the controller's one, and the TAIL hook restores the
 * saved value, so the swap lasts for that one call only.
 */
package moe.s4a.chatzle.mixin.client;

import moe.s4a.chatzle.client.bridge.ChatZleScreenBridge;
import moe.s4a.chatzle.client.editor.ChatSessionController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11905;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks the {@link class_342} widget rendering to draw the controller's inline suggestion
 * where the vanilla suggestion would normally render.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_342.class)
public abstract class TextFieldWidgetMixin {
    /**
     * Holds the widget's prior suggestion; meaningful only while chatzleSuggestionOverridden is
     * true.
     */
    @Unique
    private String chatzleVanillaSuggestion;

    /**
     * Set only when the HEAD hook replaced the suggestion, so the TAIL hook restores exactly once
     * and does nothing on calls with no override.
     */
    @Unique
    private boolean chatzleSuggestionOverridden;

    @Inject(method = "method_25400", at = @At("HEAD"), cancellable = true)
    private void chatzleHandleSearchTyping(class_11905 input, CallbackInfoReturnable<Boolean> cir) {
        class_437 screen = class_310.method_1551().field_1755;

        if (!(screen instanceof ChatZleScreenBridge bridge)) {
            return;
        }

        ChatSessionController controller = bridge.chatzleGetController();

        // The mixin applies to every class_342, so without the owns check the controller would
        // also receive input typed into unrelated fields.
        if (controller == null || !controller.owns((class_342) (Object) this)) {
            return;
        }

        // A true result cancels method_25400 and reports the input as handled; false lets the
        // widget process the character normally.
        if (controller.handleCharInput(input.method_74226())) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_48579", at = @At("HEAD"))
    private void chatzleShowHistorySuggestion(class_332 graphics, int mouseX, int mouseY, float delta,
            CallbackInfo ci) {
        ChatSessionController controller = this.chatzleController();

        if (controller == null || !controller.owns((class_342) (Object) this)) {
            return;
        }

        String historySuggestion = controller.inlineSuggestion();

        // With no controller suggestion, the existing suggestion renders unchanged and no restore
        // is flagged.
        if (historySuggestion == null) {
            return;
        }

        class_342 field = (class_342) (Object) this;
        // The old value must be read through the accessor before method_1887 overwrites it, and
        // the flag tells the TAIL hook that there is something to put back.
        this.chatzleVanillaSuggestion = ((TextFieldWidgetAccessor) this).chatzleGetSuggestion();
        this.chatzleSuggestionOverridden = true;
        field.method_1887(historySuggestion);
    }

    // Put the vanilla suggestion back once rendering is done.
    @Inject(method = "method_48579", at = @At("TAIL"))
    private void chatzleRestoreVanillaSuggestion(class_332 graphics, int mouseX, int mouseY, float delta,
            CallbackInfo ci) {
        if (!this.chatzleSuggestionOverridden) {
            return;
        }

        ((class_342) (Object) this).method_1887(this.chatzleVanillaSuggestion);
        // Clearing both fields resets the state, so a later call without an override leaves the
        // suggestion alone.
        this.chatzleVanillaSuggestion = null;
        this.chatzleSuggestionOverridden = false;
    }

    /**
     * Returns null whenever the current screen does not implement the bridge, including when
     * field_1755 is null, since instanceof is false for null.
     */
    @Unique
    private ChatSessionController chatzleController() {
        class_437 screen = class_310.method_1551().field_1755;

        if (screen instanceof ChatZleScreenBridge bridge) {
            return bridge.chatzleGetController();
        }

        return null;
    }
}
