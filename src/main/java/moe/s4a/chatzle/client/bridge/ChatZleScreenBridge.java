package moe.s4a.chatzle.client.bridge;

import moe.s4a.chatzle.client.editor.ChatSessionController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Bridge interface for accessing ChatZle controller from mixins.
 * ChatScreenMixin implements this interface.
 */
@Environment(EnvType.CLIENT)
public interface ChatZleScreenBridge {
    /**
     * May return null, since the implementing screen sets it only once its method_25426 hook has
     * run.
     */
    ChatSessionController chatzleGetController();
}
