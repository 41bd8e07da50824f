/*
 * Turns an image's EXIF orientation tag into a clockwise rotation and a horizontal flip flag that
 * callers can apply to the bitmap. defineExifOrientation reads the tag through ExifInterface and
 * maps each of the eight standard orientations to a rotation of 0, 90, 180 or 270, with or without
 * a flip.
 */
package com.lorvelix.entity;

import android.media.ExifInterface;

import com.lorvelix.util.Logger;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;

public class ExifInfo {

    private static final String TAG = ExifInfo.class.getSimpleName();
    // 顺时针旋转角度
    public final int rotation;
    // 是否对称翻转
    public final boolean flipHorizontal;

    /**
     * Identity orientation: no rotation and no flip.
     */
    public ExifInfo() {
        this.rotation = 0;
        this.flipHorizontal = false;
    }

    public ExifInfo(int rotation, boolean flipHorizontal) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
    }

    public static ExifInfo defineExifOrientation(String imageUri) {
        int rotation = 0;
        boolean flip = false;
        // A null path returns null rather than a default ExifInfo, so callers must check for it.
        if (null == imageUri) {
            Logger.info(TAG, "imageUri:" + imageUri);
            return null;
        }

        try {
            ExifInterface exif = new ExifInterface(imageUri);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // An orientation outside the eight cases, such as the undefined value 0, leaves
            // rotation at 0 with no flip.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                // Mirrored orientations are expressed as a flip plus a rotation; for example,
                // transpose becomes 270 degrees with flip.
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    rotation = 270;
                    flip = true;
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    rotation = 90;
                    flip = true;
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    rotation = 0;
                    flip = true;
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rotation = 180;
                    flip = true;
                    break;
            }
        } catch (IOException e) {
            // An unreadable file still returns an ExifInfo, with rotation 0 and no flip.
            L.w("Can't read EXIF tags from file [%s]", imageUri);
        }
        Logger.info(TAG, "rotation:" + rotation + ",flip:" + flip);
        return new ExifInfo(rotation, flip);
    }
}
