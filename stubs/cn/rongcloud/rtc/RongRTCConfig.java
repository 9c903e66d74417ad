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

    public final RongRTCVideoProfile videoProfile;
    public final AudioCodecType audioCodec;
    public final int agcConfig;
    public final boolean hardwareEncoder;
    public final boolean hardwareDecoder;
    public final boolean encoderTexture;
    public final int encoderProfileType;
    public final int encoderProfileLevel;
    public final boolean tinyStream;
    public final int maxRate;
    public final int minRate;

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
