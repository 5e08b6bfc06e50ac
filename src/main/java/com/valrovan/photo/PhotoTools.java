/*
 * Lets a Unity game take or pick a picture, has it cropped, scales it, writes it as a PNG into the
 * app's external files folder and tells Unity the file name. onCreate reads the "type" extra:
 * "takePhoto" starts the camera, writing to temp.jpg, and any other value opens an image picker.
 * onActivityResult routes by request code: camera and picker results go to startPhotoZoom for
 * cropping, and crop results go through SaveBitmap. SaveBitmap reuses the photoType stored in
 * onCreate to choose between bounded scaling and a fixed 300 by 300 target. The static helpers
 * resolve gallery URIs, recompress JPEG data and scale bitmaps.
 */
package com.valrovan.photo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valrovan.common.CommonActivity;
import com.unity3d.player.UnityPlayer;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoTools extends Activity {


    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * NONE is 0, the same value as Activity.RESULT_CANCELED, and is compared with the result code;
     * the next three are request codes that onActivityResult tests.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    /**
     * SaveBitmap and SaveBitmapTwo both write this name, so each save replaces the last one, and
     * only this bare name, never the folder, is sent to Unity.
     */
    public static final String FILE_NAME="image.png";  //存储图片的文件名

    Intent intent;
    /**
     * Passed to the camera as EXTRA_OUTPUT; onActivityResult builds the same URI again instead of
     * reading this field.
     */
    Uri pictureUri;
    ImageView imageView = null;

    /**
     * Longest edge, in pixels, that toGDSizeZoom lets through.
     */
    private static final int MAX_IMAGE_SIZE = 1024;//处理后图片的最大边长
    public static final String DATA_URL = "/data/data/";

    /**
     * Set from the "type" extra in onCreate and read again in SaveBitmap, where "gdPhoto" selects
     * the toGDSizeZoom path.
     */
    private String photoType;
    private CommonActivity commonActivity;


    /**
     * Encodes to JPEG at quality 100, then re-encodes at 90, 80 and so on while the size in whole
     * KB is over 50, and decodes the last encoding into a new bitmap. Example: 120 KB at 100, 70
     * KB at 90, 45 KB at 80, so the loop stops there and options is already 70. Because the KB
     * figure uses integer division, anything up to 51199 bytes passes.
     */
    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 90;

        //循环判断如果压缩后图片是否大于50kb,大于继续压缩
        while (baos.toByteArray().length / 1024 > 50) {
            baos.reset();//重置baos即让下一次的写入覆盖之前的内容
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;//图片质量每次减少10
        }
        Log.e("压缩后大小", baos.toByteArray().length / 1024 + "");
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap immge = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片

        return immge;
    }

    /**
     * Reads the DATA column of the first row the query returns; the result is null when the cursor
     * is null or has no rows.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getImagePath(Context context, Uri uri, String selection) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 打开相册时，相册应用返回的intent中存储的图片uri只是相对路径，并不是一个完整的路径，因此需要进行相应的处理，才能得到完整的相册uri
     * @param context
     * @param data 相册应用返回的intent对象
     * @param packageName  包名
     * @return 完整的相册图片的uri
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static Uri getImageUri(Context context,Intent data,String packageName) {
        String path = null;
        Uri uri = data.getData();
        // Document URIs come from the system document picker and carry a provider-specific id; any
        // other URI is either a content URI that can be queried directly or a file URI that
        // already holds the path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4及以上系统使用这个方法处理图片
            if(!DocumentsContract.isDocumentUri(context, uri)){
                //如果已经是专用路径
                if (("content".equalsIgnoreCase(uri.getScheme()))) {
                    path = PhotoTools.getImagePath(context, uri, null);
                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    path = uri.getPath();
                }
            }else{
                //如果是一个相对路径
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // A media document id has the form "image:42"; the part after the colon
                    // becomes the selection "_id=42" against the external images table.
                    String id = docId.split(":")[1];
                    // 解析出数字格式的id
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    path = PhotoTools.getImagePath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // A downloads document id is parsed as a long and appended to the public
                    // downloads URI as its row id.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    path = PhotoTools.getImagePath(context, contentUri, null);
                }
            }
        } else {
            //4.4以下系统使用这个方法处理图片
            uri = data.getData();
            path = PhotoTools.getImagePath(context, uri, null);
        }
        File file = new File(path);

        // From Android N on, file URIs cannot be handed to other apps, so a FileProvider content
        // URI is built with the package name as authority; that authority has to match a
        // FileProvider declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, packageName, file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }


    /**
     * Returns the package name from PackageInfo, or null on any failure; onCreate and
     * onActivityResult use it as the FileProvider authority.
     */
    private static String getPackageName(Context context) {
        try{
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.packageName;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns TRUE when the device reports no default light sensor.
     */
    public static Boolean notHasLightSensorManager(Context context) {
        SensorManager sensorManager=(SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor Sensor_Light= sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if(Sensor_Light==null){
            return true;
        }
        return false;
    }


    //图片按目标宽高缩放
    public static Bitmap toBigZoom(Bitmap bitmap, float dst_w, float dst_h) {
        int src_w = bitmap.getWidth();
        int src_h = bitmap.getHeight();
        float scaleX;
        float scaleY;
        // Width and height are scaled separately, so aspect ratio is not kept. Example: a 600x400
        // source with a 300 by 300 target is landscape (ratio 1.5), giving scaleX 300/600 = 0.5
        // and scaleY 300/400 = 0.75, so the result is 300x300.
        if(src_w/(float)src_h >=1){
            scaleX = dst_h / (float) src_w;
            scaleY = dst_w / (float) src_h;
        }else{
            scaleX = dst_w / (float) src_w;
            scaleY = dst_h / (float) src_h;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true);
    }

    //适应国都大小的图片
    public static Bitmap toGDSizeZoom(Bitmap bitmap) {

        // Keeps aspect ratio while bounding the longer edge to MAX_IMAGE_SIZE; smaller pictures
        // keep their size. Example: 3000x2000 gives height round(2000/3000*1024) = 683 and width
        // 1024; a square goes through the else branch.
        int src_w = bitmap.getWidth();
        int src_h = bitmap.getHeight();

        float swidth = (float) src_w;
        float sheight = (float) src_h;

        if (src_w > MAX_IMAGE_SIZE || src_h > MAX_IMAGE_SIZE) {
            //当大于MAX_IMAGE_SIZE 则缩小
            if (src_w > src_h) {
                src_h = Math.round(sheight / swidth * MAX_IMAGE_SIZE);
                src_w = MAX_IMAGE_SIZE;
            } else {
                src_w = Math.round(swidth / sheight * MAX_IMAGE_SIZE);
                src_h = MAX_IMAGE_SIZE;
            }
        }

        Log.e("修改后大小", "--x--y--" + src_w + "--" + src_h);


        return Bitmap.createScaledBitmap(bitmap,src_w,src_h,true);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        commonActivity= new CommonActivity();

        // Only "takePhoto" leads to the camera; every other value, including "gdPhoto", opens the
        // picker and later affects scaling in SaveBitmap.
        photoType=getIntent().getStringExtra("type");
        if (photoType.equals("takePhoto")) {
            Log.d("Unity", "PhotoTools takePhoto");

            // 调用系统的拍照功能
            File dir = new File(getExternalFilesDir(null), "temp.jpg");

            // On N and above the camera app gets a content URI and read permission on it; older
            // versions accept a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pictureUri = FileProvider.getUriForFile(this,
                        getPackageName(this), dir);
            } else {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                pictureUri = Uri.fromFile(dir);
            }


            // With EXTRA_OUTPUT set, the camera writes the full picture to temp.jpg and may return
            // no data, which is why onActivityResult handles PHOTOHRAPH before its null-data
            // check.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
            try {
                // With no camera app, startActivityForResult throws; the error is shown as a
                // toast.
                startActivityForResult(intent, PHOTOHRAPH);
            } catch (Exception e) {
                Toast.makeText(this, "相機調用異常.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else{
            Log.d("Unity", "PhotoTools savePhoto");
            Log.e("photoType",photoType);
            // ACTION_GET_CONTENT with an image type lets any provider return a picture; the result
            // comes back as PHOTOZOOM.
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, PHOTOZOOM);
        }
    }
    /**
     * Both calls in onActivityResult finish this activity right after this returns.
     */
    public void startPhotoZoom(Uri uri) {
        Log.d("Unity", "startPhotoZoom StartZoom");
        commonActivity.doCrop(uri.toString());
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
        Log.d("Unity", "PhotoTools onActivityResult");

        // A cancelled camera, picker or crop closes the activity without saving anything.
        if (resultCode == NONE) {
            Log.d("Unity", "onActivityResult NONE");
            finish();
            return;
        }
        // 拍照
        if (requestCode == PHOTOHRAPH) {
            Log.d("Unity", "onActivityResult PHOTOHRAPH");
            // Builds the same temp.jpg path and URI that onCreate gave the camera, because the
            // camera result carries no URI.
            File picture = new File(getExternalFilesDir(null) + "/temp.jpg");
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(this, getPackageName(this), picture);
            } else {
                imageUri = Uri.fromFile(picture);
            }

            startPhotoZoom(imageUri);
            finish();
        }

        // Camera results usually arrive with null data and stop here, after the crop has already
        // been started.
        if (data == null) {
            return;
        }

        // 读取相册缩放图片
        if (requestCode == PHOTOZOOM) {
            Log.d("Unity", "onActivityResult PHOTOZOOM");

            ContentResolver resolver = getContentResolver();
            try {
                // Decodes the picked picture, then insertImage copies it into MediaStore and
                // returns its content URI as a string, or null when it fails.
                Bitmap bitmapa = MediaStore.Images.Media.getBitmap(resolver, data.getData());

                Log.e("REQUEST_IMAGE_GET:", String.valueOf(bitmapa));

                String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmapa, null, null);
                // No path when the picture could not be read or stored: nothing to crop.
                if (path != null) startPhotoZoom(Uri.parse(path));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs on success and after an IOException alike.
            finish();

        }


        // 处理结果
        if (requestCode == PHOTORESOULT) {
            Log.d("Unity", "onActivityResult PHOTORESOULT");
            // This branch reads a fixed crop.jpg in the root of external storage rather than
            // anything from the result intent.
            Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "crop.jpg"));

            if (uri != null) {
                try {
                    SaveBitmap(uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // uCrop returns under its own request code, and UCrop.getOutput reads the cropped file's
        // URI from the result intent.
        if (requestCode == UCrop.REQUEST_CROP) {
            Log.d("Unity", "onActivityResult REQUEST_CROP");
            final Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                try {
                    SaveBitmap(resultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A uCrop error is only logged; the activity is not finished here.
        if (resultCode == UCrop.RESULT_ERROR) {
            Log.d("Unity", "onActivityResult RESULT_ERROR");

        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the picture, scales it by photoType, writes it as PNG to the "files" folder inside
     * the external files directory, sends the name to Unity and finishes; when the picture cannot
     * be decoded or the file cannot be opened it finishes without sending anything.
     */
    public void SaveBitmap(Uri UriPath) throws IOException {
        Bitmap image=null;
        // try-with-resources closes the stream; FileNotFoundException is caught here, while other
        // IOExceptions propagate to the caller.
        try (InputStream input = this.getContentResolver().openInputStream(UriPath)) {
            image = BitmapFactory.decodeStream(input);
            if (image != null) {
                if (photoType.equals("gdPhoto")) {
                    image = toGDSizeZoom(image);
                    compressImage(image);

                } else {
                    // Every type other than "gdPhoto" is stretched to 300 by 300.
                    image = toBigZoom(image, 300f, 300f);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (image == null) { // the picture could not be read: nothing is saved
            finish();
            return;
        }
        Log.d("Unity", "SaveBitmap SaveImage");
        //写入SDCard
        FileOutputStream output = null;
        String savePath = "";
        {
            savePath = this.getExternalFilesDir(null) + "/files";
            File mDcim;

            try {
                mDcim=new File(savePath);
                if(!mDcim.exists()){
                    mDcim.mkdirs();
                }
                savePath += "/" + FILE_NAME;
                // FileOutputStream truncates an existing file, so the previous image.png is
                // replaced.
                output = new FileOutputStream(savePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (output == null) { // the file could not be created
            finish();
            return;
        }
        Log.d("Unity", "SaveBitmap CompressImage");
        // PNG is lossless, so Android ignores the quality value of 100 here.
        image.compress(Bitmap.CompressFormat.PNG, 100, output);
        try {
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d("Unity", "SaveBitmap SendMessage");
        // Calls the Unity method "getPhoto_Callback" on the object "MainScritp" with just the file
        // name; the folder is not sent.
        UnityPlayer.UnitySendMessage("MainScritp", "getPhoto_Callback", FILE_NAME);
        finish();
    }


    /**
     * Does what SaveBitmap does for a caller-supplied activity and type, but writes straight into
     * the external files directory without the "files" subfolder, and it does not finish any
     * activity.
     */
    public void SaveBitmapTwo(Activity activity, Uri UriPath, String type) throws IOException {
        Bitmap image=null;
        try (InputStream input = activity.getContentResolver().openInputStream(UriPath)) {
            image = BitmapFactory.decodeStream(input);
            if (image != null) {
                if (type.equals("gdPhoto")) {
                    image = toGDSizeZoom(image);
                    compressImage(image);

                } else {
                    image = toBigZoom(image, 300f, 300f);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (image == null) return; // the picture could not be read: nothing is saved
        Log.d("Unity", "SaveBitmap SaveImage");
        //写入SDCard
        FileOutputStream output = null;
        String savePath = "";
        {
            savePath = "" + activity.getExternalFilesDir(null);
            File mDcim;

            try {
                mDcim=new File(savePath);
                if(!mDcim.exists()){
                    mDcim.mkdirs();
                }
                savePath += "/" + FILE_NAME;
                output = new FileOutputStream(savePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (output == null) return; // the file could not be created
        Log.d("Unity", "SaveBitmap CompressImage");
        image.compress(Bitmap.CompressFormat.PNG, 100, output);
        try {
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d("Unity", "SaveBitmap SendMessage");
        UnityPlayer.UnitySendMessage("MainScritp", "getPhoto_Callback", FILE_NAME);
    }

}
