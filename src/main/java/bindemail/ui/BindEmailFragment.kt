/*
 * Drives a screen that binds an email address to the current account: the user enters a code sent
 * to that email and a new password, and can ask for the code again after a 60-second countdown.
 * Clicks go through onClick, which checks input and hands maps to the presenter's findPassword
 * (resend) or bindEmail (submit). Replies come back through onSuccueesData or failData, keyed by a
 * tag string. A bind reply is not acted on directly: it is posted to handler as message 1, and
 * handler also waits for a one-second message 0, so the loading dialog stays up at least one
 * second.
 */
package bindemail.ui

import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.sdk.presenter.common.util.ActivityStack
import app.sdk.presenter.common.util.LogUtil
import app.sdk.presenter.common.util.Md5Util
import app.sdk.presenter.common.util.ToastUtil
import app.sdk.core.logic.auto.AutoLoginLogic
import app.sdk.presenter.ui.dialog.LoadingDialog
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.view.PingFangEditText
import com.zaldenia.sdk.common.view.PingFangTextView
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.listener.IUnbindEmailListener

/**
 * Needs an "email" argument before baseInit runs, and iUnbindEmailListener must be set before the
 * exit button is pressed, since that lateinit field is read without a check.
 */
class BindEmailFragment : CommonFragment<CommonPresenter>() {


    /**
     * Created in baseInit, shown on each resend or submit, and closed by dismissDialog.
     */
    var loadingDialog: LoadingDialog? = null
    /**
     * Tracks whether et_password currently shows plain text; the eye icon flips it.
     */
    var passwordVisible = false

    /**
     * Built from the "email" argument; a missing argument becomes the text "null" through the + ""
     * concatenation.
     */
    lateinit var emailString: String
    /**
     * Set on each submit. On success, handler hashes it again for auto login, so it must still
     * hold the submitted value when the reply is handled.
     */
    lateinit var passwordStr: String
    lateinit var et_codeStr: String

    lateinit var iUnbindEmailListener: IUnbindEmailListener

    override fun getLayoutViewId(): Int {
        return R.layout.fragment_bindemail_bind
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }


    // Set to true when the delayed message 0 arrives, one second after a submit
    var requesting = false
    /**
     * Bind status code delivered by message 1. Handler treats 0 as "no reply yet", and any nonzero
     * value as a reply.
     */
    var resultCode = 0
    /**
     * Chooses handler's success path: true notifies the login listener, false the email-bind
     * result callback.
     */
    var loginFlow = true


    /**
     * Resend starts disabled and the countdown begins at once, so resend becomes usable only after
     * 60 seconds.
     */
    public override fun baseInit() {
        setListener(requireView().findViewById<ImageView>(R.id.fl_exit))
        setListener(requireView().findViewById<PingFangTextView>(R.id.tv_code_resend))
        setListener(requireView().findViewById<LinearLayout>(R.id.tv_submit))
        setListener(requireView().findViewById<ImageView>(R.id.iv_code_clear))
        setListener(requireView().findViewById<ImageView>(R.id.iv_password_eye))
        setListener(requireView().findViewById<ImageView>(R.id.iv_password_clear_del))
        requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).isEnabled = false
        resendTimer.start()

        emailString = requireArguments().getString("email") + ""
        requireView().findViewById<PingFangTextView>(R.id.bind_email_tips).text = getString(R.string.sp_inputBox_email_hint) + " : " + emailString

        loadingDialog = LoadingDialog()

        requireView().findViewById<PingFangEditText>(R.id.et_code)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
                // The clear icon is shown only while the code field has text.
                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    if (charSequence == null || charSequence.isEmpty()) {
                        requireView().findViewById<ImageView>(R.id.iv_code_clear).visibility = View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_code_clear).visibility = View.VISIBLE
                    }
                }

                override fun afterTextChanged(editable: Editable) {}
            })

        requireView().findViewById<EditText>(R.id.et_password)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
                // The eye and clear icons both hide when the password field is empty.
                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    if (charSequence == null || charSequence.isEmpty()) {
                        requireView().findViewById<ImageView>(R.id.iv_password_eye).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.iv_password_clear_del).visibility = View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_password_eye).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.iv_password_clear_del).visibility = View.VISIBLE
                    }
                }

                override fun afterTextChanged(editable: Editable?) {}
            })
    }

    /**
     * Runs after replies and on pause. It re-enables submit without any condition. The view?
     * checks skip the work when the fragment has no view, and the loading dialog is dismissed only
     * if it is visible.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        if (view?.findViewById<LinearLayout>(R.id.tv_submit) != null) {
            requireView().findViewById<LinearLayout>(R.id.tv_submit).isEnabled = true
        }
        if (view?.findViewById<PingFangTextView>(R.id.tv_code_resend) != null) {
            // Only once the countdown is over
            requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).isEnabled =
                requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).text.toString() == getString(R.string.sp_inputBox_resendCode)
        }
        if (loadingDialog != null) {
            if (loadingDialog!!.isVisible) {
                loadingDialog!!.dismiss()
            }
        }
    }

    public override fun failData(code: Int, msg: String?, tag: String?) {
        super.failData(code, msg, tag)
        dismissDialog()
        ToastUtil.show(context, msg)
        // A failed resend re-enables resend right away so the user can retry without waiting. A
        // failed bind relies only on dismissDialog to re-enable submit.
        if (TextUtils.equals(tag, "findPasswordResult")) {
            if (view?.findViewById<PingFangTextView>(R.id.tv_code_resend) == null) return
            requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).isEnabled = true
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        if (view == null) return
        val id = view.id
        if (id == R.id.iv_password_clear_del) {
            requireView().findViewById<EditText>(R.id.et_password).setText(null)
        } else if (id == R.id.iv_password_eye) {
            if (!passwordVisible) {
                passwordVisible = true
                // HideReturnsTransformationMethod shows the text plainly and
                // PasswordTransformationMethod masks it. In both cases the cursor is then placed
                // at the end of the text.
                requireView().findViewById<ImageView>(R.id.iv_password_eye).setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_open))
                requireView().findViewById<EditText>(R.id.et_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                passwordVisible = false
                requireView().findViewById<ImageView>(R.id.iv_password_eye).setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_close))
                requireView().findViewById<EditText>(R.id.et_password).transformationMethod = PasswordTransformationMethod.getInstance()
            }
            requireView().findViewById<EditText>(R.id.et_password).setSelection(requireView().findViewById<EditText>(R.id.et_password).length())
        } else if (id == R.id.iv_code_clear) {
            requireView().findViewById<PingFangEditText>(R.id.et_code).setText(null)
        } else if (id == R.id.tv_code_resend) {
            // Returns early when the network check fails, leaving resend enabled and showing no
            // dialog.
            if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) return
            requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).isEnabled = false
            if (loadingDialog != null) {
                loadingDialog!!.show(childFragmentManager, "loadDialg")
            }
            val map: MutableMap<String, Any > = HashMap()

            map["email"] = emailString
            // The countdown restarts only when this request's reply carries code 200; see
            // onSuccueesData.
            map["type"] = "2"
            val uuid = SPGameSdk.GAME_SDK.getTokenLogic().getUuid(context)
            map["uuid"] = uuid
            presenter!!.findPassword(map)
        } else if (id == R.id.fl_exit) {
            iUnbindEmailListener.close("closeBindEmail")
        } else if (id == R.id.tv_submit) {
            // 请求接口绑定邮箱
            et_codeStr = requireView().findViewById<PingFangEditText>(R.id.et_code).text.toString()
            passwordStr = requireView().findViewById<EditText>(R.id.et_password).text.toString()
            // Checks run in order: code empty, password empty, password under 6 characters. The
            // first that fails shows its toast and stops. For example, code "1234" with password
            // "abcde" passes the first two and fails the length check.
            if (TextUtils.isEmpty(et_codeStr)) {
                ToastUtil.show(context, R.string.sp_error_code_empty)
                return
            }
            if (TextUtils.isEmpty(passwordStr)) {
                ToastUtil.show(context, R.string.sp_error_password_empty)
                return
            }
            if (passwordStr.length < 6) {
                ToastUtil.show(context, R.string.error_password_l)
                return
            }
            if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) return
            // Submit stays disabled until dismissDialog runs, either from handler once both
            // messages are in, or from failData or onPause.
            requireView().findViewById<LinearLayout>(R.id.tv_submit).isEnabled = false
            if (loadingDialog != null) {
                loadingDialog!!.show(childFragmentManager, "loadDialg")
            }

            // Resets both handler flags so an earlier submit's state cannot complete this one.
            // Message 0 then marks the one-second minimum wait as elapsed.
            requesting = false
            resultCode  = 0
            handler.sendEmptyMessageDelayed(0, 1000)
            val map: MutableMap<String, Any > = HashMap()
            map["email"] = emailString
            map["code"] = et_codeStr
            // The password goes into the map only as its MD5 string from Md5Util.
            val pwd = Md5Util.getMD5Str(passwordStr)
            map["password"] = pwd
            val uuid = SPGameSdk.GAME_SDK.getTokenLogic().getUuid(context)
            map["uuid"] = uuid
            presenter!!.bindEmail(map)
        }
    }

    /**
     * Counts down 60 seconds in one-second ticks and shows the whole seconds left; for example,
     * 42500 ms left shows "42s". At the end it restores the resend label, which is the text
     * dismissDialog compares against before enabling resend.
     */
    var resendTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            if (view?.findViewById<PingFangTextView>(R.id.tv_code_resend) != null) {
                requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).setBackgroundResource(R.drawable.sp_button_send_bg_unclickable)
                requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).isEnabled = false
                val time = (millisUntilFinished / 1000).toString()
                requireView().findViewById<AppCompatTextView>(R.id.tv_code_resend).text = "${time}s"
            }
        }

        override fun onFinish() {
            if (view?.findViewById<AppCompatTextView>(R.id.tv_code_resend) != null) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_code_resend).text = getString(R.string.sp_inputBox_resendCode)
                requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).setBackgroundResource(R.drawable.sp_button_send_bg_selector)
                requireView().findViewById<AppCompatTextView>(R.id.tv_code_resend).isEnabled = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (resendTimer != null) {
            // Stops tick callbacks once the fragment is destroyed.
            resendTimer.cancel()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (handler == null) return
        // Drops pending wait and result messages so handler does not act after the view is gone.
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    // Whether onPause removed the one-second wait, which onResume then starts again
    var pausedWait = false

    override fun onPause() {
        super.onPause()
        dismissDialog()
        if (handler == null) return
        // Only the pending one-second wait is remembered. A queued result message is removed along
        // with it.
        pausedWait = handler.hasMessages(0)
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onResume() {
        super.onResume()
        // Starts a full one-second wait again, not the part that was left.
        if (pausedWait) handler.sendEmptyMessageDelayed(0, 1000)
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, tag: String?) {
        super.onSuccueesData(code, msg, data, tag)
        // findPasswordResult is the resend reply and bindEmailResult is the submit reply; a null
        // tag or any other tag does nothing.
        if (tag == null) return
        when (tag) {
            "findPasswordResult" -> {
                dismissDialog()
                // Only code 200 restarts the countdown. Any other code re-enables resend and shows
                // the server message.
                if (code == 200) {
                    if (resendTimer == null) return
                    resendTimer.start()
                } else {
                    if (view?.findViewById<PingFangTextView>(R.id.tv_code_resend) == null) return
                    requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).isEnabled = true
                    ToastUtil.show(context, msg)
                }
            }

            "bindEmailResult" -> {
                // The code travels in obj as an Int, so handler can combine it with the one-second
                // wait.
                val message = Message()
                message.obj = code
                message.what = 1
                handler.sendMessage(message)
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * fragment.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg != null) {
                if (msg.what == 0) {
                    requesting = true
                }
                if (msg.what == 1) {
                    resultCode = msg.obj as Int
                }
            }
            // Proceeds only once both messages have arrived. For example, a reply at 300 ms sets
            // resultCode but returns, because requesting is still false; message 0 at 1000 ms then
            // sets requesting and proceeds. If the reply comes at 1500 ms instead, requesting is
            // already true and message 1 proceeds.
            if (!requesting) {
                return
            }
            if (resultCode == 0) {
                return
            }
            dismissDialog()
            if (resultCode == 200) {

                // On 200, the email is saved and auto login starts with the MD5 of passwordStr.
                // The host activity is finished before the login or bind callbacks run.
                SPGameSdk.GAME_SDK.tokenLogic.saveEmail(context, emailString)
                SPGameSdk.GAME_SDK.autoLoginLogic.startAutoLogin(context, emailString, Md5Util.getMD5Str(passwordStr), AutoLoginLogic.LOGIN_TYPES[0], emailString)
                SPGameSdk.GAME_SDK.bindCode()
                SPGameSdk.GAME_SDK.loadData()
                ActivityStack.getInstance().finishActivity(activity)
                if (loginFlow) {
                    // 如果时走登录流程执行这里的逻辑
                    SPGameSdk.GAME_SDK.openNotice(context)
                    SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(SPGameSdk.GAME_SDK.getTokenLogic().getUuid(context), SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(context))
                } else {
                    if (SPGameSdk.GAME_SDK.getiEmailBindResult() != null) {
                        SPGameSdk.GAME_SDK.getiEmailBindResult().resultBindEmailSuccess()
                    }
                }
            } else {
                // Any other code is mapped through CodeType to a log string and a toast string
                // resource.
                LogUtil.log(CodeType.COMMON_TYPE.getCodeType(resultCode))
                ToastUtil.show(context, CodeType.COMMON_TYPE.getStringId(resultCode))
            }
        }
    }

    /**
     * Intentionally empty: this screen ignores network-update callbacks.
     */
    override fun openNetUpdateData() {}

}
