/*
 * Holds one remembered command with its server, last use time and use count.
 */
package moe.s4a.chatzle.history

data class HistoryEntry(
    var command: String = "",
    var server: String = "",
    var lastUsedEpochMillis: Long = 0,
    var useCount: Int = 1
)
