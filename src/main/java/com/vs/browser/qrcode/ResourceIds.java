/*
 * Copies the app's R layout, view id and string values into nested classes named like R's own, so
 * callers write ResourceIds.id.flashlight; every constructor is private, so none of these classes
 * can be instantiated.
 */
package com.vs.browser.qrcode;

import com.onbibi.browser.R;

/**
 * Resource ids of the app that the scan screen looks up.
 */
final class ResourceIds {

    private ResourceIds() {
    }

    static final class layout {

        static final int activity_qrcode = R.layout.activity_qrcode;

        private layout() {
        }
    }

    static final class id {

        static final int title = R.id.title;
        static final int flashlight = R.id.flashlight;
        static final int open_album = R.id.open_album;
        static final int zxing_barcode_scanner = R.id.zxing_barcode_scanner;

        private id() {
        }
    }

    static final class string {

        static final int qr_code_image_invalid = R.string.qr_code_image_invalid;

        private string() {
        }
    }
}
