package net.selvobex.lk.vena.funds.list.multi

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A row of a provider list; [itemType] picks its provider. */
interface KNewMultiItemEntity : MultiItemEntity {
    override val itemType: Int
}
