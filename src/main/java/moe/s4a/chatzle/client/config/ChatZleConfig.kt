/*
 * Holds the client-side chat settings as mutable flags, numeric limits and an abbreviation map,
 * and sanitize cleans the loaded values in place so that later code sees limits within range and
 * normalized abbreviations.
 */
package moe.s4a.chatzle.client.config

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
data class ChatZleConfig(
    var enabled: Boolean = true,
    var commandOnly: Boolean = true,
    var inlineAutosuggestions: Boolean = true,
    var prefixHistoryNavigation: Boolean = true,
    var persistentHistory: Boolean = true,
    var historyPerServer: Boolean = true,
    var includeOtherServersInSearch: Boolean = false,
    var filterSensitiveCommands: Boolean = true,
    var expandAbbreviations: Boolean = true,
    var showStatusIndicator: Boolean = true,
    var historyLimit: Int = 2000,
    var searchResultLimit: Int = 8,
    var lastArgumentHistoryLimit: Int = 50,
    var abbreviations: MutableMap<String, String> = mutableMapOf(),
) {
    /**
     * Mutates this instance and returns it, so a call can be chained.
     */
    fun sanitize(): ChatZleConfig {
        // Out-of-range values snap to the nearest bound, for example 10 becomes 50 and 100000
        // becomes 50000.
        historyLimit = historyLimit.coerceIn(50, 50_000)
        searchResultLimit = searchResultLimit.coerceIn(3, 20)
        lastArgumentHistoryLimit = lastArgumentHistoryLimit.coerceIn(5, 500)

        // Entries with a blank key or value are dropped, then keys and values are trimmed and
        // given a leading slash, so " home " becomes "/home". If two keys normalize to the same
        // string, the later one in iteration order wins. The result is sorted by key.
        abbreviations = abbreviations
            .runCatching { toMap() }
            .getOrDefault(emptyMap())
            .filterKeys { it.isNotBlank() }
            .filterValues { it.isNotBlank() }
            .mapKeys { (key, _) -> normalizeAbbreviationKey(key) }
            .mapValues { (_, value) -> normalizeExpansion(value) }
            .toSortedMap()

        return this
    }

    companion object {
        fun normalizeAbbreviationKey(value: String): String =
            value.trim().let { if (it.startsWith('/')) it else "/$it" }

        /**
         * Uses the same trim-and-prefix rule as the keys.
         */
        fun normalizeExpansion(value: String): String =
            value.trim().let { if (it.startsWith('/')) it else "/$it" }
    }
}
