package com.zaldenia.sdk.model.update;

import android.view.KeyEvent;

import app.dialog.update.UpdateTipsFragment;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

/**
 * Forced update: shows the update prompt with the init answer's bundle (force_update,
 * download_link) and cannot be left with the back key.
 */
public class UpdateActivity extends CommonActivity<CommonPresenter> {

    @Override
    public void baseInit() {
        UpdateTipsFragment fragment = new UpdateTipsFragment();
        fragment.setArguments(getIntent().getBundleExtra("bundle"));
        getSupportFragmentManager().beginTransaction().replace(R.id.sp_main_content, fragment).commit();
    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_activity_main;
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void subscribeEvent(Object message) {
    }
}
