// Stands in for CaptureActivity of the zxing-library (com.uuzuche.lib_zxing), which no registry
// serves. The library scans with the camera; this stand-in decodes, with zxing core, the picture
// file named by the Intent extra or the system property PICTURE, and answers as the library does:
// RESULT_OK with extras result_type (1 decoded, 2 failed) and result_string (the text, or "").
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

    public static final String PICTURE = "capture.picture";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(PICTURE);
        String text = decode(path != null ? path : System.getProperty(PICTURE));
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", text != null ? 1 : 2);
        bundle.putString("result_string", text != null ? text : "");
        Intent result = new Intent();
        result.putExtras(bundle);
        setResult(RESULT_OK, result);
        finish();
    }

    private static String decode(String path) {
        Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
