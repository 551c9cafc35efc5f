/*
 * Resolves the install channel through GoogleReferrerHelper. When an OpenInstall key exists and
 * the user has agreed, it first gives the OpenInstall SDK a head start. Consent is kept in ACache
 * as a non-empty string, so setAgreedUserDeal(true) must run before any initialization happens.
 * The init flag is process-wide and is set as soon as init is scheduled.
 */
package net.selvobex.lk.vena.util.install_referrer

import android.content.Context
import android.util.Log
import androidx.arch.core.executor.ArchTaskExecutor
import com.blankj.utilcode.util.MetaDataUtils
import com.fm.openinstall.OpenInstall
import java.util.Timer
import java.util.TimerTask
import net.selvobex.lk.vena.funds.util.ACache
import net.selvobex.lk.vena.hook.LKAccording

object ChannelUtil {
  private const val AGREED_USER_DEAL_TAG = "agreed_user_deal_tag"
  private const val TAG = "ChannelUtil"
  private var isOpenInstallInit = false

  fun getChannel(context: Context, onResult: (String) -> Unit) {
    val key = appKey()
    // 如果 openinstall 启动的时候. 急用到此渠道!! 尽量使其先初始化 openinstall
    if (!isOpenInstallInitOver() && key.isNotEmpty() && isAgreedUserDeal()) {
      initOpenInstall()
      Timer().schedule(object : TimerTask() {
        override fun run() {
          ArchTaskExecutor.getInstance().executeOnMainThread {
            getChannel(context, onResult)
          }
        }
      }, 3000)
    } else {
      GoogleReferrerHelper.getIns().start(context) {
        onResult.invoke(it)
      }
    }
  }

  private fun appKey(): String {
    // Debug builds read the key from app meta-data; others take it from the configurator, with ""
    // when absent.
    return if (LKAccording.isDebug())
      MetaDataUtils.getMetaDataInApp("open_install_key")
    else
      LKAccording.configurator.gameApiUrl?.mAppKey ?: ""
  }

  @JvmStatic
  fun appKeyEnable() = appKey().isNotEmpty()

  fun initOpenInstall() {
    if (!isAgreedUserDeal())
      return
    if (isOpenInstallInit)
      return
    val key = appKey()
    if (key.isEmpty())
      return
    OpenInstall.preInit(LKAccording.context, key)
    // preInit runs at once, then full init follows 880 ms later on the main thread, with clipboard
    // reading turned off.
    Timer().schedule(object : TimerTask() {
      override fun run() {
        ArchTaskExecutor.getInstance().executeOnMainThread {
          OpenInstall.clipBoardEnabled(false)
          OpenInstall.init(LKAccording.context, key)
        }
      }
    }, 880)
    Log.d(TAG, "OpenInstall.init")
    // The flag is set before the delayed init runs, so a second call made within that window
    // returns early.
    isOpenInstallInit = true
  }

  fun isAgreedUserDeal(): Boolean {
    return ACache.get().getAsString(AGREED_USER_DEAL_TAG).isNotEmpty()
  }

  fun setAgreedUserDeal(agree: Boolean) {
    // false stores "", which isAgreedUserDeal reads as not agreed.
    ACache.get().put(AGREED_USER_DEAL_TAG, if (agree) "true" else "")
  }

  @JvmStatic
  fun isOpenInstallInitOver() = isOpenInstallInit
}
