/*
 * Runs the login screen for email/password, Facebook and guest sign-in, plus a saved-account
 * history list. onClick checks the input, shows a loading dialog and sends the request through the
 * presenter, tagging it with a result path; results come back through onSuccueesData or failData.
 * Email and guest results are posted to the handler as message 2, and a delayed message 0 is
 * posted one second after the click, so login completes only when both have arrived. A Facebook
 * result completes directly on the UI thread. The fields loginBean, isEnable, email, password and
 * channel are shared between the click handlers, the result callbacks and the handler, while the
 * lifecycle methods pause, restart or clear the one-second wait.
 */
package app.login.resetpassword

import android.content.Intent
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
import android.widget.ImageView
import android.widget.LinearLayout

import app.login.LoginHelper
import app.sdk.core.logic.token.TokenLogic
import app.sdk.core.logic.auto.AutoLoginLogic
import app.sdk.presenter.ui.dialog.LoadingDialog
import app.sdk.presenter.common.util.ActivityStack
import app.sdk.presenter.common.util.AssetBitmapLoader
import app.sdk.presenter.common.util.EmailValidator
import app.sdk.presenter.common.util.LogUtil
import app.sdk.presenter.common.util.Md5Util
import app.sdk.presenter.common.util.ToastUtil

import com.google.gson.JsonObject
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameEvent
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.bean.LoginBean
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.view.PingFangEditText
import com.zaldenia.sdk.model.CommonPresenter

class LoginFragment : CommonFragment<CommonPresenter>() {
    // 第三方登录监听
    var loginHelper: LoginHelper? = null
    /**
     * A separate instance from SPGameSdk.GAME_SDK.autoLoginLogic; this one only records the login
     * method after success and the last email after a history delete, while reading and removing
     * history go through the SDK's instance.
     */
    var autoLoginLogic: AutoLoginLogic? = null

    // 加载弹窗
    var loadingDialog: LoadingDialog? = null

    /**
     * Set in baseInit before any click can arrive, and reloaded after a history row is deleted;
     * its "loginData" array feeds both the prefilled email and the history list.
     */
    lateinit var loginMap: JsonObject
    /**
     * Reset to false when baseInit prefills an email and set to true after a history entry is
     * deleted; nothing in this class reads it.
     */
    var emailSaved = false

    // 登录用的邮箱、密码和登录方式
    var email: String = ""
    /**
     * Hold what was typed at the moment Login was pressed; the handler overwrites them with the
     * account username and a fixed marker password for guest and Facebook accounts before saving
     * the login method.
     */
    var password: String = ""
    /**
     * One of AutoLoginLogic.LOGIN_TYPES, chosen from the result's account_type (or index 1 for the
     * Facebook path) and passed both to startAutoLogin and to the login event.
     */
    var channel: String = ""

    // 历史账号列表是否展开
    var isLoginUp = false

    // 最短等待时间是否已到
    var isEnable = false

    /**
     * Wires nine views to the fragment's click listener, loads the logo, hides the Facebook and
     * guest rows when the SDK reports mode 0, and prefills the email from saved history. It then
     * attaches watchers that show the clear and eye icons only while their fields hold text.
     */
    override fun baseInit() {
        loginHelper = LoginHelper()
        autoLoginLogic = AutoLoginLogic()
        setListener(requireView().findViewById<View>(R.id.tv_login))
        setListener(requireView().findViewById<View>(R.id.iv_fb_login_new))
        setListener(requireView().findViewById<View>(R.id.tv_freePlay))
        setListener(requireView().findViewById<View>(R.id.iv_forget_psw))
        setListener(requireView().findViewById<View>(R.id.tv_register))
        setListener(requireView().findViewById<View>(R.id.iv_email_clear))
        setListener(requireView().findViewById<View>(R.id.fl_email_more))
        setListener(requireView().findViewById<View>(R.id.iv_password_eye))
        setListener(requireView().findViewById<View>(R.id.close_view))
        // 加载图片
        val bitmapLoader = AssetBitmapLoader()
        // Falls back to the second asset when the first cannot be loaded; if both return null the
        // layout's default image stays.
        var bitmap = bitmapLoader.loadBitmap(
            context, "sdk_logo.png",
        )
        if (bitmap == null) {
            bitmap = bitmapLoader.loadBitmap(context, "icon_login_bg.jpg")
        }
        if (bitmap != null) {
            requireView().findViewById<ImageView>(R.id.login_logo).setImageBitmap(
                bitmap,
            )
        }
        // Hidden by default and shown again below only when at least two saved accounts exist,
        // since the history list adds nothing with a single entry.
        requireView().findViewById<ImageView>(R.id.fl_email_more).visibility = View.GONE
        // fb登录免登录
        if (SPGameSdk.GAME_SDK.tokenLogic.fbLoginMode(context) == 0) {
            // The Facebook and guest rows are removed only when the mode is exactly 0; any other
            // value leaves them visible.
            requireView().findViewById<LinearLayout>(R.id.fb_line).visibility = View.GONE
        }
        // 游客登录免登录
        if (SPGameSdk.GAME_SDK.tokenLogic.touristLoginMode(context) == 0) {
            requireView().findViewById<LinearLayout>(R.id.tv_freePlay_line).visibility =
                View.GONE
        }

        // 获取列表
        loginMap = SPGameSdk.GAME_SDK.autoLoginLogic.getLoginData(context)
        // Every step is guarded: a missing key, a null array or an empty array all leave the email
        // field blank and the clear icon in its layout state.
        if (loginMap.has("loginData")) {
            val loginAr = loginMap.getAsJsonArray("loginData")
            if (loginAr != null) {
                if (loginAr.size() > 0) {
                    // 获取上一次登录缓存展示
                    requireView().findViewById<ImageView>(R.id.iv_email_clear).visibility =
                        View.VISIBLE
                    // With two entries the arrow appears; with exactly one, only the email is
                    // prefilled and the arrow stays hidden.
                    if (loginAr.size() > 1) {
                        requireView().findViewById<ImageView>(R.id.fl_email_more).visibility =
                            View.VISIBLE
                    }
                    emailSaved = false
                    // Index 0 is used for the prefill; its "email" field is read with asString,
                    // which needs that field to be present.
                    val mapJson = loginAr[0].asJsonObject
                    requireView().findViewById<PingFangEditText>(R.id.et_email).setText(
                        mapJson["email"].asString,
                    )
                }
            }
        }
        requireView().findViewById<PingFangEditText>(R.id.et_email).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                    // Toggling on each keystroke keeps the clear icon in step with the field,
                    // including after the field is cleared through iv_email_clear or a history
                    // delete.
                    if (s == null || s.isEmpty()) {
                        requireView().findViewById<ImageView>(R.id.iv_email_clear).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_email_clear).visibility =
                            View.VISIBLE
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            },
        )
        requireView().findViewById<EditText>(R.id.et_password).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                    // The eye toggle is hidden whenever the password is empty, so visibility can
                    // only be switched while there is something to show.
                    if (s == null || s.isEmpty()) {
                        requireView().findViewById<ImageView>(R.id.iv_password_eye).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_password_eye).visibility =
                            View.VISIBLE
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            },
        )
    }

    /**
     * Undoes what a login click set up: closes the loading dialog and re-enables the three login
     * buttons so the user can retry. It is also called from onPause, failure paths and the
     * handler, by which time the view may already be gone, so each lookup first goes through the
     * nullable view before calling requireView, which would throw.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
        // 视图可能已销毁
        if (view?.findViewById<View>(R.id.tv_freePlay) != null) {
            requireView().findViewById<ImageView>(R.id.tv_freePlay).isEnabled = true
        }
        if (view?.findViewById<View>(R.id.tv_login) != null) {
            requireView().findViewById<LinearLayout>(R.id.tv_login).isEnabled = true
        }
        if (view?.findViewById<View>(R.id.iv_fb_login_new) != null) {
            requireView().findViewById<ImageView>(R.id.iv_fb_login_new).isEnabled = true
        }
        // Cleared so that a later call does not dismiss the same dialog again and the next click
        // creates a fresh one.
        loadingDialog = null
    }

    /**
     * Shows the server message and releases the UI. A pending one-second message may still fire
     * later; it then only sets isEnable, because loginBean stays null.
     */
    override fun failData(
        code: Int,
        msg: String?,
        path: String?,
    ) {
        super.failData(code, msg, path)
        ToastUtil.show(context, msg)
        dismissDialog()
    }

    /**
     * Only code 200 counts as success. Email and guest results are handed to the handler so the
     * one-second minimum is respected, while the Facebook result finishes login immediately. Any
     * other code is logged, shown as a mapped string and reported to the login listener as a
     * failure.
     */
    override fun onSuccueesData(
        code: Int,
        msg: String?,
        data: Any?,
        path: String?,
    ) {
        super.onSuccueesData(code, msg, data, path)
        if (code == 200) {
            val loginBean = data as LoginBean
            val message = Message()
            when (path) {
                "LoginResult", "TouristResult" -> {
                    // 交给handler等待计时结束后处理
                    this.loginBean = null
                    // Clearing loginBean just before posting lets the handler's null check accept
                    // this new result instead of keeping one left over from an earlier attempt.
                    message.obj = loginBean
                    message.what = 2
                    handler.sendMessage(message)
                }

                "facebookResult" ->
                    activity!!.runOnUiThread {
                        // The same steps as the handler's completion path, except that the login
                        // method is saved with the username and the literal "facebook" in place of
                        // an MD5 password. This path also does not call bindCode.
                        channel = AutoLoginLogic.LOGIN_TYPES[1]
                        SPGameSdk.GAME_SDK.tokenLogic.saveToken(
                            context,
                            loginBean.login_token,
                            loginBean,
                        )
                        // 保存登录方式
                        if (autoLoginLogic != null) {
                            autoLoginLogic!!.startAutoLogin(
                                context,
                                loginBean.username,
                                "facebook",
                                channel,
                                loginBean.username,
                            )
                        }
                        SPGameEvent.SPEVENT.afLogin("facebook")
                        // 关闭登录页
                        ActivityStack.getInstance().finishActivity(activity)
                        SPGameSdk.GAME_SDK
                            .openNotice(context)
                        SPGameSdk.GAME_SDK.showFloatView()
                        if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
                            SPGameSdk.GAME_SDK.getiLoginListener()
                                .loginSuccess(
                                    loginBean.uuid,
                                    loginBean.login_token,
                                )
                        }
                        SPGameSdk.GAME_SDK.loadData()
                    }
            }
        } else {
            // A non-200 code skips the handler entirely, so the waiting message 0 will later find
            // loginBean null and do nothing.
            LogUtil.log(CodeType.COMMON_TYPE.getCodeType(code))
            dismissDialog()
            ToastUtil.show(context, CodeType.COMMON_TYPE.getStringId(code))
            SPGameSdk.GAME_SDK.getiLoginListener().loginFail()
        }
    }

    override fun createPresenter(): CommonPresenter = CommonPresenter(
        this,
        context,
    )

    override fun openNetUpdateData() {
    }

    // Whether onPause removed the one-second wait, which onResume then starts again
    var pausedWait = false

    /**
     * A pending message 0 means the one-second wait was still running. That fact is remembered
     * before the message is removed, so onResume can post it again. A message 2 already in the
     * queue is not removed here and stays queued.
     */
    override fun onPause() {
        super.onPause()
        dismissDialog()
        pausedWait = handler.hasMessages(0)
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onResume() {
        super.onResume()
        // Restarts the wait from a full 1000 ms rather than the time that was left; for example,
        // pausing 0.7 s into the wait still means another full second after resuming.
        if (pausedWait) handler.sendEmptyMessageDelayed(0, 1000L)
    }

    /**
     * Removes the delayed messages so the handler does not run completion against a destroyed
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutViewId(): Int = R.layout.login_activity

    /**
     * Holds the successful email or guest result until the one-second wait ends; null means no
     * result yet for the current attempt.
     */
    var loginBean: LoginBean? = null

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every activity result to loginHelper, which handles the Facebook sign-in
        // callback; without this the Facebook flow started from onClick would never report back.
        if (loginHelper != null) {
            loginHelper!!.handleActivityResult(requestCode, resultCode, data) // facebook登录的回调
        }
    }

    /**
     * False means the password is masked; each press of iv_password_eye flips the icon, the
     * transformation and this flag together.
     */
    var psw_visibility = false
    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == null) {
            return
        }
        val id = v.id
        if (id == R.id.close_view) {
            requireView().findViewById<LinearLayout>(R.id.history_list).visibility =
                View.GONE
        } else if (id == R.id.iv_password_eye) {
            // 显示隐藏密码
            if (psw_visibility) {
                // 当前是显示情况下
                requireView().findViewById<ImageView>(R.id.iv_password_eye).setImageBitmap(
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.sp_eye_close,
                    ),
                )
                requireView().findViewById<EditText>(R.id.et_password).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            } else {
                requireView().findViewById<ImageView>(R.id.iv_password_eye).setImageBitmap(
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.sp_eye_open,
                    ),
                )
                requireView().findViewById<EditText>(R.id.et_password).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            }
            // Changing the transformation method moves the caret, so it is put back after the last
            // character; for example, with 8 characters the selection is set to 8.
            requireView().findViewById<EditText>(R.id.et_password).setSelection(
                requireView().findViewById<EditText>(R.id.et_password)
                    .text.length,
            )
            psw_visibility = !psw_visibility
        } else if (id == R.id.iv_email_clear) {
            requireView().findViewById<PingFangEditText>(R.id.et_email).setText(null)
        } else if (id == R.id.tv_login) {
            // Checks run in order (empty email, invalid email, empty password), and the first
            // failure shows its toast and returns before any dialog or request is created.
            val params: MutableMap<String, Any> = HashMap()
            email = requireView().findViewById<PingFangEditText>(R.id.et_email).text.toString()
            password = requireView().findViewById<EditText>(R.id.et_password).text.toString()
            if (TextUtils.isEmpty(email)) {
                ToastUtil.show(context, R.string.sp_error_email_empty)
                return
            }
            if (!EmailValidator.isValid(email)) {
                ToastUtil.show(context, R.string.sp_error_email_invalid)
                return
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtil.show(context, R.string.sp_error_password_empty)
                return
            }
            // 检查网络
            if (ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                // Runs only when isNetWorkDialog returns true. The button stays disabled until
                // dismissDialog re-enables it, which blocks double submits.
                requireView().findViewById<LinearLayout>(R.id.tv_login).isEnabled = false
                loadingDialog = LoadingDialog()
                loadingDialog!!.show(
                    childFragmentManager,
                    "loadDialog",
                )
                isEnable = false
                // Starts the minimum wait. If the response arrives at 0.3 s it is held until this
                // message fires at 1.0 s; if it arrives at 1.5 s, login completes at 1.5 s.
                handler.sendEmptyMessageDelayed(
                    0,
                    1000L,
                )

                params["username"] = email
                // Only the MD5 hash of the password is sent; the handler hashes the same typed
                // password again when saving the login method.
                params["password"] = Md5Util.getMD5Str(password)
                params["login_type"] = AutoLoginLogic.LOGIN_TYPES[0]
                presenter.login(params, "LoginResult")
            }
        } else if (id == R.id.iv_fb_login_new) {
            // 获取配置
            val bean = SPGameSdk.GAME_SDK.tokenLogic.getInitBean(context)
            // When the init bean reports fb_open equal to 0, login reuses the stored Facebook
            // token and id without the SDK sign-in. This path shows no loading dialog and does not
            // disable the button.
            if (bean != null && bean.fb_open == 0) {
                val stringStringMap = SPGameSdk.GAME_SDK.tokenLogic.getFacebookMap(
                    context,
                )
                // A null or empty stored map means there is nothing to reuse, so the user gets a
                // tip and no request is sent.
                if (stringStringMap == null || stringStringMap.isEmpty()) {
                    ToastUtil.show(context, R.string.fb_login_tips_open)
                    return
                }
                val params: MutableMap<String, Any> = HashMap()
                // toString on a missing map entry yields the text "null", which is then sent as
                // is.
                params["facebook_token"] = stringStringMap[TokenLogic.FACEBOOK_TOKEN_KEY].toString()
                params["facebook_id"] = stringStringMap[TokenLogic.FACEBOOK_ID_KEY].toString()
                params["login_type"] = AutoLoginLogic.LOGIN_TYPES[1]
                presenter.login(params, "facebookResult")
                return
            }

            // 检查网络
            if (ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                // Otherwise login goes through loginHelper.loginFacebook; the result arrives by
                // way of onActivityResult and then the "facebookResult" path.
                requireView().findViewById<ImageView>(R.id.iv_fb_login_new).isEnabled = false
                loadingDialog = LoadingDialog()
                // Unlike the other login dialogs this one can be cancelled, so the user can back
                // out while the external sign-in is open.
                loadingDialog!!.isCancelable = true
                loadingDialog!!.show(
                    childFragmentManager,
                    "loadDialog",
                )
                if (loginHelper != null) {
                    loginHelper!!.loginFacebook(
                        mActivity,
                        presenter,
                        this,
                    ) // facebook登录
                }
            }
        } else if (id == R.id.tv_freePlay) {
            // 检查网络
            if (ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                // Follows the same one-second wait and handler path as email login, but sends only
                // an empty tourist parameter and login type index 2.
                requireView().findViewById<ImageView>(R.id.tv_freePlay).isEnabled = false
                loadingDialog = LoadingDialog()
                loadingDialog!!.show(
                    childFragmentManager,
                    "loadDialog",
                )
                isEnable = false
                handler.sendEmptyMessageDelayed(
                    0,
                    1000L,
                )

                val params: MutableMap<String, Any> = HashMap()
                params["tourist"] = ""
                params["login_type"] = AutoLoginLogic.LOGIN_TYPES[2]
                presenter.login(params, "TouristResult")
            }
        } else if (id == R.id.iv_forget_psw) {
            SPGameSdk.GAME_SDK.getiFragmentListener().openFragment("openForget", null)
        } else if (id == R.id.tv_register) {
            SPGameSdk.GAME_SDK.getiFragmentListener().openFragment("openRegister", null)
        } else if (id == R.id.fl_email_more) {
            // isLoginUp tracks whether the history list is open, so repeated presses alternate
            // between building the list and clearing it.
            if (!isLoginUp) {
                isLoginUp = true

                loginHelper?.showHistory(
                    context,
                    requireView().findViewById<PingFangEditText>(R.id.et_email),
                    requireView().findViewById<EditText>(R.id.et_password),
                    requireView().findViewById<LinearLayout>(R.id.ll_email),
                    loginMap,
                    this,
                    requireView().findViewById<LinearLayout>(R.id.history_list),
                )
            } else {
                // The rows are removed as well as hidden, so the next open rebuilds them from the
                // current loginMap.
                requireView().findViewById<LinearLayout>(R.id.history_list).removeAllViews()
                requireView().findViewById<LinearLayout>(R.id.history_list).visibility =
                    View.GONE
                isLoginUp = false
            }
        } else if (id == R.id.sp_img_login_info_delete) {
            // Handles the delete icon of a history row; the view's tag is expected to carry that
            // row's saved JsonObject with an "email" field.
            val loginData = v.getTag() as JsonObject
            if (loginData != null) {
                SPGameSdk.GAME_SDK.autoLoginLogic.removeLoginData(
                    context,
                    loginData["email"].asString,
                )
                loginMap = SPGameSdk.GAME_SDK.autoLoginLogic.getLoginData(context)
                if (loginHelper != null) { // 重新设置列表
                    loginHelper!!.showHistory(
                        context,
                        requireView().findViewById<PingFangEditText>(R.id.et_email),
                        requireView().findViewById<EditText>(R.id.et_password),
                        requireView().findViewById<LinearLayout>(R.id.ll_email),
                        loginMap,
                        this,
                        requireView().findViewById<LinearLayout>(R.id.history_list),
                    )
                }
                // Once the last entry is gone the history arrow is hidden, since nothing is left
                // to show.
                if (loginMap.getAsJsonArray("loginData").size() == 0) {
                    requireView().findViewById<ImageView>(R.id.fl_email_more).visibility =
                        View.GONE
                }
                // The email field is cleared only if it still shows the deleted account, so a
                // different typed address is kept.
                if (loginData["email"].asString.equals(
                        requireView().findViewById<PingFangEditText>(R.id.et_email).text.toString(),
                    )
                ) {
                    requireView().findViewById<PingFangEditText>(R.id.et_email).setText(null)
                }
                if (autoLoginLogic != null) {
                    // Passes the removed entry's email to saveLastEmail, then marks emailSaved.
                    autoLoginLogic!!.saveLastEmail(loginData["email"].asString)
                }
                emailSaved = true
            }
        }
    }

    // 等待计时结束且登录结果返回后完成登录
    var handler: Handler =
        object : Handler() {
            // Each message updates one half of the state: message 2 supplies the result and
            // message 0 marks the wait as over. Only when both are present does it close the
            // dialog, save the token and login method, fire the login event, notify the listener,
            // load data, show the float view, finish the activity, open the notice and call
            // bindCode. The Handler is bound to the looper of the thread that creates the
            // fragment.
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                // 请求结果返回
                if (msg != null) {
                    if (msg.what == 2) {
                        // Only the first result of an attempt is stored; onSuccueesData clears
                        // loginBean just before posting, so each new attempt's result is accepted.
                        if (loginBean == null) { // 数据没到没处理，还在等待
                            loginBean = msg.obj as LoginBean
                            // 数据到了
                        }
                    }
                }
                if (msg != null) {
                    // isEnable stays true until the next email or guest click resets it to false,
                    // so a result arriving later completes at once.
                    if (msg.what == 0) { // 时间到了
                        isEnable = true
                    }
                }
                // Either missing half ends the call here, and the message carrying the other half
                // triggers completion later.
                if (isEnable == false) { // 时间没到等待
                    return
                }
                if (loginBean == null) { // 数据没到没处理，还在等待
                    return
                }
                // 时间和数据都到齐了
                dismissDialog()
                if (loginBean != null) {
                    // account_type 1 keeps the typed email and password. Type 2 saves the username
                    // with the marker "tourist", and type 3 saves it with "facebook". Any other
                    // value leaves channel, email and password from the previous attempt.
                    if (loginBean!!.account_type == 1) {
                        channel = AutoLoginLogic.LOGIN_TYPES[0]
                    } else if (loginBean!!.account_type == 2) {
                        channel = AutoLoginLogic.LOGIN_TYPES[2]
                        password = "tourist"
                        email = loginBean!!.username.toString()
                    } else if (loginBean!!.account_type == 3) {
                        channel = AutoLoginLogic.LOGIN_TYPES[1]
                        password = "facebook"
                        email = loginBean!!.username.toString()
                    }

                    // The token is saved before the login method and listener calls, so anything
                    // they trigger can already read it.
                    SPGameSdk.GAME_SDK.tokenLogic.saveToken(
                        context,
                        loginBean!!.login_token,
                        loginBean!!,
                    )
                    // 保存登录方式
                    if (autoLoginLogic != null) {
                        // The marker password is hashed the same way as a real one, so saved
                        // entries always store an MD5 value.
                        autoLoginLogic!!.startAutoLogin(
                            context,
                            email,
                            Md5Util.getMD5Str(password),
                            channel,
                            loginBean!!.username,
                        )
                    }
                    // sdk打点登录成功
                    SPGameEvent.SPEVENT.afLogin(channel)
                    if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
                        SPGameSdk.GAME_SDK.getiLoginListener()
                            .loginSuccess(
                                loginBean!!.uuid,
                                loginBean!!.login_token,
                            )
                    }
                    SPGameSdk.GAME_SDK.loadData()
                    SPGameSdk.GAME_SDK.showFloatView()
                    // 关闭登录页
                    ActivityStack.getInstance().finishActivity(activity)
                    // 公告
                    SPGameSdk.GAME_SDK.openNotice(context)
                    // Called last, after the login page has been finished and the notice opened.
                    SPGameSdk.GAME_SDK.bindCode()
                }
            }
        }
}
