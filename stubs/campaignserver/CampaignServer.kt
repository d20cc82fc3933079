// Stand-in for the campaign server: holds the campaigns of a data file (stubs/campaigns.json) and
// answers, on a loopback port, the paths that ApiManager calls.
package campaignserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * [port] 0 takes any free port; [address] says which one.
 */
class CampaignServer(dataFile: File, port: Int) {

    private val data = JSONObject(dataFile.readText())
    private val campaigns = data.getJSONArray("campaigns").let { list ->
        (0 until list.length()).map { list.getJSONObject(it) }
    }.associateBy { it.getJSONObject("meta").getString("campaign_id") }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val address get() = "http://${server.address.hostString}:${server.address.port}/"

    init {
        server.createContext("/v3/campaigns/inapp/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/v3/campaigns/inapp/")
        // Only the stats path uses the request body; sync and payload answers ignore it, so every
        // caller gets the same campaigns and payloads.
        val body = exchange.requestBody.bufferedReader().readText()
        val (status, response) = when {
            exchange.requestMethod == "POST" && path == "live" -> 200 to JSONObject()
                .put("sync_interval", data.getLong("sync_interval"))
                .put("min_delay_btw_inapps", data.getLong("min_delay_btw_inapps"))
                .put("campaigns", JSONArray(campaigns.values.map { it.getJSONObject("meta") }))
            exchange.requestMethod == "POST" && path == "live/stats" -> {
                val batchId = exchange.requestHeaders.getFirst("MOE-INAPP-BATCH-ID").orEmpty()
                println("campaign server: stats of batch $batchId: ${JSONObject(body)}")
                200 to JSONObject()
            }
            exchange.requestMethod == "POST" && path.startsWith("live/") || exchange.requestMethod == "GET" && path.startsWith("test/") -> {
                val id = path.substringAfter('/')
                campaigns[id]?.let { 200 to it.getJSONObject("payload") }
                    ?: (404 to JSONObject().put("message", "no campaign $id"))
            }
            else -> 404 to JSONObject().put("message", "no path ${exchange.requestMethod} $path")
        }
        val bytes = response.toString().toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
