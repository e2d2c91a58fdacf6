// Stands in for ZXingLibrary of the zxing-library (com.uuzuche.lib_zxing), which no registry serves.
// The library reads the screen size here to lay out its camera preview; the stand-in has no preview.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
