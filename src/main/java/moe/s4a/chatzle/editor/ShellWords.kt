/*
 * Splits a command line into index ranges of shell-style tokens. Whitespace separates tokens,
 * while quotes and backslash escapes keep whitespace inside a single token. Quote and backslash
 * characters stay inside the ranges.
 */
package moe.s4a.chatzle.editor

object ShellWords {
    fun tokenRanges(input: String): List<IntRange> {
        val tokens = mutableListOf<IntRange>()
        var start = -1
        var quote: Char? = null
        var escaped = false
        for (index in input.indices) {
            val character = input[index]
            if (escaped) {
                escaped = false
                if (start < 0) start = index
                continue
            }
            // Backslash escapes the next character everywhere except inside single quotes, where
            // it is literal.
            if (character == '\\' && quote != '\'') {
                if (start < 0) start = index
                escaped = true
                continue
            }
            if (quote != null) {
                if (character == quote) quote = null
                continue
            }
            when {
                character == '\'' || character == '"' -> {
                    if (start < 0) start = index
                    quote = character
                }
                character.isWhitespace() -> {
                    if (start >= 0) {
                        tokens += start until index
                        start = -1
                    }
                }
                else -> if (start < 0) start = index
            }
        }
        // Closes a token still open at the end of the input, including one whose quote never
        // closed.
        if (start >= 0) tokens += start until input.length
        return tokens
    }

    /**
     * Returns the raw text of the last token, quotes included, or null when the command has no
     * tokens.
     */
    fun lastArgument(command: String): String? {
        val token = tokenRanges(command).lastOrNull() ?: return null
        return command.substring(token.first, token.last + 1)
    }
}
