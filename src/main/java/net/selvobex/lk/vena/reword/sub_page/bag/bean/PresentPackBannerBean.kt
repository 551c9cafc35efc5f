package net.selvobex.lk.vena.reword.sub_page.bag.bean

/** A banner of the gift page: `type` "web" (browser) or "webview" (in-app page) opens `url`. */
data class PresentPackBannerBean(
    val type: String? = null,
    val url: String = "",
    val id: String = "",
    val title: String = "",
) {
    /** The banner's fields sent in the link's query. */
    fun toMap(): Map<String, Any> = mapOf("id" to id, "title" to title)
}
