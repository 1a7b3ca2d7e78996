// Stand-in for the Samsung Pass SDK, which no registry serves: a phone without Samsung Pass, so
// initialize always throws SsdkUnsupportedException.
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {
    public static final int DEVICE_FINGERPRINT = 0;

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("Samsung Pass is not on this phone");
    }

    public boolean isFeatureEnabled(int feature) {
        return false;
    }
}
