package net.selvobex.lk.vena.funds.list.multi.basic

import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.provider.BaseItemProvider
import net.selvobex.lk.vena.funds.list.multi.KNewMultiItemEntity

/** The adapter of a provider list: each row ([KNewMultiItemEntity]) goes to the provider of its type. */
class KProviderMultiAdapter<T>(data: MutableList<T>, providers: List<BaseItemProvider<T>>) :
    BaseProviderMultiAdapter<T>(data), LoadMoreModule {

    /** The page showing the list. */
    var attachFragment: Fragment? = null

    init {
        providers.forEach { addItemProvider(it) }
    }

    override fun getItemType(data: List<T>, position: Int): Int = (data[position] as KNewMultiItemEntity).itemType
}
