package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.util

import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean.ChatListBean
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean

/** What DataRepository asks of and hands to the chat list. */
interface DataRepositoryCallback {
    fun getLastChat(): ChatListBean?
    fun getFirstChat(): ChatListBean?

    /** The first rows (cache or latest history page). */
    fun chatList(ls: List<OnLineMsgBean>)

    /** An older history page, put above the rows. */
    fun chatFormer(ls: List<OnLineMsgBean>)

    /** New messages found by polling. */
    fun chatListLooper(ls: List<OnLineMsgBean>)

    /** The player's messages not read yet. */
    val chatListUnRead: List<ChatListBean>

    /** chatId → read mark, for the messages the service has read. */
    fun refreshReadList(map: MutableMap<String, String>)
}
