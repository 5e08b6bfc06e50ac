/*
 * Shows a warning screen with two actions and an ignore checkbox. Ticking the checkbox stores "Y"
 * under unbindIgnore in setting_file, and unticking overwrites it with an empty value. Continue
 * closes the hosting activity and opens the notice. If a login listener is set, it also passes it
 * the stored uuid and login token. Register asks unbindListener to open the email-input step with
 * no email.
 */
package bindemail.ui

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import app.sdk.presenter.common.util.ActivityStack
import app.sdk.presenter.common.util.CacheUtil

import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.listener.IUnbindEmailListener

class UnbindWarmFragment : CommonFragment<CommonPresenter?>() {
    /**
     * Must be assigned before Register is clicked.
     */
    lateinit var unbindListener: IUnbindEmailListener

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context);
    }

    override fun getLayoutViewId(): Int {
        return R.layout.unbind_warm_fragment
    }

    override fun baseInit() {
        setListener(requireView().findViewById<TextView>(R.id.tv_continue))
        setListener(requireView().findViewById<TextView>(R.id.tv_register))
        requireView().findViewById<CheckBox>(R.id.cb_ignore).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    // The value is written on every change, so the last state of the box is what
                    // stays stored.
                    CacheUtil.getInstance().putString("setting_file", "unbindIgnore", "Y", context);
                } else {
                    CacheUtil.getInstance().putString("setting_file", "unbindIgnore", "", context);
                }
            }
        })
    }

    override fun onClick(view: View?) {
        super<CommonFragment>.onClick(view)
        if (view != null) {
            if (view.id == R.id.tv_continue) {
                ActivityStack.getInstance().finishActivity(activity)
                SPGameSdk.GAME_SDK.openNotice(context)
                // When no login listener is registered, the activity is still closed and the
                // notice still opened.
                if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
                    SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(SPGameSdk.GAME_SDK.tokenLogic.getUuid(context),SPGameSdk.GAME_SDK.tokenLogic.getLoginToken(context))
                }
            } else if (view.id == R.id.tv_register) {
                unbindListener.open("openInputEmail", "")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun openNetUpdateData() {}
}
