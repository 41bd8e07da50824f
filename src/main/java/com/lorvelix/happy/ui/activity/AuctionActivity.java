/*
 * Shows a paged list of the bids on one auction, opened through start with the jid, auction id and
 * bid count as extras. onCreate reads those extras, puts the count in the title and requests the
 * first page. Each later page is requested when scrolling stops on the last row. loadAuctions
 * keeps one request in flight at a time through the loading flag and sends lastSn as a cursor. A
 * successful reply appends rows to AuctionAdapter and moves lastSn to the last row's sn. Both of
 * these happen on the UI thread before the flag is cleared.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.happy.R;
import com.lorvelix.network.http.data.WareApi;
import com.lorvelix.network.http.data.result.WareAuctionResult;
import com.lorvelix.network.http.data.result.WareDetailResult;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AuctionActivity extends QDActivity {
    private TextView titleView;
    private ListView listView;
    private AuctionAdapter adapter;
    private String jid;
    private String auctionId;
    /**
     * Used only for the title text and never changed after onCreate.
     */
    private int count;
    /**
     * Paging cursor: null on the first request, then the sn of the last row received, so each
     * request asks for the rows after that one.
     */
    private String lastSn;
    /**
     * Set when a request starts and cleared once its reply is handled, whether it succeeded or
     * failed.
     */
    private boolean loading;

    public static void start(Context context, String jid, String id, int auction) {
        Intent intent = new Intent(context, AuctionActivity.class);
        intent.putExtra("extra_jid", jid);
        intent.putExtra("extra_id", id);
        intent.putExtra("extra_count", auction);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setTintColor(0);
        setStatusBarDarkMode();

        if (getIntent() != null) {
            jid = getIntent().getStringExtra("extra_jid");
            auctionId = getIntent().getStringExtra("extra_id");
            count = getIntent().getIntExtra("extra_count", 0);
        }

        setContentView(R.layout.activity_auction_list);

        titleView = (TextView)findViewById(R.id.tv_title);
        listView = (ListView)findViewById(R.id.list_view);

        titleView.setText(count + "次竞价");

        adapter = new AuctionAdapter(this);
        listView.setAdapter(adapter);

        // Load the next page once the list comes to rest at its last item
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // This fires only when scrolling stops with the last row showing. Each such
                    // stop sends a new request with the current lastSn, unless one is still pending.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        loadAuctions();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        loadAuctions();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadAuctions() {
        // A scroll stop that arrives while a request is pending is dropped, not queued, so the
        // same page is never requested twice at once.
        if (loading) {
            return;
        }
        loading = true;
        WareApi api = new WareApi();
        api.getWareAuction(jid, auctionId, lastSn, new NetCallback() {
            @Override
            public void onSuccess(Object data) {
                onAuctionLoaded((WareAuctionResult)data);
            }

            @Override
            public void onFailed(Object error) {
                onAuctionFailed((String)error);
            }

            // An empty or null page leaves lastSn unchanged, so the next stop at the bottom asks
            // for the same cursor again.
            public void onAuctionLoaded(final WareAuctionResult result) {
                if (result != null && result.list != null && result.list.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addItems(result.list);
                            // This runnable is posted before finishLoading's, so lastSn already
                            // holds the new cursor when the flag clears. For example, a page whose
                            // last row has sn "x" makes the next request send "x".
                            lastSn = result.list.get(result.list.size() - 1).sn;
                        }
                    });
                }
                finishLoading();
            }

            // The error text is ignored. Only the flag is reset, so another scroll to the bottom
            // retries the same page.
            public void onAuctionFailed(String error) {
                finishLoading();
            }
        });
    }

    /**
     * Posting to the UI thread keeps this write in order after the runnable that appends rows and
     * updates lastSn.
     */
    private void finishLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Holds the bid rows in arrival order. Rows are only appended, so pages build up in the order
     * the server returns them.
     */
    class AuctionAdapter extends BaseAdapter {
        private Context context;
        private List<WareDetailResult.AuctionInfo> items = new ArrayList<>();

        public AuctionAdapter(Context context) {
            this.context = context;
        }

        public void addItems(List<WareDetailResult.AuctionInfo> i) {
            items.addAll(i);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // A new row is inflated only when the ListView has no recycled view to hand back.
                convertView = LayoutInflater.from(context).inflate(R.layout.view_item_auction, parent, false);
            }

            // A view without a tag gets a fresh holder filled by findViewById, and a tagged view
            // reuses its stored holder.
            if (convertView.getTag() == null) {
                holder = new ViewHolder();
                holder.avatarView = (ImageView)convertView.findViewById(R.id.iv_avatar);
                holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
                holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
                holder.priceView = (TextView)convertView.findViewById(R.id.tv_price);
                holder.countView = (TextView)convertView.findViewById(R.id.tv_count);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            final WareDetailResult.AuctionInfo item = items.get(position);
            // The avatar is requested as a thumbnail sized to 42dp in pixels for this screen, so
            // the same dp value looks the same on any density.
            ImageLoader.getInstance().displayImage(MediaFileEngine.getThumbnailUrl(item.userInfo.avatar, DisplayUtils.dipToPx(context, 42.0F), "avatar"), holder.avatarView);
            holder.nameView.setText(item.userInfo.nickname);
            holder.timeView.setText(TimeUtil.formatRelativeTimeText(context, item.ctime));
            holder.priceView.setText(String.valueOf(item.price));
            holder.countView.setText("第" + item.buy_count + "次出价");

            // The listener is replaced on every bind, so a recycled row always opens the profile
            // of the bidder it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.start(context, item.userInfo, item.userInfo.jid);
                }
            });

            return convertView;
        }
    }

    class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView timeView;
        TextView priceView;
        TextView countView;
    }
}
