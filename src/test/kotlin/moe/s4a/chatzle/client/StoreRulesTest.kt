/*
 * Checks the config and history stores directly, without launching the game. All tests share one
 * temporary game directory, set on the loader before either store initializes, so the stores use
 * the files under it. The directory, the files and the stores' state carry over from test to test,
 * so a test that changes a setting turns it back.
 */
package moe.s4a.chatzle.client

import moe.s4a.chatzle.client.config.ChatZleConfig
import moe.s4a.chatzle.client.config.ConfigManager
import moe.s4a.chatzle.client.history.CommandHistoryStore
import net.fabricmc.loader.api.FabricLoader
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.nio.file.Files
import java.nio.file.Path

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class StoreRulesTest {
    private val gameDir: Path = Files.createTempDirectory("chatzle")
    private val configFile = gameDir.resolve("config/chatzle/config.json")
    private val historyFile = gameDir.resolve("config/chatzle/history.json")

    @BeforeAll
    fun useTemporaryGameDir() {
        FabricLoader.getInstance().setGameDir(gameDir)
        ConfigManager.initialize()
        CommandHistoryStore.initialize()
    }

    @Test
    fun `sanitize clamps the limits and normalizes abbreviations`() {
        val config = ChatZleConfig(
            historyLimit = 10, searchResultLimit = 99, lastArgumentHistoryLimit = 1_000,
            abbreviations = mutableMapOf(" tp " to "teleport ", "/gm" to "/gamemode", " " to "/x", "y" to " "),
        ).sanitize()
        // Limits are clamped: 10 up to 50, 99 down to 20, 1000 down to 500.
        assertEquals(listOf(50, 20, 500), listOf(config.historyLimit, config.searchResultLimit, config.lastArgumentHistoryLimit))
        // Names and expansions are trimmed and given a leading slash; entries whose name or
        // expansion is blank are dropped.
        assertEquals(mapOf("/gm" to "/gamemode", "/tp" to "/teleport"), config.abbreviations)
    }

    @Test
    fun `a missing or corrupt config gives the defaults, written back`() {
        // null stands for no file at all; broken JSON and an empty file must give the defaults as
        // well.
        for (contents in listOf(null, "{ not json", "")) {
            Files.deleteIfExists(configFile)
            contents?.let { Files.writeString(configFile, it) }
            assertEquals(ChatZleConfig(), ConfigManager.reload())
            assertTrue("\"historyLimit\": 2000" in Files.readString(configFile), contents)
        }
    }

    @Test
    fun `history skips chatzle, chat and, with persistence off, everything, while clear still reaches the file`() {
        // A history file that is not the expected JSON object loads as empty instead of failing.
        Files.writeString(historyFile, "[ broken")
        CommandHistoryStore.reload()
        assertEquals(0, CommandHistoryStore.size())
        listOf("/chatzle help", "/ChatZLE", "hello", "/tp a").forEach { CommandHistoryStore.record(it, "s") }
        // Of four records only /tp a is kept: /chatzle in any letter case and plain chat are
        // skipped.
        assertEquals(listOf("/tp a"), CommandHistoryStore.prefix("/", "s"))

        ConfigManager.update { it.persistentHistory = false }
        CommandHistoryStore.record("/tp b", "s")
        // With persistence off the new record is not kept, so the size stays 1; clear still
        // removes the held entry and empties the file.
        assertEquals(1, CommandHistoryStore.size())
        assertEquals(1, CommandHistoryStore.clear())
        assertTrue("\"entries\": []" in Files.readString(historyFile))
        // Turned back on because the stores are shared with the other tests.
        ConfigManager.update { it.persistentHistory = true }
    }
}
