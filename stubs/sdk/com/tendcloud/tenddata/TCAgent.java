// Stand-in for the TalkingData analytics SDK's TCAgent: there is no analytics service here, so
// every call is a no-op and nothing is recorded or sent.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

public class TCAgent {

    public static void init(Context context) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
