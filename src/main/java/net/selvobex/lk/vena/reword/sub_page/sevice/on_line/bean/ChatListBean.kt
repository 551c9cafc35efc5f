package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean

/**
 * One chat message as the server sends it. [type] is the kind: txt, img, video, emj, more (a list of
 * linked questions) or question. Every member has a default, so Gson builds it through the no-arg
 * constructor and fields missing from the JSON keep their defaults.
 */
open class ChatListBean(
    val chatId: String? = null,
    /** True for a message the player sent. */
    val isOnUserId: Boolean = false,
    val type: String = "",
    /** The text, or the image, emoji or video-cover address. */
    val content: String = "",
    val title: String? = null,
    val description: String? = null,
    val questionId: String? = null,
    val video: String? = null,
    val serviceNick: String? = null,
    val avatarImages: String? = null,
    val dateStr: String? = null,
    /** "1" once the service has read the player's message. */
    var read: String? = null,
    /** The read mark shown under the player's message. */
    var readContent: String? = null,
) {
    /** The row's adapter position, set when a service row is bound; not cached. */
    @Transient
    var uiPos: Int = 0

    val isTxt: Boolean get() = type == "txt"
    val isImg: Boolean get() = type == "img"
    val isVideo: Boolean get() = type == "video"
    val isEmj: Boolean get() = type == "emj"
    val isMoreQuest: Boolean get() = type == "more"
    val isNorQuestion: Boolean get() = type == "question"
    val isUnRead: Boolean get() = read != "1"
}
