// Stand-in for the Facebook SDK's analytics logger (com.facebook.appevents.AppEventsLogger): an
// ad/analytics service is not rebuilt. Only the call the app makes exists, and it records nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }
}
