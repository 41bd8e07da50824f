/*
 * Builds a sectioned country list: countries are sorted by pinyin-based name order, grouped by
 * first letter into CountryLabel sections, and shown as header rows each followed by its
 * countries. With headerMode 0, a synthetic China entry with phone code 86 gets its own first
 * section. That entry is not in countries, so rows and counts are read from the labels' persons
 * lists. Tapping a row posts the country to the handler given at construction, and getItemViewType
 * fills indexMap with header positions as a side effect.
 */
package com.lorvelix.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvelix.entity.Country;
import com.lorvelix.entity.CountryLabel;
import com.lorvelix.happy.R;
import com.lorvelix.util.CharUtil;
import com.lorvelix.util.PinyinUtil;
import com.lorvelix.util.PinyinUtil.PinyinToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryCodeAdapter extends BaseAdapter{
    private static final String TAG = CountryCodeAdapter.class.getSimpleName();

    /**
     * Receives a message with what 4096 and the tapped Country as obj; when it is null, taps do
     * nothing.
     */
    private Handler handler;

    private static class ViewHolder {
        public TextView nameView;

    }

    public Map<String, Integer> getIndexMap() {
        return indexMap;
    }

    protected Map<String, Integer> indexMap;
    protected List<Country> countries;
    protected List<CountryLabel> labels;
    protected Context context;

    /**
     * The first grouping pass in mode 1 sets this to 0, so a later notifyDataSetChanged without
     * setCountries adds the China section again.
     */
    private int headerMode=0; //0-需要加中国  1-不需要中国

    /**
     * The given list is sorted in place, since no copy is made here; indexMap is created before
     * sortAndGroup because the grouping writes to it.
     */
    public CountryCodeAdapter(List<Country> countries,Context context,Handler handler) {
        super();
        this.countries=countries;
        this.context=context;
        this.handler=handler;

        indexMap=new HashMap<>();
        sortAndGroup();
    }



    private void sortAndGroup() {
        // A null list leaves the labels as they were.
        if (countries == null)
            return;

            // Same order as the buddy list: empty cname first, then token by token, then fewer
            // tokens first; a leading space gets no special handling here.
            Collections.sort(countries, new Comparator() {
                @Override
                public int compare(Object obj, Object obj1) {
                    return compareCountries((Country) obj, (Country) obj1);
                }

                int compareCountries(Country obj1, Country obj2) {
                    String s = obj1.cname;
                    String s1 = obj2.cname;
                    if (TextUtils.isEmpty(s) && !TextUtils.isEmpty(s1))
                        return -1;
                    if (!TextUtils.isEmpty(s) && TextUtils.isEmpty(s1))
                        return 1;
                    if (TextUtils.isEmpty(s) && TextUtils.isEmpty(s1))
                        return 0;
                    ArrayList arraylist = PinyinUtil.getInstance().getTokens(s);
                    ArrayList arraylist1 = PinyinUtil.getInstance().getTokens(s1);
                    // tokens of type 2 compare by their text, all others by their pinyin
                    for (int i = 0, j = Math.min(arraylist.size(), arraylist1.size()); i < j; i++) {
                        String s2 = (((PinyinToken) arraylist.get(i)).type == 2) ? ((PinyinToken) arraylist.get(i)).text.toUpperCase()
                                : ((PinyinToken) arraylist.get(i)).pinyin.toUpperCase();
                        String s3 = (((PinyinToken) arraylist1.get(i)).type == 2) ? ((PinyinToken) arraylist1.get(i)).text.toUpperCase()
                                : ((PinyinToken) arraylist1.get(i)).pinyin.toUpperCase();
                        if (s2 != null && s3 != null && s2.length() > 0
                                && s3.length() > 0) {
                            if (((PinyinToken) arraylist.get(i)).type == 1
                                    && !CharUtil.isChineseChar(s2.charAt(0))
                                    && ((PinyinToken) arraylist1.get(i)).type == 1
                                    && !CharUtil.isChineseChar(s3.charAt(0)))
                                return s2.compareTo(s3);
                            // Only one side is a type-1 token not starting with a Chinese
                            // character, and that side sorts later.
                            if (((PinyinToken) arraylist.get(i)).type == 1
                                    && !CharUtil.isChineseChar(s2.charAt(0)))
                                return 1;
                            if (((PinyinToken) arraylist1.get(i)).type == 1
                                    && !CharUtil.isChineseChar(s3.charAt(0)))
                                return -1;
                        }
                        if (s2.compareTo(s3) != 0)
                            return s2.compareTo(s3);
                    }

                    // When names are equal up to the shorter token list, fewer tokens sorts first
                    // and equal counts compare as equal.
                    return ((arraylist.size() >= arraylist1.size()) ? (arraylist
                            .size() <= arraylist1.size()) ? 0 : 1 : -1);
                }
            });

        if (labels != null) {
            labels.clear();
        } else {
            labels = new ArrayList<CountryLabel>();
        }

        // China is put first in its own section
        if (headerMode==0){
            CountryLabel label = new CountryLabel();
            // The China label uses index 9734 rather than a letter, and its header text and
            // indexMap key come from that value.
            label.index = 9734;
            label.count = 1;
            Country country = new Country();
            country.cname = "中国";
            country.ename = "China";
            country.phoneCode = "86";
            label.persons.add(country);
            labels.add(label);
        }

            char upChar = 'A';
            // size is the index of the label being filled; in mode 0 the China label occupies 0,
            // so the first country's new label moves size to 1.
            int size = 0;
            for (int i = 0; i < countries.size(); i++) {
                Country country = countries.get(i);
                String cName = country.cname;

                char upchar;
                List<PinyinToken> pinyinTokens = null;
                if (!TextUtils.isEmpty(cName)) {
                    pinyinTokens = PinyinUtil.getInstance().getTokens(cName);
                    if (pinyinTokens.size() > 0){
                        upchar = pinyinTokens.get(0).type == 2 ? pinyinTokens.get(0).text.toUpperCase().charAt(0) : pinyinTokens.get(0).pinyin.toUpperCase().charAt(0);
                    } else {
                        upchar = '#';
                    }
                } else {
                    upchar = '#';
                }

                if (!Character.isLetter(upchar)) {
                    upchar = '#';
                }

                // Only consecutive countries with the same letter share a label; the i != 0 check
                // keeps the initial 'A' from merging the first country into a label.
                if (i != 0 && upchar == upChar) {
                    labels.get(size).persons.add(country);
                    labels.get(size).count++;
                } else {
                    CountryLabel label = new CountryLabel();
                    label.index = upchar;
                    label.count = 1;
                    label.persons.add(country);
                    labels.add(label);
                    // Without the China label, the first new label sits at index 0, so size stays
                    // at 0 once and headerMode is switched to 0. Countries A, A, B in mode 1 give
                    // labels at 0 and 1, with size 0 and then 1.
                    if (headerMode==1){ // 1-不需要中国
                        headerMode=0;
                    }else {
                        size++;
                    }
                }
                upChar = upchar;

            }

            // walks every position so that indexMap records where each section starts
            indexMap.clear();
            for (int i2 = 0; i2 < getCount(); i2++) {
                getItemViewType(i2);
            }

    }

    @Override
    public int getCount() {
        // Once labels exist, the count comes from them and includes the China entry; mode 0 with 3
        // countries in 2 sections gives 4 country rows plus 3 headers = 7.
        int countryCount = 0;
        if (countries != null) {
            countryCount =countries.size();
        }
        int labelCount = 0;

        if (labels != null) {
            labelCount = labels.size();
            countryCount = 0;
            for (CountryLabel label : labels) {
                countryCount += label.count;
            }
        }

        return countryCount + labelCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same header walk as the buddy list: a position equal to a label's cumulative
        // offset is type 0 and records that label's index in indexMap.
        int viewType = 1;
        if (labels != null) {
            boolean flag = false;
            int i = 0;
            int j = 0;
            while (j <= position && i < labels.size()) {
                if (j == position) {
                    indexMap.put(String.valueOf(labels.get(i).index), position);
                    flag = true;
                    break;
                }
                j += labels.get(i).count + 1;
                i++;
            }
            if (flag) {
                viewType = 0;
            }
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        int viewType = getItemViewType(position);
        Object obj;
        switch (viewType) {
            case 0:
                obj = null;
                break;
            case 1:
                obj = getCountryAt(position);
                break;
            default:
                obj = null;
                break;
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Finds the section whose block contains position, then subtracts that section's header
     * position. With China(1) then A(2), A's header is at 2, so position 4 gives k = 5, header 5 -
     * 2 - 1 = 2 and persons index 4 - 2 - 1 = 1. Returns null with no labels or past the last row;
     * the i == 0 case is the same formula with header 0.
     */
    public Country getCountryAt(int position) {
        Country person = null;

        if (labels == null || labels.size() == 0)
            return null;
        int size = labels.size();
        int k;
        boolean flag;
        int i = 0;
        k = 0;
        flag=false;
        while (i < size) {
            k += labels.get(i).count + 1;
            if (position < k) {
                flag=true;
                break;
            }
            i++;
        }

        if (flag){
            if (i==0){
                person = labels.get(0).persons.get(position - 1);
            }else {
                int j1=k-labels.get(i).count-1;
                person = labels.get(i).persons.get(position-j1-1);
            }
        }

        return person;
    }

    /**
     * Returns the label containing position, -1 with no labels, or the last label for positions
     * past the end.
     */
    public int findSectionIndex(int position) {
        if (labels == null || labels.size() == 0)
            return -1;
        boolean flag;
        int i = 0;
        int j = 0;
        int size = labels.size();
        flag=false;
        while (i < size) {
            j += labels.get(i).count + 1;
            if (position < j) {
                flag=true;
                break;
            }
            i++;
        }
        if (!flag){
            i=labels.size()-1;
        }
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View v;
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                v = getSectionView(position, view, viewGroup);
                break;
            case 1:
                v = getCountryView(position, view, viewGroup);
                break;
            default:
                v = null;
                break;
        }
        return v;
    }

    protected View getCountryView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(
                    R.layout.country_code_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.country_content);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final Country country = (Country) getItem(position);

        // Row text is the cname followed by the phone code in parentheses with a plus sign, e.g.
        // 中国(+86).
        viewHolder.nameView.setText(country.cname+"(+"+country.phoneCode+")");
        // The listener is replaced on every bind, so a recycled row posts its current country.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    Message message = new Message();
                    message.what = 4096;
                    message.obj = country;
                    handler.sendMessage(message);
                }
            }
        });
        return view;
    }

    protected View getSectionView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater layoutinflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutinflater.inflate(R.layout.buddy_section,
                    null);
        }
        TextView textview = (TextView) view
                .findViewById(R.id.section_name);
        int k = findSectionIndex(position);
        textview.setText(String.valueOf(labels.get(k).index));
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Regrouping first keeps getCount and the row-to-country mapping in step with countries
        // before observers reload.
        sortAndGroup();
        super.notifyDataSetChanged();
    }

    public void setCountries(List<Country> countries,int headerMode){
        // Copies the list so the sort reorders only the adapter's own copy; the new headerMode
        // takes effect in the regroup that follows.
        this.countries=new ArrayList<>();
        this.countries.addAll(countries);
        this.headerMode=headerMode;
        notifyDataSetChanged();
    }
}
