/*
 * Scans barcodes in two ways and hands the decoded text back to the activity that started this
 * one. The camera path is driven by a CaptureManager bound to the DecoratedBarcodeView: onCreate
 * creates it and starts decoding, and the lifecycle callbacks forward to it, so mCapture must
 * exist before onResume runs. The album path launches a content picker. In onActivityResult it
 * turns the chosen file into pixels, decodes them with ZXing's MultiFormatReader and returns the
 * same Intents.Scan extras a camera scan uses. A flashlight button toggles the torch, and
 * mTorchOpen keeps its state.
 */
package com.vs.browser.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.vs.commontools.utils.FileUtils;
import com.vs.commonview.base.BaseSwipeBackActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class QRCodeActivity extends BaseSwipeBackActivity implements View.OnClickListener, DecoratedBarcodeView.TorchListener {
    private CaptureManager mCapture;
    private TextView mTitle;
    private DecoratedBarcodeView mBarcodeView;
    private ImageButton mFlashLightBtn;
    /**
     * Starts false, so the first tap on the flashlight button turns the torch on; only
     * toggleFlashLight changes it, since the torch callbacks below are empty.
     */
    private boolean mTorchOpen;

    private Button mOpenAlbumBtn;

    /**
     * Marks the content-picker result in onActivityResult; results with any other request code are
     * ignored there.
     */
    private static final int REQUEST_CODE_ALBUM = 100;
    // Request code of startActivity: IntentIntegrator.parseActivityResult reads the returned intent.
    public static final int REQUEST_CODE_SCAN = IntentIntegrator.REQUEST_CODE;

    /**
     * Flips mTorchOpen and switches the torch to match the new value.
     */
    private void toggleFlashLight() {
        if (mTorchOpen) {
            mTorchOpen = false;
            mBarcodeView.setTorchOff();
        } else {
            mTorchOpen = true;
            mBarcodeView.setTorchOn();
        }
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity; the scan result comes
     * back to that activity's onActivityResult under REQUEST_CODE_SCAN.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, QRCodeActivity.class);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    public int getLayoutResId() {
        return ResourceIds.layout.activity_qrcode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String path = null;
        // Handles only a successful pick from openFromAlbum that carries a content URI; a
        // cancelled pick or any other request returns without a message.
        if (Activity.RESULT_OK == resultCode &&
                REQUEST_CODE_ALBUM == requestCode && null != intent && null != intent.getData()) {
            try {
                // 获取选中图片的路径
                path = FileUtils.getPathFromUri(mContext, intent.getData());
                // Second lookup for URIs the first method resolved to an empty path; an exception
                // from either lookup leaves path null.
                if (TextUtils.isEmpty(path)) {
                    path = FileUtils.getDataColumnPath(mContext, intent.getData());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With no usable path nothing is decoded and no message is shown.
            if (!TextUtils.isEmpty(path)) {
                Bitmap bitmap = null;
                try {
                    // decodeFile returns null for a file it cannot read as an image. The getWidth
                    // call below then throws, and the generic catch ends the attempt with the
                    // invalid-image message.
                    bitmap = BitmapFactory.decodeFile(path);
                    // One int per pixel. For example, a 4000x3000 photo needs 12,000,000 ints,
                    // about 48 MB. An OutOfMemoryError here is caught and shown as an invalid image.
                    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                    // Copies the bitmap's ARGB pixels row by row, using the width as stride so
                    // rows pack with no gaps; RGBLuminanceSource then reduces them to luminance.
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(),
                            bitmap.getHeight(), pixels);
                    // HybridBinarizer thresholds luminance into black and white per local region,
                    // which copes with uneven lighting in photos.
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                    MultiFormatReader reader = new MultiFormatReader();

                    // Holds all 17 formats added below, so a picked image may carry a linear
                    // barcode as well as a QR code.
                    List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
                    formats.add(BarcodeFormat.AZTEC);
                    formats.add(BarcodeFormat.CODABAR);
                    formats.add(BarcodeFormat.CODE_39);
                    formats.add(BarcodeFormat.CODE_93);
                    formats.add(BarcodeFormat.CODE_128);
                    formats.add(BarcodeFormat.DATA_MATRIX);
                    formats.add(BarcodeFormat.EAN_8);
                    formats.add(BarcodeFormat.EAN_13);
                    formats.add(BarcodeFormat.ITF);
                    formats.add(BarcodeFormat.MAXICODE);
                    formats.add(BarcodeFormat.PDF_417);
                    formats.add(BarcodeFormat.QR_CODE);
                    formats.add(BarcodeFormat.RSS_14);
                    formats.add(BarcodeFormat.RSS_EXPANDED);
                    formats.add(BarcodeFormat.UPC_A);
                    formats.add(BarcodeFormat.UPC_E);
                    formats.add(BarcodeFormat.UPC_EAN_EXTENSION);

                    Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
                    hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
                    // TRY_HARDER trades speed for accuracy, which suits a single still image
                    // rather than a camera stream; UTF-8 sets how decoded bytes become text.
                    hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                    hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
                    // Throws NotFoundException when no barcode of the listed formats is found in
                    // the image.
                    Result result = reader.decode(binaryBitmap, hints);
                    // Uses the same Intents.Scan keys as a camera scan, so
                    // IntentIntegrator.parseActivityResult reads either result alike. If the text
                    // is empty the activity stays open with no message.
                    if (result != null && (!TextUtils.isEmpty(result.getText()))) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(Intents.Scan.RESULT, result.getText());
                        resultIntent.putExtra(Intents.Scan.RESULT_BYTES, result.getRawBytes());
                        // setResult must come before finish so the caller receives RESULT_OK and
                        // this intent.
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                } catch (OutOfMemoryError e) {
                    Toast.makeText(mContext, ResourceIds.string.qr_code_image_invalid, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }catch (NotFoundException e) {
                    Toast.makeText(mContext, ResourceIds.string.qr_code_image_invalid, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    Toast.makeText(mContext, ResourceIds.string.qr_code_image_invalid, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } finally {
                    // Recycling frees the bitmap's pixel memory on success and failure alike; the
                    // pixels were already copied into the int array, so decoding no longer needs
                    // the bitmap.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The title doubles as a back control.
        if (v == mTitle) {
            finish();
        } else if (v == mFlashLightBtn) {
            toggleFlashLight();
        } else if (v == mOpenAlbumBtn) {
            openFromAlbum();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = findViewById(ResourceIds.id.title);
        mFlashLightBtn = findViewById(ResourceIds.id.flashlight);

        mOpenAlbumBtn = findViewById(ResourceIds.id.open_album);
        mBarcodeView = findViewById(ResourceIds.id.zxing_barcode_scanner);
        mBarcodeView.setTorchListener(this);

        // Hides the flashlight button on devices without a camera flash, so toggleFlashLight is
        // only reachable where a torch exists.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            mFlashLightBtn.setVisibility(View.GONE);
        }

        mCapture = new CaptureManager(this, mBarcodeView);
        // initializeFromIntent reads scan options from the launching intent, which startActivity
        // above sends without extras, and restores state after recreation; decode then waits for a
        // single barcode from the camera.
        mCapture.initializeFromIntent(getIntent(), savedInstanceState);
        mCapture.decode();

        mTitle.setOnClickListener(this);
        mFlashLightBtn.setOnClickListener(this);

        mOpenAlbumBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCapture.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view sees each key first; keys it does not consume fall through to the
        // inherited handling.
        return mBarcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding lets CaptureManager pause the camera and decoding while the activity is
        // hidden; onResume restarts them.
        mCapture.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCapture.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves CaptureManager's state into the same bundle that onCreate later passes back to
        // initializeFromIntent.
        mCapture.onSaveInstanceState(outState);
    }

    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }

    /**
     * 打开相册
     */
    public void openFromAlbum() {
        // Exceptions are swallowed, for example when no app handles ACTION_GET_CONTENT, so the tap
        // then does nothing.
        try {
            Intent intent = new Intent();
            /* 开启Pictures画面Type设定为image */
            intent.setType("image/*");
            // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            /* 使用Intent.ACTION_GET_CONTENT这个Action */
            intent.setAction(Intent.ACTION_GET_CONTENT);
            /* 取得相片后返回本画面 */
            startActivityForResult(intent, REQUEST_CODE_ALBUM);
        } catch (Exception e) {}
    }
}
