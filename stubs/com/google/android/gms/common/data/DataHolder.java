// Stand-in for Google Play Services' com.google.android.gms.common.data.DataHolder: a closable
// holder of result rows. This one holds no rows, so closing releases nothing.
package com.google.android.gms.common.data;

public class DataHolder {

    public void close() {
    }
}
