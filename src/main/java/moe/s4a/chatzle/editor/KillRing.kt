/*
 * Keeps recently killed strings newest-first, up to capacity, with an index for cycling through
 * them. Pushing a string moves any duplicate of it to the front and resets the index. rotate steps
 * to older entries and wraps back to the newest.
 */
package moe.s4a.chatzle.editor

import kotlin.collections.ArrayDeque

class KillRing(private val capacity: Int = 16) {
    private val entries = ArrayDeque<String>()
    private var index = 0

    fun push(value: String) {
        if (value.isEmpty()) return
        entries.remove(value)
        entries.addFirst(value)
        while (entries.size > capacity) entries.removeLast()
        index = 0
    }

    fun current(): String? {
        if (entries.isEmpty()) return null
        index = index.coerceIn(0, entries.lastIndex)
        return entries[index]
    }

    fun rotate(): String? {
        if (entries.isEmpty()) return null
        index = (index + 1) % entries.size
        return entries[index]
    }

    fun resetRotation() {
        index = 0
    }
}
