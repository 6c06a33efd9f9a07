/*
 * Client entry point: it loads the configuration and saved command history, then registers the
 * /chatzle commands. It then checks that the chat screen and text field classes carry the mixin
 * interfaces. If either does not, check throws IllegalStateException, and the success log line is
 * never reached.
 */
package moe.s4a.chatzle.client

import moe.s4a.chatzle.Chatzle
import moe.s4a.chatzle.client.bridge.ChatZleScreenBridge
import moe.s4a.chatzle.client.command.ChatZleCommands
import moe.s4a.chatzle.client.config.ConfigManager
import moe.s4a.chatzle.client.history.CommandHistoryStore
import moe.s4a.chatzle.mixin.client.TextFieldWidgetAccessor
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_342
import net.minecraft.class_408

@Environment(EnvType.CLIENT)
class ChatzleClient : ClientModInitializer {
    override fun onInitializeClient() {
        ConfigManager.initialize()
        CommandHistoryStore.initialize()
        ChatZleCommands.register()
        verifyRuntimeHooks()
        Chatzle.LOGGER.info("ChatZLE initialized for Minecraft 1.21.11")
    }

    private fun verifyRuntimeHooks() {
        // isAssignableFrom is true only when the mixin has added the interface to the target class
        // at runtime.
        check(ChatZleScreenBridge::class.java.isAssignableFrom(class_408::class.java)) {
            "ChatZLE's ChatScreen mixin was not applied"
        }
        check(TextFieldWidgetAccessor::class.java.isAssignableFrom(class_342::class.java)) {
            "ChatZLE's text-field accessor mixin was not applied"
        }
    }
}
