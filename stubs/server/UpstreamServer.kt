// Stand-in for the SDK's own server (the upstream end of MessageCourier), which cannot be had
// here: a small HTTP server on this machine that accepts every POST, keeps its path and body in
// order for the caller to read, and answers 200 with {"status":"ok"}. While `failing` is set it
// answers 503 instead, as a server that is down would.
package server

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class UpstreamServer(port: Int) : AutoCloseable {
    data class Received(val path: String, val body: String)

    private val http = HttpServer.create(InetSocketAddress("localhost", port), 0)
    private val received = CopyOnWriteArrayList<Received>()

    @Volatile
    var failing = false

    init {
        http.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val answer = if (failing) 503 to """{"status":"unavailable"}""" else {
                received.add(Received(exchange.requestURI.path, body))
                200 to """{"status":"ok"}"""
            }
            val bytes = answer.second.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(answer.first, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        http.start()
    }

    fun received(): List<Received> = received.toList()

    override fun close() = http.stop(0)
}
