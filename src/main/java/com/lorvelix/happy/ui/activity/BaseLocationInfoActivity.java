/*
 * Base screen that shows and edits a user's company and office building. Subclasses give the
 * layout and load the user in loadInfo, then call bindUser. A LocationSearchFragment picker shows
 * a company or building SearchModel. When the picker adds an item, the selected CompanyInfo or
 * BuildInfo replaces the current one if its id or name differs. The new entry starts as
 * unverified, which updates the state labels and the submit button, and both names are resized to
 * one shared text size.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvelix.callback.ItemListener;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.LocationEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.chat.LocationSearchFragment;
import com.lorvelix.happy.ui.dialog.LocationDialog;
import com.lorvelix.happy.ui.model.BuildingSearchModel;
import com.lorvelix.happy.ui.model.CompanySearchModel;
import com.lorvelix.happy.ui.model.SearchModel;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.result.BuildInfo;
import com.lorvelix.network.http.data.result.CompanyInfo;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.base.LazyInflateView;
import com.lorvelix.util.DisplayUtils;

public abstract class BaseLocationInfoActivity extends QDActivity {
	protected TextView buildingView;
	protected TextView companyView;
	protected UserInfo user;
	protected TextView rightView;
	protected CompanyInfo companyInfo;
	protected BuildInfo buildInfo;
	/**
	 * A value from the server of 1 makes this true. A fresh pick from the picker resets it to
	 * false.
	 */
	protected boolean buildValid;
	protected boolean companyValid;
	protected TextView buildingStateView;
	protected TextView companyStateView;
	protected ViewGroup container;

	/**
	 * 18dp and 6dp converted to pixels in onCreate, these are the upper and lower bounds for the
	 * shared text size of the two names.
	 */
	private float maxTextSize;
	private float minTextSize;
	private LocationSearchFragment picker;
	protected CompanySearchModel companyModel;
	protected BuildingSearchModel buildingModel;
	protected TextView titleView;

	protected abstract int getLayoutId();

	/**
	 * Final, so subclasses work through getLayoutId and loadInfo, which runs last, after every
	 * view and the picker exist.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		getTintManager().setTintColor(Color.WHITE);
		setStatusBarDarkMode();
		maxTextSize = DisplayUtils.dipToPx(this, 18.0F);
		minTextSize = DisplayUtils.dipToPx(this, 6.0F);
		buildingView = (TextView) findViewById(R.id.tv_building);
		titleView = (TextView) findViewById(R.id.tv_title);
		buildingStateView = (TextView) findViewById(R.id.tv_building_state);
		companyView = (TextView) findViewById(R.id.tv_company);
		companyStateView = (TextView) findViewById(R.id.tv_company_state);
		rightView = (TextView) findViewById(R.id.tv_right);
		container = (ViewGroup) findViewById(R.id.fl_container);
		companyView.setOnClickListener(clickListener);
		buildingView.setOnClickListener(clickListener);
		picker = new LocationSearchFragment();
		picker.attach(this, container);
		picker.setCallback(new ItemListener() {
			@Override
			public void onItemAdded(LazyInflateView item) {
				// A null selection fails instanceof and goes to the building branch, where the
				// null check returns.
				if (picker.inflate2().getSelected() instanceof CompanyInfo) {
					CompanyInfo info = (CompanyInfo) picker.inflate2().getSelected();
					if (info == null)
						return;
					// A selection with the same id and the same name as the current company
					// changes nothing, so picking it again does not reset verification.
					if (companyInfo == null || info.company_id != companyInfo.company_id
							|| !info.company_name.equals(companyInfo.company_name)) {
						companyInfo = info;
						companyValid = false;
						// The building search is tied to the company id, so a company change
						// points an existing building model at the new company instead of keeping
						// the old scope.
						if (buildingModel == null) {
							buildingModel = new BuildingSearchModel(companyInfo.company_id);
						} else {
							buildingModel.setCompanyId(companyInfo.company_id);
						}
						companyStateView.setVisibility(View.GONE);
						updateSubmitState();
						onCompanyChanged();
						scheduleTextFit();
					}
				} else {
					BuildInfo info = (BuildInfo) picker.inflate2().getSelected();
					if (info == null) {
						return;
					}
					// Same test as for companies. The entry is replaced only when the id or the
					// name differs.
					if (buildInfo == null || info.build_id != buildInfo.build_id || !info.build_name.equals(buildInfo.build_name)) {
						buildInfo = info;
						buildValid = false;
						buildingStateView.setVisibility(View.GONE);
						updateSubmitState();
						onBuildChanged();
						scheduleTextFit();
					}
				}

			}

			@Override
			public void onItemRemoved(LazyInflateView item) {

			}
		});
		loadInfo();
	}

	protected void bindUser(UserInfo userInfo) {
		user = userInfo;
		companyInfo = userInfo.getCompanyInfo();
		companyValid = userInfo.company_valid == 1;
		buildInfo = userInfo.getBuildInfo();
		buildValid = userInfo.build_valid == 1;
		// Only the current user may edit their own company and building
		if (userInfo.jid.equals(UserSession.getCurrentUser().jid)) {
			titleView.setText("你的公司和写字楼");
			buildingView.setClickable(true);
			companyView.setClickable(true);
		} else {
			titleView.setText(userInfo.nickname + "的公司和写字楼");
			buildingView.setClickable(false);
			companyView.setClickable(false);
		}
		// A missing company hides its state label. Otherwise the label shows verified or pending
		// from companyValid.
		if (companyInfo == null) {
			companyStateView.setVisibility(View.GONE);
		} else {
			updateCompanyState();
		}
		if (buildInfo == null) {
			buildingStateView.setVisibility(View.GONE);
		} else {
			updateBuildState();
		}
		// Any subclass that calls bindUser gets both names resized after the new data is bound.
		scheduleTextFit();
	}

	protected abstract void loadInfo();

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == companyView) {
				if (companyModel == null) {
					companyModel = new CompanySearchModel();
				}
				showPicker(companyModel, "公司简称");
			} else if (v == buildingView) {
				// A building search needs a company id, so the building picker opens only after a
				// company is set and shows an error toast otherwise.
				if (companyInfo != null) {
					if (buildingModel == null) {
						buildingModel = new BuildingSearchModel(companyInfo.company_id);
					}
					showPicker(buildingModel, "写字楼名称");
				} else {
					ToastHelper.showErrorToast(currentContext(), "请先填写公司", 0);
				}
			}
		}
	};
	protected void onBuildChanged() {
	}

	protected void onCompanyChanged() {
	}

	protected Context currentContext() {
		return this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the dialog appears again each time the screen returns while
		// location is off or no latitude is known yet.
		if (!LocationEngine.getInstance().isLocationEnabled() || LocationEngine.getInstance().latitude == null) {
			new LocationDialog(currentContext()).show();
		}
	}

	private void showPicker(SearchModel model, CharSequence hint) {
		// The hint and model are set before show2, so the picker opens on the requested search.
		picker.setHint(hint);
		picker.setSearchModel(model);
		picker.show2();
	}

	private void updateBuildState() {
		setVerifiedState(buildValid, buildingStateView);
	}

	private void updateCompanyState() {
		setVerifiedState(companyValid, companyStateView);
	}

	/**
	 * A verified entry shows the verified label with the view disabled. A pending one shows the
	 * pending label with the view enabled.
	 */
	private void setVerifiedState(boolean valid, TextView stateView) {
		stateView.setVisibility(View.VISIBLE);
		if (valid) {
			stateView.setEnabled(false);
			stateView.setText("已认证");
		} else {
			stateView.setEnabled(true);
			stateView.setText("待认证");
		}
	}


	// Gives both names the same text size, the largest at which each fits its view
	protected void scheduleTextFit() {
		// Delayed by 50 ms, so the views have usually been laid out and report a real width.
		// fitTextSize keeps the maximum size when the width is still 0.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				float cSize = maxTextSize;
				if (companyInfo == null || TextUtils.isEmpty(companyInfo.company_name)) {
					companyView.setText(null);
				} else {
					cSize = fitTextSize(companyInfo.company_name, companyView, maxTextSize, minTextSize);
				}
				float bSize = maxTextSize;
				if (buildInfo == null || TextUtils.isEmpty(buildInfo.build_name)) {
					buildingView.setText(null);
				} else {
					bSize = fitTextSize(buildInfo.build_name, buildingView, maxTextSize, minTextSize);
				}
				// The smaller of the two fitted sizes goes to both names. For example, if the
				// company fits at 40px and the building at 30px, both are drawn at 30px.
				float finalSize = Math.min(cSize, bSize);
				buildingView.setText(null);
				companyView.setText(null);
				// An entry that is null goes back to 14sp with no text. Only present entries use
				// the shared pixel size.
				if (buildInfo == null) {
					buildingView.setTextSize(14);
				} else {
					buildingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
					buildingView.setText(buildInfo == null ? null : buildInfo.build_name);
				}
				if (companyInfo == null) {
					companyView.setTextSize(14);
				} else {
					companyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
					companyView.setText(companyInfo == null ? null : companyInfo.company_name);
				}
			}
		}, 50);
	}

	/**
	 * Submit is enabled only when both a building and a company are set, whether or not they are
	 * verified.
	 */
	private void updateSubmitState() {
		rightView.setEnabled(buildInfo != null && companyInfo != null);
	}

	// Shrinks the text size one pixel at a time until the text fits the view's width
	private float fitTextSize(String text, TextView view, float maxTextSize, float minTextSize) {
		// A width of 0 skips the loop and returns maxTextSize.
		int viewWidth = view.getWidth();
		Paint text_paint = new Paint();
		float textSize = maxTextSize;
		if (viewWidth > 0) {
			int availableWidth = viewWidth - view.getPaddingLeft() - view.getPaddingRight();
			text_paint.setTextSize(textSize);
			// For example, with max 54px and min 18px, text that first fits at 40px is measured at
			// 54, 53 and so on down to 40, and 40 is returned. The measured width must be strictly
			// less than the available width.
			while (textSize > minTextSize) {
				if ((int) text_paint.measureText(text) < availableWidth) {
					return textSize;
				}
				float ts = textSize - 1;
				if (ts > minTextSize) {
					textSize = ts;
					text_paint.setTextSize(textSize);
				} else {
					// Text that still does not fit by the time one more step would reach the
					// minimum gets minTextSize, even if it overflows at that size.
					return minTextSize;
				}
			}
		}
		return textSize;
	}
}
