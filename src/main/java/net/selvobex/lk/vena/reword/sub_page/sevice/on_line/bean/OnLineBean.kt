package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean

/**
 * The service's card (name, avatar, greeting). A history or poll answer is this card with its
 * messages ([list]) and, for a poll, the read marks of the asked messages ([read]: chatId → mark).
 */
class OnLineBean(
    val serviceName: String? = null,
    val avatar: String? = null,
    val greeting: String? = null,
    val list: List<ChatListBean>? = null,
    val read: Map<String, String>? = null,
)
