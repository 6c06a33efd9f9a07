/*
 * Models an immutable line of text with a cursor and an anchor, whose span is the selection; edits
 * return new buffers rather than changing this one. Movement goes through moveTo, which clamps the
 * position and either keeps the anchor or collapses it. Deletions return EditOperation so the
 * removed text can be kept, and each one removes the selection instead when there is one.
 * Character steps go by code point, and word steps treat runs of whitespace as boundaries.
 */
package moe.s4a.chatzle.editor

data class EditorBuffer(
    val text: String,
    val cursor: Int,
    val anchor: Int = cursor
) {
    /**
     * Both ends may equal text.length, so the cursor can sit after the last character; any other
     * out-of-range value makes construction fail.
     */
    init {
        require(cursor in 0..text.length) { "cursor is outside the buffer" }
        require(anchor in 0..text.length) { "anchor is outside the buffer" }
    }

    /**
     * Cursor and anchor may be in either order, so a cursor of 5 with an anchor of 2 gives the
     * range 2 until 5.
     */
    val selectionStart: Int get() = minOf(cursor, anchor)
    val selectionEnd: Int get() = maxOf(cursor, anchor)
    val hasSelection: Boolean get() = cursor != anchor
    val selectedText: String get() = text.substring(selectionStart, selectionEnd)

    /**
     * Clamps the target, so -3 becomes 0. When selecting, the old anchor is kept so the selection
     * grows or shrinks; otherwise the anchor follows the cursor and any selection collapses.
     */
    fun moveTo(position: Int, selecting: Boolean = false): EditorBuffer {
        val clamped = position.coerceIn(0, text.length)
        return copy(cursor = clamped, anchor = if (selecting) anchor else clamped)
    }

    /**
     * Steps one code point per unit of delta and stops at either end.
     */
    fun moveCharacter(delta: Int, selecting: Boolean = false): EditorBuffer {
        if (delta == 0) return this
        var position = cursor
        repeat(kotlin.math.abs(delta)) {
            position = if (delta < 0) previousCodePoint(position) else nextCodePoint(position)
        }
        return moveTo(position, selecting)
    }

    fun moveWord(delta: Int, selecting: Boolean = false): EditorBuffer {
        if (delta == 0) return this
        var position = cursor
        repeat(kotlin.math.abs(delta)) {
            position = if (delta < 0) previousWordStart(position) else nextWordEnd(position)
        }
        return moveTo(position, selecting)
    }

    /**
     * Leaves a collapsed cursor just after the inserted text, so replacing the selection 2..5 with
     * "ab" puts the cursor at 4.
     */
    fun replaceSelection(replacement: String): EditorBuffer {
        val start = selectionStart
        val end = selectionEnd
        return EditorBuffer(
            text = text.replaceRange(start, end, replacement),
            cursor = start + replacement.length
        )
    }

    fun insert(value: String): EditorBuffer = replaceSelection(value)

    /**
     * At the start of the text, returns this buffer with nothing removed.
     */
    fun deleteBackward(): EditOperation {
        if (hasSelection) return deleteSelection()
        if (cursor == 0) return EditOperation(this)
        return deleteRange(previousCodePoint(cursor), cursor)
    }

    fun deleteForward(): EditOperation {
        if (hasSelection) return deleteSelection()
        if (cursor == text.length) return EditOperation(this)
        return deleteRange(cursor, nextCodePoint(cursor))
    }

    fun killToStart(): EditOperation =
        if (hasSelection) deleteSelection() else deleteRange(0, cursor)

    fun killToEnd(): EditOperation =
        if (hasSelection) deleteSelection() else deleteRange(cursor, text.length)

    /**
     * Deletes the whitespace before the cursor along with the word before that whitespace.
     */
    fun killPreviousWord(): EditOperation =
        if (hasSelection) deleteSelection() else deleteRange(previousWordStart(cursor), cursor)

    fun killNextWord(): EditOperation =
        if (hasSelection) deleteSelection() else deleteRange(cursor, nextWordEnd(cursor))

    /**
     * Swaps the code points on either side of the cursor and moves past them, so "a|bc" becomes
     * "ba|c". At the end of the text it swaps the last two instead, so "ab|" becomes "ba|".
     */
    fun transposeCharacters(): EditorBuffer {
        if (hasSelection || text.codePointCount(0, text.length) < 2 || cursor == 0) return this
        val start: Int
        val middle: Int
        val end: Int
        if (cursor == text.length) {
            middle = previousCodePoint(cursor)
            start = previousCodePoint(middle)
            end = cursor
        } else {
            start = previousCodePoint(cursor)
            middle = cursor
            end = nextCodePoint(cursor)
        }
        val first = text.substring(start, middle)
        val second = text.substring(middle, end)
        return EditorBuffer(
            text = text.replaceRange(start, end, second + first),
            cursor = if (cursor == text.length) text.length else end
        )
    }

    /**
     * Swaps two shell tokens but keeps the gap between them, and places the cursor after the pair.
     * A cursor inside a token, or just after it, pairs that token with the next one. The last
     * token pairs with the one before it, and a cursor in the whitespace between tokens pairs its
     * neighbours. In any other position it swaps the last two tokens.
     */
    fun transposeWords(): EditorBuffer {
        if (hasSelection) return this
        val tokens = ShellWords.tokenRanges(text)
        if (tokens.size < 2) return this
        val token = tokens.indexOfFirst { cursor in it.first..(it.last + 1) }
        val next = tokens.indexOfFirst { it.first >= cursor }
        val left: Int
        val right: Int
        if (token >= 0 && token < tokens.lastIndex) {
            left = token
            right = token + 1
        } else if (token == tokens.lastIndex) {
            left = token - 1
            right = token
        } else if (next > 0) {
            left = next - 1
            right = next
        } else {
            left = tokens.lastIndex - 1
            right = tokens.lastIndex
        }
        val leftRange = tokens[left]
        val rightRange = tokens[right]
        val leftText = text.substring(leftRange.first, leftRange.last + 1)
        val gap = text.substring(leftRange.last + 1, rightRange.first)
        val rightText = text.substring(rightRange.first, rightRange.last + 1)
        val replacement = rightText + gap + leftText
        return EditorBuffer(
            text = text.replaceRange(leftRange.first, rightRange.last + 1, replacement),
            cursor = leftRange.first + replacement.length
        )
    }

    private fun deleteSelection(): EditOperation = deleteRange(selectionStart, selectionEnd)

    /**
     * An empty or inverted range returns this buffer with nothing removed.
     */
    private fun deleteRange(start: Int, end: Int): EditOperation {
        if (start >= end) return EditOperation(this)
        val removed = text.substring(start, end)
        return EditOperation(EditorBuffer(text.removeRange(start, end), start), removed)
    }

    /**
     * Skips whitespace backwards, then non-whitespace, so from the end of "foo  bar " it stops at
     * the b.
     */
    private fun previousWordStart(from: Int): Int {
        var position = from
        while (position > 0) {
            val candidate = previousCodePoint(position)
            if (!text.substring(candidate, position).isBlank()) break
            position = candidate
        }
        while (position > 0) {
            val candidate = previousCodePoint(position)
            if (text.substring(candidate, position).isBlank()) break
            position = candidate
        }
        return position
    }

    private fun nextWordEnd(from: Int): Int {
        var position = from
        while (position < text.length) {
            val candidate = nextCodePoint(position)
            if (!text.substring(position, candidate).isBlank()) break
            position = candidate
        }
        while (position < text.length) {
            val candidate = nextCodePoint(position)
            if (text.substring(position, candidate).isBlank()) break
            position = candidate
        }
        return position
    }

    /**
     * A surrogate pair counts as one step, and the guards keep results within 0..text.length.
     */
    private fun previousCodePoint(position: Int): Int =
        if (position <= 0) 0 else text.offsetByCodePoints(position, -1)

    private fun nextCodePoint(position: Int): Int =
        if (position >= text.length) text.length else text.offsetByCodePoints(position, 1)
}
