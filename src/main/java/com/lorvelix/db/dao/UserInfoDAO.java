/*
 * Stores and reads rows of the UserInfo table, keyed by jid, through the shared IMDBHelper
 * instance. The saveOrUpdate methods look a row up by jid first and then update it or insert it.
 * The single-field setters each write one small ContentValues set and report whether any row
 * matched. The buddy queries filter on is_buddy = 1, and resetIsBuddy, updateIsBuddy and
 * deleteBuddys change which rows they return.
 */
package com.lorvelix.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lorvelix.common.db.base.SqlBuilder;
import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDAO {
    /**
     * Returns 0 when an existing row was updated and only returns the saveBindId result on insert,
     * so callers cannot use a nonzero result to detect success.
     */
    public static long saveOrUpdate(UserInfo o) {
        o.reSetInfoStr();
        long result = 0;
        UserInfo obj = queryUserInfoByJid(o.jid);
        if (obj != null) {
            ContentValues values = SqlBuilder.getContentValuesByObj(o);
            // Drops the _id key so the update never writes a new primary key over the matched row.
            values.remove(BaseColumns._ID);
            IMDBHelper.getInstance().update(UserInfo.TABLE_NAME, values, "jid=?", new String[]{o.jid});
        } else {
            Logger.info(UserInfo.TABLE_NAME, "UserInfo [jid =" + o.jid + "] execute insert.");
            result = IMDBHelper.getInstance().saveBindId(o);
        }
        return result;
    }

    /**
     * Returns true for any non-null list, including an empty one, and ignores each item's own
     * result. It only returns false when the list is null.
     */
    public static boolean saveOrUpdate(List<UserInfo> dataList) {
        boolean result = false;
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                saveOrUpdate(dataList.get(i));
            }
            result = true;
        }
        return result;
    }

    /**
     * A null argument is stored as an empty string rather than NULL. The method returns true only
     * when at least one row with this jid was updated.
     */
    public static boolean updateAvatar(String jid, String localAvatar, String avatar) {
        ContentValues values = new ContentValues();
        if (avatar != null) {
            values.put("avatar", avatar);
        } else {
            values.put("avatar", "");
        }
        if (localAvatar != null) {
            values.put("local_avatar", localAvatar);
        } else {
            values.put("local_avatar", "");
        }

        int result = IMDBHelper.getInstance().update(UserInfo.TABLE_NAME, values, "jid=?", new String[]{jid});
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The null where clause clears is_buddy on every row. The method returns false when the table
     * has no rows at all.
     */
    public static boolean resetIsBuddy() {
        ContentValues values = new ContentValues();
        values.put("is_buddy", 0);
        int result = IMDBHelper.getInstance().update(UserInfo.TABLE_NAME, values, null, null);
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean updateDiamond(String jid, int num) {
        ContentValues values = new ContentValues();
        values.put("diamond", num);
        int result = IMDBHelper.getInstance().update(UserInfo.TABLE_NAME, values, "jid=?", new String[]{jid});
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean updateBlackground(String jid, String background) {
        ContentValues values = new ContentValues();
        if (background != null) {
            values.put("background", background);
        } else {
            values.put("background", "");
        }
        int result = IMDBHelper.getInstance().update(UserInfo.TABLE_NAME, values, "jid=?", new String[]{jid});
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    //显示预览
    public static boolean updateMsgSetting(String jid, int showPreview, int mute) {
        ContentValues values = new ContentValues();
        if (showPreview >= 0)
            values.put("show_preview", showPreview);
        if (mute >= 0)
            values.put("mute", mute);
        int result = IMDBHelper.getInstance().update(UserInfo.TABLE_NAME, values, "jid=?", new String[]{jid});
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean updateLabels(String jid, String labels) {
        ContentValues values = new ContentValues();
        if (labels != null) {
            values.put("lables", labels);
        } else {
            values.put("lables", "");
        }
        int result = IMDBHelper.getInstance().update(UserInfo.TABLE_NAME, values, "jid=?", new String[]{jid});
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike updateAvatar, a null alias is not replaced with an empty string. It is put as is, so
     * the column is set to SQL NULL.
     */
    public static boolean updateAlias(String jid, String alias) {
        ContentValues values = new ContentValues();
        values.put("alias", alias);
        int result = IMDBHelper.getInstance().update(UserInfo.TABLE_NAME, values, "jid=?", new String[]{jid});
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean updateScore(String jid, String score) {
        ContentValues values = new ContentValues();
        values.put("score", score);
        int result = IMDBHelper.getInstance().update(UserInfo.TABLE_NAME, values, "jid=?", new String[]{jid});
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean updateIsBuddy(String jid, boolean isBuddy) {
        ContentValues values = new ContentValues();
        values.put("is_buddy", isBuddy ? 1 : 0);
        int result = IMDBHelper.getInstance().update(UserInfo.TABLE_NAME, values, "jid=?", new String[]{jid});
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean updateIsRelation(String jid, int isRelation) {
        ContentValues values = new ContentValues();
        values.put("is_relation", isRelation);
        int result = IMDBHelper.getInstance().update(UserInfo.TABLE_NAME, values, "jid=?", new String[]{jid});
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only non-null arguments are written, so passing null for a field keeps its stored value.
     */
    public static boolean updateInfo(String jid, String nickname, String gender, String avatar,
                                     String birthday) {
        ContentValues values = new ContentValues();
        if (gender != null) {
            values.put("gender", gender);
        }
        if (nickname != null)
            values.put("nickname", nickname);
        if (avatar != null) {
            values.put("avatar", avatar);
            // A new remote avatar blanks local_avatar, so a local path recorded for the previous
            // avatar does not stay with the row.
            values.put("local_avatar", "");
        }
        if (birthday != null)
            values.put("birthday", birthday);
        int result = IMDBHelper.getInstance().update(UserInfo.TABLE_NAME, values, "jid=?", new String[]{jid});
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Follows the same rule as updateMsgSetting: negative values are skipped. For example, (jid,
     * 0, -1, 2, -1) writes only pref_message = 0 and pref_story_view = 2.
     */
    public static boolean updateInfo(String jid, int pref_message, int pref_story_comment,
                                     int pref_story_view, int pref_story_stranger) {
        ContentValues values = new ContentValues();
        if (pref_message >= 0)
            values.put("pref_message", pref_message);
        if (pref_story_comment >= 0)
            values.put("pref_story_comment", pref_story_comment);
        if (pref_story_view >= 0)
            values.put("pref_story_view", pref_story_view);
        if (pref_story_stranger >= 0)
            values.put("pref_story_stranger", pref_story_stranger);

        int result = IMDBHelper.getInstance().update(UserInfo.TABLE_NAME, values, "jid=?", new String[]{jid});
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both school columns are written unconditionally, even when school is null.
     */
    public static boolean updateInfo(String jid, int schoolId, String school) {
        ContentValues values = new ContentValues();
        values.put("school_id", schoolId);
        values.put("school", school);
        int result = IMDBHelper.getInstance().update(UserInfo.TABLE_NAME, values, "jid=?", new String[]{jid});
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when no helper instance exists. Otherwise it returns the first row matching
     * jid, which saveOrUpdate uses to choose between update and insert.
     */
    public static UserInfo queryUserInfoByJid(String jid) {
        if (IMDBHelper.getInstance() == null) {
            return null;
        }
        return IMDBHelper.getInstance().queryTopOne(UserInfo.class, "jid=?", new String[]{jid});
    }

    /**
     * Issues one delete per jid and returns true regardless of how many rows were removed. A null
     * list throws NullPointerException at size().
     */
    public static boolean deleteBuddys(List<String> jids) {
        for (int i = 0; i < jids.size(); i++) {
            IMDBHelper.getInstance().delete(UserInfo.TABLE_NAME, "jid=?", new String[]{jids.get(i)});
        }
        return true;
    }

    /**
     * Fills only jid, nickname and avatar. The alias and com_contact columns are fetched but not
     * copied into the result objects.
     */
    public static List<UserInfo> queryBuddys() {
        String[] columns = {"jid", "nickname", "alias", "avatar", "com_contact"};
        String[] selectionArgs = {String.valueOf(1)};
        List<UserInfo> list = new ArrayList<UserInfo>();
        Cursor cur = null;
        try {
            cur = IMDBHelper.getInstance().query(UserInfo.TABLE_NAME, columns, "is_buddy=?", selectionArgs, null, null, null);
            if (cur != null) {
                // On an empty result, moveToFirst leaves the cursor after the last row, so the
                // loop body never runs and an empty list is returned.
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    UserInfo userInfo = new UserInfo();
                    String jid = cur.getString(cur.getColumnIndex("jid"));
                    String nickName = cur.getString(cur.getColumnIndex("nickname"));
                    String avatar = cur.getString(cur.getColumnIndex("avatar"));
                    userInfo.jid = jid;
                    userInfo.nickname = nickName;
                    userInfo.avatar = avatar;
                    list.add(userInfo);
                    cur.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, so it is released on both the normal path and the
            // exception path.
            if (cur != null)
                cur.close();
        }
        return list;
    }

    /**
     * Returns only the jid strings of buddy rows, with the same empty-result and exception
     * handling as queryBuddys.
     */
    public static List<String> querBuddyJids() {
        String[] columns = {"jid"};
        String[] selectionArgs = {String.valueOf(1)};
        List<String> list = new ArrayList<String>();
        Cursor cur = null;
        try {
            cur = IMDBHelper.getInstance().query(UserInfo.TABLE_NAME, columns, "is_buddy=?", selectionArgs, null, null, null);
            if (cur != null) {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String jid = cur.getString(cur.getColumnIndex("jid"));
                    list.add(jid);
                    cur.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }
        return list;
    }

    /**
     * Unlike queryBuddys, this returns complete UserInfo objects built by queryAll.
     */
    public static List<UserInfo> queryBuddyInfos() {
        String[] selectionArgs = {String.valueOf(1)};
        return IMDBHelper.getInstance().queryAll(UserInfo.class, "is_buddy=?", selectionArgs, null, null);
    }

    public static boolean updateDestroy(String jid, boolean autoDestroy) {
        ContentValues values = new ContentValues();
        values.put("auto_destroy", autoDestroy ? 1 : 0);
        int result = IMDBHelper.getInstance().update(UserInfo.TABLE_NAME, values, "jid=?", new String[]{jid});
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 both when there are no buddies and when the query fails. The table is named
     * literally here as userinfo rather than through UserInfo.TABLE_NAME.
     */
    public static int getBuddyCount() {
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = IMDBHelper.getInstance().rawQuery("select count(0) from userinfo where is_buddy=1", null);
            if (cursor != null) {
                cursor.moveToFirst();
                result = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }
}
