/*
 * Downloads an installer from the "download_link" string in the launching intent's "bundle" extra,
 * shows its progress in a progress bar, and on success launches a view intent typed as an Android
 * package archive. baseInit does all the setup in one pass: it wires the cancel button, binds the
 * bar and starts the shared DownloadManager download. The download callbacks post their view and
 * activity work through runOnUiThread. The cancel button closes the screen through ActivityStack,
 * and onDestroy cancels the shared download.
 */
package com.zaldenia.sdk.model.update;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import lib.compat.content.IntentUtil;
import lib.core.base.common.download.DownloadManager;
import app.sdk.presenter.common.util.ActivityStack;
import app.sdk.presenter.common.util.FileUtil;
import app.sdk.presenter.common.util.LogUtil;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

import java.io.File;

public class UpdateDownloadActivity extends CommonActivity<CommonPresenter> {

    public Bundle intentBundle;

    public String apkPath;

    @Override
    public void baseInit() {
        // Precondition: the launcher must supply this bundle with a "download_link" entry, since
        // the download call below reads it without a null check.
        intentBundle = getIntent().getBundleExtra("bundle");
        findViewById(R.id.sp_btn_update_cancel).setOnClickListener(this);
        // Bound before the download starts because the onDownloading callback writes to this
        // field.
        progressBar = findViewById(R.id.sp_prog_download);
        apkPath = FileUtil.getRootDir() + File.separator + "zaldenia/data/" + getPackageName() + "/apk/" + "game" + ".apk";

        // The callbacks switch to the main thread before touching views or starting activities,
        // whatever thread the manager reports on.
        DownloadManager.getInstance().download(intentBundle.getString("download_link"), "download", new DownloadManager.DownloadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onDownloadSuccess(File file) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("apkpath", file.getAbsolutePath());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Attaches the downloaded file to the intent with the package-archive MIME
                        // type so an installer can handle it.
                        IntentUtil.setFileUri(getApplicationContext(), intent, "application/vnd.android.package-archive", file, true);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onDownloading(final int progress) {
                LogUtil.log("onDownloading=" + progress);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                    }
                });
            }
        });
    }

    public ProgressBar progressBar;

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_fg_load_update;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.sp_btn_update_cancel) {
            ActivityStack.getInstance().finishActivity(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, whether the cancel button or something else closed the screen, so
        // the shared manager is told to stop.
        DownloadManager.getInstance().cancel();
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Does not call the superclass, so the activity's default key handling is bypassed and
        // each key press is reported as unhandled.
        return false;
    }

    @Override
    public void subscribeEvent(Object message) {

    }
}
