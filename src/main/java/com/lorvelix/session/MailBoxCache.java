/*
 * Holds one lazily created, process-wide list of MailBox objects. getMailBoxes returns that live
 * list, so callers add to and read it directly, and clearMailBoxes empties the same list instead
 * of replacing it.
 */
package com.lorvelix.session;

import com.lorvelix.db.bean.MailBox;

import java.util.ArrayList;
import java.util.List;

public class MailBoxCache {

    private static final String TAG = MailBoxCache.class.getSimpleName();

    private static MailBoxCache instance;

    private MailBoxCache() {
        mailBoxes = new ArrayList<>();
    }

    public static MailBoxCache getInstance(){
        synchronized (MailBoxCache.class){
            if(instance == null){
                instance = new MailBoxCache();
            }
            return instance;
        }
    }

    private List<MailBox> mailBoxes;

    public List<MailBox> getMailBoxes(){
        return mailBoxes;
    }

    public void clearMailBoxes(){
        mailBoxes.clear();
    }

}
