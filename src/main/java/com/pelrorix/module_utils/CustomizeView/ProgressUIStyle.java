package com.pelrorix.module_utils.CustomizeView;

/**
 * One look of the data-progress screen: the progress bar colour and the background image.
 */
public class ProgressUIStyle {
    private int progressColor;
    private int imgBackGround;

    public ProgressUIStyle(int progressColor, int imgBackGround) {
        this.progressColor = progressColor;
        this.imgBackGround = imgBackGround;
    }

    public int getProgressColor() {
        return progressColor;
    }

    /**
     * A drawable resource id.
     */
    public int getImgBackGround() {
        return imgBackGround;
    }
}
