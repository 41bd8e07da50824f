package com.lorvelix.dispatch;

import com.lorvelix.util.HandlerNotifier;

/**
 * App-wide event dispatchers. Each field sends its registered Handlers a Message whose what is
 * the number in the field's name; obj (and arg1 where noted) carry the event's data. The named
 * fields without a number are the same dispatchers as the numbered ones they alias.
 */
public class ProtocolHandlers {
    private static volatile ProtocolHandlers instance;

    /** kicked out: the user is logged in elsewhere */
    public final Handler256 handler256 = new Handler256();
    /** new one-to-one message, obj = the saved QdOneMsg */
    public final ObjectHandler handler260 = new ObjectHandler(260);
    /** new group message, obj = the saved QdGroupMsg */
    public final Dispatcher handler262 = new Dispatcher(262);
    /** WeChat pay result */
    public final Poster handler262Second = new Poster(262);
    /** mailbox info (name, avatar) updated, obj = mail id */
    public final MailBoxHandler handler264 = new MailBoxHandler();
    /** forced update, obj = QdError */
    public final Poster handler272 = new Poster(272);
    /** optional update, obj = version info; what 4194, which shows the Mine tab's badge */
    public final Poster handler272Second = new Poster(4194);
    public final HandlerNotifier handler275 = new HandlerNotifier(275);
    /** account banned, obj = Integer */
    public final HandlerNotifier handler276 = new HandlerNotifier(276);
    /** new system notice, obj = the saved QdOneMsg */
    public final ObjectHandler handler278 = new ObjectHandler(278);
    /** close screens; obj non-null closes the main screen too */
    public final Handler4114 handler4114 = new Handler4114();
    /** send state of a message, obj = status JSON */
    public final Handler4115 handler4115 = new Handler4115();
    /** location result, obj = Boolean */
    public final Handler4116 handler4116 = new Handler4116();
    /** own user info changed, obj = UserInfo or null */
    public final Handler4119 handler4119 = new Handler4119();
    public final HandlerNotifier handler4120 = new HandlerNotifier(4120);
    /** logged in to the IM server */
    public final ObjectHandler handler4128 = new ObjectHandler(4128);
    /** kick-out dialog confirmed */
    public final Handler4133 handler4133 = new Handler4133();
    /** unread count changed */
    public final Handler4134 handler4134 = new Handler4134();
    public final Handler4149 handler4149 = new Handler4149();
    /** read receipt, obj = ReceiptNotify */
    public final ObjectHandler handler4160 = new ObjectHandler(4160);
    /** chat background, obj = ChatBg */
    public final ObjectHandler handler4165 = new ObjectHandler(4165);
    /** goods edited, obj = WareInfo */
    public final Handler4169 handler4169 = new Handler4169();
    public final Handler4176 handler4176 = new Handler4176();
    /** share result, arg1 = 1 done, 0 cancelled, -1 error */
    public final Handler4177 handler4177 = new Handler4177();
    public final ChangeNotifier handler4178 = new ChangeNotifier(4178);
    public final ChangeNotifier handler4179 = new ChangeNotifier(4179);
    public final Handler4180 handler4180 = new Handler4180();
    /** wish published, obj = PublishWishResult */
    public final Dispatcher handler4181 = new Dispatcher(4181);
    public final ChangedNotifier handler4182 = new ChangedNotifier(4182);
    /** select a main tab, arg1 = tab index */
    public final Handler4185 handler4185 = new Handler4185();
    public final ChangedNotifier handler4195 = new ChangedNotifier(4195);
    /** group created */
    public final GroupAddHandler handler4197 = new GroupAddHandler();
    /** group list changed */
    public final ChangedNotifier handler4198 = new ChangedNotifier(4198);
    /** group read, obj = group id (Long) */
    public final Dispatcher handler4199 = new Dispatcher(4199);
    /** friend removed, obj = jid */
    public final Handler4208 handler4208 = new Handler4208();
    /** group left, obj = group id (Long) */
    public final Handler4209 handler4209 = new Handler4209();
    /** web page events, arg1 = event, obj = its data */
    public final Handler4210 handler4210 = new Handler4210();
    /** friend alias changed, obj = alias */
    public final Handler4211 handler4211 = new Handler4211();
    /** group info updated, obj = Group */
    public final GroupUpdateHandler groupUpdateHandler = new GroupUpdateHandler();

    public final ObjectHandler messageHandler = handler260;
    public final Dispatcher messageNotifier = handler262;
    public final MailBoxHandler mailBoxHandler = handler264;
    public final Handler4177 wxRespHandler = handler4177;
    public final GroupAddHandler groupAddHandler = handler4197;
    public final ChangedNotifier groupListNotifier = handler4198;
    public final Dispatcher groupReadNotifier = handler4199;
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

    public static class Handler256 extends HandlerNotifier {
        public Handler256() {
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

    public static class Handler4114 extends ObjectHandler {
        public Handler4114() {
            super(4114);
        }

        public void trigger() {
            handle(null);
        }
    }

    public static class Handler4115 extends ObjectHandler {
        public Handler4115() {
            super(4115);
        }

        public void dispatch(Object obj) {
            handle(obj);
        }
    }

    public static class Handler4116 extends HandlerNotifier {
        public Handler4116() {
            super(4116);
        }

        public void onLocationResult(boolean success) {
            notifyHandlers(Boolean.valueOf(success));
        }
    }

    public static class Handler4119 extends ChangedNotifier {
        public Handler4119() {
            super(4119);
        }

        public void updateUserInfo(Object userInfo) {
            notifyHandlers(userInfo);
        }
    }

    public static class Handler4133 extends HandlerNotifier {
        public Handler4133() {
            super(4133);
        }

        public void reset() {
            notifyHandlers(null);
        }
    }

    public static class Handler4134 extends HandlerNotifier {
        public Handler4134() {
            super(4134);
        }

        public void trigger() {
            notifyHandlers(null);
        }

        public void updateBadge() {
            notifyHandlers(null);
        }
    }

    public static class Handler4149 extends HandlerNotifier {
        public Handler4149() {
            super(4149);
        }

        public void notifyDataChanged() {
            notifyHandlers(null);
        }
    }

    public static class Handler4169 extends HandlerNotifier {
        public Handler4169() {
            super(4169);
        }

        public void onWareUpdated(Object wareInfo) {
            notifyHandlers(wareInfo);
        }
    }

    public static class Handler4176 extends ChangeNotifier {
        public Handler4176() {
            super(4176);
        }

        public void onWarePublished() {
            notifyChange();
        }
    }

    public static class Handler4177 extends HandlerNotifier {
        public Handler4177() {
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

    public static class Handler4180 extends HandlerNotifier {
        public Handler4180() {
            super(4180);
        }

        public void refresh() {
            notifyHandlers(null);
        }
    }

    public static class Handler4185 extends HandlerNotifier {
        public Handler4185() {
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

    public static class Handler4208 extends HandlerNotifier {
        public Handler4208() {
            super(4208);
        }

        public void removeFriend(String jid) {
            notifyHandlers(jid);
        }
    }

    public static class Handler4209 extends HandlerNotifier {
        public Handler4209() {
            super(4209);
        }

        public void clearGroup(long groupId) {
            notifyHandlers(Long.valueOf(groupId));
        }
    }

    public static class Handler4210 extends HandlerNotifier {
        public Handler4210() {
            super(4210);
        }

        public void notifyEvent(int event, Object data) {
            notifyHandlers(event, data);
        }

        public void notifyUpdate(int event) {
            notifyHandlers(event, null);
        }
    }

    public static class Handler4211 extends HandlerNotifier {
        public Handler4211() {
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
