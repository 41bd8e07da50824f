/*
 * Lets the user pick a hometown from a list of cities loaded from the "city.plist" asset, one
 * level per screen. Choosing an entry that has sub-entries starts another instance of this
 * activity for a result, passing the entry's name as "parent" and the current "value" along
 * unchanged. Choosing an entry with no sub-entries returns a JSON string under "sel_value" holding
 * the parent name and the chosen name. Each screen above passes that result on and finishes, so
 * the whole stack closes.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.entity.City;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.adapter.CityAdapter;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.AssetBitmapLoader;
import com.lorvelix.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditHometownActivity extends QDActivity implements View.OnClickListener {

    private ListView listView;
    private CityAdapter adapter;
    /**
     * JSON of the current selection, passed in by the caller and handed on to deeper levels. Only
     * the adapter uses it, after it has been parsed into a list of names.
     */
    private String value;
    /**
     * Name of the entry that opened this level. It selects which entries are loaded and becomes
     * the outer name in the result.
     */
    private String parent;

    private List<City> cities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.country_code_activity);

        getTintManager().setStatusBarTintColor(0x00000000);
        setStatusBarDarkMode();

        if (getIntent() != null) {
            value = getIntent().getStringExtra("value");
            parent = getIntent().getStringExtra("parent");
        }
        setupTitleBar();
        listView = (ListView) findViewById(R.id.country_list);
        // The adapter is given the same list object that the load task later fills.
        adapter = new CityAdapter(EditHometownActivity.this, cities, parseHierarchy(value));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter shows, so the row and the entry
                // match.
                City city = cities.get(position);
                if (city.hasSub) {
                    Intent intent = new Intent(EditHometownActivity.this, EditHometownActivity.class);
                    intent.putExtra("parent", city.name);
                    intent.putExtra("value", value);
                    startActivityForResult(intent, 0x1000);
                } else {
                    Intent data = new Intent();
                    data.putExtra("sel_value", buildSelectionResult(city.name).toString());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        // Hides the side bar view, which this screen does not use.
        findViewById(R.id.side_bar_country_code).setVisibility(View.GONE);

        loadCities();
    }

    private void setupTitleBar() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.edit_hometown_title);
    }

    private void loadCities() {
        CityLoadTask task = new CityLoadTask();
        task.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Flattens nested "name"/"sub" objects into a list of names. For example,
     * {"name":"A","sub":{"name":"B"}} gives [A, B]. An empty value or malformed JSON gives null,
     * and a level without "name" adds an empty string.
     */
    private List<String> parseHierarchy(String value) {
        List<String> result = null;
        if (!TextUtils.isEmpty(value)) {
            try {
                result = new ArrayList<String>();
                JSONObject sub = new JSONObject(value);
                do {
                    result.add(sub.optString("name"));
                    sub = sub.optJSONObject("sub");
                } while (sub != null);
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }
        }

        return result;
    }

    /**
     * Builds {"name": parent, "sub": {"name": name}}, so the result holds only this level's parent
     * and the chosen entry. It returns null if building the JSON fails.
     */
    private JSONObject buildSelectionResult(String name) {
        JSONObject jsonObject = null;
        try {
            JSONObject rsub = new JSONObject();
            rsub.put("name", name);

            jsonObject = new JSONObject();
            jsonObject.put("name", parent);
            jsonObject.put("sub", rsub);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("EditHometownActivity", "requestCode:" + requestCode + "resultCode:" + resultCode);
        // Only a successful pick is passed upward. When the child is cancelled, the user stays on
        // this level.
        if (resultCode == RESULT_OK) {
            String result = data.getStringExtra("sel_value");

            Intent intent = new Intent();
            intent.putExtra("sel_value", result);
            setResult(RESULT_OK, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class CityLoadTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected Object doInBackground(String... params) {
            return readCityList(params);
        }

        protected Object readCityList(String... params) {
            return AssetBitmapLoader.loadCityList(EditHometownActivity.this, "city.plist", parent);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Refills the adapter's list in place, so notifyDataSetChanged is enough to show the
            // new entries.
            List<City> cities = (List<City>) result;

            EditHometownActivity.this.cities.clear();
            EditHometownActivity.this.cities.addAll(cities);
            if (EditHometownActivity.this.adapter != null) {
                EditHometownActivity.this.adapter.notifyDataSetChanged();
            }

            super.onPostExecute(result);
        }
    }
}
