/*
 * Shows an update prompt with one button that sends the user either to an in-app download screen
 * or to the Google Play store. The choice depends on the "download_link" value in the fragment
 * arguments. baseInit copies the arguments into bundle and registers the button, and onClick reads
 * the link from that bundle. No presenter is created.
 */
package app.dialog.update

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.sdk.presenter.common.util.ActivityStack
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.update.UpdateDownloadActivity

class UpdateTipsFragment : CommonFragment<CommonPresenter>() {

    override fun createPresenter(): CommonPresenter? {
        return null
    }

    /**
     * Set in baseInit. onClick reads it, so a click handled before baseInit would throw.
     */
    lateinit var bundle: Bundle
    override fun getLayoutViewId(): Int {
        return R.layout.sp_dialog_update
    }

    override fun openNetUpdateData() {

    }

    override fun baseInit() {
        // The fragment must have been given arguments, because !! throws if there are none.
        bundle = this.arguments!!
        val updateTxt = view?.findViewById<TextView>(R.id.sp_btn_update_now) ///点击更新按钮
        this.setListener(
            updateTxt
        )
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.sp_btn_update_now -> {
                val link = bundle.getString("download_link") //拿到下载链接
                val idx = link?.indexOf("apk")
                // A link such as ".../game.apk" gives an index above 0 and opens
                // UpdateDownloadActivity with the whole bundle. A link without "apk" gives -1 and
                // goes to the store, and so does a link starting with "apk", which gives 0. A
                // missing link makes idx null, and !! throws.
                if (idx!! > 0) {
                    IntentTool.setBundleIntent(
                        getContext(),
                        UpdateDownloadActivity::class.java,
                        bundle
                    ) //内部下载
                    // Finishes the host activity once the download screen has been launched.
                    ActivityStack.getInstance().finishActivity(
                        activity
                    ) //关闭自己
                } else {
                    IntentTool.doGooglePlayStoreUrl(
                        context,
                        bundle.getString("download_link")
                    ) //跳转到googleplay
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
