// Stand-in for the Samsung Pass SDK, which no registry serves: the phone here has no Samsung Pass.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
