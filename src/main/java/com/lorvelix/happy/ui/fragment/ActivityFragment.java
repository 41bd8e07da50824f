/*
 * Shows a paged list of activity entries fetched from the server and opens the tapped entry's link
 * in a web view. Building the view creates the list, attaches the adapter and posts message 4097,
 * whose handler case runs loadActivities. Scrolling to rest at the end of the list posts 4097
 * again. The loading flag lets only one request run at a time. Each successful response is
 * appended to the activities list, which the adapter reads directly. While the fragment is
 * started, the same handler is registered with userInfoRefreshNotifier, and once an entry has been
 * opened, later starts also ask UserSession to refresh the user info.
 */
package com.lorvelix.happy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.MyBeanActivity;
import com.lorvelix.network.http.data.ActivityRequest;
import com.lorvelix.network.http.data.result.ActivityInfo;
import com.lorvelix.network.http.data.result.BaseActivityResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.fragment.LazyFragment;
import com.lorvelix.ui.view.ScrollerLayout;
import com.lorvelix.urls.UrlConfig;
import com.lorvelix.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ActivityFragment extends LazyFragment
{
    private View rootView;
    private ListView listView;
    private ActivityAdapter adapter;
    private RelativeLayout navBar;
    private ScrollerLayout scrollerLayout;

    /**
     * Set just before a fetch and cleared in its callback. While it is set, extra 4097 messages
     * return at once, so repeated end-of-list events cannot stack up requests.
     */
    private volatile boolean loading = false;
    /**
     * Created in onCreateViewLazy2 and only ever appended to, so it holds every page loaded since
     * the view was built.
     */
    private ArrayList<ActivityInfo> activities;
    /**
     * Created on first use by getDataSource and then reused for every page request.
     */
    private ActivityRequest dataSource;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ActivityInfo info = (ActivityInfo) adapter.getItem(position);
            // A goto_type other than "1" is only logged, and goto_data is still opened in a web
            // view.
            if (!info.goto_type.equals("1")) {
                Log.w("FTA:ActivityFragment", "onItemClick: goto type is not web, goto_type = " + info.goto_type);
            }
            WebViewActivity.start(getActivity(), info.goto_data);
            // Once a page has been opened, onFragmentStartLazy2 calls UserSession.refreshCurrentUserInfo() on
            // later starts.
            webOpened = true;
        }
    };

    private boolean webOpened;

    // Bean number bar.
    TextView beanNumberView;
    /**
     * The icon and the bean number text both open MyBeanActivity. tv_apply opens the contacts URL
     * in a web view, and any other id is only logged.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.iv_icon:
                case R.id.tv_bean_number:
                    startActivity(new Intent(getSafeContext(), MyBeanActivity.class));
                    break;
                case R.id.tv_apply:
                    WebViewActivity.start(getContext(), UrlConfig.getContactsUrl());
                    break;
                default:
                    Log.w("FTA:ActivityFragment", "onClick: Unknown view id: " + v.getId());
            }
        }
    };

    /**
     * Message 4097 loads the next page and 4182 refreshes the bean number. 4099 is accepted and
     * ignored, and anything else is only logged. This handler is registered with
     * userInfoRefreshNotifier only between start and stop.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4097:
                    loadActivities();
                    break;
                case 4099:
                    break;
                case 4182:
                    refreshBeanNumber();
                    break;
                default:
                    Log.d("FTA:ActivityFragment", "handleMessage: Invalid msg type = " + msg.what);
            }
        }
    };

    /**
     * Steps run in order: the activities list and listView must exist before the adapter is built
     * and attached. The first 4097 goes through the handler, so loadActivities runs after this
     * method has returned and the adapter is already in place.
     */
    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        super.onCreateViewLazy2(savedInstanceState);
        Log.d("FTA:ActivityFragment", "onCreateViewLazy>>>>");
        rootView = inflater.inflate(R.layout.fragment_activity_layout, null, false);
        setContentView(rootView);
        activities = new ArrayList<>();
        initViews();
        adapter = new ActivityAdapter();
        listView.setAdapter(adapter);
        handler.sendEmptyMessage(4097);
        Log.d("FTA:ActivityFragment", "onCreateViewLazy<<<<");
    }

    private void initViews() {
        if (rootView != null) {
            View rl_main = rootView.findViewById(R.id.rl_main);
            ((ViewGroup.MarginLayoutParams) rl_main.getLayoutParams()).setMargins(0, ((QDActivity)getActivity()).getTintManager().getConfig().getStatusBarHeight(), 0, 0);
            rootView.findViewById(R.id.iv_icon).setOnClickListener(clickListener);
            rootView.findViewById(R.id.tv_bean_number).setOnClickListener(clickListener);
            scrollerLayout = (ScrollerLayout) rootView.findViewById(R.id.layout_scroll_play_list);
            // Both checks return false, so ScrollerLayout never starts a pull here and only the
            // list scrolls.
            scrollerLayout.setScrollStateProvider(new ScrollerLayout.ScrollStateProvider() {
                @Override
                public boolean canPullUp() {
                    return false;
                }

                @Override
                public boolean canPullDown() {
                    return false;
                }
            });


            listView = (ListView) rootView.findViewById(R.id.list_view);
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    Log.d("FTA:ActivityFragment", "onScrollStateChanged: ........");
                    // A page loads only when scrolling stops with the last position visible and
                    // the last child's bottom exactly equal to the list's bottom. For example,
                    // with 20 rows and position 19 visible, the bottoms must match before 4097 is
                    // posted. If they differ, nothing loads until the next idle scroll.
                    if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                        View lastItem = view.getChildAt(view.getChildCount() - 1);
                        if (lastItem != null) {
                            Logger.verbose("FTA:ActivityFragment", view.getBottom() + "::" + lastItem.getBottom());
                            if (lastItem.getBottom() == view.getBottom()) {
                                handler.sendEmptyMessage(4097);
                            }
                        }
                    } else {
                        Log.d("FTA:ActivityFragment", "onScrollStateChanged: No need to load again.");
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    Log.d("FTA:ActivityFragment", "onScroll: ....");
                }
            });

            navBar = (RelativeLayout) rootView.findViewById(R.id.rl_nav_bar);
            beanNumberView = (TextView) rootView.findViewById(R.id.tv_bean_number);
        }
    }

    /**
     * Builds the request object once and reuses it after that.
     */
    private ActivityRequest getDataSource() {
        if (dataSource == null) {
            dataSource = new ActivityRequest();
        }
        return dataSource;
    }

    @Override
    protected void onFragmentStartLazy2() {
        super.onFragmentStartLazy2();
        // Set by the item click listener, so no refresh happens before any entry has been opened.
        if (webOpened) {
            UserSession.refreshCurrentUserInfo();
        }
        // Paired with removeHandler in onFragmentStopLazy2, so refresh notices reach the handler
        // only while the fragment is started.
        ProtocolHandlers.getInstance().userInfoRefreshNotifier.addHandler(handler);
    }

    private void refreshBeanNumber() {
        if (beanNumberView != null) {

        }
    }

    /**
     * Runs on the handler's thread through message 4097. The request result comes back through
     * UICallBack and is cast to BaseActivityResult.
     */
    private void loadActivities() {
        if (loading) {
            Log.d("FTA:ActivityFragment", "getActivites: already loading...");
            return;
        }
        Log.d("FTA:ActivityFragment", "getActivities: request data from server...");
        loading = true;
        getDataSource().fetchActivities(new UICallBack() {
            @Override
            public void onUICallBack(Object result) {
                handleResult((BaseActivityResult) result);
            }

            public void handleResult(BaseActivityResult result) {
                // Cleared before the success check, so a null or failed result still lets the next
                // end-of-list scroll try again.
                loading = false;
                if (result == null || (!result.isSuccess())) {
                    Log.w("FTA:ActivityFragment", "onUICallBack: get activities failed.");
                } else {
                    // New pages go at the end of the list. Entries are not checked for duplicates.
                    activities.addAll(result.list);
                    adapter.notifyDataSetChanged();
                }
                // Logged whenever the list is still empty after a response, for example when the
                // very first page fails.
                if (activities.size() <= 0) {
                    Log.e("FTA:ActivityFragment", "onUICallBack: No activities.");
                }

            }
        });
    }


    /**
     * Reads the fragment's activities list directly, and an item's id is its position.
     */
    private class ActivityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return activities != null ? activities.size():0;
        }

        @Override
        public Object getItem(int position) {
            return activities != null ? activities.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when there is one. The ItemHolder is kept in the row's tag, so
            // findViewById runs only once per inflated row.
            View item = convertView;
            if (item == null) {
                item = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_list_item, parent, false);
            }

            ItemHolder holder;
            if (item.getTag() != null) {
                holder = (ItemHolder) item.getTag();
            } else {
                holder = new ItemHolder();
                holder.title = (TextView) item.findViewById(R.id.tv_title);
                holder.desc = (TextView) item.findViewById(R.id.tv_des);
                holder.icon = (ImageView) item.findViewById(R.id.iv_icon);
                holder.playLayout = item.findViewById(R.id.layout_play);
                item.setTag(holder);
            }
            ActivityInfo info = (ActivityInfo) getItem(position);
            holder.title.setText(info.name);
            // Clears the old image first, so a reused row does not show the previous entry's icon
            // while the new one loads.
            holder.icon.setImageDrawable(null);
            // An icon value starting with "http" is loaded as it is. Any other value is first
            // turned into a download URL by MediaFileEngine with "moment".
            if (info.icon.startsWith("http")) {
                ImageLoader.getInstance().displayImage(info.icon, holder.icon);
            } else {
                ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(info.icon, "moment"), holder.icon);
            }

            holder.desc.setText(info.intro);
            return item;
        }
    }

    private class ItemHolder {
        TextView title;
        TextView desc;
        ImageView icon;
        View playLayout;
    }

    @Override
    protected void onFragmentStopLazy2() {
        super.onFragmentStopLazy2();
        // Undoes the registration made in onFragmentStartLazy2.
        ProtocolHandlers.getInstance().userInfoRefreshNotifier.removeHandler(handler);
    }
}
