package moe.s4a.chatzle

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Starts the game as the README does (the launcher stand-in over target/classes and the
 * dependencies), one JVM a launch, and plays console input into it.
 */
class Game(private val dir: Path) {
    class Run(val output: List<String>, val exitCode: Int) {
        /** The field after each input line: text and cursor (and selection), as the console prints it. */
        val fields: List<String> get() = output.filter { it.startsWith("[screen]") }.map { it.removePrefix("[screen] chat field ") }
        val chat: List<String> get() = output.filter { it.startsWith("[chat] ") }.map { it.removePrefix("[chat] ") }
        val server: List<String> get() = output.filter { it.startsWith("[server] ") }.map { it.removePrefix("[server] ") }
        val drawn: List<String> get() = output.filter { it.startsWith("[draw] ") }.map { it.removePrefix("[draw] ") }
    }

    fun file(name: String): Path = dir.resolve("config/chatzle/$name")

    fun json(name: String): JsonObject = JsonParser.parseString(Files.readString(file(name))).asJsonObject

    fun write(name: String, contents: String) {
        Files.createDirectories(file(name).parent)
        Files.writeString(file(name), contents)
    }

    /** History entries for singleplayer, oldest first, a minute apart up to now. */
    fun seedHistory(vararg commands: String) {
        val now = System.currentTimeMillis()
        val entries = commands.mapIndexed { index, command ->
            """{"command": "$command", "server": "singleplayer", "lastUsedEpochMillis": ${now - (commands.size - index) * 60_000L}, "useCount": 1}"""
        }
        write("history.json", """{"version": 1, "entries": [${entries.joinToString(",")}]}""")
    }

    /** Input lines; a function among them runs once every line before it has been handled. */
    fun play(vararg script: Any): Run {
        val classPath = "target/classes" + File.pathSeparator + Files.readString(Path.of("target/classpath.txt")).trim()
        val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
        val process = ProcessBuilder(java, "-cp", classPath, "net.fabricmc.loader.launch.Launcher", "--gameDir", dir.toString())
            .redirectErrorStream(true)
            .start()
        val output = CopyOnWriteArrayList<String>()
        val reader = thread { process.inputStream.bufferedReader().forEachLine { output += it } }
        val input = process.outputStream.bufferedWriter()
        var sent = 0
        for (step in script) {
            if (step is String) {
                input.write(step + "\n")
                sent++
                continue
            }
            input.flush()
            while (process.isAlive && output.count { it.startsWith("[screen]") } < sent) {
                Thread.sleep(10)
            }
            @Suppress("UNCHECKED_CAST")
            (step as () -> Unit)()
        }
        input.close()
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly()
        }
        reader.join()
        return Run(output, process.waitFor())
    }

    companion object {
        /** Opens the chat, types the line and sends it with Enter. */
        fun send(line: String) = arrayOf("open", "type $line", "key enter")
    }
}
