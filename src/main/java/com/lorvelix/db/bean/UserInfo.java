/*
 * Profile of one user, stored in its own table with jid as the required unique column and also
 * filled from server JSON through the SerializedName keys. It extends ChatSettingData, so the chat
 * setting columns and Columns names carry over. Building and company details are stored as JSON
 * strings and parsed into objects on first access; reSetInfoStr writes the objects back to the
 * strings. The other methods derive display text, gender words, privacy and relation flags and vip
 * images from the fields.
 */
package com.lorvelix.db.bean;

import android.text.TextUtils;
import android.widget.ImageView;

import com.lorvelix.common.db.annotate.EADBField;
import com.lorvelix.entity.GameInfo;
import com.lorvelix.entity.Lover;
import com.lorvelix.entity.Moment;
import com.lorvelix.happy.R;
import com.lorvelix.network.http.data.result.BuildInfo;
import com.lorvelix.network.http.data.result.CompanyInfo;
import com.lorvelix.network.http.data.result.SUserInfo;
import com.lorvelix.network.http.data.result.SimpleUserInfo;
import com.lorvelix.util.DateUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfo extends ChatSettingData implements Serializable {

    /**
     * The relation codes work as bit flags, 1 follow and 2 fan with 3 both, matching what
     * setFollow does to is_relation.
     */
    public final static int RELATION_STRANGER = 0;
    public final static int RELATION_FOLLOW = 1;
    public final static int RELATION_FANS = 2;
    public final static int RELATION_FRINEND = 3;

    public final static String TABLE_NAME = UserInfo.class.getSimpleName();

    public final static String GENDER_MALE = "m";
    public final static String GENDER_FEMALE = "f";
    /**
     * FALSE and TRUE are the values setFollow writes to is_friend, and isFollow checks for 1.
     */
    public final static int FALSE = 0;
    public final static int TRUE = 1;
    @EADBField(type = EADBField.EADBFieldType.Text)
    public String nickname;
    @EADBField(type = EADBField.EADBFieldType.Text)
    public String avatar;
    /**
     * Fields without EADBField, such as alias, vip and location, are not declared as columns.
     */
    public String alias;
    @EADBField(type = EADBField.EADBFieldType.Text)
    public String gender;
    @EADBField(type = EADBField.EADBFieldType.Text)
    public int build_id;
    @EADBField(type = EADBField.EADBFieldType.Text)
    public String build_info_str;
    @EADBField(type = EADBField.EADBFieldType.Text)
    public String build_set_time;
    @EADBField(type = EADBField.EADBFieldType.Text)
    public String birthday;
    @EADBField(type = EADBField.EADBFieldType.Text)
    public String hometown;
    @EADBField(type = EADBField.EADBFieldType.Text)
    public String emotion;
    @EADBField(type = EADBField.EADBFieldType.Text)
    public String zodiac;
    @EADBField(type = EADBField.EADBFieldType.Text)
    public String status;
    @EADBField(type = EADBField.EADBFieldType.Text)
    public String ctime;
    @EADBField(type = EADBField.EADBFieldType.Text)
    public String name;
    @EADBField(type = EADBField.EADBFieldType.Text)
    public int company_id;
    @EADBField(type = EADBField.EADBFieldType.Text)
    public String company_info_str;
    @EADBField(type = EADBField.EADBFieldType.Text)
    public String company_set_time;
    @EADBField(type = EADBField.EADBFieldType.Integer)
    public int company_valid;
    @EADBField(type = EADBField.EADBFieldType.Integer)
    public int build_valid;
    @EADBField(type = EADBField.EADBFieldType.Integer)
    public int is_auth_relation;
    @EADBField(type = EADBField.EADBFieldType.Integer)
    @Deprecated
    public int is_relation;           //粉丝关系

    public int privacy;
    public int value;
    public int send_flowers;
    public int receive_flowers;
    @EADBField(type = EADBField.EADBFieldType.Integer)
    public int flowers_num;
    public int vip;
    public String vip_expires_date;
    public int gold_num;
    public int gold_expense;
    public int diamond_num;
    public int visit_count;
    public int score;
    @EADBField(type = EADBField.EADBFieldType.Integer)
    public int level;
    public long last_room_id;
    public int hidden;
    @EADBField(type = EADBField.EADBFieldType.Text)
    public String phone;
    public String background;
    /**
     * jid must be present and unique in the table, so a second row with the same jid breaks that
     * constraint.
     */
    @EADBField(mode = {EADBField.EADBFieldMode.NotNull, EADBField.EADBFieldMode.Unique})
    public String jid;  //唯一标识
    @SerializedName("dis")
    public float dis; //距离
    /**
     * Gson fills buildInfo and companyInfo from the build_info and company_info keys; they have no
     * columns and are kept in storage only through the string fields.
     */
    @SerializedName("build_info")
    private BuildInfo buildInfo;
    @SerializedName("company_info")
    private CompanyInfo companyInfo;
    @EADBField(type = EADBField.EADBFieldType.Integer)
    public int is_blacklist;
    public String remark_name; //备注
    public ArrayList<String> hobbies;
    public ArrayList<Moment> moment_list;
    public String location;
    public List<Lover> love_list;

    public List<SimpleUserInfo> witness;

    /**
     * transient keeps localVoice out of Java serialization, and Gson skips transient fields by
     * default.
     */
    public transient String localVoice;

    public String voice;

    public int is_friend;
    public List<GameInfo> game_list;

    public long own_room_id;

    @SerializedName("is_ready")
    public int isReady;  //是否已准备
    @SerializedName("is_player")
    public int isPlayer; // 是否是游戏玩家
    @SerializedName("is_room_owner")
    public int isHost;//是否是房主
    @SerializedName("seat_no")
    public int seatNum;//座位号

    public boolean ifInvoked = false;

    public static class Columns extends ChatSettingData.Columns {
        public final static String JID = "jid";
    }

    public BuildInfo getBuildInfo() {
        // Parses build_info_str once and caches the object; an empty string leaves null, and a
        // later change to the string is not seen while the cache is set.
        if (buildInfo == null && !TextUtils.isEmpty(build_info_str)) {
            buildInfo = new Gson().fromJson(build_info_str, BuildInfo.class);
        }
        return buildInfo;
    }

    public void reSetInfoStr() {
        // Call before saving after changing buildInfo or companyInfo, or the stored strings keep
        // the old JSON; a null object leaves its string unchanged.
        if (buildInfo != null) {
            build_info_str = new Gson().toJson(buildInfo).toString();
        }
        if (companyInfo != null) {
            company_info_str = new Gson().toJson(companyInfo).toString();
        }
    }
    public String getName(){
        // Picks the first non-empty value of alias, remark_name and nickname, else name, or an
        // empty string when name is null.
        return !TextUtils.isEmpty(alias)  ? alias :
                !TextUtils.isEmpty(remark_name) ? remark_name :
                        !TextUtils.isEmpty(nickname) ? nickname : name==null ? "":name;
    }

    public int canShowNear(){
        // canShowNear reads bit value 1 and canShowCurRoom bit value 2, returning the masked int
        // rather than a boolean: privacy 3 gives 1 and 2, privacy 0 gives 0 for both.
        return privacy&1;
    }

    public int canShowCurRoom(){
        return privacy&2;
    }

    public CompanyInfo getCompanyInfo() {
        // Same lazy parse and cache as getBuildInfo, from company_info_str.
        if (companyInfo == null && !TextUtils.isEmpty(company_info_str)) {
            companyInfo = new Gson().fromJson(company_info_str, CompanyInfo.class);
        }
        return companyInfo;
    }

    public boolean isFollow() {
        return is_friend == 1;
    }

    public void setFollow(boolean isFollow) {
        // Following sets bit value 1 on is_relation, so a fan (2) becomes 3; unfollowing keeps
        // only bit value 2, so 3 becomes 2 and 1 becomes 0.
        is_friend = isFollow ? TRUE : FALSE;
        if (isFollow) {
            is_relation |= (1);
        } else {
            is_relation &= (2);
        }
    }

    public static boolean isGirl(String gender) {
        // Only the exact string f counts as female.
        return !TextUtils.isEmpty(gender) && GENDER_FEMALE.equals(gender);
    }

    public static String getGender(String gender) {
        // Empty or m gives 男 and any other value, not only f, gives 女; getThirdGender instead
        // gives 他 for anything but f.
        return TextUtils.isEmpty(gender) ? "男" : gender.equals("m") ? "男" : "女";
    }
    public String getThirdGender(){
        return TextUtils.isEmpty(gender) ? "他" : gender.equals("f") ? "她" : "他";
    }

    public String getAge() {
        // DateUtil.getAge computes the number from birthday; here it is only turned into a string.
        return String.valueOf(DateUtil.getAge(birthday));
    }

    public void displayVipIcon(ImageView iv) {
        // vip 0 clears the image and 1 to 3 set an icon; any other value leaves the view showing
        // what it had.
        switch (vip) {
            case 0:
                iv.setImageDrawable(null);
                break;
            case 1:
                iv.setImageResource(R.drawable.edit_icon_vipone);
                break;
            case 2:
                iv.setImageResource(R.drawable.edit_icon_viptwo);
                break;
            case 3:
                iv.setImageResource(R.drawable.edit_icon_vipthree);
                break;
        }
    }

    public void displayVipFrame(ImageView iv) {
        switch (vip) {
            case 0:
                iv.setImageDrawable(null);
                break;
            case 1:
                iv.setImageResource(R.drawable.edit_icon_vipone);
                break;
            case 2:
                iv.setImageResource(R.drawable.edit_icon_viptwo);
                break;
            case 3:
                iv.setImageResource(R.drawable.edit_icon_vipthree);
                break;
            // Only this method handles vip 4, with a frame image; values outside 0 to 4 leave the
            // view unchanged.
            case 4:
                iv.setImageResource(R.drawable.profile_head_frame_ssv);
                break;
        }
    }
    
    public SUserInfo toSimple() {
    	// Copies only jid, nickname, gender, avatar, level, vip and location into a new SUserInfo.
    	SUserInfo info = new SUserInfo();
    	info.jid = jid;
    	info.nickname = nickname;
    	info.gender = gender;
    	info.avatar = avatar;
    	info.level = level;
    	info.vip = vip;
    	info.location = location;
    	return info;
    }
}
