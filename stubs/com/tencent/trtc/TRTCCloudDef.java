// Stand-in for the TRTC SDK's TRTCCloudDef (Tencent real-time audio/video; not served here): the
// video frame handed to a local video process listener.
package com.tencent.trtc;

public class TRTCCloudDef {

    public static class TRTCTexture {
        public int textureId;
    }

    public static class TRTCVideoFrame {
        public TRTCTexture texture = new TRTCTexture();
        public int width;
        public int height;
    }
}
