/*
 * Shows a two-item action sheet for picking a photo, either from the camera or from the gallery
 * with a square crop. The chosen intent is started for result with CAMERA_REQUEST_CODE or
 * IMAGE_REQUEST_CODE, so the host activity's onActivityResult receives the image. The file name is
 * a random UUID plus ".jpg", fixed at construction, so getImageUri and getImageName refer to the
 * same file for the life of the instance; the gallery crop is written to that file.
 */
package com.evtetra.finance.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.evtetra.finance.view.ActionSheetDialog;

import java.io.File;
import java.util.UUID;

public class ChooseImageUtils {

    private Activity activity;
    /**
     * The host activity matches these request codes in onActivityResult to tell the sources apart.
     */
    public static final int IMAGE_REQUEST_CODE = 0;
    public static final int CAMERA_REQUEST_CODE = 1;
    public static final int RESIZE_REQUEST_CODE = 2;
    private String imageSuffix = ".jpg";
    private String ImageName;
    private File image;

    public ChooseImageUtils(Activity activity) {
        super();
        this.activity = activity;
        // There is one name per instance, so repeated picks through the same instance write to the
        // same file.
        ImageName = UUID.randomUUID().toString() + imageSuffix;
    }

    public void dophone() {
        new ActionSheetDialog(activity).builder()
                .setTitle("请选择照片").setCancelable(false)
                .setCanceledOnTouchOutside(true).addSheetItem("拍照",

                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        // The camera is offered only when DeviceInfo.hasSDCard() is true;
                        // otherwise a long toast asks the user to insert an SD card.
                        if (DeviceInfo.hasSDCard()) {
                            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                            cameraIntent.putExtra("android.intent.extra.videoQuality", 0);
                            activity.startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
                        } else {
                            Toast.makeText(activity, "请插入sd卡",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }).addSheetItem("打开相册",
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        Intent galleryIntent = new Intent(
                                "android.intent.action.PICK");
                        galleryIntent
                                .setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                        // getImageUri() also stores the File in the image field; the cropped
                        // result lands under getImageName() in the cache images directory.
                        galleryIntent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(getImageUri()));// 保存到原文件
                        galleryIntent.putExtra("crop", "true");
                        // A 1:1 crop box with a 400 by 400 output gives a square picture of fixed
                        // size, whatever the source size.
                        galleryIntent.putExtra("aspectX", 1);// 裁剪框比例
                        galleryIntent.putExtra("aspectY", 1);
                        galleryIntent.putExtra("outputX", 400);// 输出图片大小
                        galleryIntent.putExtra("outputY", 400);
                        activity.startActivityForResult(galleryIntent,
                                IMAGE_REQUEST_CODE);
                    }
                }).show();
    }

    /**
     * The path is rebuilt on each call from the external storage root, "/impcredit/cache/images/"
     * and this instance's name; the directory is not created here.
     */
    public File getImageUri() {
        image = new File(Environment.getExternalStorageDirectory().toString()
                + "/impcredit/cache/images/", ImageName);
        return image;
    }

    public String getImageName() {
        return ImageName;
    }
}
