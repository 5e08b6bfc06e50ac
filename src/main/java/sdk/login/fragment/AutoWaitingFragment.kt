/*
 * Shows the account being signed in while an automatic login runs, and decides whether a cancel
 * button is offered. getLayoutViewId and baseInit both read getCloseLuckyCash: any value other
 * than 1 picks the layout ending in "_no" and hides the cancel button. The label shown depends on
 * the login_type argument. Cancelling logs out of Facebook, clears stored login data, reloads SDK
 * data, opens LoginActivity and finishes the host activity.
 */
package sdk.login.fragment

import android.text.TextUtils
import android.view.View
import app.sdk.presenter.common.util.ActivityStack
import app.sdk.presenter.logic.login.AutoWaitingListener
import com.facebook.login.LoginManager
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.common.view.PingFangTextView
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.login.LoginActivity

class AutoWaitingFragment : CommonFragment<CommonPresenter>() {

    override fun createPresenter() = CommonPresenter(this, context)

    var waitingListener: AutoWaitingListener? = null

    override fun baseInit() {
        setListener(requireView().findViewById<PingFangTextView>(R.id.sp_btn_login_calcel_auto))

        //set account
        val name: String?
        name = when {
            // Needs arguments to be set, or the !! throws. "login" shows userName, "facebook" a
            // fixed label, "tourist" the guest string, and any other type leaves the text null.
            TextUtils.equals("login", arguments!!.getString("login_type")) -> {
                arguments!!.getString("userName")
            }
            TextUtils.equals("facebook", arguments!!.getString("login_type")) -> {
                "Facebook " + getString(R.string.sp_account)
            }
            TextUtils.equals("tourist", arguments!!.getString("login_type")) -> {
                getString(R.string.sp_guest)
            }
            else -> {
                null
            }
        }
        requireView().findViewById<PingFangTextView>(R.id.sp_txt_auto_account).text = name

        val isCloseLuckyCash = SPGameSdk.GAME_SDK.tokenLogic.getCloseLuckyCash(context)
        if (isCloseLuckyCash != 1) {
            val calcelView = requireView().findViewById<PingFangTextView>(R.id.sp_btn_login_calcel_auto)
            calcelView.visibility = View.GONE
        }
    }

    override fun getLayoutViewId(): Int {
        val isCloseLuckyCash = SPGameSdk.GAME_SDK.tokenLogic.getCloseLuckyCash(context)
        return if (isCloseLuckyCash != 1) {
            R.layout.auto_waitting_view_no
        } else {
            R.layout.auto_waitting_view
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.sp_btn_login_calcel_auto -> {
                // The Facebook logout and local clearing run before LoginActivity opens, so the
                // new screen starts with no saved login.
                LoginManager.getInstance().logOut()
                SPGameSdk.GAME_SDK.autoLoginLogic.clearLoginData(context)
                SPGameSdk.GAME_SDK.loadData()
                IntentTool.setIntent(activity, LoginActivity::class.java)
                ActivityStack.getInstance().finishActivity(activity)
            }
        }
    }

    override fun openNetUpdateData() {
    }

    /**
     * Uses requireView, so it throws if called before the view exists or after it is destroyed.
     */
    fun disableCancelButton() {
        val calcelView = requireView().findViewById<PingFangTextView>(R.id.sp_btn_login_calcel_auto)
        calcelView.isEnabled = false
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
