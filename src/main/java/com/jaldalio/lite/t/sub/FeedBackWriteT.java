/*
 * Lets a user rate an order with two star ratings (startNum and logisticStartNum), optional text
 * of up to 200 characters, up to six images and a checkbox flag, all sent in one request. The
 * order arrives as JSON in the "order" intent extra and supplies the ids that are sent and any
 * coupon banner. Images are picked with PictureSelector under request code 188. onActivityResult
 * then replaces selectList and turns each file into a JPEG ImageMode added to the inherited
 * imageDatas. On submit, doTask uploads each byte image, puts the returned URLs into six image
 * fields and posts the rating; taskDone sets result 200, opens a share web page and closes the
 * screen.
 */
package com.jaldalio.lite.t.sub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.ImageUtil;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.FullyGridLayoutManager;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.mode.ImageMode;
import com.jaldalio.lite.t.BasePhotoT;
import com.jaldalio.lite.t.adapter.GridImageAdapter;
import com.jaldalio.lite.t.util.GlideEngine;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.willy.ratingbar.BaseRatingBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback 发表评论
 */
public class FeedBackWriteT extends BasePhotoT implements ScreenAutoTracker, TextWatcher, BaseRatingBar.OnRatingChangeListener, View.OnClickListener {

    /**
     * Bound in onCreate right after setContentView; every other method expects these to be
     * non-null.
     */
    EditText   contentEt;
    CheckBox   cb;
    BaseRatingBar     ratingBar;
    BaseRatingBar     ratingBar1;
    ImageView  cueImg;
    TextView   cue;
    TextView   cue1;
    TextView   cueDefault;
    ImageView  rate;
    TextView   editorCount;
    TextView   editMaxcount;
    RecyclerView recyclerView;
    LinearLayout feedbackCouponLayout;
    ImageView feedbackCouponImg;
    TextView feedbackCouponTxt;

    /**
     * Read from the "type" intent extra. Type 2 sets the title and hint, and taskDone picks the
     * result extras by it (1 or 3 versus 2).
     */
    private int type;
    /**
     * Order JSON parsed from the "order" extra. Its "id" and "productId" go into the rating
     * request and its "feedBackCouponVO" drives the coupon banner. doTask and taskDone expect it
     * to be non-null.
     */
    private JSONObject data;


    //多图书写评价
    private final int[] imgIds       = {
            R.id.share_add_img0, R.id.share_add_img1,
            R.id.share_add_img2, R.id.share_add_img3,
            R.id.share_add_img4, R.id.share_add_img5,
    };
    /**
     * Both id arrays hold MAX_IMAGE_COUNT entries paired by index. updateShareImgs walks them up
     * to MAX_IMAGE_COUNT - 1, so changing the count means extending both arrays.
     */
    private final int[] imgDeleteIds = {
            R.id.share_delete_img0, R.id.share_delete_img1,
            R.id.share_delete_img2, R.id.share_delete_img3,
            R.id.share_delete_img4, R.id.share_delete_img5
    };
    /**
     * Caps the picker and the adapter through maxSelectNum. doTask has exactly six image fields,
     * so images past the sixth would not be sent.
     */
    private final int MAX_IMAGE_COUNT = 6; //一次最多添加几张图片


    /**
     * Star counts from the two rating bars, truncated to int. 0 means not rated yet and blocks
     * submit in onClick.
     */
    private int startNum;
    private int logisticStartNum;

    /**
     * Text length set in afterTextChanged; a value above charMaxNum makes submit return without
     * sending.
     */
    private int currentCount;
    private int charMaxNum = 200; //编辑字数限制

    private GridImageAdapter adapter;
    private int maxSelectNum = MAX_IMAGE_COUNT;
    /**
     * Current picker selection. Each picker result replaces it rather than merging, and it is
     * passed back to the picker as preselected data.
     */
    private ArrayList<LocalMedia> selectList = new ArrayList<>();

    /**
     * 点击添加图片跳转
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Opens the gallery for images only, with the camera button, allowing 1 to
            // maxSelectNum picks. Passing selectList keeps earlier picks checked. The result
            // returns to onActivityResult under request code 188, which must match there.
            PictureSelector.create(FeedBackWriteT.this)
                    .openGallery(SelectMimeType.ofImage()) //图片.ofImage()
                    .setImageEngine(GlideEngine.createGlideEngine())//设置图片加载引擎
                    .setMaxSelectNum(maxSelectNum) //设置最大选择数量
                    .setMinSelectNum(1) //设置最小选择数量
                    .setImageSpanCount(4) //设置每行显示数量
                    .setSelectionMode(SelectModeConfig.MULTIPLE) //多选
                    .isPreviewImage(true) //是否可预览图片
                    .isDisplayCamera(true) //是否显示拍照按钮
                    .isSelectZoomAnim(true) //选择动画
                    .isGif(true) //是否gif显示
                    .setSelectedData(selectList) //已选结果序列集
                    .forResult(188);
        }
    };

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();

        String titles = "";

        // Only type 2 gets a title and hint; for any other type the title is set to an empty
        // string and the hint stays as laid out.
        if (2 == type) {
            titles = id2String(R.string.feedback_write_feedback);
            contentEt.setHint(id2String(R.string.feedback_leave_comment));
        }
        addTextViewByIdAndStr(R.id.navi_title_txt, titles);
    }

    @Override
    public void onNaviLeftClick(View v) {
        // The back arrow asks for confirmation. Only the positive button leaves, through the base
        // goBack, while cancel just records the dialog click for tracking.
        if (isValidContext(this)) {
            new AlertDialog.Builder(INSTANCE)
                    .setMessage(id2String(R.string.feedback_exit_the_review))
                    .setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FeedBackWriteT.super.goBack();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            }).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Hardware back shows the same confirm dialog and returns false without calling super,
            // so the key alone never closes the screen; leaving happens only through the confirm
            // button.
            case KeyEvent.KEYCODE_BACK:
                if (isValidContext(this)) {
                    new AlertDialog.Builder(INSTANCE)
                            .setMessage(id2String(R.string.feedback_exit_the_review))
                            .setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FeedBackWriteT.super.goBack();
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).show();
                }
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.feedback_write);

        contentEt = findViewById(R.id.input_content_et);
        cb = findViewById(R.id.check_box);
        ratingBar = findViewById(R.id.ratingBar);
        ratingBar1 = findViewById(R.id.ratingBar1);
        cueImg = findViewById(R.id.cue_img);
        cue = findViewById(R.id.cue);
        cue1 = findViewById(R.id.cue1);
        cueDefault = findViewById(R.id.cue_default);
        rate = findViewById(R.id.rate);
        editorCount = findViewById(R.id.editor_count);
        editMaxcount = findViewById(R.id.edit_maxcount);
        recyclerView = findViewById(R.id.recycler);
        feedbackCouponLayout = findViewById(R.id.feedback_coupon_layout);
        feedbackCouponImg = findViewById(R.id.feedback_coupon_img);
        feedbackCouponTxt = findViewById(R.id.feedback_coupon_txt);

        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.cb_layout).setOnClickListener(this);

        // Created before updateShareImgs and onActivityResult, which read and clear it.
        imageDatas = new ArrayList<>();

        // type is read before initNaviHeadView because the title and hint depend on it; contentEt
        // is already bound there for setHint.
        type = getIntentInt("type");
        data = AppUtil.toJsonObject(getIntentString("order"));

        initNaviHeadView();

        initViewFont(contentEt);
        initTextFont(R.id.btn_submit);
        initTextFont(R.id.comment_title_txt);
        initTextFont(R.id.comment_anony_txt);
        initTextFont(R.id.cue_default);
        initTextFont(R.id.cue);
        initTextFont(R.id.cue1);
        initViewFont(editorCount);
        initViewFont(editMaxcount);

        // With no order JSON the coupon layout keeps its layout default. With an order lacking
        // "feedBackCouponVO" it is hidden; otherwise the icon and tip text come from that object.
        if (data != null) {
            JSONObject feedBackCoupon = data.optJSONObject("feedBackCouponVO");
            if (AppUtil.isNull(feedBackCoupon)) {
                hideView(feedbackCouponLayout, true);
            } else {
                showView(feedbackCouponLayout);
                Glide.with(this).load(feedBackCoupon.optString("feedBackCouponIcon")).into(feedbackCouponImg);
                feedbackCouponTxt.setText(feedBackCoupon.optString("feedBackDetailCouponTips"));
            }
        }

        cue.getPaint().setFakeBoldText(true);
        cue1.getPaint().setFakeBoldText(true);

        ratingBar.setOnRatingChangeListener(this);
        contentEt.addTextChangedListener(this);

        // Delivery rating bar, using the same 1 to 5 wording as the product bar but no star image.
        // The float is truncated, so 4.5 stores 4 and shows "Great". 0 matches no branch and
        // leaves logisticStartNum at 0.
        ratingBar1.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating) {

                int num = (int) rating;
                cue1.setVisibility(View.VISIBLE);
                logisticStartNum = num;

                showViewById(R.id.cue_layout1);

                if (num == 1) {
                    cue1.setText("Terrible");

                } else if (num == 2) {
                    cue1.setText("Bad");

                } else if (num == 3) {
                    cue1.setText("Not good");

                } else if (num == 4) {
                    cue1.setText("Great");

                } else if (num == 5) {
                    cue1.setText("Perfect");
                }
            }
        });


        // media2Byte checks mutilMode before adding an image, so it must be true before any picker
        // result arrives.
        mutilMode = true;

        //init imgid
        updateShareImgs();

        // Both cue rows start hidden and are shown by the first change on their rating bar.
        hideViewId(R.id.cue_layout, false);
        hideViewId(R.id.cue_layout1, false);


        // Four columns. The adapter shares selectList and the same cap as the picker, so its add
        // tile follows the picker limit.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(manager);

        adapter = new GridImageAdapter(this, onAddPicClickListener);

        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);

        recyclerView.setAdapter(adapter);


        // Tapping a thumbnail previews the whole selection starting at that position; only image
        // MIME types do anything.
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getMimeType();
                    int mediaType = PictureMimeType.getMimeType(pictureType);
                    switch (mediaType) {
                        case SelectMimeType.TYPE_IMAGE:
                            // 预览图片
                            PictureSelector.create(FeedBackWriteT.this).openPreview()
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .startActivityPreview(position, false, selectList);
                            break;
                    }
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The whole row toggles the checkbox, whose state doTask sends as 1 or 0.
            case R.id.cb_layout:
                if (cb.isChecked()) {
                    cb.setChecked(false);
                } else {
                    cb.setChecked(true);
                }

                break;
            // Checks run in order: text too long (silent return, the counter is already coloured),
            // then no product rating, then no delivery rating. Each early return calls
            // trackViewOnClick itself, so every click is tracked exactly once. For example, 201
            // characters returns before any rating check.
            case R.id.btn_submit:
                if (currentCount > charMaxNum) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (startNum == 0) {
                    toast(id2String(R.string.feedback_on_the_order));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (logisticStartNum == 0) {
                    toast(id2String(R.string.feedback_on_the_delivery));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                hideKb();

                doTask();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with code 188 is handled; a cancel leaves both lists as they
        // were.
        if (resultCode == RESULT_OK) {
            //选择的图片
            if (requestCode == 188) {
                // Replacing selectList also changes what the next picker launch preselects.
                selectList = PictureSelector.obtainSelectorList(data);
                adapter.setList(selectList);
                adapter.notifyDataSetChanged();

                //图片转换为Byte
                if (imageDatas != null) {
                    imageDatas.clear();
                }

                for (LocalMedia media : selectList) {
                    media2Byte(media);
                }
            }
        }
    }

    /**
     * 转换Byte
     *
     * @param media
     */
    private void media2Byte(final LocalMedia media) {
        // A content URI is resolved to a file path; a plain path is used as is.
        String path = media.getPath();
        path = PictureMimeType.isContent(path) ? PictureFileUtils.getPath(FeedBackWriteT.this, Uri.parse(path)) : path;

        Bitmap bitmap = ImageUtil.getMaxSizeBitmap(new File(path), 0);

        // A file that yields no bitmap is skipped silently, so imageDatas can end up shorter than
        // selectList.
        if (null == bitmap) {
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 80. These bytes are what doTask uploads, while the bitmap is kept for
        // display.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        final byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
        }

        // A Handler made without arguments uses the current thread's looper. The add therefore
        // runs later on that thread, and only if mutilMode is still set then.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mutilMode) {
                    ImageMode imgMode = new ImageMode(bytes, bitmap);
                    imageDatas.add(imgMode);
                }
            }
        });
    }

    @Override
    public HttpResult doTask(int taskType, Object... params) throws Exception {
        // taskType 0 builds the rating request; any other type goes to the base class. Uploads are
        // made one after another in imageDatas order, so image1 is the first image added.
        if (taskType == 0) {
            List<String> imgLists = new ArrayList<String>();
            if (imageDatas != null && imageDatas.size() > 0) {
                for (ImageMode imgMode : imageDatas) {
                    // A URL-mode image is sent as the URL from getImageUrl with the "_152_111"
                    // suffix. A byte image is uploaded, and the reply's payload string is used as
                    // its URL.
                    if (imgMode.urlMode) {
                        imgLists.add(getImageUrl(imgMode.url, "_152_111"));
                    } else {
                        HttpResult httpResult = HttpService.uploadImg(imgMode.imageData);
                        // A failed upload stops the submit, and its result goes to taskDone so
                        // the user is told.
                        if (httpResult == null || !httpResult.isSuccess()) {
                            return httpResult;
                        }
                        imgLists.add((String) httpResult.payload);
                    }
                }
            }
            String image1 = "";
            String image2 = "";
            String image3 = "";
            String image4 = "";
            String image5 = "";
            String image6 = "";

            // Unused fields stay empty strings: with three images, image1 to image3 hold URLs and
            // image4 to image6 are "". Entries past the sixth are not sent.
            if (imgLists.size() > 0) image1 = imgLists.get(0);
            if (imgLists.size() > 1) image2 = imgLists.get(1);
            if (imgLists.size() > 2) image3 = imgLists.get(2);
            if (imgLists.size() > 3) image4 = imgLists.get(3);
            if (imgLists.size() > 4) image5 = imgLists.get(4);
            if (imgLists.size() > 5) image6 = imgLists.get(5);

            // Sends the checkbox as 1 or 0, the text as typed, and both star counts, which onClick
            // has required to be non-zero.
            return HttpService.addProductRating(data.optLong("id"), data.optLong("productId"), cb.isChecked() ? 1 : 0, etTxt(contentEt), startNum, logisticStartNum, image1, image2, image3, image4, image5, image6);
        }
        return super.doTask(taskType, params);
    }

    @Override
    public void taskDone(int taskType, HttpResult httpResult) {
        // A null result shows the default error and returns early, so super.taskDone is skipped.
        if (httpResult == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (httpResult.isSuccess()) {
            toast(id2String(R.string.register_success));

            // Types 1 and 3 return the order id as "shareId" plus the new comment count; type 2
            // returns "canComment" false. All go back with result code 200.
            Intent it = new Intent();

            if (1 == type || 3 == type) {
                it.putExtra("shareId", data.optLong("id"));
                it.putExtra("commentCount", httpResult.commentCount);

            } else if (2 == type) {
                it.putExtra("canComment", false);
            }

            setResult(200, it);

            // The success payload is parsed as JSON holding the share page title, url and product
            // share url. These are passed to WebViewActivity before this screen finishes.
            JSONObject object = AppUtil.toJsonObject((String) httpResult.payload);

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", object.optString("title"));
            map.put("url", object.optString("url"));
            map.put("isFeedBackSuccess", true);
            map.put("moreShareContent", gl("I bought this item in JaldaLio and click to view>>>", "J’ai acheté cet article, clique et le vois >>>") + "\n");
            map.put("moreShareContentUrl", object.optString("productShareUrl"));
            map.put("moreType", 1);
            open(WebViewActivity.class, map);

            finish();
        } else {
            toast(httpResult.returnMsg);
        }
        // Runs on failure, and on success after finish().
        super.taskDone(taskType, httpResult);
    }

    /**
     * 更新图片视图
     */
    private void updateShareImgs() {
        // Walks every slot. With two images, slots 0 and 1 show them, slot 2 shows the add picture
        // with its delete icon hidden, and slots 3 to 5 are gone.
        for (int i = 0; i < MAX_IMAGE_COUNT; i++) {
            ImageView img = (ImageView) findViewById(imgIds[i]);
            ImageView deleteImg = (ImageView) findViewById(imgDeleteIds[i]);
            int imgSize = imageDatas == null ? 0 : imageDatas.size();

            img.setVisibility(View.VISIBLE);

            if (i == imgSize) {
                if (imgSize == 0) {
                    hideView(deleteImg, true);
                    img.setImageResource(R.drawable.add_photo);
                } else {
                    hideView(deleteImg, true);
                    img.setImageResource(R.drawable.add_photo);
                }

            } else if (i > imgSize) {
                img.setVisibility(View.GONE);

            } else {
                ImageMode imgMode = imageDatas.get(i);
                // URL-mode images load through Glide and leave the delete icon as it was; byte
                // images show their bitmap and the delete icon.
                if (imgMode.urlMode) {
                    Glide.with(this).load(imgMode.url).into(img);
                } else {
                    showView(deleteImg);
                    img.setImageBitmap(imgMode.bitmap);
                }
            }
            // Stores the slot index on each visible or hidden image view.
            img.setTag(i);
        }

    }

    @Override
    protected void refresImgList() {
        // After the base refresh, the six slots are redrawn from imageDatas.
        super.refresImgList();
        updateShareImgs();
    }

    @Override
    public void onRatingChange(BaseRatingBar ratingBar, float rating) {
        // Product rating: 3.7 truncates to 3 and shows star3 with "Not good", and the "rate" view
        // becomes invisible on any change. 0 matches no branch, leaving startNum 0 and the
        // previous text.
        int num = (int) rating;
        cue.setVisibility(View.VISIBLE);
        startNum = num;
        showViewById(R.id.cue_layout);
        rate.setVisibility(View.INVISIBLE);

        if (num == 1) {
            cueImg.setImageResource(R.drawable.star1);
            cue.setText("Terrible");

        } else if (num == 2) {
            cueImg.setImageResource(R.drawable.star2);
            cue.setText("Bad");

        } else if (num == 3) {
            cueImg.setImageResource(R.drawable.star3);
            cue.setText("Not good");

        } else if (num == 4) {
            cueImg.setImageResource(R.drawable.star4);
            cue.setText("Great");

        } else if (num == 5) {
            cueImg.setImageResource(R.drawable.star5);
            cue.setText("Perfect");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts raw characters, including spaces and line breaks. At 201, both counters turn to
        // the over colour and onClick refuses to submit.
        currentCount = s.length();
        editorCount.setText("" + currentCount);

        if (currentCount > charMaxNum) {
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
        // Fixed screen name for analytics; getScreenUrl returns an empty string.
        properties.put("$screen_name", "FeedBackWrite");
        return properties;
    }

}
