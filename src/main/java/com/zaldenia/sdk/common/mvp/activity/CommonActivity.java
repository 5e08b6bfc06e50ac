package com.zaldenia.sdk.common.mvp.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldenia.sdk.common.mvp.presenter.BasePresenter;
import com.zaldenia.sdk.common.mvp.view.IView;

/**
 * Base of the SDK's screens: shows the layout (a layout id or a View), creates the presenter
 * (which may be null), then runs baseInit. Views passed to setListener report to onClick.
 */
public abstract class CommonActivity<P extends BasePresenter> extends AppCompatActivity implements IView, View.OnClickListener {

    public P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object layout = getLayoutViewId();
        if (layout instanceof View) {
            setContentView((View) layout);
        } else {
            setContentView((Integer) layout);
        }
        presenter = createPresenter();
        baseInit();
    }

    public abstract Object getLayoutViewId();

    public abstract P createPresenter();

    public abstract void baseInit();

    public abstract void subscribeEvent(Object object);

    public void setListener(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
    }
}
