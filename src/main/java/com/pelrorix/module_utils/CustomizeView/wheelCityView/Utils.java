/*
 * Static helpers that need only a Context or Activity: the display height, the full text of an
 * asset, and hiding the soft keyboard. readAsset loads the whole file into memory through a 4KB
 * buffer before decoding it. hideKeyBoard needs the focused view's window token, so it acts only
 * when something has focus.
 */
package com.pelrorix.module_utils.CustomizeView.wheelCityView;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        // Reflects the current orientation of the display metrics.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The whole asset file as UTF-8 text, or "" when it cannot be read.
     */
    public static String readAsset(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at the end; only len bytes are copied because a read can fill part
            // of the buffer.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding after all bytes are gathered keeps multi-byte characters split across
            // buffer reads intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing file and an unreadable one both give "", the same as an empty file.
            return "";
        } finally {
            // in stays null when open failed; close errors are ignored because the result is
            // already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Hides the soft keyboard of the focused view, if any.
     */
    public static void hideKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }
}
