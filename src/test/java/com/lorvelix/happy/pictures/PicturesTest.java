package com.lorvelix.happy.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.entity.ImageInfo;
import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.goods.GoodsTestCase;
import com.lorvelix.happy.profile.Ui;
import com.lorvelix.happy.ui.activity.ImageCropActivity;
import com.lorvelix.happy.ui.activity.ImagePreviewActivity;
import com.lorvelix.happy.ui.activity.PublishGoodsActivity;
import com.lorvelix.happy.ui.activity.SelectPicturesActivity;
import com.lorvelix.happy.ui.adapter.PhotoPickerAdapter;
import com.lorvelix.util.link.UrlRouter;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The picture picker over the media store, the camera, crop, and preview with delete. */
public class PicturesTest extends AppTestCase {

    /** Hands the finished screen's result to the screen that started it. */
    public static void answer(Activity asker, Activity answered) {
        waitFor(answered.getLocalClassName() + " finished", answered::isFinishing);
        shadowOf(asker).receiveResult(answered.getIntent(), shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
    }

    /** Waits for the picker's grid to list the camera tile and count photos, laid out. */
    public static GridView grid(SelectPicturesActivity picker, int photos) {
        GridView grid = picker.findViewById(R.id.picker_images_gridview);
        waitFor("gallery listed", () -> grid.getAdapter().getCount() == photos + 1 && grid.getChildCount() > 0);
        return grid;
    }

    public static void tap(GridView grid, int position) {
        tappable(grid).performItemClick(grid.getChildAt(position), position, position);
    }

    /** Ticks the photos at these positions and confirms once their square copies are written. */
    static void confirm(SelectPicturesActivity picker, GridView grid, int... positions) {
        for (int position : positions) {
            tap(grid, position);
        }
        PhotoPickerAdapter photos = (PhotoPickerAdapter) grid.getAdapter();
        waitFor("square copies", () -> photos.selectedPhotos.stream().allMatch(p -> new File(p.mSquareName).exists()));
        click(picker, R.id.tv_right);
    }

    /** In the open crop screen, keeps the framed square; returns the crop screen. */
    public static ImageCropActivity crop() {
        ImageCropActivity crop = next(ImageCropActivity.class);
        waitFor("frame laid out", () -> crop.findViewById(R.id.crop_image).getWidth() > 0);
        click(crop, R.id.btn_right);
        return crop;
    }

    @Test
    public void pickTwoPreviewDeleteThenShootAndCrop() throws Exception {
        Gallery.install();
        Gallery.addPhoto("old.jpg", 40, 30, 1000);
        String newest = Gallery.addPhoto("new.jpg", 30, 40, 2000);
        UrlRouter.getInstance().openNativeUrl(Uri.parse("http://127.0.0.1/?qd_type=publish_goods"), signIn("13800009001", "pw"));
        PublishGoodsActivity publish = next(PublishGoodsActivity.class);
        RecyclerView pics = publish.findViewById(R.id.recyclerview_pics);

        click(publish, R.id.view_add_pic);
        SelectPicturesActivity picker = next(SelectPicturesActivity.class);
        confirm(picker, grid(picker, 2), 1, 2);
        answer(publish, picker);
        ArrayList<ImageInfo> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("imgs");
        assertEquals("newest first", newest, picked.get(0).mFilename);
        assertEquals("two pictures and the add tile", 3, pics.getAdapter().getItemCount());

        Ui.layOut(publish);
        GoodsTestCase.waitTicking("first picture shown", () -> pics.findViewHolderForAdapterPosition(0) != null);
        tappable(pics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_pic)).performClick();
        ImagePreviewActivity preview = next(ImagePreviewActivity.class);
        assertEquals("1 / 2", ((TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        click(preview, R.id.btn_delete);
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog);
        shadowOf(tappable(items)).performItemClick(0);
        assertEquals("1 / 1", ((TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        click(preview, R.id.btn_exit);
        answer(publish, preview);
        assertEquals(2, pics.getAdapter().getItemCount());

        click(publish, R.id.view_add_pic);
        picker = next(SelectPicturesActivity.class);
        tap(grid(picker, 2), 0);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Gallery.writeJpeg(shot, 60, 80);
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ImageCropActivity crop = crop();
        answer(picker, crop);
        answer(publish, picker);
        assertEquals(3, pics.getAdapter().getItemCount());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        ImageInfo cropped = shadowOf(crop).getResultIntent().getParcelableExtra("path");
        assertEquals(shot.getPath(), cropped.mFilename);
        BitmapFactory.decodeFile(cropped.mSquareName, size);
        assertEquals("a square crop of the shot", size.outWidth, size.outHeight);
    }

    /** Nine picks at most; a tick taken back is undone; a crop given up leaves the picker open. */
    @Test
    public void capUntickAndCropGivenUp() throws Exception {
        Gallery.install();
        for (int i = 0; i < 10; i++) {
            Gallery.addPhoto("p" + i + ".jpg", 20, 20, i);
        }
        UrlRouter.getInstance().openNativeUrl(Uri.parse("http://127.0.0.1/?qd_type=publish_goods"), signIn("13800009002", "pw"));
        click(next(PublishGoodsActivity.class), R.id.view_add_pic);
        SelectPicturesActivity picker = next(SelectPicturesActivity.class);
        GridView grid = grid(picker, 10);
        for (int i = 1; i <= 10; i++) {
            tap(grid, i);
        }
        assertEquals("最多允许9张", ShadowToast.getTextOfLatestToast());
        PhotoPickerAdapter photos = (PhotoPickerAdapter) grid.getAdapter();
        assertEquals(9, photos.selectedPhotos.size());
        for (int i = 9; i >= 1; i--) {
            tap(grid, i);
        }
        assertEquals(0, photos.selectedPhotos.size());
        assertFalse("nothing to confirm", picker.findViewById(R.id.tv_right).isShown());

        confirm(picker, grid, 10);
        ImageCropActivity crop = next(ImageCropActivity.class);
        click(crop, R.id.btn_left);
        answer(picker, crop);
        assertFalse(picker.isFinishing());
        assertEquals(1, photos.selectedPhotos.size());
    }
}
