/*
 * Asks for an email, checks it, and requests a password-reset code through the presenter. Submit
 * disables the button, shows a loading dialog and posts a delayed message 0. The success callback
 * then feeds the response code into the same handler as message 1. The handler acts only once both
 * have arrived, then opens the reset screen or shows an error. Failure callbacks show a toast and
 * close the dialog directly.
 */
package app.login.resetpassword

import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.sdk.presenter.common.util.EmailValidator
import app.sdk.presenter.common.util.LogUtil
import app.sdk.presenter.common.util.ToastUtil
import app.sdk.presenter.ui.dialog.LoadingDialog
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.view.PingFangEditText
import com.zaldenia.sdk.model.CommonPresenter

class ResetPasswordSendCodeFragment : CommonFragment<CommonPresenter>() {
    /**
     * Zero means no reply has arrived yet, and the handler waits while it stays zero.
     */
    var responseCode = 0
    var loadingDialog = LoadingDialog()
    /**
     * Set true by delayed message 0, so the dialog stays up for at least one second.
     */
    var loading = false
    var email = ""

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun baseInit() {
        setListener(requireView().findViewById(R.id.tv_submit))
        setListener(requireView().findViewById(R.id.fl_exit))
        setListener(requireView().findViewById(R.id.iv_email_clear))
        // The clear icon is shown only while the field has text.
        requireView().findViewById<PingFangEditText>(R.id.et_email).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable?) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s == null || s.isEmpty()) {
                        requireView().findViewById<ImageView>(R.id.iv_email_clear).visibility = View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_email_clear).visibility = View.VISIBLE
                    }
                }
            })
    }

    override fun dismissDialog() {
        super.dismissDialog()
        // Re-enables the submit button that was disabled when the request was sent.
        if(view?.findViewById<LinearLayout>(R.id.tv_submit) != null) view?.findViewById<LinearLayout>(R.id.tv_submit)?.setEnabled(true)
        // The dialog is dismissed only if it is showing, because it may not have been shown or may
        // already be closed.
        if (loadingDialog.isVisible) {
            loadingDialog.dismiss()
        }
    }

    override fun failData(code: Int, message: String?, tag: String?) {
        super.failData(code, message, tag)
        ToastUtil.show(context, message)
        dismissDialog()
    }

    override fun getLayoutViewId(): Int {
        return R.layout.resetpassword_sendcode_activity
    }

    // 点击事件处理
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_email_clear -> requireView().findViewById<PingFangEditText>(R.id.et_email).text = null
            R.id.tv_submit -> {
                val emailInput : PingFangEditText = requireView().findViewById(R.id.et_email)
                this.email = emailInput.text.toString()
                if (TextUtils.isEmpty(this.email)) {
                    ToastUtil.show(context, R.string.sp_error_email_empty)
                } else if (!EmailValidator.isValid(this.email)) {
                    ToastUtil.show(context, R.string.sp_error_email_invalid)
                } else {
                    if (ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                        requireView().findViewById<LinearLayout>(R.id.tv_submit).setEnabled(false)
                        loadingDialog.show(childFragmentManager, "loadDialog")
                        // Both gates are reset so a result left from an earlier request cannot
                        // trigger navigation.
                        loading = false
                        responseCode = 0
                        // After 1000 ms, message 0 sets loading, which opens the handler's gate.
                        handler.sendEmptyMessageDelayed(0, 1000)
                        val map = HashMap<String, Any>()
                        map["email"] = this.email
                        map["type"] = "1"
                        map["uuid"] = ""
                        presenter.findPassword(map)
                    }
                }
            }
            // Closing is handed to the SDK's fragment listener.
            R.id.fl_exit -> SPGameSdk.GAME_SDK.getiFragmentListener().closeFragment("closeForget")
        }
    }

    override fun openNetUpdateData() {

    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending messages so the handler does not run after the fragment is gone.
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        // If paused before one second, message 0 is dropped and loading stays false. A later reply
        // then only stores its code and returns.
        dismissDialog()
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onSuccueesData(code: Int, message: String?, data: Any?, tag: String?) {
        super.onSuccueesData(code, message, data, tag)
        val msg = Message()
        msg.obj = code
        msg.what = 1
        // The message goes straight to handleMessage on the calling thread instead of being
        // queued.
        handler.handleMessage(msg)
    }

    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                loading = true
            }
            if (msg.what == 1) {
                responseCode = msg.obj as Int
            }
            // For example, a reply of 200 at 300 ms is stored and returns here. At 1000 ms,
            // message 0 passes both checks and navigates. A reply at 1500 ms finds loading already
            // true and proceeds at once.
            if (!loading) return
            if (responseCode == 0) return
            dismissDialog()
            if (responseCode == 200) {
                // The validated email is passed to the reset screen.
                SPGameSdk.GAME_SDK.getiFragmentListener().openFragment("openReset", email)
            } else {
                LogUtil.log(
                    CodeType.COMMON_TYPE.getCodeType(
                        responseCode
                    )
                )
                // Any other code is logged and shown as its mapped string.
                ToastUtil.show(context, CodeType.COMMON_TYPE.getStringId(responseCode))
            }
        }
    }
}
