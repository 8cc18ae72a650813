// Stand-in for the TRTC SDK's TRTCCloud (Tencent real-time audio/video; not served here): the one
// instance, which keeps the local video process listener so the host's side can drive it as the
// SDK's GL thread would.
package com.tencent.trtc;

import android.content.Context;

public class TRTCCloud {

    private static TRTCCloud instance;

    private TRTCCloudListener.TRTCVideoFrameListener listener;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    /** Keeps the listener for the local video frames; null detaches it. */
    public int setLocalVideoProcessListener(int pixelFormat, int bufferType, TRTCCloudListener.TRTCVideoFrameListener listener) {
        this.listener = listener;
        return 0;
    }

    public TRTCCloudListener.TRTCVideoFrameListener getLocalVideoProcessListener() {
        return listener;
    }
}
