// Stand-in server routes (not the real server): wallet and red packets. /finance/** (wallet,
// ledger, payment password, bank cards, withdrawals, recharges, check-in) and /red-packet/**,
// on per-user wallets kept in cents. A repeated requestId gets the first answer again.
package stub

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

class FinanceRoutes(private val state: StubState) : StubRoutes {
    val balances = HashMap<Long, Long>()
    private val ledger = HashMap<Long, MutableList<JSONObject>>()
    private val paymentPasswords = HashMap<Long, String>()
    private val cards = LinkedHashMap<Long, JSONObject>()
    private val withdrawals = ArrayList<JSONObject>()
    private val recharges = ArrayList<JSONObject>()
    private val checkins = HashSet<String>()
    private val packets = HashMap<Long, JSONObject>()
    private val done = HashMap<String, MockResponse>()
    val policy: JSONObject = JSONObject().put("minAmountCents", 100).put("maxAmountCents", 5_000_000)
        .put("methods", JSONArray().put("BANK").put("QR"))
    val channels: JSONArray = JSONArray()
        .put(JSONObject().put("id", "bank").put("name", "Bank transfer"))
        .put(JSONObject().put("id", "qr").put("name", "QR payment"))
    var checkinRewardCents = 100L

    /** Adds [cents] (negative to take) to the wallet of [userId] with a ledger entry. */
    fun credit(userId: Long, cents: Long, type: String, remark: String) = synchronized(state) {
        val balance = balances.getOrDefault(userId, 0L) + cents
        balances[userId] = balance
        ledger.getOrPut(userId) { ArrayList() }.add(0, JSONObject().put("id", state.nextId()).put("type", type)
            .put("amountCents", cents).put("balanceAfterCents", balance).put("remark", remark).put("createdAt", System.currentTimeMillis()))
    }

    override fun handle(req: RecordedRequest, user: StubUser?): MockResponse? = synchronized(state) {
        val route = req.route
        if (!route.startsWith("/finance/") && !route.startsWith("/red-packet/")) return@synchronized null
        val uid = user?.id ?: return@synchronized null
        val body = if (req.method == "GET") JSONObject() else req.json()
        val key = body.optString("requestId").takeIf { it.isNotEmpty() }?.let { "$uid/${req.method} $route/$it" }
        key?.let { done[it] }?.let { return@synchronized it }
        answer(req, user, body)?.also { if (key != null) done[key] = it }
    }

    private fun answer(req: RecordedRequest, user: StubUser, body: JSONObject): MockResponse? {
        val uid = user.id
        val status = req.query("status").orEmpty()
        req.match("GET", "/finance/wallet")?.let {
            return ok(JSONObject().put("balanceCents", balances.getOrDefault(uid, 0L)).put("currency", "CNY"))
        }
        req.match("GET", "/finance/wallet/ledger")?.let { return ok(page(req, ledger[uid].orEmpty())) }
        req.match("GET", "/finance/payment-password")?.let { return ok(JSONObject().put("set", uid in paymentPasswords)) }
        req.match("PUT", "/finance/payment-password")?.let {
            val pw = body.optString("newPaymentPassword")
            if (body.optString("currentAccountPassword") != user.password) return fail(400, "登录密码错误")
            if (!pw.matches(Regex("\\d{6}"))) return fail(400, "支付密码须为6位数字")
            paymentPasswords[uid] = pw
            return ok(JSONObject().put("set", true))
        }
        req.match("GET", "/finance/bank-cards")?.let { return ok(JSONArray(cards.values.filter { it.optLong("userId") == uid })) }
        req.match("POST", "/finance/bank-cards")?.let {
            if (body.optString("cardNumber").isEmpty()) return fail(400, "`cardNumber` required")
            val card = JSONObject(body.toString()).put("id", state.nextId()).put("userId", uid)
            card.remove("requestId")
            cards[card.getLong("id")] = card
            return ok(card)
        }
        req.match("PUT", "/finance/bank-cards/(\\d+)")?.let { (id) ->
            val card = cards[id.toLong()]?.takeIf { it.optLong("userId") == uid } ?: return fail(404, "银行卡不存在")
            body.keys().forEach { k -> if (k != "requestId" && k != "id" && k != "userId") card.put(k, body.get(k)) }
            return ok(card)
        }
        req.match("DELETE", "/finance/bank-cards/(\\d+)")?.let { (id) ->
            if (cards[id.toLong()]?.optLong("userId") != uid) return fail(404, "银行卡不存在")
            cards.remove(id.toLong())
            return ok()
        }
        req.match("GET", "/finance/withdrawal-policy")?.let { return ok(policy) }
        req.match("GET", "/finance/withdrawals")?.let {
            return ok(page(req, withdrawals.filter { it.getLong("userId") == uid && (status.isEmpty() || it.getString("status") == status) }.reversed()))
        }
        req.match("POST", "/finance/withdrawals")?.let {
            val amount = body.optLong("amountCents")
            val method = body.optString("payoutMethod")
            when {
                uid !in paymentPasswords -> return fail(400, "请先设置支付密码")
                paymentPasswords[uid] != body.optString("paymentPassword") -> return fail(400, "支付密码错误")
                amount < policy.getLong("minAmountCents") || amount > policy.getLong("maxAmountCents") -> return fail(400, "金额超出限额")
                amount > balances.getOrDefault(uid, 0L) -> return fail(400, "余额不足")
                method.equals("BANK", true) && cards[body.optString("bankCardId").toLongOrNull()]?.optLong("userId") != uid -> return fail(400, "银行卡不存在")
                !method.equals("BANK", true) && state.media[body.optString("payoutQrMediaId")]?.ownerId != uid -> return fail(400, "收款码不存在")
            }
            val w = JSONObject().put("id", state.nextId()).put("userId", uid).put("amountCents", amount).put("payoutMethod", method)
                .put("bankCardId", body.opt("bankCardId")).put("payoutQrMediaId", body.opt("payoutQrMediaId"))
                .put("status", "PENDING").put("createdAt", System.currentTimeMillis())
            withdrawals += w
            credit(uid, -amount, "WITHDRAW", "withdrawal ${w.getLong("id")}")
            return ok(w)
        }
        req.match("GET", "/finance/recharge/channels")?.let { return ok(channels) }
        req.match("GET", "/finance/recharge/channels/([^/]+)/qr")?.let { (id) ->
            val channel = channel(id) ?: return fail(404, "渠道不存在")
            return ok(JSONObject().put("channelId", id).put("name", channel.getString("name")).put("payload", "stub-pay:$id:${user.id}"))
        }
        req.match("GET", "/finance/recharges")?.let {
            return ok(page(req, recharges.filter { it.getLong("userId") == uid && (status.isEmpty() || it.getString("status") == status) }.reversed()))
        }
        req.match("POST", "/finance/recharges")?.let {
            if (body.optLong("amountCents") <= 0) return fail(400, "金额无效")
            if (channel(body.optString("channelId")) == null) return fail(400, "渠道不存在")
            if (state.media[body.optString("proofMediaId")]?.ownerId != uid) return fail(400, "凭证不存在")
            val r = JSONObject().put("id", state.nextId()).put("userId", uid).put("amountCents", body.optLong("amountCents"))
                .put("channelId", body.optString("channelId")).put("proofMediaId", body.optString("proofMediaId"))
                .put("remark", body.optString("remark")).put("status", "PENDING").put("createdAt", System.currentTimeMillis())
            recharges += r
            return ok(r)
        }
        req.match("POST", "/finance/checkin")?.let {
            val day = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date())
            if (!checkins.add("$uid/$day")) return fail(400, "今日已签到")
            credit(uid, checkinRewardCents, "CHECKIN", "check-in $day")
            return ok(JSONObject().put("rewardCents", checkinRewardCents).put("balanceCents", balances[uid]))
        }
        req.match("POST", "/red-packet/send")?.let { return sendPacket(uid, body) }
        req.match("GET", "/red-packet/([^/]+)")?.let { (id) ->
            return packets[id.toLongOrNull()]?.let { ok(it) } ?: fail(404, "红包不存在")
        }
        req.match("POST", "/red-packet/([^/]+)/grab")?.let { (id) -> return grab(uid, packets[id.toLongOrNull()] ?: return fail(404, "红包不存在")) }
        return null
    }

    private fun channel(id: String) = (0 until channels.length()).map { channels.getJSONObject(it) }.firstOrNull { it.getString("id") == id }

    private fun sendPacket(uid: Long, body: JSONObject): MockResponse {
        val amount = body.optLong("amountCents")
        val count = body.optInt("count", 1)
        val group = body.has("groupId") && !body.isNull("groupId")
        when {
            amount <= 0 || count <= 0 || amount < count -> return fail(400, "红包金额或个数无效")
            !group && !body.has("recvId") -> return fail(400, "`recvId` or `groupId` required")
            amount > balances.getOrDefault(uid, 0L) -> return fail(400, "余额不足")
            uid in paymentPasswords && paymentPasswords[uid] != body.optString("paymentPassword") -> return fail(400, "支付密码错误")
        }
        val p = JSONObject().put("packetId", state.nextId()).put("senderId", uid).put("amountCents", amount).put("count", count)
            .put("remainingCents", amount).put("remainingCount", count).put("greeting", body.optString("greeting"))
            .put("grabs", JSONArray()).put("createdAt", System.currentTimeMillis())
        if (group) p.put("groupId", body.getLong("groupId")) else p.put("recvId", body.getLong("recvId"))
        packets[p.getLong("packetId")] = p
        credit(uid, -amount, "RED_PACKET_SEND", "red packet ${p.getLong("packetId")}")
        return ok(p)
    }

    private fun grab(uid: Long, p: JSONObject): MockResponse {
        val grabs = p.getJSONArray("grabs")
        val left = p.getInt("remainingCount")
        when {
            p.has("recvId") && p.getLong("recvId") != uid -> return fail(400, "这不是发给你的红包")
            (0 until grabs.length()).any { grabs.getJSONObject(it).getLong("userId") == uid } -> return fail(400, "已经抢过了")
            left == 0 -> return fail(400, "红包已抢完")
        }
        // Even split, the last grab takes the rest.
        val cents = if (left == 1) p.getLong("remainingCents") else p.getLong("remainingCents") / left
        grabs.put(JSONObject().put("userId", uid).put("amountCents", cents).put("at", System.currentTimeMillis()))
        p.put("remainingCents", p.getLong("remainingCents") - cents).put("remainingCount", left - 1)
        credit(uid, cents, "RED_PACKET_GRAB", "red packet ${p.getLong("packetId")}")
        return ok(JSONObject().put("packetId", p.getLong("packetId")).put("amountCents", cents))
    }
}
