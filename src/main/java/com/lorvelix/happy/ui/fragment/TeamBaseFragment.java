/*
 * Shared screen logic for creating or editing a group: it inflates one layout, builds rounded
 * image-display options, and lets the user pick a cover from one of two sources. The first is a
 * grid of preset images copied from assets into a storage folder; the second is the picture picker
 * activity. onCreateViewLazy2 fixes the call order initData, initViews, initListeners,
 * initTeamData, and subclasses override these to fill the shared team object and wire the
 * right-hand action button. Every cover choice writes team.cover and refreshes the preview through
 * loadCover, while selectedIndex tracks which preset cell the grid adapter highlights.
 */
package com.lorvelix.happy.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvelix.entity.ImageInfo;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.SelectPicturesActivity;
import com.lorvelix.happy.ui.view.SimpleTextWatcher;
import com.lorvelix.util.AssetBitmapLoader;
import com.lorvelix.util.StorageUtils;
import com.lorvelix.network.http.data.GroupRequest;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.ui.fragment.LazyFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 此处给出创建群组和修改群组信息相通的ui处理流程.
 */

public abstract class TeamBaseFragment extends LazyFragment {

    protected ImageView leftImageView;
    protected TextView titleView, rightTextView;
    protected ImageView coverImageView;
    protected ImageView coverMaskView;
    protected EditText nameEditText;
    protected LinearLayout coverPanel;
    protected GridView coverGrid;
    protected Button cancelButton, selectPicsButton;
    
    /**
     * Request code passed to the picker and matched in onActivityResult; results with any other
     * code fall through to the default branch and are ignored.
     */
    private final int REQUEST_PICK = 0x65;     /* 选取本地图片 */

    protected String[] coverUrls;
    protected DisplayImageOptions displayOptions;
    protected CoverGridAdapter coverAdapter;
    protected GroupRequest teamRequester;
    /**
     * Grid position of the chosen preset cover; -1 means no cell is highlighted, which is also the
     * state after a picture comes back from the picker.
     */
    protected int selectedIndex = -1;

    /**
     * Group being built or edited; the action-button handlers in subclasses read its name and
     * cover when sending the request.
     */
    protected Group team;

    private View rootView;

    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_team_base, null, false);
        setContentView(rootView);

        // Shared by the preview, the mask and the grid cells: images are cached in memory and on
        // disk and drawn with rounded corners of radius 30.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedBitmapDisplayer(30))
                .build();

        // Created before initData so subclasses can fill it there; groupId -1 is the same "unknown
        // group" default the editor falls back to when the intent has no id.
        team = new Group();
        team.groupId = -1L;

        // Order matters: initViews reads coverUrls and team as set by initData, and initListeners
        // attaches to views that initViews looks up.
        initData();
        initViews();
        initListeners();
        initTeamData();
    }

    protected void initViews() {
        leftImageView = (ImageView) rootView.findViewById(R.id.iv_left);
        leftImageView.setImageResource(R.drawable.global_nav_btn_close_selector);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        rightTextView = (TextView) rootView.findViewById(R.id.tv_right_red);
        rightTextView.setVisibility(View.VISIBLE);
        coverImageView = (ImageView) rootView.findViewById(R.id.iv_team_cover);
        coverMaskView = (ImageView) rootView.findViewById(R.id.iv_cover_mask);
        nameEditText = (EditText) rootView.findViewById(R.id.et_team_name);
        coverPanel = (LinearLayout) rootView.findViewById(R.id.ll_set_team_cover);
        // The panel starts hidden and only appears when the cover image is tapped.
        coverPanel.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 0, 0, -coverPanel.getHeight());
        coverGrid = (GridView) coverPanel.findViewById(R.id.grid_view);
        cancelButton = (Button) coverPanel.findViewById(R.id.btn_cancel);
        selectPicsButton = (Button) coverPanel.findViewById(R.id.btn_select_pics);
        coverAdapter = new CoverGridAdapter();
        coverGrid.setAdapter(coverAdapter);

        // mask drawn over the cover image
        ImageLoader.getInstance().displayImage("drawable://2130837729",
                coverMaskView, displayOptions);
    }

    protected void initListeners() {
        // Close button: beforeFinish hides the keyboard first, then the activity finishes with a
        // bottom exit animation.
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beforeFinish();
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.ani_bottom_out);
            }
        });

        coverImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is dropped and the keyboard hidden before the panel opens; the grid is
                // refreshed so its highlight matches the current selectedIndex.
                nameEditText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE
                );
                imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                showCoverPanel();
                coverAdapter.notifyDataSetChanged();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCoverPanel();
            }
        });

        selectPicsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCoverPanel();
                // The picked pictures come back in onActivityResult under REQUEST_PICK.
                SelectPicturesActivity.startFromFragment(TeamBaseFragment.this, REQUEST_PICK, 0);
            }
        });

        nameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The action button is enabled only while the name is non-empty.
                rightTextView.setEnabled(s.length() > 0);
            }
        });

        nameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the EditText still handle the touch, so it gains focus as
                // usual after the panel closes.
                hideCoverPanel();
                return false;
            }
        });

        coverGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int index, long l) {
                if (index >= 0 || index < coverUrls.length) {
                    // Picking cell 2, for example, sets team.cover to coverUrls[2], redraws the
                    // preview, highlights cell 2 and closes the panel.
                    team.cover = coverUrls[index];

                    loadCover(team);
                    selectedIndex = index;
                    coverAdapter.notifyDataSetChanged();
                    hideCoverPanel();
                }
            }
        });
    }

    /**
     * A null team only logs a warning. Otherwise the preview is redrawn on the activity thread,
     * and the action button is re-enabled when a name is already typed, matching the text
     * watcher's rule.
     */
    protected void loadCover(final Group team) {
        if (team == null) {
            Log.w(tag, "updateTeamCover: get team info failed.");
            return;
        }
        runOnActivityThread(new Runnable() {
            @Override
            public void run() {
                if (coverImageView != null) {
                    ImageLoader.getInstance().displayImage(team.cover, coverImageView,
                            displayOptions);
                    if (nameEditText.getText().toString().length() > 0) {
                        rightTextView.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Fills coverUrls from the team cover folder, seeding it from assets when the folder exists
     * but is empty. Returns false when the folder path is missing, the folder does not exist, or
     * it still holds no files after seeding; a file count other than 8 only logs a warning.
     */
    protected boolean initData() {
        boolean isSuccess = true;
        String coversFolder = StorageUtils.getTeamCoverDir();
        if (coversFolder != null && coversFolder.length() > 0) {
            File coverFiles = new File(coversFolder);
            if (coverFiles.exists()) {
                if (coverFiles.list().length == 0) {
                    copyPresetCovers(coversFolder);
                }
                // Listed again after seeding so the files just written are included.
                coverUrls = coverFiles.list();
                if (coverUrls != null && coverUrls.length > 0) {
                    for (int i = 0; i < coverUrls.length; i++) {
                        coverUrls[i] = "file://" + coversFolder + coverUrls[i];
                    }
                    if (coverUrls.length != 8) {
                        Log.w(tag, "initData: invalid team cover size.");
                    }
                } else {
                    Log.e(tag, "initData: get team cover from ");
                    isSuccess = false;
                }
            } else {
                Log.e(tag, "initData: get team cover folder failed.");
                isSuccess = false;
            }
        } else {
            Log.e(tag, "initData: get team cover folder failed.");
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * First use: the folder takes the preset covers shipped in the assets' team_cover folder.
     */
    private void copyPresetCovers(String folder) {
        try {
            // Each asset under team_cover is decoded and saved under the same file name at quality
            // 100; an IOException stops the remaining copies and is only printed.
            for (String name : getSafeContext().getAssets().list("team_cover")) {
                StorageUtils.saveBitmap(AssetBitmapLoader.loadBitmap(getSafeContext(), "team_cover/" + name), folder + name, 100);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook run last in onCreateViewLazy2, after views and listeners exist.
     */
    protected abstract void initTeamData();

    /**
     * Subclasses decide what happens with a group after it has been saved.
     */
    protected abstract void openGroup(Group team);

    /**
     * Closes the soft keyboard left open by the name field before the activity finishes.
     */
    protected void beforeFinish() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE
        );
        imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
    }

    /**
     * Creates the GroupRequest on first use and reuses it for every later request.
     */
    protected GroupRequest getRequester() {
        if (teamRequester == null) {
            teamRequester = new GroupRequest();
        }

        return teamRequester;
    }

    protected void showCoverPanel() {
        // The visibility check keeps repeated calls from replaying the animation; hideCoverPanel
        // mirrors it, so listeners can call it even when the panel is already closed.
        if (coverPanel.getVisibility() != View.VISIBLE) {
            coverPanel.startAnimation(AnimationUtils.loadAnimation(getSafeContext(), R.anim.ani_bottom_fade_in));
            coverPanel.setVisibility(View.VISIBLE);
        }
    }

    protected void hideCoverPanel() {
        if (coverPanel.getVisibility() == View.VISIBLE) {
            coverPanel.startAnimation(AnimationUtils.loadAnimation(getSafeContext(), R.anim.ani_bottom_fade_out));
            coverPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICK:
                if (resultCode == Activity.RESULT_OK) {
                    if (data.hasExtra("imgs")) {
                        ArrayList<ImageInfo> imgs = data.getParcelableArrayListExtra("imgs");
                        if (imgs != null && imgs.size() > 0) {
                            Log.d(tag, "onActivityResult: get " + imgs.size() + " pictures.");
                            if (team == null) {
                                team = new Group();
                            }
                            team.cover = "file://" + imgs.get(0).mSquareName;
                            selectedIndex = -1;
                            loadCover(team);
                        }
                    }
                } else {
                    // A cancelled or failed pick only logs the result code; the previous cover
                    // stays.
                    Log.e(tag, "onActivityResult: select pictures failed: " + "code = " + resultCode);
                }
                break;
            default:
                break;
        }
    }

    // Adapters

    protected class CoverGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Backed directly by coverUrls, so a null array gives an empty grid.
            return coverUrls != null ? coverUrls.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return coverUrls != null ? coverUrls[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every cell is reset below, including clearing the selection
            // frame, so a reused cell never keeps an old highlight.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_team_cover,
                        parent,
                        false
                );
            }
            String url = (String) getItem(position);
            ImageView cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            ImageLoader.getInstance().displayImage(url, cover, displayOptions);

            if (position == selectedIndex) {
                convertView.findViewById(R.id.v_select_frame).setBackgroundResource(
                        R.drawable.circle_create_cover_sel);
            } else {
                convertView.findViewById(R.id.v_select_frame).setBackground(null);
            }

            return convertView;
        }
    }
}
