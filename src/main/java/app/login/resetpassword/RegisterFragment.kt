/*
 * Signs a user up with an email and password, then logs them straight in and hands the session to
 * the game SDK. A sign-up click checks the input, the agreement flag, network access and local
 * register limits, then calls presenter.register with an MD5 of the password. A register success
 * triggers presenter.login, and the login result arrives in onSuccueesData. The handler waits for
 * both a one-second delay message and the login bean before it saves the token, starts auto login
 * and closes the activity. The handler, loginBean and loginReady hold the state shared between the
 * click path and the callbacks.
 */
package app.login.resetpassword

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText

import app.sdk.presenter.common.util.ActivityStack
import app.sdk.presenter.common.util.EmailValidator
import app.sdk.presenter.common.util.LogUtil
import app.sdk.presenter.common.util.Md5Util
import app.sdk.presenter.common.util.TimeUtil
import app.sdk.presenter.common.util.ToastUtil
import app.sdk.core.logic.auto.AutoLoginLogic
import app.sdk.presenter.ui.dialog.LoadingDialog

import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameEvent
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.bean.LoginBean
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.view.PingFangEditText
import com.zaldenia.sdk.model.CommonPresenter

class RegisterFragment : CommonFragment<CommonPresenter>() {

    /**
     * Blocks sign-up while true; the cb_agree click flips it and swaps the checkbox drawable.
     */
    var agreeChecked = false

    /**
     * Set only by a sign-up click; the handler and the register callback read it, so reading it
     * before any click throws UninitializedPropertyAccessException.
     */
    lateinit var emailStr: String

    /**
     * MD5 hex of the typed password, sent as "password" in both the register and login requests.
     */
    lateinit var passwordStr: String

    lateinit var autoLoginLogic: AutoLoginLogic

    var loadDialog: LoadingDialog? = null

    /**
     * Loaded from token storage on each sign-up click, then incremented and saved back after a
     * register result with code 200.
     */
    var registerCount = 0

    /**
     * Login result waiting for the delay message; cleared before each sign-up so an older
     * attempt's bean is not reused.
     */
    var loginBean : LoginBean? = null

    /**
     * Set by the delayed message 0, so the login finishes no sooner than one second after the
     * click.
     */
    var loginReady = false

    /**
     * Uses the no-argument Handler constructor, so it is tied to the Looper of the thread that
     * creates the fragment. Message 0 is the timer and message 1 carries the LoginBean.
     */
    var handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if(msg != null && msg.what == 0){
                loginReady = true
            }
            // Only the first bean of an attempt is kept; a second message 1 cannot replace it.
            if(msg != null && msg.what == 1 && loginBean == null){
                loginBean = msg.obj as LoginBean
            }
            // The finishing steps need both messages, in either order. If login returns at 400 ms,
            // message 1 stores the bean and returns here, and the 1000 ms message completes the
            // login. If login returns at 1500 ms, message 0 stops at the null bean check and
            // message 1 completes it.
            if(!loginReady){
                return
            }
            if(loginBean == null) {
                return
            }
            SPGameSdk.GAME_SDK.getTokenLogic().saveToken(context, loginBean?.getLogin_token(), loginBean)
            SPGameSdk.GAME_SDK.getiLoginListener()
                .loginSuccess(
                    loginBean?.getUuid(),
                    loginBean?.getLogin_token()
                )

            // Reads et_password again at this moment and hashes it, rather than reusing
            // passwordStr.
            autoLoginLogic.startAutoLogin(
                context,
                emailStr,
                Md5Util.getMD5Str(requireView().findViewById<EditText>(R.id.et_password).text.toString()),
                AutoLoginLogic.LOGIN_TYPES[0],
                loginBean?.getUsername()
            )

            SPGameEvent.SPEVENT.afLogin("register")

            SPGameSdk.GAME_SDK.loadData()
            SPGameSdk.GAME_SDK.bindCode()
            // Closes the host activity before the float view and notice are opened.
            ActivityStack.getInstance().finishActivity(activity)
            SPGameSdk.GAME_SDK.showFloatView()
            SPGameSdk.GAME_SDK.openNotice(context)
        }
    }

    /**
     * The views passed to setListener are the ones that onClick tells apart by id.
     */
    override fun baseInit() {
        autoLoginLogic = AutoLoginLogic()

        setListener(requireView().findViewById(R.id.tv_signUp))
        setListener(requireView().findViewById(R.id.tv_user_agreement))
        setListener(requireView().findViewById(R.id.fl_exit))
        setListener(requireView().findViewById(R.id.iv_email_clear))
        setListener(requireView().findViewById(R.id.iv_password_clear))
        setListener(requireView().findViewById(R.id.cb_agree))
        setListener(requireView().findViewById(R.id.iv_password_eye))

         // Shows the checkbox with its selected state matching agreeChecked when the view is
         // built.
         var checkButton = requireView().findViewById<ImageButton>(R.id.cb_agree)
         checkButton.isSelected = agreeChecked

        var emailEditText = requireView().findViewById<PingFangEditText>(R.id.et_email)
        emailEditText.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The email clear icon is shown only while the field holds text.
                if(s != null && s.isNotEmpty()){
                    requireView().findViewById<ImageView>(R.id.iv_email_clear).visibility = View.VISIBLE
                }else {
                    requireView().findViewById<ImageView>(R.id.iv_email_clear).visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        var passwordEditText = requireView().findViewById<EditText>(R.id.et_password)
        passwordEditText.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The password clear and eye icons appear and disappear together with the field's
                // text.
                if(s != null && s.isNotEmpty()){
                    requireView().findViewById<ImageView>(R.id.iv_password_clear).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_password_eye).visibility = View.VISIBLE
                }else {
                    requireView().findViewById<ImageView>(R.id.iv_password_clear).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_password_eye).visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    /**
     * False means the password is masked; each eye click toggles it after swapping the icon and
     * the transformation.
     */
    var passwordVisible = false
    override fun onClick(v: View?) {
        super.onClick(v)
        if(v != null) {
            if(v.id == R.id.iv_password_eye){
                if(!passwordVisible) {
                    requireView().findViewById<ImageView>(R.id.iv_password_eye)
                        .setImageBitmap(
                            BitmapFactory.decodeResource(
                                resources,
                                R.drawable.sp_eye_open
                            )
                        )
                    requireView().findViewById<EditText>(R.id.et_password)
                        .transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_password_eye)
                        .setImageBitmap(
                            BitmapFactory.decodeResource(
                                resources,
                                R.drawable.sp_eye_close
                            )
                        )
                    requireView().findViewById<EditText>(R.id.et_password)
                        .transformationMethod = PasswordTransformationMethod.getInstance()
                }

                // Puts the cursor back at the end of the text after the transformation is swapped.
                requireView().findViewById<EditText>(R.id.et_password).setSelection(requireView().findViewById<EditText>(R.id.et_password).length())
                passwordVisible = !passwordVisible
            } else if (v.id == R.id.cb_agree) {
                if (agreeChecked) {
                    agreeChecked = false
                    requireView().findViewById<ImageButton>(R.id.cb_agree).setBackgroundResource(R.drawable.sp_checked)
                } else{
                    agreeChecked = true
                    requireView().findViewById<ImageButton>(R.id.cb_agree).setBackgroundResource(R.drawable.sp_checkbox)
                }
            }else if(v.id == R.id.iv_password_clear){
                requireView().findViewById<EditText>(R.id.et_password).setText(null)
            }else if(v.id == R.id.iv_email_clear){
                requireView().findViewById<AppCompatEditText>(R.id.et_email).setText(null)
            }else if(v.id == R.id.tv_signUp){
                // The checks below run in order, and the first failure shows a toast and returns
                // without sending any request.
                emailStr = requireView().findViewById<AppCompatEditText>(R.id.et_email).text.toString()
                passwordStr = Md5Util.getMD5Str(requireView().findViewById<EditText>(R.id.et_password).text.toString())
                if (TextUtils.isEmpty(emailStr)) {
                    ToastUtil.show(context, R.string.sp_error_email_empty)
                    return
                }

                if(!EmailValidator.isValid(emailStr)){
                    ToastUtil.show(context, R.string.sp_error_email_invalid)
                    return
                }

                if (TextUtils.isEmpty(passwordStr)) {
                    ToastUtil.show(context, R.string.sp_error_password_empty)
                    return
                }

                // Checks the raw text, not the hash: "12345" is refused and "123456" passes.
                if(requireView().findViewById<EditText>(R.id.et_password).text.toString().length < 6){
                    ToastUtil.show(context, R.string.error_password_l)
                    return
                }

                if(agreeChecked){
                    ToastUtil.show(context, R.string.sp_register_agree_error)
                    return
                }

                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }

                registerCount = SPGameSdk.GAME_SDK.getTokenLogic().getRegisterCount(context)
                // The check is strict: with a maximum of 3, a stored count of 3 passes and 4 is
                // refused.
                if(registerCount > SPGameSdk.GAME_SDK.getTokenLogic().getMaxRegisterCount(context)){
                    ToastUtil.show(context, R.string.register_error)
                    return
                }

                // Refuses a sign-up on the same day as the last saved register time.
                if(TimeUtil.isSameDay(SPGameSdk.GAME_SDK.getTokenLogic().getLastRegisterTime(context), SPGameSdk.GAME_SDK.getTokenLogic().getToday(context))){
                    ToastUtil.show(context, R.string.register_error)
                    return
                }

                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }

                // Disables the button while the request runs; dismissDialog enables it again.
                requireView().findViewById<LinearLayout>(R.id.tv_signUp).isEnabled = false
                loadDialog = LoadingDialog()
                loadDialog?.show(childFragmentManager, "loadDialog")

                // Clears the previous attempt before the timer starts, so the handler waits for
                // this attempt's bean and delay.
                this@RegisterFragment.loginBean = null
                loginReady = false
                handler.sendEmptyMessageDelayed(0, 1000)

                val params: MutableMap<String, Any> = HashMap()
                params["username"] = emailStr
                params["password"] = passwordStr
                // The reply comes back through onSuccueesData with the tag "registerResult", or
                // through failData.
                presenter.register(params)
            }else if(v.id == R.id.tv_user_agreement){
                SPGameSdk.GAME_SDK.getiFragmentListener().openFragment("openAgreement", null)
            }else if(v.id == R.id.fl_exit){
                SPGameSdk.GAME_SDK.getiFragmentListener().closeFragment("closeRegister")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutViewId(): Int {
        return R.layout.register_activity
    }

    override fun onSuccueesData(code: Int, msg: String?, obj: Any?, tag: String?) {
        super.onSuccueesData(code, msg, obj, tag)
        when (tag) {
            "registerResult" -> {
                // On code 200, the count and time are saved before login, so a later sign-up meets
                // the limits even if login fails.
                if(code == 200) {
                    registerCount++
                    SPGameSdk.GAME_SDK.getTokenLogic().saveRegisterCount(context, registerCount)
                    SPGameSdk.GAME_SDK.getTokenLogic().saveRegisterTime(context, System.currentTimeMillis())

                    val params: MutableMap<String, Any> = HashMap()
                    params["username"] = emailStr
                    params["password"] = passwordStr
                    params["login_type"] = AutoLoginLogic.LOGIN_TYPES[0]
                    // Logs in with the same email and hashed password; the reply comes back under
                    // the tag "LoginResult".
                    presenter.login(params, "LoginResult")
                } else{
                    dismissDialog()
                    LogUtil.log(CodeType.COMMON_TYPE.getCodeType(code))
                    ToastUtil.show(context, CodeType.COMMON_TYPE.getStringId(code))
                }
            }
            "LoginResult" -> {
                if(code == 200) {
                    // The bean goes through the handler so that the finishing steps wait for the
                    // one-second message.
                    val message =
                        Message()
                    message.obj = obj
                    message.what = 1
                    handler.sendMessage(message)
                } else{
                    dismissDialog()
                    LogUtil.log(CodeType.COMMON_TYPE.getCodeType(code))
                    ToastUtil.show(context, CodeType.COMMON_TYPE.getStringId(code))
                }
            }
        }
    }

    /**
     * Shows the server message and undoes the loading state for any tag.
     */
    override fun failData(code: Int, msg: String?, tag: String?) {
        super.failData(code, msg, tag)
        ToastUtil.show(context, msg)
        dismissDialog()
    }

    /**
     * Can run after the view is gone, so the button is re-enabled only while a view exists; the
     * dialog is dismissed only while it is visible.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        if (view?.findViewById<LinearLayout>(R.id.tv_signUp) != null) {
            requireView().findViewById<LinearLayout>(R.id.tv_signUp).isEnabled = true
        }
        if (loadDialog != null && loadDialog!!.isVisible) {
            loadDialog?.dismiss()
        }
    }

    override fun openNetUpdateData() {

    }

    /**
     * Removing both messages drops a pending login finish, and the dialog is closed, so the user
     * must sign up again after returning.
     */
    override fun onPause() {
        super.onPause()
        dismissDialog()
        if (handler == null) return
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    /**
     * Drops queued timer and login messages so the handler does not act after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (handler == null) return
        handler.removeMessages(0)
        handler.removeMessages(1)
    }
}
