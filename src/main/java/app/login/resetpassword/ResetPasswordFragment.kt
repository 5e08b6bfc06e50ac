/*
 * Runs the password-reset step: the user enters an emailed verification code and a new password,
 * the reset is submitted through the presenter, and on success the same credentials are used to
 * log in. Results come back by tag through onSuccueesData, which chains "resetPasswordResult" into
 * a login call tagged "ResetLoginResult". Login only completes when two things have happened: a
 * one-second wait posted at submit (handler message 0) and the login data (message 1). A 60-second
 * CountDownTimer keeps the resend button locked, and dismissDialog re-enables it only once the
 * countdown text is gone.
 */
package app.login.resetpassword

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
import app.sdk.presenter.ui.dialog.LoadingDialog
import app.sdk.core.logic.auto.AutoLoginLogic
import app.sdk.presenter.common.util.ActivityStack
import app.sdk.presenter.common.util.LogUtil
import app.sdk.presenter.common.util.Md5Util
import app.sdk.presenter.common.util.ToastUtil
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameEvent
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.bean.LoginBean
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.view.PingFangEditText
import com.zaldenia.sdk.common.view.PingFangTextView
import com.zaldenia.sdk.model.CommonPresenter

/**
 * 重置密码
 */
class ResetPasswordFragment : CommonFragment<CommonPresenter>() {

    /**
     * Tracks which transformation the eye button applied last. It starts false, so the first tap
     * switches the field to plain text.
     */
    var passwordVisible = false

    /** 重置后登录返回的数据*/
    var loginBean: LoginBean? = null
    /** 成功登陆 等待状态*/
    var loginPending = false

    /**
     * Filled from the fragment arguments in baseInit. It is sent as "username" for the reset and
     * login, and as "email" when a code is resent.
     */
    var email = ""
    /**
     * One dialog instance serves both the reset and the resend requests. dismissDialog hides it
     * only while it is visible.
     */
    var loadDialog: LoadingDialog = LoadingDialog()

    /**
     * Counts down 60 seconds in one-second ticks, showing the seconds left on the resend button.
     * onFinish puts back the resend string, which is the exact text dismissDialog checks before it
     * re-enables the button.
     */
    var resendTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            // The timer can still fire after the view is gone, so the UI is touched only while the
            // button can be found.
            if (view?.findViewById<PingFangTextView>(R.id.tv_code_resend) == null) return
            requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).text = getString(R.string.sp_inputBox_resendCode)
            requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).setBackgroundResource(R.drawable.sp_button_send_bg_selector)
            requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            if (view?.findViewById<PingFangTextView>(R.id.tv_code_resend) == null) return
            requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).setBackgroundResource(R.drawable.sp_button_send_bg_unclickable)
            requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).isEnabled = false
            // For example, 45300 ms left gives 45 by integer division, so the button shows "45s".
            val time =(millisUntilFinished/1000).toString()
            requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).text = "${time}s"
        }
    }

    /**
     * The fragment passes itself as the callback target, so results arrive in onSuccueesData and
     * failData.
     */
    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun baseInit() {
        // The `!!` throws if the fragment has no arguments. If "emailKey" is absent, the string
        // template yields the text "null".
        email = "${arguments!!.getString("emailKey")}"

        setListener(requireView().findViewById(R.id.tv_code_resend))//重新发送验证码
        setListener(requireView().findViewById(R.id.tv_submit))   ////提交重置密码
        setListener(requireView().findViewById(R.id.fl_exit))    //退出

        setListener(requireView().findViewById(R.id.iv_code_clear))//清除验证码
        setListener(requireView().findViewById(R.id.iv_password_eye))//显示密码
        setListener(requireView().findViewById(R.id.iv_password_clear))//清除密码

        // The resend button starts locked for a full first countdown.
        requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).isEnabled = false//重新发送验证码
        resendTimer.start()

        // Only toggles the clear icon, which is shown while the code field has text.
        requireView().findViewById<PingFangEditText>(R.id.et_code).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    requireView().findViewById<ImageView>(R.id.iv_code_clear).visibility = View.GONE
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_code_clear).visibility = View.VISIBLE
                }
            }
        })

        // The eye and clear icons are shown together when there is text and hidden together when
        // the field is empty.
        requireView().findViewById<EditText>(R.id.et_password).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    requireView().findViewById<ImageView>(R.id.iv_password_eye).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_password_clear).visibility = View.GONE
                } else {
                    //内容不为空，显示眼睛
                    requireView().findViewById<ImageView>(R.id.iv_password_eye).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_password_clear).visibility = View.VISIBLE
                }
            }
        })
    }

    override fun getLayoutViewId(): Int {
        return R.layout.resetpassword_reset_activity
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        v?.let {
            when(it.id){
                R.id.tv_submit->{
                    // The checks run in order: empty code, empty password, then short password.
                    // The first one that fails shows a toast and returns, so no request is sent.
                    val codeStr = requireView().findViewById<PingFangEditText>(R.id.et_code).text.toString()
                    if (TextUtils.isEmpty(codeStr)) {//验证码为空
                        ToastUtil.show(context,R.string.sp_error_code_empty)
                        return
                    }

                    val passwordStr = requireView().findViewById<EditText>(R.id.et_password).text.toString()
                    if (TextUtils.isEmpty(passwordStr)) {//密码为空
                        ToastUtil.show(context,R.string.sp_error_password_empty)
                        return
                    }

                    // "12345" (5 characters) is rejected here, while "123456" passes.
                    if (passwordStr.length < 6) {//长度小于6
                        ToastUtil.show(getContext(),R.string.error_password_l)
                        return
                    }

                    // If there is no network, this returns before the dialog is shown or the
                    // button is disabled, so nothing has to be undone.
                    if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(getContext())) return

                    loadDialog.show(childFragmentManager, "loadDialog")

                    // Both handshake flags are cleared, so a LoginBean or finished wait left from
                    // an earlier attempt cannot complete this one.
                    loginBean = null
                    loginPending = false
                    // Stays disabled until dismissDialog runs after a failure, a pause or a
                    // finished resend.
                    requireView().findViewById<LinearLayout>(R.id.tv_submit).isEnabled = false//提交重置密码
                    // Starts the minimum one-second wait. When message 0 arrives, the handler sets
                    // loginPending.
                    handler.sendEmptyMessageDelayed(0, 1000)

                    val map = java.util.HashMap<String, Any>()
                    map["username"] = email
                    map["verify_code"] = requireView().findViewById<PingFangEditText>(R.id.et_code).text.toString()
                    // The password goes out as the MD5 of the field text. The same hash is
                    // computed again for the login and for auto-login.
                    map["password"] = Md5Util.getMD5Str(requireView().findViewById<EditText>(R.id.et_password).text.toString())
                    presenter.resetPassword(map)

                }
                R.id.fl_exit->{//退出
                    SPGameSdk.GAME_SDK.iFragmentListener.closeFragment("closeReseet")
                }
                // Disables the button and shows the dialog before calling findPassword. The answer
                // comes back under "findPasswordResult", where the button is unlocked again or the
                // countdown restarts.
                R.id.tv_code_resend->{//重新发送验证码
                    if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(getContext())) return
                    requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).isEnabled = false//重新发送验证码
                    loadDialog.show(getChildFragmentManager(), "loadDialog")

                    val map = java.util.HashMap<String, Any>()
                    map["email"] = email
                    map["type"] = "1"
                    map["uuid"] = "" //新用户uuid 没有
                    presenter.findPassword(map)
                }
                R.id.iv_code_clear->{//清除验证码
                    // Clearing the field fires the code watcher, which hides this clear icon.
                    requireView().findViewById<PingFangEditText>(R.id.et_code).setText(null)
                }
                R.id.iv_password_clear->{ // 清除密码
                    requireView().findViewById<EditText>(R.id.et_password).setText(null)
                }
                R.id.iv_password_eye->{//显示密码
                    if (!passwordVisible) {
                        //密码可见
                        passwordVisible = true
                        requireView().findViewById<ImageView>(R.id.iv_password_eye).setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_open))
                        requireView().findViewById<EditText>(R.id.et_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
                    } else {
                        // 密码不可见
                        passwordVisible = false
                        requireView().findViewById<ImageView>(R.id.iv_password_eye).setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_close))
                        requireView().findViewById<EditText>(R.id.et_password).transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    // Switching the transformation method moves the cursor, so it is put back at
                    // the end of the text.
                    requireView().findViewById<EditText>(R.id.et_password).setSelection(requireView().findViewById<EditText>(R.id.et_password).length())//刷新光标
                }
            }
        }
    }


    override fun onSuccueesData(code: Int, msg: String?, data: Any?, tag: String?) {
        super.onSuccueesData(code, msg, data, tag)
        when(tag){
            "findPasswordResult"->{
                dismissDialog()
                // On success the 60-second countdown restarts. dismissDialog, just above, may have
                // enabled the button if the old countdown had ended, but the ticks disable it
                // again.
                if (code == 200){//成功
                    ToastUtil.show(context,msg)
                    resendTimer?.start()
                }else{//失败
                    // On failure the button is unlocked at once, whatever its text shows.
                    if (view?.findViewById<PingFangTextView>(R.id.tv_code_resend) != null) {
                        requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).isEnabled = true
                    }
                    LogUtil.log(CodeType.COMMON_TYPE.getCodeType(code))
                    ToastUtil.show(getContext(), CodeType.COMMON_TYPE.getStringId(code))
                }

            }
            "resetPasswordResult"->{//重置密码结果
                // The dialog stays open and submit stays disabled while the login with the new
                // password is sent. Its result returns under "ResetLoginResult".
                if (code == 200){
                    val map = HashMap<String, Any>()
                    map["username"] = email
                    map["password"] = Md5Util.getMD5Str(requireView().findViewById<EditText>(R.id.et_password).text.toString())
                    map["login_type"] = AutoLoginLogic.LOGIN_TYPES[0]
                    presenter.login(map, "ResetLoginResult")


                }else{
                    // Known codes are logged and turned into a toast string through CodeType.
                    dismissDialog()
                    LogUtil.log(CodeType.COMMON_TYPE.getCodeType(code))
                    ToastUtil.show(getContext(), CodeType.COMMON_TYPE.getStringId(code))
                }
            }
            "ResetLoginResult"->{
                // The login data is handed to the handler as message 1 by calling handleMessage
                // directly. It is not posted, so removeMessages(1) in onPause or onDestroy never
                // affects it.
                if (code == 200) {
                    var message = Message()
                    message.obj = data
                    message.what = 1
                    handler.handleMessage(message)
                } else {
                    dismissDialog()
                    LogUtil.log(CodeType.COMMON_TYPE.getCodeType(code))
                    ToastUtil.show(getContext(), CodeType.COMMON_TYPE.getStringId(code))
                }
            }

        }
    }


    /**
     * Re-enables submit in every case. Resend is enabled only when its text equals the resend
     * string: while it still reads "37s", it stays disabled.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        if (view?.findViewById<LinearLayout>(R.id.tv_submit) != null) {
            requireView().findViewById<LinearLayout>(R.id.tv_submit).isEnabled = true//提交重置密码
        }
        if (view?.findViewById<PingFangTextView>(R.id.tv_code_resend) != null) {
            // 重新发送验证码: only once the countdown is over
            requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).isEnabled =
                requireView().findViewById<PingFangTextView>(R.id.tv_code_resend).text.toString() == getString(R.string.sp_inputBox_resendCode)
        }
        if (loadDialog != null) {
            if (loadDialog!!.isVisible) loadDialog?.dismiss()
        }

    }

    /**
     * Shows the raw failure message, then restores the buttons and hides the dialog.
     */
    override fun failData(code: Int, msg: String?, tag: String?) {
        super.failData(code, msg, tag)
        ToastUtil.show(getContext(),msg)
        dismissDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown and drops any pending handshake messages, so neither fires after the
        // fragment is destroyed.
        resendTimer?.cancel()
        if (handler == null) return;
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    // Whether onPause removed the one-second wait, which onResume then starts again
    var pausedWait = false

    override fun onPause() {
        super.onPause()
        // Hides the dialog and re-enables submit, even while a reset or login is still running.
        dismissDialog()

        if (handler == null) return;
        // Remembers whether the one-second wait was still pending, then removes it.
        pausedWait = handler.hasMessages(0)
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onResume() {
        super.onResume()
        // Restarts a full second rather than the time that was left.
        if (pausedWait) handler.sendEmptyMessageDelayed(0, 1000)
    }

    override fun openNetUpdateData() {

    }

    // what 0：提交后等待一秒结束；what 1：登录成功返回的数据。两者都到达后才完成登录
    var handler: Handler = object : Handler() {
        // Works in either order. If the wait ends first, loginPending is true but loginBean is
        // null, so it returns, and the later message 1 finishes the login. If login data arrives
        // first, it is stored and the return on loginPending holds it until message 0 arrives.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what == 0) {
                loginPending = true
            }
            if (msg != null && msg.what == 1) {
                // Only the first LoginBean of an attempt is kept.
                if (loginBean==null) {
                    loginBean = msg.obj as LoginBean
                }
            }

            if (!loginPending) return

            if (loginBean==null) return

            // Completes the login: save the token, start auto-login, then report the event and
            // notify the login listener. The password hash is read again from the field as it is
            // at this moment.
            SPGameSdk.GAME_SDK.tokenLogic.saveToken(context, loginBean?.login_token, loginBean);
            SPGameSdk.GAME_SDK.autoLoginLogic.startAutoLogin(getContext(), email,
                    Md5Util.getMD5Str(requireView().findViewById<EditText>(R.id.et_password).text.toString()),
                    AutoLoginLogic.LOGIN_TYPES[0], loginBean?.username)
            SPGameEvent.SPEVENT.afLogin("forget")
            SPGameSdk.GAME_SDK.iLoginListener.loginSuccess(loginBean?.uuid, loginBean?.login_token)
            SPGameSdk.GAME_SDK.loadData()
            // The host activity is finished before the float view, notice and bindCode calls run.
            ActivityStack.getInstance().finishActivity(getActivity())
            SPGameSdk.GAME_SDK.showFloatView()
            SPGameSdk.GAME_SDK.openNotice(getContext())
            SPGameSdk.GAME_SDK.bindCode()
        }
    }
}
