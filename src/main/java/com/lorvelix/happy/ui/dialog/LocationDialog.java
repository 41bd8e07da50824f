package com.lorvelix.happy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.engine.LocationEngine;
import com.lorvelix.happy.R;

/**
 * Prompt shown while location is off or no fix is known yet. Confirm opens the location
 * settings; cancel only closes the dialog.
 */
public class LocationDialog extends Dialog {

    public LocationDialog(Context context) {
        super(context, R.style.FullScreenDialog_ScaleIn);

        setContentView(R.layout.layout_request_location);
        getWindow().setBackgroundDrawableResource(R.drawable.global_bg_mask);

        ((TextView) findViewById(R.id.tv_content)).setText("无法获取你现在的位置\n请开启定位服务");
        ((TextView) findViewById(R.id.btn_confirm)).setText("去开启");
        ((TextView) findViewById(R.id.btn_cancel)).setText("取消");
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                LocationEngine.getInstance().openLocationSettings(getContext());
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
