/*
 * Caches one process-wide game list fetched over HTTP and lets callers look up entries by id.
 * fetchGameList sends the request through a lazily created, reused GameRequest and reports the
 * outcome through the UI callback. It stores the list only when the response reports success and
 * carries a non-null list. findGameById and getGameList then read that cached list, which
 * setGameList can also replace directly.
 */
package com.lorvelix.session;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.network.http.data.GameRequest;
import com.lorvelix.network.http.data.result.GameList;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.network.http.data.result.GameListResult;

public class GameListManager {

    private static final String TAG = GameListManager.class.getSimpleName();

    private static GameListManager instance;

    private GameListManager() {}

    /**
     * Locks on the class on every call, so concurrent first calls still share one instance.
     */
    public static GameListManager getInstance(){
        synchronized (GameListManager.class){
            if(instance == null){
                instance = new GameListManager();
            }
            return instance;
        }
    }

    private GameList gameList;
    private GameRequest gameListApi;

    public void setGameList(GameList gameList) {
        this.gameList = gameList;
    }

    public GameList getGameList() {
        return gameList;
    }

    public void fetchGameList(final UICallBack<GameList> callback){
        if(gameListApi == null){
            gameListApi = new GameRequest();
        }
        gameListApi.fetchGameList(new NetCallback() {

            @Override
            public void onFailed(Object errorInfo) {
                handleFailure((String) errorInfo);
            }

            @Override
            public void onSuccess(Object result) {
                handleGameList((GameListResult) result);
            }

            public void handleGameList(GameListResult glr){
                // Success needs a non-null result, isSuccess() true and a non-null inner list. Any
                // other response, and any network failure, reaches the caller as onSuccess(null)
                // and leaves the previously cached list in place.
                if(glr != null && glr.isSuccess() && glr.game_list.list != null){
                    gameList = glr.game_list;
                    callback.onSuccess(glr.game_list);
                }else{
                    callback.onSuccess(null);
                }
            }

            public void handleFailure(String error){
                callback.onSuccess(null);
            }

        });
    }

    public GameListInfo findGameById(String gameId){
        if(gameList != null){
            for(GameListInfo info : gameList.list){
                if(info.game_id.equals(gameId)){
                    return info;
                }
            }
        }
        return null;
    }

}
