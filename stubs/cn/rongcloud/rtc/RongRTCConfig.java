// Stand-in for the RongCloud RTC SDK: capture/encode configuration. The values are kept (nothing is encoded here).
package cn.rongcloud.rtc;

public class RongRTCConfig {

    public enum RongRTCVideoProfile {
        RONGRTC_VIDEO_PROFILE_240P_15f,
        RONGRTC_VIDEO_PROFILE_240P_10f_1
    }

    public enum AudioCodecType {
        OPUS,
        PCMU
    }

    private final RongRTCVideoProfile videoProfile;
    private final AudioCodecType audioCodec;
    private final int agcConfig;
    private final boolean hardwareEncoder;
    private final boolean hardwareDecoder;
    private final boolean encoderTexture;
    private final int encoderProfileType;
    private final int encoderProfileLevel;
    private final boolean tinyStream;
    private final int maxRate;
    private final int minRate;

    private RongRTCConfig(Builder builder) {
        videoProfile = builder.videoProfile;
        audioCodec = builder.audioCodec;
        agcConfig = builder.agcConfig;
        hardwareEncoder = builder.hardwareEncoder;
        hardwareDecoder = builder.hardwareDecoder;
        encoderTexture = builder.encoderTexture;
        encoderProfileType = builder.encoderProfileType;
        encoderProfileLevel = builder.encoderProfileLevel;
        tinyStream = builder.tinyStream;
        maxRate = builder.maxRate;
        minRate = builder.minRate;
    }

    public static class Builder {
        private RongRTCVideoProfile videoProfile = RongRTCVideoProfile.RONGRTC_VIDEO_PROFILE_240P_15f;
        private AudioCodecType audioCodec = AudioCodecType.OPUS;
        private int agcConfig;
        private boolean hardwareEncoder;
        private boolean hardwareDecoder;
        private boolean encoderTexture = true;
        private int encoderProfileType;
        private int encoderProfileLevel;
        private boolean tinyStream = true;
        private int maxRate;
        private int minRate;

        public static Builder create() {
            return new Builder();
        }

        public Builder videoProfile(RongRTCVideoProfile profile) {
            videoProfile = profile;
            return this;
        }

        public Builder setAudioCodec(AudioCodecType codec) {
            audioCodec = codec;
            return this;
        }

        public Builder setAgcConfig(int agc) {
            agcConfig = agc;
            return this;
        }

        public Builder enableHardwareEncoder(boolean enable) {
            hardwareEncoder = enable;
            return this;
        }

        public Builder enableHardwareDecoder(boolean enable) {
            hardwareDecoder = enable;
            return this;
        }

        public Builder enableEncoderTexture(boolean enable) {
            encoderTexture = enable;
            return this;
        }

        public Builder setEncoderProfileType(int type) {
            encoderProfileType = type;
            return this;
        }

        public Builder setEncoderProfileLevel(int level) {
            encoderProfileLevel = level;
            return this;
        }

        public Builder enableTinyStream(boolean enable) {
            tinyStream = enable;
            return this;
        }

        public Builder setMaxRate(int rate) {
            maxRate = rate;
            return this;
        }

        public Builder setMinRate(int rate) {
            minRate = rate;
            return this;
        }

        public RongRTCConfig build() {
            return new RongRTCConfig(this);
        }
    }
}
