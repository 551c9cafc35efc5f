package net.selvobex.lk.vena.reword.sub_page.bag.bean

/** The `/packageGameBanner` answer. */
class PresentPackBannerBeanLs(val list: List<PresentPackBannerBean> = emptyList())
