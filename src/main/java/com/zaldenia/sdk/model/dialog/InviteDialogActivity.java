/*
 * Asks the user for an invite code and sends it through presenter.bindCode under the "code" key.
 * Submitting shows a LoadingDialog that the completion, dismiss, success and failure callbacks all
 * dismiss. A 200 reply shows a success toast, sets result code 5000 and closes. Any other code
 * shows a failure toast and leaves the screen open for another try.
 */
package com.zaldenia.sdk.model.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.sdk.presenter.common.util.ActivityStack;
import app.sdk.presenter.common.util.ToastUtil;
import app.sdk.presenter.ui.dialog.LoadingDialog;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.HashMap;
import java.util.Map;

public class InviteDialogActivity extends CommonActivity<CommonPresenter> {

    public EditText codeInput;
    public ImageView exitButton;
    public ImageView clearButton;
    public TextView submitButton;
    public String inviteCode;
    public LoadingDialog loadDialog;

    @Override
    public Object getLayoutViewId() {
        return R.layout.dialog_invite_code;
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this,this);
    }

    @Override
    public void baseInit() {
        codeInput= findViewById(R.id.dialog_invitecode);
        exitButton= findViewById(R.id.fl_exit);
        clearButton= findViewById(R.id.iv_email_clear);
        submitButton= findViewById(R.id.tv_submit);
        // onClick dispatches on the ids of these three views.
        setListener(submitButton);
        setListener(clearButton);
        setListener(exitButton);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the field holds text.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                }else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void subscribeEvent(Object event) {
    }

    @Override
    public void onCompleted(String type){
        super.onCompleted(type);
        // The dialog is null until the first submit creates it.
        if(loadDialog!=null){
            loadDialog.dismiss();
        }
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if(loadDialog!=null){
            loadDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.fl_exit) {
            onBackPressed();
        } else if (id == R.id.tv_submit) {
            inviteCode=codeInput.getText().toString();
            // An empty code is rejected with a toast before any loading dialog or request is made.
            if(TextUtils.isEmpty(inviteCode)){
                ToastUtil.show(InviteDialogActivity.this,"null");
                return;
            }
            // Each submit creates a new dialog, and the field then points at the latest one.
            loadDialog=new LoadingDialog();
            loadDialog.show(getSupportFragmentManager(),"loadDialog");
            Map<String, Object> paramers=new HashMap<String, Object>();
            paramers.put("code", inviteCode);
            presenter.bindCode(paramers);
        } else if (id == R.id.iv_email_clear) {
            // Clearing the text also hides the clear button through the watcher set up in
            // baseInit.
            codeInput.setText(null);
        }
    }

    @Override
    public void onSuccueesData(int code, String msg, Object value, String type) {
        super.onSuccueesData(code, msg, value, type);
        if(loadDialog!=null){
            loadDialog.dismiss();
        }
        if(code==200){
            ToastUtil.show(InviteDialogActivity.this,R.string.invite_success);
            // 5000 is the result code the caller receives for a successful bind.
            this.setResult(5000);
            ActivityStack.getInstance().finishActivity(this);

        }else{
            // The activity stays open, so the user can edit the code and submit again.
            ToastUtil.show(InviteDialogActivity.this,R.string.invite_fail);
        }
    }

    @Override
    public void failData(int code, String msg, String type) {
        super.failData(code, msg, type);
        // A failure only hides the loading dialog; unlike a non-200 reply, no toast is shown.
        if(loadDialog!=null){
            loadDialog.dismiss();
        }
    }
}
