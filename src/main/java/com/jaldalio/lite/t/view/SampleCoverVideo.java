/*
 * Stacks the layers in one FrameLayout: the VideoView at the bottom, the cover over it, then the
 * start, back and fullscreen buttons and the seek bar. The VideoView holds the playback state; url
 * and prepared record what is loaded and whether seeking is allowed; progressUpdater polls the
 * position every half second while playing. Fullscreen moves this view itself: enterFullscreen
 * detaches it, remembering its parent, index and layout params, and adds it to the window's decor
 * view; exitFullscreen puts it back in the same slot. Taps do nothing until setUp gives a url,
 * because play returns while url is null.
 */
package com.jaldalio.lite.t.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaldalio.lite.t.iconics.EcIconics;
import com.mikepenz.iconics.IconicsDrawable;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * Video player with a cover: until playback starts it shows the cover image (a frame of the video
 * loaded with Glide) and a start button; a tap on the player or on start plays the video, another
 * tap pauses it. A seek bar along the bottom shows and sets the position. The back and fullscreen
 * buttons switch the player to fill the window and back. At the end of the video the cover comes
 * back.
 */
public class SampleCoverVideo extends FrameLayout {

    /**
     * Seek bar scale: the position is expressed as parts of 1000 of the duration, whatever the
     * video's length.
     */
    private static final int PROGRESS_MAX = 1000;

    private VideoView videoView;
    private ImageView coverImage;
    private ImageView startButton;
    private ImageView backButton;
    private ImageView fullscreenButton;
    private SeekBar progressBar;
    private String url;
    /**
     * Set by onPrepared and cleared by setUp and resumeAt; the seek bar only seeks while it is
     * true.
     */
    private boolean prepared;

    /**
     * Non-null exactly while in fullscreen; the fullscreen button uses it to choose between
     * entering and leaving.
     */
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;

    /**
     * Runs on the UI thread through post and reschedules itself only while playing, so pausing or
     * reaching the end stops the loop. Each place that starts it removes a queued copy first,
     * which keeps only one loop running.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int duration = videoView.getDuration();
            if (duration > 0) {
                // The position is widened to long before multiplying; as an int, position × 1000
                // overflows past 2 147 483 ms. Example: 150 000 ms of 600 000 ms gives 150 000 000
                // / 600 000 = 250, a quarter of the bar.
                progressBar.setProgress((int) ((long) videoView.getCurrentPosition() * PROGRESS_MAX / duration));
            }
            if (videoView.isPlaying()) {
                postDelayed(this, 500);
            }
        }
    };

    public SampleCoverVideo(Context context) {
        this(context, null);
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        int p8 = DensityUtil.dip2px(context, 8);

        videoView = new VideoView(context);
        // Added first so every later child draws on top of it.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Hides the video until play sets it GONE; setUp and onCompletion show it again.
        addView(coverImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setContentDescription("Play");
        int startSize = DensityUtil.dip2px(context, 56);
        addView(startButton, new LayoutParams(startSize, startSize, Gravity.CENTER));

        backButton = new ImageView(context);
        backButton.setPadding(p8, p8, p8, p8);
        backButton.setImageDrawable(new IconicsDrawable(context).icon(EcIconics.kuu_md_btn_back).color(Color.WHITE).sizeDp(20));
        backButton.setContentDescription("Back");
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        fullscreenButton = new ImageView(context);
        fullscreenButton.setPadding(p8, p8, p8, p8);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullscreenButton.setContentDescription("Fullscreen");
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));

        progressBar = new SeekBar(context);
        progressBar.setMax(PROGRESS_MAX);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // The right margin keeps the bar from running under the fullscreen button in the
        // bottom-right corner.
        barParams.rightMargin = DensityUtil.dip2px(context, 40);
        addView(progressBar, barParams);

        // One listener serves the whole view and the start button, and it decides from VideoView's
        // own playing state rather than from a separate flag.
        OnClickListener toggle = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    pause();
                } else {
                    play();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        setOnClickListener(toggle);
        startButton.setOnClickListener(toggle);
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (normalParent == null) {
                    enterFullscreen();
                } else {
                    exitFullscreen();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only leaves fullscreen; outside fullscreen exitFullscreen returns at once,
                // so the tap is only tracked.
                exitFullscreen();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks only when the finger is lifted, not while dragging. Example: progress 500 on a
            // 90 000 ms video seeks to 500 × 90 000 / 1000 = 45 000 ms.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int duration = videoView.getDuration();
                if (prepared && duration > 0) {
                    videoView.seekTo((int) ((long) seekBar.getProgress() * duration / PROGRESS_MAX));
                }
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Removing first keeps at most one updater queued, even if preparation completes
                // more than once.
                removeCallbacks(progressUpdater);
                post(progressUpdater);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops polling and resets the idle look: bar at 0, cover shown and the play icon.
                removeCallbacks(progressUpdater);
                progressBar.setProgress(0);
                coverImage.setVisibility(VISIBLE);
                startButton.setImageResource(android.R.drawable.ic_media_play);
            }
        });
    }

    /**
     * Loads the cover from url (a video frame at 1 s); res, when not 0, is shown while it loads and
     * when it fails.
     */
    public void loadCoverImage(String url, int res) {
        // Glide's frame option is given in microseconds, so 1 000 000 picks the frame at one
        // second.
        RequestOptions options = new RequestOptions().frame(1000000).centerCrop();
        if (res != 0) {
            options = options.placeholder(res).error(res);
        }
        // Loads through the application context, so the load is not tied to a screen's lifecycle.
        Glide.with(getContext().getApplicationContext())
                .setDefaultRequestOptions(options)
                .load(url)
                .into(coverImage);
    }

    /**
     * Sets the video; it starts on the first tap. The video is streamed each time (cacheWithPlay
     * has no cache to use); title is not shown. Returns false for a blank url.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        // Null, empty or whitespace-only urls are rejected before any player state is touched.
        if (url == null || url.trim().length() == 0) {
            return false;
        }
        // The same url again keeps the current player, position and cover; only a new url stops
        // playback and resets the bar, cover and icon.
        if (!url.equals(this.url)) {
            this.url = url;
            prepared = false;
            removeCallbacks(progressUpdater);
            videoView.stopPlayback();
            videoView.setVideoURI(Uri.parse(url));
            progressBar.setProgress(0);
            coverImage.setVisibility(VISIBLE);
            startButton.setImageResource(android.R.drawable.ic_media_play);
        }
        return true;
    }

    private void play() {
        // Before setUp there is nothing to play, so the tap is ignored.
        if (url == null) {
            return;
        }
        coverImage.setVisibility(GONE);
        startButton.setImageResource(android.R.drawable.ic_media_pause);
        // If the video is not prepared yet, VideoView keeps the start request until it is;
        // onPrepared then restarts the progress loop.
        videoView.start();
        removeCallbacks(progressUpdater);
        post(progressUpdater);
    }

    private void pause() {
        videoView.pause();
        removeCallbacks(progressUpdater);
        startButton.setImageResource(android.R.drawable.ic_media_play);
    }

    /**
     * The bottom seek bar's track and thumb; null keeps the default one.
     */
    public void setBottomShowProgressBarDrawable(Drawable drawable, Drawable thumb) {
        if (drawable != null) {
            progressBar.setProgressDrawable(drawable);
        }
        if (thumb != null) {
            progressBar.setThumb(thumb);
        }
    }

    public View getBackButton() {
        return backButton;
    }

    public View getFullscreenButton() {
        return fullscreenButton;
    }

    public View getStartButton() {
        return startButton;
    }

    private void enterFullscreen() {
        Activity activity = findActivity(getContext());
        // Needs the host activity to reach its decor view, and a ViewGroup parent to return to
        // later; otherwise the tap does nothing.
        if (activity == null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        normalParent = (ViewGroup) getParent();
        // Index and params are saved so exitFullscreen can reinsert the view at the same position
        // with the same size.
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        // Position and playing state are read before the move so that resumeAt can restore them
        // afterwards.
        int position = videoView.getCurrentPosition();
        boolean playing = videoView.isPlaying();
        normalParent.removeView(this);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // As the decor view's last child, it draws over the whole window content.
        decor.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        resumeAt(position, playing);
    }

    private void resumeAt(int position, boolean playing) {
        // Seeking by the bar stays blocked until onPrepared sets prepared again.
        prepared = false;
        videoView.seekTo(position);
        if (playing) {
            videoView.start();
        }
    }

    private void exitFullscreen() {
        if (normalParent == null) {
            return;
        }
        int position = videoView.getCurrentPosition();
        boolean playing = videoView.isPlaying();
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, normalIndex, normalParams);
        resumeAt(position, playing);
        // Cleared last, so the next fullscreen tap enters fullscreen again.
        normalParent = null;
        normalParams = null;
    }

    private static Activity findActivity(Context context) {
        // Walks down the chain of wrappers, because the view's context may wrap the activity;
        // returns null when the chain ends without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops polling whenever the view leaves a window, including the detach during a
        // fullscreen switch.
        removeCallbacks(progressUpdater);
        super.onDetachedFromWindow();
    }
}
