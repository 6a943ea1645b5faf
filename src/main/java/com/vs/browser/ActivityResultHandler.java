package com.vs.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.zxing.client.android.Intents;
import com.vs.browser.core.impl.chrome.FileChooser;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.qrcode.QRCodeActivity;

/**
 * Results of the screens the browser starts for a result: the file chooser of a page's upload
 * field and the QR code scanner.
 */
public class ActivityResultHandler {

    public static void handleActivityResult(Context context, TabModelSelector tabModel, int requestCode, int resultCode, Intent data) {
        if (tabModel == null) {
            return;
        }
        Tab tab = tabModel.getCurrentTab();

        if (requestCode == FileChooser.REQUEST_FILE_CHOOSER) {
            // The chooser was opened by the page on screen; a cancel is passed on too, so the
            // page's upload callback is answered.
            if (tab != null && tab.getWebPage() != null) {
                tab.getWebPage().onUploadResult(requestCode, resultCode, data);
            }
        } else if (requestCode == QRCodeActivity.REQUEST_CODE_SCAN) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            String text = data.getStringExtra(Intents.Scan.RESULT);
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                return;
            }
            // A scanned URL is opened, any other text is searched, in the current tab.
            String url = IntentHandler.toUrl(text);
            if (tab != null) {
                tab.loadUrl(url);
            } else {
                tabModel.createTab(url, TabModel.TabLaunchType.FROM_LINK, null, tabModel.isIncognitoSelected());
            }
        }
    }
}
