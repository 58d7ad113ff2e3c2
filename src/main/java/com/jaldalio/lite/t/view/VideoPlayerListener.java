package com.jaldalio.lite.t.view;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * All player callbacks IjkplayerVideoView forwards, in one listener: prepared, info, seek complete,
 * buffering progress and error.
 */
public interface VideoPlayerListener extends IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnErrorListener {
}
