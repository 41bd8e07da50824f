/*
 * Test screen whose button handlers open the picture picker, the preview, crop, team editor and
 * team creation screens, and show several kinds of toast. It logs what each screen returns.
 * Results come back through onActivityResult, keyed by the request codes. A successful selection
 * replaces selectedImages and rebuilds previewPaths from each image's mSquareName, so preview and
 * crop do nothing until a selection has come back. Each selectPictures call flips the select mode
 * and passes the previous selection back to the picker.
 */
package com.lorvelix.happy.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lorvelix.entity.ImageInfo;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ImageCropActivity;
import com.lorvelix.happy.ui.activity.ImagePreviewActivity;
import com.lorvelix.happy.ui.activity.SelectPicturesActivity;
import com.lorvelix.happy.ui.activity.TeamCreationActivity;
import com.lorvelix.happy.ui.activity.TeamEditorActivity;
import com.lorvelix.happy.ui.dialog.GlobalToast;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.util.StorageUtils;
import com.lorvelix.ui.activity.QDActivity;

import java.util.ArrayList;

public class SelectPicsTestActivity extends QDActivity {

    Button selectButton;
    Button previewButton;

    /**
     * These values are compile-time constants, which lets them serve as case labels in
     * onActivityResult. The request codes that are handled must stay distinct, or results would go
     * to the wrong branch.
     */
    private final int selectRequestCode = 101;
    private final int previewRequestCode = 102;
    private final int cropRequestCode = 103;
    private final int editRequestCode = 104;
    private final int createRequestCode = 105;

    /**
     * Stays null until the first successful selection result. cropPictures checks for null and
     * empty before using it.
     */
    ArrayList<ImageInfo> selectedImages;
    /**
     * Refilled from each selection result and replaced outright by the list the preview screen
     * returns.
     */
    ArrayList<String> previewPaths = new ArrayList<String>();

    long editTeamId = -1;
    // 1 = multi select, 0 = single select
    int selectMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pics_test);
        bindViews();
    }

    private void bindViews() {
        selectButton = (Button)findViewById(R.id.btn_select_pics);
        previewButton = (Button)findViewById(R.id.btn_preview);
    }

    /**
     * Launches the picker in the current mode, with the arguments 9 and 1 as they stand and the
     * previous selection, then flips the mode. With mode 1, this call opens multi select and
     * leaves 0 for the next tap.
     */
    public void selectPictures(View view) {
        ToastHelper.showNormalToast(this, 0, selectMode == 1 ? "Multi Select Mode" : "Single Select Mode", 0, null);
        SelectPicturesActivity.startSelectPictures(this, selectRequestCode, selectMode, 9, 1, selectedImages);
        if(selectMode == 1) {
            selectMode = 0;
        } else {
            selectMode = 1;
        }
    }

    public void previewPictures(View view) {
        if(previewPaths != null && previewPaths.size() > 0) {
            Intent imgPreviewIntent = new Intent(this, ImagePreviewActivity.class);
            imgPreviewIntent.putStringArrayListExtra("imgs", previewPaths);
            // The preview opens on the middle item. With 5 paths, integer division gives position
            // 2; with 1 path it gives 0.
            imgPreviewIntent.putExtra("current_pos", previewPaths.size() / 2);
            startActivityForResult(imgPreviewIntent, previewRequestCode);
        } else {
            Log.w("SelectPicsTestActivity", "previewPictures: image is empty.");
        }
    }

    public void cropPictures(View view) {
        if(selectedImages != null && selectedImages.size() > 0) {
            Intent intent = new Intent(this, ImageCropActivity.class);
            // Only the first selected image goes to the crop screen, as a parcelable extra under
            // "path".
            intent.putExtra("path", selectedImages.get(0));
            startActivityForResult(intent, cropRequestCode);
        } else {
            Log.e("SelectPicsTestActivity", "cropPictures: image is empty");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In each branch only RESULT_OK counts as success, and data is read only there. Any other
        // result code is just logged.
        switch (requestCode) {
            case selectRequestCode: {
                if(resultCode == RESULT_OK) {
                    if(data.hasExtra("imgs")) {
                        selectedImages = data.getParcelableArrayListExtra("imgs");
                        if(selectedImages != null && selectedImages.size() > 0 ) {
                            Log.d("SelectPicsTestActivity", "onActivityResult: get " + selectedImages.size() + " pictures.");
                            // The list is cleared before it is refilled, so the preview shows only
                            // the latest selection and not earlier ones as well.
                            previewPaths.clear();
                            for (ImageInfo imageInfo : selectedImages) {
                                Log.d("SelectPicsTestActivity", "onActivityResult: get Picture: " + imageInfo.toString());
                                previewPaths.add(imageInfo.mSquareName);
                            }
                        }
                    }
                } else {
                    Log.e("SelectPicsTestActivity", "onActivityResult: select pictures failed: code = " + resultCode);
                }
                break;
            }
            case previewRequestCode: {
                if(resultCode == RESULT_OK) {
                    if(data.hasExtra("imgs")) {
                        // Whatever list the preview returns becomes the source for the next
                        // preview call.
                        previewPaths = data.getStringArrayListExtra("imgs");
                        if(previewPaths != null && previewPaths.size() > 0 ) {
                            Log.d("SelectPicsTestActivity", "onActivityResult: get " + previewPaths.size() + " pictures.");
                            for (String path : previewPaths) {
                                Log.d("SelectPicsTestActivity", "onActivityResult: get Picture: " + path);
                            }
                        }
                    }
                } else {
                    Log.e("SelectPicsTestActivity", "onActivityResult: preview pictures failed: code = " + resultCode);
                }
                break;
            }
            // The crop result is only logged, and selectedImages and previewPaths stay as they
            // were.
            case cropRequestCode: {
                if(resultCode == RESULT_OK) {
                    if(data.hasExtra("path")) {
                        Log.d("SelectPicsTestActivity", "onActivityResult: crop image = "
                        + data.getParcelableExtra("path"));
                    }
                } else {
                    Log.e("SelectPicsTestActivity", "onActivityResult: crop picture failed: code = " + resultCode);
                }
            }
        }
    }

    public void showNormalToast(View view){
        ToastHelper.showSuccessToast(view.getContext(), getString(R.string.str_successfully_delete), 0);
    }

    public void showWideToast(View view){
        ToastHelper.showErrorToast(view.getContext(), getString(R.string.str_error_phone_code) + '\n' + getString(R.string.str_input_again), 0);
    }

    public void showAnimateToast(View view) {
        final GlobalToast toast = GlobalToast.display(this, getResources().getDrawable(R.drawable.anim_loading), getString(R.string.str_error_phone_code));
        toast.show();

        Handler handler = toast.getHandler();
        // Posts eleven updates, for 0, 10, … 100 percent, each delayed by i*30 ms. The message
        // therefore goes from 000% at 0 ms to 100% at 3000 ms.
        for (int i = 0; i <= 100; i += 10) {
            final String message = String.format("Publice Progress : %03d%%", i);
            Log.d("SelectPicsTestActivity", message);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.setMessage(message);
                }
            }, i * 30);
        }
        // This message is queued at 3500 ms, after the last progress update at 3000 ms. What it
        // does is left to the toast's handler.
        handler.sendEmptyMessageDelayed(258, 3500L);
    }


    public void showEditTeam(View v) {
        TeamEditorActivity.start(this, editTeamId, "滑板", "file://" + StorageUtils.getImageDir() + "circle_cover_a.png");
    }

    public void showCreateTeam(View v) {
        TeamCreationActivity.start(this);
    }
}
