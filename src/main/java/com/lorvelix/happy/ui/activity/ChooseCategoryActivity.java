/*
 * Two-level picker for ware channels, where the same activity serves both levels. Launched without
 * a list extra (mode 1), it loads every channel through WareApi and splits the response into top
 * channels (parentChannelId "0") and a map from parent id to children. Tapping a top channel that
 * has children opens a second instance with that child list and title, using request code 601.
 * Tapping any other entry returns a one-element array under "category_data". When a child level
 * returns, the top level replies with [child, parent] and finishes. sourceMode selects the nav
 * icon and the exit animations.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.ChannelAdapter;
import com.lorvelix.happy.ui.view.BaseStubLinearLayout;
import com.lorvelix.network.http.data.WareApi;
import com.lorvelix.network.http.data.result.WareChannelInfo;
import com.lorvelix.network.http.data.result.WareChannelsResult;
import com.lorvelix.ui.activity.QDActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChooseCategoryActivity extends QDActivity implements View.OnClickListener {
    /**
     * Backing list for the adapter, filled from the server response in mode 1 or from the intent
     * extra in mode 2.
     */
    private ArrayList<WareChannelInfo> topChannels = new ArrayList<>();
    /**
     * Keyed by parent channelId. Every top channel gets an entry, even an empty one, so the tap
     * handler can look up its children. Filled only in mode 1.
     */
    private Map<String, ArrayList<WareChannelInfo>> subChannelMap = new HashMap<>();
    @AndroidView(R.id.iv_left)
    private ImageView closeButton;
    @AndroidView(R.id.tv_title)
    private TextView titleView;
    @AndroidView(R.id.recyclerview_category)
    private RecyclerView categoryRecyclerView;
    private ChannelAdapter categoryAdapter; // 分类列表适配器
    /**
     * Remembered when drilling down so onActivityResult can pair it with the child picked on the
     * next level.
     */
    private WareChannelInfo selectedParentChannel;
    /**
     * Stays 0 until onCreate checks for the list extra.
     */
    private int sourceMode = 0;// 1-一级分类（从服务器加载），2-二级分类（由上级传入列表）

    /**
     * Starts the picker with no extras, so the new instance runs in mode 1 and loads from the
     * server.
     */
    public static void start(QDActivity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChooseCategoryActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_category);
        AndroidAutowire.autowire(this, ChooseCategoryActivity.class);

        closeButton.setImageResource(R.drawable.global_nav_btn_close_selector);
        closeButton.setOnClickListener(this);

        titleView.setText(R.string.select_goods_category);
        categoryAdapter = new ChannelAdapter(this, topChannels);
        categoryAdapter.setOnItemClickListener(new BaseStubLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                WareChannelInfo channel = (WareChannelInfo) data;
                // Only a top channel with a non-empty child list drills down; an empty top channel
                // or any child channel falls through and is returned directly.
                if (channel.parentChannelId.equals("0")) {
                    ArrayList<WareChannelInfo> result = subChannelMap.get(channel.channelId);
                    if (result.size() > 0) {
                        selectedParentChannel = (WareChannelInfo) data;
                        // 有二级子级，进入二级分类列表
                        Intent intent = new Intent(ChooseCategoryActivity.this, ChooseCategoryActivity.class);
                        intent.putExtra("extra_title", channel.name);
                        // The child ArrayList is serializable, so it travels whole as an extra,
                        // and the next level shows it without another request.
                        intent.putExtra("extra_category_lsit", (Serializable) result);
                        startActivityForResult(intent, 601);
                        overridePendingTransition(R.anim.ani_right_in, R.anim.ani_left_out);
                        return;
                    }
                }

                Intent intent = new Intent();
                // The result is always an array: one element here, two when a child level's answer
                // is wrapped in onActivityResult.
                intent.putExtra("category_data", new WareChannelInfo[]{(WareChannelInfo) data});
                setResult(RESULT_OK, intent);
                finish();
                // Mode 1 slides out to the bottom; mode 2 slides right to reveal the parent level.
                if (sourceMode == 1) {
                    overridePendingTransition(0, R.anim.ani_bottom_out);
                } else {
                    overridePendingTransition(R.anim.ani_left_in, R.anim.ani_right_out);
                }
            }
        });
        categoryRecyclerView.setAdapter(categoryAdapter);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        categoryAdapter.notifyDataSetChanged();

        // The presence of this extra is the only thing that tells a child level apart from the top
        // level.
        ArrayList<WareChannelInfo> list = (ArrayList<WareChannelInfo>) getIntent().getSerializableExtra("extra_category_lsit");
        if (list != null) {
            topChannels.addAll(list);
            categoryAdapter.notifyDataSetChanged();
            sourceMode = 2;
            closeButton.setImageResource(R.drawable.global_nav_btn_back_selector);
        } else {
            // The load is asynchronous, so sourceMode is set before any result can arrive, and the
            // adapter is refreshed later from the callback.
            loadCategories();
            sourceMode = 1;
            closeButton.setImageResource(R.drawable.global_nav_btn_close_selector);
        }

        // The title extra replaces the default title only when it is non-empty, which is only when
        // a parent level launches this one.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("extra_title"))) {
            titleView.setText(getIntent().getStringExtra("extra_title"));
        }
    }

    /**
     * Requests all channels at once and builds both levels locally. Adapter updates and the error
     * toast are posted through runOnUiThread.
     */
    private void loadCategories() {
        WareApi wareApi = new WareApi();
        wareApi.getWareChannels(new NetCallback() {
            @Override
            public void onSuccess(Object result) {
                handleChannels((WareChannelsResult) result);
            }

            @Override
            public void onFailed(Object error) {
                showLoadError((String) error);
            }

            public void handleChannels(WareChannelsResult wareChannelsResult) {
                if (wareChannelsResult != null && wareChannelsResult.list != null) {
                    // Input order does not matter. Example: [B (parent A), A (parent "0")] first
                    // creates A→[B]; when A arrives, containsKey is true, so B's list is kept.
                    for (WareChannelInfo info : wareChannelsResult.list) {
                        if (info.parentChannelId.equals("0")) {
                            topChannels.add(info);
                            if (!subChannelMap.containsKey(info.channelId)) {
                                subChannelMap.put(info.channelId, new ArrayList<WareChannelInfo>());
                            }
                        } else {
                            if (!subChannelMap.containsKey(info.parentChannelId)) {
                                subChannelMap.put(info.parentChannelId, new ArrayList<WareChannelInfo>());
                            }
                            subChannelMap.get(info.parentChannelId).add(info);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            categoryAdapter.setChannels(topChannels);
                            categoryAdapter.notifyDataSetChanged();
                        }
                    });

                } else {
                    // A null result or null list takes the same error path as a network failure.
                    showLoadError("wareChannelsResult == null");
                }
            }

            public void showLoadError(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error text passed in is ignored; the user always sees the same fixed
                        // message.
                        showToast("获取商品分类列表失败" + "");
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                if (sourceMode == 1) {
                    overridePendingTransition(0, R.anim.ani_bottom_out);
                } else {
                    overridePendingTransition(R.anim.ani_left_in, R.anim.ani_right_out);
                }
                break;
        }
    }

    /**
     * super.onBackPressed finishes the activity first, and the transition override then replaces
     * the default exit animation according to the mode.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (sourceMode == 1) {
            overridePendingTransition(0, R.anim.ani_bottom_out);
        } else {
            overridePendingTransition(R.anim.ani_left_in, R.anim.ani_right_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 601 is the request code used when opening a child level, so only a child level's answer
        // is handled here.
        if (requestCode == 601) {
            if (resultCode == RESULT_OK) {
                // The array comes back as Object[], so each element is cast into a typed array. A
                // missing extra becomes an empty array and nothing happens. A cancelled child
                // leaves this level open.
                Object[] objList = (Object[]) data.getSerializableExtra("category_data");
                if (objList == null) {
                    objList = new Object[0];
                }
                WareChannelInfo[] result = new WareChannelInfo[objList.length];
                for (int i = 0; i < objList.length; i++) {
                    result[i] = (WareChannelInfo) objList[i];
                }
                if (result != null && result.length > 0 && selectedParentChannel != null) {
                    // Index 0 holds the picked child and index 1 its parent. The sheet then closes
                    // with the mode-1 bottom animation.
                    WareChannelInfo[] finalResult = new WareChannelInfo[2];
                    finalResult[0] = result[0];
                    finalResult[1] = selectedParentChannel;
                    Intent intent = new Intent();
                    intent.putExtra("category_data", finalResult);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(0, R.anim.ani_bottom_out);
                }

            }
        }
    }
}
