/*
 * Holds the client's ChatZleConfig in memory and stores it as pretty-printed JSON in a chatzle
 * folder under the Fabric config directory. initialize creates that folder and calls reload,
 * falling back to in-memory defaults if anything throws. reload turns a missing, empty or
 * unparsable file into a fresh ChatZleConfig, keeps the sanitized result and writes it straight
 * back. update passes the live object to the caller's block, then sanitizes and saves it. Each
 * save writes a temporary sibling file and moves it over config.json.
 */
package moe.s4a.chatzle.client.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import moe.s4a.chatzle.Chatzle
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.loader.api.FabricLoader
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

@Environment(EnvType.CLIENT)
object ConfigManager {
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    private val directory: Path = FabricLoader.getInstance().configDir.resolve("chatzle")
    private val file: Path = directory.resolve("config.json")

    /**
     * Volatile so that other threads see the reference reload swaps in; update changes that same
     * object in place instead of replacing it.
     */
    @Volatile
    private var current: ChatZleConfig = ChatZleConfig()

    val config: ChatZleConfig
        get() = current

    fun initialize() {
        runCatching {
            Files.createDirectories(directory)
            reload()
        }.onFailure { exception ->
            current = ChatZleConfig()
            Chatzle.LOGGER.error("Could not initialize ChatZLE configuration; using in-memory defaults", exception)
        }
    }

    fun reload(): ChatZleConfig {
        val loaded = if (Files.isRegularFile(file)) {
            runCatching {
                // Gson returns null for an empty file, so the elvis operator turns that case into
                // defaults too.
                gson.fromJson(Files.readString(file), ChatZleConfig::class.java) ?: ChatZleConfig()
            }.onFailure { exception ->
                Chatzle.LOGGER.error("Could not read ChatZLE config; keeping safe defaults", exception)
            }.getOrElse { ChatZleConfig() }
        } else {
            ChatZleConfig()
        }
        current = loaded.sanitize()
        // Saving after each reload writes the sanitized form back to disk, and creates the file
        // with defaults when it was missing.
        save()
        return current
    }

    fun update(block: (ChatZleConfig) -> Unit): ChatZleConfig {
        // The block gets the live instance, so readers of config can see its edits before sanitize
        // runs.
        block(current)
        current.sanitize()
        save()
        return current
    }

    fun save() {
        runCatching {
            Files.createDirectories(directory)
            writeAtomically(file, gson.toJson(current) + System.lineSeparator())
        }.onFailure { exception ->
            Chatzle.LOGGER.error("Could not save ChatZLE configuration", exception)
        }
    }

    private fun writeAtomically(target: Path, contents: String) {
        // For config.json this is config.json.tmp in the same folder, so the move stays on one
        // file system.
        val temporary = target.resolveSibling("${target.fileName}.tmp")
        Files.writeString(temporary, contents)
        try {
            Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        } catch (_: AtomicMoveNotSupportedException) {
            // Fall back to a plain replace where the file system cannot move atomically
            Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING)
        }
    }
}
