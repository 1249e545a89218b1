// Stand-in for the backend and its UPI gateway: opening an order's payment link marks it paid
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class StubServer {
    private class Order(val amount: Int, var paid: Boolean = false, var confirmed: Boolean = false)

    private val orders = ConcurrentHashMap<String, Order>()
    val wallets = ConcurrentHashMap<Int, Int>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/api/payment/create") { authorized(it, ::create) }
        server.createContext("/api/payment/success") { authorized(it, ::confirm) }
        server.createContext("/pay/") { orders[it.id]?.paid = true; reply(it, 200, "Paid") }
        server.createContext("/check/") { ex ->
            val paid = orders[ex.id]?.paid ?: return@createContext reply(ex, 404, "No such order")
            reply(ex, 200, mapOf("status" to if (paid) "SUCCESS" else "PENDING", "order_id" to ex.id))
        }
        server.start()
    }

    private val HttpExchange.id get() = requestURI.path.substringAfterLast('/')

    private fun authorized(ex: HttpExchange, handle: (JsonObject) -> Pair<Int, Any>) {
        val (code, body) = if (ex.requestHeaders.getFirst("Authorization").isNullOrBlank()) {
            401 to mapOf("message" to "Token required")
        } else handle(JsonParser.parseString(ex.requestBody.reader().readText()).asJsonObject)
        reply(ex, code, body)
    }

    private fun create(request: JsonObject): Pair<Int, Any> {
        val amount = request.get("amount").asInt
        if (amount <= 0) return 200 to mapOf("message" to "Enter an amount above zero")
        val id = "ORD" + (orders.size + 1)
        orders[id] = Order(amount)
        return 200 to mapOf("gatewayResponse" to mapOf("result" to mapOf(
            "orderId" to id, "payment_url" to "${url}pay/$id", "check_link" to "${url}check/$id"
        )))
    }

    private fun confirm(request: JsonObject): Pair<Int, Any> {
        val order = orders[request.get("orderId").asString]
        if (order == null || !order.paid || order.confirmed || order.amount != request.get("amount").asInt) {
            return 400 to mapOf("success" to false, "message" to "Not paid or already confirmed")
        }
        order.confirmed = true
        return 200 to mapOf("success" to true, "balance" to wallets.merge(request.get("userId").asInt, order.amount, Int::plus))
    }

    private fun reply(ex: HttpExchange, code: Int, body: Any) {
        val bytes = Gson().toJson(body).toByteArray()
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
