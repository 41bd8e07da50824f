/*
 * Single-method callback through which a caller hands over a fragment to process.
 */
package com.lorvelix.ui.callback;

import com.lorvelix.ui.fragment.QDFragment;

public interface FragmentCallback {

	void handleFragment(QDFragment fragment);
}
