package com.lorvelix.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.ChatSettingData;
import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.NotifyNum;
import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.entity.SaveRet;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Save, query and update over the IM database, one table shape each. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Before
    public void openDb() {
        IMDBHelper.init(RuntimeEnvironment.getApplication(), "u1");
    }

    private static QdOneMsg msg(String id) {
        QdOneMsg m = new QdOneMsg();
        m.msgid = id;
        m.msg_uuid = "uuid-" + id;
        m.jid = "u2";
        m.direct = QdOneMsg.DIRECT_OTHER;
        m.content = "it's " + id;
        return m;
    }

    @Test
    public void chatMessagesAreSavedOncePagedNewestFirstAndUpdated() {
        SaveRet first = QdOneMsgDAO.save(msg("m1"));
        assertTrue(first.isNew && first.rowid > 0);
        SaveRet again = QdOneMsgDAO.save(msg("m1"));
        assertFalse(again.isNew);
        assertEquals(first.rowid, again.rowid);
        QdOneMsgDAO.save(msg("m2"));

        assertEquals("m2", QdOneMsgDAO.queryLast("u2").msgid);
        List<QdOneMsg> second = QdOneMsgDAO.queryMsgList("u2", 1, 1);
        assertEquals(1, second.size());
        assertEquals("it's m1", second.get(0).content);
        assertEquals(first.rowid, second.get(0).rowid);

        assertEquals(1, QdOneMsgDAO.updateMsgStatus("uuid-m1", 2));
        assertEquals(1, QdOneMsgDAO.updateMsgStatus(first.rowid, 3, 500L));
        QdOneMsg updated = QdOneMsgDAO.queryMsgList("u2", 1, 1).get(0);
        assertEquals(3, updated.stat);
        assertEquals(500L, updated._time);
        assertNull(QdOneMsgDAO.queryLast("nobody"));
    }

    @Test
    public void mailBoxAddsUnreadAndKeepsItsSettings() {
        MailBox box = new MailBox();
        box.mail_id = "42";
        box.mail_type = 1;
        box.body = "a";
        box.top = 1;
        assertTrue(MailBoxDAO.saveOrUpdate(box, 2) > 0);
        MailBox next = new MailBox();
        next.mail_id = "42";
        next.mail_type = 1;
        next.body = "b";
        assertEquals(0, MailBoxDAO.saveOrUpdate(next, 3));

        MailBox stored = MailBoxDAO.queryByMailIdType("42", 1);
        assertEquals("b", stored.body);
        assertEquals(5, stored.unread);
        assertEquals(1, stored.top);
        assertEquals(5, MailBoxDAO.queryGroupUnReadCount(42));
        assertEquals(1, MailBoxDAO.updateUnread("42", 1, 0));
        assertEquals(0, MailBoxDAO.getUnreadCount());
    }

    @Test
    public void notifyNumAndChatSettingKeepOneRowPerKey() {
        NotifyNum num = new NotifyNum();
        num._key = "k";
        num._num = 1;
        assertTrue(NotifyNumDAO.saveOrUpdate(num) > 0);
        num._num = 3;
        assertEquals(0, NotifyNumDAO.saveOrUpdate(num));
        assertEquals(3, NotifyNumDAO.querySingle("k")._num);
        assertEquals(1, NotifyNumDAO.clear("k"));
        assertNull(NotifyNumDAO.querySingle("k"));

        ChatSettingDataDAO.saveOrUpdateMute("u2", 0, ChatSettingData.NOTIFY_NO);
        assertEquals(ChatSettingData.NOTIFY_NO, ChatSettingDataDAO.getChatSettingData("u2", 0).receive_notify);
        ChatSettingDataDAO.saveOrUpdateMute("u2", 0, ChatSettingData.NOTIFY_YES);
        assertEquals(ChatSettingData.NOTIFY_YES, ChatSettingDataDAO.getChatSettingData("u2", 0).receive_notify);
        assertEquals(1, IMDBHelper.getInstance().queryAll(ChatSettingData.class, null).size());
        assertNull(ChatSettingDataDAO.getChatSettingData("u2", 1));
    }
}
