/*
 * Screen for changing the account password: it checks both fields locally, sends MD5 hashes of the
 * old and new passwords through the presenter, and shows a loading dialog until the result is
 * handled. Submitting in onClick starts a one-second delayed message and the request together.
 * onSuccueesData forwards the server code to the same handler, which acts only once both have
 * arrived, so the dialog stays up for at least a second. On code 200 the stored auto-login
 * password is replaced by the new hash and the screen closes; other codes show a message, and
 * failData dismisses at once.
 */
package com.zaldenia.sdk.model.user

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

import app.sdk.presenter.common.util.ActivityStack
import app.sdk.presenter.common.util.LogUtil
import app.sdk.presenter.common.util.Md5Util
import app.sdk.presenter.common.util.ToastUtil
import app.sdk.presenter.ui.dialog.LoadingDialog

import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter

class ChagePasswordActivity : CommonActivity<CommonPresenter>() {

    /**
     * Whether the new password is currently shown in plain text; starts masked and flips on each
     * tap of its eye icon.
     */
    var newPasswordVisible:Boolean = false
    var oldPasswordVisible:Boolean = false
    var loadingDialog: LoadingDialog? = null
    override fun subscribeEvent(obj: Any?) {

    }

    /**
     * Set only by the delayed message 0, so the handler cannot finish before the minimum display
     * time has passed; reset to false on every submit.
     */
    var responded: Boolean = false
    /**
     * Server result code from onSuccueesData; 0 means no result has arrived yet, which is why the
     * handler keeps waiting while it is 0.
     */
    var resultCode: Int = 0
    /**
     * Kept from the last submit so the handler can hash and store it when the change succeeds.
     */
    var newPassword:String = ""
    // what 0: the loading dialog has been shown long enough; what 1: the server result code arrived
    var handler:Handler = object :Handler(){
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what == 0){
                responded = true
            }

            if (msg != null && msg.what == 1){
                resultCode = msg.obj as Int
            }

            // Both messages must arrive, in either order: if the result comes at 200 ms it waits
            // here until message 0 at 1000 ms; if message 0 comes first, the check below waits for
            // the code.
            if (!responded){
                return
            }

            if (resultCode == 0){
                return
            }
            // Re-enables submit and closes the loading dialog before any outcome is shown.
            dismissDialog()
            if (resultCode == 200){
                // Stores the MD5 of the new password for later automatic login, the same hashed
                // form that was sent to the server.
                SPGameSdk.GAME_SDK.getAutoLoginLogic().updatePassword(Md5Util.getMD5Str(newPassword))
                ActivityStack.getInstance().finishActivity(this@ChagePasswordActivity)
            }else{
                LogUtil.log(CodeType.COMMON_TYPE.getCodeType(resultCode))
                ToastUtil.show(this@ChagePasswordActivity, CodeType.COMMON_TYPE.getStringId(resultCode))
            }
        }
    }


    override fun getLayoutViewId(): Any {
        return R.layout.sp_activity_changepassword
    }

    override fun baseInit() {
        setListener(findViewById<LinearLayout>(R.id.bt_submit))
        setListener(findViewById<ImageView>(R.id.fl_exit))
        setListener(findViewById<ImageView>(R.id.iv_password_eye))
        setListener(findViewById<ImageView>(R.id.iv_password_eye_old))
        // Hides the eye icon while the field is empty and shows it once text is typed; the
        // old-password field below does the same for its own icon.
        findViewById<EditText>(R.id.et_new_pw).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()){
                    findViewById<ImageView>(R.id.iv_password_eye).visibility = View.GONE
                }else{
                    findViewById<ImageView>(R.id.iv_password_eye).visibility = View.VISIBLE
                }
            }

        })

        findViewById<EditText>(R.id.et_old_pw).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()){
                    findViewById<ImageView>(R.id.iv_password_eye_old).visibility = View.GONE
                }else{
                    findViewById<ImageView>(R.id.iv_password_eye_old).visibility = View.VISIBLE
                }
            }

        })
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        if (view != null) {
            if (view.id == R.id.iv_password_eye){
                // Icon and transformation are swapped together so the icon always matches whether
                // the text is masked.
                if (!newPasswordVisible){
                    findViewById<ImageView>(R.id.iv_password_eye).setImageBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.sp_eye_open
                        )
                    )
                    findViewById<EditText>(R.id.et_new_pw).transformationMethod = HideReturnsTransformationMethod.getInstance()
                }else{
                    findViewById<ImageView>(R.id.iv_password_eye).setImageBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.sp_eye_close
                        )
                    )
                    findViewById<EditText>(R.id.et_new_pw).transformationMethod = PasswordTransformationMethod.getInstance()
                }
                newPasswordVisible = !newPasswordVisible
                // Changing the transformation method can move the cursor, so it is put back after
                // the last character.
                findViewById<EditText>(R.id.et_new_pw).setSelection(findViewById<EditText>(R.id.et_new_pw).length())
                return
            }

            if (view.id == R.id.iv_password_eye_old){
                if (!oldPasswordVisible){
                    findViewById<ImageView>(R.id.iv_password_eye_old).setImageBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.sp_eye_open
                        )
                    )
                    findViewById<EditText>(R.id.et_old_pw).transformationMethod = HideReturnsTransformationMethod.getInstance()
                }else{
                    findViewById<ImageView>(R.id.iv_password_eye_old).setImageBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.sp_eye_close
                        )
                    )
                    findViewById<EditText>(R.id.et_old_pw).transformationMethod = PasswordTransformationMethod.getInstance()
                }
                oldPasswordVisible = !oldPasswordVisible
                findViewById<EditText>(R.id.et_old_pw).setSelection(findViewById<EditText>(R.id.et_old_pw).length())
                return
            }

            if (view.id == R.id.fl_exit){
                ActivityStack.getInstance().finishActivity(this)
                return
            }

            if (view.id == R.id.bt_submit){
                val oldPassword = findViewById<EditText>(R.id.et_old_pw).text.toString()
                newPassword = findViewById<EditText>(R.id.et_new_pw).text.toString()
                // Both fields need at least six characters; a five-character entry such as abcde
                // shows the length error and sends nothing.
                if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || oldPassword.length < 6 || newPassword.length < 6){
                    ToastUtil.show(this,R.string.error_password_l)
                    return
                }
                // Stops here without a request when the network check returns false.
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this)){
                    return
                }
                // Blocks repeated submits until dismissDialog re-enables the button.
                findViewById<LinearLayout>(R.id.bt_submit).isEnabled = false
                loadingDialog = LoadingDialog()
                loadingDialog!!.show(supportFragmentManager, "loadDialog")
                // Clears the previous attempt's state before the timer starts, so an old code
                // cannot complete this attempt.
                responded = false
                resultCode = 0
                // Message 0 after 1000 ms marks the minimum loading time as over.
                handler.sendEmptyMessageDelayed(0,1000)
                var params:MutableMap<String,Any> = HashMap()
                // Only MD5 hashes of the passwords are placed in the request parameters.
                params["old_password"] = Md5Util.getMD5Str(oldPassword)
                params["new_password"] = Md5Util.getMD5Str(newPassword)
                presenter.chagePassword(params)
            }

        }
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }

    override fun dismissDialog() {
        super.dismissDialog()
        // The view lookup is checked for null because dismissDialog also runs from onPause and
        // failData.
        if (findViewById<LinearLayout>(R.id.bt_submit) != null){
            findViewById<LinearLayout>(R.id.bt_submit).isEnabled = true
        }
        if (loadingDialog != null) {
            // Dismisses only a dialog that is showing, since dismissDialog runs on every pause
            // even when no request was made.
            if (loadingDialog!!.isVisible){
                loadingDialog!!.dismiss()
            }
        }
    }

    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
        // Failures bypass the handler and its one-second wait, closing the dialog right away.
        ToastUtil.show(this,msg)
        dismissDialog()
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        // The code goes through the handler as message 1 so it is combined with the timer state
        // instead of being acted on directly.
        val message = Message()
        message.obj = code
        message.what = 1
        handler.sendMessage(message)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (handler == null){
            return
        }
        // Drops pending messages so the handler does not act on the destroyed activity.
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onPause() {
        super.onPause()
        dismissDialog()
        if (handler == null){
            return
        }
        // The dialog is closed above, so pending timer and result messages are dropped too and
        // will not act on it.
        handler.removeMessages(0)
        handler.removeMessages(1)
    }
}
