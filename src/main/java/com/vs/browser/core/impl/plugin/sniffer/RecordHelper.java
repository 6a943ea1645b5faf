package com.vs.browser.core.impl.plugin.sniffer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vs.browser.core.apis.BrowserWebView;
import com.vs.browser.core.impl.sniffer.resource.PerfStats;
import com.vs.browser.core.impl.sniffer.resource.ResourceInfo;
import com.vs.commontools.event.EventBus;
import com.vs.commontools.event.EventMessage;

import java.util.HashMap;
import java.util.Locale;

/**
 * The media sniffer: records the video and audio urls a page loads into PerfStats and announces
 * each new one with EventMessage 1281 (data: the ResourceInfo).
 */
public class RecordHelper {

    private static final HashMap<String, String> MEDIA_TYPES = new HashMap<>();

    static {
        MEDIA_TYPES.put("mp4", "video/mp4");
        MEDIA_TYPES.put("m4v", "video/mp4");
        MEDIA_TYPES.put("m3u8", "application/x-mpegURL");
        MEDIA_TYPES.put("webm", "video/webm");
        MEDIA_TYPES.put("3gp", "video/3gpp");
        MEDIA_TYPES.put("flv", "video/x-flv");
        MEDIA_TYPES.put("mkv", "video/x-matroska");
        MEDIA_TYPES.put("mov", "video/quicktime");
        MEDIA_TYPES.put("avi", "video/x-msvideo");
        MEDIA_TYPES.put("mp3", "audio/mpeg");
        MEDIA_TYPES.put("m4a", "audio/mp4");
        MEDIA_TYPES.put("aac", "audio/aac");
        MEDIA_TYPES.put("ogg", "audio/ogg");
        MEDIA_TYPES.put("wav", "audio/wav");
        MEDIA_TYPES.put("flac", "audio/flac");
    }

    /**
     * Reports the media elements of the page (and every one that starts playing later) to
     * JsBridge.onMediaFound. Runs once per document.
     */
    private static final String RECORDER_JS = "(function(){"
            + "if(window.__onbibiRecorder||!window.OnbibiBrowser)return;window.__onbibiRecorder=true;"
            + "function report(el){var def=el.tagName=='AUDIO'?'audio/*':'video/*';"
            + "var list=[[el.currentSrc,''],[el.src,'']];var ss=el.getElementsByTagName('source');"
            + "for(var i=0;i<ss.length;i++)list.push([ss[i].src,ss[i].type]);"
            + "for(var j=0;j<list.length;j++){var u=list[j][0];"
            + "if(u&&/^https?:/i.test(u))window.OnbibiBrowser.onMediaFound(document.title,location.href,u,list[j][1]||def);}}"
            + "var els=document.querySelectorAll('video,audio');for(var k=0;k<els.length;k++)report(els[k]);"
            + "document.addEventListener('play',function(e){var t=e.target;"
            + "if(t&&(t.tagName=='VIDEO'||t.tagName=='AUDIO'))report(t);},true);"
            + "})();";

    public static void injectRecorder(Context context, BrowserWebView webView) {
        if (webView != null) {
            webView.evaluateJavascript(RECORDER_JS, false);
        }
    }

    /**
     * Records resourceUrl when its extension names a media type; other urls are ignored.
     */
    public static void record(String title, String pageUrl, String resourceUrl) {
        record(title, pageUrl, resourceUrl, null);
    }

    /**
     * mimeType (as the page declares it, may be null) is used when the url has no known media
     * extension; it must then be a video or audio type.
     */
    public static void record(String title, String pageUrl, String resourceUrl, String mimeType) {
        if (TextUtils.isEmpty(resourceUrl) || !resourceUrl.toLowerCase(Locale.US).startsWith("http")) {
            return;
        }
        String type = guessMimeType(resourceUrl);
        if (type == null) {
            if (mimeType == null || !(mimeType.startsWith("video/") || mimeType.startsWith("audio/"))) {
                return;
            }
            type = mimeType;
        }
        ResourceInfo info = new ResourceInfo(resourceUrl, title, type, pageUrl);
        if (PerfStats.add(info)) {
            EventBus.getInstance().post(new EventMessage(1281, info));
        }
    }

    private static String guessMimeType(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        return MEDIA_TYPES.get(path.substring(dot + 1).toLowerCase(Locale.US));
    }
}
