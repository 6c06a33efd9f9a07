package moe.s4a.chatzle.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_342;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes vanilla {@link class_342} private state used while rendering ghost suggestions.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_342.class)
public interface TextFieldWidgetAccessor {
    /**
     * Accessor names must match the target fields exactly or the mixin fails to apply.
     */
    @Accessor("field_2101")
    int chatzleGetSelectionEnd();

    @Accessor("field_2106")
    String chatzleGetSuggestion();
}
