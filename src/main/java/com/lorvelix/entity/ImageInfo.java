/*
 * Describes a locally stored image: an id, the original, thumbnail and square file names, pixel
 * size and rotation. It travels between Android components as a Parcelable. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them. Equality and hashing depend on
 * the original filename alone. Static helpers build new file paths under
 * StorageUtils.getImageDir().
 */
package com.lorvelix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvelix.util.StorageUtils;

import java.util.Locale;

/**
 * 图片描述
 */
public class ImageInfo implements Parcelable {
    /**
     * Rebuilds instances by delegating to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
    public int mID;

    // 图片相关信息
    public String mFilename; // 本地文件名
    public String mThumbnailName; // 缩略图名字
    public String mSquareName; //小图名字
    public int mWidth; // 原图尺寸
    public int mHeight;
    public int mRotation; // 图片旋转角度

    public ImageInfo() {
        mID = 0;
        mFilename = null;
        mThumbnailName = null;
        mSquareName = null;
        mWidth = 0;
        mHeight = 0;
        mRotation = 0;
    }

    public ImageInfo(int id, String filename, String thumbnail, String squareName, int width, int height, int rotation) {
        mID = id;
        mFilename = filename;
        mThumbnailName = thumbnail;
        mSquareName = squareName;
        mWidth = width;
        mHeight = height;
        mRotation = rotation;
    }

    /**
     * Read order must match writeToParcel: an int, three strings, then three ints; any change to
     * one side must be made to both.
     */
    protected ImageInfo(Parcel in) {
        mID = in.readInt();
        mFilename = in.readString();
        mThumbnailName = in.readString();
        mSquareName = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mRotation = in.readInt();
    }

    /**
     * If StorageUtils.extractName yields null or returns the input unchanged, the current time in
     * milliseconds becomes the name; a name abc gives the image dir plus abc.img.
     */
    public static String generateSquareName(String filename) {
        String name = StorageUtils.extractName(filename);
        if (name == null || name.equals(filename)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        return StorageUtils.getImageDir() + name + ".img";
    }

    /**
     * A usable name gets _crop_ and the current millis added so repeated crops of one image get
     * different paths, e.g. abc at 1700 ms gives abc_crop_1700.img; otherwise only the millis are
     * used.
     */
    public static String generateCropImageName(String filename) {
        String name = StorageUtils.extractName(filename);
        if (name == null || name.equals(filename)) {
            name = String.valueOf(System.currentTimeMillis());
        } else {
            name += "_crop_" + String.valueOf(System.currentTimeMillis());
        }
        return StorageUtils.getImageDir() + name + ".img";
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "ID: %d, Width: %d, Height: %d, Rotation: %d\n" +
                "Filename: %s\n" +
                "Thumbnail: %s\n" +
                "Square: %s\n", mID, mWidth, mHeight, mRotation, mFilename, mThumbnailName, mSquareName);
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mID);
        dest.writeString(mFilename);
        dest.writeString(mThumbnailName);
        dest.writeString(mSquareName);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mRotation);
    }

    /**
     * Hashes only mFilename to stay consistent with equals, so records with the same file but
     * different ids or sizes count as equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mFilename == null) ? 0 : mFilename.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ImageInfo other = (ImageInfo) obj;
        if (mFilename == null) {
            if (other.mFilename != null)
                return false;
        } else if (!mFilename.equals(other.mFilename))
            return false;
        return true;
    }
}
