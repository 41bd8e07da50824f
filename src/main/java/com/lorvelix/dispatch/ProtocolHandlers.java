package com.lorvelix.dispatch;

import com.lorvelix.util.HandlerNotifier;

/**
 * App-wide event dispatchers. Each field sends its registered Handlers a Message whose what is
 * the number the dispatcher is built with; obj (and arg1 where noted) carry the event's data.
 * handler275 is named by its number, as nothing shows what it carries. groupUpdateNotifier and
 * notifyHandler are the same dispatcher as groupUpdateHandler.
 */
public class ProtocolHandlers {
    private static volatile ProtocolHandlers instance;

    /** kicked out: the user is logged in elsewhere */
    public final KickoutHandler kickoutHandler = new KickoutHandler();
    /** new one-to-one message, obj = the saved QdOneMsg */
    public final ObjectHandler messageHandler = new ObjectHandler(260);
    /** new group message, obj = the saved QdGroupMsg */
    public final Dispatcher messageNotifier = new Dispatcher(262);
    /** WeChat pay result */
    public final Poster wxPayHandler = new Poster(262);
    /** mailbox info (name, avatar) updated, obj = mail id */
    public final MailBoxHandler mailBoxHandler = new MailBoxHandler();
    /** forced update, obj = QdError */
    public final Poster forceUpdateHandler = new Poster(272);
    /** optional update, obj = version info; what 4194, which shows the Mine tab's badge */
    public final Poster optionalUpdateHandler = new Poster(4194);
    public final HandlerNotifier handler275 = new HandlerNotifier(275);
    /** account banned, obj = Integer */
    public final HandlerNotifier accountBannedHandler = new HandlerNotifier(276);
    /** new system notice, obj = the saved QdOneMsg */
    public final ObjectHandler systemNoticeHandler = new ObjectHandler(278);
    /** close screens; obj non-null closes the main screen too */
    public final CloseScreensHandler closeScreensHandler = new CloseScreensHandler();
    /** send state of a message, obj = status JSON */
    public final SendStateHandler sendStateHandler = new SendStateHandler();
    /** location result, obj = Boolean */
    public final LocationResultHandler locationResultHandler = new LocationResultHandler();
    /** own user info changed, obj = UserInfo or null */
    public final UserInfoHandler userInfoHandler = new UserInfoHandler();
    public final HandlerNotifier closeImagePagerHandler = new HandlerNotifier(4120);
    /** logged in to the IM server */
    public final ObjectHandler imLoginHandler = new ObjectHandler(4128);
    /** kick-out dialog confirmed */
    public final KickoutDismissHandler kickoutDismissHandler = new KickoutDismissHandler();
    /** unread count changed */
    public final UnreadCountHandler unreadCountHandler = new UnreadCountHandler();
    public final FollowListHandler followListHandler = new FollowListHandler();
    /** read receipt, obj = ReceiptNotify */
    public final ObjectHandler readReceiptHandler = new ObjectHandler(4160);
    /** chat background, obj = ChatBg */
    public final ObjectHandler chatBgHandler = new ObjectHandler(4165);
    /** goods edited, obj = WareInfo */
    public final WareUpdateHandler wareUpdateHandler = new WareUpdateHandler();
    public final WarePublishHandler warePublishHandler = new WarePublishHandler();
    /** share result, arg1 = 1 done, 0 cancelled, -1 error */
    public final WxRespHandler wxRespHandler = new WxRespHandler();
    public final ChangeNotifier collectedWaresNotifier = new ChangeNotifier(4178);
    public final ChangeNotifier boughtWaresNotifier = new ChangeNotifier(4179);
    public final BuildingInfoHandler buildingInfoHandler = new BuildingInfoHandler();
    /** wish published, obj = PublishWishResult */
    public final Dispatcher wishPublishNotifier = new Dispatcher(4181);
    public final ChangedNotifier userInfoRefreshNotifier = new ChangedNotifier(4182);
    /** select a main tab, arg1 = tab index */
    public final TabSelectHandler tabSelectHandler = new TabSelectHandler();
    public final ChangedNotifier inviteCompanyNotifier = new ChangedNotifier(4195);
    /** group created */
    public final GroupAddHandler groupAddHandler = new GroupAddHandler();
    /** group list changed */
    public final ChangedNotifier groupListNotifier = new ChangedNotifier(4198);
    /** group read, obj = group id (Long) */
    public final Dispatcher groupReadNotifier = new Dispatcher(4199);
    /** friend removed, obj = jid */
    public final FriendRemoveHandler friendRemoveHandler = new FriendRemoveHandler();
    /** group left, obj = group id (Long) */
    public final GroupQuitHandler groupQuitHandler = new GroupQuitHandler();
    /** web page events, arg1 = event, obj = its data */
    public final WebEventHandler webEventHandler = new WebEventHandler();
    /** friend alias changed, obj = alias */
    public final FriendAliasHandler friendAliasHandler = new FriendAliasHandler();
    /** group info updated, obj = Group */
    public final GroupUpdateHandler groupUpdateHandler = new GroupUpdateHandler();

    public final GroupUpdateHandler groupUpdateNotifier = groupUpdateHandler;
    public final GroupUpdateHandler notifyHandler = groupUpdateHandler;

    private ProtocolHandlers() {
    }

    public static ProtocolHandlers getInstance() {
        if (instance == null) {
            synchronized (ProtocolHandlers.class) {
                if (instance == null) {
                    instance = new ProtocolHandlers();
                }
            }
        }
        return instance;
    }

    public static class ObjectHandler extends HandlerNotifier {
        public ObjectHandler(int what) {
            super(what);
        }

        public void handle(Object obj) {
            notifyHandlers(obj);
        }
    }

    public static class Dispatcher extends HandlerNotifier {
        public Dispatcher(int what) {
            super(what);
        }

        public void dispatch(Object obj) {
            notifyHandlers(obj);
        }
    }

    public static class Poster extends HandlerNotifier {
        public Poster(int what) {
            super(what);
        }

        public void post(Object obj) {
            notifyHandlers(obj);
        }
    }

    public static class ChangeNotifier extends HandlerNotifier {
        public ChangeNotifier(int what) {
            super(what);
        }

        public void notifyChange() {
            notifyHandlers(null);
        }
    }

    public static class ChangedNotifier extends HandlerNotifier {
        public ChangedNotifier(int what) {
            super(what);
        }

        public void notifyChanged() {
            notifyHandlers(null);
        }
    }

    public static class KickoutHandler extends HandlerNotifier {
        public KickoutHandler() {
            super(256);
        }

        public void trigger() {
            notifyHandlers(null);
        }

        public void stop() {
            notifyHandlers(null);
        }
    }

    public static class MailBoxHandler extends ObjectHandler {
        public MailBoxHandler() {
            super(264);
        }

        public void update(String mailId) {
            handle(mailId);
        }
    }

    public static class CloseScreensHandler extends ObjectHandler {
        public CloseScreensHandler() {
            super(4114);
        }

        public void trigger() {
            handle(null);
        }
    }

    public static class SendStateHandler extends ObjectHandler {
        public SendStateHandler() {
            super(4115);
        }

        public void dispatch(Object obj) {
            handle(obj);
        }
    }

    public static class LocationResultHandler extends HandlerNotifier {
        public LocationResultHandler() {
            super(4116);
        }

        public void onLocationResult(boolean success) {
            notifyHandlers(Boolean.valueOf(success));
        }
    }

    public static class UserInfoHandler extends ChangedNotifier {
        public UserInfoHandler() {
            super(4119);
        }

        public void updateUserInfo(Object userInfo) {
            notifyHandlers(userInfo);
        }
    }

    public static class KickoutDismissHandler extends HandlerNotifier {
        public KickoutDismissHandler() {
            super(4133);
        }

        public void reset() {
            notifyHandlers(null);
        }
    }

    public static class UnreadCountHandler extends HandlerNotifier {
        public UnreadCountHandler() {
            super(4134);
        }

        public void trigger() {
            notifyHandlers(null);
        }

        public void updateBadge() {
            notifyHandlers(null);
        }
    }

    public static class FollowListHandler extends HandlerNotifier {
        public FollowListHandler() {
            super(4149);
        }

        public void notifyDataChanged() {
            notifyHandlers(null);
        }
    }

    public static class WareUpdateHandler extends HandlerNotifier {
        public WareUpdateHandler() {
            super(4169);
        }

        public void onWareUpdated(Object wareInfo) {
            notifyHandlers(wareInfo);
        }
    }

    public static class WarePublishHandler extends ChangeNotifier {
        public WarePublishHandler() {
            super(4176);
        }

        public void onWarePublished() {
            notifyChange();
        }
    }

    public static class WxRespHandler extends HandlerNotifier {
        public WxRespHandler() {
            super(4177);
        }

        public void notifyResult(int result) {
            notifyHandlers(result, null);
        }

        /**
         * A successful WeChat response ends the share like a completed one.
         */
        public void onWXResp(Object resp) {
            notifyHandlers(1, resp);
        }
    }

    public static class BuildingInfoHandler extends HandlerNotifier {
        public BuildingInfoHandler() {
            super(4180);
        }

        public void refresh() {
            notifyHandlers(null);
        }
    }

    public static class TabSelectHandler extends HandlerNotifier {
        public TabSelectHandler() {
            super(4185);
        }

        public void dispatch(int tab) {
            notifyHandlers(tab, null);
        }
    }

    public static class GroupAddHandler extends HandlerNotifier {
        public GroupAddHandler() {
            super(4197);
        }

        public void notifyGroupAdded() {
            notifyHandlers(null);
        }
    }

    public static class FriendRemoveHandler extends HandlerNotifier {
        public FriendRemoveHandler() {
            super(4208);
        }

        public void removeFriend(String jid) {
            notifyHandlers(jid);
        }
    }

    public static class GroupQuitHandler extends HandlerNotifier {
        public GroupQuitHandler() {
            super(4209);
        }

        public void clearGroup(long groupId) {
            notifyHandlers(Long.valueOf(groupId));
        }
    }

    public static class WebEventHandler extends HandlerNotifier {
        public WebEventHandler() {
            super(4210);
        }

        public void notifyEvent(int event, Object data) {
            notifyHandlers(event, data);
        }

        public void notifyUpdate(int event) {
            notifyHandlers(event, null);
        }
    }

    public static class FriendAliasHandler extends HandlerNotifier {
        public FriendAliasHandler() {
            super(4211);
        }

        public void updateName(String name) {
            notifyHandlers(name);
        }
    }

    public static class GroupUpdateHandler extends HandlerNotifier {
        public GroupUpdateHandler() {
            super(4183);
        }

        public void notifyGroupUpdated(Object group) {
            notifyHandlers(group);
        }

        public void post(Object group) {
            notifyHandlers(group);
        }
    }
}
