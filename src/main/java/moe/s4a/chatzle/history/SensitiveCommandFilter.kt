/*
 * Flags a chat command as sensitive when its name, with any leading slash and namespace removed,
 * matches a known login or password command regardless of case, or when its text contains a
 * secret-like key followed by a colon or equals sign.
 */
package moe.s4a.chatzle.history

object SensitiveCommandFilter {
    private val sensitiveRoots = setOf(
        "login",
        "log",
        "l",
        "register",
        "reg",
        "changepassword",
        "changepass",
        "password",
        "passwd",
        "auth",
        "2fa",
        "totp"
    )
    private val inlineSecret = Regex("(?i)(password|passwd|token|secret|api[-_]?key|access[-_]?key|auth)\\s*[:=]")

    fun isSensitive(command: String): Boolean {
        val trimmed = command.trimStart().removePrefix("/")
        val firstToken = trimmed.substringBefore(' ')
        // drop a namespace such as "plugin:" in front of the command name
        val root = firstToken.substringAfter(':').lowercase()
        return root in sensitiveRoots || inlineSecret.containsMatchIn(trimmed)
    }
}
