/*
 * Stand-in for the game's server (not the real one, which can't be had here): the JDK's HttpServer on
 * 127.0.0.1 and a free port, keeping users, tokens, SMS codes, orders, gifts, questions and chat messages
 * in memory and answering every path the SDK calls from what it was sent. Used by the tests, the example
 * and the README's start command only.
 */
package com.example.game.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class GameServerStub {

    /** A form-encoded request: its parameters and the user whose token came with it. */
    class Call(val path: String, val params: Map<String, String>, val user: User?) {
        fun param(key: String): String = params[key] ?: ""
        fun needUser(): User = user ?: fail("not signed in", 401)
    }

    class Failure(val code: Int, override val message: String) : RuntimeException(message)

    data class User(
        val userid: String,
        var username: String,
        var password: String = "",
        var token: String = "",
        var isRegister: Boolean = false,
        var mLogInType: String = "",
        var phone: String = "",
    )

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = ConcurrentHashMap<String, (Call) -> Any?>()
    private val gson = Gson()
    private val ids = AtomicInteger(1000)

    val users = ConcurrentHashMap<String, User>()
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** Every request the SDK sent, newest last: path and parameters. */
    val requests: MutableList<Pair<String, Map<String, String>>> = java.util.Collections.synchronizedList(ArrayList())

    fun nextId(): String = ids.incrementAndGet().toString()

    fun newUser(name: String, type: String = ""): User {
        val id = nextId()
        return User(id, name, token = "token-$id-${System.nanoTime()}", isRegister = true, mLogInType = type)
            .also { users[id] = it }
    }

    /** The JSON a signed-in user is answered with (AuthUser's fields). */
    fun userJson(u: User): Map<String, Any> = mapOf(
        "userid" to u.userid, "username" to u.username, "token" to u.token,
        "isRegister" to u.isRegister, "mLogInType" to u.mLogInType,
    )

    fun route(path: String, handler: (Call) -> Any?) {
        routes[path] = handler
    }

    fun start(): GameServerStub {
        server.createContext("/") { ex -> handle(ex) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val query = ex.requestURI.rawQuery.orEmpty()
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val params = parse(query) + parse(body)
        val path = ex.requestURI.path
        requests.add(path to params)
        val user = params["token"]?.let { t -> users.values.firstOrNull { it.token == t && t.isNotEmpty() } }
        val handler = routes[path]
        val answer: Map<String, Any?> = try {
            if (handler == null) fail("unknown path $path", 404)
            val data = handler(Call(path, params, user))
            if (data == null) mapOf("code" to 0, "msg" to "ok") else mapOf("code" to 0, "msg" to "ok", "data" to data)
        } catch (f: Failure) {
            mapOf("code" to f.code, "msg" to f.message)
        }
        val isPage = path.endsWith(".html")
        val bytes = (if (isPage) "<html><body>$path</body></html>" else gson.toJson(answer)).toByteArray()
        ex.responseHeaders.add("Content-Type", if (isPage) "text/html; charset=utf-8" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun parse(s: String): Map<String, String> = s.split("&").filter { it.contains("=") }.associate {
        val (k, v) = it.split("=", limit = 2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    /** What /config answers: the pay switches and the two configuration objects; tests may change them. */
    var isOnPNon = false
    var isOnP = true
    var gameApiUrl = mutableMapOf(
        "fbId" to "100000000000001", "fbToken" to "stand-in-client-token",
        "googleClientId" to "stand-in.apps.googleusercontent.com", "mAppKey" to "",
    )
    var gameBackground = mutableMapOf(
        "gamePackageDes" to "Claim your gift bags here",
        "rolErrorContent" to "Enter the game and pick a role first",
    )

    init {
        route("/config") {
            mapOf("isOnPNon" to isOnPNon, "isOnP" to isOnP, "gameApiUrl" to gameApiUrl, "gameBackground" to gameBackground)
        }
    }

    // sign_in: guest, sign-up, SMS codes and phone, token and third-party sign-in.
    private val smsCodes = ConcurrentHashMap<String, String>()
    private val thirdUsers = ConcurrentHashMap<String, User>()

    /** The last SMS code sent to [phone] (as the player typed it), for tests and the example. */
    fun smsCode(phone: String): String? = smsCodes[phone]

    init {
        route("/tourist") { userJson(newUser("guest" + nextId(), "guest")) }
        route("/register") { c ->
            val name = c.param("user")
            if (users.values.any { it.username == name }) fail("account $name is taken")
            if (c.param("pass") != c.param("verify")) fail("the passwords differ")
            userJson(newUser(name, "account").also { it.password = c.param("pass") })
        }
        route("/sms") { c ->
            val code = (100000..999999).random().toString()
            smsCodes[c.param("user")] = code
            println("sms code for ${c.param("sms_area")} ${c.param("user")}: $code")
            mapOf("time" to 60)
        }
        route("/mobile") { c ->
            val number = c.param("user")
            if (smsCodes[number] != c.param("code")) fail("wrong code")
            smsCodes.remove(number)
            val phone = "+" + c.param("sms_area").removePrefix("+") + " " + number
            userJson(users.values.firstOrNull { it.phone == phone } ?: newUser(phone, "mobile").also { it.phone = phone })
        }
        route("/tokenLogin") { c ->
            val token = c.param("user_token")
            userJson(users.values.firstOrNull { token.isNotEmpty() && it.token == token } ?: fail("sign-in expired"))
        }
        route("/thirdLogin") { c ->
            val type = c.param("type")
            userJson(thirdUsers.getOrPut(type + ":" + c.param("userId")) { newUser(c.param("displayName"), type) })
        }
    }

    /** A web pay channel: the name its row shows and its payType, which is also the mode /pay answers. */
    data class PayChannel(val name: String, val payType: String)

    /** The channels /payments offers (WellerMode's strings); tests and the example may change them. */
    val payChannels = mutableListOf(
        PayChannel("Bank card", "browser"),
        PayChannel("Wallet", "yxpay"),
        PayChannel("Web checkout", "custom"),
    )

    /** Orders made by /pay, by id: the DealParam fields sent and `status` (open, then paid). */
    val payOrders = ConcurrentHashMap<String, MutableMap<String, String>>()

    init {
        route("/payments") { call ->
            val money = call.param("money")
            if ((money.toDoubleOrNull() ?: 0.0) <= 0.0) fail("invalid amount: $money")
            mapOf("money" to money, "list" to payChannels)
        }
        route("/pay") { call ->
            val mode = call.param("payType")
            if (mode != "gopay" && payChannels.none { it.payType == mode }) fail("unknown pay type: $mode")
            val id = nextId()
            payOrders[id] = HashMap(call.params - "token").apply { put("status", "open") }
            mapOf("mode" to mode, "url" to "$baseUrl/order/$id.html", "referer" to "", "order" to id)
        }
        route("/googleVerify") { call ->
            val order = payOrders[call.param("order")] ?: fail("no such order")
            if (call.param("purchaseToken").isEmpty()) fail("no purchase token")
            order["status"] = "paid"
            order["purchaseToken"] = call.param("purchaseToken")
            null
        }
    }

    /** A gift pack every signed-in player can claim. */
    data class Gift(val id: String, val name: String, val info: String)

    /** A banner of the gift page: `type` web (browser) or webview (in-app page) opens `url`. */
    data class GiftBanner(val id: String, val type: String, val url: String, val title: String)

    /** The gift list of `/package`; tests may add. */
    val gifts: MutableList<Gift> = java.util.concurrent.CopyOnWriteArrayList(listOf(
        Gift("g1", "Starter pack", "500 gold and 5 potions"),
        Gift("g2", "Weekly pack", "A rare mount for 7 days"),
    ))

    /** The banners of `/packageGameBanner`; tests may change them. */
    val giftBanners: MutableList<GiftBanner> = java.util.concurrent.CopyOnWriteArrayList(listOf(
        GiftBanner("b1", "webview", "$baseUrl/gift/event.html", "Summer event"),
        GiftBanner("b2", "web", "$baseUrl/gift/news.html", "News"),
    ))

    /** Claimed codes by "userid/giftId": made on the first claim, answered again after. */
    val giftCodes = ConcurrentHashMap<String, String>()

    init {
        // yz: gifts the player has not claimed yet; vip: gifts claimed.
        route("/package") { call ->
            val u = call.needUser()
            val claimed = gifts.count { giftCodes.containsKey("${u.userid}/${it.id}") }
            mapOf("gift" to gifts.toList(), "user" to mapOf("yz" to gifts.size - claimed, "vip" to claimed))
        }
        route("/packageGameBanner") { mapOf("list" to giftBanners.toList()) }
        route("/getGift") { call ->
            val u = call.needUser()
            val id = call.param("id")
            if (gifts.none { it.id == id }) fail("no such gift")
            mapOf("id" to id, "code" to giftCodes.getOrPut("${u.userid}/$id") { "GIFT-$id-${nextId()}" })
        }
    }

    /** A public service question; `description` is its answer. */
    data class Question(val question_id: String, val title: String, val description: String)

    /** The service questions (FAQ): 25, so the list has three pages of 10. */
    val questions: MutableList<Question> = java.util.Collections.synchronizedList((1..25).map {
        val topic = listOf("account", "payment", "gift", "login", "password")[it % 5]
        Question("q$it", "Question $it about $topic", "Answer $it: how to solve the $topic problem.")
    }.toMutableList())

    init {
        // `page` (from 1) → that page of 10; an empty page answers no data.
        route("/serviceQuestionList") { call ->
            val page = questions.toList().drop((call.param("page").toInt() - 1) * 10).take(10)
            if (page.isEmpty()) null else mapOf("list" to page)
        }
        route("/serviceQuestionSearch") { call ->
            mapOf("list" to questions.filter { it.title.contains(call.param("keyword"), ignoreCase = true) })
        }
        route("/serviceQuestionDetail") { call ->
            questions.firstOrNull { it.question_id == call.param("question_id") } ?: fail("no such question")
        }
    }

    // ---- chat: messages per user in memory; tests and the example drive the service side
    // with addServiceMessage and markRead.

    /** A chat message, in the JSON form of the SDK's ChatListBean. type: txt, img, video, emj, more, question. */
    data class ChatMsg(
        val chatId: String,
        val isOnUserId: Boolean,
        val type: String,
        val content: String,
        val title: String = "",
        val description: String = "",
        val questionId: String = "",
        val video: String = "",
        val serviceNick: String? = null,
        val avatarImages: String? = null,
        val dateStr: String = java.text.SimpleDateFormat("MM-dd HH:mm", java.util.Locale.US).format(java.util.Date()),
        var read: String = "0",
        var readContent: String = "Unread",
    )

    /** A question linked to a "more" message; a pick of it is answered with [answer]. */
    class ChatQuest(val id: String, val title: String, val answer: String)

    var chatServiceName = "Service"
    var chatServiceAvatar = ""
    var chatGreeting = "Hello, how can we help you?"
    val chats = ConcurrentHashMap<String, MutableList<ChatMsg>>()
    val chatQuests = ConcurrentHashMap<String, List<ChatQuest>>()
    private val chatPage = 20

    fun chatOf(userid: String): MutableList<ChatMsg> =
        chats.getOrPut(userid) { java.util.Collections.synchronizedList(ArrayList()) }

    /**
     * Adds a message from the service to [userid]'s chat. For a video, [content] is the cover and
     * [video] the path; for kind "more", [questions] (title → answer) are linked to it.
     */
    fun addServiceMessage(
        userid: String, kind: String, content: String, title: String = "", description: String = "",
        video: String = "", questions: Map<String, String> = emptyMap(),
    ): ChatMsg {
        val qid = if (questions.isEmpty()) "" else nextId().also { id ->
            chatQuests[id] = questions.map { ChatQuest(nextId(), it.key, it.value) }
        }
        return ChatMsg(nextId(), false, kind, content, title, description, qid, video, chatServiceName, chatServiceAvatar)
            .also { chatOf(userid).add(it) }
    }

    /** The service reads every message [userid] sent. */
    fun markRead(userid: String) = chatOf(userid).filter { it.isOnUserId }.forEach {
        it.read = "1"
        it.readContent = "Read"
    }

    /** The service's card with [list] and the read marks (the SDK's OnLineBean). */
    private fun chatAnswer(list: List<ChatMsg>, read: Map<String, String>? = null) = mapOf(
        "serviceName" to chatServiceName, "avatar" to chatServiceAvatar, "greeting" to chatGreeting,
        "list" to list, "read" to read,
    )

    init {
        // The latest page, or the page before the message `before`.
        route("/chatHistory") { call ->
            val all = chatOf(call.needUser().userid).toList()
            val end = all.indexOfFirst { it.chatId == call.param("before") }.let { if (it < 0) all.size else it }
            chatAnswer(all.subList(maxOf(0, end - chatPage), end))
        }
        // The messages after `after` (all when unknown), and which of `unread` the service has read.
        route("/chatPoll") { call ->
            val all = chatOf(call.needUser().userid).toList()
            val unread = call.param("unread").split(",")
            chatAnswer(
                all.drop(all.indexOfFirst { it.chatId == call.param("after") } + 1),
                all.filter { it.chatId in unread && it.read == "1" }.associate { it.chatId to it.readContent },
            )
        }
        // Stores the player's text; a picked question (`questionId`) is answered by the service.
        route("/chatSend") { call ->
            val userid = call.needUser().userid
            val msg = ChatMsg(nextId(), true, "txt", call.param("content")).also { chatOf(userid).add(it) }
            chatQuests.values.flatten().firstOrNull { it.id == call.param("questionId") }
                ?.let { addServiceMessage(userid, "txt", it.answer) }
            msg
        }
        route("/chatMore") { call ->
            mapOf("list" to chatQuests[call.param("questionId")].orEmpty().map { mapOf("id" to it.id, "title" to it.title) })
        }
        route("/chatInfo") { call ->
            val all = chatOf(call.needUser().userid).toList()
            mapOf("workId" to call.param("workId"), "total" to all.size, "unread" to all.count { it.isOnUserId && it.read != "1" })
        }
    }
}

fun fail(msg: String, code: Int = 1): Nothing = throw GameServerStub.Failure(code, msg)
