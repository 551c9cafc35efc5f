/*
 * Drives the sign-in screen end to end under Robolectric. Each test calls the game's onLogin,
 * builds the AccessBroad activity that call started, clicks and types into its views, and then
 * checks toasts, the requests logged by GameServerStub and the user JSON handed to the game's
 * callback. setUp resets the SDK's shared state before each test and tearDown signs out after it,
 * so the tests do not depend on their order, except that saved accounts change which panel opens
 * first.
 */
package net.selvobex.lk.vena.access

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.example.game.server.GameServerStub
import com.google.gson.Gson
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.SdkTest
import net.selvobex.lk.vena.access.proxy.AccessAccord
import net.selvobex.lk.vena.access.proxy.AccessExit
import net.selvobex.lk.vena.access.view_panel.AuthViewPanel
import net.selvobex.lk.vena.extra_helper.third_auth.FaceBookLogInDelegateBroad
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.GameApiUrl
import net.selvobex.lk.vena.hook.LKAccording
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private lateinit var server: GameServerStub
    private lateinit var game: Activity
    private lateinit var screen: AccessBroad
    /**
     * Set by the onLogin callback, and stays null until a sign-in reaches the game.
     */
    private var userJson: String? = null

    @Before
    fun setUp() {
        server = SdkTest.init()
        // The SDK's singletons outlive a test: sign out locally and lift onLogin's 3 s throttle.
        AuthInfo.exitLogin()
        // The throttle field is private, so it is reset through reflection.
        AccessAccord::class.java.getDeclaredField("lastLoginTime").apply { isAccessible = true }
            .setLong(AccessAccord.getInstance(), 0L)
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = AuthInfo.exitLogin()

    /** The game's call, then the screen it starts. */
    private fun openLogin() {
        LKAccording.userEvent().onLogin(game) { userJson = it }
        // The intent that onLogin started from the game is used to build AccessBroad, so the
        // screen sees the same extras.
        screen = Robolectric.buildActivity(AccessBroad::class.java, shadowOf(game).nextStartedActivity).setup().get()
    }

    /** The sign-in panel; accounts saved by earlier tests show their panel first, whose button leads there. */
    private fun openAuthPanel() {
        openLogin()
        // The ?. skips the click when mOtherAccount is absent, that is, when no saved-account
        // panel is showing.
        screen.findViewById<View>(R.id.mOtherAccount)?.performClick()
        // The agreement box is ticked up front so the flows below can go ahead.
        screen.findViewById<CheckBox>(R.id.mAgreeBox).isChecked = true
    }

    private fun click(id: Int) = screen.findViewById<View>(id).performClick()
    private fun type(id: Int, text: String?) = screen.findViewById<EditText>(id).setText(text)
    /**
     * Counts the logged requests for a path. Tests compare the count before and after a click to
     * show that no request was sent.
     */
    private fun count(path: String) = server.requests.count { it.first == path }
    private fun awaitSignIn(): JSONObject {
        // Ten seconds allow for the round trip. After that, the screen must have finished and the
        // callback must carry parsable JSON.
        SdkTest.waitFor(10_000) { userJson != null }
        assertTrue(screen.isFinishing)
        return JSONObject(userJson!!)
    }

    /**
     * Appends a fresh id so each call gets a new name. The stub's user JSON is round-tripped
     * through Gson into AuthUser so AuthInfo stores it as a signed-in account.
     */
    private fun saveUser(name: String): GameServerStub.User = server.newUser(name + server.nextId()).also {
        AuthInfo.saveLogInUser(Gson().fromJson(Gson().toJson(server.userJson(it)), AuthUser::class.java))
    }

    @Test
    fun guestSignInNeedsTheAgreement() {
        openAuthPanel()
        click(R.id.mGuestLogin)
        screen.findViewById<CheckBox>(R.id.main_july_mobile_reg_rb).isChecked = false
        // Baseline count; after the refused click and an idle period, the count must still match
        // it.
        val sent = count("/tourist")
        click(R.id.btn_dialog_s)
        // With the second checkbox cleared, the press only shows the lk_tip toast.
        assertEquals(screen.getString(R.string.lk_tip), ShadowToast.getTextOfLatestToast())
        SdkTest.idle()
        assertEquals(sent, count("/tourist"))
        screen.findViewById<CheckBox>(R.id.main_july_mobile_reg_rb).isChecked = true
        click(R.id.btn_dialog_s)
        val user = awaitSignIn()
        // The signed-in user is both the current user and in the saved account list.
        assertEquals(AuthInfo.getLogInUser()?.userid, user.getString("userid"))
        assertTrue(AuthInfo.getAccountList().any { it.userid == user.getString("userid") })
    }

    @Test
    fun signUpChecksThePasswords() {
        openAuthPanel()
        click(R.id.ll_register)
        val name = "player" + server.nextId()
        type(R.id.mAccountTv, name)
        type(R.id.ext_pass, "secret1")
        // With a mismatched confirmation, the click must show a toast and send nothing.
        type(R.id.cs_confirm_pass, "secret2")
        val sent = count("/register")
        click(R.id.cs_login)
        assertEquals(screen.getString(R.string.lk_str_password_unequal_hint), ShadowToast.getTextOfLatestToast())
        SdkTest.idle()
        assertEquals(sent, count("/register"))
        type(R.id.cs_confirm_pass, "secret1")
        click(R.id.cs_login)
        // Once the passwords match, the new account signs in under the typed name.
        assertEquals(name, awaitSignIn().getString("username"))
    }

    @Test
    fun phoneSignInWithTheIssuedCode() {
        openAuthPanel()
        // A number valid in China too, whichever country the device's locale gives.
        val phone = "139" + server.nextId().padStart(8, '0')
        type(R.id.mobileTv, phone)
        click(R.id.btn_mobile_reg_code)
        SdkTest.waitFor { server.smsCode(phone) != null }
        // The resend button counts down the stand-in's wait (60 s), then offers a resend.
        val resend = screen.findViewById<TextView>(R.id.btn_mobile_reg_code)
        // The countdown shows 60 at its start.
        SdkTest.waitFor { resend.text.toString() == screen.getString(R.string.lk_str_reget_verification_code_count_down, "60") }
        // Moves the main looper's clock 61 s forward, past the 60 s countdown, without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(screen.getString(R.string.lk_str_reget), resend.text.toString())
        assertTrue(resend.isClickable)
        // The code is read back from the stub, which records the code it issued for this phone.
        type(R.id.edt_mobile_reg_et, server.smsCode(phone))
        click(R.id.txt_mobile_verify_next)
        assertTrue(awaitSignIn().getString("username").endsWith(phone))
    }

    @Test
    fun wrongCodeShowsTheServersMsg() {
        openAuthPanel()
        type(R.id.mobileTv, "139" + server.nextId().padStart(8, '0'))
        // The stub answers this code with the message "wrong code", which the screen shows
        // unchanged as a toast, and userJson stays null.
        type(R.id.edt_mobile_reg_et, "000000")
        click(R.id.txt_mobile_verify_next)
        SdkTest.waitFor(10_000) { ShadowToast.getTextOfLatestToast() == "wrong code" }
        assertNull(userJson)
    }

    @Test
    fun countryPickerChangesTheArea() {
        openAuthPanel()
        click(R.id.mCountryCode)
        // Searching "86" and taking the first row picks the +86 entry, which then shows in
        // tvCountryCode.
        type(R.id.mCountrySearch, "86")
        screen.findViewById<LinearLayout>(R.id.mCountryList).getChildAt(0).performClick()
        assertEquals("+86", screen.findViewById<TextView>(R.id.tvCountryCode).text.toString())
        type(R.id.mobileTv, "13812345678")
        click(R.id.btn_mobile_reg_code)
        // The /sms request must carry both the number and the picked area.
        SdkTest.waitFor {
            server.requests.any { it.first == "/sms" && it.second["user"] == "13812345678" && it.second["sms_area"] == "+86" }
        }
    }

    @Test
    fun savedAccountSignsInWithItsToken() {
        val saved = saveUser("saved")
        // Signed out locally, so onLogin opens the screen and the saved account appears in
        // mAccountList.
        AuthInfo.exitLogin()
        openLogin()
        val list = screen.findViewById<LinearLayout>(R.id.mAccountList)
        (0 until list.childCount).map { list.getChildAt(it) as TextView }
            .first { it.text.toString() == saved.username }.performClick()
        assertEquals(saved.userid, awaitSignIn().getString("userid"))
    }

    @Test
    fun facebookAuthDataSignsIn() {
        openAuthPanel()
        click(R.id.mFacebookLogin)
        // The Facebook press starts FaceBookLogInDelegateBroad for a result instead of calling
        // Facebook directly.
        val request = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(FaceBookLogInDelegateBroad::class.java.name, request.component?.className)
        // What FaceBookLogInDelegateBroad returns once Facebook has answered (onSuccessData).
        val data = AuthData("facebook", "fb" + server.nextId(), "Ann")
        // Feeding this result back to the screen runs the same path as a real Facebook answer.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(FaceBookLogInDelegateBroad.paramResKey, data))
        assertEquals("facebook", awaitSignIn().getString("mLogInType"))
        assertEquals("facebook", AuthInfo.getLogInUser()?.mLogInType)
    }

    @Test
    fun facebookAndGooglePressesOpenTheirLibrariesScreens() {
        openAuthPanel()
        click(R.id.mFacebookLogin)
        // This time the delegate itself is built, so its own launch of the Facebook library's
        // screen can be observed.
        val delegate = Robolectric.buildActivity(FaceBookLogInDelegateBroad::class.java, shadowOf(screen).nextStartedActivityForResult.intent).setup().get()
        val facebook = awaitStarted(delegate, "com.facebook.FacebookActivity")
        // A cancelled Facebook screen shows up as the lk_login_auth_cancle toast on the sign-in
        // screen.
        shadowOf(delegate).receiveResult(facebook, Activity.RESULT_CANCELED, null)
        assertEquals(screen.getString(R.string.lk_login_auth_cancle), ShadowToast.getTextOfLatestToast())
        // Without a client id for the Credential Manager, the press goes to the classic sign-in.
        LKAccording.getConfigurator().gameApiUrl = GameApiUrl()
        click(R.id.mGoogleLogin)
        val google = awaitStarted(screen, "com.google.android.gms.auth.api.signin.internal.SignInHubActivity")
        shadowOf(screen).receiveResult(google, Activity.RESULT_CANCELED, null)
        // A cancelled Google sign-in shows a toast starting with lk_login_auth_failure.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.lk_login_auth_failure)))
    }

    /** Waits until [a] has started the activity [name]; gives its intent. */
    private fun awaitStarted(a: Activity, name: String): Intent {
        var found: Intent? = null
        // On each pass, every started-for-result intent is drained and only the one whose
        // component matches is kept; other launches are discarded.
        SdkTest.waitFor { found = generateSequence { shadowOf(a).nextStartedActivityForResult?.intent }.firstOrNull { it.component?.className == name }; found != null }
        return found!!
    }

    @Test
    fun signOutClearsAndTellsTheGame() {
        saveUser("out")
        var exited = false
        // The exit listener is cleared right after userClear so it does not carry over into other
        // tests.
        LKAccording.userEvent().userLoginExit = AccessExit { exited = true }
        LKAccording.userEvent().userClear(game)
        LKAccording.userEvent().userLoginExit = null
        assertTrue(exited)
        // Sign-out leaves the SDK in the logged-out state with an empty user string.
        assertTrue(LKAccording.userEvent().isLogOut)
        assertEquals("", LKAccording.userEvent().loginUserInfoStr())
    }

    @Test
    fun onLoginOpensNothingWhenSignedInOrRepeatedWithin3s() {
        LKAccording.userEvent().onLogin(game) { userJson = it }
        assertEquals(AccessBroad::class.java.name, shadowOf(game).nextStartedActivity.component?.className)
        LKAccording.userEvent().onLogin(game) { userJson = it }
        assertNull(shadowOf(game).nextStartedActivity)
        saveUser("in")
        // While a user is signed in, onLogin shows the lk_user_log_out_not_yet toast and starts no
        // activity.
        LKAccording.userEvent().onLogin(game) { userJson = it }
        assertEquals(game.getString(R.string.lk_user_log_out_not_yet), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun backClosesTheTopPanelThenTheScreen() {
        openAuthPanel()
        val root = screen.findViewById<ViewPanelRootView>(R.id.mRootContainer)
        // Opens the guest panel above the auth panel, so the first back press returns to
        // AuthViewPanel without finishing the screen.
        click(R.id.mGuestLogin)
        screen.onBackPressed()
        assertTrue(root.lastViewHolderContentView?.mCurrentProxy is AuthViewPanel)
        assertTrue(!screen.isFinishing)
        // Pops panels as long as the top one has a previous panel. The next back press, with a
        // single panel left, finishes the screen.
        while (root.lastViewHolderContentView?.mPreView != null) screen.onBackPressed()
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }
}
