/*
 * Feeds a list view with one row per city, showing the city's name and a selection mark. getView
 * reuses recycled rows through a holder kept in the view tag. isSelected decides whether to show
 * the mark by comparing the city name with the selected names passed in at construction.
 */
package com.lorvelix.happy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvelix.entity.City;
import com.lorvelix.happy.R;

import java.util.List;

public class CityAdapter extends BaseAdapter {
    private Context context;
    private List<City> cities;
    /**
     * Holds names, not City objects, and each is matched by equals against City.name; null means
     * no row is marked.
     */
    private List<String> selectedCities;

    public CityAdapter(Context context, List<City> cities, List<String> selectedCities) {
        this.context = context;
        this.cities = cities;
        this.selectedCities = selectedCities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int i) {
        return cities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.city_item, null);
        }
        CityViewHolder holder;
        // A tag means the row was set up on an earlier call, so the child views come from the
        // holder and are not looked up again.
        if (view.getTag() != null) {
            holder = (CityViewHolder) view.getTag();
        } else {
            holder = new CityViewHolder();
            holder.content = (TextView) view.findViewById(R.id.city_content);
            holder.selectedMark = (TextView) view.findViewById(R.id.city_selected);
            view.setTag(holder);
        }
        City city = cities.get(position);
        holder.content.setText(city.name);
        // Set on every bind because a recycled row may still show the previous city's mark; GONE
        // also frees the mark's space.
        holder.selectedMark.setVisibility(isSelected(city.name) ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Does a linear scan. For example, with selected names [A, B], "B" returns true at index 1 and
     * "C" returns false after both checks.
     */
    private boolean isSelected(String text) {
        if (selectedCities != null) {
            for (int i = 0; i < selectedCities.size(); i++) {
                if (text.equals(selectedCities.get(i))) {
                    return true;
                }
            }
        }

        return false;
    }

    private class CityViewHolder {
        TextView content;
        TextView selectedMark;
    }
}
