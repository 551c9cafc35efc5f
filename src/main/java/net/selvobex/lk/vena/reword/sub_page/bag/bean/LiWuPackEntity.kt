package net.selvobex.lk.vena.reword.sub_page.bag.bean

/** The `/package` answer: the player's gift packs and the player's counters for the float. */
class LiWuPackEntity(val gift: List<GiftBagPackage>? = null, val user: User? = null) {

    class GiftBagPackage(val name: String? = null, val info: String? = null, val id: String? = null)

    class User(val yz: Int? = null, val vip: Int? = null)
}
