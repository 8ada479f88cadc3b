package com.zaltadex;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int state_playing=0x7f01006f;
        public static final int state_paused=0x7f010070;
        public static final int state_stopped=0x7f010071;
        public static final int state_preview_playing=0x7f010072;
        public static final int contentDescriptionStop=0x7f010073;
    }
    public static final class layout {
        public static final int main=0x7f030048;
    }
    public static final class string {
        public static final int app_name=0x7f0c0010;
        public static final int hello=0x7f0c000f;
    }
    public static final class styleable {
        /** Attributes that can be used with a playButton. */
        public static final int[] playButton = {
            0x7f01006f, 0x7f010070, 0x7f010071
        };
        /** Offset of {@link com.zaltadex.R.attr#state_paused} in the {@link #playButton} array. */
        public static final int playButton_state_paused = 1;
        /** Offset of {@link com.zaltadex.R.attr#state_playing} in the {@link #playButton} array. */
        public static final int playButton_state_playing = 0;
        /** Offset of {@link com.zaltadex.R.attr#state_stopped} in the {@link #playButton} array. */
        public static final int playButton_state_stopped = 2;
        /** Attributes that can be used with a previewButton. */
        public static final int[] previewButton = {
            0x7f010072, 0x7f010073
        };
        /** Offset of {@link com.zaltadex.R.attr#contentDescriptionStop} in the {@link #previewButton} array. */
        public static final int previewButton_contentDescriptionStop = 1;
        /** Offset of {@link com.zaltadex.R.attr#state_preview_playing} in the {@link #previewButton} array. */
        public static final int previewButton_state_preview_playing = 0;
    }
}
