/*
 * Turns a chat text field into a line editor. handleKey maps key events to EditorBuffer
 * operations: each one reads a snapshot of the field's text, cursor and selection end, then writes
 * the result back. On top of that it provides kill-ring yanking, prefix history navigation, a
 * reverse incremental search mode and inline suggestions drawn from history. applyBuffer writes
 * with internalChange set, so onTextChanged only reacts to edits the controller did not make
 * itself. While searchActive is set, keys and typed characters go to the search state instead, and
 * render draws the search box from searchResults and searchIndex. Navigation, yank and
 * last-argument state are cleared whenever the user edits the text directly.
 */
package moe.s4a.chatzle.client.editor

import moe.s4a.chatzle.client.config.ConfigManager
import moe.s4a.chatzle.client.history.CommandHistoryStore
import moe.s4a.chatzle.editor.EditOperation
import moe.s4a.chatzle.editor.EditorBuffer
import moe.s4a.chatzle.editor.KillRing
import moe.s4a.chatzle.mixin.client.TextFieldWidgetAccessor

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_11908
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class ChatSessionController(
    private val client: class_310,
    private val field: class_342,
) {
    /**
     * Gives access to the selection end, which currentBuffer uses as the buffer's anchor.
     */
    private val fieldAccessor = field as TextFieldWidgetAccessor
    private val killRing = KillRing()
    /**
     * Computed once per controller. Every history record, prefix lookup, search and last-argument
     * lookup is keyed by it.
     */
    private val serverKey = CommandHistoryStore.serverKey(client)

    // Set while the controller writes to the field itself, so onTextChanged ignores those edits.
    private var internalChange = false
    /**
     * Holds the part of inlineCandidate past the current text. refreshInlineSuggestion sets both
     * fields together, and clearInlineSuggestion nulls both together.
     */
    private var inlineSuggestionSuffix: String? = null
    private var inlineCandidate: String? = null
    private var navigationDraft = ""
    private var navigationMatches: List<String> = emptyList()
    /**
     * A value of -1 means the draft is showing. Values from 0 up index into navigationMatches.
     */
    private var navigationIndex = -1
    private var searchActive = false
    /**
     * The buffer as it was before the search started. It is restored on cancel and whenever the
     * query matches nothing.
     */
    private var searchOriginal: EditorBuffer? = null
    private var searchQuery = ""
    private var searchResults: List<String> = emptyList()
    private var searchIndex = 0
    /**
     * The text range inserted by the last yank or yank-pop. While it is null, yankPop does
     * nothing.
     */
    private var lastYankRange: IntRange? = null
    private var lastArgumentCandidates: List<String> = emptyList()
    private var lastArgumentIndex = 0

    /**
     * Computes a suggestion for any text the field already holds when the controller is created.
     */
    init {
        refreshInlineSuggestion()
    }

    fun owns(candidate: class_342): Boolean = candidate === field

    /**
     * Returns true when the key is consumed and false to let the field handle it. The checks run
     * in order: the enabled flag, search mode, eligibility, open vanilla suggestions, then the
     * bindings.
     */
    fun handleKey(event: class_11908, vanillaSuggestionsOpen: Boolean): Boolean {
        val config = ConfigManager.config
        if (!config.enabled) {
            return false
        }
        if (searchActive) {
            return this.handleSearchKey(event)
        }

        val text = field.method_1882()
        // With commandOnly set, only empty text or text starting with '/' gets bindings. For
        // example, "hello" returns false here, so plain chat keeps its default keys.
        val eligible = !config.commandOnly || text.isEmpty() || text.startsWith('/')
        if (!eligible) {
            return false
        }

        val key = event.comp_4795()
        val ctrl = event.method_74240()
        val alt = event.method_74238()
        val shift = event.method_74239()

        // While vanilla suggestions are open, these three keys are left to them instead of history
        // or suggestion acceptance.
        if (vanillaSuggestionsOpen &&
            (event.method_74234() || event.method_74235() || event.method_74236())
        ) {
            return false
        }

        if (ctrl && key == GLFW.GLFW_KEY_R) {
            this.startSearch()
            return true
        }
        if (ctrl && key == GLFW.GLFW_KEY_G) {
            this.resetTransientState()
            return true
        }

        // An unmodified method_74233 or End tries to accept the whole suggestion first. If no
        // suggestion applies, the key falls through and, with no other binding, ends up returning
        // false.
        if (!ctrl && !alt && !shift && (event.method_74233() || key == GLFW.GLFW_KEY_END)) {
            if (this.acceptSuggestion(wordOnly = false)) {
                return true
            }
        }
        if (alt && !ctrl && event.method_74233()) {
            if (this.acceptSuggestion(wordOnly = true)) {
                return true
            }
        }

        // Direction -1 steps further into navigationMatches, and 1 steps back toward the draft.
        if (config.prefixHistoryNavigation) {
            if (!ctrl && !alt && !shift && event.method_74234()) {
                return this.navigateHistory(-1)
            }
            if (!ctrl && !alt && !shift && event.method_74235()) {
                return this.navigateHistory(1)
            }
            if (ctrl && !alt && key == GLFW.GLFW_KEY_P) {
                return this.navigateHistory(-1)
            }
            if (ctrl && !alt && key == GLFW.GLFW_KEY_N) {
                return this.navigateHistory(1)
            }
        }

        if (ctrl && !alt) {
            when (key) {
                GLFW.GLFW_KEY_A -> return this.applyMovement(this.currentBuffer().moveTo(0))
                GLFW.GLFW_KEY_B -> return this.applyMovement(this.currentBuffer().moveCharacter(-1))
                GLFW.GLFW_KEY_D -> return this.applyDelete(this.currentBuffer().deleteForward(), false)
                GLFW.GLFW_KEY_E -> {
                    // With the cursor at the end of the text, Ctrl-E accepts the whole suggestion.
                    // Otherwise it moves the cursor to the end.
                    if (this.currentBuffer().cursor == field.method_1882().length && this.acceptSuggestion(false)) {
                        return true
                    }
                    return this.applyMovement(
                        this.currentBuffer().moveTo(field.method_1882().length),
                    )
                }
                GLFW.GLFW_KEY_F -> {
                    if (this.currentBuffer().cursor == field.method_1882().length && this.acceptSuggestion(false)) {
                        return true
                    }
                    return this.applyMovement(this.currentBuffer().moveCharacter(1))
                }
                GLFW.GLFW_KEY_H -> return this.applyDelete(this.currentBuffer().deleteBackward(), false)
                GLFW.GLFW_KEY_K -> return this.applyDelete(this.currentBuffer().killToEnd(), true)
                GLFW.GLFW_KEY_U -> return this.applyDelete(this.currentBuffer().killToStart(), true)
                GLFW.GLFW_KEY_W -> return this.applyDelete(this.currentBuffer().killPreviousWord(), true)
                GLFW.GLFW_KEY_T -> {
                    // Transposing is not a kill, so the kill ring is left alone. The yank range is
                    // dropped because the text has shifted.
                    this.applyBuffer(this.currentBuffer().transposeCharacters())
                    this.clearYankState()
                    return true
                }
                GLFW.GLFW_KEY_Y -> return this.yank()
            }
        }

        if (alt && !ctrl) {
            when (key) {
                GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_B -> return this.applyMovement(
                    this.currentBuffer().moveWord(-1),
                )
                GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_F -> return this.applyMovement(
                    this.currentBuffer().moveWord(1),
                )
                GLFW.GLFW_KEY_BACKSPACE -> return this.applyDelete(
                    this.currentBuffer().killPreviousWord(),
                    true,
                )
                GLFW.GLFW_KEY_D -> return this.applyDelete(this.currentBuffer().killNextWord(), true)
                GLFW.GLFW_KEY_T -> {
                    this.applyBuffer(this.currentBuffer().transposeWords())
                    this.clearYankState()
                    return true
                }
                GLFW.GLFW_KEY_Y -> return this.yankPop()
                GLFW.GLFW_KEY_PERIOD -> return this.insertLastArgument()
            }
        }
        return false
    }

    /**
     * Outside search this returns false, so the field inserts the character normally. In search,
     * the text is appended to the query and results restart at the first entry; an empty value is
     * consumed without effect.
     */
    fun handleCharInput(value: String): Boolean {
        if (!searchActive) {
            return false
        }
        if (value.isEmpty()) {
            return true
        }
        searchQuery += value
        searchIndex = 0
        refreshSearch()
        return true
    }

    fun onTextChanged(value: String) {
        if (internalChange) {
            return
        }
        // Any direct edit ends history navigation, the last-argument cycle and yank chaining.
        navigationIndex = -1
        navigationMatches = emptyList()
        lastArgumentCandidates = emptyList()
        lastArgumentIndex = 0
        clearYankState()

        val config = ConfigManager.config
        // Text ending in a space is trimmed and looked up as an abbreviation. For example, with
        // "/g" mapped to "/gamemode creative", typing "/g " becomes "/gamemode creative " with the
        // cursor at the end. Because trimEnd removes all trailing whitespace, "/g   " matches too.
        if (config.expandAbbreviations && value.endsWith(' ')) {
            val key = value.trimEnd()
            val expansion = config.abbreviations[key]
            if (expansion != null && expansion != key) {
                val replacement = "$expansion "
                this.applyBuffer(EditorBuffer(replacement, replacement.length))
                // applyBuffer has already refreshed the suggestion, so no second refresh is
                // needed.
                return
            }
        }
        refreshInlineSuggestion()
    }

    /**
     * Sent messages are stored under serverKey. They feed prefix navigation, search, suggestions
     * and lastArguments.
     */
    fun onMessageSent(message: String) {
        CommandHistoryStore.record(message, serverKey)
    }

    fun render(context: class_332) {
        val config = ConfigManager.config
        if (!config.enabled) {
            return
        }
        val renderer = client.field_1772
        val width = context.method_51421()
        val height = context.method_51443()

        if (config.showStatusIndicator) {
            // The label is placed at width minus its width minus 4, so its right edge sits 4
            // pixels from the screen edge.
            val label = if (searchActive) "ZLE RSEARCH" else "ZLE"
            context.method_25303(
                renderer,
                label,
                width - renderer.method_1727(label) - 4,
                height - 24,
                0xFF55FFFF.toInt(),
            )
        }
        if (!searchActive) {
            return
        }

        // rows is at least 1, so a failed search still leaves room for the "no matching command"
        // line. For example, 3 results give boxHeight 27 + 33 = 60 and top = height - 90, and top
        // is clamped to 4 on short screens.
        val rows = searchResults.size.coerceAtLeast(1)
        val boxHeight = 27 + rows * 11
        val top = (height - 30 - boxHeight).coerceAtLeast(4)
        val right = (width - 4).coerceAtLeast(120)
        context.method_25294(3, top, right, height - 30, 0xE0101010.toInt())
        context.method_25294(3, top, 5, height - 30, 0xFF55FFFF.toInt())

        val state = if (searchResults.isEmpty()) "failed reverse-i-search" else "reverse-i-search"
        val header = "$state: '$searchQuery'"
        context.method_25303(
            renderer,
            renderer.method_27523(header, right - 14),
            9,
            top + 5,
            0xFF55FFFF.toInt(),
        )
        if (searchResults.isEmpty()) {
            context.method_25303(
                renderer,
                "  no matching command",
                9,
                top + 17,
                0xFFFF7777.toInt(),
            )
        } else {
            // Row y is top + 17 + index * 11, the same step used in boxHeight. Only the selected
            // row gets the marker and the brighter colour.
            searchResults.forEachIndexed { index, command ->
                val marker = if (index == searchIndex) "› " else "  "
                val color = if (index == searchIndex) 0xFFFFFFFF.toInt() else 0xFFAAAAAA.toInt()
                context.method_25303(
                    renderer,
                    renderer.method_27523(marker + command, right - 14),
                    9,
                    top + 17 + index * 11,
                    color,
                )
            }
        }
        // The hint line sits at height - 41, just above the box's bottom edge at height - 30.
        context.method_25303(
            renderer,
            "Enter/→ accept · Esc/Ctrl-G cancel · Ctrl-R next",
            9,
            height - 41,
            0xFF777777.toInt(),
        )
    }

    /**
     * Afterwards inlineSuggestion returns null until something refreshes the suggestion again.
     */
    fun close() {
        clearInlineSuggestion()
    }

    fun inlineSuggestion(): String? = inlineSuggestionSuffix

    /**
     * Every branch but the last consumes the key. The final line also swallows any ctrl
     * combination, method_74238, method_74236, Delete and Insert, so those keys never reach the
     * field, which holds the previewed text.
     */
    private fun handleSearchKey(event: class_11908): Boolean {
        val key = event.comp_4795()
        val ctrl = event.method_74240()
        // Cancelling restores searchOriginal.
        if (event.method_74231() || ctrl && key == GLFW.GLFW_KEY_G) {
            this.finishSearch(accept = false)
            return true
        }
        if (event.method_74230() || event.method_74233() || key == GLFW.GLFW_KEY_END) {
            this.finishSearch(accept = true)
            return true
        }
        // The preview is accepted first, then the cursor moves: Home goes to 0, anything else goes
        // one character left of the end. For example, accepting "/tp a" leaves the cursor at 4.
        if (event.method_74232() || key == GLFW.GLFW_KEY_HOME) {
            this.finishSearch(accept = true)
            val position = if (key == GLFW.GLFW_KEY_HOME) {
                0
            } else {
                this.currentBuffer().moveCharacter(-1).cursor
            }
            this.applyBuffer(this.currentBuffer().moveTo(position))
            return true
        }
        if (key == GLFW.GLFW_KEY_BACKSPACE) {
            if (searchQuery.isNotEmpty()) {
                // Backspace reuses EditorBuffer's deleteBackward on the query, with the cursor at
                // its end.
                val buffer = EditorBuffer(searchQuery, searchQuery.length)
                searchQuery = buffer.deleteBackward().buffer.text
                searchIndex = 0
                refreshSearch()
            }
            return true
        }
        if (ctrl && key == GLFW.GLFW_KEY_W) {
            val buffer = EditorBuffer(searchQuery, searchQuery.length)
            searchQuery = buffer.killPreviousWord().buffer.text
            searchIndex = 0
            refreshSearch()
            return true
        }
        if (ctrl && key == GLFW.GLFW_KEY_U) {
            searchQuery = ""
            searchIndex = 0
            refreshSearch()
            return true
        }
        if (event.method_74243()) {
            searchQuery += client.field_1774.method_1460()
            searchIndex = 0
            refreshSearch()
            return true
        }
        // Both directions wrap around through cycleSearch.
        if (ctrl && key == GLFW.GLFW_KEY_R || event.method_74235()) {
            this.cycleSearch(1)
            return true
        }
        if (ctrl && key == GLFW.GLFW_KEY_S || event.method_74234()) {
            this.cycleSearch(-1)
            return true
        }
        return ctrl || event.method_74238() || event.method_74236() ||
            key == GLFW.GLFW_KEY_DELETE || key == GLFW.GLFW_KEY_INSERT
    }

    /**
     * The query is seeded with the current text, so the first results are already filtered by what
     * has been typed.
     */
    private fun startSearch() {
        searchActive = true
        searchOriginal = this.currentBuffer()
        searchQuery = field.method_1882()
        searchIndex = 0
        this.clearInlineSuggestion()
        refreshSearch()
    }

    /**
     * Clamps searchIndex to the new result list. For example, index 4 with 2 results becomes 1.
     * With 0 results the index becomes 0, preview is null and the original buffer is restored.
     * Previews are written without a suggestion refresh, and any suggestion is cleared.
     */
    private fun refreshSearch() {
        searchResults = CommandHistoryStore.search(searchQuery, serverKey)
        searchIndex = searchIndex.coerceIn(0, (searchResults.size - 1).coerceAtLeast(0))
        val preview = searchResults.getOrNull(searchIndex)
        if (preview != null) {
            this.applyBuffer(EditorBuffer(preview, preview.length), false)
        } else {
            searchOriginal?.let { this.applyBuffer(it, false) }
        }
        this.clearInlineSuggestion()
    }

    private fun cycleSearch(delta: Int) {
        if (searchResults.isEmpty()) {
            return
        }
        // floorMod wraps in both directions. For example, index 0 with delta -1 and size 3 gives
        // 2.
        searchIndex = Math.floorMod(searchIndex + delta, searchResults.size)
        val preview = searchResults[searchIndex]
        this.applyBuffer(EditorBuffer(preview, preview.length), false)
    }

    /**
     * The original is captured before the state is cleared. Accepting keeps whatever preview is in
     * the field.
     */
    private fun finishSearch(accept: Boolean) {
        val original = searchOriginal
        searchActive = false
        searchOriginal = null
        searchResults = emptyList()
        searchIndex = 0
        searchQuery = ""
        if (!accept && original != null) {
            this.applyBuffer(original, false)
        }
        this.refreshInlineSuggestion()
    }

    /**
     * The first call snapshots the draft and its prefix matches. If there are none it returns
     * false, so the key reaches the field. With 2 matches, -1 gives index 0, then 1, then stays at
     * 1; 1 then gives 0, then -1, which shows the draft again.
     */
    private fun navigateHistory(direction: Int): Boolean {
        if (navigationIndex < 0) {
            navigationDraft = field.method_1882()
            navigationMatches = CommandHistoryStore.prefix(
                prefix = navigationDraft,
                server = serverKey,
                limit = ConfigManager.config.historyLimit,
            )
            if (navigationMatches.isEmpty()) {
                return false
            }
        }
        if (direction < 0) {
            if (navigationMatches.isNotEmpty()) {
                navigationIndex = (navigationIndex + 1).coerceAtMost(navigationMatches.lastIndex)
            }
        } else {
            navigationIndex = (navigationIndex - 1).coerceAtLeast(-1)
        }
        val replacement = if (navigationIndex < 0) {
            navigationDraft
        } else {
            navigationMatches[navigationIndex]
        }
        // The write happens under internalChange, so onTextChanged does not reset navigationIndex
        // between presses.
        this.applyBuffer(EditorBuffer(replacement, replacement.length))
        return true
    }

    private fun acceptSuggestion(wordOnly: Boolean): Boolean {
        val candidate = inlineCandidate ?: return false
        // The suggestion continues the text only with the cursor still at its end; moving the
        // cursor with the field's own keys does not clear it.
        val buffer = this.currentBuffer()
        // inlineCandidate is checked first, but the suffix is also required. The cursor must be at
        // the end of the text with no selection.
        if (inlineSuggestionSuffix == null || buffer.hasSelection || buffer.cursor != buffer.text.length) {
            return false
        }
        val current = field.method_1882()
        // Word mode takes leading whitespace, one run of non-space characters and at most one
        // whitespace character after it. For example, text "/give" with candidate "/give @p
        // diamond" gives "/give @p ". If nothing matches, the whole remaining text is taken.
        val replacement = if (wordOnly) {
            val remaining = candidate.substring(current.length)
            current + (Regex("^\\s*\\S+\\s?").find(remaining)?.value ?: remaining)
        } else {
            candidate
        }
        this.applyBuffer(EditorBuffer(replacement, replacement.length))
        return true
    }

    private fun refreshInlineSuggestion() {
        // The suggestion is cleared first, so every early return leaves no suggestion behind.
        this.clearInlineSuggestion()
        val config = ConfigManager.config
        val buffer = this.currentBuffer()
        if (!config.inlineAutosuggestions ||
            buffer.hasSelection ||
            buffer.cursor != buffer.text.length ||
            buffer.text.isEmpty()
        ) {
            return
        }
        if (config.commandOnly && !buffer.text.startsWith('/')) {
            return
        }
        // Only one prefix match is requested, and it becomes the candidate.
        val candidate = CommandHistoryStore.prefix(buffer.text, serverKey, 1).firstOrNull()
            ?: return
        inlineCandidate = candidate
        // A candidate equal to the text gives an empty suffix, which still counts as a suggestion.
        inlineSuggestionSuffix = candidate.substring(buffer.text.length)
    }

    private fun clearInlineSuggestion() {
        inlineSuggestionSuffix = null
        inlineCandidate = null
    }

    private fun currentBuffer(): EditorBuffer =
        EditorBuffer(
            text = field.method_1882(),
            cursor = field.method_1881(),
            anchor = fieldAccessor.chatzleGetSelectionEnd(),
        )

    /**
     * try/finally resets internalChange even if a field write throws. All three writes happen
     * while the flag is set.
     */
    private fun applyBuffer(buffer: EditorBuffer, refreshSuggestion: Boolean = true) {
        internalChange = true
        try {
            field.method_1852(buffer.text)
            field.method_1883(buffer.cursor, false)
            field.method_1884(buffer.anchor)
        } finally {
            internalChange = false
        }
        if (refreshSuggestion) {
            this.refreshInlineSuggestion()
        }
    }

    private fun applyMovement(buffer: EditorBuffer): Boolean {
        this.applyBuffer(buffer)
        this.clearYankState()
        return true
    }

    /**
     * Kills (Ctrl-K/U/W, Alt-Backspace/D) push the removed text onto the ring. Character deletions
     * with Ctrl-D and Ctrl-H pass false.
     */
    private fun applyDelete(operation: EditOperation, addToKillRing: Boolean): Boolean {
        if (addToKillRing) {
            killRing.push(operation.removedText)
        }
        this.applyBuffer(operation.buffer)
        this.clearYankState()
        return true
    }

    /**
     * With an empty ring the key is consumed with no effect. Otherwise the value is inserted at
     * selectionStart and its range is recorded; for example, start 3 with "abc" gives 3..5.
     * clearYankState is not called, so Alt-Y can follow.
     */
    private fun yank(): Boolean {
        val value = killRing.current() ?: return true
        val buffer = this.currentBuffer()
        val start = buffer.selectionStart
        this.applyBuffer(buffer.insert(value))
        lastYankRange = start..<(start + value.length)
        return true
    }

    private fun yankPop(): Boolean {
        val range = lastYankRange ?: return true
        // The range is checked only against the text length, not against the text it covers.
        if (range.first < 0 || range.last >= field.method_1882().length) {
            return true
        }
        val replacement = killRing.rotate() ?: return true
        // Selects the previous yank, then replaces it with the next ring entry. For example, range
        // 3..5 replaced by "xy" becomes 3..4.
        val buffer = EditorBuffer(field.method_1882(), range.first, range.last + 1)
        this.applyBuffer(buffer.replaceSelection(replacement))
        lastYankRange = range.first..<(range.first + replacement.length)
        return true
    }

    /**
     * The first press loads candidates from history. Each later press moves to the next one with
     * wraparound and inserts it at the cursor. Inserts go through applyBuffer, so onTextChanged
     * does not reset the cycle.
     */
    private fun insertLastArgument(): Boolean {
        if (lastArgumentCandidates.isEmpty()) {
            lastArgumentCandidates = CommandHistoryStore.lastArguments(serverKey)
            lastArgumentIndex = 0
        } else {
            lastArgumentIndex = Math.floorMod(
                lastArgumentIndex + 1,
                lastArgumentCandidates.size,
            )
        }
        val argument = lastArgumentCandidates.getOrNull(lastArgumentIndex) ?: return true
        val buffer = this.currentBuffer()
        // A space is added only when the character before the cursor is not whitespace. For
        // example, "/tp" with cursor 3 and argument "Steve" gives "/tp Steve".
        val separator = if (
            buffer.cursor > 0 && !buffer.text[buffer.cursor - 1].isWhitespace()
        ) {
            " "
        } else {
            ""
        }
        this.applyBuffer(buffer.insert(separator + argument))
        return true
    }

    /**
     * Ctrl-G outside search clears navigation, yank and last-argument state without touching the
     * text. navigationDraft is overwritten the next time navigation starts.
     */
    private fun resetTransientState() {
        navigationIndex = -1
        navigationMatches = emptyList()
        this.clearYankState()
        lastArgumentCandidates = emptyList()
        lastArgumentIndex = 0
    }

    /**
     * Drops the yank range, so Alt-Y does nothing until the next yank, and resets the kill ring's
     * rotation.
     */
    private fun clearYankState() {
        lastYankRange = null
        killRing.resetRotation()
    }
}
