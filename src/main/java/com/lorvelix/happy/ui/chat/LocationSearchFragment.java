/*
 * Slide-up panel for searching and picking a location, with an option to create one when nothing
 * matches. Typing passes the text to the SearchModel's filter, and its results come back through
 * searchCallback to fill the list. Choosing a row calls select and hides the panel, while choosing
 * the create row calls search and waits for onFinished. setSearchModel must be called before the
 * panel is shown or typed into, because onShow and the text watcher use the model.
 */
package com.lorvelix.happy.ui.chat;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.common.prefs.AnimationUtil;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.model.SearchModel;
import com.lorvelix.happy.ui.view.SimpleTextWatcher;
import com.lorvelix.ui.base.LazyInflateView;
import com.lorvelix.ui.input.SoftInputUtil;
import com.lorvelix.ui.view.QdProgressDialog;

import java.util.ArrayList;

public class LocationSearchFragment extends LazyInflateView {
    private EditText searchEdit;
    private TextView rightButton;
    private ListView listView;
    private SearchModel searchModel;
    private LocationAdapter locationAdapter;
    private QdProgressDialog progressDialog;
    private CharSequence hint;
    private ArrayList<Integer> locationCounts;
    /**
     * True when the list holds only the appended create row, which changes what a click does.
     */
    private boolean hasCreateOption;
    private SearchModel.SearchListener searchCallback = new SearchModel.SearchListener() {
        @Override
        public void onResults(ArrayList<CharSequence> items, ArrayList<Integer> counts) {
            locationCounts = counts;
            if (items.size() == 0) {
                hasCreateOption = true;
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                // The prefix is 创, 建, two spaces and the opening quote, so the span from index 4
                // colours the quotes and the typed text but not the prefix; for input abc the row
                // is 创建  "abc" and the coloured range runs from 4 to 9.
                ssb.append("创建  \"").append(searchEdit.getText().toString()).append("\"");
                ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_35a4f2)),
                        4, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                // Adds to the list the model passed in, so the create row becomes its only item.
                items.add(ssb);
            } else {
                hasCreateOption = false;
            }
            locationAdapter.setItems(items);
        }

        @Override
        public void onFinished(boolean successful) {
            // Runs after a create request started from a row click, which is when the progress
            // dialog was shown.
            hideProgress();
            if (successful) {
                hide();
            } else {
                Toast.makeText(context, "创建失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.layout_search_locationinfo, parent, false);
    }

    @Override
    protected void onViewCreated() {
        rightButton = (TextView) contentView.findViewById(R.id.btn_right);
        searchEdit = (EditText) contentView.findViewById(R.id.et_search);
        listView = (ListView) contentView.findViewById(R.id.list_view);
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Each edit refilters, including the clearing of the text done in onShow.
                searchModel.filter(s.toString());
            }
        });
        locationAdapter = new LocationAdapter();
        listView.setAdapter(locationAdapter);
        rightButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the create row is showing, any click creates from the current text instead
                // of selecting.
                if (hasCreateOption) {
                    showProgress();
                    searchModel.search(searchEdit.getText().toString());
                } else {
                    searchModel.select(locationAdapter.getItemText(position));
                    hide();
                }
            }
        });
        // Applies a hint set through setHint before the view existed.
        searchEdit.setHint(hint);
    }

    private void showProgress() {
        // The dialog is built on first use and reused afterwards.
        if (progressDialog == null) {
            progressDialog = new QdProgressDialog(context);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        progressDialog.dismiss();
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        // Before the view is created only the field is stored; onViewCreated applies it.
        if (searchEdit != null) {
            searchEdit.setHint(hint);
        }
    }

    @Override
    protected void onShow() {
        // Clearing the text also fires the watcher, so filter runs with an empty string before
        // loadAll.
        searchEdit.setText(null);
        searchModel.loadAll();
        AnimationUtil.showFromBottom(contentView, 200L, 0);
    }

    @Override
    protected void onHide() {
        AnimationUtil.hideToBottom(contentView, 200L, 0);
        // Hides the keyboard along with the 200 ms slide-down.
        SoftInputUtil.hideSoftInput(getContentView().getContext(), searchEdit);
    }

    public SearchModel inflate2() {
        return searchModel;
    }

    public void setSearchModel(SearchModel searchModel) {
        this.searchModel = searchModel;
        searchModel.setListener(searchCallback);
    }

    @Override
    public void onClick(View v) {
        if (v == rightButton) {
            hide();
        }
    }

    private class LocationAdapter extends BaseAdapter {
        ArrayList<CharSequence> items;

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        public void setItems(ArrayList<CharSequence> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Null items, before the first results arrive, count as an empty list.
            return items == null ? 0 : items.size();
        }

        public CharSequence getItemText(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_locationinfo, parent, false);
                // The tag holds the main text view so reuse skips that lookup; the count view is
                // still looked up on every call.
                convertView.setTag((TextView) convertView.findViewById(R.id.tv));
            }
            TextView tv = (TextView) convertView.getTag();
            TextView countTv = (TextView) convertView.findViewById(R.id.tv_count);
            // Counts are read at the same position as the items; a null or empty counts list
            // leaves the count blank.
            if (locationCounts != null && locationCounts.size() > 0) {
                countTv.setText(String.valueOf(locationCounts.get(position)) + " 人");
            } else {
                countTv.setText(null);
            }
            tv.setText(getItemText(position));
            return convertView;
        }
    }
}
