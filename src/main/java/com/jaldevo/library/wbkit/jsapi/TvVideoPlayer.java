/*
 * A VideoView that attaches its own playback control bar when it is constructed.
 */
package com.jaldevo.library.wbkit.jsapi;

import android.content.Context;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 容器页上的视频播放器（media.addVideoPlayer 放置，ContainerActivity.initTvPlayer 播放），带播放控制条。
 */
public class TvVideoPlayer extends VideoView {

    public TvVideoPlayer(Context context) {
        super(context);
        MediaController controller = new MediaController(context);
        // Anchoring the controller to this view places its bar over the player.
        controller.setAnchorView(this);
        setMediaController(controller);
    }
}
