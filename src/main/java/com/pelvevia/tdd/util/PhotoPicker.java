/*
 * Lets the user take a photo or pick one from the gallery, handling runtime permissions, and can
 * then launch the system crop screen. showPickDialog routes either to the camera path
 * (checkPermissions, then openCamera) or to openGallery. The host Activity must forward
 * onRequestPermissionsResult here so that a grant resumes the right path. Results never come back
 * to this class: the host's onActivityResult sees request code 10010 for the camera, 10020 for the
 * system picker, 188 for the library picker and 10030 for crop. The host then reads the public
 * imageFile or imageUri, which is set just before each launch.
 */
package com.pelvevia.tdd.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.pelvevia.tdd.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoPicker {

    private Activity activity;
    /**
     * Both must be granted before openCamera runs from checkPermissions. Write permission is not
     * in this list.
     */
    private static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };
    /**
     * Entries are added by checkPermissions and never removed, so they pile up over repeated
     * calls.
     */
    private List<String> pendingPermissions = new ArrayList<>();

    public File imageFile;
    private boolean useSystemGallery;
    /**
     * Photos from openCamera go to DCIM/Camera under the primary external storage directory.
     */
    public static final File cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    public Uri imageUri;

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * No scheme, or the file scheme, gives the URI path directly. The content scheme reads the
     * MediaStore DATA column of the first row. Any other scheme, a null uri, an empty cursor or a
     * missing column leaves null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null)
                path = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (columnIndex > -1) {
                            path = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return path;
    }

    /**
     * The quoted IMG stays literal, colons are dropped and the space becomes an underscore, so
     * 09:05:07 on a given day gives IMG_YYYY-MM-DD_090507.jpg. Two shots in the same second get
     * the same name.
     */
    private String generateFileName() {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd HH:mm:ss");
        String fileName = simpleDateFormat.format(date);
        fileName = fileName.replace(":", "").replaceAll(" ", "_") + ".jpg";
        return fileName;
    }

    private void checkPermissions() {
        for (String storagePermission : storagePermissions) {
            if (ContextCompat.checkSelfPermission(activity, storagePermission) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(storagePermission);
            }
        }
        // Only missing permissions are requested, with code 10000; the camera then opens from
        // onRequestPermissionsResult.
        if (!pendingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, pendingPermissions.toArray(
                    new String[pendingPermissions.size()]), 10000);
        } else
            openCamera();
    }

    public void showPickDialog() {
        ContextThemeWrapper style = new ContextThemeWrapper(activity, android.R.style.Holo_ButtonBar_AlertDialog);
        String[] items = new String[]{
                activity.getString(R.string.take_photo),
                activity.getString(R.string.select_photo)
        };
        ArrayAdapter adapter = new ArrayAdapter<String>(style, android.R.layout.simple_list_item_1, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(style);
        // No item starts checked (-1). which is 0 for take photo and 1 for select photo, matching
        // items.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        // The camera path needs mounted external storage because the photo is
                        // written to cameraDir.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkPermissions();
                            } else {
                                openCamera();
                            }
                        } else {
                            Toast.makeText(activity, "sd卡不存在", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The gallery path needs both read and write storage permission; a
                            // request for them uses code 12300.
                            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED &&
                                    activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                            PackageManager.PERMISSION_GRANTED) {
                                openGallery();
                            } else {
                                activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        12300);
                            }
                        } else
                            openGallery();
                }
            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Must be called from the host Activity's own handler. For 10000, every result must be
     * granted, and each refused permission gets its own toast. For 12300, only the first result,
     * read storage, decides.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 10000) {
            boolean allGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    Toast.makeText(activity, permissions[i] + "权限已被拒绝，请到应用设置里面开启该权限",
                            Toast.LENGTH_SHORT).show();
                }
            }
            if (allGranted) openCamera();
        } else if (requestCode == 12300) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                openGallery();
            else
                Toast.makeText(activity, "权限已被拒绝，请到应用设置里面开启该权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A fresh file in the app's external cache dir, named with the current millis, becomes
     * imageUri. The crop app is asked to write a 1:1 JPEG there instead of returning data in the
     * result Intent, and the host reads imageUri on 10030. A failure to create the file is only
     * printed.
     */
    public void startCrop(Uri uri) {
        File file = new File(activity.getExternalCacheDir(), "crop_image_" + System.currentTimeMillis() + ".jpg");
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageUri = Uri.fromFile(file);
        Intent intent = new Intent("com.android.camera.action.CROP"); //启动裁剪程序
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("aspectX", 1);//下面这个是设置宽高比
        intent.putExtra("aspectY", 1);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);//裁剪完成后的图片数据不保存在intent当中
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//指定图片输出地址
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); //取消人脸识别
        activity.startActivityForResult(intent, 10030);
    }

    public void setUseSystemGallery(boolean useSystemGallery) {
        this.useSystemGallery = useSystemGallery;
    }

    public void openCamera() {
        try {
            if (!cameraDir.exists())
                cameraDir.mkdirs();
            imageFile = new File(cameraDir, generateFileName());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            else
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() +
                        ".FileProvider", imageFile));
            activity.startActivityForResult(intent, 10010);
        } catch (ActivityNotFoundException e) {
        }
    }

    public Uri getCameraUri() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? FileProvider.getUriForFile(activity, activity.getPackageName() +
                ".FileProvider", imageFile) : Uri.fromFile(imageFile);
    }

    /**
     * setUseSystemGallery picks the route: the platform picker with code 10020, or the library
     * picker with cropping on and code 188.
     */
    public void openGallery() {
        if (useSystemGallery) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 10020);
        } else {
            PictureSelector.create(activity)
                    .openGallery(PictureMimeType.ofImage())
                    .enableCrop(true)
                    .forResult(188);
        }
    }


}
