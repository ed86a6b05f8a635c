// Stand-in for the ticketing service's API, which can't be reached from here: a small HTTP server
// on this machine answering GET user, accounts and accounts/{slug}/events from a JSON data file
// (stubs/api.json: each access token with its user, accounts and each account's events). Any other
// bearer token gets 401.
package api

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress

class ApiServer(data: File = File("stubs/api.json"), port: Int = 0) : Closeable {
    private val tokens = JsonParser.parseString(data.readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val user = tokens[token ?: ""]?.asJsonObject
            val path = exchange.requestURI.path.split('/').filter { it.isNotEmpty() }
            val body = when {
                user == null -> null
                path == listOf("user") -> user["user"]
                path == listOf("accounts") -> wrap(user["accounts"])
                path.size == 3 && path[0] == "accounts" && path[2] == "events" ->
                    user["events"].asJsonObject[path[1]]?.let(::wrap)
                else -> null
            }
            val bytes = body?.toString()?.toByteArray() ?: ByteArray(0)
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (user == null) 401 else if (body == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private fun wrap(data: JsonElement) = JsonObject().apply { add("data", data) }

    override fun close() = server.stop(0)
}
