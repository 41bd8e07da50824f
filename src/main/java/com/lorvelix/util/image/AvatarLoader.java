package com.lorvelix.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.entity.QdSize;
import com.lorvelix.happy.R;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.util.Logger;
import com.lorvelix.util.StorageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;

/**
 * Shows user avatars through the shared image loader, with a default picture by gender while
 * loading, for an empty avatar and on failure; and the bitmap helpers the picture screens use.
 */
public class AvatarLoader {
    private static final String TAG = AvatarLoader.class.getSimpleName();
    private static final int THUMB_SIZE = 200;

    private static DisplayImageOptions maleOptions;
    private static DisplayImageOptions femaleOptions;

    // ---------------------------------------------------------------- avatars

    public static void displayAvatar(ImageView imageView, UserInfo user) {
        loadAvatar(imageView, user, null);
    }

    public static void loadAvatar(ImageView imageView, UserInfo user) {
        loadAvatar(imageView, user, null);
    }

    public static void load(ImageView imageView, UserInfo user) {
        loadAvatar(imageView, user, null);
    }

    public static void display(ImageView imageView, UserInfo user) {
        loadAvatar(imageView, user, null);
    }

    /**
     * A null user shows the male default picture.
     */
    public static void loadAvatar(ImageView imageView, UserInfo user, ImageLoadingListener listener) {
        String gender = user != null ? user.gender : null;
        String avatar = user != null ? user.avatar : null;
        ImageLoader.getInstance().displayImage(toUrl(avatar), imageView, getOptions(gender), listener);
    }

    /**
     * avatar is an uploaded object id or a full URL; gender "f" picks the female default
     * picture, anything else (null too) the male one.
     */
    public static void load(ImageView imageView, String gender, String avatar) {
        ImageLoader.getInstance().displayImage(toUrl(avatar), imageView, getOptions(gender));
    }

    /**
     * The avatar URL of a user known to the local cache or database, or null when the user or
     * the avatar is unknown.
     */
    public static String getAvatarUrl(String jid) {
        if (jid == null) {
            return null;
        }
        UserInfo user = UserInfoCache.getInstance().getUserInfo(jid, true);
        if (user == null || TextUtils.isEmpty(user.avatar)) {
            return null;
        }
        return toUrl(user.avatar);
    }

    private static String toUrl(String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            return null;
        }
        if (avatar.startsWith("http://") || avatar.startsWith("https://") || avatar.startsWith("file://")) {
            return avatar;
        }
        return MediaFileEngine.getDownloadUrl(avatar, "avatar");
    }

    private static synchronized DisplayImageOptions getOptions(String gender) {
        if (UserInfo.isGirl(gender)) {
            if (femaleOptions == null) {
                femaleOptions = buildOptions(R.drawable.avatar_default_f);
            }
            return femaleOptions;
        }
        if (maleOptions == null) {
            maleOptions = buildOptions(R.drawable.avatar_default_m);
        }
        return maleOptions;
    }

    private static DisplayImageOptions buildOptions(int defaultRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    // ---------------------------------------------------------------- bitmaps

    /**
     * The full picture, or null when the file is missing or not a picture.
     */
    public static Bitmap decodeFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return decodeFile(path);
    }

    /**
     * The picture decoded at a reduced sample size and scaled to fit within width x height,
     * keeping its proportions; null when it cannot be read.
     */
    public static Bitmap loadBitmap(String path, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return scaleBitmap(BitmapFactory.decodeFile(path, options), width, height);
    }

    /**
     * Scaled to exactly width x height.
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scaled down, keeping its proportions, until it fits within maxWidth x maxHeight; a picture
     * that already fits is returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (ratio >= 1f) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        return scaleBitmap(bitmap, maxWidth, maxHeight);
    }

    /**
     * Turned clockwise by degrees; 0 returns the picture as it is.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Turned by rotation degrees, then the largest centered area with the proportions of
     * width x height is cut out and scaled down to at most that size.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height, int rotation) {
        Bitmap rotated = rotateBitmap(bitmap, rotation);
        if (rotated == null) {
            return null;
        }
        int srcW = rotated.getWidth();
        int srcH = rotated.getHeight();
        int cropW = srcW;
        int cropH = Math.round((float) srcW * height / width);
        if (cropH > srcH) {
            cropH = srcH;
            cropW = Math.round((float) srcH * width / height);
        }
        Bitmap cropped = Bitmap.createBitmap(rotated, (srcW - cropW) / 2, (srcH - cropH) / 2, cropW, cropH);
        return scaleBitmap(cropped, width, height);
    }

    /**
     * Saved as JPEG at quality 90; false on failure.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return StorageUtils.saveBitmap(bitmap, path, 90);
    }

    /**
     * JPEG bytes at quality 90.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Writes a small copy (at most 200 x 200) of the picture to the image folder and returns its
     * path, or null when the picture cannot be read or written.
     */
    public static String createThumb(String path) {
        Bitmap thumb = loadBitmap(path, THUMB_SIZE, THUMB_SIZE);
        if (thumb == null) {
            Logger.warn(TAG, "no thumb for " + path);
            return null;
        }
        String thumbPath = StorageUtils.getImageDir() + "thumb_" + System.currentTimeMillis() + ".jpg";
        return saveBitmap(thumb, thumbPath) ? thumbPath : null;
    }

    /**
     * Width and height of the picture file without decoding it; 0 x 0 when it cannot be read.
     */
    public static QdSize getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        QdSize size = new QdSize();
        size.width = Math.max(0, options.outWidth);
        size.height = Math.max(0, options.outHeight);
        return size;
    }
}
