/*
 * Registers a client-side /chatzle command tree with Brigadier through Fabric's registration
 * callback. Subcommands toggle or set the enabled flag, reload settings and history, report and
 * clear saved history, and list, add or remove abbreviations. Every change to settings goes
 * through ConfigManager.update, and toggle reads the new flag back from what update returns.
 * Per-server figures use a key that CommandHistoryStore derives from the client. Replies go
 * through feedback, which adds a styled tag, while list and help lines are sent directly with one
 * shared style.
 */
package moe.s4a.chatzle.client.command

import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.StringArgumentType
import moe.s4a.chatzle.client.config.ChatZleConfig
import moe.s4a.chatzle.client.config.ConfigManager
import moe.s4a.chatzle.client.history.CommandHistoryStore
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.argument
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource
import net.minecraft.class_124
import net.minecraft.class_2561

@Environment(EnvType.CLIENT)
object ChatZleCommands {
    /**
     * This only adds a listener, so the tree is built each time the callback fires with a
     * dispatcher. The handlers read ConfigManager and CommandHistoryStore when they run, not at
     * registration. The second callback parameter is ignored.
     */
    fun register() {
        ClientCommandRegistrationCallback.EVENT.register { dispatcher, _ ->
            dispatcher.register(
                literal("chatzle")
                    .executes { context ->
                        showStatus(context.source)
                        // Brigadier takes the returned int as the command's result. Every branch
                        // here returns SINGLE_SUCCESS.
                        Command.SINGLE_SUCCESS
                    }
                    .then(
                        literal("help")
                            .executes { context ->
                                showHelp(context.source)
                                // Bare /chatzle prints status, and /chatzle help prints the key
                                // summary; both only read state.
                                Command.SINGLE_SUCCESS
                            }
                    )
                    .then(
                        literal("toggle")
                            .executes { context ->
                                val enabled = ConfigManager.update {
                                    // The flag is flipped inside the update lambda, and the new
                                    // value is taken from update's result rather than read again.
                                    // For example, true becomes false and the reply says
                                    // "disabled".
                                    it.enabled = !it.enabled
                                }.enabled
                                // The reply reports the value after the flip, not the value it had
                                // before.
                                feedback(context.source, "ChatZLE ${if (enabled) "enabled" else "disabled"}.")
                                Command.SINGLE_SUCCESS
                            }
                    )
                    .then(
                        literal("enable")
                            .executes { context ->
                                ConfigManager.update { it.enabled = true }
                                // The flag is set unconditionally, so enable on an already enabled
                                // config still goes through update and reports success; disable
                                // below behaves the same way.
                                feedback(context.source, "ChatZLE enabled.")
                                Command.SINGLE_SUCCESS
                            }
                    )
                    .then(
                        literal("disable")
                            .executes { context ->
                                ConfigManager.update { it.enabled = false }
                                feedback(context.source, "ChatZLE disabled.")
                                Command.SINGLE_SUCCESS
                            }
                    )
                    .then(
                        literal("reload")
                            .executes { context ->
                                ConfigManager.reload()
                                // Config is reloaded before history. If either call throws, the
                                // feedback line is not reached, so the success message appears
                                // only when both complete.
                                CommandHistoryStore.reload()
                                feedback(context.source, "Configuration and command history reloaded.")
                                Command.SINGLE_SUCCESS
                            }
                    )
                    .then(
                        literal("history")
                            .then(
                                literal("stats")
                                    .executes { context ->
                                        val serverKey = CommandHistoryStore.serverKey(context.source.client)
                                        // size(serverKey) counts only this server's entries, while
                                        // size() with no argument counts entries for every server.
                                        // For example, 4 here and 10 overall reads "History: 4 for
                                        // this server, 10 total."
                                        feedback(
                                            context.source,
                                            "History: ${CommandHistoryStore.size(serverKey)} for this server, " +
                                                "${CommandHistoryStore.size()} total."
                                        )
                                        Command.SINGLE_SUCCESS
                                    }
                            )
                            .then(
                                literal("clear")
                                    .executes { context ->
                                        val removed = CommandHistoryStore.clear(CommandHistoryStore.serverKey(context.source.client))
                                        // clear with a key removes only this server's entries and
                                        // returns how many went. For example, 3 saved here yields
                                        // "Removed 3 command(s) for this server."; with none saved
                                        // it reports 0.
                                        feedback(context.source, "Removed $removed command(s) for this server.")
                                        Command.SINGLE_SUCCESS
                                    }
                                    .then(
                                        literal("all")
                                            .executes { context ->
                                                val removed = CommandHistoryStore.clear()
                                                // clear() with no key empties the history for every
                                                // server and returns the combined count removed.
                                                feedback(context.source, "Removed all $removed saved command(s).")
                                                Command.SINGLE_SUCCESS
                                            }
                                    )
                            )
                    )
                    .then(
                        literal("abbr")
                            .then(
                                literal("list")
                                    .executes { context ->
                                        val abbreviations = ConfigManager.config.abbreviations
                                        // An empty map gets a single message instead of a bare
                                        // header.
                                        if (abbreviations.isEmpty()) {
                                            feedback(context.source, "No abbreviations configured.")
                                        } else {
                                            feedback(context.source, "Abbreviations:")
                                            // Each pair becomes its own line without the tag, in
                                            // the order the map yields its entries.
                                            abbreviations.forEach { (name, expansion) ->
                                                context.source.sendFeedback(
                                                    class_2561.method_43470("  $name → $expansion").method_27692(class_124.field_1080)
                                                )
                                            }
                                        }
                                        Command.SINGLE_SUCCESS
                                    }
                            )
                            .then(
                                literal("add")
                                    .then(
                                        argument("name", StringArgumentType.word())
                                            .then(
                                                argument("expansion", StringArgumentType.greedyString())
                                                    .executes { context ->
                                                        val name = ChatZleConfig.normalizeAbbreviationKey(
                                                            StringArgumentType.getString(context, "name")
                                                        )
                                                        // name was parsed with word(), so it is one unquoted
                                                        // token. expansion uses greedyString, so it takes
                                                        // the rest of the input, spaces included. Both pass
                                                        // through ChatZleConfig normalizers, and remove
                                                        // normalizes its key the same way, so later lookups
                                                        // hit the stored key.
                                                        val expansion = ChatZleConfig.normalizeExpansion(
                                                            StringArgumentType.getString(context, "expansion")
                                                        )
                                                        // Assigning into the map replaces any expansion
                                                        // already stored under the same normalized name, so
                                                        // add also edits an existing entry.
                                                        ConfigManager.update {
                                                            it.abbreviations[name] = expansion
                                                        }
                                                        // The reply echoes the normalized name and
                                                        // expansion, not the raw text typed.
                                                        feedback(context.source, "Saved abbreviation $name → $expansion")
                                                        Command.SINGLE_SUCCESS
                                                    }
                                            )
                                    )
                            )
                            .then(
                                literal("remove")
                                    .then(
                                        argument("name", StringArgumentType.word())
                                            .executes { context ->
                                                val name = ChatZleConfig.normalizeAbbreviationKey(
                                                    StringArgumentType.getString(context, "name")
                                                )
                                                // Existence is checked against the current config
                                                // before update runs, so the reply can tell whether
                                                // anything was removed. Removing a missing key
                                                // leaves the map unchanged, and update still runs.
                                                val existed = ConfigManager.config.abbreviations.containsKey(name)
                                                ConfigManager.update {
                                                    it.abbreviations.remove(name)
                                                }
                                                feedback(
                                                    context.source,
                                                    if (existed) "Removed abbreviation $name." else "No abbreviation named $name."
                                                )
                                                // An unknown name is not an error; it still returns
                                                // SINGLE_SUCCESS with an explanatory reply.
                                                Command.SINGLE_SUCCESS
                                            }
                                    )
                            )
                    )
            )
        }
    }

    /**
     * Reads the config once and counts only this server's history. For example, enabled with 5
     * entries and 2 abbreviations gives "enabled; 5 saved command(s) for this server; 2
     * abbreviation(s)."
     */
    private fun showStatus(source: FabricClientCommandSource) {
        val config = ConfigManager.config
        val serverHistory = CommandHistoryStore.size(CommandHistoryStore.serverKey(source.client))
        feedback(
            source,
            "${if (config.enabled) "enabled" else "disabled"}; $serverHistory saved command(s) for this server; " +
                "${config.abbreviations.size} abbreviation(s)."
        )
    }

    /**
     * Only the first line goes through feedback and carries the tag. The remaining lines are sent
     * directly with one shared style, so the help reads as one block.
     */
    private fun showHelp(source: FabricClientCommandSource) {
        feedback(source, "Ctrl-R search · ↑/↓ prefix history · →/End accept suggestion")
        source.sendFeedback(class_2561.method_43470("Ctrl-A/E/B/F move · Alt-B/F or Alt-←/→ move by word").method_27692(class_124.field_1080))
        source.sendFeedback(class_2561.method_43470("Ctrl-U/K/W kill · Ctrl-Y yank · Alt-Y yank-pop").method_27692(class_124.field_1080))
        source.sendFeedback(class_2561.method_43470("Alt-. last argument · Ctrl-T/Alt-T transpose characters/words").method_27692(class_124.field_1080))
        source.sendFeedback(class_2561.method_43470("Use /chatzle abbr add <name> <command> for abbreviations.").method_27692(class_124.field_1080))
    }

    /**
     * Builds one text from a styled tag and appends the message with its own style, so the two
     * parts are styled separately within a single feedback line.
     */
    private fun feedback(source: FabricClientCommandSource, message: String) {
        source.sendFeedback(
            class_2561.method_43470("[ChatZLE] ").method_27692(class_124.field_1075)
                .method_10852(class_2561.method_43470(message).method_27692(class_124.field_1068))
        )
    }
}
