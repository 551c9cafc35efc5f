package net.selvobex.lk.vena.funds.list.multi.basic

import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder

/** A row provider whose holders are [KBaseViewHolder]s. */
abstract class KBaseItemProvider<T, VH : KBaseViewHolder> : BaseItemProvider<T>() {

    /** The adapter this provider is in (BRVAH only offers it as a function). */
    @Suppress("UNCHECKED_CAST")
    val adapter: KProviderMultiAdapter<T>?
        @JvmName("getKAdapter") get() = getAdapter() as? KProviderMultiAdapter<T>

    abstract fun convert(helper: VH?, item: T)

    open fun onViewAttachedToWindow(holder: VH) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        KBaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    /** BRVAH's call, handed to the [VH] form (a nullable argument leaves only that one to call). */
    @Suppress("UNCHECKED_CAST")
    final override fun convert(helper: BaseViewHolder, item: T) {
        convert(helper as VH?, item)
    }

    @Suppress("UNCHECKED_CAST")
    final override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        onViewAttachedToWindow(holder as VH)
    }
}
