/*
 * Shows a full-screen, dimmed logout confirmation dialog and passes each user choice to a
 * LogoutTipsCallback supplied through attachTipsFragment. init wires two text buttons to
 * onLogoutConfirm and onBindEmail, and the close icon and back key to dismissal plus
 * onLogoutCancel. dismiss() is overridden, so each call to it also reports onLogoutCancel after
 * the dialog closes. onCreate applies a no-title transparent style, and onStart stretches the
 * window to the screen with a half-strength dim. The IView result callbacks are left empty.
 */
package app.dialog.logout

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.sdk.presenter.ui.logout.LogoutTipsCallback
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonDialogFragment
import com.zaldenia.sdk.common.mvp.view.IView
import com.zaldenia.sdk.model.CommonPresenter

/**
 * 登出二次确认弹窗，仅与UI页面有关，不涉及到任何业务
 */
class LogoutDialogFragment : CommonDialogFragment<CommonPresenter>(), IView {


    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }


    /**
     * Receives all three user choices. It must be assigned through attachTipsFragment before any
     * button, the back key or dismiss() runs, because reading an unassigned lateinit throws.
     */
    lateinit var iLogOutTips: LogoutTipsCallback


    /**
     * Every call to dismiss() goes through here, including the calls from the handlers in init, so
     * onLogoutCancel follows each one.
     */
    override fun dismiss() {
        super.dismiss()
        if (iLogOutTips != null) {
            iLogOutTips.onLogoutCancel()
        }
    }

    override fun getContentView(): Int {
        return R.layout.dialog_logout
    }

    override fun init() {
        // Confirms the logout through onLogoutConfirm without dismissing the dialog, so closing it
        // is left to the callback.
        rootView.findViewById<TextView>(R.id.sp_btn_network_later).setOnClickListener {
            if (iLogOutTips != null) {
                iLogOutTips.onLogoutConfirm()
            }
        }

        // Calls onBindEmail and, like the confirm button, leaves the dialog open.
        rootView.findViewById<TextView>(R.id.sp_btn_update_now).setOnClickListener {
            if (iLogOutTips != null) {
                iLogOutTips.onBindEmail()
            }
        }

        // The close icon dismisses and then calls onLogoutCancel itself. dismiss() has already called
        // it, so it runs twice.
        rootView.findViewById<ImageView>(R.id.fl_exit).setOnClickListener {
            dismiss()
            if (iLogOutTips != null) {
                iLogOutTips.onLogoutCancel()
            }
        }

        // Back closes the dialog once, as its key comes up. Returning false leaves the event unconsumed.
        dialog!!.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dismiss()
                if (iLogOutTips != null) {
                    iLogOutTips.onLogoutCancel()
                }
            }
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, which is why it is called in
        // onCreate and not later.
        setStyle(STYLE_NO_TITLE, R.style.QGTransparentbackgroundDimEnabled)
    }

    override fun onStart() {
        super.onStart()
        // The attributes object is changed and then assigned back, because the new dimAmount of
        // 0.5, which darkens what lies behind to half, is applied only on that assignment.
        val window = dialog?.window!!
        val layoutParams = window.attributes
        layoutParams.dimAmount = 0.5f
        window.attributes = layoutParams
        dialog?.apply {
            val dm = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(dm)
            // 设置宽度和高度
            this.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            // With both sizes set to MATCH_PARENT, the window covers the screen and its content is
            // centred in it.
            this.window!!.setGravity(Gravity.CENTER)
        }
    }

    /**
     * Sets the receiver of onLogoutConfirm, onBindEmail and onLogoutCancel. Call this before showing the
     * dialog.
     */
    fun attachTipsFragment(_iLogOutTips: LogoutTipsCallback) {
        this.iLogOutTips = _iLogOutTips
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Nothing in this class calls the presenter, so these IView callbacks have nothing to handle
     * and stay empty.
     */
    override fun noNetwork(msg: String?) {
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, tag: String?) {
    }

    override fun failData(code: Int, msg: String?, tag: String?) {
    }

    override fun onCompleted(tag: String?) {
    }

    override fun dismissDialog() {
    }
}
