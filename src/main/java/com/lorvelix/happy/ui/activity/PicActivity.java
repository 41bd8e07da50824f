/*
 * Shows one image full-screen: the intent's path extra is handed to Universal Image Loader's
 * singleton, which displays it in the layout's image view.
 */
package com.lorvelix.happy.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.lorvelix.happy.R;
import com.lorvelix.ui.activity.QDActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PicActivity extends QDActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_pager_image_normal);
        ImageView img = (ImageView) findViewById(R.id.image);
        String path = getIntent().getStringExtra("path");
        ImageLoader.getInstance().displayImage(path, img);
    }
}
