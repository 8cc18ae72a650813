// Stand-in for the TRTC SDK's TRTCCloudListener (Tencent real-time audio/video; not served here):
// the callbacks of a local video process listener, called on the SDK's GL thread.
package com.tencent.trtc;

public abstract class TRTCCloudListener {

    public interface TRTCVideoFrameListener {
        void onGLContextCreated();

        /** Fills dstFrame from srcFrame; 0 on success. */
        int onProcessVideoFrame(TRTCCloudDef.TRTCVideoFrame srcFrame, TRTCCloudDef.TRTCVideoFrame dstFrame);

        void onGLContextDestory();
    }
}
