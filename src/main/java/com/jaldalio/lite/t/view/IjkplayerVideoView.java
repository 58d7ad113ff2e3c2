/*
 * Plays a looping, muted video in a full-size SurfaceView using an ijkplayer media player. The
 * first setVideoPath adds the SurfaceView, and its surfaceChanged callback builds and prepares a
 * player; later paths rebuild the player at once. Each load replaces any previous player, and the
 * public controls act on the current one and do nothing once release has cleared it.
 */
package com.jaldalio.lite.t.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkplayerVideoView extends FrameLayout {
    private IMediaPlayer mMediaPlayer = null;
    private SurfaceView surfaceView;
    /**
     * Empty until the first setVideoPath, which is how that method tells a first call from a later
     * one.
     */
    private String mPath = "";
    private Context mContext;
    private VideoPlayerListener listener;

    public IjkplayerVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public IjkplayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public IjkplayerVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    public IjkplayerVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView(context);
    }


    /**
     * 初始化
     */
    private void initVideoView(Context context) {
        mContext = context;
    }

    /**
     * 设置视频地址
     */
    public void setVideoPath(String path) {
        // On the first call the surface does not exist yet, so loading waits for surfaceChanged;
        // later calls reuse the existing surface.
        if (TextUtils.equals("", mPath)) {
            mPath = path;
            createSurfaceView();
        } else {
            mPath = path;
            load();
        }

    }

    /**
     * 创建视频显示用的SurfaceView
     */
    private void createSurfaceView() {
        surfaceView = new SurfaceView(mContext);
        surfaceView.getHolder().addCallback(new LmnSurfaceCallback());
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        surfaceView.setLayoutParams(lp);
        this.addView(surfaceView);
    }

    private class LmnSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Android calls this at least once after the surface is created and again on each size
            // or format change, and each call rebuilds and re-prepares the player.
            load();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }


    /**
     * Loading never starts playback: prepareAsync returns before preparation ends, and start must
     * be called separately.
     */
    private void load() {
        createPlayer();
        try {
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setVolume(0f, 0f);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        mMediaPlayer.setDisplay(surfaceView.getHolder());
        mMediaPlayer.prepareAsync();
    }

    private void createPlayer() {
        if (null != mMediaPlayer) {
            // The previous player is stopped, detached from the surface and released before being
            // replaced, so only one player holds the surface.
            mMediaPlayer.stop();
            mMediaPlayer.setDisplay(null);
            mMediaPlayer.release();
        }
        mMediaPlayer = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
        // A listener set before this point receives all five callbacks on each new player.
        if (null != listener) {
            mMediaPlayer.setOnPreparedListener(listener);
            mMediaPlayer.setOnInfoListener(listener);
            mMediaPlayer.setOnSeekCompleteListener(listener);
            mMediaPlayer.setOnBufferingUpdateListener(listener);
            mMediaPlayer.setOnErrorListener(listener);
        }
    }

    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
        // An existing player gets only the prepared callback here; the other four are attached
        // when createPlayer next runs.
        if (null != this.mMediaPlayer) {
            this.mMediaPlayer.setOnPreparedListener(listener);
        }
    }

    public void setVolume(float left, float right) {
        if (null != this.mMediaPlayer) {
            this.mMediaPlayer.setVolume(left, right);
        }
    }

    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            // Nulling the field makes every other control a no-op until load creates a new player.
            mMediaPlayer = null;
        }
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    public void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
    }

    public long getDuration() {
        // Both getters report 0 when there is no player.
        long time = 0;
        if (mMediaPlayer != null) {
            time = mMediaPlayer.getDuration();
        }
        return time;
    }

    public long getCurrentPosition() {
        long time = 0;
        if (mMediaPlayer != null) {
            time = mMediaPlayer.getCurrentPosition();
        }
        return time;
    }

    public void seekTo(long l) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(l);
        }
    }
}
