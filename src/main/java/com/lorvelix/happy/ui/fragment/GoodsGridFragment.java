/*
 * Shows the wares tied to one user jid in a three-column grid that loads more pages as the user
 * scrolls. listType picks the request and the state badges. Arguments (through newInstance) fix
 * targetJid, listType and isSelf before the view is built. onCreateViewLazy2 requests the first
 * page and, for the user's own lists only, registers msgHandler with notification sources that
 * onDestroyViewLazy removes again. Scroll-to-bottom calls loadNextPage. Notifications go through
 * refreshIfResumed, which refreshes now or defers to onResumeLazy2. loadSeq makes responses from
 * requests started before the latest refresh be discarded.
 */
package com.lorvelix.happy.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.GoodsMsgEngine;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.WareFinalActivity;
import com.lorvelix.happy.ui.view.TimeView;
import com.lorvelix.happy.ui.verify.ActionHost;
import com.lorvelix.network.http.data.WareApi;
import com.lorvelix.network.http.data.result.BaseWareResult;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.fragment.ScrollableFragment;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GoodsGridFragment extends ScrollableFragment implements ActionHost {

    private GridView gridView;
    private ViewStub emptyViewStub;
    /**
     * Pixel side of each square thumbnail: (screen width − 48dp) / 3. For example, a 1080px screen
     * at density 3 gives (1080 − 144) / 3 = 312.
     */
    private int itemWidth;
    private String targetJid;
    /**
     * 0 lists wares by user with a cursor, 1 by group and any other value by category. The same
     * value also chooses notification sources, empty text and badges.
     */
    private byte listType;
    /**
     * Number of the last page requested, starting at 0 so the first load asks for page 1.
     */
    private int page;
    private boolean isSelf;

    private boolean viewReady;
    private boolean pendingRefresh = false;

    private ArrayList<WareInfo> wares;
    private WareAdapter adapter;
    private boolean loading;
    /**
     * Generation counter, bumped on view creation and on refresh. A callback whose captured value
     * no longer matches is ignored, so a stale page never appends to a reset list.
     */
    private int loadSeq;
    private WareApi wareApi;
    private ActionHost.Action refreshListener;

    // notify message types that trigger a refresh of the list
    private static ArrayList<Integer> soldMsgTypes = new ArrayList<>();
    /**
     * listType 0 refreshes on soldMsgTypes, 2 on either list, and other values on boughtMsgTypes.
     */
    private static ArrayList<Integer> boughtMsgTypes;
    static {
        soldMsgTypes.add(MsgType.MSG_AUCTION_GET_PRICE);
        soldMsgTypes.add(MsgType.MSG_AUCTION_GET_BY);
        soldMsgTypes.add(MsgType.MSG_NOTIFY_APPLY_BACK_MONEY);
        soldMsgTypes.add(MsgType.MSG_NOTIFY_AUCTION_SUC);

        boughtMsgTypes = new ArrayList<>();
        boughtMsgTypes.add(MsgType.MSG_AUCTION_BEYONDED);
        boughtMsgTypes.add(MsgType.MSG_AUCTION_SUCCESS);
        boughtMsgTypes.add(MsgType.MSG_NOTIFY_GOODS_UNSOLD);
        boughtMsgTypes.add(MsgType.MSG_NOTIFY_BACK_MONEY_SUC);
    }

    private WareApi getWareApi() {
        if (wareApi == null)
            wareApi = new WareApi();
        return wareApi;
    }

    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        super.onCreateViewLazy2(savedInstanceState);
        setContentView(R.layout.layout_goods_grid);

        gridView = (GridView) findViewById(R.id.grid_view);
        emptyViewStub = (ViewStub) findViewById(R.id.empty_view);

        wares = new ArrayList<>();
        page = 0;
        loading = false;
        // Bumped so a response from a request started for an earlier view is dropped.
        loadSeq++;
        adapter = new WareAdapter();
        itemWidth = (getActivity().getWindowManager().getDefaultDisplay().getWidth() - DisplayUtils.dpToPx(getContext(), 48.0F))/3;

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling has stopped with the last item visible and the
                // bottom of its child equal to the grid's bottom value.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    View v = view.getChildAt(view.getChildCount() - 1);
                    if (v != null && v.getBottom() == view.getBottom()) {
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The first page is requested before any notifier is registered, so a refresh cannot race
        // this call from a notification.
        loadNextPage();

        viewReady = true;
        // Only the user's own lists subscribe to notifications. Lists of other users never
        // auto-refresh.
        if (isSelf) {
            if (listType == 0) {
                ProtocolHandlers.getInstance().warePublishHandler.addHandler(msgHandler);
                ProtocolHandlers.getInstance().wareUpdateHandler.addHandler(msgHandler);
            } else if (listType == 2) {
                ProtocolHandlers.getInstance().collectedWaresNotifier.addHandler(msgHandler);
            } else if (listType == 1) {
                ProtocolHandlers.getInstance().boughtWaresNotifier.addHandler(msgHandler);
            }
            GoodsMsgEngine.getInstance().addHandler(msgHandler);
        }
    }

    @Override
    protected void onResumeLazy2() {
        super.onResumeLazy2();
        // Runs a refresh that refreshIfResumed deferred while the fragment was not resumed.
        if (pendingRefresh)
            refresh();
    }

    /**
     * A refresh that arrives while the fragment is not resumed is recorded in pendingRefresh and
     * run by onResumeLazy2.
     */
    private void refreshIfResumed() {
        // Before the view exists or after it is destroyed, notifications are dropped, not
        // deferred.
        if (viewReady) {

            if (isResumed()) {
                refresh();

            } else
                pendingRefresh = true;
        }
    }


    /**
     * Clears the list and restarts from page 1. Resetting loading and bumping loadSeq lets a new
     * request go out even if one is in flight. Example: page 3 is pending with seq 5; refresh
     * makes seq 6 and requests page 1; the page 3 callback sees 5 ≠ 6 and returns.
     */
    public void refresh() {
            // With wares null, the adapter count becomes 0, so the grid empties at once.
            wares = null;
            if (adapter != null)
                adapter.notifyDataSetChanged();
            page = 0;
            pendingRefresh = false;
            loading = false;
            loadSeq++;
            loadNextPage();
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        viewReady = false;
        // Removes the handler from every source, because which ones were added depended on isSelf
        // and listType.
        ProtocolHandlers.getInstance().collectedWaresNotifier.removeHandler(msgHandler);
        ProtocolHandlers.getInstance().boughtWaresNotifier.removeHandler(msgHandler);
        GoodsMsgEngine.getInstance().removeHandler(msgHandler);
        ProtocolHandlers.getInstance().warePublishHandler.removeHandler(msgHandler);
        ProtocolHandlers.getInstance().wareUpdateHandler.removeHandler(msgHandler);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Needs a "jid" argument, otherwise the equals call below fails. isSelf is fixed here, so
        // arguments must be set before onCreateViewLazy2 runs.
        targetJid = args.getString("jid");
        // A missing "type" reads as 0.
        listType = args.getByte("type");

        isSelf = targetJid.equals(UserSession.getCurrentUser().jid);
    }

    @Override
    public View getScrollableView() {
        return gridView;
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the fragment.
     */
    private Handler msgHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // These four codes refresh the list whatever its type.
            switch (msg.what) {
                case 4176:
                case 4169:
                case 4178:
                case 4179:
                    refreshIfResumed();
                    break;

                // notify message: refresh only if its type concerns this list
                case 801:
                    // Expects msg.obj to be a BaseNotifyMsg for this code.
                    BaseNotifyMsg msgNotify = (BaseNotifyMsg) msg.obj;
                    if (listType == 2) {
                        if (boughtMsgTypes.contains(msgNotify.msg_type)
                                || soldMsgTypes.contains(msgNotify.msg_type)) {
                            refreshIfResumed();
                        }
                    } else if (listType == 0) {
                        if (soldMsgTypes.contains(msgNotify.msg_type)) {
                            refreshIfResumed();
                        }
                    } else {
                        if (boughtMsgTypes.contains(msgNotify.msg_type)) {
                            refreshIfResumed();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The loading flag allows only one current request at a time, and a call made meanwhile is
     * dropped. page is advanced before the request and rolled back if the request fails.
     */
    private void loadNextPage() {
        if (!loading) {
            page++;
            loading = true;
            // Captures the current generation so the callback can tell whether a refresh happened
            // meanwhile.
            final int seq = loadSeq;

            requestWares(targetJid, page, 20, new UICallBack<BaseWareResult>() {
                @Override
                public void onUICallBack(BaseWareResult result) {
                    // A stale response returns before touching loading, which refresh has already
                    // reset for the newer request.
                    if (seq != loadSeq) return;
                    loading = false;
                    // wares is null after a refresh until the first response arrives.
                    if(wares == null) wares = new ArrayList<WareInfo>();
                    if (result != null && result.isSuccess()) {
                        wares.addAll(result.list);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Rolls page back so the next scroll to the bottom requests the same page
                        // again.
                        page--;
                    }

                    // The listener is told after every non-stale response, success or failure.
                    if(refreshListener != null)
                        refreshListener.onAction();

                    // A ViewStub can be inflated only once, so the empty view is created only
                    // while the grid has none. The text depends on listType.
                    if(wares.size() == 0) {
                        if (gridView.getEmptyView() == null) {
                            View emptyView = emptyViewStub.inflate();
                            TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tv_empty);
                            if(listType == 1) {
                                tvEmpty.setText("还没有拍入过任何物品");
                            }else if(listType == 0) {
                                tvEmpty.setText("还没有拍出过任何物品");
                            }else {
                                tvEmpty.setText("还没有任何收藏");
                            }
                            gridView.setEmptyView(emptyView);
                        }

                    }
                }
            });
        }
    }

    private void requestWares(String jid, int page, int pageItems, UICallBack<BaseWareResult> callBack) {
        if (listType == 0) {
            // Cursor paging: passes the goods_id of the last loaded ware, or null when the list is
            // empty. The page number is not sent for this type.
            String lastId = null;
            if (wares != null && wares.size() != 0)
                lastId = wares.get(wares.size() - 1).goods_id;
            getWareApi().getWaresByUser(jid, lastId, pageItems, callBack);
        } else if(listType == 1){
            getWareApi().getWaresByGroup(jid, page, pageItems, callBack);
        } else
            getWareApi().getWaresByCategory(jid, page, pageItems, callBack);
    }

    @Override
    public void setActionListener(Action refreshListener) {
        this.refreshListener = refreshListener;
        // Setting a listener also reloads the list from page 1.
        refresh();
    }


    private class WareAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list after refresh counts as empty.
            return wares == null ? 0 : wares.size();
        }

        public WareInfo getWare(int position) {
            return wares == null ? null : wares.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getWare(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WareViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ware_grid, parent, false);
                viewHolder = new WareViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.beanCount = (TextView) convertView.findViewById(R.id.tv_bean_count);
                viewHolder.endTime = (TimeView) convertView.findViewById(R.id.tv_end_time);
                viewHolder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
                viewHolder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_state);

                // Thumbnails are sized to itemWidth once, when the cell is inflated. Recycled
                // cells keep that size.
                viewHolder.picView.getLayoutParams().width = itemWidth;
                viewHolder.picView.getLayoutParams().height = itemWidth;

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (WareViewHolder) convertView.getTag();
            }
            WareInfo ware = getWare(position);

            viewHolder.title.setText(ware.title);

            // Clears the picture left by a recycled cell so it isn't shown while the new image
            // loads.
            viewHolder.picView.setImageDrawable(null);

            ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(ware.thumbnail, "moment"), viewHolder.picView);
            // A price of 0 falls back to set_start_price.
            viewHolder.beanCount.setText(String.valueOf(ware.price == 0 ? ware.set_start_price : ware.price));

            // Status 0 shows a countdown to expire_time on the user's own lists or when listType
            // is 1. Otherwise the countdown is reset to -1 and hidden.
            if (ware.trade_status == 0) {
                if (isSelf || listType == 1){
                    viewHolder.endTime.setVisibility(View.VISIBLE);
                    viewHolder.stateIcon.setVisibility(View.GONE);
                    viewHolder.endTime.setTime(TimeUtil.parseDateTime(ware.expire_time));
                } else {
                    viewHolder.endTime.setTime(-1L);
                    viewHolder.endTime.setVisibility(View.GONE);
                    viewHolder.stateIcon.setVisibility(View.GONE);
                }

            } else {
                // Every status other than 0 hides the countdown and picks a badge from the status,
                // listType and isSelf.
                viewHolder.endTime.setVisibility(View.GONE);
                switch (ware.trade_status) {

                    case -1:
                        if(listType == 0 || listType == 2) {
                            viewHolder.stateIcon.setVisibility(View.VISIBLE);
                            viewHolder.stateIcon.setImageResource(R.drawable.my_msg_g);
                        }else {
                            viewHolder.stateIcon.setVisibility(View.GONE);
                        }
                        break;

                    case 1:
                        if(isSelf) {
                            if(listType == 1) {
                                viewHolder.stateIcon.setVisibility(View.VISIBLE);
                                viewHolder.stateIcon.setImageResource(R.drawable.my_msg_b);
                            }else if(listType == 0) {
                                viewHolder.stateIcon.setVisibility(View.VISIBLE);
                                viewHolder.stateIcon.setImageResource(R.drawable.my_msg_y);
                            }else {
                                viewHolder.stateIcon.setVisibility(View.VISIBLE);
                                viewHolder.stateIcon.setImageResource(R.drawable.my_msg_r);
                            }
                        }else {
                            if(listType == 1) {
                                // Shows the my_msg_gf badge only when the ware's buy_jid differs
                                // from the listed user's jid.
                                if(!targetJid.equals(ware.buy_jid)) {
                                    viewHolder.stateIcon.setVisibility(View.VISIBLE);
                                    viewHolder.stateIcon.setImageResource(R.drawable.my_msg_gf);
                                }else {
                                    viewHolder.stateIcon.setVisibility(View.GONE);
                                }
                            }else {
                                viewHolder.stateIcon.setVisibility(View.VISIBLE);
                                viewHolder.stateIcon.setImageResource(R.drawable.my_msg_r);
                            }
                        }
                        break;

                    case 2:
                    case 3:
                    case 4:
                        if(listType==2 || listType==0){
                            viewHolder.stateIcon.setVisibility(View.VISIBLE);
                            viewHolder.stateIcon.setImageResource(R.drawable.my_msg_r);
                        }else {
                            if (!targetJid.equals(ware.buy_jid)) {
                                viewHolder.stateIcon.setVisibility(View.VISIBLE);
                                viewHolder.stateIcon.setImageResource(R.drawable.my_msg_gf);
                            } else {
                                viewHolder.stateIcon.setVisibility(View.GONE);
                            }
                        }
                        break;

                    // Unknown statuses show no badge.
                    default:
                        viewHolder.stateIcon.setVisibility(View.GONE);
                        break;
                }
            }

            return convertView;
        }
    }

    private class WareViewHolder {
        TextView title;
        TextView beanCount;
        TimeView endTime;
        ImageView picView;
        ImageView stateIcon;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            WareInfo ware = adapter.getWare(position);
            // Opens the ware's detail using its goods_id and the owner jid carried on the ware.
            WareFinalActivity.start(getContext(), ware.goods_id, ware.jid);
        }
    };

    /**
     * Builds the arguments that setArguments needs. "jid" must be non-null because setArguments
     * compares it with the current user's jid.
     */
    public static GoodsGridFragment newInstance(byte type, String jid){
        Bundle bundle = new Bundle();
        bundle.putByte("type", type);
        bundle.putString("jid", jid);
        GoodsGridFragment fragment = new GoodsGridFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
