package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.util

/** The chat of a work order: its message count and the player's messages not read yet. */
data class ServiceWorkOrderChatInfo(val workId: String = "", val total: Int = 0, val unread: Int = 0)
