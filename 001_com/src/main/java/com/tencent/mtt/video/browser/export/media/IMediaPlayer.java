package com.tencent.mtt.video.browser.export.media;

public interface IMediaPlayer {

    enum PlayerType {
        UNKNOW(-1), SYSTEM_PLAYER(0), WONDER_PLAYER(1), QVOD_PLAYER(2);

        private final int mValue;

        PlayerType(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }
    }

    /** Container kinds as the cache tasks use them. */
    final class VideoType {
        public static final int UNKNOW = -1;
        public static final int MP4 = 0;
        public static final int M3U8 = 1;
        public static final int M3U8LIVE = 2;

        private VideoType() {
        }
    }

    /**
     * Decoder choice of the Wonder player: the low byte holds the h264 flags, the next byte the h265
     * flags (1 nalu, 2 stagefright, 4 media codec). 0 is pure software decoding, -1 unknown.
     */
    class DecodeType {
        private static final int FLAG_SF = 2;
        private static final int FLAG_MC = 4;

        public static final DecodeType UNKNOW = new DecodeType(-1);
        public static final DecodeType SW_SW = new DecodeType(0);

        private final int mValue;
        private int mExtraValue;

        private DecodeType(int value) {
            mValue = value;
        }

        public static DecodeType valueOf(int value) {
            if (value == UNKNOW.mValue) {
                return UNKNOW;
            }
            if (value == SW_SW.mValue) {
                return SW_SW;
            }
            return new DecodeType(value);
        }

        public int value() {
            return mValue;
        }

        public int getExtravalue() {
            return mExtraValue;
        }

        public void setExtravalue(int extraValue) {
            mExtraValue = extraValue;
        }

        private int h264() {
            return mValue < 0 ? 0 : mValue & 0xff;
        }

        private int h265() {
            return mValue < 0 ? 0 : (mValue >> 8) & 0xff;
        }

        public boolean isHW() {
            return ((h264() | h265()) & (FLAG_SF | FLAG_MC)) != 0;
        }

        public boolean h264IsMC() {
            return (h264() & FLAG_MC) != 0;
        }

        public boolean h265IsMC() {
            return (h265() & FLAG_MC) != 0;
        }

        public boolean hasStageFright() {
            return (h264() & FLAG_SF) != 0;
        }

        /** Stagefright is the h264 decoder in use: it is set and media codec is not. */
        public boolean isStageFright() {
            return hasStageFright() && !h264IsMC();
        }

        /** The next decoder to try after a hardware failure: media codec falls back to stagefright, then software. */
        public DecodeType decideSwitch2Type() {
            if (h264IsMC() && hasStageFright()) {
                return valueOf(mValue & ~FLAG_MC & ~(FLAG_MC << 8));
            }
            return SW_SW;
        }

        private static String decoderName(int flags) {
            return (flags & FLAG_MC) != 0 ? "MC" : ((flags & FLAG_SF) != 0 ? "SF" : "SW");
        }

        /** The h264 and h265 decoders, such as SW_SW or MC_SW; UNKNOW when not decided. */
        public String name() {
            return mValue < 0 ? "UNKNOW" : decoderName(h264()) + "_" + decoderName(h265());
        }

        @Override
        public String toString() {
            return name() + "(" + mValue + ", extra=" + mExtraValue + ")";
        }
    }
}
