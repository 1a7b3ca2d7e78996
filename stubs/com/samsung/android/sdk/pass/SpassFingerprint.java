// Stand-in for the Samsung Pass SDK, which no registry serves: a phone without Samsung Pass, so
// every scan call fails with IllegalStateException.
package com.samsung.android.sdk.pass;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * The constructor ignores its context, and no IdentifyListener callback is ever invoked, because
 * startIdentify throws before it uses the listener.
 */
public class SpassFingerprint {
    public static final int STATUS_AUTHENTIFICATION_SUCCESS = 0;
    public static final int STATUS_AUTHENTIFICATION_FAILED = 16;

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public SpassFingerprint(Context context) {
    }

    public void startIdentify(IdentifyListener listener) {
        throw new IllegalStateException("Samsung Pass is not on this phone");
    }

    public void cancelIdentify() {
        throw new IllegalStateException("Samsung Pass is not on this phone");
    }

    public void setIntendedFingerprintIndex(ArrayList<Integer> indexes) {
        throw new IllegalStateException("Samsung Pass is not on this phone");
    }

    public int getIdentifiedFingerprintIndex() {
        throw new IllegalStateException("Samsung Pass is not on this phone");
    }

    public SparseArray<String> getRegisteredFingerprintUniqueID() {
        throw new IllegalStateException("Samsung Pass is not on this phone");
    }
}
