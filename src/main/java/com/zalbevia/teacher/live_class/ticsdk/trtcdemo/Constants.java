/*
 * Maps whiteboard choices (pen color, text size, brush thickness) to the values used for drawing,
 * and defines video encoding presets plus a JSON string of per-role resolution settings. Each
 * lookup is a static switch with no state, so callers pick a constant and pass it in. The public
 * static fields are the only shared mutable state.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo;

import com.tencent.teduboard.TEduBoardController;

public class Constants {
    /**
     * These are public, static and not final, so any code can reassign them and every reader sees
     * the change.
     */
    public static int Beauty_STYLE_Nature = 1;
    public static int Beauty_STYLE_Silver = 0;

    public enum TICColor {
        GREEN, RED, YELLOW, BLUE, BLACK;

        /**
         * Each call builds a new color object. RED has no case of its own and gets the default
         * color. A null argument throws NullPointerException at the switch.
         */
        public static TEduBoardController.TEduBoardColor getColorByEnum(TICColor position){
            switch (position){
                case YELLOW:
                    return new TEduBoardController.TEduBoardColor(0xffffe140);
                case GREEN:
                    return new TEduBoardController.TEduBoardColor(0xff67c23a);
                case BLUE:
                    return new TEduBoardController.TEduBoardColor(0xff64b2f3);
                case BLACK:
                    return new TEduBoardController.TEduBoardColor(0xff4d4d4d);
                default:
                    return new TEduBoardController.TEduBoardColor(0xfff66d6d);
            }
        }
    }

    public enum TextSize {
        TEN, FOURTEEN, EIGHTEEN, TWENTY_TWO;

        /**
         * FOURTEEN has no case and falls to the default of 500. For example, TEN gives 320 and
         * TWENTY_TWO gives 1000.
         */
        public static int getSizeByEnum(TextSize size){
            switch (size){
                case TEN:
                    return 320;
                case EIGHTEEN:
                    return 750;
                case TWENTY_TWO:
                    return 1000;
                default:
                    return 500;
            }
        }
    }

    public enum BrushThin {
        SLIM, MEDIUM, THICK;

        /**
         * MEDIUM falls to the default of 100, SLIM gives 60 and THICK gives 150.
         */
        public static int getSizeByEnum(BrushThin thin){
            switch (thin){
                case SLIM:
                    return 60;
                case THICK:
                    return 150;
                default:
                    return 100;
            }
        }
    }

    /**
     * Arguments go to the constructor as resolution code, frame rate and bitrate. All seven
     * presets use 15 fps, and the bitrate rises from 150 to 1200 with the size in the name.
     */
    public enum VideoEncodeConfig{

        TRTCVideoResolution_160_90(100, 15, 150),/// 分辨率 160*90,     建议码率 150kbps

        TRTCVideoResolution_256_144(102, 15, 200),/// 分辨率 256*144,    建议码率 200kbps

        TRTCVideoResolution_320_180(104, 15, 250),/// 分辨率 320*180,    建议码率 250kbps

        TRTCVideoResolution_480_270(106, 15, 350),/// 分辨率 480*270,    建议码率 350kbps

        TRTCVideoResolution_640_360(108, 15, 550),/// 分辨率 640*360,    建议码率 550kbps

        TRTCVideoResolution_960_540(110, 15, 850),/// 分辨率 960*540,    建议码率 850kbps

        TRTCVideoResolution_1280_720(112, 15, 1200);/// 分辨率 1280*720,   建议码率 1200kbps

        VideoEncodeConfig(int videoResolution, int videoFps, int videoBitrate){
            this.videoResolution = videoResolution;

            this.videoFps = videoFps;

            this.videoBitrate = videoBitrate;
        }

        /**
         * These fields are public and not final, and each enum constant is a single shared
         * instance, so writing one changes it for every user.
         */
        public int videoResolution;//分辨率

        public int videoFps;//帧率

        public int videoBitrate;//码率

    }

    /**
     * Holds teacher and student maps, each keyed "1" and "2". Each key has upWallResolution and
     * downWallResolution objects with the same three fields as VideoEncodeConfig. These numbers
     * stand apart from the enum: teacher "1" up-wall pairs code 108 with bitrate 900, while the
     * enum's 108 preset uses 550.
     */
    public static String VIDEO_RESOLUTION_CONFIG_STRING = "{\"teacherVideoResolutionMap\":{\"1\":{\"upWallResolution\":{\"videoResolution\":108,\"videoFps\":15,\"videoBitrate\":900},\"downWallResolution\":{\"videoResolution\":100,\"videoFps\":15,\"videoBitrate\":250}},\"2\":{\"upWallResolution\":{\"videoResolution\":108,\"videoFps\":15,\"videoBitrate\":550},\"downWallResolution\":{\"videoResolution\":100,\"videoFps\":15,\"videoBitrate\":150}}},\"studentVideoResolutionMap\":{\"1\":{\"upWallResolution\":{\"videoResolution\":106,\"videoFps\":15,\"videoBitrate\":550},\"downWallResolution\":{\"videoResolution\":100,\"videoFps\":15,\"videoBitrate\":250}},\"2\":{\"upWallResolution\":{\"videoResolution\":106,\"videoFps\":15,\"videoBitrate\":350},\"downWallResolution\":{\"videoResolution\":100,\"videoFps\":15,\"videoBitrate\":150}}}}";
}
