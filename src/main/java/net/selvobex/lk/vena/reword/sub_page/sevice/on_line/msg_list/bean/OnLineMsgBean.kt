/*
 * Wraps each ChatListBean in one of eight list-item beans, each tagged with a fixed integer item
 * type. onCreate gets a type from the chat's sender and content flags through onCreateIndex. It
 * then scans the beans from modelList for the one with that itemType and stores the chat in it.
 * Each subclass's itemType must stay distinct, or the lookup would return whichever matching bean
 * comes last in the list.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.bean

import net.selvobex.lk.vena.funds.list.multi.KNewMultiItemEntity
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.bean.ChatListBean

interface OnLineMsgBean : KNewMultiItemEntity {

    companion object {
        const val UserMsg = 1000
        const val UserMsgImg = 1010
        const val UserVideo = 1020
        const val ServiceMsg = 2000
        const val ServiceMsgImg = 2010
        const val ServiceMsgVideo = 2020
        const val ServiceMsgEmj = 2030
        const val ServiceMoreMsg = 3000
        /**
         * Returns a new bean wrapping chat, or null when no flag matches and the type is 0. Each
         * itemType occurs once in modelList, so at most one bean matches.
         */
        fun onCreate(chat: ChatListBean): OnLineMsgBean? {
            var result: OnLineMsgBean? = null
            val type = onCreateIndex(chat)
            // modelList builds new instances on every call, so the bean returned here is never
            // shared with another call.
            modelList().forEach { bean ->
                if (type == bean.itemType) {
                    result = bean
                }
            }
            result?.mChatModel = chat
            return result
        }

        /**
         * Flags are tested in order and the first true one wins. For example, a user chat with
         * both isImg and isTxt set gets UserMsgImg (1010). A service chat flagged as a question
         * gets ServiceMoreMsg (3000), whatever its image or text flags.
         */
        private fun onCreateIndex(model: ChatListBean): Int {
            return when (model.isOnUserId) {
                true -> when {
                    model.isImg -> UserMsgImg
                    model.isTxt -> UserMsg
                    model.isVideo -> UserVideo
                    else -> 0
                }

                false -> when {
                    model.isMoreQuest || model.isNorQuestion -> ServiceMoreMsg
                    model.isImg -> ServiceMsgImg
                    model.isTxt -> ServiceMsg
                    model.isEmj -> ServiceMsgEmj
                    model.isVideo -> ServiceMsgVideo
                    else -> 0
                }
            }
        }

        /**
         * Every entry starts with a null chat, and onCreate fills in the one it returns.
         */
        fun modelList(): List<OnLineMsgBean> = listOf(

            UserMsgBean(null),
            UserMsgImgBean(null),
            UserVideoBean(null),

            ServiceMsgBean(null),
            ServiceMsgImgBean(null),
            ServiceMoreMsgBean(null),
            ServiceMsgVideoBean(null),
            ServiceMsgEmjBean(null),
        )
    }

    var mChatModel: ChatListBean?
}
