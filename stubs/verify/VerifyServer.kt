// Stand-in for the verify server, which can't be had here: GET /verify?package=P answers P's
// entry in answers with 200, or 404 when P has none.
package verify

import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class VerifyServer(port: Int) {

    /** Answer json by app package. */
    val answers = ConcurrentHashMap<String, String>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/verify") { exchange ->
            val pkg = (exchange.requestURI.query ?: "").substringAfter("package=").substringBefore('&')
            val body = answers[pkg]?.toByteArray()
            exchange.sendResponseHeaders(if (body == null) HttpURLConnection.HTTP_NOT_FOUND else HttpURLConnection.HTTP_OK, body?.size?.toLong() ?: -1)
            if (body != null) exchange.responseBody.write(body)
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
