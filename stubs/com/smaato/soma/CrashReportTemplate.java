// Stand-in for Smaato SOMA's com.smaato.soma.CrashReportTemplate: runs process() and logs, instead
// of throwing, whatever it throws. The default process does nothing.
package com.smaato.soma;

import android.util.Log;

public abstract class CrashReportTemplate<T> {

    protected T process() throws Exception {
        return null;
    }

    public T execute() {
        try {
            return process();
        } catch (Exception e) {
            Log.w("SOMA", "crash report", e);
            return null;
        }
    }
}
