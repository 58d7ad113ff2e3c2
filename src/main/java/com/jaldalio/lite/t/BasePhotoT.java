/*
 * Lets the user take a photo with the camera or pick one from the album, optionally crops it, then
 * either collects it in a list or uploads it. pickPhoto shows a PhotoPicker whose callback reaches
 * selectPhotoTypeCallBack, which starts the camera (request 1, after the CAMERA permission is
 * granted) or the album picker (request 2). onActivityResult turns each result into a bitmap or
 * file and either passes it to handlerBitmap or sends it to cropPhoto (request 4). handlerBitmap
 * stores JPEG bytes in imageData, doTask uploads them under FLAG_UPLOAD_IMG, and taskDone reports
 * the outcome through the setBitmap and setImageResponse hooks.
 */
package com.jaldalio.lite.t;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.FileProvider;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.ImageUtil;
import com.android.widgets.PhotoPicker;
import com.android.widgets.crop.CropImage;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.mode.ImageMode;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 提供拍照、相册、图片剪切功能
 */
public class BasePhotoT extends BaseT {

    /**
     * Request code whose result carries "path", "uri" and "tags" extras; onActivityResult returns
     * early for it, so these images are never cropped.
     */
    private static final int REQUEST_CODE_PICK_PHOTO =999;

    /**
     * Task flag that doTask and taskDone use to recognise the image upload; handlerBitmap triggers
     * it in single-image mode.
     */
    private static final int FLAG_UPLOAD_IMG = -99;

    /**
     * Set by pickPhoto and read by onActivityResult for requests 1, 2 and 3 to choose between
     * handling the image directly and cropping it first.
     */
    protected boolean needCrop;
    /**
     * When true, handlerBitmap appends each image to imageDatas and calls refresImgList instead of
     * showing and uploading it.
     */
    protected boolean mutilMode;
    /**
     * Created on first use inside handlerBitmap; stays null until an image arrives in multi mode.
     */
    protected List<ImageMode> imageDatas;
    /**
     * Set only when an output file is handed to the camera and never reset, so a later capture
     * without EXTRA_OUTPUT still sees the old file if it exists.
     */
    private File cameraImageSavdFile;
    /**
     * JPEG bytes of the most recently handled bitmap; the upload in doTask and each new ImageMode
     * read this field at the time they run.
     */
    private byte[] imageData;

    /**
     * Cropping is on by default.
     */
    public void pickPhoto(int target) {
        pickPhoto(target,true);
    }

    /**
     * The picker pops up at the bottom of the window, anchored to the view with id target.
     */
    public void pickPhoto(int target, boolean crop) {
        this.needCrop =crop;
        PhotoPicker picker = new PhotoPicker(INSTANCE, editPhotoCallBackListener);
        picker.showAtLocation((View) findViewById(target), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Hook, empty here, called after each image is appended in multi mode.
     */
    protected void refresImgList() {}

    //图片类型回调
    @SuppressLint("NewApi")
    public void selectPhotoTypeCallBack(PhotoPicker.TypeEnum type) {

        // The camera only opens once the permission is granted; a denial or an error does nothing.
        if (type == PhotoPicker.TypeEnum.CAMERA) {
            rxPermissions.request(Manifest.permission.CAMERA)
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if(aBoolean){
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                //黑名单机型不指定输出文件
                                if (!Build.MODEL.contains("2013022")) {
                                    File dir = ImageUtil.getDir("cameracache");
                                    if (!dir.exists()) dir.mkdirs();
                                    File imageFile = ImageUtil.getFileInDir("cameracache", "temp_" + System.currentTimeMillis() + ".png");

                                    Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                            ? FileProvider.getUriForFile(getApplicationContext(), "com.jaldalio.lite.provider", imageFile)
                                            : Uri.fromFile(imageFile);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    // Remembered so onActivityResult can read the full-size
                                    // capture from disk.
                                    cameraImageSavdFile = imageFile;
                                }
                                startActivityForResult(intent, 1);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });


        } else if (type == PhotoPicker.TypeEnum.ALBUM) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

            startActivityForResult(intent, 2);
        }
    }

    public void setBitmap(Bitmap b) {

    }

    /**
     * A missing or null file is ignored, for example when decoding threw earlier. The crop screen
     * returns a 1:1, 180x180 bitmap in the "data" extra under request 4.
     */
    private void cropPhoto(File file) {
        if (file == null || !file.exists()) return;

        Intent intent = new Intent(BasePhotoT.this, CropImage.class);
        Bundle bundle = new Bundle();
        //圆形裁剪
        bundle.putString("circleCrop", "true");
        //裁剪出来的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //剪切后输出图片的大小
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);

        intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
        intent.putExtras(bundle);

        startActivityForResult(intent, 4);
    }

    //通过exif属性获取图片的旋转角度
    private int getBitmapDegree(String path) {
        // Defaults to 0 when the EXIF data can't be read or the orientation is not a plain 90, 180
        // or 270 rotation.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);

            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:degree = 90;break;
                case ExifInterface.ORIENTATION_ROTATE_180: degree = 180;break;
                case ExifInterface.ORIENTATION_ROTATE_270: degree = 270;break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    private PhotoPicker.CallBackListener editPhotoCallBackListener = new PhotoPicker.CallBackListener() {
        @Override
        public void callBack(PhotoPicker.TypeEnum type) {
            selectPhotoTypeCallBack(type);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            File file = null;
            try {
                if (requestCode == 1) {
                    // If the camera wrote no file, the thumbnail from the extras is used instead.
                    if (cameraImageSavdFile != null && cameraImageSavdFile.exists()) file = cameraImageSavdFile;

                    Bitmap bitmap = null;

                    if (file == null) {
                        bitmap = (Bitmap) result.getExtras().get("data");
                    } else {
                        int degree =getBitmapDegree(file.getAbsolutePath());
                        Bitmap bmp = ImageUtil.getMaxSizeBitmap(file,0);
                        // Rotates by the EXIF angle so the image is upright before it is
                        // compressed or cropped.
                        bitmap = ImageUtil.rotateBitmapByDegree(bmp,degree);
                    }
                    bitmap = ImageUtil.compressImage(bitmap);
                    //不需要裁剪，直接处理
                    if (!needCrop) {
                        handlerBitmap(bitmap);
                    } else {
                        // With cropping on, the rotated, compressed bitmap is saved again so
                        // cropPhoto works on that copy.
                        file = ImageUtil.saveToLocal("temp_" + System.currentTimeMillis() + ".png", bitmap);
                    }

                } else if (requestCode == 2 || requestCode == 3) {
                    if (android.os.Build.MODEL.contains("2013022")) {
                        Uri _uri = result.getData();
                        // Resolves the picked content Uri to a file path through the DATA column
                        // of the cursor's first row.
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getContentResolver().query(_uri, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String filePath = cursor.getString(columnIndex);
                        cursor.close();
                        file = new File(filePath);
                    } else {
                        Uri _uri = result.getData();
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getContentResolver().query(_uri, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String filePath = cursor.getString(columnIndex);
                        cursor.close();
                        file = new File(filePath);
                    }

                    // With cropping on, nothing is handled here; the file falls through to
                    // cropPhoto below.
                    if (!needCrop) {
                        Bitmap bitmap=  ImageUtil.getMaxSizeBitmap(file,0);
                        handlerBitmap(bitmap);
                    }

                } else if (requestCode == 4) {
                    // The cropped bitmap goes straight to handling; the return prevents cropping
                    // it a second time.
                    Bitmap b = (Bitmap) result.getParcelableExtra("data");
                    handlerBitmap(b);
                    return;
                }else if (requestCode == REQUEST_CODE_PICK_PHOTO) {
                    String path = result.getStringExtra("path");
                    file = new File(path);
                    Bitmap bitmap= ImageUtil.getMaxSizeBitmap(file,0);

                    // If the file at "path" can't be decoded, the bitmap is loaded from the "uri"
                    // extra instead.
                    if(bitmap==null){
                        Uri uri = result.getParcelableExtra("uri");

                        try {
                            bitmap= MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        } catch (IOException e) {
                            alert("exception:"+e.getMessage());
                            ALog.e(e);
                        }
                    }

                    // The "tags" string becomes tags[0], which handlerBitmap parses as a JSON
                    // array in multi mode.
                    handlerBitmap(bitmap,result.getStringExtra("tags"));
                    return;
                }
            } catch (Exception e) {
                // Any failure is only logged; file keeps whatever was set before it, and a null
                // file makes cropPhoto return.
                ALog.e(e);
            }

            // Reached only for requests 1, 2 and 3, because requests 4 and REQUEST_CODE_PICK_PHOTO
            // return earlier.
            if (requestCode != REQUEST_CODE_PICK_PHOTO && needCrop) {
                cropPhoto(file);
            }
        }
    }

    /**
     * A null bitmap is dropped. Otherwise it is encoded as JPEG at quality 80 into imageData, and
     * the screen update is posted to run after the current callback finishes.
     */
    private void handlerBitmap(final Bitmap b,Object...tags) {
        if (b == null) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        imageData = baos.toByteArray();

        try {
            baos.close();
        } catch (IOException e) {}

        if (b != null) {
            // 通知界面更新
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if(mutilMode){
                        if(imageDatas==null) imageDatas = new ArrayList<ImageMode>();
                        // Each entry pairs the JPEG bytes with the bitmap, and the list keeps the
                        // order in which images arrive.
                        ImageMode imgMdTmp = new ImageMode(imageData,b);
                        if(tags!=null&&tags.length>0) imgMdTmp.tags = AppUtil.toJsonArray((String)tags[0]);
                        imageDatas.add(imgMdTmp);
                        refresImgList();
                    }else{
                        // In single mode nothing is kept in imageDatas; the image is shown and its
                        // bytes are uploaded at once.
                        setBitmap(b);
                        doTask(FLAG_UPLOAD_IMG);
                    }
                }
            });
        }
    }

    /**
     * 设置上传后返回的结果
     * */
    public void setImageResponse(String payload){

    }

    @Override
    public HttpResult doTask(int flag,Object... ps) throws Exception {
        // Uploads the bytes from the last handlerBitmap call; any other flag goes to the
        // superclass.
        if(flag==FLAG_UPLOAD_IMG){
            return HttpService.uploadImg(imageData);
        }
        return super.doTask(flag, ps);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {

        if(flag==FLAG_UPLOAD_IMG) {
            // A null result counts as a network error and clears the shown image; the return skips
            // super.taskDone in that case only.
            if(result==null) {
               toast(DEFAULT_HTTP_ERROR);
                setBitmap(null);
                return;
            }else{
                if (result.isSuccess()) {
                    // On success the payload is passed to setImageResponse; on failure the shown
                    // image is cleared and super.taskDone still runs.
                    setImageResponse((String)result.payload);
                    toast(id2String(R.string.register_success));
                }else{
                    setBitmap(null);
                    toast(id2String(R.string.base_photo_failed));
                }
            }
        }
        super.taskDone(flag, result);
    }
}
