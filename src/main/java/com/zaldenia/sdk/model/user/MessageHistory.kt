/*
 * Shows the messages stored in the local SDK database for the configured app id, read once when
 * the screen is set up, in a list with a back button that closes the screen.
 */
package com.zaldenia.sdk.model.user

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import app.sdk.presenter.common.util.ActivityStack
import app.dialog.logout.MessageAdapter

import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter

class MessageHistory:CommonActivity<CommonPresenter>() {
    override fun subscribeEvent(obj: Any?) {

    }

    override fun getLayoutViewId(): Any {
        return R.layout.message_history_activity
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        if (view!!.id == R.id.fl_back){
            ActivityStack.getInstance().finishActivity(this)
        }
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this,this)
    }

    override fun baseInit() {
        setListener(findViewById<ImageView>(R.id.fl_back))
        // The query runs on the calling thread during setup, and the list is not reloaded while
        // the screen is open.
        var messageList = SPGameSdk.GAME_SDK.getDb().messageDao().queryByAppId(ConfigManager.CONFIG_MANAGER.getSdkParam().getmAppID())
        findViewById<XRecyclerView>(R.id.message_list).layoutManager = LinearLayoutManager(this)
        var adapter = MessageAdapter(this, messageList)
        findViewById<XRecyclerView>(R.id.message_list).adapter = adapter
        // Loading more and pull-to-refresh are both turned off, so the list shows only what was
        // read at setup.
        findViewById<XRecyclerView>(R.id.message_list).setLoadingMoreEnabled(false)
        findViewById<XRecyclerView>(R.id.message_list).setPullRefreshEnabled(false)
    }


}
