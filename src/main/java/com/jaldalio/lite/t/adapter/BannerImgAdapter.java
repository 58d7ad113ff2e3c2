/*
 * Shows each URL string in a banner as an image loaded through Glide.
 */
package com.jaldalio.lite.t.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

public class BannerImgAdapter extends BannerImageAdapter<String> {

    public BannerImgAdapter(List<String> imgUrlList) {
        super(imgUrlList);
    }

    @Override
    public void onBindView(BannerImageHolder holder, String data, int position, int size) {
        // FIT_XY stretches the image to fill the holder and ignores its aspect ratio.
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(holder.imageView).load(data).into(holder.imageView);
    }
}
