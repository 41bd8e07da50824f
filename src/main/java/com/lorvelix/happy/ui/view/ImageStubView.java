/*
 * A photo picker panel with two modes: a grid of device images and, once one is tapped, a
 * horizontal strip for picking up to nine, plus a bottom tray of the picks. A background query
 * fills allImages, which the grid shows. A grid tap calls switchToSelectMode, which swaps the
 * layout manager, decoration, adapter and height of the same RecyclerView and opens the tray.
 * After that, each change goes through toggleSelected, which keeps selectedImages and the tray
 * adapter in step and restores the grid when the last pick is removed. Height changes and the send
 * action are reported through SelectionListener.
 */
package com.lorvelix.happy.ui.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvelix.engine.KeyHolder;
import com.lorvelix.entity.QdSize;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.SelectedImageAdapter;
import com.lorvelix.happy.adapter.ImageGridAdapter;
import com.lorvelix.happy.adapter.ImageSelectAdapter;
import com.lorvelix.happy.ui.model.CustomLinearLayoutManager;
import com.lorvelix.happy.ui.model.ItemKey;
import com.lorvelix.happy.ui.scroll.ImageLoadingScrollListener;
import com.lorvelix.happy.ui.tools.TransformUtils;
import com.lorvelix.happy.ui.view.greedo.GreedoLayoutManager;
import com.lorvelix.job.BackgroundTask;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.image.AvatarLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageStubView extends BaseStubLinearLayout implements View.OnClickListener{

    private static final String TAG = ImageStubView.class.getSimpleName();
    private RecyclerView imageRecycler;
    private TextView emptyView;
    private View bottomLayout;
    private RecyclerView bottomRecycler;
    private ImageView sendButton;

    private SelectedImageAdapter bottomAdapter;

    private UniformSpacingDecoration bottomDecoration;

    private LinearLayoutManager bottomLayoutManager;

    private ImageGridAdapter gridAdapter;

    private int lastClickedPosition;

    private ArrayList<ItemKey> allImages = new ArrayList<>();
    private List<ItemKey> selectedImages = new ArrayList<>();    //默认最多选择九张图片

    private GreedoLayoutManager greedoLayoutManager;
    private CustomLinearLayoutManager linearLayoutManager;
    private GridSpacingDecoration spacingDecoration;
    private EndSpacingDecoration selectedDecoration;

    private int bindLayoutHeight;

    private SelectionListener layoutChangedListener;



    /**
     * The order matters: initGridRecycler needs the views found by initViews, and loadImages fills
     * gridAdapter, so it runs last.
     */
    public ImageStubView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
        initGridRecycler();
        loadImages();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.image_stub_view_layout, this);
        imageRecycler = (RecyclerView) findViewById(R.id.image_recycler_view);
        emptyView = (TextView) findViewById(R.id.tv_empty_view);
        bottomLayout = findViewById(R.id.image_stub_select_bottom_layout);
        bottomRecycler = (RecyclerView) findViewById(R.id.image_bottom_recycler_view);
        sendButton = (ImageView) findViewById(R.id.select_btn_send);
    }


    private void initGridRecycler() {
        gridAdapter = new ImageGridAdapter(getContext());

        spacingDecoration = new GridSpacingDecoration(getContext());
        selectedDecoration = new EndSpacingDecoration(getContext());

        greedoLayoutManager = new GreedoLayoutManager(gridAdapter);
        greedoLayoutManager.setMaxRowHeight(DisplayUtils.dip2px(getContext(), 258));
        greedoLayoutManager.setColumnCount(2);

        imageRecycler.setOnScrollListener(new ImageLoadingScrollListener<>(true,true, ImageLoader.getInstance()));
        imageRecycler.addItemDecoration(spacingDecoration);
        imageRecycler.setLayoutManager(greedoLayoutManager);
        imageRecycler.setAdapter(gridAdapter);
        imageRecycler.setHasFixedSize(true);
        imageRecycler.setItemAnimator(new DefaultItemAnimator());
        imageRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);

        gridAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                // This only acts while nothing is selected; any tap in grid mode starts selection
                // mode with the tapped image as the first pick.
                if (selectedImages.isEmpty()) {
                    lastClickedPosition = position;
                    switchToSelectMode(position, (ItemKey) data);
                }

            }
        });
    }

    public void setBindLayoutHeight(int height) {
        this.bindLayoutHeight = height;
    }

    public void setOnLayoutManagerChangedListener(SelectionListener listener) {
        this.layoutChangedListener = listener;
    }

    /**
     * The position is the grid index of the tapped image. It is also its index in the strip,
     * because the strip's list is a copy of allImages in the same order.
     */
    private void switchToSelectMode(int position, ItemKey item) {

        // ArrayList.clone is shallow, so setting selected here also changes the ItemKey objects
        // held in allImages and shown by the grid.
        List<ItemKey> items = (List<ItemKey>) allImages.clone();
        for (ItemKey itemKey : items) {

            if(itemKey.equals(item)) itemKey.selected = true;
            else itemKey.selected = false;

        }

        final ImageSelectAdapter adapter = new ImageSelectAdapter(getContext());

        selectedImages.add(item);
        Logger.info(TAG, "mSelectedImages init size:" + (selectedImages.size()));

        // Each call creates a new strip layout manager and adapter, and the grid's manager and
        // adapter are kept for the return in toggleSelected.
        linearLayoutManager = new CustomLinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        imageRecycler.setLayoutManager(linearLayoutManager);
        imageRecycler.setHasFixedSize(true);
        // Fixes the strip height in pixels from a dp resource; toggleSelected sets it back to
        // WRAP_CONTENT.
        imageRecycler.getLayoutParams().height = DisplayUtils.dip2px(getContext(),
                getContext().getResources().getInteger(R.integer.linear_recycler_item_max_height));
        imageRecycler.setLayoutParams(imageRecycler.getLayoutParams());
        imageRecycler.setItemAnimator(new DefaultItemAnimator());
        imageRecycler.removeItemDecoration(spacingDecoration);
        imageRecycler.addItemDecoration(selectedDecoration);

        adapter.replaceItems(items);

        imageRecycler.setAdapter(adapter);
        imageRecycler.setPadding(0,0,0,DisplayUtils.dip2px(getContext(),3));

        if(position >= 0) linearLayoutManager.scrollToPosition(position);

        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {


                // Below nine picks, a tap flips the item's flag, and toggleSelected then adds or
                // removes it. For example, a tap on an unselected item with three picks makes
                // four.
                if (selectedImages.size() < 9) {

                    ItemKey key = (ItemKey) data;
                    if (key.selected) {
                        key.selected = false;          //原本是选中状态，更改为取消状态
                    } else {
                        //原本为未选中状态，更改为选中状态
                        lastClickedPosition = position;
                        key.selected = true;
                    }
                    adapter.notifyItemChanged(position);
                    toggleSelected(position, key);
                } else if (selectedImages.size() == 9) {
                    ItemKey key = (ItemKey) data;
                    if (key.selected) {     // 选中状态，就取消
                        key.selected = false;
                        adapter.notifyItemChanged(position);
                    }
                    toggleSelected(position, key);
                }

                Logger.info(TAG, "mSelectedImages size:" + (selectedImages.size()));

            }
        });

        // The tray must be expanded first, because initBottomRecycler does nothing unless
        // TransformUtils reports it expanded.
        TransformUtils.expand(bottomLayout);

        initBottomRecycler();

        if(layoutChangedListener != null) {

            // The reported height is the sum of three dp resources, converted to pixels once after
            // adding.
            int height = getContext().getResources().getInteger(R.integer.linear_recycler_item_max_height)
                    + getContext().getResources().getInteger(R.integer.bottom_and_linear_recycler_padding_height)
                    + getContext().getResources().getInteger(R.integer.bottom_linear_recycler_parent_view_height);
            layoutChangedListener.onLayoutHeightChanged(DisplayUtils.dip2px(getContext(), height));
        }

    }

    /**
     * Builds a new tray adapter over the current selectedImages each time selection mode starts.
     */
    private void initBottomRecycler() {

        if (TransformUtils.isExpanded(bottomLayout)) {
            if (bottomDecoration == null) {
                bottomDecoration = new UniformSpacingDecoration(getContext());
            }

            bottomAdapter = new SelectedImageAdapter(getContext());
            bottomLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            bottomRecycler.setLayoutManager(bottomLayoutManager);
            // The decoration object is reused across calls, so it is removed before it is added to
            // stop the spacing from stacking on repeated entries.
            bottomRecycler.removeItemDecoration(bottomDecoration);
            bottomRecycler.addItemDecoration(bottomDecoration);
            bottomRecycler.setHasFixedSize(true);
            bottomAdapter.replaceItems(selectedImages);
            bottomRecycler.setAdapter(bottomAdapter);

            sendButton.setOnClickListener(this);

            bottomAdapter.setListener(new OnItemClickListener() {

                @Override
                public void onItemClick(int position, Object data) {

                    try {
                        ItemKey item = (ItemKey) data;
                        // indexOf compares with equals, and -1 (item not found) is skipped, so a
                        // tray tap scrolls the strip to that image only when it is still in
                        // allImages.
                        int sourceDataPosition = allImages.indexOf(item);
                        Logger.info(TAG, "sourceDataPosition: >>> " + sourceDataPosition);

                        if(sourceDataPosition >= 0) linearLayoutManager.scrollToPosition(sourceDataPosition);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * An item already in selectedImages is removed. Otherwise it is added only while there are
     * fewer than nine. A removal that leaves the list empty returns the view to grid mode.
     */
    private void toggleSelected(int position, ItemKey item) {
        if(selectedImages.contains(item)){
            selectedImages.remove(item);

            bottomAdapter.removeItem(item);
            bottomAdapter.notifyDataSetChanged();           //执行了删除操作，以及移动操作
            // Scrolls the tray to its last item after a removal; the check skips this when the
            // tray is empty.
            if(bottomAdapter.getItemCount()-1 >= 0) bottomLayoutManager.scrollToPosition(bottomAdapter.getItemCount()-1);

            // Grid mode is rebuilt from the saved grid manager, decoration and adapter, with the
            // height set back to WRAP_CONTENT and no padding.
            if (selectedImages.isEmpty()) {
                // 切换到图片选择布局
                imageRecycler.setItemAnimator(new DefaultItemAnimator());
                imageRecycler.removeItemDecoration(selectedDecoration);
                imageRecycler.addItemDecoration(spacingDecoration);

                imageRecycler.setLayoutManager(greedoLayoutManager);

                imageRecycler.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

                imageRecycler.setLayoutParams(imageRecycler.getLayoutParams());
                imageRecycler.setPadding(0, 0, 0, 0);

                imageRecycler.setAdapter(gridAdapter);
                lastClickedPosition = position;
                if(position >= 0) greedoLayoutManager.scrollToPosition(position);

                TransformUtils.collapse(bottomLayout);

                // Reports the height set through setBindLayoutHeight, which stays 0 if that setter
                // was never called.
                if(layoutChangedListener != null) layoutChangedListener.onLayoutHeightChanged(bindLayoutHeight);

            }
        }else if(selectedImages.size() < 9){

            lastClickedPosition = position;
            selectedImages.add(item);
            bottomAdapter.addItem(item);
            if(bottomAdapter.getItemCount()-1 >= 0){
                // New picks are appended, so the inserted index is the last one, and the tray
                // scrolls to show it.
                bottomAdapter.notifyItemInserted(bottomAdapter.getItemCount()-1);
                bottomLayoutManager.scrollToPosition(bottomAdapter.getItemCount()-1);
            }

        }
    }

    public static class UniformSpacingDecoration extends RecyclerView.ItemDecoration {

        private Context context;

        public UniformSpacingDecoration(Context context) {
            this.context = context;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.top = 0;
            outRect.bottom = 0;
            outRect.left = DisplayUtils.dip2px(context, 4);
            outRect.right = DisplayUtils.dip2px(context, 4);
        }
    }

    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private Context context;

        public GridSpacingDecoration(Context context) {
            this.context = context;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.top = 0;
            outRect.bottom = DisplayUtils.dip2px(context, 3);

            // Items at odd adapter positions get 1.5dp on the left and even ones 1.5dp on the
            // right, so an even item followed by an odd one in the same row ends up 3dp apart. A
            // detached view gives position -1, and since -1 % 2 is -1 in Java it takes the else
            // branch.
            if (parent.getChildAdapterPosition(view) % 2 == 1) {
                outRect.left = DisplayUtils.dip2px(context, 1.5f);
                outRect.right = 0;

            } else {
                outRect.left = 0;
                outRect.right = DisplayUtils.dip2px(context, 1.5f);
            }
        }
    }

    public static class EndSpacingDecoration extends RecyclerView.ItemDecoration {

        private Context context;

        public EndSpacingDecoration(Context context) {
            this.context = context;
        }

        /**
         * Adds only a 3dp right gap after each strip item, with no offset on the left or top.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.top = 0;
            outRect.left =0;
            outRect.right = DisplayUtils.dip2px(context, 3);

        }
    }

    private void loadImages() {

        new BackgroundTask(){
            @Override
            protected void doInBackground() {
                Cursor cr = null;
                try {

                    // Asks MediaStore for JPEG and PNG images, sorted by date taken, newest first.
                    cr = getContext().getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "mime_type=? or mime_type=? or mime_type=?", new String[]{
                                    "image/jpeg", "image/png", "image/jpg"
                            }, "datetaken desc");
                    while (cr != null && cr.moveToNext()) {
                        String path = cr.getString(cr.getColumnIndex(MediaStore.Images.Media.DATA));
                        // Rows with an empty path, or whose measured size is not positive on both
                        // sides, are skipped. This way every ItemKey carries a usable size for the
                        // grid layout.
                        if (!TextUtils.isEmpty(path)) {
                            QdSize size = AvatarLoader.getImageSize(path);
                            if (size.width > 0 && size.height > 0) {
                                ItemKey item = new ItemKey();
                                KeyHolder engine = new KeyHolder();
                                // The file path is stored as the engine key; onClick later reads
                                // it back as the path to send.
                                engine.key = path;
                                item.engine = engine;
                                item.size = size;
                                item.selected = false;
                                allImages.add(item);
                            }
                        }


                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }finally {
                    // The cursor is closed even when reading throws, and any exception is only
                    // logged, so a partial allImages list can still be shown.
                    if(cr != null) cr.close();
                }
            }

            @Override
            protected void onTimeout() {
                super.onTimeout();

                // Shows the empty text when no image was collected, and otherwise hands allImages
                // to the grid adapter.
                if (allImages.isEmpty()) {
                    imageRecycler.setVisibility(GONE);
                    emptyView.setVisibility(VISIBLE);
                } else {
                    imageRecycler.setVisibility(VISIBLE);
                    emptyView.setVisibility(GONE);

                    gridAdapter.replaceItems(allImages);
                    gridAdapter.notifyDataSetChanged();
                }

            }
        }.submit();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.select_btn_send:
            {
            	// Collects the stored file path of each pick, in selection order, and passes the
            	// list to the listener if one is set.
            	List<String> paths = new ArrayList<>();

            	for (ItemKey key : selectedImages) {
                    paths.add(key.engine.key);
                }

                if(layoutChangedListener != null) layoutChangedListener.onImagesSent(paths);
            }

            break;
        }
    }

    /**
     * onLayoutHeightChanged gets the panel's new pixel height when the mode changes; onImagesSent
     * gets the picked file paths.
     */
    public interface SelectionListener {
        void onLayoutHeightChanged(int height);
        void onImagesSent(List<String> imagesPath);
    }
}
