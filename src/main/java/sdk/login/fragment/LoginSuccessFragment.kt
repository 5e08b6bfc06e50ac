/*
 * Shows the signed-in account in tv_userName, built from the login_type and userName arguments.
 * "login" uses userName, "facebook" joins "Facebook" to the account string with no space,
 * "tourist" joins the guest and account strings, and any other type sets null text.
 */
package sdk.login.fragment

import android.text.TextUtils
import android.widget.TextView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter

class LoginSuccessFragment : CommonFragment<CommonPresenter>() {
    override fun createPresenter(): CommonPresenter = CommonPresenter(this, context)

    override fun baseInit() {

        //set account
        val name: String?
        name = when {
            // The !! throws when the fragment is created without arguments.
            TextUtils.equals("login", arguments!!.getString("login_type")) ->
                arguments!!.getString("userName")
            TextUtils.equals("facebook", arguments!!.getString("login_type")) ->
                "Facebook" + getString(R.string.sp_account)
            TextUtils.equals("tourist", arguments!!.getString("login_type")) ->
                getString(R.string.sp_guest) +
                        getString(R.string.sp_account)
            else -> null
        }
        requireView().findViewById<TextView>(R.id.tv_userName).text = name
    }

    override fun getLayoutViewId(): Int {
        return R.layout.dialog_prompt_login_success
    }

    override fun openNetUpdateData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
