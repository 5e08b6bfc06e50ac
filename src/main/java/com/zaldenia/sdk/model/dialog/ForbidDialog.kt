/*
 * Activity that displays the dialog_forbid layout as a notice and sets up nothing else. Its key
 * handling reports every key as unhandled without running the Activity's default handling.
 */
package com.zaldenia.sdk.model.dialog

import android.view.KeyEvent
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.common.mvp.view.IView
import com.zaldenia.sdk.model.CommonPresenter

class ForbidDialog : CommonActivity<CommonPresenter>(), IView {
    override fun getLayoutViewId(): Any {
        return R.layout.dialog_forbid
    }
    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }


    override fun subscribeEvent(`object`: Any?) {
    }
    override fun baseInit() {
    }

    /**
     * Returns false without calling super, so the Activity's own key handling, the back key's
     * included, never runs here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * These IView results have no request behind them here and are ignored.
     */
    override fun onSuccueesData(code: Int, msg: String?, data: Any?, tag: String?) {

    }

    override fun onCompleted(tag: String?) {
    }

    override fun failData(code: Int, msg: String?, tag: String?) {
    }

    override fun dismissDialog() {
    }
}
