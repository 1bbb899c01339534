package com.testin.agent.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.testin.agent.util.Logger;

// Counts the started activities: when none is left the app is on background,
// where nothing is uploaded unless the config allows it
class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private int started = 0;

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
        this.started++;
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
        // an activity started before the callbacks were registered was never counted
        if (this.started > 0) {
            this.started--;
        }
        if (this.started == 0 && !AgentState.config.isReportOnBack()) {
            Logger.debug("App on background, upload stopped.");
            CacheUploader.stopUpload();
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
