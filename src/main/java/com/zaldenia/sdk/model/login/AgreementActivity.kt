/*
 * Shows the user policy in a WebView. baseInit styles the status bar, registers the back button
 * and asks the presenter for the policy. The result arrives in onSuccueesData, which loads the
 * returned URL on success or logs and toasts an error otherwise. A tv_title branch in onClick
 * opens SettingDataAct after three quick taps, counted with lastClickTime and clickCount.
 */
package com.zaldenia.sdk.model.login

import android.view.View
import android.webkit.WebView
import app.sdk.presenter.common.util.ActivityHelper
import app.sdk.presenter.common.util.ActivityStack
import app.sdk.presenter.common.util.ActivityUtil
import app.sdk.presenter.common.util.LogUtil
import app.sdk.presenter.common.util.ToastUtil
import com.google.gson.JsonObject
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.user.SettingDataAct
import kotlinx.android.synthetic.main.layout_agree.*

class AgreementActivity : CommonActivity<CommonPresenter>() {
    // Time of the previous title tap in milliseconds. The initial 0 makes the first tap always
    // count as a fresh start.
    var lastClickTime: Long = 0
    var clickCount = 0

    override fun getLayoutViewId(): Int {
        return R.layout.layout_agree
    }

    override fun baseInit() {
        ActivityHelper.setStatusBar(ActivityUtil.getStatusBarColor(this), this)
        setListener(fl_back)
        presenter.userPolicy()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        v?.let {
            when (it.id) {
                R.id.fl_back ->{
                    ActivityStack.getInstance().finishActivity(this)
                }
                R.id.tv_title ->{
                    // Taps at 0, 1500 and 3000 ms give counts of 1, then 2, then 3, which opens
                    // the settings page and resets the count to 0. A pause of more than 2000 ms
                    // between any two taps starts the count again at 1.
                    if (System.currentTimeMillis() - lastClickTime > 2000) {
                        clickCount = 1
                    } else if (++clickCount >= 3) {
                        clickCount = 0
                        IntentTool.setIntent(this, SettingDataAct::class.java) //连续点击三次打开设置页
                    }

                    // Updated on every tap, so each gap is measured from the tap just before it,
                    // not from the first one.
                    lastClickTime = System.currentTimeMillis()
                }
            }
        }
    }

    override fun subscribeEvent(`object`: Any?) {

    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, tag: String?) {
        super.onSuccueesData(code, msg, data, tag)

        // 200 is success, and data must then be a JsonObject with a "url" string. Otherwise the cast
        // or lookup throws.
        if (code == 200) {
            val json: JsonObject = data as JsonObject
            // If the layout has no tv_content, the URL is not loaded and no error is shown.
            if (findViewById<WebView>(R.id.tv_content) != null) {
                findViewById<WebView>(R.id.tv_content).settings.setJavaScriptEnabled(true)//支持js
                findViewById<WebView>(R.id.tv_content).settings.setUseWideViewPort(true)//将图片调整到适合webView大小
                findViewById<WebView>(R.id.tv_content).settings.setLoadWithOverviewMode(true)//缩放适配屏幕
                // A colour of 0 and a background alpha of 0 make the WebView transparent, so the
                // activity's background shows through the page.
                findViewById<WebView>(R.id.tv_content).setBackgroundColor(0)
                findViewById<WebView>(R.id.tv_content).background.alpha = 0
                findViewById<WebView>(R.id.tv_content).loadUrl(json["url"].asString)
            }

        } else {
            // Any code other than 200 is mapped by CodeType.COMMON_TYPE to a log message and to
            // the string resource shown in the toast.
            LogUtil.logError(CodeType.COMMON_TYPE.getCodeType(code))
            ToastUtil.show(this, CodeType.COMMON_TYPE.getStringId(code))
        }
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }


}
