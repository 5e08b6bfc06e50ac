/*
 * Runs the screen that binds an email and password to the current account. The user first requests
 * an emailed code, then submits the code and a password. Both requests go through CommonPresenter,
 * and their replies come back through onSuccueesData or failData, told apart by the methodTag
 * strings "findPasswordResult" and "bindEmailResult". emailStr and passwordStr are captured when a
 * button is clicked and read again when the reply arrives. resendTimer locks the resend button for
 * 60 seconds; a failed code request or onDestroy cancels it.
 */
package sdk.account.bind

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.sdk.presenter.common.util.ActivityStack
import app.sdk.presenter.common.util.EmailValidator
import app.sdk.presenter.common.util.Md5Util
import app.sdk.presenter.common.util.ToastUtil
import app.sdk.core.logic.auto.AutoLoginLogic
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter
import kotlinx.android.synthetic.main.activity_bind_email.*

class BindEmailActivity : CommonActivity<CommonPresenter>() {
    // Filled from the email field on each resend or submit click. Being lateinit, it must be set
    // by a click before the bind result handler reads it.
    lateinit var emailStr: String
    lateinit var et_codeStr: String
    // Keeps the raw password until the bind result arrives, so it can be hashed again for auto
    // login.
    lateinit var passwordStr: String
    // Flipped by each eye tap; false means the next tap switches the field to visible text.
    var passwordVisible = false
    // Runs 60000 ms in 1000 ms steps, counting the resend label down about once a second.
    var resendTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Skips the update when the view lookup returns null.
            if (findViewById<TextView>(R.id.tv_code_resend) != null) {
                findViewById<TextView>(R.id.tv_code_resend).setBackgroundResource(R.drawable.sp_button_send_bg_unclickable)
                // Integer division truncates, so 45300 ms left shows "45s".
                val time = (millisUntilFinished / 1000).toString()
                findViewById<TextView>(R.id.tv_code_resend).text = "${time}s"
            }
        }

        // Undoes what the resend click and the ticks changed: label, clickable background and
        // enabled state.
        override fun onFinish() {
            findViewById<TextView>(R.id.tv_code_resend).text = getString(R.string.sp_msg_email_code)
            findViewById<TextView>(R.id.tv_code_resend).setBackgroundResource(R.drawable.sp_button_send_bg_selector)
            findViewById<TextView>(R.id.tv_code_resend).isEnabled = true
        }

    }

    override fun getLayoutViewId(): Any = R.layout.activity_bind_email

    override fun createPresenter() = CommonPresenter(this, this)

    // The three watchers below show each clear or eye icon only while its field holds text.
    override fun baseInit() {
        setListener(fl_back)
        setListener(tv_submit)
        setListener(tv_code_resend)
        setListener(iv_password_eye)
        setListener(iv_code_clear)
        setListener(iv_email_clear)

        et_email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Also fires after iv_email_clear empties the field, so the icon hides itself.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    iv_email_clear.visibility = View.GONE
                } else {
                    iv_email_clear.visibility = View.VISIBLE
                }
            }

        })

        et_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    iv_code_clear.visibility = View.GONE
                } else {
                    iv_code_clear.visibility = View.VISIBLE
                }
            }

        })

        et_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The eye icon hides whenever the password field is empty.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    iv_password_eye.visibility = View.GONE
                } else {
                    iv_password_eye.visibility = View.VISIBLE
                }
            }

        })
    }

    override fun subscribeEvent(any: Any?) {}

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.iv_email_clear -> {
                // Passing null empties the field, and the email watcher then hides this clear
                // icon.
                et_email.setText(null)
            }
            R.id.iv_code_clear -> {
                et_code.setText(null)
            }
            // Applies the opposite input type first and then flips the flag, so the flag matches
            // the type just applied.
            R.id.iv_password_eye -> {
                if (passwordVisible) {
                    et_password.inputType = EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                } else {
                    et_password.inputType = EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                passwordVisible = !passwordVisible
            }
            R.id.fl_back -> {
                ActivityStack.getInstance().finishActivity(this)
            }
            // Checks run in order (empty, format, network), and each one returns before the timer
            // starts.
            R.id.tv_code_resend -> {
                emailStr = et_email.text.toString()

                //email empty
                if (TextUtils.isEmpty(emailStr)) {
                    ToastUtil.show(this, R.string.sp_error_email_empty)
                    return
                }

                //email format error
                if (!EmailValidator.isValid(emailStr)) {
                    ToastUtil.show(this, R.string.sp_error_email_invalid)
                    return
                }

                //no network
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this)) return

                // Disabling the button and starting the countdown before the request blocks repeat
                // sends; the failure paths re-enable it.
                tv_code_resend.isEnabled = false
                resendTimer.start()

                // The request carries the email, type "2" and the stored user name under
                // "tourist". Its reply is tagged "findPasswordResult".
                val variablesMap = HashMap<String, Any>()
                variablesMap["email"] = emailStr
                variablesMap["type"] = "2"
                val tourist = SPGameSdk.GAME_SDK.tokenLogic.getUserName(this)
                variablesMap["tourist"] = tourist
                presenter.findPassword(variablesMap)

            }
            // On submit, the code and password must be non-empty and the password at least 6
            // characters, so "abc12" is rejected.
            R.id.tv_submit -> {
                emailStr = et_email.text.toString()
                et_codeStr = et_code.text.toString()
                passwordStr = et_password.text.toString()

                //code empty
                if (TextUtils.isEmpty(et_codeStr)) {
                    ToastUtil.show(this, R.string.sp_error_code_empty)
                    return
                }

                //password empty
                if (TextUtils.isEmpty(passwordStr)) {
                    ToastUtil.show(this, R.string.sp_error_password_empty)
                    return
                }

                //password length
                if (passwordStr.length < 6) {
                    ToastUtil.show(this, R.string.error_password_l)
                    return
                }

                val variablesMap = HashMap<String, Any>()
                variablesMap["email"] = emailStr
                variablesMap["code"] = et_codeStr
                // The password is sent as the hash string from Md5Util. The same hash is rebuilt
                // for auto login on success.
                variablesMap["password"] = Md5Util.getMD5Str(passwordStr)
                val uuid = SPGameSdk.GAME_SDK.tokenLogic.getUuid(this)
                variablesMap["uuid"] = uuid

                // The reply comes back through onSuccueesData tagged "bindEmailResult".
                presenter.bindEmail(variablesMap)
            }
        }
    }

    // Every failure shows the server message. For the code request it also stops the countdown and
    // restores the button so the user can retry.
    override fun failData(code: Int, msg: String?, methodTag: String?) {
        super.failData(code, msg, methodTag)
        ToastUtil.show(this, msg)

        if (TextUtils.equals(methodTag, "findPasswordResult")) {
            if (resendTimer != null) resendTimer.cancel()
            // Leaves early if the view reference is null.
            tv_code_resend ?: return
            tv_code_resend.text = getString(R.string.sp_bindEmail_sendCode)
            tv_code_resend.setBackgroundResource(R.drawable.sp_button_send_bg_selector)
            tv_code_resend.isEnabled = true
        }

    }

    // A success callback can still carry a non-200 code, which is handled here like a failure.
    override fun onSuccueesData(code: Int, msg: String?, result: Any?, methodTag: String?) {
        super.onSuccueesData(code, msg, result, methodTag)
        when (methodTag) {
            "bindEmailResult" -> {
                if (code == 200) {
                    // Saves the email captured at the submit click, not the field's current text.
                    SPGameSdk.GAME_SDK.tokenLogic.saveEmail(this, emailStr)
                    //token type
                    val tokenType = SPGameSdk.GAME_SDK.tokenLogic.getLoginType(this)
                    // Login type 3 skips auto login; any other type signs in with the new email
                    // and the password hash, using the first entry of LOGIN_TYPES.
                    if (tokenType != 3) {
                        SPGameSdk.GAME_SDK.autoLoginLogic.startAutoLogin(this,
                                emailStr, Md5Util.getMD5Str(passwordStr),
                                AutoLoginLogic.LOGIN_TYPES[0],
                                emailStr)
                    }
                    // The screen closes after a 200 reply whether or not auto login was started.
                    ActivityStack.getInstance().finishActivity(this)
                } else {
                    ToastUtil.show(this, msg)
                }
            }
            "findPasswordResult" -> {
                // A 200 reply to the code request changes nothing, so the countdown keeps running.
                if (code != 200) {
                    ToastUtil.show(this, msg)
                    if (resendTimer != null) resendTimer.cancel()
                    tv_code_resend ?: return
                    tv_code_resend.text = getString(R.string.sp_bindEmail_sendCode)
                    tv_code_resend.setBackgroundResource(R.drawable.sp_button_send_bg_selector)
                    tv_code_resend.isEnabled = true
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here keeps later ticks from reaching views after the activity is gone.
        if (resendTimer != null) resendTimer.cancel()
    }

}
