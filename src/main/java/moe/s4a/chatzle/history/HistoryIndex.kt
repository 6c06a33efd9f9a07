/*
 * Keeps a mutable list of per-server command history entries and ranks them for completion and
 * search. record merges repeats of the same trimmed command on a server into one entry by raising
 * its count and timestamp. suggestPrefix and fuzzySearch each add a match score to a usage score
 * built from use count and recency, then return distinct command strings best-first. lastArguments
 * orders by recency alone. prune, clear and size work on the same list, and snapshot returns
 * copies so callers cannot change stored entries.
 */
package moe.s4a.chatzle.history

import moe.s4a.chatzle.editor.ShellWords
import kotlin.math.ln
import kotlin.math.max

class HistoryIndex(
    private val entries: MutableList<HistoryEntry> = mutableListOf()
) {
    /**
     * Blank input is dropped, and the same text on two servers stays as two separate entries.
     */
    fun record(command: String, server: String, now: Long = System.currentTimeMillis()) {
        val normalized = command.trim()
        if (normalized.isEmpty()) return

        val existing = entries.firstOrNull { it.server == server && it.command == normalized }
        if (existing != null) {
            existing.lastUsedEpochMillis = now
            existing.useCount += 1
        } else {
            entries += HistoryEntry(
                command = normalized,
                server = server,
                lastUsedEpochMillis = now,
                useCount = 1
            )
        }
    }

    fun suggestPrefix(
        prefix: String,
        server: String,
        limit: Int,
        includeOtherServers: Boolean = false,
        now: Long = System.currentTimeMillis()
    ): List<String> {
        // Only strictly longer commands pass, so a command equal to the prefix is never offered.
        // When servers share text, distinct keeps the highest-ranked copy, and a limit below one
        // still yields up to one result.
        return entries
            .asSequence()
            .filter { includeOtherServers || it.server == server }
            .filter { it.command.length > prefix.length }
            .mapNotNull { entry ->
                prefixScore(entry.command, prefix)?.let { entry to it }
            }
            .sortedByDescending { (entry, score) -> score + usageScore(entry, now) }
            .map { it.first.command }
            .distinct()
            .take(limit.coerceAtLeast(1))
            .toList()
    }

    fun fuzzySearch(
        query: String,
        server: String,
        limit: Int,
        includeOtherServers: Boolean = false,
        now: Long = System.currentTimeMillis()
    ): List<String> {
        return entries
            .asSequence()
            .filter { includeOtherServers || it.server == server }
            .mapNotNull { entry ->
                fuzzyScore(entry.command, query)?.let { entry to it }
            }
            .sortedByDescending { (entry, score) -> score + usageScore(entry, now) }
            .map { it.first.command }
            .distinct()
            .take(limit.coerceAtLeast(1))
            .toList()
    }

    fun lastArguments(server: String, limit: Int): List<String> {
        return entries
            .asSequence()
            .filter { it.server == server }
            .sortedByDescending { it.lastUsedEpochMillis }
            .mapNotNull { ShellWords.lastArgument(it.command) }
            .distinct()
            .take(limit.coerceAtLeast(1))
            .toList()
    }

    /**
     * Reorders the list newest first and keeps the first maxEntries; a value of zero or less still
     * keeps one entry.
     */
    fun prune(maxEntries: Int) {
        if (entries.size <= maxEntries) return
        entries.sortByDescending { it.lastUsedEpochMillis }
        entries.subList(maxEntries.coerceAtLeast(1), entries.size).clear()
    }

    fun clear(server: String? = null): Int {
        val oldSize = entries.size
        if (server == null) {
            entries.clear()
        } else {
            entries.removeIf { it.server == server }
        }
        return oldSize - entries.size
    }

    fun size(server: String? = null): Int {
        return if (server == null) entries.size else entries.count { it.server == server }
    }

    fun snapshot(): List<HistoryEntry> = entries.map { it.copy() }

    private fun prefixScore(command: String, prefix: String): Double? {
        // An empty prefix scores every entry alike, so ranking falls to usageScore alone.
        if (prefix.isEmpty()) return 1000.0
        return when {
            command.startsWith(prefix) -> 10000.0
            command.startsWith(prefix, ignoreCase = true) -> 9000.0
            else -> null
        }
    }

    private fun usageScore(entry: HistoryEntry, now: Long): Double {
        // Future timestamps clamp age to zero. Example: 3 uses, last used 2 days ago, gives
        // ln(4)*120 ≈ 166.4 plus 600/3 = 200, about 366.
        val ageDays = max(0.0, (now - entry.lastUsedEpochMillis) / 86_400_000.0)
        val useBoost = ln(entry.useCount + 1.0) * 120.0
        val recencyBoost = 600.0 / (1.0 + ageDays)
        return useBoost + recencyBoost
    }

    /**
     * Matches query characters greedily from left to right, ignoring case, and returns null if any
     * is missing. Example: "gm" in "gamemode" scores g at 0 as 20+12 and m at 2 as 20-0.16, then
     * loses 0.18 to the length penalty, about 51.66.
     */
    internal fun fuzzyScore(value: String, query: String): Double? {
        if (query.isEmpty()) return 100.0
        val haystack = value.lowercase()
        val needle = query.lowercase()
        var searchAt = 0
        var previousMatch = -2
        var score = 0.0

        for (ch in needle) {
            val found = haystack.indexOf(ch, searchAt)
            if (found < 0) return null
            score += 20.0
            if (found == previousMatch + 1) score += 18.0
            if (found == 0 || value[found - 1].isWhitespace() || value[found - 1] in "/_-:.") {
                score += 12.0
            }
            // Earlier matches rank higher, and the length penalty after the loop favours shorter
            // commands.
            score -= found * 0.08
            previousMatch = found
            searchAt = found + 1
        }

        score -= (value.length - query.length) * 0.03
        return score
    }
}
