/*
 * Builds the game home header: a ViewPager of profile and rank cards with three page dots, plus
 * two task tiles, one for free gold with a claim countdown and one for entering a room. The
 * constructor inflates and wires everything, so it runs before updateData, which stores the user,
 * room and task data from a GameHomeInfoResult and redraws the cards. setCountdownRunning starts
 * or stops a once-per-second tick on countdownHandler that counts countdownMillis down on the gold
 * tile. Tile taps open the task page or the room entry screen.
 */
package com.lorvelix.happy.ui.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.EntryGameRoomActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.tools.ViewUtils;
import com.lorvelix.util.image.AvatarLoader;
import com.lorvelix.network.http.data.result.CardInfo;
import com.lorvelix.network.http.data.result.GameHomeInfoResult;
import com.lorvelix.network.http.data.result.RankInfo;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.network.http.data.result.TaskLilstInfo;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.view.ClipViewPager;
import com.lorvelix.ui.view.TimeTextView;
import com.lorvelix.urls.UrlConfig;
import com.lorvelix.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class GameHeaderController implements View.OnClickListener {

    Context context;
    private ImageView firstDot, secondDot, thirdDot;
    private TextView countdownText;
    private ClipViewPager viewPager;
    private GameHeaderPagerAdapter pagerAdapter;
    private LinearLayout leftContainer, rightContainer, dotLayout;

    private View headerView;
    private RoomInfo roomInfo;
    private UserInfo userInfo;
    private String taskUrl;

    /**
     * Time left before the reward can be claimed, in milliseconds; set from wait_second and
     * reduced by 1000 on each tick.
     */
    private long countdownMillis;

    /**
     * Each tick subtracts a second, shows the remainder clamped at 0, hides the text when it is
     * exactly 0 and schedules the next tick while countingDown is set. Example: wait_second 3
     * gives 3000, then 2000, 1000 and 0, where the text hides.
     */
    private Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(countdownText != null){
                countdownMillis -= 1000;
                ((TimeTextView)countdownText).setSuffixText("后可领取");
                ((TimeTextView)countdownText).calculateTime(countdownMillis>0? countdownMillis : 0, false);
                if(countdownMillis == 0)
                    ViewUtils.hide(countdownText);
                if(countingDown)
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Read by each tick to decide whether to schedule another one.
     */
    boolean countingDown;


    public GameHeaderController(final Context context){
        this.context = context;
        // Inflated without a parent; getView hands this view out to be placed elsewhere.
        headerView = LayoutInflater.from(context).inflate(R.layout.view_game_header,null);

        dotLayout = (LinearLayout) headerView.findViewById(R.id.layout_dot);
        ViewUtils.hide(dotLayout);
        firstDot = (ImageView)headerView.findViewById(R.id.first_dot);
        secondDot = (ImageView)headerView.findViewById(R.id.second_dot);
        thirdDot = (ImageView)headerView.findViewById(R.id.third_dot);
        // Page 0 is marked selected at start, while the dot row itself stays hidden.
        updateDots(0);


        viewPager = (ClipViewPager)headerView.findViewById(R.id.viewpager);
        pagerAdapter = new GameHeaderPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive instead of recreating
        // them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                updateDots(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        leftContainer = (LinearLayout)headerView.findViewById(R.id.left_container);
        rightContainer = (LinearLayout)headerView.findViewById(R.id.right_container);
        leftContainer.setOnClickListener(this);
        rightContainer.setOnClickListener(this);

        // The gold tile is built with isCountdown set, so its data text becomes countdownText
        // before any tick or updateData uses it.
        leftContainer.addView(createTaskItem("免费得金币", R.drawable.content_icon_gold, true));
        rightContainer.addView(createTaskItem("进入房间", R.drawable.content_icon_room, false));
    }

    /**
     * Stores user and room, shows the room id and online count on the room tile, keeps the task
     * URL for the gold tile and loads the countdown from wait_second; a zero wait leaves the
     * countdown text's visibility unchanged.
     */
    public void updateData(GameHomeInfoResult data){
        userInfo = data.user_info;
        roomInfo = data.room_info;

        if(roomInfo != null){
            showData(rightContainer.getChildAt(0), data.room_info.room_id + "房  " + data.room_info.online_total + "人");
        }

        TaskLilstInfo task = data.task_list;
        if(task != null){
            taskUrl = task.url;
            CardInfo cardinfo = task.cardInfo;
            if(cardinfo != null){
                countdownMillis = cardinfo.wait_second * 1000L;
                if(countdownMillis != 0)
                    ViewUtils.show(countdownText);

            }
        }

        pagerAdapter.refreshUi();
    }

    public View getView(){
        return headerView;
    }


    /**
     * Passing true clears any queued tick and starts one right away, so repeated calls do not
     * start a second chain; passing false lets a queued tick run once and then stop.
     */
    public void setCountdownRunning(boolean b) {
        countingDown = b;

        if(b){
            countdownHandler.removeMessages(0);
            countdownHandler.sendEmptyMessage(0);
        }
    }


    /**
     * @param isCountdown 是否为 倒计时文本
     */
    private View createTaskItem(String title, int srcId, boolean isCountdown){
        // Inflates one tile with its title and icon; when isCountdown is true its data text is
        // kept as countdownText.
        View view = LayoutInflater.from(context).inflate(R.layout.view_game_task, null);
        TextView nameText = (TextView) view.findViewById(R.id.tv_name);
        if(isCountdown)
            countdownText = (TextView) view.findViewById(R.id.tv_data);
        ImageView taskImg = (ImageView) view.findViewById(R.id.iv_task);
        nameText.setText(title);
        taskImg.setImageResource(srcId);
        return view;
    }

    public void bindPager(ViewPager pager){
        viewPager.setBindPager(pager);
    }

    /**
     * Writes text into the tile's data field and makes it visible.
     */
    private void showData(View item, String data){
        ((TimeTextView)(item.findViewById(R.id.tv_data))).setText(data);
        item.findViewById(R.id.tv_data).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_container:
                // Does nothing until updateData has supplied a task URL.
                if(taskUrl != null)
                    WebViewActivity.start(context, taskUrl);
                break;

            case R.id.right_container:
                EntryGameRoomActivity.start(context);
                break;
        }
    }

    /**
     * Marks the dot for the given page; an index above 2 selects none.
     */
    private void updateDots(int index){
        firstDot.setSelected(index == 0);
        secondDot.setSelected(index == 1);
        thirdDot.setSelected(index == 2);
    }



    /**
     * Holds pageCount pages: page 0 is the user's profile card and later pages are rank cards
     * reading rankList at position - 1. The page widgets are kept in fields so refreshUi can
     * update them later.
     */
    class GameHeaderPagerAdapter extends PagerAdapter{

        private int pageCount = 1;

        private List<RankInfo> rankList = new ArrayList<>();
        ImageView avatarView, vipIcon;
        TextView nameText, levelText, moneyText, rankOneText, rankTwoText;

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view;
            // Page 0 binds the profile widgets; tapping the gold text opens the shop page and
            // tapping the avatar opens the current user's profile.
            if(position == 0){
                view = LayoutInflater.from(context).inflate(R.layout.game_header_item_viewpager, container, false);

                avatarView = (ImageView)view.findViewById(R.id.iv_avatar);
                levelText = (TextView)view.findViewById(R.id.tv_level);
                moneyText = (TextView)view.findViewById(R.id.tv_money);
                nameText = (TextView)view.findViewById(R.id.tv_name);
                vipIcon = (ImageView) view.findViewById(R.id.iv_vip_state);

                moneyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewActivity.start(context, UrlConfig.getShopBuyGoldUrl());
                    }
                });

                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProfileActivity.start(context, UserSession.getUserInfo(), UserSession.getCurrentUser().jid);
                    }
                });
            }else{
                view = LayoutInflater.from(context).inflate(R.layout.game_header_item_viewpager_1, container, false);
                // Page 1 binds rankOneText and any later page rankTwoText; a tap opens the rank
                // URL of entry position - 1.
                if(position == 1)
                    rankOneText = (TextView)view.findViewById(R.id.tv_name);
                else
                    rankTwoText = (TextView) view.findViewById(R.id.tv_name);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewActivity.start(context, rankList.get(position - 1).rank_url);
                        Logger.info("rankUrl====>" + rankList.get(position - 1).rank_url);
                    }
                });
            }

            // Fills the new page at once from the stored data.
            refreshUi();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        /**
         * Redraws the cards from userInfo, falling back to the session user when updateData has
         * not supplied one.
         */
        private void refreshUi(){
            if(userInfo == null)
                userInfo = UserSession.getUserInfo();

            if(userInfo != null){

                AvatarLoader.loadAvatar(avatarView, userInfo);
                nameText.setText(userInfo.nickname);

                levelText.setText("等级  Lv" + userInfo.level);
                moneyText.setText("金币  " + userInfo.gold_num);

                // VIP levels 1 to 3 show a matching badge, 0 hides it, and any other value leaves
                // the badge as it was.
                switch (userInfo.vip){

                    case 0:
                        vipIcon.setVisibility(View.GONE);
                        break;

                    case 1:
                        vipIcon.setVisibility(View.VISIBLE);
                        vipIcon.setImageResource(R.drawable.edit_icon_vipone);
                        break;

                    case 2:
                        vipIcon.setVisibility(View.VISIBLE);
                        vipIcon.setImageResource(R.drawable.edit_icon_viptwo);
                        break;

                    case 3:
                        vipIcon.setVisibility(View.VISIBLE);
                        vipIcon.setImageResource(R.drawable.edit_icon_vipthree);
                        break;
                }

                // Rank lines show the title and nickname of the first and second rankList entries
                // once their pages have been bound.
                if(rankOneText != null){
                    rankOneText.setText(rankList.get(0).user_title + "  " + rankList.get(0).nickname);
                }
                if(rankTwoText != null)
                    rankTwoText.setText(rankList.get(1).user_title + "  " + rankList.get(1).nickname);
            }
        }

    }

}
