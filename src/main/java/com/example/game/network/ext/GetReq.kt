package com.example.game.network.ext

import net.selvobex.lk.vena.hook.LKAccording

/** Builds a GET URL: [path] (wrapped like a POST path) with a query. */
fun getReq(path: String): GetReq = GetReq(LKAccording.getConfigurator().urlWrapper(path))

class GetReq(private val url: String) {
    private val params = LinkedHashMap<String, Any>()

    fun addParams(map: Map<String, Any>): GetReq = apply { params.putAll(map) }

    /** The URL with the parameters appended as an encoded query. */
    fun toUrlString(): String =
        if (params.isEmpty()) url else url + (if ('?' in url) "&" else "?") + params.toQuery()
}
