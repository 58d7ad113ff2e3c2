package com.android.widgets.HeaderAndFooterRecycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.android.util.AppUtil;
import com.jaldalio.lite.R;

/**
 * Footer row of a paged RecyclerView: blank in Normal, a spinner in Loading and the end-of-list
 * note in TheEnd. It uses the same layout as ListProgressView.
 */
public class LoadingFooter extends FrameLayout {

    public enum State {
        /** Nothing is shown; more pages may follow. */
        Normal,
        /** A page request is in flight. */
        Loading,
        /** No more pages. */
        TheEnd
    }

    private State mState = State.Normal;
    private View progressImg;
    private View showNoLayout;

    public LoadingFooter(Context context) {
        this(context, null);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.list_progress_view, this, true);
        AppUtil.initViewFont(view.findViewById(R.id.end_list_txt));
        progressImg = view.findViewById(R.id.list_progress_round_img);
        showNoLayout = view.findViewById(R.id.list_footer_no_layout);
        setState(State.Normal);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        progressImg.setVisibility(state == State.Loading ? View.VISIBLE : View.GONE);
        showNoLayout.setVisibility(state == State.TheEnd ? View.VISIBLE : View.GONE);
    }
}
