/*
 * Pairs a resulting buffer with the text the edit removed.
 */
package moe.s4a.chatzle.editor

data class EditOperation(val buffer: EditorBuffer, val removedText: String = "")
