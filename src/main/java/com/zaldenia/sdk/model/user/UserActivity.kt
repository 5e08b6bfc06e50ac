/*
 * Shows an account-center screen that reads the current user's login type and bound email from the
 * SDK token logic, and offers logout, email binding or password change, copy-to-clipboard and a
 * hidden multi-tap entry. Logout always goes through logoutWithDialog. It shows a loading dialog,
 * asks the presenter to log out and posts a delayed message whose handler calls logout to clear
 * SDK login state and close the screen. For login type 2 without a bound email, logout first shows
 * a tips dialog whose callbacks are implemented here. The emailBound flag set in onResume decides
 * where the email button leads.
 */
package com.zaldenia.sdk.model.user

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View

import app.sdk.presenter.common.util.ActivityHelper
import app.sdk.presenter.common.util.ActivityStack
import app.sdk.presenter.common.util.ActivityUtil
import app.sdk.presenter.ui.dialog.LoadingDialog
import app.dialog.logout.LogoutDialogFragment
import app.sdk.presenter.ui.logout.LogoutTipsCallback

import com.facebook.login.LoginManager
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.common.view.PingFangTextView
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.bind.UserbindEmailActivity
import sdk.account.bind.BindEmailActivity

class UserActivity: CommonActivity<CommonPresenter>(), LogoutTipsCallback {

    /**
     * Created anew on each logoutWithDialog call; dismissDialog closes it only while it is
     * visible.
     */
    var loadingDialog: LoadingDialog? = null
    /**
     * Kept as a field so onConfigurationChanged can find the showing dialog and replace it.
     */
    var logoutTipsDialog: LogoutDialogFragment? = null
    /**
     * Written only in onResume; false before the first resume, and login types other than 1, 2 or
     * 3 leave it unchanged.
     */
    var emailBound = false
    var stateCode = 0
    /**
     * Starts at 0, so the first fb_copy tap always falls outside the 2000 ms window and sets
     * clickCount to 1.
     */
    var lastClickTime = 0L
    var clickCount = 0

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }

    override fun subscribeEvent(model: Any?) {}

    override fun getLayoutViewId(): Any {
        return R.layout.accountcenter_activity
    }

    override fun baseInit() {
        setListener(findViewById(R.id.tv_logoutAccount))
        setListener(findViewById(R.id.fl_back))
        setListener(findViewById(R.id.tv_email_bind))

        setListener(findViewById(R.id.fb_copy))
        // Both sections start hidden. onResume reveals the email section for login types 1 to 3,
        // and nothing in this class makes the Facebook section visible.
        findViewById<View>(R.id.accountCenter_email).visibility = View.GONE
        findViewById<View>(R.id.accountCenter_facebook).visibility = View.GONE

        // Shows the SDK version name from the config, prefixed with "V".
        findViewById<PingFangTextView>(R.id.version_name).text = "V" + ConfigManager.CONFIG_MANAGER.getSdkParam().getVersionName()
    }

    /**
     * A visible tips dialog is dismissed and replaced by a fresh instance attached to this
     * activity under the same tag, so the dialog stays on screen after the change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        logoutTipsDialog?.let {
            if (it.isVisible) {
                it.dismiss()
                logoutTipsDialog = LogoutDialogFragment()
                logoutTipsDialog?.attachTipsFragment(this)
                logoutTipsDialog?.show(supportFragmentManager, "logoutTips")
            }
        }
    }

    /**
     * Runs on every resume, so a binding or password change made in another screen shows up on
     * return.
     */
    override fun onResume() {
        super.onResume()
        // Undoes the hiding done in onPause.
        findViewById<View>(R.id.usr_content).visibility = View.VISIBLE

        findViewById<PingFangTextView>(R.id.tv_amountCenter).text = SPGameSdk.GAME_SDK.getTokenLogic().getUserName(this)

        // With type 1, the user name is shown as the email line and the email button becomes
        // change-password, so emailBound is true.
        if (SPGameSdk.GAME_SDK.getTokenLogic().getLoginType(this) == 1) {
            findViewById<PingFangTextView>(R.id.tv_bindStatus).text = getString(R.string.sp_accountCenter_status_isBinding)
            findViewById<PingFangTextView>(R.id.tv_email_accout).text = "(" + SPGameSdk.GAME_SDK.getTokenLogic().getUserName(this) + ")"
            findViewById<PingFangTextView>(R.id.tv_email_bind).text = getString(R.string.sp_changePassword_title)
            findViewById<View>(R.id.accountCenter_email).visibility = View.VISIBLE
            emailBound = true
        } else if (SPGameSdk.GAME_SDK.getTokenLogic().getLoginType(this) == 2) {
            // With no bound email, the account name is replaced by the guest label and emailBound
            // stays false, so the email button opens the binding screen.
            if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getBindEmail(this))) {
                emailBound = false
                findViewById<PingFangTextView>(R.id.tv_amountCenter).text = getString(R.string.sp_guest)
                findViewById<PingFangTextView>(R.id.tv_bindStatus).text = getString(R.string.sp_accountCenter_status_freePlaying)
            } else {
                emailBound = true
                findViewById<PingFangTextView>(R.id.tv_amountCenter).text = SPGameSdk.GAME_SDK.getTokenLogic().getBindEmail(this)
                val email = "(" + SPGameSdk.GAME_SDK.getTokenLogic().getBindEmail(this) + ")"
                findViewById<PingFangTextView>(R.id.tv_email_accout).text = email
                findViewById<PingFangTextView>(R.id.tv_email_bind).text = getString(R.string.sp_changePassword_title)
                findViewById<PingFangTextView>(R.id.tv_bindStatus).text = getString(R.string.sp_accountCenter_status_isBinding)
            }
            findViewById<View>(R.id.accountCenter_facebook).visibility = View.GONE
            findViewById<View>(R.id.accountCenter_email).visibility = View.VISIBLE
        } else if (SPGameSdk.GAME_SDK.getTokenLogic().getLoginType(this) == 3) {
            findViewById<PingFangTextView>(R.id.tv_bindStatus).text = getString(R.string.sp_accountCenter_status_isBinding)
            findViewById<View>(R.id.accountCenter_facebook).visibility = View.GONE
            findViewById<View>(R.id.accountCenter_email).visibility = View.VISIBLE

            // The bound status text is set before this check, so it shows for type 3 whether or
            // not an email is bound; only the name and the email button differ.
            if (!TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getBindEmail(this))) {
                emailBound = true
                findViewById<PingFangTextView>(R.id.tv_amountCenter).text = SPGameSdk.GAME_SDK.getTokenLogic().getBindEmail(this)
                findViewById<PingFangTextView>(R.id.tv_email_bind).text = SPGameSdk.GAME_SDK.getTokenLogic().getBindEmail(this)
                findViewById<PingFangTextView>(R.id.tv_email_accout).text = "(" + SPGameSdk.GAME_SDK.getTokenLogic().getBindEmail(this) + ")"
                findViewById<PingFangTextView>(R.id.tv_email_bind).text = getString(R.string.sp_changePassword_title)
            } else {
                findViewById<PingFangTextView>(R.id.tv_amountCenter).text = "Facebook " + getString(R.string.sp_account)
                emailBound = false
            }
        }
    }

    /**
     * Content is hidden while paused and shown again by onResume.
     */
    override fun onPause() {
        super.onPause()
        findViewById<View>(R.id.usr_content).visibility = View.INVISIBLE
    }

    /**
     * Re-enables the logout button disabled in onClick and shows the content hidden when the tips
     * dialog opened. If the button view is not found, it returns and the content stays hidden.
     */
    override fun onLogoutCancel() {
        findViewById<View>(R.id.tv_logoutAccount)?.let {
            it.isEnabled = true
        } ?: return

        findViewById<View>(R.id.usr_content).visibility = View.VISIBLE
    }

    override fun onLogoutConfirm() {
        logoutWithDialog()
    }

    /**
     * The loading dialog is shown first, then the handler message is queued for 1000 ms, then the
     * presenter is asked to log out. logout() runs from the handler after the delay whatever the
     * presenter reports.
     */
    fun logoutWithDialog() {
        loadingDialog = LoadingDialog()
        loadingDialog?.show(supportFragmentManager, "loadDialog")
        handler.sendEmptyMessageDelayed(0, 1000L)
        presenter.logOut()
    }

    /**
     * Opens BindEmailActivity only when no email is bound. In every case it re-enables the logout
     * button and dismisses the tips dialog.
     */
    override fun onBindEmail() {
        if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getBindEmail(this))) {
            IntentTool.setIntent(this, BindEmailActivity::class.java)
        }
        findViewById<View>(R.id.tv_logoutAccount)?.let {
            it.isEnabled = true
        }
        logoutTipsDialog?.dismiss()
    }

    override fun onSuccueesData(code: Int, resultStr: String?, model: Any?, tag: String?) {
        super.onSuccueesData(code, resultStr, model, tag)
    }

    override fun failData(failCode: Int, failStr: String?, tag: String?) {
        super.failData(failCode, failStr, tag)
    }

    /**
     * Besides the base behaviour, re-enables the logout button and closes the loading dialog if it
     * is showing.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        findViewById<View>(R.id.tv_logoutAccount)?.let {
            it.isEnabled = true
        }
        loadingDialog?.let {
            if (it.isVisible) {
                loadingDialog?.dismiss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        v?.let {
            when (it.id) {
                R.id.fb_copy -> {
                    // three taps, each within two seconds of the last, open the settings data screen
                    if (System.currentTimeMillis() - lastClickTime > 2000) {
                        clickCount = 1
                    } else {
                        // Example: taps at 0, 1500 and 2800 ms give counts 1, 2 and 3. The third
                        // tap opens SettingDataAct and resets the count to 0.
                        clickCount++
                        if (clickCount >= 3) {
                            clickCount = 0
                            IntentTool.setIntent(this, SettingDataAct::class.java)
                        }
                    }
                    lastClickTime = System.currentTimeMillis()
                    // Every tap, including the third, copies the text from
                    // ActivityUtil.getCopyText to the clipboard.
                    ActivityHelper.setClipboardText(ActivityUtil.getCopyText(this), this)
                }
                R.id.fl_back -> ActivityStack.getInstance().finishActivity(this)
                R.id.tv_logoutAccount -> {
                    // When isNetWorkDialog returns true, the button is disabled to block repeat
                    // taps. When it returns false, logoutWithDialog runs without disabling it.
                    if (ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this)) {
                        findViewById<View>(R.id.tv_logoutAccount).let { clickView ->
                            clickView.isEnabled = false
                        }
                        if (SPGameSdk.GAME_SDK.getTokenLogic().getLoginType(this) == 2) {
                            // Only login type 2 with an empty bound email gets the tips dialog.
                            // Its content is hidden until onLogoutCancel, and the early returns
                            // keep logoutWithDialog from also running.
                            if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getBindEmail(this))) {
                                logoutTipsDialog = LogoutDialogFragment()
                                logoutTipsDialog?.attachTipsFragment(this)
                                logoutTipsDialog?.show(supportFragmentManager, "logoutTips")
                                findViewById<View>(R.id.usr_content).visibility = View.GONE
                                return
                            }
                            logoutWithDialog()
                            return
                        }
                        logoutWithDialog()
                        return
                    }
                    logoutWithDialog()
                }
                R.id.tv_email_bind -> {
                    // Uses the flag from the last onResume: unbound opens UserbindEmailActivity
                    // with the string extra "Y", and bound opens ChagePasswordActivity.
                    if (!emailBound) {
                        IntentTool.setStringIntent(this, UserbindEmailActivity::class.java, "Y")
                    } else {
                        IntentTool.setIntent(this, ChagePasswordActivity::class.java)
                    }
                }
            }
        }
    }

    // completes the logout once the delayed message arrives
    @SuppressLint("HandlerLeak")
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            logout()
        }
    }

    /**
     * Clears the Facebook session, saved auto-login data and token, and resets the login flag and
     * role data before notifying the login listener. It then reloads SDK data, closes the float
     * view and finishes this activity.
     */
    fun logout() {
        LoginManager.getInstance().logOut()
        SPGameSdk.GAME_SDK.getAutoLoginLogic().clearLoginData(this)
        SPGameSdk.GAME_SDK.getTokenLogic().clearLoginToken(this)
        SPGameSdk.GAME_SDK.setLogin(false)
        SPGameSdk.GAME_SDK.setRoleInfo(null)
        SPGameSdk.GAME_SDK.setRoleBean(null)
        SPGameSdk.GAME_SDK.getiLoginListener().logOut()
        SPGameSdk.GAME_SDK.loadData()
        SPGameSdk.GAME_SDK.closeFloatView()
        ActivityStack.getInstance().finishActivity(this)
    }
}
