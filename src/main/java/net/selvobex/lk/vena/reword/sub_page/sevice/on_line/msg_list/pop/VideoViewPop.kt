/*
 * Plays one video in a popup. The caller sets the cover and video paths before showing it. On
 * attach the cover loads and playback starts, and on detach playback stops.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.pop

import android.content.Context
import android.view.View
import android.widget.VideoView
import com.lxj.xpopup.core.BasePopupView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder

/** Plays the video at [mVideoPath]; the cover shows until it starts. A tap closes it. */
class VideoViewPop(context: Context) : BasePopupView(context) {
    var mVideoCoverPath: String = ""
    var mVideoPath: String = ""
    private val mVideo: VideoView
    private val mCover: View

    init {
        View.inflate(context, R.layout.lk_july_pop_video_view, this)
        mVideo = findViewById(R.id.mVideoView)
        mCover = findViewById(R.id.mCover)
        findViewById<View>(R.id.mPopRoot).setOnClickListener { dismiss() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        KBaseViewHolder(this).setImageNetUrlNor(R.id.mCover, mVideoCoverPath)
        // The listener is set before the path so that the cover hides as soon as the video is
        // prepared.
        mVideo.setOnPreparedListener { mCover.visibility = GONE }
        mVideo.setVideoPath(mVideoPath)
        mVideo.start()
    }

    override fun onDetachedFromWindow() {
        // Stopping playback here releases the video whenever the popup is closed.
        mVideo.stopPlayback()
        super.onDetachedFromWindow()
    }
}
