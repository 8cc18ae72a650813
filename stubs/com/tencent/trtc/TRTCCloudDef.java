// Stand-in for the TRTC SDK's TRTCCloudDef (Tencent real-time audio/video; not served here): the
// video frame handed to a local video process listener, and its texture format and buffer type.
package com.tencent.trtc;

public class TRTCCloudDef {

    public static final int TRTC_VIDEO_PIXEL_FORMAT_Texture_2D = 2;
    public static final int TRTC_VIDEO_BUFFER_TYPE_TEXTURE = 3;

    public static class TRTCTexture {
        public int textureId;
    }

    public static class TRTCVideoFrame {
        public TRTCTexture texture = new TRTCTexture();
        public int width;
        public int height;
    }
}
