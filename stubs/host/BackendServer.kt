/*
 * Stand-in for the app's backend server, which can't be had here. A small HTTP server on 127.0.0.1 (the
 * JDK's com.sun.net.httpserver and Gson) that answers the endpoints the app calls from its own data,
 * stubs/data/backend.json, with the audio files and icons made at start. Users, coins and purchases live
 * in memory for the run. Every reply carries statusCode and message; a refused request answers HTTP 200
 * with another statusCode, an unknown session token HTTP 510.
 * Alone (the README has the command): prints the base URL to give the app as -Dsyleto.base_url.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin

class BackendServer(port: Int = 0) {
    class User(val id: Int, val email: String, var password: String, var deviceToken: String) {
        var coin = 0
        val promoCodes = mutableSetOf<String>()
        val purchases = mutableListOf<Map<String, Any>>()
    }

    private class Item(val id: Int, val name: String, val file: String, val folder: Int = 0, val icon: String = "")

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val baseUrl = "http://127.0.0.1:${server.address.port}/"
    private val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    private val names: List<Item>
    private val folders: List<Item>
    private val greetings: List<Item>
    private val voicemails: List<Item>
    private val promoCodes = mutableMapOf<String, Int>()
    private val files = mutableMapOf<String, ByteArray>()

    val users = CopyOnWriteArrayList<User>()
    private val sessions = mutableMapOf<String, User>()
    /** What was asked of the server that needs no answer but a message: name requests, resets, support. */
    val requests = CopyOnWriteArrayList<String>()

    init {
        val data = gson.fromJson(javaClass.getResource("/backend.json")!!.readText(), JsonObject::class.java)
        fun items(list: Iterable<Any?>, folder: Int = 0) = list.map {
            val o = it as JsonObject
            Item(o["id"].asInt, o["name"].asString, o["file"]?.asString ?: "", folder, o["icon"]?.asString ?: "")
        }
        names = items(data["names"].asJsonArray)
        folders = items(data["folders"].asJsonArray)
        greetings = data["folders"].asJsonArray.flatMap { items((it as JsonObject)["files"].asJsonArray, it["id"].asInt) }
        voicemails = items(data["voicemails"].asJsonArray)
        data["promo_codes"].asJsonObject.entrySet().forEach { promoCodes[it.key] = it.value.asInt }
        // each part gets a tone of its own, so a merged file can be told apart by ear and by its samples
        names.forEach { files["name_file/" + it.file] = wav(tone(300.0 + 40 * it.id)) }
        greetings.forEach { files["greeting_file/" + it.file] = wav(tone(500.0 + 30 * it.id)) }
        voicemails.forEach { files["voicemail_file/" + it.file] = wav(tone(700.0 + 20 * it.id)) }
        folders.forEach { files["greeting_img/" + it.icon] = icon(Color.getHSBColor(it.id / 5f, 0.7f, 0.9f)) }
        files["privacy_policy"] = ("<html><body><h1>Privacy Policy</h1><p>We keep your email, your coins and your " +
            "purchases to run the app, and share them with no one.</p></body></html>").toByteArray()
        server.createContext("/") { exchange ->
            try {
                synchronized(this) { handle(exchange) }
            } catch (e: Exception) {
                e.printStackTrace()
                send(exchange, 500, reply(500, "Server error"))
            }
        }
    }

    fun start() = apply { server.start() }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        if (!path.startsWith("api/")) {
            val file = files[path] ?: return send(exchange, 404, reply(404, "Not found"))
            exchange.responseHeaders.add("Content-Type", when {
                path.endsWith(".wav") -> "audio/wav"
                path.endsWith(".png") -> "image/png"
                else -> "text/html"
            })
            exchange.sendResponseHeaders(200, file.size.toLong())
            exchange.responseBody.use { it.write(file) }
            return
        }
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body: Map<String, String> = if (exchange.requestMethod == "POST")
            gson.fromJson(exchange.requestBody.reader().readText(), Map::class.java)
                ?.entries?.associate { it.key.toString() to it.value.toString() } ?: emptyMap()
        else emptyMap()
        val answer = when (path.removePrefix("api/")) {
            "register" -> register(body)
            "login" -> login(body)
            "forgotPassword" -> forgotPassword(body)
            "allName" -> reply(200, "Names", names.map { listed(it) + ("is_selected" to false) })
            "requestName" -> noted("requestName", body["name"], "Request sent, the name will be added soon")
            "greetingFolders" -> reply(200, "Greeting folders", folders.map { listed(it) - "file" + ("icon" to it.icon) })
            "greetingFiles" -> reply(200, "Greeting files", greetings.filter { it.folder.toString() == query["greeting_id"] }
                .map { listed(it) + ("greeting_id" to it.folder) + ("is_selected" to false) })
            "voicemailFiles" -> reply(200, "Voicemail files", voicemails.map { listed(it) + ("is_selected" to false) })
            "mergeFiles" -> mergeFiles(query)
            else -> {
                val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim() ?: ""
                if (token.isEmpty()) return send(exchange, 401, reply(401, "Please log in first"))
                val user = sessions[token] ?: return send(exchange, 510, reply(510, "Session expired, please log in again"))
                when (path.removePrefix("api/")) {
                    "getProfile" -> reply(200, "Profile", profile(user, token))
                    "changePassword" -> changePassword(user, body)
                    "updateCoin" -> updateCoin(user, body)
                    "pastData" -> reply(200, "Purchased greetings", user.purchases)
                    "promoCode" -> promoCode(user, body["promo_code"] ?: "")
                    "support" -> noted("support from ${user.email}", body["message"], "Thanks, we will get back to you soon")
                    else -> return send(exchange, 404, reply(404, "Not found"))
                }
            }
        }
        send(exchange, 200, answer)
    }

    private fun register(body: Map<String, String>): Map<String, Any?> {
        val email = body["email"]?.trim() ?: ""
        if (email.isEmpty() || body["password"].isNullOrEmpty()) return reply(400, "Email and password are required")
        if (users.any { it.email.equals(email, ignoreCase = true) }) return reply(409, "This email is already registered")
        val user = User(users.size + 1, email, body["password"]!!, body["device_token"] ?: "")
        users.add(user)
        return session(user, "Registered")
    }

    private fun login(body: Map<String, String>): Map<String, Any?> {
        val user = users.find { it.email.equals(body["email"]?.trim(), ignoreCase = true) && it.password == body["password"] }
            ?: return reply(401, "Wrong email or password")
        user.deviceToken = body["device_token"] ?: ""
        return session(user, "Logged in")
    }

    private fun session(user: User, message: String): Map<String, Any?> {
        val token = UUID.randomUUID().toString()
        sessions[token] = user
        return reply(200, message, profile(user, token))
    }

    private fun profile(user: User, token: String) = mapOf(
        "id" to user.id, "name" to user.email.substringBefore("@"), "email" to user.email, "coin" to user.coin,
        "token" to token, "device_token" to user.deviceToken, "device_type" to 1, "role" to 2, "status" to 1,
        "created_at" to now, "updated_at" to now
    )

    private fun forgotPassword(body: Map<String, String>): Map<String, Any?> {
        val email = body["email"]?.trim() ?: ""
        if (users.none { it.email.equals(email, ignoreCase = true) }) return reply(404, "No account with this email")
        return noted("forgotPassword", email, "A link to reset your password is on its way to $email")
    }

    private fun changePassword(user: User, body: Map<String, String>): Map<String, Any?> {
        if (user.password != body["old_password"]) return reply(400, "Old password is incorrect")
        if (body["new_password"].isNullOrEmpty()) return reply(400, "Enter a new password")
        user.password = body["new_password"]!!
        return reply(200, "Password changed")
    }

    private fun noted(what: String, text: String?, message: String): Map<String, Any?> {
        if (text.isNullOrBlank()) return reply(400, "Nothing to send")
        requests.add("$what: $text")
        return reply(200, message)
    }

    private fun mergeFiles(query: Map<String, String>): Map<String, Any?> {
        val merged = merged(query) ?: return reply(404, "Unknown name, greeting or message")
        val user = users.find { it.id.toString() == query["user_id"] }
        val paid = user != null && user.purchases.any { it["audio_url"] == merged["audio_url"] }
        return reply(200, "Merged", merged["audio_url"]) + ("text_data" to merged["text"]) + ("download" to if (paid) 1 else 0)
    }

    /** Joins the name's, the greeting's and the voicemail's audio into one file; null for an unknown id. */
    private fun merged(ids: Map<String, String>): Map<String, Any>? {
        val name = names.find { it.id.toString() == ids["name_id"] } ?: return null
        val greeting = greetings.find { it.id.toString() == ids["greetingFile_id"] } ?: return null
        val voicemail = voicemails.find { it.id.toString() == ids["voicemail_id"] } ?: return null
        val path = "merged/%s_%s_%s".format(name.file, greeting.file, voicemail.file).replace(".wav", "") + ".wav"
        files.getOrPut(path) {
            wav(samples(files["greeting_file/" + greeting.file]!!) + samples(files["name_file/" + name.file]!!) +
                samples(files["voicemail_file/" + voicemail.file]!!))
        }
        return mapOf("audio_url" to baseUrl + path, "text" to "${greeting.name}! ${name.name} ${voicemail.name}",
            "name_id" to name.id, "greetingFile_id" to greeting.id, "voicemail_id" to voicemail.id)
    }

    private fun updateCoin(user: User, body: Map<String, String>): Map<String, Any?> {
        val coin = body["coin"]?.toIntOrNull()?.takeIf { it > 0 } ?: return reply(400, "Invalid coin amount")
        when (body["type"]) {
            "0" -> user.coin += coin
            "1" -> {
                val merged = merged(body) ?: return reply(404, "Unknown name, greeting or message")
                if (user.coin < coin) return reply(400, "Insufficient coins")
                user.coin -= coin
                user.purchases.add(merged)
            }
            else -> return reply(400, "Unknown type")
        }
        return reply(200, "Coins updated")
    }

    private fun promoCode(user: User, code: String): Map<String, Any?> {
        val coins = promoCodes[code] ?: return reply(404, "Invalid promo code")
        if (!user.promoCodes.add(code)) return reply(409, "Promo code already used")
        user.coin += coins
        return reply(200, "$coins coins added", coins)
    }

    private fun listed(item: Item) = mapOf("id" to item.id, "name" to item.name, "file" to item.file, "status" to 1,
        "created_at" to now, "updated_at" to now)

    private fun reply(statusCode: Int, message: String, data: Any? = null): Map<String, Any?> =
        mapOf("statusCode" to statusCode, "message" to message, "data" to data)

    private fun send(exchange: HttpExchange, code: Int, answer: Map<String, Any?>) {
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        private const val RATE = 8000

        /** One server for the whole run on a free port, with the app pointed at it (tests and the start command). */
        val shared: BackendServer by lazy {
            BackendServer().start().also { System.setProperty("syleto.base_url", it.baseUrl) }
        }

        private fun tone(hertz: Double) = ShortArray(RATE * 2 / 5) { (6000 * sin(2 * PI * hertz * it / RATE)).toInt().toShort() }

        /** 16-bit mono PCM at 8 kHz in a WAV file. */
        fun wav(samples: ShortArray): ByteArray {
            val out = ByteBuffer.allocate(44 + samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
            out.put("RIFF".toByteArray()).putInt(36 + samples.size * 2).put("WAVEfmt ".toByteArray())
            out.putInt(16).putShort(1).putShort(1).putInt(RATE).putInt(RATE * 2).putShort(2).putShort(16)
            out.put("data".toByteArray()).putInt(samples.size * 2)
            samples.forEach { out.putShort(it) }
            return out.array()
        }

        fun samples(wav: ByteArray): ShortArray {
            val data = ByteBuffer.wrap(wav, 44, wav.size - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            return ShortArray(data.remaining()).also { data.get(it) }
        }

        private fun icon(color: Color): ByteArray {
            val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB)
            image.createGraphics().apply { this.color = color; fillOval(4, 4, 56, 56); dispose() }
            return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }
    }
}

/** Starts the stand-in alone on 127.0.0.1 (port: the first argument, else 8080) until stopped. */
fun main(args: Array<String>) {
    val server = BackendServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("Backend stand-in serving ${server.baseUrl} (give the app -Dsyleto.base_url=${server.baseUrl})")
}
