/*
 * Hosts a game room whose game runs in a Cocos2d-x GL surface, with a native room overlay drawn on
 * top. On start it gets the game list, room and server info from the launching intent or the
 * network. It then checks the matching game entry's room type and required app version, asks for a
 * room password if needed, downloads the game package and loads it into the engine through
 * GameHandler. When the engine reports init, a GameRoomModel connects to the room server; its
 * RoomCallback drives seats, chat, kicks, timers and game switches, and the AppInterface answers
 * calls from the game script. Games "5" and "6" get no native room layout, and leaving through
 * finish ends the whole process.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Process;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.callback.ValueCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.game.GameManager;
import com.lorvelix.game.data.CommonShowMsg;
import com.lorvelix.game.data.GameHandler;
import com.lorvelix.game.data.KickoutMsg;
import com.lorvelix.game.data.SeatInfo;
import com.lorvelix.game.data.ShareData;
import com.lorvelix.game.data.VisitorList;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.SeatsAdapter;
import com.lorvelix.happy.ui.chat.CommonInputViewController;
import com.lorvelix.happy.ui.chat.MessageListController;
import com.lorvelix.happy.ui.dialog.GameInputDialog;
import com.lorvelix.happy.ui.dialog.RoomCardDialog;
import com.lorvelix.happy.ui.dialog.RoomMemberDialog;
import com.lorvelix.happy.ui.dialog.SendFlowerDialog;
import com.lorvelix.happy.ui.dialog.SwitchGameDialog;
import com.lorvelix.happy.ui.dialog.UserCardDialog;
import com.lorvelix.happy.ui.model.GameRoomModel;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.view.LoadingDialog;
import com.lorvelix.happy.ui.view.WerewolfProgressDialog;
import com.lorvelix.session.GameListManager;
import com.lorvelix.session.GroupCache;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.session.UserSession;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.GameRequest;
import com.lorvelix.network.http.data.RoomRequest;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.StorageUtils;
import com.lorvelix.util.image.AvatarLoader;
import com.lorvelix.network.http.data.result.FriendListResult;
import com.lorvelix.network.http.data.result.GameList;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.network.http.data.result.GameSeatPosition;
import com.lorvelix.network.http.data.result.GameServer;
import com.lorvelix.network.http.data.result.GameServerResult;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.network.http.data.result.SendGiftResult;
import com.lorvelix.network.http.data.result.WerewolfDetail;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.input.ShareUtil;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.base.LazyInflateView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.javascript.Cocos2dBridge;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ResizeLayout;

/**
 * Relies on GameVoiceActivity for the GL surface, the tint manager, progress dialogs, screenClip
 * and handleVoiceAction. getRootLayout assumes the content root is a FrameLayout, which onCreate
 * casts to ResizeLayout.
 */
public class GameRoomActivity extends GameVoiceActivity {

    public static final String TAG = GameRoomActivity.class.getSimpleName();
    private ImageView backgroundImage;
    private RecyclerView recyclerView;
    private SeatsAdapter seatsAdapter;
    /**
     * Latest seat snapshot from onSeatsChanged, and null until the first update arrives.
     * findUserByJid, openGiftDialog and showMemberList check for null before reading it.
     */
    private SeatInfo seatInfo;
    private GameInputDialog inputDialog;
    private MessageListController messageController;
    /**
     * Set only in bindRoomInfo for non-temporary rooms, when the user's jid equals room_jid. Turns
     * the follow button into a switch-game button, and turns prepare into start after readying.
     */
    private boolean isOwner;
    private RoomInfo roomInfo;
    /**
     * Supplies ip and port to the GameRoomModel built in onGameInit. Comes from the intent extra
     * or from fetchGameServerInfo.
     */
    private GameServer gameServer;
    /**
     * Created only in onGameInit, once the engine has started. finish, onDestroy, sendMsgToServer
     * and the connectivity receiver check it for null because they can run earlier.
     */
    private GameRoomModel roomModel;
    private GameHandler gameHandler;
    private View gameRoomLayout;
    private View roomView;
    /**
     * Searched by game_id in checkGameAndEnter and in restartGame.
     */
    private GameList gameList;
    private CountDownTimer countDownTimer;
    /**
     * The gameList entry whose game_id matches the room's, set in checkGameAndEnter.
     * isExcludedGame and keepAliveOnDestroy read it, so they must not run before that point.
     */
    private GameListInfo gameInfo;
    /**
     * Holds a gameHandler.loadGame call when loadGame runs before the engine has called
     * onStartLoadGame. onStartLoadGame runs it once and clears it.
     */
    private Runnable pendingLoadTask;
    private WerewolfProgressDialog progressDialog;
    private LoadingDialog loadingDialog;
    private Dialog pwdDialog;
    /**
     * Starts as the "room_pwd" intent extra and is replaced by whatever the user types. It goes to
     * enterRoom and is forwarded in the restart broadcast.
     */
    private String roomPassword;
    private RoomCardDialog roomCardDialog;
    private Dialog currentDialog;
    private SwitchGameDialog switchGameDialog;
    private SendFlowerDialog sendFlowerDialog;
    /**
     * onSeatsChanged resets this and readyState on each update; seats() sets them again when the
     * current user is found on a seat.
     */
    private boolean isSeated;
    private int readyState;
    private Dialog reconnectDialog;
    /**
     * Makes restartGame act once, even if several seat updates carry the new game id. It is never
     * cleared, because both of its paths end the app.
     */
    private boolean restarting;

    private UserCardDialog userCardDialog = null;
    private RoomMemberDialog memberDialog = null;
    /**
     * Checks, downloads and locates game packages, keyed by game id plus version.
     */
    private GameManager gameManager = new GameManager();
    /**
     * Created on the main thread in the field initializer; used to delay the process kill by 100
     * ms.
     */
    private Handler handler = new Handler();

    /**
     * Set true by onStartLoadGame. Tells loadGame whether to call the engine at once or to queue
     * pendingLoadTask.
     */
    boolean gameLoaded;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tint colour 0 is fully transparent, so content shows under the status bar; bindViews
        // offsets the room view by the status bar height for this.
        getTintManager().setStatusBarTintColor(0);

        // CONNECTIVITY_ACTION is a sticky broadcast, so one arrives right after registering, while
        // roomModel is still null. onDestroy unregisters the receiver.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        setStatusBarWhiteMode();

        // Script calls reach appInterface through this handler, and registering it with the bridge
        // lets the engine find it. onDestroy unregisters it.
        gameHandler = new GameHandler(this, appInterface);
        Cocos2dBridge.registHandler(gameHandler);

        roomPassword = getIntent().getStringExtra("room_pwd");
        // Rebuilds the root: the GL surface goes first and a full-screen white image on top. The
        // image hides the engine during loading, shows the game background once loadBackground
        // runs, and is hidden in onGameInit.
        ResizeLayout layout = (ResizeLayout) getRootLayout();
        layout.removeAllViews();
        backgroundImage = new ImageView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;

        backgroundImage.setLayoutParams(params);
        backgroundImage.setImageResource(R.color.white);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(getGLSurfaceView());
        layout.addView(backgroundImage);
        setContentView(layout);

        // When the intent carries server, room and list, the loading chain skips its fetches. The
        // list is handed to GameListManager as received, even if it is null.
        if (getIntent() != null) {
            gameServer = (GameServer) getIntent().getSerializableExtra("extra_game_server");
            roomInfo = (RoomInfo) getIntent().getSerializableExtra("extra_room_info");
            gameList = (GameList) getIntent().getSerializableExtra("game_list");
            GameListManager.getInstance().setGameList(gameList);
            loadGameList();
        }
    }

    /**
     * The overlay is added last, so it sits above the GL surface and the background. bindViews
     * must run before bindRoomInfo, which uses the views, messageController and seatsAdapter that
     * bindViews creates.
     */
    private void setupRoomLayout() {
        gameRoomLayout = LayoutInflater.from(this).inflate(R.layout.layout_game_room, null);
        getRootLayout().addView(gameRoomLayout);

        bindViews();
        bindRoomInfo();
    }

    /**
     * For ids "5" and "6", whose game draws the room itself: no room layout is attached, only the
     * chat input that the user card's @ opens, sending through roomModel like bindViews' one.
     */
    private void initWithoutRoomLayout() {
        inputDialog = new GameInputDialog(getContext());
        inputDialog.setListener(new CommonInputViewController.InputListener() {
            @Override
            public void onItemAdded(LazyInflateView view) {
                // Closes the input once an item is added. Unlike the bindViews version, there is
                // no bottom bar to restore here.
                inputDialog.dismiss();
            }
            @Override
            public void onItemRemoved(LazyInflateView view) {
            }
            @Override
            public void sendVoice(String path) {
            }
            @Override
            public void sendText(String text) {
                // Same chat message shape as in bindViews: chatType 1 with the sender's simplified
                // profile, handed to roomModel and not added to any local list.
                CommonShowMsg msg = new CommonShowMsg();
                msg.chatType = 1;
                msg.chatBody = new CommonShowMsg.ChatBody();
                msg.chatBody.text = text;
                msg.userInfo = UserSession.getUserInfo().toSimple();
                roomModel.dispatchMessage(msg);
            }
        });
    }

    @Override
    protected boolean keepAliveOnDestroy() {
        // True for every game except "5" and "6". The code below also uses it as the test for
        // whether the native room layout exists, so room views are touched only when it returns
        // true.
        return !isExcludedGame();
    }

    private boolean isExcludedGame() {
        // Compares game ids as strings; gameInfo must already be set by checkGameAndEnter.
        return gameInfo.game_id.equals("5")
                || gameInfo.game_id.equals("6");
    }

    private FrameLayout getRootLayout() {
        // Returns the ResizeLayout that onCreate placed under the content frame; the cast relies
        // on that structure.
        return (FrameLayout) ((FrameLayout) findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // Create an opaque surface view
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Red, green and blue at 5, 6 and 5 bits with no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    public void finish() {
        // isPlayer is 1 only between onGameStart, when the user is seated, and a kick or
        // onGameComplete. In that case the user must confirm first. Every path leaves the seat and
        // then kills the process after 100 ms, instead of finishing the activity. Only onExitGame
        // and the password dialog's cancel call super.finish directly.
        if (UserSession.getUserInfo().isPlayer == 1) {
            currentDialog = DialogUtils.generateDialog(getContext(), "\u4e2d\u9014\u9000\u51fa\u6e38\u620f\u5c06\u4f1a\u635f\u5931\u5927\u91cf\u91d1\n\u5e01\u548c\u79ef\u5206\uff0c\u786e\u8ba4\u8981\u4e2d\u9014\u9000\u51fa\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (roomModel != null) {
                        roomModel.leaveSeat();
                    }
                    // Clearing currentDialog lets later flows assign a new dialog to the same
                    // field.
                    currentDialog.dismiss();
                    currentDialog = null;

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // killProcess ends the whole app process at once, so onDestroy's
                            // leaveRoom and unregister calls are not reached on this path.
                            Process.killProcess(Process.myPid());
                        }
                    }, 100);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
            });
            currentDialog.show();
        } else {
            if (roomModel != null) {
                roomModel.leaveSeat();
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Process.killProcess(Process.myPid());
                }
            }, 100);
        }
    }

    @Override
    protected void onDestroy() {
        // roomModel is null if the engine never reached onGameInit, for example after a loading
        // error.
        super.onDestroy();
        if (roomModel != null) {
            roomModel.leaveRoom();
        }

        unregisterReceiver(connectivityReceiver);
        Cocos2dBridge.unRegistHandler(gameHandler);
    }


    /**
     * Loading errors end up here: the loading dialog is closed, the text is broadcast under action
     * "error_msg" in extra "msg", and finish then ends the process.
     */
    private void showErrorAndExit(String msg) {
        hideLoading();
        Intent intent = new Intent("error_msg");
        intent.putExtra("msg", msg);
        sendBroadcast(intent);
        finish();
    }

    /**
     * Same as showErrorAndExit, but broadcasts "ver_error_msg" with no text. Used for room-type or
     * app-version mismatch.
     */
    private void showVersionErrorAndExit() {
        hideLoading();
        sendBroadcast(new Intent("ver_error_msg"));
        finish();
    }

    /**
     * First step of the chain loadGameList, loadRoomInfo, checkGameAndEnter, checkRoomPassword,
     * ensureGameDownloaded, loadGame. The loading dialog shown here stays open until an error or
     * onGameInit closes it.
     */
    private void loadGameList() {
        showLoading();
        if (gameList == null) {
            GameListManager.getInstance().fetchGameList(new UICallBack() {
                @Override
                public void onUICallBack(Object o) {
                    handleGameList((GameList) o);
                }

                public void handleGameList(GameList list) {
                    // A result whose inner list is null counts as a failure, just as a null result
                    // does.
                    if (list != null && list.list != null) {
                        gameList = list;
                        loadRoomInfo();
                    } else {
                        showErrorAndExit("\u52a0\u8f7d\u6e38\u620f\u5931\u8d25");
                    }
                }
            });
        } else {
            loadRoomInfo();
        }
    }

    private void loadRoomInfo() {
        // If either server or room is missing, both are fetched again by the "extra_room_id"
        // string. The follow flag is derived from isFocus == 1, as in start().
        if (gameServer == null || roomInfo == null) {
            String roomId = getIntent().getStringExtra("extra_room_id");
            new GameRequest().fetchGameServerInfo(roomId, new UICallBack() {
                @Override
                public void onUICallBack(Object o) {
                    handleRoomInfo((GameServerResult) o);
                }

                public void handleRoomInfo(GameServerResult result) {
                    if (result != null && result.isSuccess()) {
                        roomInfo = result.roomInfo;
                        roomInfo.isFollow = result.isFocus == 1;
                        gameServer = result.game_server;
                        checkGameAndEnter();
                    }
                }

                @Override
                protected void onTipError(String msg) {
                    showErrorAndExit(msg);
                }
            });
        } else {
            checkGameAndEnter();
        }
    }

    private void checkGameAndEnter() {
        // Keeps the last entry whose id matches, so duplicate ids resolve to the later one. There
        // are three exits: no match gives the load error, roomType other than 1 gives the version
        // error, and an entry requiring a newer app version also gives the version error.
        for (int i = 0; i < gameList.list.size(); i++) {
            if (gameList.list.get(i).game_id.equals(roomInfo.game_id)) {
                gameInfo = gameList.list.get(i);
            }
        }
        if (gameInfo == null) {
            showErrorAndExit("\u52a0\u8f7d\u6e38\u620f\u5931\u8d25");
        } else if (gameInfo.roomType != 1) {
            showVersionErrorAndExit();
        } else if (compareVersion(gameInfo.supportAppVer)>0) {
            showVersionErrorAndExit();
        } else {
            loadBackground();
            checkRoomPassword();
        }
    }

    /**
     * Compares dotted numeric versions part by part against the fixed "1.1.0". Returns 1 if the
     * argument is newer, -1 if older and 0 if equal. For "1.2", i=1 gives 2 > 1, so 1. For
     * "1.0.9", i=1 gives 0 < 1, so -1. Any non-numeric part throws NumberFormatException from
     * parseInt.
     */
    public int compareVersion(String version) {
        String versionCurrent = "1.1.0";
        String[] array = version.split("\\.");
        String[] arrayVersion = versionCurrent.split("\\.");
        Logger.verbose("appVerSupport", "???" + array.length + ":::" + arrayVersion.length);
        for (int i = 0; i < Math.min(array.length, arrayVersion.length); i++) {
            int front = Integer.parseInt(array[i]);
            int after = Integer.parseInt(arrayVersion[i]);
            if (front > after) {
                return 1;
            } else if (front < after) {
                return -1;
            }
        }
        if (array.length > arrayVersion.length) {
            if (Integer.parseInt(array[array.length - 1]) != 0) {
                return 1;
            } else {
                return 0;
            }
        } else if (array.length == arrayVersion.length) {
            return 0;
        } else {
            // Reached only when the argument has fewer parts, such as "1.1". The current version's
            // last part "0" then makes the result 0.
            if (Integer.parseInt(arrayVersion[arrayVersion.length - 1]) != 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    private void ensureGameDownloaded() {
        // Packages are cached per id and version, so a new version in the game entry triggers a
        // download of gameInfo.res. A null zip path in the callback counts as a failure.
        if (gameManager.isDownloaded(gameInfo.game_id, gameInfo.version)) {
            loadGame();
        } else {
            updateLoading("\u4e0b\u8f7d\u6e38\u620f\u4e2d...");
            gameManager.downloadGame(gameInfo.res, gameInfo.game_id, gameInfo.version, new UICallBack() {
                @Override
                public void onUICallBack(Object o) {
                    onGameDownloaded((String) o);
                }

                public void onGameDownloaded(String zipPath) {
                    if (zipPath != null) {
                        loadGame();
                    } else {
                        showErrorAndExit("\u4e0b\u8f7d\u6e38\u620f\u5931\u8d25");
                    }
                }

                @Override
                protected void onTipError(String msg) {
                    showErrorAndExit(msg);
                }
            });
        }
    }

    private void loadGame() {
        // Games "5" and "6" replace the generic loading dialog with WerewolfProgressDialog; the
        // others only change the loading text. Both dialogs are closed in onGameInit.
        if (isExcludedGame()) {
            hideLoading();
            showGameProgress();
        } else {
            updateLoading("\u52a0\u8f7d\u6e38\u620f\u4e2d...");
        }

        // If the engine has already signalled onStartLoadGame, the package directory is loaded
        // now. Otherwise the call is queued and runs from onStartLoadGame.
        if (gameLoaded) {
            Logger.verbose("loadGame--dir", "---->"+gameInfo.game_id+"_"+gameInfo.version);
            gameHandler.loadGame(gameManager.getGameDirectory(gameInfo.game_id, gameInfo.version));
        } else {
            Logger.verbose("loadGame--wate", "---->"+gameInfo.game_id+"_"+gameInfo.version);
            pendingLoadTask = new Runnable() {
                @Override
                public void run() {
                    gameHandler.loadGame(gameManager.getGameDirectory(gameInfo.game_id, gameInfo.version));
                }
            };
        }
    }

    private void showGameProgress() {
        // Creates the dialog lazily and shows it only if hidden, so repeated calls show one
        // dialog.
        if (progressDialog == null) {
            progressDialog = new WerewolfProgressDialog(getContext());
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideGameProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void updateLoading(String msg) {
        // Does nothing if the loading dialog is absent or already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.updateMessage(msg);
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void checkRoomPassword() {
        // The password is asked only when enter_priv is 1, the user's jid is not room_jid and
        // roomPassword differs from the stored pwd. A matching "room_pwd" extra, or being the
        // owner, skips the prompt.
        if (roomInfo.enter_priv == 1
                && !roomInfo.room_jid.equals(UserSession.getCurrentUser().jid)
                && !roomInfo.pwd.equals(roomPassword)) {
            showPasswordInput();
        } else {
            ensureGameDownloaded();
        }
    }

    private void bindRoomInfo() {
        followButton.setVisibility(View.GONE);
        if (roomInfo != null) {
            // Temporary rooms only fill the temporary title, so isOwner stays false, the follow
            // button stays hidden and the owner id is not set on messages or seats.
            if (roomInfo.type == 0) { // 临时房间
                titleView.setVisibility(View.GONE);
                titleTempView.setVisibility(View.VISIBLE);
                tempRoomNameView.setText(roomInfo.room_id + "\u4e34\u65f6\u623f\u95f4");
                bindGameInfo(tempGameNameView);
            } else {
                titleTempView.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                roomNameView.setText(roomInfo.room_id + "\u5305\u95f4");
                bindGameInfo(gameNameView);

                if (roomInfo.userInfo != null) {
                    AvatarLoader.loadAvatar(creatorAvatar, roomInfo.userInfo);
                }

                // For the owner, the follow button turns into a switch-game button; the click
                // listener branches on isOwner. Non-owners see it only while the room is not
                // followed.
                isOwner = UserSession.getUserInfo().jid.equals(roomInfo.room_jid);
                if (isOwner) {
                    followButton.setVisibility(View.VISIBLE);
                    followButton.setText("\u6362\u6e38\u620f");
                } else {
                    if (!roomInfo.isFollow) { // 关注
                        followButton.setVisibility(View.VISIBLE);
                    }
                    followButton.setText("\u5173\u6ce8");
                }

                // 聊天
                messageController.setSearchKey(roomInfo.room_jid);
                // The adapter is told who the room owner is so it can mark that seat.
                seatsAdapter.setOwnerId(roomInfo.room_jid);
            }
        }
    }

    private void showPasswordInput() {
        // The first listener closes with super.finish, which skips the process-kill override, and
        // the second does nothing. The typed password is not compared with roomInfo.pwd here; it
        // reaches the server through enterRoom in onGameInit.
        pwdDialog = DialogUtils.generatePwdInputDialog(this, roomInfo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameRoomActivity.super.finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                onPasswordInput((String) o);
            }

            public void onPasswordInput(String pwd) {
                roomPassword = pwd;
                ensureGameDownloaded();
            }
        });
        pwdDialog.show();
    }

    private void loadBackground() {
        if (gameInfo != null) {
            // Fills the full-screen loading overlay, while bindGameInfo fills bgView inside the
            // room layout.
            ImageLoader.getInstance().displayImage(gameInfo.background, backgroundImage);
        }
    }

    private void bindGameInfo(TextView nameView) {
        nameView.setText(roomInfo.game_name);
        if (gameInfo != null) {
            ImageLoader.getInstance().displayImage(gameInfo.background, bgView);
        }
    }

    /**
     * Backing list shared with SeatsAdapter. It is rebuilt in place with clear and add, so the
     * adapter keeps the same reference.
     */
    private List<GameSeatPosition> seats = new ArrayList<>();
    /**
     * Passed to RoomMemberDialog as its first list, and its size goes into the dialog title before
     * visitors load.
     */
    private List<UserInfo> onlineUsers = new ArrayList<>();

    private TextView tempGameNameView;
    private TextView tempRoomNameView;
    private TextView roomNameView;
    private TextView gameNameView;
    private TextView endTimeView;
    private ImageView bgView;
    private TextView gamerCountView;
    private TextView followButton;
    private TextView quitButton;
    private TextView observeButton;
    private TextView joinButton;
    private View titleTempView;
    private View titleView;
    private View moreButton;
    private View chatButton;
    private View giftButton;
    private View gamerListButton;
    private ViewGroup gamersLayout;
    private ViewGroup bottomLayout;
    private ViewGroup bottomChatLayout;
    private ImageView creatorAvatar;
    private TextView observingView;
    private ImageView prepareButton;
    private ImageView startButton;

    private void bindViews() {
        tempGameNameView = (TextView) findViewById(R.id.tv_temp_game_name);
        tempRoomNameView = (TextView) findViewById(R.id.tv_temp_room_name);


        roomNameView = (TextView) findViewById(R.id.tv_room_name);
        gameNameView = (TextView) findViewById(R.id.tv_game_name);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        bgView = (ImageView) findViewById(R.id.iv_bg);

        roomView = findViewById(R.id.view_room);
        gamerCountView = (TextView) findViewById(R.id.tv_gamer_count);
        titleTempView = findViewById(R.id.view_title_temp);
        gamerListButton = findViewById(R.id.btn_gamerlist);
        titleView = findViewById(R.id.view_title);
        moreButton = findViewById(R.id.btn_more);
        giftButton = findViewById(R.id.btn_gift);
        chatButton = findViewById(R.id.btn_chat);
        followButton = (TextView) findViewById(R.id.btn_follow);
        gamersLayout = (ViewGroup) findViewById(R.id.view_gamers);
        creatorAvatar = (ImageView) findViewById(R.id.iv_creator_avatar);
        bottomChatLayout = (ViewGroup) findViewById(R.id.bottom_chat_layout);
        bottomLayout = (ViewGroup) findViewById(R.id.bottom_layout);

        prepareButton = (ImageView) findViewById(R.id.iv_prepare);
        prepareButton.setOnClickListener(clickListener);
        startButton = (ImageView) findViewById(R.id.iv_start);
        startButton.setOnClickListener(clickListener);
        quitButton = (TextView) findViewById(R.id.tv_quit);
        observeButton = (TextView) findViewById(R.id.tv_observe);
        joinButton = (TextView) findViewById(R.id.tv_join);
        observingView = (TextView) findViewById(R.id.tv_observing);

        // Pushes the room view down by the status bar height, so it starts below the transparent
        // status bar set in onCreate.
        ViewGroup.MarginLayoutParams titleBarParams = (ViewGroup.MarginLayoutParams) roomView.getLayoutParams();
        titleBarParams.setMargins(0, getTintManager().getConfig().getStatusBarHeight(), 0, 0);

        quitButton.setOnClickListener(clickListener);
        observeButton.setOnClickListener(clickListener);
        joinButton.setOnClickListener(clickListener);
        creatorAvatar.setOnClickListener(clickListener);
        gamersLayout.setOnClickListener(clickListener);
        findViewById(R.id.btn_room).setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        chatButton.setOnClickListener(clickListener);
        followButton.setOnClickListener(clickListener);
        titleTempView.setOnClickListener(clickListener);
        followButton.setOnClickListener(clickListener);
        giftButton.setOnClickListener(clickListener);

        inputDialog = new GameInputDialog(getContext());
        // Opening chat via btn_chat hides bottomLayout; adding an item shows it again and closes
        // the input.
        inputDialog.setListener(new CommonInputViewController.InputListener() {
            @Override
            public void onItemAdded(LazyInflateView view) {
                bottomLayout.setVisibility(View.VISIBLE);
                inputDialog.dismiss();
            }
            @Override
            public void onItemRemoved(LazyInflateView view) {
            }
            @Override
            public void sendVoice(String path) {
            }
            @Override
            public void sendText(String text) {
                // The text is sent as a chatType 1 message through roomModel. It appears in the
                // list only if the server echoes it back through onChatMessage.
                CommonShowMsg msg = new CommonShowMsg();
                msg.chatType = 1;
                msg.chatBody = new CommonShowMsg.ChatBody();
                msg.chatBody.text = text;
                msg.userInfo = UserSession.getUserInfo().toSimple();
                roomModel.dispatchMessage(msg);
            }
        });

        messageController = new MessageListController();
        messageController.attach(this, bottomChatLayout);
        messageController.show2();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        seatsAdapter = new SeatsAdapter(this, seats, new ValueCallback<GameSeatPosition>() {
            @Override
            public void onValue(GameSeatPosition user, int position) {
                // An empty seat that is not locked (state -1) sends a 1-based seat number, so
                // tapping position 2 sits at seat 3. An occupied seat opens its user card, and a
                // locked empty seat does nothing.
                if (user.userInfo == null && user.state != -1) {
                    roomModel.sitDown(position + 1);
                } else if (user.userInfo != null) {
                    showUserCard(user.userInfo);
                }
            }
        });
        recyclerView.setAdapter(seatsAdapter);
        // Four columns, so the default eight placeholders show as two rows until the first seat
        // update.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // 初始化座位号
        seats.clear();
        // seatCount stays 8; seats() later rebuilds the list from seatInfo.seatMax.
        for (int i = 0; i < seatCount; i++) {
            seats.add(new GameSeatPosition());
        }
        seatsAdapter.notifyDataSetChanged();
    }

    /**
     * 房间窗口
     */
    private void showRoomCard() {
        // Built once with roomInfo and refreshed on later calls, so changes made in
        // onActivityResult and in the follow handlers show up.
        if (roomCardDialog == null) {
            roomCardDialog = new RoomCardDialog(this, roomInfo);
            roomCardDialog.setListener(new RoomCardDialog.RoomCardListener() {
                @Override
                public void onCreatorClicked() {
                    showUserCard(roomInfo.userInfo);
                }

                @Override
                public void onFollowClicked() {
                    toggleFollow();
                }
            });
        } else {
            roomCardDialog.refresh();
        }

        roomCardDialog.show();
    }

    private void toggleFollow() {
        if (roomInfo.isFollow) {
            confirmUnfollow();
        } else {
            followRoom();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 carries a new declaration in "result". Request 2 carries "pwd" and
        // "permission", which default to 0 and become enter_priv. roomInfo is updated in place and
        // the card refreshed only if it is visible.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String result = data.getStringExtra("result");
                    roomInfo.declaration = result;
                    if (roomCardDialog != null && roomCardDialog.isShowing()) {
                        roomCardDialog.refresh();
                    }
                    break;
                case 2:
                    String pwd = data.getStringExtra("pwd");
                    int permission = data.getIntExtra("permission", 0);
                    roomInfo.pwd = pwd;
                    roomInfo.enter_priv = permission;
                    if (roomCardDialog != null && roomCardDialog.isShowing()) {
                        roomCardDialog.refresh();
                    }
                    break;
            }
        }
    }

    // 取消关注
    private void confirmUnfollow() {
        // Position 0 confirms and position 1 cancels; any tap closes the dialog first.
        ArrayList<String> list = new ArrayList<>(2);
        list.add("\u786e\u8ba4\u4e0d\u518d\u5173\u6ce8\u8be5\u623f\u95f4");
        list.add("\u53d6\u6d88");

        currentDialog = DialogUtils.generateListDialog(getContext(), list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }

                if (position == 0) {
                    showProgressDialog("");
                    // Unfollowing uses the RoomRequest REST call leaveRoom, which is separate from
                    // roomModel.leaveRoom on the room connection. Success shows the follow button
                    // again.
                    new RoomRequest().leaveRoom(roomInfo.room_id, new UICallBack() {
                        @Override
                        public void onUICallBack(Object o) {
                            handleUnfollowResult((BaseResult) o);
                        }

                        public void handleUnfollowResult(BaseResult cancelResult) {
                            dismissProgressDialog();
                            if (cancelResult != null && cancelResult.isSuccess()) {
                                ToastHelper.showSuccessToast(Cocos2dxActivity.getContext(), "\u5df2\u53d6\u6d88", 0);
                                roomInfo.isFollow = false;
                                followButton.setVisibility(View.VISIBLE);
                                if (roomCardDialog != null && roomCardDialog.isShowing()) {
                                    roomCardDialog.refresh();
                                }
                            } else {
                                ToastHelper.showErrorToast(Cocos2dxActivity.getContext(), "\u53d6\u6d88\u5173\u6ce8\u5931\u8d25", 0);
                            }
                        }
                    });
                }
            }
        });

        currentDialog.show();
    }

    private void followRoom() {
        showProgressDialog("");
        // Following uses the RoomRequest REST call enterRoom. Success hides the follow button and
        // refreshes the room card if it is visible.
        new RoomRequest().enterRoom(roomInfo.room_id, new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                handleFollowResult((BaseResult) o);
            }

            public void handleFollowResult(BaseResult cancelResult) {
                dismissProgressDialog();
                if (cancelResult != null && cancelResult.isSuccess()) {
                    ToastHelper.showSuccessToast(Cocos2dxActivity.getContext(), "\u5df2\u5173\u6ce8", 0);
                    roomInfo.isFollow = true;
                    followButton.setVisibility(View.GONE);

                    if (roomCardDialog != null && roomCardDialog.isShowing()) {
                        roomCardDialog.refresh();
                    }
                } else {
                    ToastHelper.showErrorToast(Cocos2dxActivity.getContext(), "\u5173\u6ce8\u5931\u8d25", 0);
                }
            }
        });
    }

    private void switchGame() {
        // A gameState of 1 blocks switching with an error toast. Otherwise the chosen id goes to
        // changeGame, and the progress dialog stays open until code 3 in onServerError closes it
        // or a seat update with the new gameId restarts the app.
        if (seatInfo.gameState == 1) {
            ToastHelper.showErrorToast(getContext(), "\u6e38\u620f\u5df2\u7ecf\u5f00\u59cb\uff0c\u4e0d\u80fd\u5207\u6362\u623f\u95f4", 0);
        } else {
            if (switchGameDialog == null) {
                switchGameDialog = new SwitchGameDialog(getContext());
                switchGameDialog.setOnGameSelectedListener(new SwitchGameDialog.OnGameSelectedListener() {
                    @Override
                    public void onGameSelected(String gameId) {
                        showProgressDialog("");
                        roomModel.changeGame(gameId);
                    }
                });
            }

            // The dialog is reused, so the current id is refreshed on each opening.
            switchGameDialog.setCurrentGameId(gameInfo.game_id);
            switchGameDialog.show();
        }
    }

    private void openGiftDialog() {

        // A new dialog is built on each call, and the field is cleared on dismiss. showMemberList
        // reads this field to know whether it is picking a gift target.
        sendFlowerDialog = new SendFlowerDialog(this, gameInfo.game_id, new SendFlowerDialog.SendFlowerListener() {
            @Override
            public void onSelectTarget() {
                showMemberList();
            }

            @Override
            public void onGiftSent(UserInfo target, SendGiftResult gift) {
                sendFlowerDialog.cancel();
                // Each system line returned for the gift is posted into the room chat.
                if (gift.sysMsg != null) {
                    for (int i=0; i< gift.sysMsg.length; i++) {
                        roomModel.sendChatMessage(gift.sysMsg[i]);
                    }
                }
            }
        });

        sendFlowerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sendFlowerDialog = null;
            }
        });

        sendFlowerDialog.show();
        // Default target is the first person in allList, players before visitors, who is not the
        // current user. Callers that call setTarget afterwards replace it.
        if (seatInfo != null && seatInfo.allList != null) {
            for (int i = 0; i < seatInfo.allList.size(); i++) {
                if (!seatInfo.allList.get(i).jid.equals(UserSession.getCurrentUser().jid)) {
                    sendFlowerDialog.setTarget(seatInfo.allList.get(i));
                    return;
                }
            }
        }

    }

    private void showMemberList() {
        // Only one member dialog exists at a time. A member tap sets the gift target while a gift
        // dialog is open, and opens the user card otherwise.
        if (memberDialog != null) {
            memberDialog.dismiss();
        }

        memberDialog = new RoomMemberDialog(GameRoomActivity.this, 4097, onlineUsers,
                new RoomMemberDialog.OnMemberClickListener() {
                    @Override
                    public void onMemberClick(UserInfo user, int position) {
                        if (user != null) {
                            if (sendFlowerDialog != null) {
                                memberDialog.dismiss();
                                sendFlowerDialog.setTarget(user);
                            } else {
                                showUserCard(user);
                            }

                        }
                    }
                });
        memberDialog.setTitleText((onlineUsers == null ? 0 : onlineUsers.size()) + "\u4eba\u5728\u7ebf");
        if (sendFlowerDialog != null) {
            memberDialog.setTitleText("\u9009\u62e9\u9001\u82b1\u5bf9\u8c61");
        }
        memberDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                memberDialog = null;
            }
        });

        roomModel.requestVisitors(new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                handleVisitors((VisitorList) o);
            }

            // Seated players are marked isPlayer 1 and put before visitors. This changes the
            // shared objects in seatInfo.playerList. The dialog update is posted with
            // runOnUiThread and skipped if the dialog has been dismissed meanwhile.
            public void handleVisitors(final VisitorList list) {
                if (list != null) {
                    if (list.vistorList == null) {
                        list.vistorList = new ArrayList<>(0);
                    }

                    if (seatInfo != null) {
                        for (UserInfo user : seatInfo.playerList) {
                            user.isPlayer = 1;
                        }
                        list.vistorList.addAll(0, seatInfo.playerList);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (memberDialog != null) {
                                memberDialog.setTitleText(list.vistorList.size() + "\u4eba\u5728\u7ebf");
                                memberDialog.updateMembers(list.vistorList);
                            }
                        }
                    });
                }
            }
        });

        memberDialog.show();
    }

    private UserCardDialog createUserCard(UserInfo userInfo) {
        // Also assigns the userCardDialog field. onUserAction uses the returned card without
        // showing it, to run addFriend or kickUser directly.
        userCardDialog = new UserCardDialog(GameRoomActivity.this, userInfo, roomInfo, roomModel,
                new UserCardDialog.OnActionListener() {
                    @Override
                    public void onSongHua(UserInfo user) {
                        openGiftDialog();
                        sendFlowerDialog.setTarget(user);
                    }

                    @Override
                    public void onAt(final UserInfo info) {
                        // Both dialogs are closed before the chat input opens, with the chosen
                        // user set as the reply target.
                        if (memberDialog != null) {
                            memberDialog.cancel();
                        }
                        if (userCardDialog != null) {
                            userCardDialog.cancel();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                inputDialog.show();
                                inputDialog.updateUser(info);
                            }
                        });
                    }
                });
        // Reads seatInfo.roomJid, so a seat update must have arrived before any user card is
        // built.
        userCardDialog.setKickLocked(userInfo.jid.equals(seatInfo.roomJid)); // 房主不可被踢
        return userCardDialog;
    }

    private void showUserCard(UserInfo userInfo) {
        if (userInfo != null) {
            if (userCardDialog != null) {
                userCardDialog.cancel();
            }
            userCardDialog = createUserCard(userInfo);
            // The game id is parsed as an int, so a non-numeric id throws NumberFormatException.
            userCardDialog.setGameId(Integer.parseInt(gameInfo.game_id));
            userCardDialog.show();
        }
    }

    private void toUserProfile(String jid) {
        // Profile navigation is broadcast as action "profile" with extra "user_jid", not started
        // here.
        Intent intent = new Intent("profile");
        intent.putExtra("user_jid", jid);
        sendBroadcast(intent);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_prepare:
                    // The prepare button is disabled at once, before any seat update confirms the
                    // ready state. The owner's prepare button is then swapped for start.
                    roomModel.ready();
                    prepareButton.setEnabled(false);
                    if (isOwner) {
                        prepareButton.setVisibility(View.INVISIBLE);
                        startButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.iv_start:
                    startGame();
                    break;
                case R.id.tv_quit:
                    finish();
                    break;
                case R.id.tv_observe:
                    roomModel.visit();
                    break;
                case R.id.tv_join:
                    // 加入房间
                    int emptySeat = -1;
                    // Picks the lowest seat index that is empty and not locked, then sends it
                    // 1-based. With seats 0 and 1 taken, index 2 gives sitDown(3); with no such
                    // seat, a toast is shown.
                    for (int i = 0; i < seats.size(); i++) {
                        if (seats.get(i).userInfo == null && seats.get(i).state != -1) {
                            emptySeat = i;
                            break;
                        }
                    }

                    if (emptySeat >= 0) {
                        roomModel.sitDown(emptySeat + 1);
                    } else {
                        showToast("\u4f4d\u7f6e\u5df2\u6ee1");
                    }
                    break;
                case R.id.btn_chat:
                    // bottomLayout stays hidden until the input's onItemAdded shows it again.
                    bottomLayout.setVisibility(View.GONE);
                    inputDialog.show();
                    break;
                case R.id.btn_gift:
                    openGiftDialog();
                    break;
                case R.id.view_gamers:
                    showMemberList();
                    break;
                case R.id.view_title_temp:
                case R.id.btn_room:
                case R.id.btn_more:
                    showRoomCard();
                    break;
                case R.id.btn_follow:
                    if (isOwner) {
                        switchGame();
                    } else {
                        toggleFollow();
                    }
                    break;
                case R.id.iv_creator_avatar:
                    showUserCard(roomInfo.userInfo);
                    break;
            }
        }
    };

    /**
     * Placeholder seat count used only by bindViews before server data arrives.
     */
    private int seatCount = 8;
    /**
     * Receives room-server events from GameRoomModel. Handlers that touch room views first check
     * keepAliveOnDestroy, because games "5" and "6" have no layout.
     */
    private GameRoomModel.RoomCallback roomCallback = new GameRoomModel.RoomCallback() {
        // Kept as a field so the dialog's own button can dismiss it.
        private Dialog kickDialog;

        @Override
        public void onServerError(int code, final String msg) {
            // Code 1 ends the session through finish; code 2 shows a toast only; code 3 also
            // closes the switch-game progress dialog; code 4 shows the server's text as is. Any
            // other code is ignored.
            switch (code) {
                case 1:
                    ToastHelper.showErrorToast(Cocos2dxActivity.getContext(), "\u8fdb\u5165\u623f\u95f4\u5931\u8d25", 0);
                    finish();
                    break;
                case 2:
                    ToastHelper.showErrorToast(Cocos2dxActivity.getContext(), "\u8e22\u4eba\u5931\u8d25", 0);
                    break;
                case 3:
                    dismissProgressDialog();
                    ToastHelper.showErrorToast(Cocos2dxActivity.getContext(), "\u5207\u6362\u6e38\u620f\u5931\u8d25", 0);
                    break;
                case 4:
                    ToastHelper.showErrorToast(Cocos2dxActivity.getContext(), msg, 0);
                    break;
            }
        }

        @Override
        public void onKickout(KickoutMsg msg) {
            Logger.info(TAG, "onKickOut");
            // A type 0 kick is acted on only when outJid is the current user. The text differs
            // depending on whether fromJid is the room owner or another user, in which case it
            // includes fromNickName, costMoney and room_id.
            if (msg.type == 0) {
                if (msg.outJid.equals(UserSession.getUserInfo().jid)) {
                    SpannableString ss;
                    if (msg.fromJid.equals(roomInfo.room_jid)) {  // 房主踢人
                        ss = new SpannableString("\u4f60\u88ab\u623f\u4e3b\u8e22\u51fa\u4e86\u623f\u95f4!");
                    } else {
                        ss = new SpannableString("\u4f60\u88ab" + msg.fromNickName + "\u82b1\u4e86"
                            + msg.costMoney + "\u4e2a\u91d1\n\u5e01\u8e22\u51fa" + roomInfo.room_id + "\u4e86\u623f\u95f4");
                    }
                    kickDialog = DialogUtils.generalSendGiftDialog(Cocos2dxActivity.getContext(), ss.toString(), "\u77e5\u9053\u4e86",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    kickDialog.dismiss();
                                }
                            });
                    kickDialog.setCancelable(false);
                    kickDialog.setCanceledOnTouchOutside(false);
                    kickDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Clearing isPlayer before finish skips finish's confirmation dialog
                            // and goes straight to the delayed kill.
                            UserSession.getUserInfo().isPlayer = 0;
                            finish();
                        }
                    });
                    kickDialog.show();
                }
            } else { // 长时间未开始强制踢人
                // Any other kick type clears isPlayer, leaves the room at once and shows a dialog
                // that cannot be cancelled, whose button kills the process directly.
                UserSession.getUserInfo().isPlayer = 0;
                roomModel.leaveRoom();
                currentDialog = DialogUtils.generateDialog(Cocos2dxActivity.getContext(), "\u7531\u4e8e\u957f\u65f6\u95f4\u6ca1\u6709\u51c6\u5907\uff0c\u4f60\u5df2\u7ecf\u88ab\u8e22\u51fa\u623f\u95f4", "\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Process.killProcess(Process.myPid());
                    }
                });
                currentDialog.setCancelable(false);
                currentDialog.show();
            }
        }

        @Override
        public void onGameStart() {
            Logger.info(TAG, "onGameStart");
            // The user counts as a player only if their jid is in seatInfo.playerList. A null
            // seatInfo gives 0, which later lets finish exit without asking.
            boolean isPlayer = false;
            if (seatInfo != null) {
                for (int i = 0; i < seatInfo.playerList.size(); i++) {
                    if (seatInfo.playerList.get(i).jid.equals(UserSession.getCurrentUser().jid)) {
                        isPlayer = true;
                    }
                }
            }

            UserSession.getUserInfo().isPlayer = isPlayer ? 1 : 0;
            gameHandler.setGameInfo(roomInfo,UserSession.getUserInfo());
            // Once the game starts, the native room view and background are hidden so the engine's
            // view shows; onGameComplete restores them.
            if (keepAliveOnDestroy()) {
                roomView.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTimer(int seconds) {
            Logger.info(TAG, "onStartTimer");
            if (keepAliveOnDestroy()) {
                // The countdown exists only in the native layout, so games "5" and "6" ignore
                // timer events.
                startCountdown(seconds);
            }
        }

        @Override
        public void onSeatsChanged(SeatInfo seats) {
            isSeated = false;
            readyState = 0;
            seatInfo = seats;

            Logger.info(TAG, "onPlayerUpdate" + "" + gameInfo.game_id + "::::" + seatInfo.gameId
                    + "::::" + roomInfo.game_id);
            // A gameId different from the loaded game means the room's game was switched, so the
            // app restarts into the new one instead of updating seats.
            if (seatInfo.gameId != null && !seatInfo.gameId.equals(gameInfo.game_id)) {
                // 房主切换游戏
                restartGame(seatInfo.gameId);
            } else {
                if (!TextUtils.isEmpty(seatInfo.roomJid)) {
                    // A non-empty roomJid replaces room_jid, so later owner checks and kick locks
                    // use the server's current owner.
                    roomInfo.room_jid = seatInfo.roomJid;
                }
                roomInfo.online_players = seatInfo.playerList == null ? 0 : seatInfo.playerList.size();
                seatInfo.allList = new ArrayList<>();
                // allList, which lists players before visitors, is filled only when totalCount is
                // positive. With totalCount 0 it stays empty even if the lists hold entries.
                if (seatInfo.totalCount > 0) {
                    seatInfo.allList.addAll(seats.playerList);
                    seatInfo.allList.addAll(seats.visitorList);
                }

                if (keepAliveOnDestroy()) {
                    seats();
                }
            }
        }

        // Builds seatMax placeholders and locks indices from seatOpen upward. With seatMax 8 and
        // seatOpen 6, indices 6 and 7 get state -1. A player with seatNum n fills index n-1 with
        // state 2 if ready and 1 if not; seatNum 0 means the player has no seat and is skipped.
        private void seats() {
            seats.clear();
            for (int i = 0; i < seatInfo.seatMax; i++) {
                GameSeatPosition user = new GameSeatPosition();
                if (i > seatInfo.seatOpen - 1) {
                    user.state = -1;
                }
                seats.add(user);
            }

            if (seatInfo.playerList != null) {
                for (UserInfo userInfo : seatInfo.playerList) {
                    // 验证自己的位置
                    if (userInfo.seatNum != 0) {
                        if (userInfo.jid.equals(UserSession.getCurrentUser().jid)) {
                            isSeated = true;
                            readyState = userInfo.isReady;
                        }
                        GameSeatPosition seat = seats.get(userInfo.seatNum - 1);
                        seat.userInfo = userInfo;
                        seat.state = userInfo.isReady == 1 ? 2 : 1;
                    }
                }
            }
            // The avatar strip is refreshed from allList before the buttons and the grid.
            refreshSeats();
            // A seated owner sees start. A seated non-owner sees prepare, enabled unless already
            // ready. Someone not seated sees the watching label, join, and a disabled prepare
            // button.
            if (isSeated) {
                observingView.setVisibility(View.GONE);
                quitButton.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.GONE);
                if (isOwner) {
                    prepareButton.setVisibility(View.INVISIBLE);
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    prepareButton.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.GONE);
                    if (readyState == 1) { // 准备状态
                        prepareButton.setEnabled(false);
                    } else {
                        prepareButton.setEnabled(true);
                    }

                }
            } else {
                observingView.setVisibility(View.VISIBLE); // 游戏中为观看
                quitButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.VISIBLE);
                Logger.info(TAG, "\u89c2\u770b\u4e2d\u3002\u3002\u3002\u3002");
                prepareButton.setVisibility(View.VISIBLE);
                prepareButton.setEnabled(false);
                startButton.setVisibility(View.GONE);
            }
            seatsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onChatMessage(CommonShowMsg msg) {
            Logger.info(TAG, "onReceiveMsg");
            if (keepAliveOnDestroy()) {
                messageController.addMessage(msg);
            }
        }

        @Override
        public void onRawMessage(String message) {
            Logger.info(TAG, "onSendAction2Game");
            // Raw server messages are passed to the game script unchanged.
            gameHandler.sendServerAction(message);
        }

        @Override
        public void onConnectionChanged(boolean connected) {
            // The dialog only reports the state; reconnecting is started by the connectivity
            // receiver.
            if (!connected ) {
                showDisconnectDialog();
            } else {
                dismissDisconnectDialog();
            }
        }

    };

    /**
     * Answers calls from the game script that arrive through GameHandler. Several of them send
     * results back through gameHandler setters.
     */
    private GameHandler.AppInterface appInterface = new GameHandler.AppInterface() {
        @Override
        public void onStartLoadGame() {
            // Marks the engine ready and runs any load that loadGame queued before this point,
            // exactly once.
            gameLoaded = true;
            if (pendingLoadTask != null) {
                pendingLoadTask.run();
                pendingLoadTask = null;
            }
        }

        @Override
        public void onGameInit() {
            Logger.info(TAG, "onGameInit");
            // Builds the model, closes both loading dialogs, builds the native layout or the
            // input-only setup, hides the white overlay, then enters the room with the password.
            // The layout exists before enterRoom because room callbacks for games with a layout
            // write to its views.
            roomModel = new GameRoomModel(roomInfo.room_id, gameServer.ip, gameServer.port, roomCallback);
            hideLoading();
            hideGameProgress();
            if (keepAliveOnDestroy()) {
                setupRoomLayout();
            } else {
                initWithoutRoomLayout();
            }
            backgroundImage.setVisibility(View.GONE);
            roomModel.enterRoom(roomPassword);
            gameHandler.setEnvironmentInfo(false, roomInfo.room_id, UserSession.getCurrentUser().jid, roomInfo,
                    UserSession.getUserInfo());
        }

        @Override
        public void onUserAction(String jid, String action) {
            // "chat" and "add_friend" both call addFriend. Only users in the current seat lists
            // can be acted on, and unknown actions are ignored.
            switch (action) {
                case "to_main_page":
                    toUserProfile(jid);
                    break;
                case "chat":
                case "add_friend":
                    if (findUserByJid(jid) != null) {
                        createUserCard(findUserByJid(jid)).addFriend();
                    }
                    break;
                case "kick":
                    if (findUserByJid(jid) != null) {
                        createUserCard(findUserByJid(jid)).kickUser();
                    }
                    break;
            }
        }

        @Override
        public void toUserPage(String jid) {
            Logger.info(TAG, "toUserPage");
            UserInfo user = findUserByJid(jid);
            if (user != null) {
                showUserCard(user);
            } else {
                showToast("\u65e0\u6cd5\u83b7\u53d6\u7528\u6237\u4fe1\u606f");
            }
        }

        @Override
        public void openSendFlower(String jid) {
            Logger.info(TAG, "openSendFlower");
            openGiftDialog();
            // findUserByJid returns null for a jid that is not in the seat lists, and that null is
            // passed to setTarget as is.
            sendFlowerDialog.setTarget(findUserByJid(jid));
        }

        @Override
        public void showTips(int type, String message) {
            // Type 0 is a failure toast, 1 success and 2 error; any other type is ignored.
            switch (type) {
                case 0:
                    ToastHelper.showFailureToast(Cocos2dxActivity.getContext(), message, 0);
                    break;
                case 1:
                    ToastHelper.showSuccessToast(Cocos2dxActivity.getContext(), message, 0);
                    break;
                case 2:
                    ToastHelper.showErrorToast(Cocos2dxActivity.getContext(), message, 0);
                    break;
            }
        }

        @Override
        public void onVoiceAction(String type, String fileName) {
            handleVoiceAction(type, fileName);
        }

        @Override
        public void onShareImage(String path) {
            Intent share = new Intent("share");
            Logger.info(TAG, "onShareImage:path:" + path);
            share.putExtra("path", path);
            sendBroadcast(share);
        }

        @Override
        public void updateChatHeight(int length) {
            Logger.info(TAG, "updateChatHeight" + length);
            if (keepAliveOnDestroy()) {
                Rect rect = new Rect();
                getRootLayout().getWindowVisibleDisplayFrame(rect);
                // length is measured against a 1334-unit design height, and the chat gets the
                // remaining share of the visible frame minus 60 dp. With a 1920 px frame and
                // length 667, the share is 1920 × 0.5 = 960 px before the 60 dp is taken off.
                int height = (int) (rect.height() * (1 - (float) length / 1334));
                messageController.setContentHeight(height - DisplayUtils.dp2px(Cocos2dxActivity.getContext(), 60));
            }
        }

        @Override
        public void changeVisiable(boolean flag) {
            Logger.info(TAG, "changeVisible");
            if (keepAliveOnDestroy()) {
                // The flag from the game script shows or hides the whole native overlay.
                if (flag) {
                    gameRoomLayout.setVisibility(View.VISIBLE);
                } else {
                    gameRoomLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void sendMsgToServer(String message) {
            Logger.info(TAG, "sendMsgToServer");
            if (roomModel != null) {
                roomModel.sendRawMessage(message);
            }
        }

        @Override
        public void showRoomCard() {
            Logger.info(TAG, "showRoomCard");
            GameRoomActivity.this.showRoomCard();
        }

        @Override
        public void onShare(final ShareData shareData) {
            // With is_clip 1 the screen is captured and the engine is told the shot is done. The
            // bitmap is saved under a random UUID name in the image dir and its path goes into the
            // share data before the "invite" broadcast. Otherwise the share data is broadcast
            // unchanged.
            if (shareData.is_clip == 1) {
                showProgressDialog("");
                screenClip(new UICallBack() {
                    @Override
                    public void onUICallBack(Object o) {
                        onScreenClipped((Bitmap) o);
                    }

                    public void onScreenClipped(Bitmap bitmap) {
                        dismissProgressDialog();
                        gameHandler.shotFinish();
                        if (bitmap != null) {
                            String path = StorageUtils.getImageDir() + UUID.randomUUID().toString();
                            AvatarLoader.saveBitmap(bitmap, path);
                            shareData.imagePath = path;
                            Intent intent = new Intent("invite");
                            intent.putExtra("share_data", shareData);
                            sendBroadcast(intent);
                        } else {
                            ToastHelper.showErrorToast(Cocos2dxActivity.getContext(), "\u5206\u4eab\u5931\u8d25", 0);
                        }
                    }
                });
            } else {
                Intent intent = new Intent("invite");
                intent.putExtra("share_data", shareData);
                sendBroadcast(intent);
            }
        }

        @Override
        public void onGameError(String msg) {
            Logger.info("onGameError====>" + msg);
        }

        @Override
        public void getFriendList() {
            UserDataClient friendApiImp = new UserDataClient();
            // Friends of the current user are fetched, and any returned profiles are cached so
            // callFriend can look them up by jid. The list, or null on failure, goes back to the
            // engine.
            friendApiImp.getFriendList(UserSession.getCurrentUser().jid, false, 0,50, new UICallBack() {
                @Override
                public void onUICallBack(Object o) {
                    handleFriendList((FriendListResult) o);
                }

                public void handleFriendList(FriendListResult result) {
                    if (result != null && result.isSuccess()) {
                        if (result.friends.size() > 0) {
                            UserInfoCache.getInstance().cacheUserInfos(result.relationUsersResult().infos);
                        }
                        gameHandler.setCallList(result.friends);
                    } else {
                        gameHandler.setCallList(null);
                    }
                }
            });
        }

        @Override
        public void callFriend(final String jid) {
            // Works only for users already in UserInfoCache. The broadcast carries the profile and
            // the room id, and ifInvoked is set on the cached object.
            UserInfo callFriend = UserInfoCache.getInstance().getUserInfo(jid);
            if (callFriend != null) {
                Intent intent = new Intent("invoke_friend_msg");
                intent.putExtra("user_info", callFriend);
                intent.putExtra("room_id", roomInfo.room_id);
                sendBroadcast(intent);
                callFriend.ifInvoked = true;
            }
        }

        @Override
        public void getUserGameDetail(String jid, String gameId) {
            // gameId is parsed as an int. The detail on success, or null otherwise, is returned
            // through setUserGameDetail.
            new GameRequest().fetchWerewolfDetail(jid, Integer.parseInt(gameId), new UICallBack() {
                @Override
                public void onUICallBack(Object o) {
                    handleWerewolfDetail((WerewolfDetail) o);
                }

                public void handleWerewolfDetail(WerewolfDetail werewolfDetail) {
                    if (werewolfDetail != null && werewolfDetail.isSuccess()) {
                        gameHandler.setUserGameDetail(werewolfDetail.game_data);
                    } else {
                        gameHandler.setUserGameDetail(null);
                    }
                }
            });
        }

        @Override
        public void getShareInstallState(String type) {
            // Only the two type strings shown get an answer; any other type gets no reply.
            switch (type) {
                case "we_chat":
                    gameHandler.setShareInstall(type, ShareUtil.isWeixinInstalled());
                    break;
                case "qq":
                    gameHandler.setShareInstall(type, ShareUtil.isQqInstalled(Cocos2dxActivity.getContext()));
                    break;
            }
        }

        @Override
        public void onGameComplete() {
            // Restores the room view and background and re-enables prepare. An owner who had been
            // switched to start gets the prepare button back for the next round.
            if (keepAliveOnDestroy()) {
                roomView.setVisibility(View.VISIBLE);
                prepareButton.setEnabled(true);
                if (isOwner) {
                    prepareButton.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.GONE);
                }
                bgView.setVisibility(View.VISIBLE);
            }
            // Clearing isPlayer lets finish exit without the confirmation once the round is over.
            UserSession.getUserInfo().isPlayer = 0;
        }

        @Override
        public void onExitGame() {
            Logger.info(TAG, "onExitGame");
            // Calls the normal Activity finish, not this class's process-kill override.
            GameRoomActivity.super.finish();
        }

        @Override
        public void jumpRule() {
            WebViewActivity.start(Cocos2dxActivity.getContext(), gameInfo.intro);
        }

        @Override
        public void getIsFriend(final String jid) {
            // A profile with is_friend 1 reports true; a null profile or a fetch failure reports
            // false.
            UserInfoCache.getInstance().fetchUserInfo(jid, new GroupCache.Callback2() {
                @Override
                public void onGet(Object result) {
                    UserInfo gameFriend = (UserInfo) result;
                    if (gameFriend != null) {
                        gameHandler.setIsFriend(jid, gameFriend.is_friend == 1);
                    } else {
                        gameHandler.setIsFriend(jid, false);
                    }
                }

                @Override
                public void onFail(String msg) {
                    gameHandler.setIsFriend(jid, false);
                }
            });

        }


    };

    private void startGame() {
        // Starting needs at least player_min seated players, with every player except the room
        // owner ready. With player_min 4 and five players, one non-owner at isReady 0 blocks the
        // start with a toast.
        int size = seatInfo.playerList.size();
        if (size >= gameInfo.player_min) {  // 准备数量够用
            boolean allReady = true;
            for (int i = 0; i < size; i++) {
                if (seatInfo.playerList.get(i).isReady == 0 && !seatInfo.playerList.get(i).jid.equals(roomInfo.room_jid)) {
                    allReady = false;
                    break;
                }
            }
            if (allReady) {
                roomModel.startGame();
            } else {
                ToastHelper.showErrorToast(getContext(), "\u8fd8\u6709\u73a9\u5bb6\u6ca1\u6709\u51c6\u5907", 0);
            }
        } else {
            ToastHelper.showErrorToast(getContext(), "\u4e0d\u6ee1\u8db3\u5f53\u524d\u6e38\u620f\u7684\u6700\u5c0f\u4eba\u6570", 0);
        }
    }

    private void showDisconnectDialog() { // 显示断开对话框
        // Builds a new dialog only if none is showing, so repeated disconnects show one dialog. It
        // cannot be cancelled, and its button calls finish.
        if (reconnectDialog == null || !reconnectDialog.isShowing()) {
            reconnectDialog = DialogUtils.generateDialog(getContext(), "\u5f53\u524d\u5df2\u65ad\u7ebf\uff0c\u6b63\u5728\u91cd\u8fde...", "\u79bb\u5f00\u6e38\u620f", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            reconnectDialog.setCancelable(false);
            reconnectDialog.show();
        }
    }

    private void dismissDisconnectDialog() {
        // Clearing the field lets the next disconnect build a fresh dialog.
        if (reconnectDialog != null) {
            reconnectDialog.dismiss();
            reconnectDialog = null;
        }
    }

    private void restartGame(String gameId) {
        if (!restarting) {
            restarting = true;

            GameListInfo switchGame = null;  // 当前房间切换了游戏
            // Like checkGameAndEnter, this keeps the last entry with a matching id.
            for (int i = 0; i < gameList.list.size(); i++) {
                if (gameList.list.get(i).game_id.equals(gameId)) {
                    switchGame = gameList.list.get(i);
                }
            }

            if (switchGame == null) {  // 不存在游戏
                // If the new game id is not in this list, a dialog that cannot be cancelled leads
                // to finish.
                currentDialog = DialogUtils.generateDialog(getContext(), "\u5f53\u524d\u623f\u95f4\u66f4\u6362\u4e86\u6e38\u620f\uff0c\u4f60\u5f53\u524d\u7684\u7248\u672c\u4e0d\u652f\u6301", "\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentDialog != null) {
                            currentDialog.dismiss();
                        }
                        finish();
                    }
                });
                currentDialog.setCancelable(false);
                currentDialog.show();
            } else {
                // The room id and current password are broadcast under "restar_game" before the
                // process ends, so the room can be entered again with the new game.
                Intent intent = new Intent("restar_game");
                intent.putExtra("room_id", roomInfo.room_id);
                intent.putExtra("room_pwd", roomPassword);
                sendBroadcast(intent);
                Process.killProcess(Process.myPid());
            }
        }
    }

    private void refreshSeats() {
        int MAX_SEAT = 4;
        DisplayUtils.dp2px(getContext(), 34);
        // The last child of gamersLayout is a fixed item, so count covers only the avatar items
        // before it. At most 4 avatars show: with 7 members and only the fixed child, count
        // becomes 4 and four items are inserted at index 0. Dropping to 2 members removes the
        // first two.
        int count = gamersLayout.getChildCount() - 1;
        int margin = DisplayUtils.dp2px(getContext(), 1.5f);
        if (count != seatInfo.allList.size()) {
            if (seatInfo.allList.size() <= MAX_SEAT) {
                count = seatInfo.allList.size();
            } else {
                count = MAX_SEAT;
            }
            if (gamersLayout.getChildCount() - 1 > count) {
                gamersLayout.removeViews(0, gamersLayout.getChildCount() - 1 - count);
            } else {
                LayoutInflater inflater = LayoutInflater.from(this);
                for (int i = gamersLayout.getChildCount() - 1; i < count; i++) {
                    View layout = inflater.inflate(R.layout.item_bottom_gamer, gamersLayout, false);
                    gamersLayout.addView(layout, 0);
                }
            }
        }

        for (int i = 0; i < count; i++) {
            View view = gamersLayout.getChildAt(i);
            ImageView avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            AvatarLoader.loadAvatar(avatarView, seatInfo.allList.get(i));
            ImageView iv_crown = (ImageView) view.findViewById(R.id.iv_crown);
            // vip 0 hides the crown and 1 to 3 pick a badge. Any other value leaves the crown as
            // it was left by the reused view.
            switch (seatInfo.allList.get(i).vip) {
                case 0:
                    iv_crown.setVisibility(View.GONE);
                    break;
                case 1:
                    iv_crown.setVisibility(View.VISIBLE);
                    iv_crown.setImageResource(R.drawable.edit_icon_vipone);
                    break;
                case 2:
                    iv_crown.setVisibility(View.VISIBLE);
                    iv_crown.setImageResource(R.drawable.edit_icon_viptwo);
                    break;
                case 3:
                    iv_crown.setVisibility(View.VISIBLE);
                    iv_crown.setImageResource(R.drawable.edit_icon_vipthree);
                    break;
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Every avatar but the first gets a 1.5 dp left margin.
            if (i != 0) {
                layoutParams.setMargins(margin, 0, 0, 0);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
        }

        // Shows the server's totalCount, not the number of avatars drawn.
        gamerCountView.setText(String.valueOf(seatInfo.totalCount));
    }

    // 倒计时
    private void startCountdown(int seconds) {
        endTimeView.setVisibility(View.VISIBLE);
        endTimeView.setText("" + seconds);
        // Any running timer is cancelled first, so a new onTimer restarts the countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so the first tick at about 29 900 ms left shows 29
                // after the initial 30.
                endTimeView.setText("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                endTimeView.setVisibility(View.GONE);
            }
        };
        countDownTimer.start();
    }

    /**
     * Every connectivity change, whether connected or lost, asks the model to reconnect once it
     * exists.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (roomModel != null) {
                roomModel.reconnect();
            }
        }
    };


    /**
     * Searches players first, then visitors. Returns null when seatInfo is missing or the jid is
     * in neither list.
     */
    private UserInfo findUserByJid(String jid) {
        UserInfo user = null;
        if (seatInfo != null) {
            if (seatInfo.playerList != null) {
                for (int i = 0; i < seatInfo.playerList.size(); i++) {
                    if (seatInfo.playerList.get(i).jid.equals(jid)) {
                        user = seatInfo.playerList.get(i);
                        break;
                    }
                }
            }
            if (user == null && seatInfo.visitorList != null) {
                for (int i = 0; i < seatInfo.visitorList.size(); i++) {
                    if (seatInfo.visitorList.get(i).jid.equals(jid)) {
                        user = seatInfo.visitorList.get(i);
                        break;
                    }
                }
            }
        }
        return user;
    }

    /**
     * Passes server, room with follow flag, and the cached game list, so loading skips both
     * fetches. Unlike the other two entry points it sets no FLAG_ACTIVITY_NEW_TASK, so the context
     * should be an activity.
     */
    public static void start(Context context, GameServerResult gameServer) {
        if (gameServer != null && gameServer.roomInfo != null) {
            Intent intent = new Intent(context, GameRoomActivity.class);
            intent.putExtra("game_list", GameListManager.getInstance().getGameList());
            intent.putExtra("extra_game_server", gameServer.game_server);
            gameServer.roomInfo.isFollow = gameServer.isFocus == 1;
            intent.putExtra("extra_room_info", gameServer.roomInfo);
            context.startActivity(intent);
        }
    }

    /**
     * Passes only the room id as a string, so loadRoomInfo fetches server and room.
     * FLAG_ACTIVITY_NEW_TASK allows a context that is not an activity.
     */
    public static void start(Context context, long roomId) {
        Intent intent = new Intent(context, GameRoomActivity.class);
        intent.putExtra("game_list", GameListManager.getInstance().getGameList());
        intent.putExtra("extra_room_id", String.valueOf(roomId));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as start(Context, long) but returns it instead of starting it.
     */
    public static Intent createIntent(Context context, long roomId) {
        Intent intent = new Intent(context, GameRoomActivity.class);
        intent.putExtra("game_list", GameListManager.getInstance().getGameList());
        intent.putExtra("extra_room_id", String.valueOf(roomId));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

}
