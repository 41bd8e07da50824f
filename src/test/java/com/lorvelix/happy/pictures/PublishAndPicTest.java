package com.lorvelix.happy.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.PicActivity;
import com.lorvelix.happy.ui.activity.PublishMainActivity;
import com.lorvelix.happy.ui.activity.SelectWishPersionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Two screens nothing opens, reached by their manifest entries: the publish pager and the one-picture view. */
public class PublishAndPicTest extends AppTestCase {

    /** The ware tab lists the media store; the wish tab, tapped, turns the pager to the wish form, whose role row opens the role list. */
    @Test
    public void publishPagerListsPhotosAndSwitchesToTheWishForm() throws Exception {
        Gallery.install();
        Gallery.addPhoto("ware.jpg", 30, 30, 1000);
        signIn("13800009101", "pw");
        PublishMainActivity publish = Robolectric.buildActivity(PublishMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishMainActivity.class)).setup().get();
        GridView grid = publish.findViewById(R.id.picker_images_gridview);
        waitFor("photo and camera tile listed", () -> grid.getAdapter().getCount() == 2);
        assertTrue(publish.findViewById(R.id.tab_ware).isSelected());

        click(publish, R.id.tab_wish);
        ViewPager pager = publish.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(publish.findViewById(R.id.tab_wish).isSelected());
        assertFalse(publish.findViewById(R.id.tab_ware).isSelected());
        endPageTurn(pager);
        tappable(publish.findViewById(R.id.ll_name)).performClick();
        next(SelectWishPersionActivity.class);
        waitQuiet();
    }

    /** The picture named by the "path" extra is loaded into the view. */
    @Test
    public void picShowsThePathsPicture() throws Exception {
        Gallery.install();
        String path = Gallery.addPhoto("shown.jpg", 40, 20, 1000);
        PicActivity pic = Robolectric.buildActivity(PicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PicActivity.class).putExtra("path", "file://" + path)).setup().get();
        ImageView image = pic.findViewById(R.id.image);
        waitFor("picture loaded", () -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
