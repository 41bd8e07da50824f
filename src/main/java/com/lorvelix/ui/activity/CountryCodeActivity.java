/*
 * Shows a searchable list of countries for picking a phone code and returns the choice to the
 * caller. On create it builds the list with a search header and a side letter index. An AsyncTask
 * then reads a CSV asset on a background thread and fills allCountries on the main thread. Each
 * text change snapshots allCountries and filters it on a single worker thread, which posts the
 * result to the Handler. The Handler swaps the adapter's data or, for a chosen Country, sets the
 * result extras and finishes.
 */
package com.lorvelix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.entity.Country;
import com.lorvelix.happy.R;
import com.lorvelix.ui.adapter.CountryCodeAdapter;
import com.lorvelix.ui.view.SideBar;
import com.lorvelix.util.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CountryCodeActivity extends QDActivity implements TextWatcher, View.OnClickListener, View.OnTouchListener {

	private ImageView backButton;
	private TextView titleView;
	private ListView countryList;
	private View searchHeader;
	private List<Country> allCountries = new ArrayList<Country>();
	private List<Country> filteredCountries = new ArrayList<Country>();
	private EditText searchEdit;
	private CountryCodeAdapter adapter;
	private SideBar sideBar;
	private TextView letterDisplay;

	/**
	 * One worker thread runs filters in submission order, so a later keystroke's result is always
	 * posted after an earlier one's.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Runs on the main thread, so adapter updates from worker results happen here; what 0 carries
	 * the full list and 1 a filtered list, and that number is passed to setCountries as the mode.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				filteredCountries = (List<Country>) msg.obj;
				adapter.setCountries(filteredCountries, 0);
				break;
			case 1:
				filteredCountries = (List<Country>) msg.obj;
				adapter.setCountries(filteredCountries, 1);
				break;
			// A 4096 message carries the picked Country; its two names and phone code become the
			// RESULT_OK extras before the screen closes.
			case 4096:
				Country country = (Country) msg.obj;
				Intent data = new Intent();
				data.putExtra("cname", country.cname);
				data.putExtra("ename", country.ename);
				data.putExtra("code", country.phoneCode);
				setResult(Activity.RESULT_OK,data);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getTintManager().setTintColor(0);
		setStatusBarDarkMode();
		setContentView(R.layout.country_code_activity);

		initViews();

		countryList = (ListView) findViewById(R.id.country_list);
		sideBar = (SideBar) findViewById(R.id.side_bar_country_code);
		letterDisplay = (TextView) findViewById(R.id.display_zm_country_code);
		// Inflated with the list as parent but not attached, so the header's layout params suit
		// the ListView before addHeaderView adds it.
		searchHeader = getLayoutInflater().inflate(R.layout.search_layout, countryList, false);
		countryList.addHeaderView(searchHeader);
		adapter = new CountryCodeAdapter(allCountries, this, handler);
		countryList.setAdapter(adapter);
		sideBar.setTextView(letterDisplay);
		sideBar.setListView(countryList,adapter);
		searchEdit = (EditText) searchHeader.findViewById(R.id.search_edit);

        countryList.setOnTouchListener(this);
		searchEdit.addTextChangedListener(this);

		loadCountries();

	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_left);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("请选择国家或地区代码");
	}

	private void loadCountries() {
		new LoadCountriesTask().execute();
	}

	private class LoadCountriesTask extends AsyncTask<String, Integer, Object> {

		@Override
		protected Object doInBackground(String... params) {
			return readCountryCsv(params);
		}

		protected Object readCountryCsv(String... paths) {
			return AssetBitmapLoader.readCsv(getApplicationContext(), "country/country.csv");
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread, so allCountries is cleared and refilled only there, never
			// while filterCountries is copying it.
			List<String[]> datas = (List<String[]>) result;
			Country country;
			allCountries.clear();
			for (int i = 0; i < datas.size(); i++) {
				country = parseCountry(datas.get(i));
				allCountries.add(country);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

	// CSV row: ename, cname, phone code, ..., number length
	private Country parseCountry(String[] strs) {
		Country country = new Country();
		// Rows with fewer than three cells leave the names and code unset. A non-empty fifth cell
		// must be a decimal integer, or parseInt throws NumberFormatException; "11" sets numberLen
		// to 11.
		if (strs.length >= 3) {
			country.ename = strs[0];
			country.cname = strs[1];
			country.phoneCode = strs[2];
		}
		if (strs.length >= 5 && !TextUtils.isEmpty(strs[4])) {
			country.numberLen = Integer.parseInt(strs[4]);
		}
		return country;
	}

	@Override
	protected void onDestroy() {
		// Interrupts the running filter and drops queued ones once the screen is destroyed.
		executor.shutdownNow();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_left:
			finish();
			break;
		default:
			break;
		}

	}

	public void filterCountries(final String keyword) {
		// Copied on the main thread so the worker never reads allCountries while onPostExecute
		// refills it.
		final List<Country> source = new ArrayList<Country>(allCountries);
		executor.submit(new Runnable() {
			@Override
			public void run() {
				List<Country> result = new ArrayList<Country>();
				if(!TextUtils.isEmpty(keyword)){
					for(int i=0;i<source.size();i++){
						Country c = source.get(i);
						// Case-sensitive substring match on cname only, so ename and the phone
						// code are never searched.
						if(c.cname.contains(keyword)){
							result.add(source.get(i));
						}
					}
					handler.obtainMessage(1, result).sendToTarget();
				}else{
					result.addAll(source);
					handler.obtainMessage(0, result).sendToTarget();
				}

			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		filterCountries(s.toString());
	}


	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		// Returning false lets the list still handle the touch, so scrolling keeps working while
		// the keyboard is hidden.
		return false;
	}




}
