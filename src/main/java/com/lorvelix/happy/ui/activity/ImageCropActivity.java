/*
 * Lets the user crop one image and saves the crop as a JPEG file. The ImageInfo arrives in the
 * "path" extra, and its file is decoded and shown in a CropImageLayout. Confirming clips the
 * bitmap, names the output after the source file and writes it on a BackgroundTask. The task's
 * callback then hands the ImageInfo back under "path" and closes, unless the activity has been
 * destroyed meanwhile. The destroyed and saveFailed flags are the state shared between the task
 * and the activity.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.happy.R;
import com.lorvelix.job.BackgroundTask;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.crop.CropImageLayout;
import com.lorvelix.util.Logger;
import com.lorvelix.util.image.AvatarLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCropActivity extends QDActivity implements View.OnClickListener {
    private CropImageLayout cropLayout;
    private ImageInfo imageInfo;
    private Bitmap bitmap;
    /**
     * Set in onDestroy so that the task's callback does not set a result on a finished activity.
     */
    private boolean destroyed = false;
    /**
     * Set by the background write on any file error and read in the completion callback to choose
     * the result code.
     */
    private boolean saveFailed = false;
    /**
     * Registered with closeScreensHandler for the activity's lifetime. Message 0 is accepted and
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        if (getIntent() != null) {
            imageInfo = getIntent().getParcelableExtra("path");
        }
        cropLayout = (CropImageLayout) findViewById(R.id.crop_image);
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        bitmap = AvatarLoader.decodeFile(imageInfo.mFilename);
        cropLayout.setImageBitmap(bitmap);
        cropLayout.setFullWindow(false);
        // Paired with unregister in onDestroy.
        ProtocolHandlers.getInstance().closeScreensHandler.register(handler);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        ProtocolHandlers.getInstance().closeScreensHandler.unregister(handler);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                clipAndSave();
                break;
        }
    }

    private void clipAndSave() {
        // A null clip does nothing: no dialog is shown and the screen stays open.
        final Bitmap bitmap = cropLayout.clip();
        if (bitmap != null) {
            // The output name is set before the task starts, so the returned ImageInfo carries it
            // even when writing fails.
            imageInfo.mSquareName = ImageInfo.generateCropImageName(imageInfo.mFilename);
            showProgressDialog(R.string.str_loading);
            new BackgroundTask() {
                @Override
                protected void doInBackground() {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(imageInfo.mSquareName);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The crop is scaled to 720 by 720 and compressed at full JPEG quality
                        // into memory first, then written to the file in one call.
                        Bitmap bmp = AvatarLoader.resizeBitmap(bitmap, 720, 720);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        out.write(baos.toByteArray());
                        out.close();
                    } catch (FileNotFoundException e) {
                        Logger.info(TAG, "File not found: " + e.getMessage());
                        saveFailed = true;
                    } catch (IOException e) {
                        Logger.info(TAG, "Error accessing file: " + e.getMessage());
                        saveFailed = true;
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                Logger.info(TAG, "Error closing file: " + e.getMessage());
                            }
                        }
                    }
                }

                @Override
                protected void onTimeout() {
                    // Skipped once the activity is gone. Otherwise the dialog is dismissed before
                    // the result is set and the screen closes.
                    if (!destroyed) {
                        dismissProgressDialog();
                        Intent data = new Intent();
                        data.putExtra("path", imageInfo);
                        // A crop that could not be written goes back as cancelled.
                        setResult(saveFailed ? RESULT_CANCELED : RESULT_OK, data);
                        finish();
                    }
                }
            }.submit();
        }
    }
}
