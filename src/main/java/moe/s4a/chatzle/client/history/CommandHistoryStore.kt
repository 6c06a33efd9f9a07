/*
 * Keeps the client's command history in an in-memory HistoryIndex and mirrors it to history.json
 * in the config directory. initialize creates the directory and loads the file. record, clear and
 * reload change the index, while prefix, search and lastArguments only read it under the current
 * config limits. Each record and clear writes the whole snapshot to a temporary file and then
 * moves it over history.json. A failed read sets readFailed, which blocks unforced saves until a
 * later reload succeeds.
 */
package moe.s4a.chatzle.client.history

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.Locale
import moe.s4a.chatzle.Chatzle
import moe.s4a.chatzle.client.config.ConfigManager
import moe.s4a.chatzle.history.HistoryEntry
import moe.s4a.chatzle.history.HistoryIndex
import moe.s4a.chatzle.history.SensitiveCommandFilter
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_310
import net.minecraft.class_642

@Environment(EnvType.CLIENT)
object CommandHistoryStore {
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    private val directory: Path = FabricLoader.getInstance().configDir.resolve("chatzle")
    private val file: Path = directory.resolve("history.json")
    private var index = HistoryIndex()
    private var readFailed = false

    fun initialize() {
        runCatching {
            Files.createDirectories(directory)
            reload()
        }.onFailure {
            // If the directory cannot be created, readFailed stays false, so later saves still try
            // to write and log their own errors.
            index = HistoryIndex()
            Chatzle.LOGGER.error("Could not initialize ChatZLE command history; using in-memory history", it)
        }
    }

    fun reload() {
        readFailed = false
        index = if (Files.isRegularFile(file)) {
            runCatching {
                // Gson returns null for empty input, so an empty file yields a default HistoryFile
                // instead of a failure.
                val historyFile = gson.fromJson(Files.readString(file), HistoryFile::class.java) ?: HistoryFile()
                // A missing or malformed entries list falls back to an empty history
                val safeEntries = runCatching { historyFile.entries.toMutableList() }
                    .getOrDefault(ArrayList())
                HistoryIndex(safeEntries)
            }.onFailure {
                // The index becomes empty, and saves other than a clear are skipped until a reload
                // reads the file, so the stored history is not replaced by the empty index.
                readFailed = true
                Chatzle.LOGGER.error("Could not read ChatZLE history; the existing file was left untouched", it)
            }.getOrDefault(HistoryIndex())
        } else {
            HistoryIndex()
        }
        // Pruning runs on every load path, so a lowered historyLimit trims the in-memory history
        // even when nothing is saved.
        index.prune(ConfigManager.config.historyLimit)
    }

    fun record(command: String, server: String) {
        val config = ConfigManager.config
        val normalized = command.trim()
        // The command is stored after trimming, so "  /tp a b " is kept as "/tp a b". With
        // persistence off, nothing is recorded, even in memory.
        if (!config.persistentHistory || !normalized.startsWith('/')) return
        // Any command starting with "/chatzle" in any case, such as "/CHATZLE clear", is left out.
        if (normalized.startsWith("/chatzle", ignoreCase = true)) return
        if (config.filterSensitiveCommands && SensitiveCommandFilter.isSensitive(normalized)) return
        index.record(normalized, server)
        index.prune(config.historyLimit)
        save()
    }

    fun prefix(prefix: String, server: String, limit: Int = 100): List<String> =
        index.suggestPrefix(prefix, server, limit, !ConfigManager.config.historyPerServer)

    fun search(query: String, server: String): List<String> {
        val config = ConfigManager.config
        return index.fuzzySearch(query, server, config.searchResultLimit, config.includeOtherServersInSearch)
    }

    fun lastArguments(server: String): List<String> =
        index.lastArguments(server, ConfigManager.config.lastArgumentHistoryLimit)

    fun clear(server: String? = null): Int {
        val removed = index.clear(server)
        // force skips the readFailed and persistentHistory checks, so a clear always rewrites the
        // file, even after a failed read.
        save(force = true)
        return removed
    }

    fun size(server: String? = null): Int = index.size(server)

    fun save(force: Boolean = false) {
        if (!force && (readFailed || !ConfigManager.config.persistentHistory)) return
        runCatching {
            Files.createDirectories(directory)
            val data = HistoryFile(entries = index.snapshot().toMutableList())
            // The temporary file sits beside history.json, so the move stays on the same file
            // system.
            val temporary = file.resolveSibling(file.fileName.toString() + ".tmp")
            Files.writeString(temporary, gson.toJson(data) + System.lineSeparator())
            try {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            } catch (_: AtomicMoveNotSupportedException) {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING)
            }
        }.onFailure {
            Chatzle.LOGGER.error("Could not save ChatZLE command history", it)
        }
    }

    /**
     * Uses the lowercased field_3761 of method_1558's result when that result is non-null.
     * Otherwise it uses "singleplayer" when method_1542 is true, else "unknown".
     */
    fun serverKey(client: class_310): String =
        client.method_1558()?.let { server: class_642 -> server.field_3761.lowercase(Locale.ROOT) }
            ?: if (client.method_1542()) "singleplayer" else "unknown"

    @Environment(EnvType.CLIENT)
    private data class HistoryFile(var version: Int = 1, var entries: MutableList<HistoryEntry> = arrayListOf())
}
