/*
 * Builds a goods listing (name, description, ordered pictures, start price in beans, duration in
 * days, category and visibility scope) and either publishes it as new or saves edits to a WareInfo
 * passed in the intent. onCreate autowires the views, builds the form, starts loading scope
 * entries, and then fills the form from intent extras. Picture picking, category and scope choices
 * come back through onActivityResult request codes. picList is the shared state behind the picture
 * strip, the publish-button rule, the add-picture tile and the upload step. Publishing first
 * uploads local pictures through MediaFileEngine, and only when that completes calls WareApi to
 * publish or update, with a progress dialog that the result callbacks dismiss.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.entity.GroupChooseEntity;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.session.GroupCache;
import com.lorvelix.session.UserSession;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.PublishPicAdapter;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.StorageUtils;
import com.lorvelix.network.http.data.WareApi;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.InviteCompany;
import com.lorvelix.network.http.data.result.WareChannelInfo;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.network.http.data.result.WarePublishResult;
import com.lorvelix.transfer.upload.UploadManager;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.QdProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Works in publish mode when wareInfo is null and in edit mode otherwise. Edit mode relabels the
 * title bar, locks the scope row, and locks the price row when the ware already has buyers.
 */
public class PublishGoodsActivity extends QDActivity implements View.OnClickListener {

    @AndroidView(R.id.iv_left)
    private ImageView leftIcon;
    @AndroidView(R.id.tv_title)
    private TextView titleText;
    @AndroidView(R.id.tv_right_red)
    private TextView rightText;

    @AndroidView(R.id.et_goods_name)
    private EditText goodsNameEdit;
    @AndroidView(R.id.recyclerview_pics)
    private RecyclerView picsRecycler;
    @AndroidView(R.id.view_add_pic)
    private View addPicView;
    @AndroidView(R.id.et_goods_disc)
    private EditText descEdit;

    @AndroidView(R.id.layout_price)
    private View priceLayout;
    @AndroidView(R.id.layout_duration)
    private View durationLayout;
    @AndroidView(R.id.layout_category)
    private View categoryLayout;

    @AndroidView(R.id.layout_input)
    private View inputLayout;
    @AndroidView(R.id.et_start_price)
    private EditText startPriceEdit;
    @AndroidView(R.id.iv_price_icon)
    private ImageView priceIcon;

    @AndroidView(R.id.layout_groups)
    private View groupsLayout;

    /**
     * These are found in initViews by searching inside each row layout, because all four included
     * rows use the same tv_selected_value and tv_label ids.
     */
    private TextView priceValue;
    private TextView durationValue;
    private TextView categoryValue;
    private TextView groupsValue;

    /**
     * picList is mutated in place and never reassigned after initViews, so picAdapter keeps
     * showing it. Its order is the display order and the upload order.
     */
    private PublishPicAdapter picAdapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<ImageInfo> picList;

    /**
     * Both dialogs are built on first use and reused afterwards, so their listeners are attached
     * only once.
     */
    private Dialog exitDialog;
    private Dialog durationDialog;

    /**
     * Holds the parent category from the chooser. While null, publishing sends an empty channel
     * array and updating leaves wareInfo.channel_ids untouched.
     */
    private WareChannelInfo channelInfo;
    /**
     * These are the defaults sent when the user never changes price or duration. fillEditForm
     * overwrites them from the edited ware.
     */
    private int durationDays = 2;
    private int priceBeans = 1; // 最低价格1金豆

    private ArrayList<String> durationOptions = new ArrayList<>();
    /**
     * Rebuilt by loadGroups and replaced wholesale by the scope chooser result, so it can hold
     * either the locally built list or the chooser's copy.
     */
    private ArrayList<GroupChooseEntity> groupEntities = new ArrayList<>();

    // 编辑的时候这个对象
    private WareInfo wareInfo;
    /**
     * Created on the first publish and reused. Every upload failure and API result path dismisses
     * it.
     */
    private QdProgressDialog progressDialog;

    /**
     * Starts a new listing by going through startEdit with no ware.
     */
    public static void start(Context context) {
        startEdit(context, null);
    }

    /**
     * Keeps the caller's extras, for example an "imgs" picture list that onCreate adds as the
     * initial pictures.
     */
    public static void startWithIntent(Intent intent, Context context) {
        intent.setClass(context, PublishGoodsActivity.class);
        context.startActivity(intent);
    }

    /**
     * With a null wareInfo the extra is read back as null in onCreate, which selects publish mode.
     */
    public static void startEdit(Context context, WareInfo wareInfo) {
        Intent intent = new Intent(context, PublishGoodsActivity.class);
        intent.putExtra("extra_ware_info", wareInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_goods);
        getTintManager().setStatusBarTintResource(R.color.white);
        setStatusBarDarkMode();

        // Autowiring must run before initViews because it fills the @AndroidView fields that
        // initViews uses. The duration strings are loaded before the duration dialog can be built
        // from them.
        AndroidAutowire.autowire(this, PublishGoodsActivity.class);
        Collections.addAll(durationOptions, getResources().getStringArray(R.array.duration_list));
        initViews();
        loadGroups();

        // The extras are read only after initViews, because picList and picAdapter are created
        // there, and both addPicturesFromIntent and fillEditForm write into them.
        if (getIntent() != null) {
            wareInfo = (WareInfo) getIntent().getSerializableExtra("extra_ware_info");

            if (getIntent().getExtras().containsKey("imgs")) {
                addPicturesFromIntent(getIntent());
            }
        }

        if (wareInfo != null) {
            // 编辑界面
            durationLayout.setEnabled(true);
            durationValue.setEnabled(true);

            titleText.setVisibility(View.VISIBLE);
            titleText.setText(R.string.edit);
            rightText.setText(R.string.save);

            // Runs after any intent pictures were added, so edited-ware thumbnails are appended
            // after them.
            fillEditForm();

            // 使用范围不可修改
            groupsLayout.findViewById(R.id.tv_enable).setVisibility(View.VISIBLE);
            groupsLayout.setEnabled(false);
            groupsValue.setEnabled(false);
        }
    }

    /**
     * 将商品信息填入表单
     */
    private void fillEditForm() {
        // Price and days are shown as bare numbers, without the unit suffix that initViews and the
        // choosers add. durationDays comes from parsing set_expire_days.
        goodsNameEdit.setText(wareInfo.title);
        descEdit.setText(wareInfo.intro);
        priceValue.setText(String.valueOf(wareInfo.set_start_price));
        durationValue.setText(wareInfo.set_expire_days);
        priceBeans = wareInfo.set_start_price;
        durationDays = Integer.valueOf(wareInfo.set_expire_days);

        // 如果还有人认购就不能编辑价格
        priceLayout.findViewById(R.id.tv_enable).setVisibility(wareInfo.buy_count == 0 ? View.GONE : View.VISIBLE);
        priceLayout.setEnabled(wareInfo.buy_count == 0);
        priceValue.setEnabled(wareInfo.buy_count == 0);

        // 图片
        for (String picUrl : wareInfo.pics) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.mSquareName = MediaFileEngine.getThumbnailUrl(picUrl, DisplayUtils.dp2px(this, 90.0F), "moment");
            picList.add(imageInfo);
        }
        picAdapter.notifyDataSetChanged();

        // 右上角发布可用
        rightText.setEnabled(true);
    }

    /**
     * Sets up the title bar, the four option rows, the draggable picture strip, the inline price
     * panel and the watchers. The publish button starts disabled until a name and a picture exist.
     */
    private void initViews() {
        leftIcon.setImageResource(R.drawable.global_nav_btn_close_selector);
        leftIcon.setOnClickListener(this);
        titleText.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setEnabled(false);
        rightText.setOnClickListener(this);

        addPicView.setOnClickListener(this);

        priceValue = (TextView) priceLayout.findViewById(R.id.tv_selected_value);
        durationValue = (TextView) durationLayout.findViewById(R.id.tv_selected_value);
        categoryValue = (TextView) categoryLayout.findViewById(R.id.tv_selected_value);
        groupsValue = (TextView) groupsLayout.findViewById(R.id.tv_selected_value);

        ((TextView) priceLayout.findViewById(R.id.tv_label)).setText(R.string.auction_start_price);
        ((TextView) durationLayout.findViewById(R.id.tv_label)).setText(R.string.auction_duration);
        ((TextView) categoryLayout.findViewById(R.id.tv_label)).setText(R.string.category);
        ((TextView) groupsLayout.findViewById(R.id.tv_label)).setText(R.string.fanwei);

        // The strip is horizontal, and attachDragHelper adds long-press reordering to it.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        picsRecycler.setLayoutManager(layoutManager);
        picList = new ArrayList<>();
        picAdapter = new PublishPicAdapter(this, picList);
        picsRecycler.setAdapter(picAdapter);
        attachDragHelper(picsRecycler);

        priceValue.setEnabled(true);
        priceValue.setText(priceBeans + " 豆");
        durationValue.setEnabled(true);
        durationValue.setText(durationDays + " 天");
        categoryValue.setEnabled(false);
        categoryValue.setText(R.string.plz_select_category);
        groupsValue.setEnabled(true);
        groupsValue.setText("全部");
        priceLayout.setOnClickListener(this);
        inputLayout.setOnClickListener(this);

        // The hint matches the 1 to 99 range that both price commit paths keep.
        startPriceEdit.setHint("1~99");
        startPriceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Commits the price on the IME done action or on an Enter key. The same logic is
                // repeated in the layout_input click branch.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    int price;
                    // An empty field, "0" or "00" resets both the field and the shown value to 1
                    // bean. priceBeans is not touched here, so it keeps its last value, which
                    // starts at 1.
                    if (TextUtils.isEmpty(startPriceEdit.getText().toString()) || startPriceEdit.getText().toString().equals("0") || startPriceEdit.getText().toString().equals("00")) {
                        priceValue.setText("1 豆");
                        startPriceEdit.setText("1");
                    } else {
                        // For example, "05" parses to 5: the row shows "05 豆" and priceBeans
                        // becomes 5. A parse failure sets the local price to 99.
                        String str = startPriceEdit.getText().toString().trim();
                        try {
                            price = Integer.valueOf(str);
                        } catch (Exception e) {
                            e.printStackTrace();
                            price = 99;
                        }
                        if (price > 99) {
                            startPriceEdit.setText("99");
                        }
                        priceValue.setText(startPriceEdit.getText() + " 豆");
                        priceValue.setEnabled(true);
                        priceBeans = Integer.valueOf(startPriceEdit.getText().toString());
                    }
                    // Hides the keyboard using the window token of the currently focused view,
                    // then closes the input panel.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    inputLayout.setVisibility(View.GONE);

                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
        startPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Switches the bean icon variant according to whether the field has any text.
                if (s.length() > 0) {
                    priceIcon.setImageResource(R.drawable.publish_icon_bean_b);
                } else {
                    priceIcon.setImageResource(R.drawable.publish_icon_bean_g);
                }
            }
        });

        // Limits input to two characters, the length of "99".
        startPriceEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(String.valueOf(99).length())});
        durationLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        groupsLayout.setOnClickListener(this);

        goodsNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The publish button is enabled only with a non-empty name and at least one
                // picture. The same rule is repeated wherever picList changes.
                if (s.length() > 0 && picList.size() > 0) {
                    rightText.setEnabled(true);
                } else {
                    rightText.setEnabled(false);
                }
            }
        });
    }

    /**
     * Adds long-press horizontal dragging for picture tiles only. Swiping is off, and positions at
     * or after picList.size() (the trailing add tile) can neither move nor be a drop target.
     */
    private void attachDragHelper(RecyclerView recyclerView) {
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (viewHolder.getAdapterPosition() < picList.size()) {
                    int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    // + 图标不准拖动
                    return makeMovementFlags(0, 0);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

                // Adjacent swaps shift the items in between. For example, moving 1 to 3 swaps
                // (1,2) and then (2,3), so the dragged item lands at 3 and the old items 2 and 3
                // move to 1 and 2.
                if (target.getAdapterPosition() < picList.size()) {
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();

                    if (fromPosition < toPosition) {
                        for (int i = fromPosition; i < toPosition; i++) {
                            Collections.swap(picList, i, i + 1);
                        }
                    } else {
                        for (int i = fromPosition; i > toPosition; i--) {
                            Collections.swap(picList, i, i - 1);
                        }
                    }
                    // Only the moved range is notified, so the drag animation continues without a
                    // full rebind.
                    picAdapter.notifyItemMoved(fromPosition, toPosition);
                    return true;
                } else {
                    // + 图标不准拖动
                    return false;
                }
            }

            // Left empty because the swipe flags are always 0.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

                // Enlarges the tile while it is dragged. clearView restores the scale once the
                // drag ends.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder.itemView.setScaleX(1.1f);
                    viewHolder.itemView.setScaleY(1.1f);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setScaleX(1f);
                viewHolder.itemView.setScaleY(1f);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }
        });

        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Passes the current picture count as selected_size. The chosen pictures come back under
     * request code 4001.
     */
    public void openPicturePicker() {
        Intent intent = new Intent(this, SelectPicturesActivity.class);
        intent.putExtra("selected_size", picList.size());
        startActivityForResult(intent, 4001);
        overridePendingTransition(R.anim.ani_bottom_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 4001 and 4004 return picture lists for addPicturesFromIntent. Cancelling 4001
        // leaves the form as is, while cancelling 4004 closes this screen with the bottom
        // slide-out animation.
        if (requestCode == 4001 || requestCode == 4004) {
            if (resultCode == RESULT_OK) {
                addPicturesFromIntent(data);
            } else {
                if (requestCode == 4004) {
                    finish();
                    overridePendingTransition(0, R.anim.ani_bottom_out);
                }
            }
        } else if (requestCode == 4002) {
            if (resultCode == RESULT_OK) {
                // The category result is an Object array cast element by element: element 0 is the
                // parent kept in channelInfo, and an optional element 1 is shown as "child —
                // parent". An empty array keeps any earlier channelInfo.
                Object[] categoryList = (Object[]) data.getSerializableExtra("category_data");
                if (categoryList == null) {
                    categoryList = new Object[0];
                }
                WareChannelInfo[] categoryInfo = new WareChannelInfo[categoryList.length];
                for (int i = 0; i < categoryList.length; i++) {
                    categoryInfo[i] = (WareChannelInfo) categoryList[i];
                }

                if (categoryInfo.length > 0) {
                    channelInfo = categoryInfo[0];
                }

                if (channelInfo != null) {
                    categoryValue.setEnabled(true);
                    if (categoryInfo.length > 1) {
                        WareChannelInfo childCategory = categoryInfo[1];
                        if (childCategory != null) {
                            categoryValue.setText(childCategory.name + " — " + channelInfo.name);
                        } else {
                            categoryValue.setText(channelInfo.name);
                        }
                    } else {
                        categoryValue.setText(channelInfo.name);
                    }
                }
            }
        } else if (requestCode == 4003) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> imgs = data.getStringArrayListExtra("imgs");
                // Only a shrunken list is handled. The kept entries are the picList items whose
                // mSquareName equals one of the returned strings, in picList order. A list of
                // equal length changes nothing.
                if (imgs.size() < picList.size()){
                    // 删除了图片
                    ArrayList<ImageInfo> tempImgList = new ArrayList<>();
                    for (ImageInfo imageInfo : picList) {
                        for (String img : imgs){
                            if (img.equals(imageInfo.mSquareName)) {
                                tempImgList.add(imageInfo);
                            }
                        }
                    }
                    picList.clear();
                    picList.addAll(tempImgList);
                    picAdapter.notifyDataSetChanged();

                    if (goodsNameEdit.getText().length() > 0 && picList.size() > 0){
                        rightText.setEnabled(true);
                    } else {
                        rightText.setEnabled(false);
                    }

                    // Posted so the check runs after the strip has laid out the new items. The add
                    // view appears when the last adapter item is not fully visible and there are
                    // fewer than 9 pictures.
                    picsRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            int lastVisibleItemPosition =
                                    layoutManager.findLastCompletelyVisibleItemPosition();
                            if (lastVisibleItemPosition < picAdapter.getItemCount() - 1 && picList.size() < 9) {
                                // + 号未显示
                                addPicView.setVisibility(View.VISIBLE);
                            } else {
                                addPicView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        } else if (requestCode == 4005){
            if (resultCode == RESULT_OK){
                // The chooser's list replaces groupEntities. The label reads "全部" when the first
                // entry's state is 1 and falls back to the mixed-selection label otherwise.
                groupEntities = (ArrayList<GroupChooseEntity>) data.getSerializableExtra(ChooseGroupActivity.EXTRA_LIST);

                if (groupEntities != null && groupEntities.get(0).state == 1) {
                    groupsValue.setEnabled(true);
                    groupsValue.setText("全部");
                } else {
                    groupsValue.setText("我选的公司和圈子");
                }
            }
        }
    }

    private void addPicturesFromIntent(Intent data) {
        ArrayList<ImageInfo> imgs = data.getParcelableArrayListExtra("imgs");
        if (imgs != null) {
            for (ImageInfo info : imgs) {
                if (!info.mSquareName.contains("http://") && !info.mSquareName.contains("file://")) {
                    info.mSquareName = "file://" + info.mSquareName;
                }
            }
            picList.addAll(imgs);
        }

        picAdapter.notifyDataSetChanged();
        if (goodsNameEdit.getText().length() > 0 && picList.size() > 0) {
            rightText.setEnabled(true);
        } else {
            rightText.setEnabled(false);
        }

        // Posted so the visibility check and the scroll run after layout. Scrolling to the last
        // adapter item brings the newly added pictures and the add tile into view.
        picsRecycler.post(new Runnable() {
            @Override
            public void run() {
                int lastVisibleItemPosition =
                        layoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisibleItemPosition < picAdapter.getItemCount() - 1 && picList.size() < 9) {
                    // + 号未显示
                    addPicView.setVisibility(View.VISIBLE);
                } else {
                    addPicView.setVisibility(View.GONE);
                }

                picsRecycler.smoothScrollToPosition(picAdapter.getItemCount() - 1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Any name, description or picture makes closing ask for confirmation. The confirm
                // button finishes, and cancel only dismisses.
                if (!isContentEmpty()) {
                    if (exitDialog == null) {
                        exitDialog = DialogUtils.generateDialog(this, getString(R.string.is_exit_edit), getString(R.string.exit), getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitDialog.dismiss();
                                finish();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitDialog.dismiss();
                            }
                        });
                    }
                    exitDialog.show();
                } else {
                    finish();
                }
                break;
            case R.id.tv_right_red:
                publishWare();
                break;
            case R.id.view_add_pic:
                openPicturePicker();
                break;
            case R.id.layout_price:
                // 输入金额界面
                inputLayout.setVisibility(View.VISIBLE);
                startPriceEdit.requestFocus();
                // Selecting the whole current value means the first typed digit replaces it.
                startPriceEdit.setSelection(0, startPriceEdit.getText().length());
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(startPriceEdit, 0);
                break;
            // Tapping the open panel commits the price the same way as the IME done action.
            case R.id.layout_input:
                int price;
                if (TextUtils.isEmpty(startPriceEdit.getText().toString()) || startPriceEdit.getText().toString().equals("0") || startPriceEdit.getText().toString().equals("00")) {
                    priceValue.setText("1 豆");
                    startPriceEdit.setText("1");
                } else {
                    String str = startPriceEdit.getText().toString().trim();
                    try {
                        price = Integer.valueOf(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                        price = 99;
                    }
                    if (price > 99) {
                        startPriceEdit.setText("99");
                    }
                    priceValue.setText(startPriceEdit.getText() + " 豆");
                    priceValue.setEnabled(true);
                    priceBeans = Integer.valueOf(startPriceEdit.getText().toString());
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                inputLayout.setVisibility(View.GONE);
                break;
            case R.id.layout_duration:
                if (durationDialog == null) {
                    durationDialog = DialogUtils.generateListDialog(this, durationOptions, getString(R.string.plz_select_duration), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The number is the option text without its last character, so an
                            // option such as "7天" gives 7. If parsing fails, durationDays stays at
                            // the default 2 set just before.
                            String selectedOption = durationOptions.get(position);
                            durationDays = 2; // default
                            try {
                                durationDays = Integer.valueOf(selectedOption.substring(0, selectedOption.length() - 1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            durationValue.setText(durationDays + " 天");
                            durationValue.setEnabled(true);
                            durationDialog.dismiss();
                        }
                    });
                }
                durationDialog.show();
                break;
            case R.id.layout_category:
                // The category result returns under request code 4002.
                ChooseCategoryActivity.start(this, 4002);
                overridePendingTransition(R.anim.ani_bottom_in, 0);
                break;
            case R.id.layout_groups:
                openGroupChooser();
                break;
        }
    }

    /**
     * Sends the current entries so the chooser starts from their states. The result returns under
     * 4005 and replaces groupEntities.
     */
    private void openGroupChooser() {
        Intent intent = new Intent(this, ChooseGroupActivity.class);
        intent.putExtra(ChooseGroupActivity.EXTRA_LIST, groupEntities);
        startActivityForResult(intent, 4005);
        overridePendingTransition(R.anim.ani_bottom_in, 0);
    }

    @Override
    public void onBackPressed() {
        // Mirrors the close icon: a non-empty form asks before leaving, and an empty one goes back
        // directly.
        if (!isContentEmpty()) {
            if (exitDialog == null) {
                exitDialog = DialogUtils.generateDialog(this, getString(R.string.is_exit_edit), getString(R.string.exit), getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                    }
                });
            }
            exitDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true only when the name, the description and the picture list are all empty.
     */
    private boolean isContentEmpty() {
        return TextUtils.isEmpty(goodsNameEdit.getText().toString()) &&
                TextUtils.isEmpty(descEdit.getText().toString()) &&
                picList.size() <= 0;
    }

    /**
     * Splits picList into local files to upload and, in edit mode, existing pictures to keep. It
     * uploads the files and then continues from the completion callback.
     */
    private void publishWare() {
        if (progressDialog == null) {
            progressDialog = QdProgressDialog.createLoadingDialog(this, "发布中...");
        }
        progressDialog.show();

        // 先上传图片，在调用发布商品接口
        final ArrayList<String> picFiles = new ArrayList<>();
        final ArrayList<String> uploadOwners = new ArrayList<>();
        final ArrayList<String> urls = new ArrayList<>();

        for (ImageInfo imageInfo : picList) {
            if (imageInfo.mSquareName.startsWith("file://")) {
                picFiles.add(imageInfo.mSquareName.replace("file://", ""));
                uploadOwners.add(StorageUtils.generateFileKey(UserSession.getCurrentUser().jid));
            } else if (wareInfo != null) {
                // A kept remote picture is matched by containment, because its mSquareName is the
                // thumbnail URL that fillEditForm built from the original URL. Each original URL
                // contained in it is added.
                for (String originalUrl : wareInfo.pics) { // 编辑界面可能是原来的图片
                    if (imageInfo.mSquareName.contains(originalUrl)) {
                        urls.add(originalUrl);
                    }
                }
            }
        }

        MediaFileEngine.getInstance().uploadImages(uploadOwners, picFiles, "moment",
                new UploadManager.CompletionListener() {
                    @Override
                    public void onCompleteResult(final Object result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                progressDialog.dismiss();
                                showToast("图片上传失败");
                                Logger.error(TAG, "图片上传失败：" + result);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        // 上传图片成功
                        if (wareInfo != null) {
                            // 如果是编辑商品，修改图片
                            uploadOwners.addAll(0, urls);
                            updateWare(uploadOwners);

                        } else {
                            // 发布商品
                            submitWare(uploadOwners, picFiles.get(0));
                        }
                    }
                }, new UploadManager.ProgressListener() {
                    @Override
                    public void onProgress(final int progress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reports the upload percentage inside the progress dialog on the
                                // UI thread.
                                progressDialog.updateContent("发布中..." + progress + "%");
                            }
                        });
                    }
                });

    }

    /**
     * The first uploaded key becomes the listing thumbnail. The request id joins the user's jid
     * and the current time in milliseconds.
     */
    private void submitWare(final ArrayList<String> uploadOwners, final String localThumbnail) {
        String title = goodsNameEdit.getText().toString().trim();
        String thumbnail = uploadOwners.get(0);
        String intro = descEdit.getText().toString().trim();
        String requestId = UserSession.getCurrentUser().jid + new Date().getTime();
        ArrayList<String> groupList = new ArrayList<>();
        ArrayList<String> inviteCompanyList = new ArrayList<>();

        if (groupEntities != null) {
            // Only entries with state 1 are sent: type 3 entries go to the invite-company list,
            // type 0 entries go to the group list, and all others are dropped.
            for (GroupChooseEntity entity : groupEntities) {
                if (entity.type == 3 && entity.state == 1) {
                    inviteCompanyList.add(entity.id);
                } else if (entity.type == 0 && entity.state == 1) {
                    groupList.add(entity.id);
                }
            }
        }

        // The category is sent as a one-element array holding the parent channelId, or as an empty
        // array when no category was chosen.
        new WareApi().publishWare(title, thumbnail, priceBeans, durationDays, intro,
                channelInfo == null ? new String[0] : new String[]{channelInfo.channelId},
                uploadOwners.toArray(new String[uploadOwners.size()]), requestId, groupList, inviteCompanyList,
                new UICallBack() {
                    @Override
                    public void onUICallBack(Object data) {
                        onPublishResult((WarePublishResult) data);
                    }

                    public void onPublishResult(WarePublishResult result) {
                        progressDialog.dismiss();
                        // On success it notifies the publish handler, shows the share dialog with
                        // the download URL of the first key, and finishes when that dialog is
                        // dismissed. An unsuccessful result only closes the progress dialog,
                        // leaving the form open.
                        if (result != null && result.isSuccess()) {
                            // 发布商品成功，显示分享弹窗，关闭后结束界面
                            ProtocolHandlers.getInstance().warePublishHandler.onWarePublished();

                            ShareDialog shareDialog = new ShareDialog(PublishGoodsActivity.this);
                            shareDialog.setWareInfo(result.info,
                                    MediaFileEngine.getDownloadUrl(uploadOwners.get(0),
                                            "moment"), localThumbnail, PublishGoodsActivity.this);
                            shareDialog.show();
                            shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    protected void onTipError(String tip) {
                        // Shows the error tip for 1000.
                        ToastHelper.showErrorToast(PublishGoodsActivity.this, tip, 1000);
                    }
                });
    }

    /**
     * Overwrites the editable fields from the form and the combined picture list. The thumbnail is
     * the first list entry, which is a kept original whenever any was kept.
     */
    public void updateWare(ArrayList<String> uploadThumbnail) {
        // Edits wareInfo in place. The same object is later passed to wareUpdateHandler.
        wareInfo.title = goodsNameEdit.getText().toString();
        wareInfo.intro = descEdit.getText().toString();
        wareInfo.thumbnail = uploadThumbnail.get(0);
        wareInfo.set_start_price = priceBeans;
        wareInfo.set_expire_days = String.valueOf(durationDays);
        wareInfo.pics = uploadThumbnail.toArray(new String[uploadThumbnail.size()]);
        // Without a new category choice, the ware's existing channel_ids are kept.
        if (channelInfo != null) {
            wareInfo.channel_ids = new String[]{channelInfo.channelId};
        }

        new WareApi().updateWare(wareInfo, new UICallBack() {
            @Override
            public void onUICallBack(Object data) {
                onUpdateResult((BaseResult) data);
            }

            public void onUpdateResult(BaseResult result) {
                progressDialog.dismiss();
                // On success it shows a toast, passes the edited wareInfo to the update handler,
                // and closes. An unsuccessful result only closes the progress dialog.
                if (result != null && result.isSuccess()) {
                    // 编辑商品成功
                    ToastHelper.showSuccessToast(PublishGoodsActivity.this, getString(R.string.edit_suc), 1000);
                    ProtocolHandlers.getInstance().wareUpdateHandler.onWareUpdated(wareInfo);
                    finish();
                }
            }

            @Override
            protected void onTipError(String tip) {
                ToastHelper.showErrorToast(PublishGoodsActivity.this, tip, 0);
            }
        });
    }

    private void loadGroups() {
        // Rebuilds groupEntities in a fixed order: the "全部" entry first, then the user's company
        // and building when present, then invite companies, then each loaded group. The 4005
        // result check reads the first entry.
        GroupCache.loadGroupList(new GroupCache.Callback2() {

            @Override
            public void onGet(Object data) {
                onGroupsLoaded((List) data);
            }

            public void onGroupsLoaded(List<Group> data) {
                // Clearing first means repeated callbacks replace the list rather than appending
                // duplicates.
                groupEntities.clear();
                groupEntities.add(new GroupChooseEntity((byte) 1, (byte) -1, "0",
                        "全部"));

                if (UserSession.getUserInfo().getCompanyInfo() != null) {
                    groupEntities.add(new GroupChooseEntity((byte) 0, (byte) 1,
                            String.valueOf(UserSession.getUserInfo().getCompanyInfo().company_id),
                            UserSession.getUserInfo().getCompanyInfo().company_name));
                }

                if (UserSession.getUserInfo().getBuildInfo() != null) {
                    groupEntities.add(new GroupChooseEntity((byte) 0, (byte) 2,
                            UserSession.getUserInfo().getBuildInfo().build_id,
                            UserSession.getUserInfo().getBuildInfo().build_name));
                }

                if (UserSession.getInviteCompanies() != null) {
                    for (InviteCompany company : UserSession.getInviteCompanies()) {
                        groupEntities.add(new GroupChooseEntity((byte) 1, (byte) 3,
                                "" + company.companyId, company.companyName));
                    }
                }

                for (Group group : data) {
                    groupEntities.add(new GroupChooseEntity((byte) 1, (byte) 0, "" + group.groupId, group.name));
                }
            }

            @Override
            public void onFail(String err) {
                // On failure groupEntities keeps its previous contents, and only a toast is shown
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("获取圈子数据失败");
                    }
                });
            }
        });

    }
}
