package com.lorvelix.happy.pictures;

import static com.lorvelix.happy.pictures.PicturesTest.answer;
import static com.lorvelix.happy.pictures.PicturesTest.grid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lorvelix.entity.ImageInfo;
import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.test.SelectPicsTestActivity;
import com.lorvelix.happy.ui.activity.ImageCropActivity;
import com.lorvelix.happy.ui.activity.ImagePreviewActivity;
import com.lorvelix.happy.ui.activity.SelectPicturesActivity;
import com.lorvelix.happy.ui.activity.TeamCreationActivity;
import com.lorvelix.happy.ui.activity.TeamEditorActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The developer screen's picker, preview, crop and circle entries open their screens. */
public class PicsTestScreenTest extends AppTestCase {

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        Gallery.install();
        Gallery.addPhoto("a.jpg", 40, 30, 1000);
        Gallery.addPhoto("b.jpg", 30, 40, 2000);
        signIn("13800009201", "pw");
        SelectPicsTestActivity screen = Robolectric.buildActivity(SelectPicsTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectPicsTestActivity.class)).setup().get();
        click(screen, R.id.btn_preview);
        click(screen, R.id.btn_crop);
        assertNull("nothing picked, nothing to show", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        click(screen, R.id.btn_select_pics);
        SelectPicturesActivity picker = next(SelectPicturesActivity.class);
        assertEquals(1, picker.getIntent().getIntExtra("mode", -1));
        PicturesTest.confirm(picker, grid(picker, 2), 1, 2);
        answer(screen, picker);
        ArrayList<ImageInfo> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("imgs");

        click(screen, R.id.btn_preview);
        ImagePreviewActivity preview = next(ImagePreviewActivity.class);
        assertEquals("2 / 2", ((TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        click(screen, R.id.btn_crop);
        ImageCropActivity crop = next(ImageCropActivity.class);
        assertEquals(picked.get(0).mFilename, ((ImageInfo) crop.getIntent().getParcelableExtra("path")).mFilename);
        click(screen, R.id.btn_create_team);
        next(TeamCreationActivity.class);
        click(screen, R.id.btn_edit_team);
        next(TeamEditorActivity.class);
        click(screen, R.id.btn_select_pics);
        assertEquals("single pick the second time", 0, next(SelectPicturesActivity.class).getIntent().getIntExtra("mode", -1));
    }
}
