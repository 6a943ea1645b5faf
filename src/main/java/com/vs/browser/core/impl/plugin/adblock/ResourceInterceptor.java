package com.vs.browser.core.impl.plugin.adblock;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vs.browser.core.apis.BrowserWebView;
import com.vs.browser.core.impl.settings.PrefWebSettings;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.database.AdblockMarkAd;
import com.vs.commontools.utils.AssetReader;
import com.vs.commontools.utils.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ad blocking. Requests to a host of the shipped list (assets/adblock/hosts.txt: one host per
 * line, "#" starts a comment, "@@host" marks a host whose pages are never filtered) get an empty
 * response and are counted. Power mode also blocks third-party requests whose url contains a
 * pattern of assets/adblock/patterns.txt. The images the user marked as ads on a site (rules in
 * AppDataManager: a JSON array of objects {"src": image url}, kept per page host) are hidden with
 * injected CSS.
 */
public class ResourceInterceptor {

    private static final String STYLE_ID = "onbibi_adblock_rules";

    private static ResourceInterceptor sInstance;

    private final HashSet<String> mBlockedHosts = new HashSet<>();
    private final HashSet<String> mWhitelistHosts = new HashSet<>();
    private final ArrayList<String> mPatterns = new ArrayList<>();
    /** Requests blocked since the count was last added to the settings. */
    private final AtomicInteger mBlockedCount = new AtomicInteger();

    public static synchronized ResourceInterceptor getInstance() {
        if (sInstance == null) {
            sInstance = new ResourceInterceptor();
        }
        return sInstance;
    }

    /**
     * Loads the shipped lists.
     */
    public synchronized void init(Context context) {
        mBlockedHosts.clear();
        mWhitelistHosts.clear();
        mPatterns.clear();
        for (String line : readLines(context, "adblock/hosts.txt")) {
            if (line.startsWith("@@")) {
                mWhitelistHosts.add(line.substring(2).trim().toLowerCase(Locale.US));
            } else {
                mBlockedHosts.add(line.toLowerCase(Locale.US));
            }
        }
        mPatterns.addAll(readLines(context, "adblock/patterns.txt"));
    }

    /**
     * Whether the url's host, or a domain it belongs to, is on the block list.
     */
    public synchronized boolean isBlocked(String url) {
        return matches(mBlockedHosts, hostOf(url));
    }

    /**
     * Whether ad blocking is off for the page at pageUrl.
     */
    public synchronized boolean isWhitelisted(String pageUrl) {
        return matches(mWhitelistHosts, hostOf(pageUrl));
    }

    /**
     * Returns an empty response for a blocked request, or null to load it normally.
     */
    public WebResourceResponse intercept(String pageUrl, String reqUrl, boolean power) {
        boolean blocked = isBlocked(reqUrl) || (power && isThirdParty(pageUrl, reqUrl) && matchesPattern(reqUrl));
        if (!blocked) {
            return null;
        }
        mBlockedCount.incrementAndGet();
        return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
    }

    /**
     * Hides the images the user marked as ads on url's site. The number of images hidden now is
     * added to the site's blocked count; the CSS also hides matching images added later.
     */
    public void injectRules(final BrowserWebView webView, String url) {
        final String host = hostOf(url);
        if (webView == null || host == null) {
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final AdblockMarkAd markAd = findMarkAd(host);
                    if (markAd == null) {
                        return;
                    }
                    List<String> sources = readImageSources(markAd.getRules());
                    if (sources.isEmpty()) {
                        return;
                    }
                    String js = "(function(){var srcs=" + JSON.toJSONString(sources) + ";var d=document,n=0,css='';"
                            + "for(var i=0;i<srcs.length;i++)css+='img[src=\\''+srcs[i].replace(/['\\\\]/g,'\\\\$&')"
                            + "+'\\']{display:none !important}';"
                            + "var imgs=d.getElementsByTagName('img');"
                            + "for(var j=0;j<imgs.length;j++)if(srcs.indexOf(imgs[j].src)>=0){"
                            + "imgs[j].style.setProperty('display','none','important');n++;}"
                            + "var s=d.getElementById('" + STYLE_ID + "');"
                            + "if(!s){s=d.createElement('style');s.id='" + STYLE_ID + "';(d.head||d.documentElement).appendChild(s);}"
                            + "s.textContent=css;return n;})();";
                    webView.evaluateJavascript(js, false, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            final int count = parseCount(value);
                            if (count > 0) {
                                ThreadUtils.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppDataProvider.getInstance().getDataManager()
                                                .increaseAdblockCount(markAd.getHost(), count);
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds the requests blocked since the last call to the blocked count in the settings. The
     * count is kept for all tabs together.
     */
    public void saveBlockedCount(PrefWebSettings settings, Tab tab) {
        int count = mBlockedCount.getAndSet(0);
        if (count > 0 && settings != null) {
            settings.setAdBlockCount(settings.getAdBlockCount() + count);
        }
    }

    private synchronized boolean matchesPattern(String url) {
        String lower = url.toLowerCase(Locale.US);
        for (String pattern : mPatterns) {
            if (lower.contains(pattern)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isThirdParty(String pageUrl, String reqUrl) {
        String pageHost = hostOf(pageUrl);
        String reqHost = hostOf(reqUrl);
        if (pageHost == null || reqHost == null) {
            return true;
        }
        return !(reqHost.equals(pageHost) || reqHost.endsWith("." + pageHost) || pageHost.endsWith("." + reqHost));
    }

    private static boolean matches(HashSet<String> hosts, String host) {
        while (host != null) {
            if (hosts.contains(host)) {
                return true;
            }
            int dot = host.indexOf('.');
            host = dot < 0 ? null : host.substring(dot + 1);
        }
        return false;
    }

    private static String hostOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        return TextUtils.isEmpty(host) ? null : host.toLowerCase(Locale.US);
    }

    private static AdblockMarkAd findMarkAd(String host) {
        List<AdblockMarkAd> markAds = AppDataProvider.getInstance().getDataManager().getAdblockRules();
        if (markAds != null) {
            for (AdblockMarkAd markAd : markAds) {
                String markHost = markAd.getHost();
                if (markHost != null && markHost.contains("://")) {
                    markHost = hostOf(markHost);
                }
                if (host.equalsIgnoreCase(markHost)) {
                    return markAd;
                }
            }
        }
        return null;
    }

    private static List<String> readImageSources(String rules) {
        ArrayList<String> sources = new ArrayList<>();
        if (!TextUtils.isEmpty(rules)) {
            JSONArray array = JSONArray.parseArray(rules);
            for (int i = 0; i < array.size(); i++) {
                Object item = array.get(i);
                if (item instanceof JSONObject) {
                    String src = ((JSONObject) item).getString("src");
                    if (!TextUtils.isEmpty(src)) {
                        sources.add(src);
                    }
                }
            }
        }
        return sources;
    }

    private static int parseCount(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<String> readLines(Context context, String path) {
        ArrayList<String> lines = new ArrayList<>();
        String text = AssetReader.read(context, path);
        if (text != null) {
            for (String line : text.split("\n")) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }
}
