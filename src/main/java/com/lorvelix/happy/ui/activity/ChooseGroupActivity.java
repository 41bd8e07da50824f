/*
 * Multi-select list of groups, received and returned under EXTRA_LIST. Row 0 acts as a select-all
 * switch for the rest. Each entity's state is 1 (selected), -1 (unselected) or 0; taps never
 * change a 0, and enabling the right button counts 0 like 1. The right button returns the same
 * list with its states updated in place; the close icon finishes without a result.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.lorvelix.entity.GroupChooseEntity;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.GroupChooseAdapter;
import com.lorvelix.happy.ui.view.BaseStubLinearLayout;
import com.lorvelix.ui.activity.QDActivity;

import java.util.ArrayList;

/**
 * 选择分组集合
 */
public class ChooseGroupActivity extends QDActivity implements View.OnClickListener {

    @AndroidView(R.id.iv_left)
    private ImageView closeButton;

    @AndroidView(R.id.tv_title)
    private TextView titleView;

    @AndroidView(R.id.tv_right)
    private TextView rightButton;

    @AndroidView(R.id.recyclerview)
    private RecyclerView recyclerView;

    private GroupChooseAdapter groupAdapter;
    private ArrayList<GroupChooseEntity> groupList;

    /**
     * The same key reads the incoming list and writes the result, so the caller gets back the list
     * it sent.
     */
    public static String EXTRA_LIST = "list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_group);
        getTintManager().setStatusBarTintResource(R.color.white);
        setStatusBarDarkMode();
        AndroidAutowire.autowire(this, ChooseGroupActivity.class);
        closeButton.setImageResource(R.drawable.global_nav_btn_close_selector);
        titleView.setText(R.string.fanwei);
        rightButton.setVisibility(View.VISIBLE);
        // The list must be present: it is used directly by the adapter and by the state loops, and
        // it is changed in place.
        groupList = (ArrayList<GroupChooseEntity>) getIntent().getSerializableExtra(EXTRA_LIST);
        groupAdapter = new GroupChooseAdapter(this, groupList);
        recyclerView.setAdapter(groupAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        groupAdapter.setOnItemClickListener(new BaseStubLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                // Tapping row 0 flips every non-zero row, row 0 included. Example: [1, 1, 0, 1]
                // becomes [-1, -1, 0, -1]; tapping again restores [1, 1, 0, 1].
                if (position == 0) {
                    if (groupList.get(0).state == 1) {
                        for (int i = 0; i < groupList.size(); i++) {
                            if (groupList.get(i).state != 0)
                                groupList.get(i).state = -1;
                        }
                    } else {
                        for (int i = 0; i < groupList.size(); i++) {
                            if (groupList.get(i).state != 0)
                                groupList.get(i).state = 1;
                        }
                    }
                    groupAdapter.notifyDataSetChanged();
                } else {
                    // Rows in state 0 ignore taps entirely, and the button state is not
                    // recomputed.
                    if (groupList.get(position).state == 0) return;
                    if (groupList.get(position).state == 1) {
                        groupList.get(position).state = -1;
                        groupAdapter.notifyItemChanged(position);
                        // Clearing any single row also clears the select-all row.
                        if (groupList.get(0).state == 1) {
                            groupList.get(0).state = -1;
                            groupAdapter.notifyItemChanged(0);
                        }
                    } else {
                        groupList.get(position).state = 1;
                        groupAdapter.notifyItemChanged(position);
                        // The scan starts at 1 to skip row 0, and rows in state 0 do not block it.
                        // Example: [-1, 1, 0, -1] with row 3 tapped leaves no -1 after row 0, so
                        // row 0 becomes 1.
                        boolean isAll = true;
                        for (int i = 1; i < groupList.size(); i++) {
                            if (groupList.get(i).state == -1) {
                                isAll = false;
                                break;
                            }
                        }
                        if (isAll) {
                            groupList.get(0).state = 1;
                            groupAdapter.notifyItemChanged(0);
                        }
                    }
                }
                updateRightButtonState();
            }
        });
        updateRightButtonState();
        closeButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * 更新右上角按钮状态
     */
    private void updateRightButtonState() {
        // Counts every row in state 1 or 0, row 0 included. The button is disabled only when all
        // rows are -1.
        int count = 0;
        for (GroupChooseEntity entity : groupList) {
            if (entity.state == 1 || entity.state == 0) {
                count++;

            }
        }
        if (count > 0) {

            rightButton.setEnabled(true);
        } else {
            rightButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                overridePendingTransition(0, R.anim.ani_bottom_out);
                break;
            case R.id.tv_right:
                Intent intent = new Intent();
                // Returns the list object this screen edited, with each row's final state.
                intent.putExtra(EXTRA_LIST, groupList);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(0, R.anim.ani_bottom_out);
                break;
        }
    }
}
