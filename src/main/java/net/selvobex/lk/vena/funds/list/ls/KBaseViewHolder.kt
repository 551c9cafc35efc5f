package net.selvobex.lk.vena.funds.list.ls

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.net.URL
import java.util.concurrent.Executors

/** The SDK's row holder: chained setters, and images loaded from a URL. */
class KBaseViewHolder(view: View) : BaseViewHolder(view) {

    override fun setText(viewId: Int, value: CharSequence?): KBaseViewHolder {
        super.setText(viewId, value)
        return this
    }

    /** Loads the image at [url] into the ImageView [viewId] (an avatar or an emoji). */
    fun setImageNetUrl(viewId: Int, url: String): KBaseViewHolder {
        NetImage.load(getView(viewId), url)
        return this
    }

    /** Loads the image at [url] into the ImageView [viewId] (a picture or a video cover). */
    fun setImageNetUrlNor(viewId: Int, url: String): KBaseViewHolder = setImageNetUrl(viewId, url)
}

/** Fetches a bitmap off the main thread and sets it if the view still wants the same URL. */
private object NetImage {
    private val pool = Executors.newFixedThreadPool(2) { Thread(it).apply { isDaemon = true } }
    private val main = Handler(Looper.getMainLooper())

    fun load(view: ImageView, url: String) {
        view.tag = url
        view.setImageDrawable(null)
        if (url.isEmpty()) return
        pool.execute {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            main.post { if (view.tag == url) view.setImageBitmap(bitmap) }
        }
    }
}
