/*
 * Extends the SDK's Unity activity with public helpers for clipboard copy, battery level,
 * free-space queries, APK install, restart, photo capture, crop handoff and immersive full screen.
 * onCreate must run first, because it sets mContext, phototools and curPermissionList, which the
 * helpers read. It also registers the battery receiver that keeps BattteryValue current until
 * onDestroy. Photo capture shares state with the permission flow: TakePhoto stores takePothoType
 * and sets callbackType to 1, and when storage permissions are missing, onRequestPermissionsResult
 * opens PhotoTools once all are granted, or shows a dialog to retry or to open the app's settings
 * page.
 */
package com.valrovan.common;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valrovan.photo.PhotoTools;
import com.valrovan.unityplugins.ValroVanSdkBridge;
import com.valrovan.unityplugins.ValroVanSdkUnityActivity;
import com.yalantis.ucrop.UCrop;

import io.github.noodle1983.Boostrap;

import lib.compat.content.IntentUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CommonActivity extends ValroVanSdkUnityActivity
{
    /**
     * Created in onCreate; onActivityResult uses it to save the cropped image.
     */
    private PhotoTools phototools;
    private String phototype;

    /**
     * Percentage kept by batteryReceiver; it reads 100 until the first battery broadcast is
     * handled.
     */
    private int BattteryValue = 100;

    /**
     * Application context set in onCreate and used for toasts, the clipboard and starting
     * activities; a helper called before onCreate would dereference null.
     */
    private Context mContext = null;
    /**
     * One request code is shared by every permission request and checked again in
     * onRequestPermissionsResult.
     */
    private int REQUEST_CODE_ASK_PERMISSIONS = 1;
    /**
     * The last list passed to requestPermission; the retry button after a denial requests this
     * same list again.
     */
    private ArrayList<String> curPermissionList;
    private String takePothoType = "";
    private int callbackType = 0;//0表示唤起权限界面 1表示唤起相机
    private String refuseTip = "";
    private final BattteryReceiver batteryReceiver = new BattteryReceiver();

    /**
     * Computes level*100/scale with integer division: level 37, scale 60 gives 3700/60 = 61. A
     * missing extra defaults to 100, so both missing gives 100.
     */
    class BattteryReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (Intent.ACTION_BATTERY_CHANGED.endsWith(intent.getAction()))// 意图过滤器的匹配
            {
                int level = intent.getIntExtra("level", 100);
                int scale = intent.getIntExtra("scale", 100);
                BattteryValue = level * 100 / scale;
            }
        }

    }

    /**
     * Returns true when the system would show no rationale for perType and false when it would; in
     * the false case with isShow set, a dialog opens whose positive button goes to this app's
     * details settings page and whose negative button only closes it.
     */
    private boolean RequestPermissionByType(final String perType, String tip, boolean isShow){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, perType)){
            if(isShow){
                new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(tip)
                        .setPositiveButton("設置", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent();
                                i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                // A package: URI with this app's name targets this app's own
                                // settings page.
                                i.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(i);
                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create().show();
            }
            return false;
        }
        return true;
    }

    private void requestPermission(ArrayList<String> curlist, boolean isRequest) {
        // A null or empty list requests nothing and leaves curPermissionList as it was.
        if(null == curlist || curlist.size() <= 0){
            return ;
        }
        // requestPermissions takes a String[], so the list is copied into an array.
        String[] strings = new String[curlist.size()];
        for(int i = 0; i < curlist.size(); i++){
            strings[i] = curlist.get(i);
        }
        // Saved before the request so that a retry after a denial can ask for the same set.
        this.curPermissionList = curlist;
        ActivityCompat.requestPermissions(this, strings, REQUEST_CODE_ASK_PERMISSIONS);
    }

    /**
     * Returns the storage permissions not yet granted, read before write; an empty list means both
     * are granted. Below API 23 it returns null, and TakePhoto treats null the same as empty.
     */
    public ArrayList<String> CheckPermission(Context act){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        final String[] permissions = new String[] {
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE

        };
        ArrayList<String> perList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if(!CheckPermissionByType(permissions[i])){
                perList.add(permissions[i]);
            }
        }
        return perList;
    }

    /**
     * Below API 23 this returns true without a check, since runtime grants exist only from that
     * level on.
     */
    public boolean CheckPermissionByType(String permissionType){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(this, permissionType) != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    public void CopyTextToClipboard(final String str) {
        Log.d("Unity", "copyTextToClipboard");
        // The clipboard write and the toast are posted to the UI thread, so this method can be
        // called from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("data", str));
                Toast.makeText(mContext, "\u8907\u88fd\u6210\u529f", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the last value the receiver computed, not a fresh reading.
     */
    public int GetBattteryValue() {
        return BattteryValue;
    }

    /**
     * Picks one of three texts: one shared by both storage permissions, one for audio recording,
     * and a generic one for anything else; it is used when the user must enable the permission in
     * settings.
     */
    public String GetPermissionSettingTip(String permissionType) {
        if (permissionType.equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                || permissionType.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return "\u7576\u524d\u61c9\u7528\u7f3a\u5c11\u5fc5\u8981\u6b0a\u9650\uff0c\u3010\u5b58\u5132\u7a7a\u9593\u3011\u50c5\u7528\u65bc\u5b58\u5132\u982d\u50cf\uff0c\u8acb\u78ba\u4fdd\u8a72\u529f\u80fd\u6b63\u5e38\u904b\u884c\u7684\u6b0a\u9650\u3002\u5426\u5247\u5c07\u7121\u6cd5\u4f7f\u7528\u81ea\u9078\u982d\u50cf\u529f\u80fd\u3002";
        }
        if (permissionType.equals(android.Manifest.permission.RECORD_AUDIO)) {
            return "\u7576\u524d\u61c9\u7528\u7f3a\u5c11\u5fc5\u8981\u6b0a\u9650\uff0c\u3010\u9ea5\u514b\u98a8\u3011\u50c5\u7528\u65bc\u8a9e\u97f3\u804a\u5929\uff0c\u8acb\u78ba\u4fdd\u8a72\u529f\u80fd\u6b63\u5e38\u904b\u884c\u7684\u6b0a\u9650\u3002\u5426\u5247\u5c07\u7121\u6cd5\u4f7f\u7528\u8a9e\u97f3\u804a\u5929\u3002";
        }
        return "\u7576\u524d\u61c9\u7528\u7f3a\u5c11\u5fc5\u8981\u6b0a\u9650\uff0c\u8acb\u78ba\u4fdd\u8a72\u529f\u80fd\u6b63\u5e38\u904b\u884c\u7684\u6b0a\u9650\u3002\u5426\u5247\u5c07\u7121\u6cd5\u4f7f\u7528\u5c0d\u61c9\u529f\u80fd\u3002";
    }

    /**
     * Same three-way choice as GetPermissionSettingTip; it is used when the permission can still
     * be requested again directly.
     */
    public String GetRefusePermissionTip(String permissionType) {
        if (permissionType.equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                || permissionType.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return "\u7576\u524d\u61c9\u7528\u7f3a\u5c11\u5fc5\u8981\u6b0a\u9650\uff0c\u3010\u5b58\u5132\u7a7a\u9593\u3011\u50c5\u7528\u65bc\u5b58\u5132\u982d\u50cf\uff0c\u8acb\u78ba\u4fdd\u8a72\u529f\u80fd\u6b63\u5e38\u904b\u884c\u7684\u6b0a\u9650\u3002";
        }
        if (permissionType.equals(android.Manifest.permission.RECORD_AUDIO)) {
            return "\u7576\u524d\u61c9\u7528\u7f3a\u5c11\u5fc5\u8981\u6b0a\u9650\uff0c\u3010\u9ea5\u514b\u98a8\u3011\u50c5\u7528\u65bc\u8a9e\u97f3\u804a\u5929\uff0c\u8acb\u78ba\u4fdd\u8a72\u529f\u80fd\u6b63\u5e38\u904b\u884c\u7684\u6b0a\u9650\u3002";
        }
        return "\u7576\u524d\u61c9\u7528\u7f3a\u5c11\u5fc5\u8981\u6b0a\u9650\uff0c\u8acb\u78ba\u4fdd\u8a72\u529f\u80fd\u6b63\u5e38\u904b\u884c\u7684\u6b0a\u9650\u3002";
    }

    // 剩余空间，单位MB；获取失败时返回100000
    public int GetRomFreeDiskSpace() {
        try {
            // Free bytes divided by 1048576 gives whole MiB: 5368709120 bytes gives 5120.
            return (int) (Environment.getDataDirectory().getFreeSpace() / 1048576L);
        } catch (Throwable e) {
            // Any Throwable, errors included, shows a toast through mContext and then returns the
            // 100000 fallback.
            Toast.makeText(mContext, "GetRomFreeDiskSpace Fail!", Toast.LENGTH_SHORT).show();
            return 100000;
        }
    }

    public int GetSDCardFreeDiskSpace() {
        try {
            // Same computation and the same 100000 fallback, applied to primary external storage.
            return (int) (Environment.getExternalStorageDirectory().getFreeSpace() / 1048576L);
        } catch (Throwable e) {
            Toast.makeText(mContext, "GetSDCardFreeDiskSpace Fail!", Toast.LENGTH_SHORT).show();
            return 100000;
        }
    }

    public void InstallAPK(String apkPath) {
        Log.d("Unity", "InstallAPK");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // IntentUtil.setFileUri attaches the file with the package-archive MIME type; NEW_TASK is
        // set because the intent is started from the application context, not from an activity.
        IntentUtil.setFileUri(mContext, intent, "application/vnd.android.package-archive", new File(apkPath), false);
        mContext.startActivity(intent);
    }

    public void OnHandlerTakePhoto() {
        // Opens PhotoTools as an activity and passes the stored photo type in the "type" extra;
        // NEW_TASK is needed because mContext is the application context.
        Intent intent = new Intent(this, PhotoTools.class);
        intent.putExtra("type", takePothoType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void RequestPermission(String permissionType) {
        // With callbackType 0, a later grant only resets the state and opens nothing.
        callbackType = 0;
        ArrayList<String> perList = new ArrayList<>();
        perList.add(permissionType);
        requestPermission(perList, false);
    }

    public void RestartAPK() {
        Log.d("Unity", "RestartAPK");
        // finish runs first, the launch intent is then started, and killProcess ends the current
        // process right after that.
        finish();
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void TakePhoto(String takePothoType) {
        Log.d("Unity", "takePhoto");
        callbackType = 1;
        // The parameter shadows the field; the stored value is read by OnHandlerTakePhoto and
        // again when the crop result is saved.
        this.takePothoType = takePothoType;
        ArrayList<String> perList = CheckPermission(this);
        // When permissions are missing, callbackType stays 1, so onRequestPermissionsResult opens
        // the photo screen after a full grant.
        if (perList != null && perList.size() > 0) {
            requestPermission(perList, true);
            return;
        }
        // With nothing missing (or a null list below API 23), the screen opens at once and
        // callbackType is reset.
        OnHandlerTakePhoto();
        callbackType = 0;
    }

    public void doCrop(String cropUriStr) {
        // quote escapes the string and wraps it in quotes so the payload stays valid JSON: input
        // a"b yields {"cropUriStr":"a\"b"}.
        String cropStr = JSONObject.quote(cropUriStr);
        Log.e("Unity doCrop-", "\u8c03\u7528sdk\u56fe\u7247\u88c1\u526a\u62d3\u5c55\u63a5\u53e3-cropStr\uff1a" + cropStr);
        // The bridge receives the method name and the argument as a JSON string.
        ValroVanSdkBridge.valrovanInvokeMethod("doCrop", "{\"cropUriStr\":" + cropStr + "}");
    }

    public void hideBar() {
        Log.d("Unity", "hideBar");
        // Window flags must be changed on the UI thread, so this wrapper posts hideBarFunc there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideBarFunc();
            }
        });
    }

    public void hideBarFunc() {
        int flags;
        // Below API 19 only the navigation bar can be hidden, since the immersive sticky flag
        // starts at that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 沉浸式全屏：隐藏状态栏和导航栏
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        Log.d("Unity", "hideBar" + flags);
        // Applied to the decor view; onCreate and every regained window focus apply the flags
        // again.
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful UCrop result is saved; UCrop.RESULT_ERROR is only logged and every
        // other result is ignored.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Log.d("Unity", "onActivityResult REQUEST_CROP");
            // A null output URI skips saving; an IOException from the save is only printed.
            Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                try {
                    Log.d("Unity", "onActivityResult REQUEST_CROP-" + resultUri.toString());
                    // Saves the cropped image under the photo type that TakePhoto stored.
                    phototools.SaveBitmapTwo(this, resultUri, takePothoType);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Log.d("Unity", "onActivityResult RESULT_ERROR");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is applied first; the battery receiver registered next stays active until
        // onDestroy.
        hideBarFunc();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
        // mContext, phototools and curPermissionList must be set here before any helper or
        // callback reads them.
        mContext = getApplicationContext();

        phototools = new PhotoTools();
        curPermissionList = new ArrayList<>();
        // Receives the path of the app's internal files directory.
        Boostrap.InitNativeLibBeforeUnityPlay(getApplicationContext().getFilesDir().getPath());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; a receiver left registered would keep this
        // activity alive.
        unregisterReceiver(batteryReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes and an empty result (an interrupted request) go straight to super.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS && grantResults.length > 0) {
            boolean denied = false;
            String deniedPermission = "";
            // When several permissions are denied, the last denied one decides which dialog and
            // text are shown.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied = true;
                    deniedPermission = permissions[i];
                }
            }
            if (!denied) {
                // With every permission granted, only a pending photo request (callbackType 1)
                // opens the photo screen; callbackType is reset either way.
                if (callbackType == 1) {
                    OnHandlerTakePhoto();
                }
                callbackType = 0;
            } else {
                AlertDialog.Builder builder;
                // 可再次申请时提示后重新申请，否则引导用户去设置页开启
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPermission)) {
                    // The retry button requests the whole saved list again, not just the denied
                    // permission; callbackType is kept, so a later grant still opens the photo
                    // screen.
                    String tip = GetRefusePermissionTip(deniedPermission);
                    builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(tip)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermission(curPermissionList, false);
                                }
                            });
                } else {
                    // No rationale means the request cannot be shown again, so the dialog links to
                    // this app's details settings page; cancelling leaves callbackType unchanged.
                    String tip = GetPermissionSettingTip(deniedPermission);
                    builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(tip)
                            .setPositiveButton("設置", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent();
                                    i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    i.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(i);
                                }
                            }).setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                }
                builder.create().show();
            }
        }
        // super runs last for every request code, after the dialog has been shown.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // hideBar posts to the UI thread, so the flags are applied after this callback
            // returns.
            hideBar();
        }
    }
}
