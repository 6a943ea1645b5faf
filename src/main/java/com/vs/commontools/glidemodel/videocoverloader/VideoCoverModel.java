package com.vs.commontools.glidemodel.videocoverloader;

/**
 * Image model for {@link com.vs.commontools.utils.ImageLoader}: a frame of the video at a URL
 * or file path, used as its cover.
 */
public class VideoCoverModel {

    private final String mUrl;

    public VideoCoverModel(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
