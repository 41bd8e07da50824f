/*
 * Lets the user pick photos from the device gallery or take one with the camera, then returns them
 * to the calling activity or forwards them to PublishGoodsActivity. onCreateViewLazy2 reads
 * options from the launching intent, builds the views and starts LoadImagesTask. That task queries
 * MediaStore off the UI thread, then fills the grid with a camera placeholder at position 0
 * followed by the images. Grid taps start the camera, pick a single photo immediately in mode 0,
 * or toggle a selection capped by maxSize. A single chosen or captured photo goes through
 * ImageCropActivity first, and results come back through onActivityResult to finishWithResult.
 */
package com.lorvelix.happy.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.entity.ImageInfo;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ImageCropActivity;
import com.lorvelix.happy.ui.activity.PublishGoodsActivity;
import com.lorvelix.happy.ui.adapter.PhotoPickerAdapter;
import com.lorvelix.image.AppImageLoader;
import com.lorvelix.ui.fragment.LazyFragment;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.image.AvatarLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SelectPicturesFragment extends LazyFragment implements View.OnClickListener {
    private static final String TAG = "SelectPicturesActivity";

    private View rootView;
    private GridView gridView;
    private TextView confirmButton;
    private PhotoPickerAdapter adapter;
    /**
     * One list instance is shared with the adapter (passed in at construction) and with the album
     * entry. queryImages clears and refills it in place rather than replacing it.
     */
    private List<ImageInfo> images = new ArrayList<ImageInfo>();
    /**
     * Rebuilt by queryImages with a single entry that holds every loaded image.
     */
    private List<AlbumInfo> albums;

    /**
     * Replaced in onCreateViewLazy2 by a string resource, or by the "title" extra, before
     * initActionBar displays it.
     */
    private String title = "全部";
    private TextView titleView;
    private TextView emptyView;
    private ListView listView;
    private View backgroundView;

    /**
     * Total number of pictures the caller allows, including those selected before this screen
     * opened.
     */
    private int maxSize = 9;
    /**
     * Count already chosen elsewhere. The limit check compares currentSize against maxSize -
     * selectedSize; with 9 and 3, six more taps are accepted.
     */
    private int selectedSize = 0;
    /**
     * Running count of selections. It starts from the "currentSize" extra, grows by the
     * preselected pictures, and changes by one per toggle.
     */
    private int currentSize = 0;
    /**
     * Lower bound for the datetaken column. Zero or less turns the date filter off.
     */
    private long nearDate;
    /**
     * Mode 0 selects one photo and confirms at once; any other value toggles a multi-selection. It
     * stays -1 only when there is no launching intent.
     */
    private int mode = -1;
    /**
     * Set by takePicture before the camera starts and read back when its result arrives.
     */
    private String cameraPath = null;
    private ArrayList<ImageInfo> selectedPictures;
    private boolean cropSquare = false;

    /**
     * Chooses between forwarding to PublishGoodsActivity and setting an activity result in
     * finishWithResult.
     */
    private boolean toGoods;

    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_pictures, null, false);
        setContentView(rootView);
        String emptyHint = "";
        // Without a launching intent every option keeps its field default.
        if (getActivityIntent() != null) {
            toGoods = getActivityIntent().getBooleanExtra("to_goods", false);
            cropSquare = getActivityIntent().getBooleanExtra("crop_square", false);
            maxSize = getActivityIntent().getIntExtra("maxSize", maxSize);
            currentSize = getActivityIntent().getIntExtra("currentSize", currentSize);
            nearDate = getActivityIntent().getLongExtra("near_data", 0);
            mode = getActivityIntent().getIntExtra("mode", 1);
            selectedSize = getActivityIntent().getIntExtra("selected_size", 0);
            // May be null; TextUtils.isEmpty below treats null like an empty string, so the
            // layout's text is kept.
            emptyHint = getActivityIntent().getStringExtra("empty_txt");
            if (getActivityIntent().hasExtra("selected_pics")) {
                selectedPictures = getActivityIntent().getParcelableArrayListExtra("selected_pics");
            }
        }
        gridView = (GridView) rootView.findViewById(R.id.picker_images_gridview);
        int gridPadding = DisplayUtils.dpToPx(getSafeContext(), 13.0F);
        int bottomPadding = DisplayUtils.dpToPx(getSafeContext(), 44.0F);
        title = getResources().getString(R.string.str_upload_project_photos);
        // The "title" extra wins over the resource string only when it is present.
        if (getActivityIntent() != null && getActivityIntent().getStringExtra("title") != null) {
            title = getActivityIntent().getStringExtra("title");
        }

        gridView.setPadding(gridPadding, gridPadding, gridPadding, bottomPadding);
        initActionBar();
        initImageLoader();
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        if (!TextUtils.isEmpty(emptyHint)) {
            emptyView.setText(emptyHint);
        }
        listView = (ListView) rootView.findViewById(R.id.listview);

        backgroundView = rootView.findViewById(R.id.bg_listview);
        backgroundView.setOnClickListener(this);

        // Album rows swap the grid's photos for that album's images. Row 0 shows the screen title
        // instead of the album name.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlbumInfo info = (AlbumInfo) listView.getAdapter().getItem(position);
                adapter.setPhotos(info.albumImages);

                if (position == 0) {
                    titleView.setText(title);
                } else {
                    titleView.setText(info.name);
                }
            }
        });
        // Built before loading starts, so the grid is empty until updateAdapter runs.
        adapter = new PhotoPickerAdapter(getActivity(), images);
        adapter.setMultiSelect(cropSquare);
        gridView.setAdapter(adapter);

        // Runs asynchronously, so the preselected pictures below are marked before the gallery
        // images exist in the adapter.
        new LoadImagesTask().execute();
        if (selectedPictures != null) {
            adapter.selectedPhotos.addAll(selectedPictures);
            // Preselected pictures count toward the limit, so the confirm button appears
            // immediately.
            currentSize += selectedPictures.size();
            updateConfirmButton(currentSize);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the camera placeholder that updateAdapter inserts ahead of the
                // images.
                if (position == 0) {
                    Log.e(TAG, "onItemClick: start shotting.");
                    takePicture();
                } else {
                    ImageInfo clickedPhoto = adapter.getPhoto(position);
                    // In single mode the tapped photo replaces any selection and confirmSelection
                    // runs. With exactly one photo, that routes it to cropping.
                    if (mode == 0) {
                        adapter.selectedPhotos.clear();
                        adapter.selectedPhotos.add(clickedPhoto);
                        confirmSelection();
                        return;
                    }
                    // Membership uses ImageInfo.equals, so preselected entries match gallery
                    // entries only if that method considers them equal.
                    if (adapter.selectedPhotos.contains(clickedPhoto)) {
                        adapter.selectedPhotos.remove(clickedPhoto);
                        currentSize--;
                        if (currentSize == 0) {
                            confirmButton.setEnabled(false);
                        }
                    } else {
                        // Blocks the tap once the remaining quota is used. For example, maxSize 9
                        // and selectedSize 2 stop adding at 7.
                        if (currentSize == maxSize - selectedSize) {
                            Toast.makeText(getSafeContext(), "最多允许" + maxSize + "张", Toast
                                    .LENGTH_SHORT).show();
                            return;
                        }
                        adapter.selectedPhotos.add(clickedPhoto);
                        currentSize++;
                        confirmButton.setEnabled(true);
                    }
                    adapter.notifyDataSetChanged();
                    updateConfirmButton(currentSize);
                }
            }
        });
    }

    /**
     * Configures the shared loader to cache in memory and on disk, honour EXIF orientation, and
     * decode as RGB_565 with integer sample sizes. Every decoded bitmap is passed to
     * AvatarLoader.rotateBitmap with 90.0F. If that throws, the unrotated bitmap is returned.
     */
    private void initImageLoader() {
        DisplayImageOptions optWithoutBitmap = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true)
                .build();
        AppImageLoader.getInstance().init2(optWithoutBitmap, new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                try {
                    bitmap = AvatarLoader.rotateBitmap(bitmap, 90.0F);
                } catch (Exception e2) {
                }
                return bitmap;
            }
        });
    }

    /**
     * The confirm button starts invisible and is shown only through updateConfirmButton. Both
     * buttons route to onClick.
     */
    private void initActionBar() {
        rootView.findViewById(R.id.action_bar).setBackgroundColor(getResources().getColor(R.color.white));
        ImageView closeButton = (ImageView) rootView.findViewById(R.id.iv_left);
        closeButton.setOnClickListener(this);
        closeButton.setImageResource(R.drawable.global_nav_btn_close_selector);

        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText(title);

        confirmButton = (TextView) rootView.findViewById(R.id.tv_right);
        confirmButton.setText(getString(R.string.str_confirm));
        confirmButton.setTextColor(getResources().getColor(R.color.color_txt_push_pic));
        confirmButton.setVisibility(View.INVISIBLE);
        confirmButton.setOnClickListener(this);
    }

    /**
     * With true, sets the list's layout height to the display width in pixels, so a
     * 1080-pixel-wide display gives 1080. With false it does nothing.
     */
    public void adjustListHeight(boolean increase) {
        if (increase) {
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            int windowW = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();// 定义宽度
            layoutParams.height = windowW;
        }
    }

    @Override
    protected void onResumeLazy2() {
        super.onResumeLazy2();
        // Describes a downward slide of 30 percent of the view's own height. With REVERSE and one
        // repeat it plays out and back, 500 ms each way.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.3f);
        ta.setRepeatMode(Animation.REVERSE);
        ta.setRepeatCount(1);
        ta.setDuration(500);
    }

    /**
     * One row of the MediaStore thumbnail table: the image it belongs to and the thumbnail file
     * path.
     */
    public static class ThumbnailInfo {
        public int imageId;
        public String path;
    }

    /**
     * 获取缩略图
     */
    private HashMap<Integer, ThumbnailInfo> queryThumbnails() {
        // Builds a map from image ID to thumbnail across all external thumbnails. Any exception
        // while reading is logged, and whatever was collected so far is returned, possibly an
        // empty map.
        Cursor thumbnailQueryCursor = null;
        HashMap<Integer, ThumbnailInfo> thumbnails = new HashMap<Integer, ThumbnailInfo>();
        try {
            String[] thumbnailQueryColumns = {MediaStore.Images.Thumbnails.IMAGE_ID,
                    MediaStore.Images.Thumbnails.DATA};

            thumbnailQueryCursor = getSafeContext().getContentResolver().query(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbnailQueryColumns,
                    null, null, null);
            if (thumbnailQueryCursor != null) {
                thumbnailQueryCursor.moveToFirst();
                int idIndex = thumbnailQueryCursor.getColumnIndexOrThrow(MediaStore.Images
                        .Thumbnails.IMAGE_ID);
                int pathIndex = thumbnailQueryCursor.getColumnIndexOrThrow(MediaStore.Images
                        .Thumbnails.DATA);

                do {
                    ThumbnailInfo thumbnail = new ThumbnailInfo();
                    int columnCount = thumbnailQueryCursor.getColumnCount();
                    if (columnCount > 0) {
                        thumbnail.imageId = thumbnailQueryCursor.getInt(idIndex);
                        thumbnail.path = thumbnailQueryCursor.getString(pathIndex);
                        // When several thumbnails share an image ID, the row read last replaces
                        // earlier ones.
                        thumbnails.put(thumbnail.imageId, thumbnail);
                    }
                } while (thumbnailQueryCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor on both success and exception paths.
            if (null != thumbnailQueryCursor) {
                thumbnailQueryCursor.close();
            }
        }

        return thumbnails;

    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Releases the shared loader that initImageLoader configured when this view was created.
        AppImageLoader.getInstance().release();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Close finishes without setting a result. The caller therefore sees the activity's
            // default result.
            case R.id.iv_left:
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.ani_bottom_out);
                break;
            case R.id.tv_right:
                confirmSelection();
                break;
            // The background behind the album list is registered too, but falls here and does
            // nothing.
            default:
                break;
        }
    }

    /**
     * Exactly one selected photo is sent to ImageCropActivity. Any other count, including zero,
     * finishes with the list under "imgs". A null adapter does nothing.
     */
    private void confirmSelection() {
        Intent intent = new Intent();
        List<ImageInfo> imgs = null;
        if (adapter != null) {
            imgs = adapter.selectedPhotos;
            // The cast assumes the adapter's selectedPhotos is an ArrayList.
            intent.putParcelableArrayListExtra("imgs", (ArrayList) imgs);
        }
        if (imgs != null && imgs.size() == 1) {
            Intent cropIntent = new Intent(getSafeContext(), ImageCropActivity.class);
            cropIntent.putExtra("path", imgs.get(0));
            // The crop result is handled under REQ_LOAD_IMG in onActivityResult.
            startActivityForResult(cropIntent, REQ_LOAD_IMG);
        } else if (imgs != null) {
            finishWithResult(intent);
        }
    }

    private void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no file can be prepared, the camera is not launched.
        File photoFile = createImageFile();
        if (photoFile == null) {
            Log.e(TAG, "takePicture: Create file failed.");
            return;
        }
        // The path is stored before launching because the camera writes to the EXTRA_OUTPUT
        // location and onActivityResult only has this field to find it.
        cameraPath = photoFile.getPath();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(takePictureIntent, REQ_TAKE_CAMERA);
    }

    /**
     * Prefers the public Pictures directory. If that is missing, it falls back to the app's own
     * external Pictures directory and creates it; null means no usable directory.
     */
    private File createImageFile() {
        // Create an image file name
        File storeDir = Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_PICTURES);
        if (!storeDir.exists()) {
            try {
                storeDir = getSafeContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (storeDir != null && !storeDir.exists()) {
                    if (!storeDir.mkdirs()) {
                        Log.e(TAG, "takePicture: Create picture folder failed: " + storeDir
                                .getAbsolutePath());
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (storeDir == null) {
                return null;
            }
        }
        // The name has one-second resolution, so two files made within the same second share a
        // path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp;
        return new File(storeDir.getPath() + File.separator + imageFileName + ".jpg");
    }

    /**
     * The query runs on a background thread and updateAdapter runs on the UI thread. The string
     * result is always null.
     */
    private class LoadImagesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            return queryImages(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            updateAdapter(s);
        }

        protected String queryImages(String... selectIds) {
            Cursor mCursor = null;

            Uri mImageUri;
            ContentResolver mContentResolver;

            mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            mContentResolver = getSafeContext().getContentResolver();

            // Thumbnails are collected first so each image row can look up its thumbnail path by
            // ID.
            HashMap<Integer, ThumbnailInfo> thumbnails = queryThumbnails();
            // Newest first in both branches. The parentheses make the datetaken bound apply to all
            // three MIME types instead of binding only to the last OR term.
            if (nearDate > 0) {
                try {
                    mCursor = mContentResolver.query(mImageUri, null,
                            "(" + MediaStore.Images.ImageColumns.MIME_TYPE + "=? or "
                                    + MediaStore.Images.ImageColumns.MIME_TYPE + "=? or "
                                    + MediaStore.Images.ImageColumns.MIME_TYPE + "=? )"
                                    + "AND datetaken>=?",
                            new String[]{
                                    "image/jpeg",
                                    "image/png",
                                    "image/jpg",
                                    nearDate + ""
                            },
                            MediaStore.Images.Media.DATE_TAKEN + " desc");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    mCursor = mContentResolver.query(mImageUri, null,
                            MediaStore.Images.ImageColumns.MIME_TYPE + "=? or "
                                    + MediaStore.Images.ImageColumns.MIME_TYPE + "=? or "
                                    + MediaStore.Images.ImageColumns.MIME_TYPE + "=?",
                            new String[]{
                                    "image/jpeg",
                                    "image/png",
                                    "image/jpg",
                            },
                            MediaStore.Images.Media.DATE_TAKEN + " desc");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reset so a repeated run does not append duplicates.
            images.clear();
            while (mCursor != null && mCursor.moveToNext()) {
                String filename = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images
                        .Media.DATA));
                // Rows whose file path is empty or no longer on disk are skipped.
                if (!TextUtils.isEmpty(filename) && new File(filename).exists()) {
                    int width = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images
                            .ImageColumns.WIDTH));
                    int height = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images
                            .ImageColumns.HEIGHT));
                    // Rows without positive width and height are skipped too, for example ones the
                    // scanner has not measured.
                    if (height > 0 && width > 0) {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.mFilename = filename;
                        imageInfo.mID = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images
                                .Media._ID));
                        imageInfo.mWidth = width;
                        imageInfo.mHeight = height;
                        imageInfo.mRotation = mCursor.getInt(mCursor.getColumnIndex("orientation"));
                        // An empty string marks an image that has no thumbnail row.
                        imageInfo.mThumbnailName = thumbnails.get(imageInfo.mID) == null ? "" : thumbnails
                                .get(imageInfo.mID).path;
                        images.add(imageInfo);
                    }
                }
            }

            Log.d(TAG, "getImages: get " + images.size() + " images.");

            if (mCursor != null) {
                mCursor.close();
            }

            // The single album uses the same string resource as the default title and the same
            // list instance as images.
            albums = new ArrayList<AlbumInfo>();
            AlbumInfo info = new AlbumInfo();
            info.name = getResources().getString(R.string.str_upload_project_photos);
            info.albumImages = images;
            info.imageCount = images.size();

            albums.add(0, info);

            return null;
        }

        /**
         * The placeholder's "Camera" names identify it to the adapter. Adding it first keeps grid
         * position 0 as the camera entry, matching the click handler.
         */
        protected void updateAdapter(String res) {
            if (adapter != null) {
                ImageInfo emptyPic = new ImageInfo();
                emptyPic.mFilename = "Camera";
                emptyPic.mThumbnailName = "Camera";
                emptyPic.mSquareName = "Camera";
                adapter.clearPhotos();
                adapter.addPhoto(emptyPic);
                adapter.addPhotos(images);
            }
            super.onPostExecute(res);
        }
    }


    /**
     * Request codes that separate crop results from camera results in onActivityResult.
     */
    private static final int REQ_LOAD_IMG = 102;
    private static final int REQ_TAKE_CAMERA = 101;

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_TAKE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Log.w(TAG, "onActivityResult: takePicture : pic is saved on default position.");
                    // If the camera also returns a "data" bitmap, it is written to cameraPath only
                    // when the camera left no file there.
                    if (data.hasExtra("data") && cameraPath != null && !new File(cameraPath).exists()) {
                        Bitmap originalBitmap = data.getParcelableExtra("data");
                        Log.d(TAG, String.format(Locale.getDefault(), "onActivityResult: Camera Picture (w, h) = (%d, %d)", originalBitmap
                                .getWidth(), originalBitmap.getHeight()));
                        saveBitmap(originalBitmap, cameraPath);
                    }
                }
                // Needed because the file is expected at cameraPath, whether the camera wrote it
                // or saveBitmap did.
                if (cameraPath != null) {
                    if (new File(cameraPath).exists()) {
                        new Runnable() {

                            @Override
                            public void run() {
                                Bitmap scaledBitmap = AvatarLoader.scaleBitmap(BitmapFactory.decodeFile(cameraPath), 1280, 1280);
                                saveBitmap(scaledBitmap, cameraPath);
                                Log.d(TAG, "run: Scaling camera picture done.");
                                // scan after bitmap processing.
                                getSafeContext().sendBroadcast(new Intent(Intent
                                        .ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File
                                        (cameraPath))));
                            }
                        };
                        // Asks the media scanner to index the new file, then opens the crop screen
                        // with an ImageInfo that holds only the filename.
                        getSafeContext().sendBroadcast(new Intent(Intent
                                .ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File
                                (cameraPath))));
                        Intent cropIntent = new Intent(getSafeContext(), ImageCropActivity.class);
                        ImageInfo photo = new ImageInfo();
                        photo.mFilename = cameraPath;
                        cropIntent.putExtra("path", photo);
                        startActivityForResult(cropIntent, REQ_LOAD_IMG);
                    } else {
                        // The screen stays open and nothing is returned.
                        Log.e(TAG, "onActivityResult: Camera Photo is not exits : " + cameraPath);
                    }
                }
            }
        } else {
            // A failed or cancelled crop returns here, before the switch below, so the activity
            // stays open.
            if (REQ_LOAD_IMG == requestCode) {
                if (resultCode != Activity.RESULT_OK) {
                    Log.e(TAG, "onActivityResult: crop picture failed: code = " + resultCode);
                    return;
                }
                // The cropped image is wrapped in a one-item list under "imgs", the same shape
                // confirmSelection produces.
                if (data.hasExtra("path")) {
                    List<ImageInfo> data1 = new ArrayList<ImageInfo>();
                    ImageInfo image = data.getParcelableExtra("path");
                    data1.add(image);

                    Log.d(TAG, "onActivityResult: crop image = " + image.mSquareName);
                    final Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("imgs", (ArrayList) data1);
                    // Posting defers finishing until onActivityResult has returned.
                    getContentView().post(new Runnable() {
                        @Override
                        public void run() {
                            finishWithResult(intent);
                        }
                    });
                }
            }
            // Reached for a successful crop or an unrecognised request code. A cancel on the
            // latter closes the activity; a cancelled camera never gets here.
            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * With toGoods the result intent goes to PublishGoodsActivity; otherwise it becomes this
     * activity's OK result. Both paths finish with only an exit animation.
     */
    private void finishWithResult(Intent intent) {
        if (toGoods) {
            PublishGoodsActivity.startWithIntent(intent, getContext());
        } else {
            getActivity().setResult(Activity.RESULT_OK, intent);
        }

        getActivity().finish();
        getActivity().overridePendingTransition(0, R.anim.ani_bottom_out);
    }

    /**
     * Non-static, so each instance keeps a reference to the fragment.
     */
    public class AlbumInfo {
        public String name;
        public List<ImageInfo> albumImages;
        public int imageCount;
        public boolean selected;

        public AlbumInfo() {
            selected = false;
            imageCount = 0;
        }
    }

    /**
     * A positive count shows and enables the button. Zero or a negative count hides and disables
     * it.
     */
    public void updateConfirmButton(int num) {
        if (num > 0) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setVisibility(View.INVISIBLE);
            confirmButton.setEnabled(false);
        }
    }

    /**
     * A null bitmap is ignored. Otherwise any existing file is deleted and replaced by a JPEG at
     * quality 90. A missing directory is swallowed silently, and other I/O errors are only logged.
     */
    public void saveBitmap(Bitmap bm, String picName) {
        if (bm != null) {
            File f = new File(picName);
            if (f.exists()) {
                f.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(f);
                bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
