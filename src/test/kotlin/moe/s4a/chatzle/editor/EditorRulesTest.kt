/*
 * Checks the editing rules behind the keys the game tests press, with no game running.
 * EditorBuffer calls return new buffers, with the removed text for kills and deletes, and leave
 * the receiver as it was, which is why one buffer serves several assertions. KillRing keeps recent
 * kills for yanking, and ShellWords splits a line into tokens the way the word commands see them.
 */
package moe.s4a.chatzle.editor

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class EditorRulesTest {
    @Test
    fun `word moves and kills skip runs of spaces`() {
        val buffer = EditorBuffer("foo  bar  ", 10)
        // In "foo  bar  " from 10, one word back skips the trailing spaces to the start of bar, 5,
        // and two words back reach 0; from 0, one word forward stops at the end of foo, 3.
        assertEquals(5, buffer.moveWord(-1).cursor)
        assertEquals(0, buffer.moveWord(-2).cursor)
        assertEquals(3, buffer.moveTo(0).moveWord(1).cursor)
        val killed = buffer.killPreviousWord()
        // Killing the previous word from 10 takes bar with its trailing spaces and leaves foo and
        // its gap.
        assertEquals("foo  " to "bar  ", killed.buffer.text to killed.removedText)
        assertEquals("  bar  ", buffer.moveTo(0).killNextWord().buffer.text)
    }

    @Test
    fun `surrogate pairs are kept whole`() {
        val text = "a\uD83D\uDE00b"
        val buffer = EditorBuffer(text, 3)
        // The emoji is the two chars at 1 and 2, so cursor 3 sits after it and one step back lands
        // on 1, never between them.
        assertEquals(1, buffer.moveCharacter(-1).cursor)
        assertEquals("ab", buffer.deleteBackward().buffer.text)
        assertEquals("ab", EditorBuffer(text, 1).deleteForward().buffer.text)
        // From the end, 4, Ctrl-T swaps b with the whole pair.
        assertEquals("a" + "b\uD83D\uDE00", EditorBuffer(text, 4).transposeCharacters().text)
    }

    @Test
    fun `transposeCharacters swaps before the cursor at the end and across it in the middle`() {
        assertEquals(EditorBuffer("acb", 3), EditorBuffer("abc", 3).transposeCharacters())
        // In the middle, cursor 1 swaps a and b and moves past them to 2; at 0 there is nothing
        // before the cursor, so nothing changes.
        assertEquals(EditorBuffer("bac", 2), EditorBuffer("abc", 1).transposeCharacters())
        assertEquals(EditorBuffer("abc", 0), EditorBuffer("abc", 0).transposeCharacters())
    }

    @Test
    fun `transposeWords keeps quoted tokens and the gap whole`() {
        // The quoted token counts as one word and the double space stays between the swapped
        // words; the cursor ends after the second one, at 11.
        assertEquals(EditorBuffer("/say  \"a b\" c", 11), EditorBuffer("\"a b\"  /say c", 0).transposeWords())
        assertEquals(EditorBuffer("/tp 10 Steve", 12), EditorBuffer("/tp Steve 10", 12).transposeWords())
        assertEquals(EditorBuffer("one", 3), EditorBuffer("one", 3).transposeWords())
    }

    @Test
    fun `a selection is replaced or deleted as one`() {
        // Cursor 3 with the other end at 1 selects bc.
        val selected = EditorBuffer("abcd", 3, 1)
        assertEquals(EditorBuffer("aXd", 2), selected.replaceSelection("X"))
        assertEquals("ad" to "bc", selected.deleteBackward().let { it.buffer.text to it.removedText })
        assertEquals("ad", selected.killToEnd().buffer.text)
        // Moving past the end clamps to 4 and drops the selection.
        assertEquals(EditorBuffer("abcd", 4), selected.moveTo(9))
    }

    @Test
    fun `kill ring moves a repeat to the front, wraps on rotation and keeps its capacity`() {
        val ring = KillRing(capacity = 2)
        assertNull(ring.current())
        ring.push("a")
        ring.push("b")
        ring.push("a")
        ring.push("")
        // Pushing a again moves it to the front instead of adding a copy, and the empty push is
        // ignored, so the ring holds a, then b.
        assertEquals("a", ring.current())
        assertEquals(listOf("b", "a"), listOf(ring.rotate(), ring.rotate()))
        ring.push("c")
        // c pushes b out at capacity 2, leaving c and a, and rotation wraps back to c.
        assertEquals(listOf("c", "a", "c"), listOf(ring.current(), ring.rotate(), ring.rotate()))
    }

    @Test
    fun `shell words keep quotes and escapes in one token`() {
        assertEquals(listOf(0..0, 2..6), ShellWords.tokenRanges("a \"b c\""))
        // Ranges are inclusive and keep quote and backslash characters; an escaped space joins a
        // and b, and the unclosed quote runs to the end.
        assertEquals(listOf(0..3, 6..10), ShellWords.tokenRanges("a\\ b  'c\\ d"))
        assertEquals("'x y'", ShellWords.lastArgument("/say 'x y'"))
        // Blank input has no arguments and gives null.
        assertNull(ShellWords.lastArgument("   "))
    }
}
