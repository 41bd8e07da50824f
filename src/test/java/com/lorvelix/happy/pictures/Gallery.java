package com.lorvelix.happy.pictures;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's media store as the picker reads it: image rows (path, type, size, date) in a
 * provider under MediaStore's authority, each over a real JPEG file. No thumbnails.
 */
public class Gallery extends ContentProvider {
    private SQLiteDatabase db;

    /** Installs an empty media store. */
    public static void install() {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Writes a width × height JPEG and adds its row as the camera app would; returns its path. */
    public static String addPhoto(String name, int width, int height, long taken) throws IOException {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        writeJpeg(file, width, height);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.Images.Media.WIDTH, width);
        row.put(MediaStore.Images.Media.HEIGHT, height);
        row.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file.getPath();
    }

    static void writeJpeg(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, width INTEGER,"
                + " height INTEGER, orientation INTEGER DEFAULT 0, datetaken INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            return null;
        }
        return db.query("images", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
