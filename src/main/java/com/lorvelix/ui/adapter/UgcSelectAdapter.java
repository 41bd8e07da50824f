/*
 * Builds a sectioned contact-selection list for a ListView. rebuildSections sorts the senders and
 * puts the already-checked ones first. It then groups consecutive rows under header rows: one
 * header for recent senders and one for each index letter, or '#'. List positions interleave
 * headers and rows, so getItemViewType, getSectionPosition and getItem all work out a position by
 * walking section counts. Clicking a row calls checkSender or uncheckSender, which update the
 * flags and lists and tell the SelectListener. They then redraw without regrouping.
 */
package com.lorvelix.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.db.bean.UGCLabel;
import com.lorvelix.db.bean.UGCSender;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.happy.R;
import com.lorvelix.util.CharUtil;
import com.lorvelix.util.Logger;
import com.lorvelix.util.PinyinUtil;
import com.lorvelix.ui.view.DialogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UgcSelectAdapter extends BaseAdapter {

    private static final String TAG = UgcSelectAdapter.class.getSimpleName();

    /**
     * Flattened row data in display order: the checked senders passed in come first, then the
     * sorted full list. A sender can appear in both parts.
     */
    public List<UGCSender> senders = new ArrayList<UGCSender>();
    /**
     * Filled by checkSender and emptied by uncheckSender. Nothing here prevents the same sender
     * from being added twice.
     */
    public List<UGCSender> checkedSenders = new LinkedList<UGCSender>();
    public List<String> checkedIds = new LinkedList<>();

    private Dialog dialog;

    /**
     * Each label holds an index char, its persons and a count that the build loop keeps equal to
     * the number of persons.
     */
    protected List<UGCLabel> sections;
    /**
     * Maps a section's index char, as a string, to its header's list position. When two sections
     * share a char, the later header wins.
     */
    protected Map<String, Integer> indexMap;

    /**
     * Empty and failed avatar URLs both show the same frame drawable. Loaded images are cached in
     * memory and on disc and drawn with a corner radius of 6.
     */
    protected DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.global_avatar_frame_xl)
            .showImageOnFail(R.drawable.global_avatar_frame_xl)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .displayer(new RoundedBitmapDisplayer(6))
            .resetViewBeforeLoading(false)
            .build();


    private SelectListener listener;

    public Map<String, Integer> getIndexMap() {
        return indexMap;
    }

    public UgcSelectAdapter(List<UGCSender> checkedsenders, List<UGCSender> allsenders, SelectListener listener) {
        super();
        this.listener = listener;
        indexMap = new HashMap<String, Integer>();

        // If allsenders is null, nothing is built: sections stays null and getCount returns 0.
        rebuildSections(allsenders, checkedsenders);
    }


    public void updateData(List<UGCSender> allSenders, List<UGCSender> checkedSenders) {
        rebuildSections(allSenders, checkedSenders);
        // Regrouping happens before the redraw, so the ListView never reads positions from the old
        // grouping.
        notifyDataSetChanged();
    }

    /**
     * The list passed in is sorted in place, so the caller's list order changes. A null list
     * leaves the previous rows and sections untouched.
     */
    private void rebuildSections(List<UGCSender> changedPersons, List<UGCSender> checkedSenders) {
        if (changedPersons == null)
            return;
        // Only the full list is sorted. The checked senders keep the order they were given in,
        // ahead of it.
        sortSenders(changedPersons);

        if (sections != null)
            sections.clear();
        else
            sections = new ArrayList<UGCLabel>();
        senders.clear();
        if (checkedSenders != null)
            senders.addAll(checkedSenders);

        senders.addAll(changedPersons);
        // Each run of consecutive recent senders goes into a section with index '1', created for
        // the first sender of the run.
        boolean canNew = true;
        int currentCount = 0;
        char currentIndexChar = 'A';
        // A new section starts whenever a row's index char differs from the previous row's.
        // Example: sorted non-recent names Amy, Bob, Ben give sections A (1) and B (2), and
        // getCount becomes 3 rows + 2 headers = 5. Rows with the same letter that are not
        // adjacent, such as a checked prefix followed by the sorted list, get separate sections
        // with the same char.
        for (int i = 0; i < senders.size(); i++) {
            UGCSender sender = senders.get(i);
            char thisIndexChar;
            if (sender.uisrecent) {
                // currentIndexChar starts at 'A', so i == 0 is what forces a section for the first
                // row even when that row is recent.
                if (i == 0 || currentIndexChar != '1') {
                    UGCLabel section = new UGCLabel();
                    section.index = '1';
                    section.count = 1;
                    sections.add(section);
                    section.persons.add(sender);
                    canNew = false;
                    currentCount++;
                } else {
                    sections.get(currentCount - 1).persons.add(sender);
                    sections.get(currentCount - 1).count++;
                }
                thisIndexChar = '1';
            } else {
                String thisName = sender.uname;
                ArrayList<PinyinUtil.PinyinToken> tokens;
                if (TextUtils.isEmpty(thisName) || (tokens = PinyinUtil.getInstance().getTokens(thisName)).size() <= 0) {
                    thisIndexChar = '#';
                } else {
                    // Tokens of type 2 (Latin) use their text and other tokens use their pinyin.
                    // The first uppercase character becomes the section letter, and an empty name
                    // or no tokens gives '#'.
                    if (tokens.get(0).type == 2) {
                        thisIndexChar = tokens.get(0).text.toUpperCase().charAt(0);
                    } else {
                        thisIndexChar = tokens.get(0).pinyin.toUpperCase().charAt(0);
                    }
                    Logger.info(TAG, i + " thisIndexChar = " + thisIndexChar + "name" + thisName);

                }
                // Character.isLetter also accepts non-ASCII letters, so only digits, symbols and
                // similar first chars fall into '#'.
                if (!Character.isLetter(thisIndexChar)) {  //如果第一个字符不是字母
                    thisIndexChar = '#';
                }
                Logger.warn(TAG, i + " thisIndexChar = " + thisIndexChar + "currentIndexChar" + currentIndexChar);
                if (i == 0 || thisIndexChar != currentIndexChar) {
                    Logger.warn(TAG, "new");
                    UGCLabel section = new UGCLabel();
                    section.index = thisIndexChar;
                    section.count = 1;
                    sections.add(section);
                    section.persons.add(sender);
                    currentCount++;
                } else {
                    Logger.warn(TAG, "size" + sections.size());
                    if (currentCount <= sections.size()) {
                        Logger.warn(TAG, "add---");
                        sections.get(currentCount - 1).persons.add(sender);
                        sections.get(currentCount - 1).count++;
                    }
                }
            }
            currentIndexChar = thisIndexChar;
        }

        // fills indexMap with the positions of the section headers
        indexMap.clear();
        // getItemViewType is called here only for its side effect of writing each header position
        // into indexMap.
        for (int i = 0; i < getCount(); i++) {
            getItemViewType(i);
        }

    }

    @Override
    public int getCount() {
        // Every section adds one header row on top of its sender rows.
        return (senders == null ? 0 : senders.size()) + (sections == null ? 0 : sections.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (sections != null) {
            // Walks header positions: each header sits at the sum of all earlier sections' counts
            // plus their headers. With counts 2 and 3, headers are at 0 and 3. Reaching a header
            // records it in indexMap and returns 0. Every other position is a sender row and
            // returns 1.
            for (int i = 0, from = 0; from <= position && i < sections.size(); i++) {
                if (from == position) {
                    indexMap.put(String.valueOf(sections.get(i).index), position);
                    return 0;
                }
                from = from + 1 + sections.get(i).count;
            }
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public Object getItem(int position) {
        int index;

        switch (getItemViewType(position)) {
            case 1:
                // The row index is the position minus the headers up to and including its own
                // section. With counts 2 and 3, position 4 is in section 1, so the result is 4 - 1
                // - 1 = 2, the third sender.
                int sectionPosition = getSectionPosition(position);
                index = position - sectionPosition - 1;
                return senders.get(index);
            default:
                return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the index of the section whose header or rows cover the position. A position past
     * the end gives the last section, and -1 means there are no sections.
     */
    public int getSectionPosition(int position) {
        if (sections == null || sections.size() == 0)
            return -1;

        int sectionNum = -1;

        for (int i = 0, cur = 0; i < sections.size(); i++) {
            cur += sections.get(i).count + 1;
            if (position < cur) {
                sectionNum = i;
                break;
            }
        }
        if (sectionNum == -1) {
            sectionNum = sections.size() - 1;
        }
        return sectionNum;

    }

    /** -1: not the last of a section, 1: last of the last section, 0: last of another section */
    private int getDividerState(UGCSender sender) {
        for (int i = 0; i < sections.size(); i++) {
            UGCLabel section = sections.get(i);
            int index = section.persons.indexOf(sender);
            if (index >= 0 && index == section.count - 1) {
                return i == sections.size() - 1 ? 1 : 0;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                return getSectionView(position, convertView, parent);
            case 1:
                return getSenderView(position, convertView, parent);
            default:
                return null;
        }
    }



    protected View getSenderView(int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ugc_select, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.buddy_check);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        }
        // The holder caches the row's child views so findViewById runs only when a row is first
        // inflated.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final UGCSender sender = (UGCSender) getItem(position);
        String name = sender.uname;
        viewHolder.nick.setText(name);

        // The divider is hidden under the last row of every section, and shown for other rows and
        // for a sender in no section.
        int dividerState = getDividerState(sender);
        if (dividerState == -1) {
            viewHolder.divider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.GONE);
        }
        // Cleared first so a recycled row does not show the previous sender's avatar while the new
        // one loads.
        viewHolder.avatar.setImageDrawable(null);

        if (sender.utype == 1) {
            viewHolder.avatar.setImageResource(R.drawable.usend_group);
        } else {
            ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(sender.uicon, "avatar"), viewHolder.avatar, imageOptions);
        }

        if(sender.uischecked) {
            viewHolder.checkBox.setImageResource(R.drawable.room_circle_s_sel);
            // The unchecked branch resets the background to 0 because a recycled view may still
            // carry the checked color.
            convertView.setBackgroundColor(convertView.getResources().getColor(R.color.color_fbfbfb));
        } else {
            viewHolder.checkBox.setImageResource(R.drawable.room_circle_s_nor);
            convertView.setBackgroundColor(0);
        }

        if (sender.disable) {
            viewHolder.nick.setTextColor(parent.getContext().getResources().getColor(R.color.gray_b6b6b6));
            viewHolder.checkBox.setEnabled(false);
        }else{
            viewHolder.nick.setTextColor(parent.getContext().getResources().getColor(R.color.gray_333333));
            viewHolder.checkBox.setEnabled(true);
            // A selected sender shows its own icon and a disabled box, overriding the checked or
            // unchecked icon set above. A disabled sender keeps that icon.
            if (sender.selected) {
                viewHolder.nick.setTextColor(parent.getContext().getResources().getColor(R.color.gray_333333));
                viewHolder.checkBox.setImageResource(R.drawable.usend_item_selected);
                viewHolder.checkBox.setEnabled(false);
            }
        }

        // A listener is set or cleared on every bind, since a recycled row may still hold the
        // previous sender's listener. Selected rows are not clickable, disabled rows open the
        // limit dialog, and all others toggle.
        if(!sender.selected) {
            if (!sender.disable) {//可点击
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sender.uischecked) {//已经选中的点击
                            uncheckSender(sender);
                        } else {
                            checkSender(sender);
                        }
                    }
                });
            }else{
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLimitDialog(parent.getContext());
                    }
                });
            }
        }else{
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    public void checkSender(UGCSender sender) {
        // Every entry with the same uid is flagged, so a sender shown both in the checked prefix
        // and in the sorted list changes in both places. uid is expected to be non-null for every
        // entry.
        for(int i=0; i < senders.size(); i++){
            UGCSender s = senders.get(i);
            if(s.uid.equals(sender.uid))
            s.uischecked = true;
        }
        checkedIds.add(sender.uid);
        checkedSenders.add(sender);
        if (listener != null) {
            listener.onSenderChecked(sender);
        }
        // Only flags changed, so the redraw keeps the current sections and positions.
        notifyDataSetChanged();
    }

    public void uncheckSender(UGCSender sender) {
        // Removes only the first matching uid from checkedIds.
        checkedIds.remove(sender.uid);
        for(int i=0; i < senders.size(); i++){
            UGCSender s = senders.get(i);
            if(s.uid.equals(sender.uid)) {
                s.uischecked = false;
                // Every entry with this uid that is still in checkedSenders is removed and
                // reported, so the listener can be called more than once for one click.
                if(checkedSenders.contains(s)) {
                    checkedSenders.remove(s);
                    if (listener != null) {
                        listener.onSenderUnchecked(s);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @SuppressLint("NewApi")
    protected View getSectionView(int position, View convertView, ViewGroup parent) {

        // The header's section is found from its position. Section '1' is labelled with a fixed
        // caption, and other sections show their index char.
        int s = getSectionPosition(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ugc_select_section, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.section_name);
        String name = String.valueOf((sections.get(s)).index);
        if (name.equals("1")) {
            tv.setText("经常联系");
        } else {
            tv.setText(name);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void sortSenders(List<UGCSender> list) {
        // Order: senders with empty names come first. A name starting with a space is compared as
        // "#". Names are then compared token by token, using uppercased text for type-2 tokens and
        // uppercased pinyin for others. When both tokens are type 1 and start with a
        // non-alphabetic char, they compare as strings. When only one is, it sorts after the
        // other. Otherwise unequal strings decide, for example "AN" before "BO". If all shared
        // tokens are equal, the name with fewer tokens comes first.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareSenders((UGCSender) o1, (UGCSender) o2);
            }

            public int compareSenders(UGCSender p1, UGCSender p2) {
                String name1 = p1.uname;
                String name2 = p2.uname;
                if (TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {
                    return -1;
                } else if (!TextUtils.isEmpty(name1) && TextUtils.isEmpty(name2)) {
                    return 1;
                } else if (TextUtils.isEmpty(name1) && TextUtils.isEmpty(name2)) {
                    return 0;
                }

                if (name1.charAt(0) == ' ') {
                    name1 = "#";
                }
                if (name2.charAt(0) == ' ') {
                    name2 = "#";
                }

                ArrayList<PinyinUtil.PinyinToken> tokens1 = PinyinUtil.getInstance().getTokens(name1);
                ArrayList<PinyinUtil.PinyinToken> tokens2 = PinyinUtil.getInstance().getTokens(name2);
                int count = Math.min(tokens1.size(), tokens2.size());
                for(int i=0; i<count; i++) {
                    String str1, str2;
                    if (tokens1.get(i).type == 2) {
                        str1 = tokens1.get(i).text.toUpperCase();
                    } else {
                        str1 = tokens1.get(i).pinyin.toUpperCase();
                    }

                    if (tokens2.get(i).type == 2) {
                        str2 = tokens2.get(i).text.toUpperCase();
                    } else {
                        str2 = tokens2.get(i).pinyin.toUpperCase();
                    }

                    if (str1 == null || str2 == null || str1.length() <= 0 || str2.length() <= 0) {
                        //兼容机制
                    } else if (tokens1.get(i).type == 1
                                && CharUtil.isAlphabetic(str1.charAt(0)) == false
                            && tokens2.get(i).type == 1
                                && CharUtil.isAlphabetic(str2.charAt(0)) == false) {
                        return str1.compareTo(str2);
                        // 非字母开头的排在字母之后
                    } else if (tokens1.get(i).type == 1 && CharUtil.isAlphabetic(str1.charAt(0)) == false) {
                        return 1;
                    } else if (tokens2.get(i).type == 1 && CharUtil.isAlphabetic(str2.charAt(0)) == false) {
                        return -1;
                    }
                    if (!str1.equals(str2)) {
                        return str1.compareTo(str2);
                    }
                }
                if(tokens1.size() < tokens2.size()) {
                    return -1;
                } else {
                    if(tokens1.size() > tokens2.size()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        });
    }

    public void showLimitDialog(Context context) {
        // The dialog is built once with the first context passed and then reused. Its button
        // dismisses it, and it is shown only when not already showing.
        if (dialog == null) {
            dialog = DialogUtils.generateDialog(context, R.string.msg_detail_select_buddy_limit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
        if (!dialog.isShowing())
            dialog.show();
    }

    public static class ViewHolder {
        public TextView nick;
        public ImageView avatar;
        public ImageView checkBox;
        public View divider;
    }

    /**
     * Called from checkSender and uncheckSender after the adapter's own lists change and before
     * the redraw.
     */
    public interface SelectListener {
        public void onSenderChecked(UGCSender sender);

        public void onSenderUnchecked(UGCSender sender);
    }
}
