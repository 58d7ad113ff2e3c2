/*
 * Shows a list footer with a loading spinner driven by a stored page type and a status, laid out
 * from list_progress_view. setPageType records the mode and passes a starting status to
 * setFooterViewStatus, which uses the mode to filter it. Unlike the status names suggest, nothing
 * in this class ever makes the no-data layout visible; only the spinner is ever shown.
 */
package com.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.jaldalio.lite.R;

public class ListProgressView extends FrameLayout {

    /**
     * NoData makes setFooterViewStatus a no-op; Progress and Both let Loading show the spinner.
     */
    public enum PageType {
        Both, Progress, NoData;
    }

    public enum Status {
        Loading, Loaded, NoData, Nothing
    }

    private TextView endListTxt;
    private ProgressBar progressImg;
    private LinearLayout showNoLayout;
    private PageType type;
    private Animation progressAnim;

    public ListProgressView(Context context) {
        this(context, null);
    }

    public ListProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.list_progress_view, this,
                true);
        endListTxt = (TextView) view.findViewById(R.id.end_list_txt);
        AppUtil.initViewFont(endListTxt);
        progressImg = view.findViewById(R.id.list_progress_round_img);
        showNoLayout=view.findViewById(R.id.list_footer_no_layout);
        progressAnim = AnimationUtils.loadAnimation(getContext(), R.anim.tip);
        // Runs setFooterViewStatus(Loading), so a new footer shows its spinner.
        setPageType(PageType.Progress);
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each call with VISIBLE forces the mode back to Progress.
        if (visibility == View.VISIBLE) {
            setPageType(PageType.Progress);
        }
    }

    public void setPageType(PageType type) {
        this.type = type;
        if (this.type == PageType.NoData) {
            progressImg.setVisibility(GONE);
        } else {
            if (this.type == PageType.Progress) {
                showNoLayout.setVisibility(View.INVISIBLE);
            }
        }
        // Both begins as Loaded, which hides the spinner; the other modes begin as Loading.
        if (this.type == PageType.Both) {
            setFooterViewStatus(Status.Loaded);
        } else {
            setFooterViewStatus(Status.Loading);
        }
    }



    public int getViewHeight() {
        int h = getMeasuredHeight();
        // The float dimension is added and truncated to int; the result is only meaningful after
        // measuring.
        h += getContext().getResources().getDimension(R.dimen.common_10);
        return h;
    }

    public void setFooterViewStatus(Status s) {
        if (this.type == PageType.NoData)
            return;
        // In Progress mode a NoData status returns early without touching the spinner.
        if (this.type == PageType.Progress) {
            if (s == Status.NoData) {
                showNoLayout.setVisibility(View.INVISIBLE);
                return;
            }
        }
        // Resetting first means Loaded and Nothing end with both children hidden.
        progressImg.setVisibility(GONE);
        showNoLayout.setVisibility(View.INVISIBLE);
        // NoData leaves the no-data layout INVISIBLE, so only Loading changes what is shown.
        if (s == Status.NoData) {
            showNoLayout.setVisibility(View.INVISIBLE);
        } else if (s == Status.Loading) {
            progressImg.setVisibility(View.VISIBLE);
        }
    }

}
