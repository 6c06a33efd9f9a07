/*
 * Drives the game end to end: each test seeds config or history files in a fresh temporary
 * directory, plays console lines into one launched JVM through Game, then checks the chat replies,
 * server sends, drawn text and field states it printed, and the JSON files left behind. Every
 * input line, including open, type, key, clipboard and server lines, adds one entry to fields, so
 * an index counts script lines from zero. A lambda in a script runs only after all lines before it
 * are handled, which is how tests read or change files mid-run.
 */
package moe.s4a.chatzle

import moe.s4a.chatzle.Game.Companion.send
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** One test a job of shared/DESIGN.md, each a launch of the game with console input. */
class JobTest {
    @TempDir
    lateinit var dir: Path

    private val game by lazy { Game(dir) }

    @Test
    fun `start initializes the mod and writes the default config`() {
        // An empty script starts the game and closes its input at once, so the run ends right
        // after startup; the config file exists afterwards only because startup writes the
        // defaults.
        val run = game.play()
        assertEquals(0, run.exitCode)
        assertTrue(run.output.any { it.endsWith("ChatZLE initialized for Minecraft 1.21.11") }, run.output.toString())
        assertTrue(game.json("config.json")["enabled"].asBoolean)
        assertEquals(2000, game.json("config.json")["historyLimit"].asInt)
    }

    @Test
    fun `chatzle shows the status`() {
        game.seedHistory("/tp Steve 10", "/time set day")
        game.write("config.json", """{"abbreviations": {"gm": "gamemode creative"}}""")
        val run = game.play(*send("/chatzle"))
        // The config sets only abbreviations, so enabled keeps its default; the /chatzle line
        // itself is not among the 2 saved commands.
        assertEquals(listOf("[ChatZLE] enabled; 2 saved command(s) for this server; 1 abbreviation(s)."), run.chat)
    }

    @Test
    fun `chatzle help lists the keys`() {
        val run = game.play(*send("/chatzle help"))
        assertEquals(5, run.chat.size)
        assertEquals("[ChatZLE] Ctrl-R search · ↑/↓ prefix history · →/End accept suggestion", run.chat[0])
        assertEquals("Alt-. last argument · Ctrl-T/Alt-T transpose characters/words", run.chat[3])
    }

    @Test
    fun `disable leaves keys to vanilla and toggle and enable switch back`() {
        // Starts true so that the assertion below also fails if the lambda never ran.
        var savedWhileOff = true
        val run = game.play(
            *send("/chatzle disable"), { savedWhileOff = game.json("config.json")["enabled"].asBoolean },
            "open", "type /ab", "key ctrl+a", "key escape",
            *send("/chatzle toggle"), *send("/chatzle disable"), *send("/chatzle enable"),
            "open", "type /ab", "key ctrl+a",
        )
        assertFalse(savedWhileOff)
        assertEquals(
            listOf("[ChatZLE] ChatZLE disabled.", "[ChatZLE] ChatZLE enabled.", "[ChatZLE] ChatZLE disabled.", "[ChatZLE] ChatZLE enabled."),
            run.chat,
        )
        // Field 5 is the Ctrl-A after the three send lines, open and type while disabled: the
        // cursor stays at 3 instead of moving to the line start, as it does once enabled.
        assertEquals("\"/ab\" cursor 3", run.fields[5])
        assertEquals("\"/ab\" cursor 0", run.fields.last())
        assertTrue(game.json("config.json")["enabled"].asBoolean)
    }

    @Test
    fun `reload reads config and history again`() {
        // This first line makes the lambda wait until the game has started and handled it, so the
        // files change after the startup read and the disabled status below can only come from the
        // reload.
        val run = game.play(
            "singleplayer",
            {
                game.write("config.json", """{"enabled": false}""")
                game.seedHistory("/tp Steve 10")
            },
            *send("/chatzle reload"), *send("/chatzle"),
        )
        assertEquals(
            listOf(
                "[ChatZLE] Configuration and command history reloaded.",
                "[ChatZLE] disabled; 1 saved command(s) for this server; 0 abbreviation(s).",
            ),
            run.chat,
        )
    }

    @Test
    fun `history stats and clear count per server and in all`() {
        game.write(
            "history.json",
            """{"entries": [{"command": "/a", "server": "singleplayer"}, {"command": "/b", "server": "singleplayer"},
               {"command": "/c", "server": "example.org"}]}""",
        )
        val run = game.play(
            *send("/chatzle history stats"), *send("/chatzle history clear"), *send("/chatzle history stats"),
            *send("/chatzle history clear all"),
        )
        // Counts do not grow between steps because the /chatzle lines are not recorded; clear
        // takes only the two singleplayer entries, and clear all the remaining example.org one.
        assertEquals(
            listOf(
                "[ChatZLE] History: 2 for this server, 3 total.",
                "[ChatZLE] Removed 2 command(s) for this server.",
                "[ChatZLE] History: 0 for this server, 1 total.",
                "[ChatZLE] Removed all 1 saved command(s).",
            ),
            run.chat,
        )
        assertEquals(0, game.json("history.json")["entries"].asJsonArray.size())
    }

    @Test
    fun `abbr add, list and remove`() {
        val run = game.play(
            *send("/chatzle abbr list"), *send("/chatzle abbr add gm gamemode creative"), *send("/chatzle abbr list"),
            *send("/chatzle abbr remove gm"), *send("/chatzle abbr remove gm"),
        )
        // The list and the messages show names and expansions with a leading slash, though add was
        // given them without one; the second remove finds nothing.
        assertEquals(
            listOf(
                "[ChatZLE] No abbreviations configured.",
                "[ChatZLE] Saved abbreviation /gm → /gamemode creative",
                "[ChatZLE] Abbreviations:",
                "  /gm → /gamemode creative",
                "[ChatZLE] Removed abbreviation /gm.",
                "[ChatZLE] No abbreviation named /gm.",
            ),
            run.chat,
        )
        assertEquals(0, game.json("config.json")["abbreviations"].asJsonObject.size())
    }

    @Test
    fun `sent commands are recorded per server and pruned to the limit`() {
        game.seedHistory(*Array(50) { "/old $it" })
        game.write("config.json", """{"historyLimit": 50}""")
        val run = game.play(
            *send("/tp Steve 10"), *send("hello"), *send("/login secret"), *send("/chatzle"),
            "server Example.org", *send("/spawn"),
        )
        // Every line except /chatzle reaches the server, plain chat and the login included;
        // recording is the stricter step.
        assertEquals(listOf("/tp Steve 10", "hello", "/login secret", "/spawn"), run.server)
        val entries = game.json("history.json")["entries"].asJsonArray.map { it.asJsonObject }
        assertEquals(50, entries.size)
        val recorded = entries.associate { it["command"].asString to it["server"].asString }
        assertEquals("singleplayer", recorded["/tp Steve 10"])
        // Recorded under example.org though the server line typed Example.org.
        assertEquals("example.org", recorded["/spawn"])
        // Only /tp and /spawn are recorded, since chat, the sensitive /login and /chatzle are
        // skipped, so 52 entries prune back to the limit of 50 by dropping the two oldest seeds,
        // /old 0 and /old 1.
        assertFalse("/old 0" in recorded || "/old 1" in recorded || "hello" in recorded || "/login secret" in recorded)
    }

    @Test
    fun `inline suggestion is drawn and accepted whole or by word`() {
        game.seedHistory("/time set day")
        val run = game.play(
            "open", "type /t", "key right", "key escape", "open", "type /t", "key left", "key right", "key alt+right", "key ctrl+e",
        )
        // The suggestion is drawn as only the untyped rest of the history entry, at the height of
        // the typed text but further right.
        assertTrue("16,228 \"ime set day\"" in run.drawn, run.drawn.toString())
        // Field 2 is Right with the cursor at the end of /t: the whole suggestion is taken and the
        // cursor goes to its end, 13.
        assertEquals("\"/time set day\" cursor 13", run.fields[2])
        // Right with the cursor moved off the end moves it back and leaves the suggestion.
        assertEquals("\"/t\" cursor 2", run.fields[run.fields.size - 3])
        // Alt-Right takes the suggestion through the next word and its trailing space, 6; Ctrl-E
        // then takes the rest.
        assertEquals(listOf("\"/time \" cursor 6", "\"/time set day\" cursor 13"), run.fields.takeLast(2))
    }

    @Test
    fun `up and down step through commands that start with the typed text`() {
        game.seedHistory("/tp a", "/say hi", "/time set day")
        val run = game.play("open", "type /t", "key up", "key up", "key up", "key down", "key down", "key ctrl+p", "key ctrl+n")
        // Up walks newest first over entries starting with the typed /t, skipping /say hi, and
        // stays on /tp a when none older is left; Down walks back and ends on the typed text
        // itself; Ctrl-P and Ctrl-N do the same.
        assertEquals(
            listOf("/t", "/time set day", "/tp a", "/tp a", "/time set day", "/t", "/time set day", "/t"),
            run.fields.drop(1).map { it.substringAfter('"').substringBefore('"') },
        )
    }

    @Test
    fun `reverse search narrows, cycles, edits its query, accepts and cancels`() {
        game.seedHistory("/tp Steve 10", "/give @p diamond 64", "/time set day")
        val run = game.play(
            "open", "key ctrl+r", "type s", "key ctrl+r", "key ctrl+s", "key backspace", "clipboard gi", "key ctrl+v",
            "key enter", "key escape",
            "open", "type /ti", "key ctrl+r", "key escape", "key ctrl+r", "key ctrl+u", "type tp", "key ctrl+w", "type gv",
            "key home",
        )
        val texts = run.fields.map { it.substringAfter('"').substringBefore('"') }
        // The search prompt shows the query quoted.
        assertTrue(run.drawn.any { it.endsWith("\"reverse-i-search: 's'\"") }, run.drawn.toString())
        // Fields 2 to 4 follow typing s, Ctrl-R and Ctrl-S: the newest entry with an s, the next
        // older one (the /give entry has none), then forward again.
        assertEquals(listOf("/time set day", "/tp Steve 10", "/time set day"), texts.subList(2, 5))
        // After Backspace empties the query, Ctrl-V pastes the clipboard gi into the query; field
        // 8, after Enter, still holds the match, so Enter puts it into the line.
        assertEquals(listOf("/give @p diamond 64", "/give @p diamond 64"), texts.subList(7, 9))
        // Ctrl-R on the typed /ti searches with it as the query, and Escape restores the typed
        // line and its cursor.
        assertEquals(listOf("\"/time set day\" cursor 13", "\"/ti\" cursor 3"), run.fields.subList(12, 14))
        // Ctrl-U clears the query; after Ctrl-W removes tp, the query gv still finds the /give
        // entry, whose letters it matches in order but not side by side.
        assertEquals(listOf("/tp Steve 10", "/give @p diamond 64"), listOf(texts[16], texts[18]))
        // Home ends the search with the match in the field and the cursor at its start.
        assertEquals("\"/give @p diamond 64\" cursor 0", run.fields.last())
    }

    @Test
    fun `cursor moves by character and word`() {
        val run = game.play(
            "open", "type /say hello big world", "key ctrl+a", "key alt+f", "key alt+f", "key ctrl+f", "key ctrl+b",
            "key alt+b", "key ctrl+e", "key alt+left", "key alt+right",
        )
        // Alt-F stops at word ends (4 after /say, 10 after hello) and Alt-B at word starts (5 for
        // hello); from the end, 20, Alt-Left goes to 15 and Alt-Right back to 20.
        assertEquals(listOf(0, 4, 10, 11, 10, 5, 20, 15, 20), run.fields.drop(2).map { it.substringAfterLast(' ').toInt() })
    }

    @Test
    fun `kills go to the kill ring and yank and yank-pop bring them back`() {
        val run = game.play(
            "open", "type /say hello big world", "key ctrl+w", "key alt+backspace", "key ctrl+y", "key alt+y",
            "key alt+b", "key alt+d", "key ctrl+b", "key ctrl+k", "key ctrl+b", "key ctrl+d", "key ctrl+h", "key ctrl+u",
            "key ctrl+y", "key alt+y",
        )
        // Ctrl-Y brings back the newest kill (big and its space) and Alt-Y swaps it for the one
        // before (world). Ctrl-D and Ctrl-H delete without killing: the last Alt-Y, after yanking
        // the Ctrl-U text, gives the space cut by Ctrl-K, not the o or the l.
        assertEquals(
            listOf(
                "\"/say hello big \" cursor 15", "\"/say hello \" cursor 11", "\"/say hello big \" cursor 15",
                "\"/say hello world\" cursor 16", "\"/say hello world\" cursor 11", "\"/say hello \" cursor 11",
                "\"/say hello \" cursor 10", "\"/say hello\" cursor 10", "\"/say hello\" cursor 9", "\"/say hell\" cursor 9",
                "\"/say hel\" cursor 8", "\"\" cursor 0", "\"/say hel\" cursor 8", "\" \" cursor 1",
            ),
            run.fields.drop(2),
        )
    }

    @Test
    fun `ctrl-t transposes characters and alt-t words`() {
        val run = game.play("open", "type /tp Steve 10", "key ctrl+t", "key alt+t")
        // With the cursor at the end, Ctrl-T swaps the two characters before it and Alt-T the last
        // two words; the cursor stays at 12 both times.
        assertEquals(listOf("\"/tp Steve 01\" cursor 12", "\"/tp 01 Steve\" cursor 12"), run.fields.takeLast(2))
    }

    @Test
    fun `alt-period inserts the last arguments of earlier commands in turn`() {
        game.seedHistory("/tp Steve 10", "/give @p diamond 64")
        val run = game.play("open", "type /kill", "key alt+period", "key alt+period", "key alt+period")
        // Each press appends another last argument after a space, newest command first; the third
        // press comes back to 64, as only two commands are in the history.
        assertEquals(
            listOf("\"/kill 64\" cursor 8", "\"/kill 64 10\" cursor 11", "\"/kill 64 10 64\" cursor 14"),
            run.fields.takeLast(3),
        )
    }

    @Test
    fun `an abbreviation expands when the line is its name and a space`() {
        game.write("config.json", """{"abbreviations": {"gm": "gamemode creative"}}""")
        val run = game.play("open", "type /gmx ", "key ctrl+u", "type /gm ")
        assertEquals("\"/gmx \" cursor 5", run.fields[1])
        // Typing the space after /gm replaces the line with the expansion and keeps the space;
        // /gmx followed by a space is left alone.
        assertEquals("\"/gamemode creative \" cursor 19", run.fields.last())
    }

    @Test
    fun `the status indicator shows ZLE and ZLE RSEARCH`() {
        val run = game.play("open", "key ctrl+r")
        // The first ZLE text drawn is the plain indicator; in search mode the longer label is
        // drawn at the same height but starts further left, 250 against 298.
        assertEquals(listOf("298,216 \"ZLE\""), run.drawn.filter { "ZLE" in it }.take(1))
        assertTrue("250,216 \"ZLE RSEARCH\"" in run.drawn, run.drawn.toString())
    }

    @Test
    fun `ctrl-g clears navigation, yank and argument state`() {
        game.seedHistory("/tp Steve 10", "/give @p diamond 64")
        val run = game.play(
            "open", "type /", "key up", "key ctrl+g", "key up",
            "key ctrl+u", "type /kill", "key alt+period", "key alt+period", "key ctrl+g", "key alt+period",
            "key ctrl+w", "key ctrl+y", "key ctrl+g", "key alt+y",
        )
        // Without the reset the second Up would go on to the older /tp entry; after Ctrl-G it
        // starts over on the newest match.
        assertEquals("\"/give @p diamond 64\" cursor 19", run.fields[4])
        // After Ctrl-G, Alt-. starts again from the newest command's last argument, 64.
        assertEquals("\"/kill 64 10 64\" cursor 14", run.fields[10])
        // Alt-Y after Ctrl-G leaves the field as the yank left it, because the yank it would cycle
        // has been forgotten.
        assertEquals(run.fields[12], run.fields[14])
    }

    @Test
    fun `settings are clamped on start, written back and used`() {
        game.seedHistory("/time set day")
        game.write(
            "config.json",
            """{"historyLimit": 10, "searchResultLimit": 99, "lastArgumentHistoryLimit": 1, "inlineAutosuggestions": false,
               "abbreviations": {" tp ": "teleport", "": "/x"}}""",
        )
        val run = game.play("open", "type /t")
        val config = game.json("config.json")
        // Each limit is pulled into its range and written back: 10 up to 50, 99 down to 20, 1 up
        // to 5.
        assertEquals(listOf(50, 20, 5), listOf("historyLimit", "searchResultLimit", "lastArgumentHistoryLimit").map { config[it].asInt })
        // Names and expansions are trimmed and given a leading slash; the entry with an empty name
        // is dropped.
        assertEquals("""{"/tp":"/teleport"}""", config["abbreviations"].toString())
        assertFalse(config["inlineAutosuggestions"].asBoolean)
        // The last two draws are the typed text and the indicator, with no suggestion between
        // them, though /time set day would match /t.
        assertEquals(listOf("4,228 \"/t\"", "298,216 \"ZLE\""), run.drawn.takeLast(2))
    }
}
