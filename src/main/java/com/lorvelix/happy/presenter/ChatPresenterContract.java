/*
 * Contract for a chat screen presenter over one message type T. It covers loading the user and
 * messages, resending and deleting, handling incoming Android messages through onReceive, and
 * sending text, voice, cards, gifts or shop items.
 */
package com.lorvelix.happy.presenter;

import android.os.Message;
import android.text.Editable;

import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.network.http.data.result.GiftKind;
import com.lorvelix.network.http.data.result.WareInfo;

public interface ChatPresenterContract<T extends QdBaseMsg> {

    void resend(T msg);

    void loadUser();

    void loadMessages();

    void delete(T msg);

    public void onReceive(Message msg);

    /**
     * 打开聊天框时，应该现在数据库中的未读消息，去掉
     */
    void clearUnread();

    /**
     * 初始化聊天背景部分,msg.obj 为 ChatBg 对象或为空
     */
    void onChatBackground(Message msg);

    void reload();

    public boolean hasMore();

    public void sendText(Editable editable);

    public void sendVoice(String filePath);

    public void sendCard(String jid);

    public void sendGift(GiftKind gift, String number);

    public void sendShop(WareInfo shop);
}
