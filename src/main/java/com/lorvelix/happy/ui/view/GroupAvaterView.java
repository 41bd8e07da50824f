/*
 * Composite group avatar. Given a group id, it looks the group up through GroupCache, collects
 * each member's avatar field and shows up to four of them in frames. Larger groups also get a
 * count badge or a more indicator. The layout is inflated lazily on the first non-empty
 * showAvatars call: type 0 picks the small variant, and any other type picks the regular one.
 * Later calls reuse that layout even when a different type is passed. Every show first resets all
 * frames and images, then sets visibility and loads images according to the member count.
 */
package com.lorvelix.happy.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvelix.session.GroupCache;
import com.lorvelix.happy.R;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.GroupMember;
import com.lorvelix.util.Logger;
import com.lorvelix.util.image.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupAvaterView extends RelativeLayout {

    private FrameLayout frame1;
    private FrameLayout frame2;
    private FrameLayout frame3;
    private FrameLayout frame4;
    private FrameLayout frameTopCenter;
    private ImageView avatar1;
    private ImageView avatar2;
    private ImageView avatar3;
    private ImageView avatar4;
    private ImageView avatarTopCenter;
    private ImageView avatarFrameIv3;
    private ImageView avatarFrameIv4;
    private TextView numberText;
    private FrameLayout moreFrame;
    /**
     * Kept because inflation happens later, in showAvatars, not in the constructor.
     */
    private Context context;
    private View avatarRoot;

    public GroupAvaterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    private void inflateLayout(Context context,int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (type == 0){
            // With a null parent, the root's layout_ attributes are not turned into layout params;
            // addView then gives it the RelativeLayout defaults.
            avatarRoot = inflater.inflate(R.layout.group_avater_small_view,null);
        } else{
            avatarRoot = inflater.inflate(R.layout.group_avater_view,null);
        }
        addView(avatarRoot);
        bindViews(avatarRoot);
    }

    private void bindViews(View root) {
        frame1 = (FrameLayout) root.findViewById(R.id.avatar_frame_1);
        frame2 = (FrameLayout) root.findViewById(R.id.avatar_frame_2);
        frame3 = (FrameLayout) root.findViewById(R.id.avatar_frame_3);
        frame4 = (FrameLayout) root.findViewById(R.id.avatar_frame_4);
        frameTopCenter = (FrameLayout) root.findViewById(R.id.avatar_frame_top_center);
        avatar1 = (ImageView) root.findViewById(R.id.avatar_1);
        avatar2 = (ImageView) root.findViewById(R.id.avatar_2);
        avatar3 = (ImageView) root.findViewById(R.id.avatar_3);
        avatar4 = (ImageView) root.findViewById(R.id.avatar_4);
        avatarTopCenter = (ImageView) root.findViewById(R.id.avatar_top_center);
        avatarFrameIv3 = (ImageView) root.findViewById(R.id.avatar_frame_iv_3);
        avatarFrameIv4 = (ImageView) root.findViewById(R.id.avatar_frame_iv_4);

        numberText = (TextView) root.findViewById(R.id.group_avater_number);
        moreFrame = (FrameLayout) root.findViewById(R.id.group_avater_more);
    }

    /**
     * Fetches the group and shows the avatars of its members.
     */
    public void loadGroupAvatars(long groupId,final int type) {
        // showGroup posts the member update to this view's queue, so the child views are changed
        // on the UI thread whatever thread delivers the result.
        GroupCache.getGroup(groupId, new GroupCache.Callback2() {
            @Override
            public void onGet(Object result) {
                // The result is cast to Group, and showGroup ignores a null group.
                showGroup((Group)result);
            }

            public void showGroup(final Group group){
                if (group!=null){
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showMembers(group.members,type);
                        }
                    });
                }
            }

            @Override
            public void onFail(String error) {
                // A failure is only logged, and the view keeps what it showed before.
                Logger.warn("avatar",error);
            }
        });

    }

    public void showMembers(List<GroupMember> members, final int type){
        List<String> avatars = new ArrayList<>();
        // members must not be null, since size is called on it directly.
        for (int i = 0,size=members.size();i<size;i++){
            avatars.add(members.get(i).avatar);
        }
        showAvatars(avatars, avatars.size(),type);
    }

    private void showAvatars(final List<String> members, final int count, final int type){
        // An empty list returns before any inflation, so a view that never gets members has no
        // children.
        if (members==null||count==0){
            return;
        }
        if (avatarRoot==null){
            inflateLayout(context,type);
        }
        resetViews();
        // Up to three members use the top-center frame with frames 3 and 4 below it; four or more
        // use frames 1 to 4.
        if (count<=3){
            frameTopCenter.setVisibility(View.VISIBLE);
            frame3.setVisibility(View.VISIBLE);
            frame4.setVisibility(View.VISIBLE);
        } else{
            frame1.setVisibility(View.VISIBLE);
            frame2.setVisibility(View.VISIBLE);
            frame3.setVisibility(View.VISIBLE);
            frame4.setVisibility(View.VISIBLE);
        }
        // Counts 5 to 9 show the number, for example "7". Counts of 10 or more show the more
        // indicator instead, and counts of 4 or fewer show neither.
        if (count>4&&count<10){
            numberText.setVisibility(View.VISIBLE);
            numberText.setText(String.valueOf(count));
        }else if (count>=10)
            moreFrame.setVisibility(View.VISIBLE);

        // Images follow the frames chosen above. With 2 members the second goes to avatar4; with 3
        // the second and third go to avatar3 and avatar4. Beyond four members, only the first four
        // are loaded.
        if (count == 1){
            AvatarLoader.load(avatarTopCenter,null,members.get(0));
        }else if (count==2){
            AvatarLoader.load(avatarTopCenter,null,members.get(0));
            AvatarLoader.load(avatar4,null,members.get(1));
        }else if (count == 3){
            AvatarLoader.load(avatarTopCenter,null,members.get(0));
            AvatarLoader.load(avatar3,null,members.get(1));
            AvatarLoader.load(avatar4,null,members.get(2));
        }else{
            AvatarLoader.load(avatar1,null,members.get(0));
            AvatarLoader.load(avatar2,null,members.get(1));
            AvatarLoader.load(avatar3,null,members.get(2));
            AvatarLoader.load(avatar4,null,members.get(3));
        }

    }

    private void resetViews() {
        moreFrame.setVisibility(View.GONE);
        numberText.setVisibility(View.GONE);
        // frame1 is INVISIBLE rather than GONE, so it keeps its layout space even in the
        // top-center arrangement.
        frame1.setVisibility(View.INVISIBLE);
        frame2.setVisibility(View.GONE);
        frame3.setVisibility(View.GONE);
        frame4.setVisibility(View.GONE);
        frameTopCenter.setVisibility(View.GONE);

        // The images are cleared so a reused view never shows avatars left from a previous group.
        avatarTopCenter.setImageDrawable(null);
        avatar1.setImageDrawable(null);
        avatar2.setImageDrawable(null);
        avatar3.setImageDrawable(null);
        avatar4.setImageDrawable(null);
    }

}
