/*
 * Checks HistoryIndex lookups and bookkeeping and SensitiveCommandFilter without files or a game.
 * Each index is built by recording the pairs one millisecond apart from a fixed now, so a later
 * pair is always newer and results come in a predictable order.
 */
package moe.s4a.chatzle.history

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HistoryRulesTest {
    private val now = 1_000_000_000L

    private fun index(vararg commands: Pair<String, String>) = HistoryIndex().apply {
        commands.forEachIndexed { order, (command, server) -> record(command, server, now + order) }
    }

    @Test
    fun `duplicates merge into one entry with a use count`() {
        val index = index("/tp a" to "s", " /tp a " to "s", "/tp a" to "t")
        // The padded copy on s merges with /tp a after trimming, giving use count 2; the same text
        // on t stays a separate entry, so size is 2.
        assertEquals(listOf(2, 1), index.snapshot().map { it.useCount })
        assertEquals(2, index.size())
    }

    @Test
    fun `prefix lists exact case before other case, other servers only when asked`() {
        val index = index("/TP b" to "s", "/tp a" to "s", "/tpx" to "other", "/tp" to "s")
        // The entry equal to the typed /tp is left out, /TP b still matches despite its case, and
        // /tpx on the other server is skipped.
        assertEquals(listOf("/tp a", "/TP b"), index.suggestPrefix("/tp", "s", 5, now = now))
        assertEquals(3, index.suggestPrefix("/tp", "s", 5, includeOtherServers = true, now = now).size)
        assertEquals(listOf("/tp a"), index.suggestPrefix("/tp", "s", 1, now = now))
    }

    @Test
    fun `fuzzy search ranks word starts and close matches first and drops misses`() {
        val index = index("/give @p diamond" to "s", "/gamemode creative" to "s", "/tp" to "s")
        // Both g-and-m commands match and /tp drops out; the empty query below keeps all three.
        assertEquals(listOf("/gamemode creative", "/give @p diamond"), index.fuzzySearch("gm", "s", 5, now = now))
        assertEquals(3, index.fuzzySearch("", "s", 5, now = now).size)
        assertTrue(index.fuzzyScore("/tp", "tp")!! > index.fuzzyScore("/t x p", "tp")!!)
    }

    @Test
    fun `last arguments are distinct, newest first and of this server`() {
        val index = index("/tp a 10" to "s", "/give b 64" to "s", "/x 10" to "s", "/y 5" to "t")
        // Newest first gives 10 from /x 10, then 64; the 10 of /tp a 10 is a repeat and dropped,
        // and /y 5 is on another server.
        assertEquals(listOf("10", "64"), index.lastArguments("s", 5))
        assertEquals(listOf("10"), index.lastArguments("s", 1))
    }

    @Test
    fun `prune keeps the newest and clear removes per server or all`() {
        val index = index("/a" to "s", "/b" to "t", "/c" to "s")
        // Keeping 2 drops the oldest, /a; clear for s then removes /c, and clear with no server
        // the remaining /b.
        index.prune(2)
        assertEquals(listOf("/c", "/b"), index.snapshot().map { it.command })
        assertEquals(1, index.clear("s"))
        assertEquals(1, index.clear())
        assertEquals(0, index.size())
    }

    @Test
    fun `sensitive commands are found by root, namespace and inline secret`() {
        listOf("/login hunter2", "register a a", "/authme:l pw", "/msg bob password: x", "/x API_KEY=1", "/TOTP 123")
            .forEach { assertTrue(SensitiveCommandFilter.isSensitive(it), it) }
        // A substring is not enough: /logout and the word author are not flagged.
        listOf("/tp Steve 10", "/logout", "/say author here").forEach { assertFalse(SensitiveCommandFilter.isSensitive(it), it) }
    }
}
