package com.example.game.network.callback

/**
 * The outcome of one request, handed to its callback. At most one of [data] (the parsed payload),
 * [raw] (the payload as JSON text) and [err] is set; none when no answer came (cancel). Each
 * function below runs its block at once when the outcome is its own, so blocks may be registered
 * in any order inside the callback.
 */
class Res<T>(val data: T? = null, val raw: String? = null, val err: Err? = null)

/** A failure answer: the server's code (not 0) and message. */
class Err(val code: Int, val msg: String)

/** Runs [block] with the parsed payload. */
fun <T> Res<T>.success(block: (T) -> Unit) {
    data?.let(block)
}

/** Runs [block] with the payload's JSON text ("{}" when the answer had none). */
fun <T> Res<T>.successRaw(block: (String) -> Unit) {
    raw?.let(block)
}

/** Runs [block] with the server's code and message when it answered a failure. */
fun <T> Res<T>.failure(block: Err.(Err) -> Unit) {
    err?.let { it.block(it) }
}

/** Runs [block] when no answer came (I/O error or an unreadable answer). */
fun <T> Res<T>.cancel(block: () -> Unit) {
    if (data == null && raw == null && err == null) block()
}

@JvmName("successOf")
fun <T> success(res: Res<T>, block: (T) -> Unit) = res.success(block)

@JvmName("successRawOf")
fun <T> successRaw(res: Res<T>, block: (String) -> Unit) = res.successRaw(block)

@JvmName("failureOf")
fun <T> failure(res: Res<T>, block: Err.(Err) -> Unit) = res.failure(block)

@JvmName("cancelOf")
fun <T> cancel(res: Res<T>, block: () -> Unit) = res.cancel(block)
