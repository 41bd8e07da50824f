/*
 * Shows a game list under a header view and a banner pager, and opens a game room after a row is
 * tapped and that game's servers are fetched. initViews builds the header, the list adapter and
 * the banner adapter, so it has to run before the lazy start, whose callbacks use them. Each lazy
 * start restarts the header countdown and reloads data, and each lazy stop halts the countdown.
 * loadData sends two independent requests: one fills the list adapter and the other updates the
 * header, in whichever order they return.
 */
package com.lorvelix.happy.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.happy.ui.adapter.GameBannerPagerAdapter;
import com.lorvelix.happy.ui.adapter.GameListAdapter;
import com.lorvelix.happy.ui.chat.GameHeaderController;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.GameRequest;
import com.lorvelix.network.http.data.result.GameHomeInfoResult;
import com.lorvelix.network.http.data.result.GameList;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.network.http.data.result.GameServerResult;
import com.lorvelix.network.http.data.result.RankInfo;
import com.lorvelix.session.GameListManager;

import java.util.List;

/**
 * 游戏-游戏页
 */
public class GameFragment extends BaseGameFragment {

    private GameListAdapter gameListAdapter;
    private GameHeaderController headerController;
    private GameBannerPagerAdapter bannerAdapter;

    @Override
    public void initViews() {
        headerController = new GameHeaderController(getContext());
        // The header is added before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        getListView().addHeaderView(headerController.getView());

        gameListAdapter = new GameListAdapter(getContext());
        getListView().setAdapter(gameListAdapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameListInfo info = (GameListInfo) gameListAdapter.getItem(position);
                if(info!=null) {
                    enterGame(info.game_id);
                }
            }
        });

        bannerAdapter = new GameBannerPagerAdapter(getContext());
        getViewPager().setAdapter(bannerAdapter);
        // Keeps up to three banner pages on each side of the current one alive instead of
        // rebuilding them on every swipe.
        getViewPager().setOffscreenPageLimit(3);
        headerController.bindPager(getViewPager());
    }

    @Override
    protected void onFragmentStopLazy2() {
        super.onFragmentStopLazy2();
        // Pairs with the call in onFragmentStartLazy2, so the countdown only runs while the
        // fragment is started.
        headerController.setCountdownRunning(false);
    }

    private void enterGame(String gameId){
        showProgressDialog("正在进入...");
        // The progress dialog is dismissed on both the result path and the error path. A
        // non-success result closes it without any message.
        new GameRequest().fetchGameServers(gameId, new UICallBack<GameServerResult>() {
            @Override
            public void onUICallBack(GameServerResult result) {
                dismissProgressDialog();
                if(result!=null && result.isSuccess()){
                    GameRoomActivity.start(getContext(), result);
                }
            }

            @Override
            protected void onTipError(String desc) {
                dismissProgressDialog();
                ToastHelper.showErrorToast(getContext(), desc, 1000);
            }
        });
    }

    @Override
    protected void onFragmentStartLazy2() {
        super.onFragmentStartLazy2();
        headerController.setCountdownRunning(true);

        // Runs on every lazy start, not only the first, so the list and header are refetched each
        // time the page comes back.
        loadData();
    }

    public void loadData(){
        GameListManager.getInstance().fetchGameList(new UICallBack<GameList>() {
            @Override
            public void onUICallBack(GameList gameList) {
                // A null list leaves whatever the adapter already shows.
                if(gameList!=null) {
                    gameListAdapter.setGames(gameList.list);
                }
            }
        });
        new GameRequest().fetchGameHomeInfo(new UICallBack<GameHomeInfoResult>() {
            @Override
            public void onUICallBack(GameHomeInfoResult gameHomeInfoResult) {
                if(gameHomeInfoResult!=null && gameHomeInfoResult.isSuccess()){
                    headerController.updateData(gameHomeInfoResult);

                    List<RankInfo> list = gameHomeInfoResult.rank_list;
                }
            }
        });
    }
}
