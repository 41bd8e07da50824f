/*
 * Turns a list of UserInfo buddies into a sectioned list with a header row for each first letter,
 * followed by that letter's buddies. notifyDataSetChanged calls sortAndGroup, which sorts the
 * buddies by pinyin-based name order and groups consecutive buddies into BuddyLabel sections.
 * Positions are flat: a header sits at the sum of (count + 1) over the earlier labels. A buddy row
 * maps back into the sorted buddies list by subtracting the headers before it. getItemViewType
 * also fills indexMap as a side effect, so sortAndGroup walks every position to complete the map.
 */
package com.lorvelix.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.entity.BuddyLabel;
import com.lorvelix.happy.R;
import com.lorvelix.util.CharUtil;
import com.lorvelix.util.Logger;
import com.lorvelix.util.PinyinUtil;
import com.lorvelix.util.PinyinUtil.PinyinToken;
import com.lorvelix.util.image.AvatarLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BuddyListAdapter extends BaseAdapter {
    private static final String TAG = BuddyListAdapter.class.getSimpleName();

    /**
     * Caches a row's child views on the row's tag, so a recycled buddy row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        public TextView nameView;
        public ImageView avatarView;
        public View bottomLine;
        public ImageView cameraButton;
    }

    /**
     * Maps a section letter, as a one-character string, to the flat position of its header row;
     * getItemViewType writes the entries whenever it meets a header.
     */
    public Map<String, Integer> getIndexMap() {
        return indexMap;
    }

    protected Map<String, Integer> indexMap;
    /**
     * Sorted in place by sortAndGroup; its order must match the label order, because getItem
     * indexes it by position minus header rows.
     */
    protected List<UserInfo> buddies;
    protected List<BuddyLabel> labels;
    protected Context context;
    /**
     * Holds the buddy whose camera button was tapped last and stays null until the first tap.
     */
    public UserInfo selectedPerson;

    public BuddyListAdapter() {
        super();
    }


    /**
     * Sorts buddies by name, then rebuilds labels from runs of the same first letter. An empty
     * buddy list leaves no labels.
     */
    private void sortAndGroup() {
        if (!buddies.isEmpty()) {
            // Order is empty names first, then a token-by-token comparison, then fewer tokens
            // first; the grouping below relies on this order because it only merges neighbours.
            Collections.sort(buddies, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareBuddies((UserInfo) o1, (UserInfo) o2);
                }

                int compareBuddies(UserInfo buddy1, UserInfo buddy2) {
                    String n1 = buddy1.name, n2 = buddy2.name;
                    n1 = (TextUtils.isEmpty(n1)) ? buddy1.name : n1;
                    n2 = (TextUtils.isEmpty(n2)) ? buddy2.name : n2;
                    if (TextUtils.isEmpty(n1) && !TextUtils.isEmpty(n2)) {
                        return -1;
                    } else if (!TextUtils.isEmpty(n1) && TextUtils.isEmpty(n2)) {
                        return 1;
                    } else if (TextUtils.isEmpty(n1) && TextUtils.isEmpty(n2)) {
                        return 0;
                    }

                    // A name starting with a space is compared as "#" instead.
                    n1 = (n1.charAt(0) == ' ') ? "#" : n1;
                    n2 = (n2.charAt(0) == ' ') ? "#" : n2;
                    ArrayList<PinyinToken> pys1 = PinyinUtil.getInstance()
                            .getTokens(n1);
                    ArrayList<PinyinToken> pys2 = PinyinUtil.getInstance()
                            .getTokens(n2);
                    // tokens of type 2 compare by their text, all others by their pinyin
                    for (int i = 0, m = Math.min(pys1.size(), pys2.size()); i < m; i++) {
                        String s1 = (pys1.get(i).type == 2) ? pys1
                                .get(i).text.toUpperCase() : pys1.get(i).pinyin
                                .toUpperCase();
                        String s2 = (pys2.get(i).type == 2) ? pys2
                                .get(i).text.toUpperCase() : pys2.get(i).pinyin
                                .toUpperCase();
                        if (s1 != null && s2 != null && s1.length() > 0
                                && s2.length() > 0) {
                            // A type-1 token whose upper-cased value does not start with a Chinese
                            // character sorts after any other token at the same place, and two
                            // such tokens compare as plain strings; if only the first name's token
                            // is such, 1 is returned and that name goes later.
                            if (pys1.get(i).type == 1
                                    && !CharUtil.isChineseChar(s1.charAt(0))
                                    && pys2.get(i).type == 1
                                    && !CharUtil.isChineseChar(s2.charAt(0))) {
                                return s1.compareTo(s2);
                            } else if (pys1.get(i).type == 1
                                    && !CharUtil.isChineseChar(s1.charAt(0))) {
                                return 1;
                            } else if (pys2.get(i).type == 1
                                    && !CharUtil.isChineseChar(s2.charAt(0))) {
                                return -1;
                            }
                        }
                        if (s1.compareTo(s2) != 0) {
                            return s1.compareTo(s2);
                        }
                    }

                    // When every compared token is equal, the name with fewer tokens comes first,
                    // e.g. a one-token name before a two-token name that starts with the same
                    // token.
                    return pys1.size() < pys2.size() ? -1 : pys1.size() > pys2
                            .size() ? 1 : 0;
                }
            });

            if (labels != null) {
                labels.clear();
            } else {
                labels = new ArrayList<BuddyLabel>();
            }
            int i;
            // lastIndex is only compared when i != 0, so its initial 'A' never merges the first
            // buddy into a label; count is the index of the label being filled.
            char lastIndex = 'A';
            int count = -1;
            for (i = 0; i < buddies.size(); i++) {
                UserInfo buddy = buddies.get(i);
                String n = buddy.name;
                n = (TextUtils.isEmpty(n)) ? buddy.name : n;
                List<PinyinToken> __pinyins = null;
                // The section letter is the upper-cased first character of the first token's text
                // (type 2) or pinyin; an empty name, no tokens or a non-letter gives '#'.
                char index = '#';
                if (!TextUtils.isEmpty(n)) {
                    __pinyins = PinyinUtil.getInstance().getTokens(n);
                    if (__pinyins.size() > 0) {
                        index = (__pinyins.get(0).type == 2) ? __pinyins.get(0).text
                                .toUpperCase().charAt(0)
                                : __pinyins.get(0).pinyin.toUpperCase()
                                .charAt(0);
                    }
                }
                if (!Character.isLetter(index))
                    index = '#';

                // Only consecutive buddies with the same letter share a label, so a letter that
                // reappears after a different one starts a second label with the same index.
                if (i != 0 && index == lastIndex) {
                    labels.get(count).persons.add(buddy);
                    labels.get(count).count++;
                } else {
                    BuddyLabel label = new BuddyLabel();
                    label.index = index;
                    label.count = 1;
                    label.persons.add(buddy);
                    labels.add(label);
                    count++;
                }
                lastIndex = index;
            }
            // walks every position so that indexMap records where each section starts
            indexMap.clear();
            for (i = 0; i < getCount(); i++) {
                getItemViewType(i);
            }
        } else {
            if (labels != null) {
                labels.clear();
            }
            if (indexMap != null) {
                indexMap.clear();
            }
        }
    }

    @Override
    public int getCount() {
        int buddyCount = buddies.size();
        int labelCount = 0;

        if (labels != null) {
            labelCount = labels.size();
        }
        return buddyCount + labelCount;
    }

    @Override
    public int getItemViewType(int position) {
        // For labels A (2 buddies) and B (1), headers are at 0 and 3 and buddies at 1, 2 and 4.
        // The loop adds count + 1 per label until the running total passes position. An exact hit
        // records the letter in indexMap and returns 0; anything else is a buddy row (1), as is
        // every position when labels is null.
        if (labels != null) {
            int i = 0;
            int count = 0;
            while (count <= position && i < labels.size()) {
                if (count == position) { //此position为头部
                    indexMap.put(String.valueOf(labels.get(i).index), position);
                    return 0;
                }
                count += labels.get(i).count + 1;
                i++;
            }
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        int itemType = getItemViewType(position);
        Object item = null;
        switch (itemType) {
            case 0:
                break;
            case 1:
                // Subtracts the sectionIndex + 1 headers up to and including this row's own;
                // position 4 with labels A(2), B(1) lies in section 1, giving buddy index 4 - 1 -
                // 1 = 2.
                int sectionIndex = findSectionIndex(position);
                item = buddies.get(position - sectionIndex - 1);
                break;
            default:
                break;
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the label whose header-plus-buddies block contains position, -1 when there are no
     * labels, or the last label for a position past the end; with A(2), B(1), positions 0 to 2
     * give 0 and 3 and above give 1.
     */
    public int findSectionIndex(int position) {

        if (labels == null || labels.size() == 0)
            return -1;
        int count = 0;
        int index = -1;
        for (int i = 0; i < labels.size(); i++) {
            count += labels.get(i).count + 1;
            if (position < count) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            index = labels.size() - 1;
        }
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        Logger.info(TAG, "position >>> " + position + ":viewType >>> " + itemViewType);
        View view = null;
        switch (itemViewType) {
            case 0:
                view = getSectionView(position, convertView, parent);
                break;
            case 1:
                view = getBuddyView(position, convertView, parent);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * buddyIndex is the flat list position, not an index into buddies; getItem turns it into the
     * buddy.
     */
    protected View getBuddyView(final int buddyIndex, View convertView,
                                ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.new_buddy_list_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.nick);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            holder.cameraButton = (ImageView) convertView.findViewById(R.id.chat_camera_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Logger.info(TAG, "position >>> " + buddyIndex);
        final UserInfo person = (UserInfo) getItem(buddyIndex);
        Logger.info(TAG, "person >>> " + person.jid + ":" + person.name);
        // An empty name shows the text "dd" instead.
        holder.nameView.setText(TextUtils.isEmpty(person.name) ? "dd" : person.name);

        AvatarLoader.load(holder.avatarView, person.gender, person.avatar);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });


        holder.cameraButton.setVisibility(View.VISIBLE);
        // Tapping the camera button records this row's buddy in selectedPerson; the listener is
        // replaced on every bind, so a recycled row refers to its current buddy.
        holder.cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (person != null) {
                    selectedPerson = person;
                }
            }
        });
        holder.bottomLine.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * sectionIndex is the header's list position here; findSectionIndex turns it into the label
     * whose letter is shown.
     */
    protected View getSectionView(int sectionIndex, View convertView,
                                  ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.buddy_section,
                    null);
        }
        TextView nameView = (TextView) convertView
                .findViewById(R.id.section_name);
        nameView.setText(String.valueOf(labels.get(findSectionIndex(sectionIndex)).index));
        return convertView;
    }


    @Override
    public void notifyDataSetChanged() {
        // Regrouping runs before super so that observers re-querying getCount and getView see the
        // new sections.
        sortAndGroup();
        super.notifyDataSetChanged();
    }

}
