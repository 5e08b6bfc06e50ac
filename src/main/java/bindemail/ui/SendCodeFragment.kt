/*
 * Sends the entered email to the presenter's findPassword request and waits for the answer. A
 * loading dialog stays up for at least one second. Submitting checks the email, disables the
 * button, shows the dialog, starts a one-second timer message and sends the request. The success
 * callback posts the result code to the same handler. The handler acts only once both the timer
 * and the result have arrived. It then either opens the bind-email step through unbindListener or
 * shows an error toast. Pausing the fragment cancels pending messages, and resuming restarts the
 * timer if it was still running.
 */
package bindemail.ui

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
import com.zaldenia.sdk.model.listener.IUnbindEmailListener

import java.util.HashMap

class SendCodeFragment : CommonFragment<CommonPresenter?>() {
    /**
     * Must be assigned before the exit button is clicked or a result is handled; otherwise
     * accessing it throws UninitializedPropertyAccessException.
     */
    lateinit var unbindListener: IUnbindEmailListener

    var loadingDialog: LoadingDialog? = null
    var requesting: Boolean = false
    var resultCode = 0
    /**
     * Set on every submit before the request goes out, so it holds the checked address when a 200
     * result reads it.
     */
    lateinit var emailStr: String

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun getLayoutViewId(): Int {
        return R.layout.fragment_bindemail_sendcode
    }

    override fun baseInit() {
        setListener(requireView().findViewById(R.id.tv_submit))
        setListener(requireView().findViewById(R.id.fl_exit))
        setListener(requireView().findViewById(R.id.iv_email_clear))
        requireView().findViewById<PingFangEditText>(R.id.et_email)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    sequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    sequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // The clear icon is shown only while the field has text.
                    if (sequence == null || sequence.isEmpty()) {
                        requireView().findViewById<ImageView>(R.id.iv_email_clear).visibility = View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_email_clear).visibility = View.VISIBLE
                    }
                }

                override fun afterTextChanged(editable: Editable?) {
                }
            })
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        if (view != null) {
            if (view.id == R.id.iv_email_clear) {
                // Emptying the field also fires onTextChanged, which hides the clear icon again.
                requireView().findViewById<PingFangEditText>(R.id.et_email).setText(null)
            } else if (view.id == R.id.tv_submit) {
                emailStr =
                    requireView().findViewById<PingFangEditText>(R.id.et_email).getText().toString()
                if (TextUtils.isEmpty(emailStr)) {
                    ToastUtil.show(context, R.string.sp_error_email_empty)
                    return
                }
                if (!EmailValidator.isValid(emailStr)) {
                    ToastUtil.show(context, R.string.sp_error_email_invalid)
                    return
                }

                // If this network check returns false, nothing is sent and the button stays
                // enabled.
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }

                // Blocks a second submit while a request is pending; dismissDialog enables the
                // button again.
                requireView().findViewById<LinearLayout>(R.id.tv_submit).setEnabled(false)
                loadingDialog = LoadingDialog()
                loadingDialog!!.show(getChildFragmentManager(), "loadDialog")

                // Both flags are reset before the timer starts, so values left from an earlier
                // submit cannot finish this one early.
                requesting = false
                resultCode = 0
                handler.sendEmptyMessageDelayed(0, 1000)

                val sendMap: MutableMap<String?, Any?> = HashMap()
                sendMap.put("email", emailStr)
                sendMap.put("type", "2")
                sendMap.put("uuid",SPGameSdk.GAME_SDK.tokenLogic.getUuid(context))
                (this.presenter as CommonPresenter).findPassword(sendMap)
            } else if (view.id == R.id.fl_exit) {
                unbindListener.close("closeInputEmail")
            }
        }
    }

    // Message 0: the minimum loading delay has passed; message 1: carries the request's result code.
    // The result is handled only once both have arrived.
    var handler: Handler = object : Handler() {
        // Example: the result arrives at 300 ms and is stored, but requesting is still false, so
        // nothing happens. At 1000 ms the timer message sets requesting, and the stored code is
        // handled. If the result comes at 1500 ms instead, the timer finds resultCode 0 and waits,
        // and the result message finishes the flow.
        override fun handleMessage(message: Message) {
            super.handleMessage(message)
            if (message.what == 0) {
                requesting = true
            }
            if (message.what == 1) {
                resultCode = message.obj as Int
            }
            if (!requesting) {
                return
            }
            if (resultCode == 0) {
                return
            }
            dismissDialog()
            // Only code 200 moves on to the next step; any other code is mapped through CodeType
            // to a log entry and a toast string.
            if (resultCode == 200) {
                unbindListener.open("openBindEmail", emailStr)
            } else {
                LogUtil.log(CodeType.COMMON_TYPE.getCodeType(resultCode))
                ToastUtil.show(context, CodeType.COMMON_TYPE.getStringId(resultCode))
            }
        }
    }

    // Whether onPause removed the one-second wait, which onResume then starts again
    var pausedWait = false

    override fun onPause() {
        super.onPause()
        dismissDialog()
        // Also removes a result message that has not yet been handled. resultCode then stays as it
        // was, and on resume only the timer is restarted.
        pausedWait = handler.hasMessages(0)
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onResume() {
        super.onResume()
        if (pausedWait) handler.sendEmptyMessageDelayed(0, 1000)
    }

    override fun dismissDialog() {
        super.dismissDialog()
        // The view can already be gone when this runs, so it is checked before requireView, which
        // would throw.
        if (view?.findViewById<LinearLayout>(R.id.tv_submit) != null) {
            requireView().findViewById<LinearLayout>(R.id.tv_submit).setEnabled(true)
        }
        if (loadingDialog != null && loadingDialog!!.isVisible()) {
            loadingDialog!!.dismiss()
        }
    }

    override fun failData(code: Int, msg: String?, tag: String?) {
        super.failData(code, msg, tag)
        // The toast shows the server message. A timer message still pending later finds resultCode
        // 0 and does nothing.
        ToastUtil.show(context, msg)
        dismissDialog()
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, tag: String?) {
        super.onSuccueesData(code, msg, data, tag)
        // The result goes through the handler rather than being handled here, so it waits for the
        // one-second timer.
        val message = Message()
        message.what = 1
        message.obj = code
        handler.sendMessage(message)
    }

    override fun openNetUpdateData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops queued messages from reaching handleMessage after the view is gone, because
        // handleMessage calls requireView.
        handler.removeMessages(0)
        handler.removeMessages(1)
    }
}
