/*
 * A feedback screen where the user types a description of up to a suggested 3000 characters,
 * attaches one to MAX_IMAGE_COUNT images through PictureSelector and submits both. Picked media
 * live in selectList, which backs the grid adapter. Each change to the picks rebuilds imageDatas
 * by turning every item into JPEG bytes through media2Byte. On submit, doTask(0) uploads those
 * bytes and sends the text with the returned URLs. taskDone then opens the completion screen or
 * shows the error.
 */
package com.jaldalio.lite.t.sub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.http.HttpResult;
import com.android.util.ImageUtil;
import com.jaldalio.lite.FullyGridLayoutManager;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.mode.ImageMode;
import com.jaldalio.lite.t.BasePhotoT;
import com.jaldalio.lite.t.adapter.GridImageAdapter1;
import com.jaldalio.lite.t.util.GlideEngine;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交意见反馈的页面
 */

public class AppSuggestionT extends BasePhotoT implements ScreenAutoTracker, TextWatcher, View.OnClickListener {
    /**
     * Picker limit and adapter limit; it matches the five image slots that doTask fills, so any
     * URL past the fifth would not be sent.
     */
    private final int MAX_IMAGE_COUNT = 5;
    RecyclerView recyclerView;
    EditText contentEt;
    TextView editorCount;
    TextView editMaxcount;
    private int charMaxNum = 3000;
    private int currentCount;
    /**
     * Backs the grid adapter and is handed back to the picker as preselected data;
     * onActivityResult replaces the whole list rather than appending to it.
     */
    private ArrayList<LocalMedia> selectList = new ArrayList<>();
    private GridImageAdapter1 adapter;
    /**
     * Grid callbacks: the add tile opens the same picker as openPhoto, and removing a tile
     * rebuilds imageDatas from selectList.
     */
    private GridImageAdapter1.OnHandlePicClickListener OnHandlePicClickListener = new GridImageAdapter1.OnHandlePicClickListener() {
        @Override
        public void onAddPicClick() {
            PictureSelector.create(AppSuggestionT.this)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setMaxSelectNum(MAX_IMAGE_COUNT)
                    .setMinSelectNum(1)
                    .setImageSpanCount(4)
                    .setSelectionMode(SelectModeConfig.MULTIPLE)
                    .isPreviewImage(true)
                    .isDisplayCamera(true)
                    .isSelectZoomAnim(true)
                    .isGif(true)
                    .setSelectedData(selectList)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }

        @Override
        public void onRemovePicClick(int position) {
            // Cleared first so the rebuild below does not keep bytes for the removed picture next
            // to the new set.
            if (null != imageDatas)
                imageDatas.clear();
            for (LocalMedia media : selectList) {
                media2Byte(media);
            }
            // The choice is keyed on the removed tile's position, not on the list size: removing
            // position 0 shows the picker layout again, and any higher position keeps it hidden.
            if (position > 0) {
                hideViewId(R.id.select_pic_layout, true);
            } else {
                showViewById(R.id.select_pic_layout);
            }
        }
    };

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        // Sets this screen's title on the shared navigation header after the base header setup.
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.app_suggestion_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_suggestion);
        contentEt = findViewById(R.id.input_content_et);
        editorCount = findViewById(R.id.editor_count);
        editMaxcount = findViewById(R.id.edit_maxcount);
        recyclerView = findViewById(R.id.recycler);

        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.select_pic_layout).setOnClickListener(this);
        // Created before any picks arrive, because media2Byte and doTask both read and fill
        // imageDatas.
        imageDatas = new ArrayList<>();
        initNaviHeadView();

        initViewFont(contentEt);
        contentEt.addTextChangedListener(this);


        // Must be true before media2Byte runs, since its posted step only stores an ImageMode
        // while mutilMode is set.
        mutilMode = true;


        // Three columns in the attachment grid, while the picker itself shows four per row.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        adapter = new GridImageAdapter1(this, OnHandlePicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(MAX_IMAGE_COUNT);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Only image MIME types open the full-screen preview; a tap on any other media
                // type does nothing.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getMimeType();
                    int mediaType = PictureMimeType.getMimeType(pictureType);
                    switch (mediaType) {
                        case SelectMimeType.TYPE_IMAGE:
                            PictureSelector.create(AppSuggestionT.this)
                                    .openPreview()
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .startActivityPreview(position, false, selectList);
                            break;
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // The base handler runs first, then this switch handles the submit button and the picker
        // area.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_submit:
                // Submission needs non-blank text and at least one picture. Each early return
                // records the click itself, so every click is tracked once whichever path it
                // takes.
                if (StringUtils.isBlank(etTxt(contentEt))) {
                    toast(id2String(R.string.app_suggestion_enter_description));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (selectList.size() == 0) {
                    toast(id2String(R.string.app_suggestion_select_picture));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                hideKb();
                // Runs task 0, so the upload and send happen in doTask(int, Object...) and the
                // outcome reaches taskDone.
                doTask();
                break;
            case R.id.select_pic_layout:
                openPhoto();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void openPhoto() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(MAX_IMAGE_COUNT)
                .setMinSelectNum(1)
                .setImageSpanCount(4)
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .isPreviewImage(true)
                .isDisplayCamera(true)
                .isSelectZoomAnim(true)
                .isGif(true)
                .setSelectedData(selectList)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // Replaces the selection with exactly what the picker returned; an empty
                    // result shows the picker area again.
                    selectList = PictureSelector.obtainSelectorList(data);
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();
                    if (selectList.size() > 0) {
                        hideViewId(R.id.select_pic_layout, true);
                    } else {
                        showViewById(R.id.select_pic_layout);
                    }
                    if (null != imageDatas)//每次要清空，不然多了，处理不了
                        imageDatas.clear();
                    for (LocalMedia media : selectList) {
                        media2Byte(media);

                    }
                    break;
            }
        }
    }


    /**
     * Loads the file, compresses it to JPEG at quality 80, and queues an ImageMode of bytes plus
     * bitmap. It returns with nothing added when the path is blank or no bitmap can be decoded, so
     * such a picture is dropped from the upload.
     */
    private void media2Byte(LocalMedia media) {
        File file = null;
        // Below Android 10 the media path is used as a file path; from Android 10 on, the real
        // path is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            //Android 10 以下
            if (!StringUtils.isNotBlank(media.getPath()))
                return;
            file = new File(media.getPath());
        } else {
            //Android 10 以上
            if (!StringUtils.isNotBlank(media.getRealPath()))
                return;
            file = new File(media.getRealPath());
        }

        final Bitmap bitmap = ImageUtil.getMaxSizeBitmap(file, 0);

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bitmap == null)
            return;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        final byte[] imageData = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
        }
        if (bitmap != null) {
            // The add is posted to the Handler of the calling thread's looper. imageDatas
            // therefore only gains this entry after the current call returns and that message
            // runs.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (mutilMode) {
                        ImageMode mode = new ImageMode(imageData, bitmap);
                        imageDatas.add(mode);
                    }
                }
            });
        }
    }


    /**
     * Task 0 uploads each image in turn, then sends the text with up to five URLs. A failed upload
     * stops the send and its result goes to taskDone; with no images all five slots are empty
     * strings.
     */
    @Override
    public HttpResult doTask(int taskId, Object... notifyMsg) throws Exception {
        if (taskId == 0) {
            List<String> urlSet = new ArrayList<>();
            if (imageDatas != null && imageDatas.size() > 0) {
                for (ImageMode mode : imageDatas) {
                    // Entries already holding a URL are reused with the "_152_111" suffix and not
                    // uploaded again. Other entries upload in list order, so URL order follows
                    // imageDatas order.
                    if (mode.urlMode) {
                        urlSet.add(getImageUrl(mode.url, "_152_111"));
                    } else {
                        HttpResult result = HttpService.uploadImg(mode.imageData);
                        if (result == null || !result.isSuccess()) {
                            return result;
                        }
                        urlSet.add(((String) result.payload));
                    }
                }

            }

            // Fills slots from the front. With two images, img1 and img2 hold URLs and img3 to
            // img5 are "".
            String img1 = urlSet.size() > 0 ? urlSet.get(0) : "";
            String img2 = urlSet.size() > 1 ? urlSet.get(1) : "";
            String img3 = urlSet.size() > 2 ? urlSet.get(2) : "";
            String img4 = urlSet.size() > 3 ? urlSet.get(3) : "";
            String img5 = urlSet.size() > 4 ? urlSet.get(4) : "";
            return HttpService.addUserFeedback(etTxt(contentEt), img1, img2, img3, img4, img5);
        }

        return super.doTask(taskId, notifyMsg);
    }


    @Override
    public void taskDone(int taskId, HttpResult result) {
        // A null result shows the default error and skips the base taskDone.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            // On success it opens the completion screen and closes this one; any other result
            // shows the server's returnMsg.
            open(AppSuggestionCompleteT.class, true);
        } else {
            toast(result.returnMsg);
        }
        super.taskDone(taskId, result);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Counts every character and does not trim the text. At 3000 or more both counters turn
        // edit_over, so 2999 stays normal and 3000 turns over; typing is not blocked.
        currentCount = editable.length();
        editorCount.setText(currentCount + "");
        if (currentCount >= charMaxNum) {
            editorCount.setTextColor(getResources().getColor(R.color.edit_over));
            editMaxcount.setTextColor(getResources().getColor(R.color.edit_over));
        } else {
            editorCount.setTextColor(getResources().getColor(R.color.edit_normal));
            editMaxcount.setTextColor(getResources().getColor(R.color.edit_normal));
        }
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // Fixed screen name reported to the analytics SDK for this page.
        properties.put("$screen_name", "FeedBackWrite");
        return properties;
    }
}
