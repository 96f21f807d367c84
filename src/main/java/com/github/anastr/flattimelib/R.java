package com.github.anastr.flattimelib;

public final class R {
    public static final class attr {
        public static final int backgroundCircleColor = 0x7f0100e4;
        public static final int bigMarkColor = 0x7f0100e2;
        public static final int elapsedTimeColor = 0x7f0100d2;
        public static final int hourGlassColor = 0x7f0100ee;
        public static final int hourIndicatorColor = 0x7f0100e0;
        public static final int indicatorColor = 0x7f0100cf;
        public static final int minIndicatorColor = 0x7f0100df;
        public static final int remainingTimeColor = 0x7f0100d0;
        public static final int sandColor = 0x7f0100ef;
        public static final int secIndicatorColor = 0x7f0100e1;
        public static final int smallMarkColor = 0x7f0100e3;
        public static final int strokeColor = 0x7f0100d1;
        public static final int strokeWidth = 0x7f0100d3;
        public static final int time = 0x7f0100e5;
        public static final int withBackground = 0x7f0100e6;
    }
    public static final class styleable {
        public static final int[] CountDownTimerView = {
            0x7f0100cf, 0x7f0100d0, 0x7f0100d1, 0x7f0100d2,
            0x7f0100d3
        };
        public static final int CountDownTimerView_elapsedTimeColor = 3;
        public static final int CountDownTimerView_indicatorColor = 0;
        public static final int CountDownTimerView_remainingTimeColor = 1;
        public static final int CountDownTimerView_strokeColor = 2;
        public static final int CountDownTimerView_strokeWidth = 4;
        public static final int[] FlatClockView = {
            0x7f0100df, 0x7f0100e0, 0x7f0100e1, 0x7f0100e2,
            0x7f0100e3, 0x7f0100e4, 0x7f0100e5, 0x7f0100e6
        };
        public static final int FlatClockView_backgroundCircleColor = 5;
        public static final int FlatClockView_bigMarkColor = 3;
        public static final int FlatClockView_hourIndicatorColor = 1;
        public static final int FlatClockView_minIndicatorColor = 0;
        public static final int FlatClockView_secIndicatorColor = 2;
        public static final int FlatClockView_smallMarkColor = 4;
        public static final int FlatClockView_time = 6;
        public static final int FlatClockView_withBackground = 7;
        public static final int[] HourGlassView = {
            0x7f0100ee, 0x7f0100ef
        };
        public static final int HourGlassView_hourGlassColor = 0;
        public static final int HourGlassView_sandColor = 1;
    }
    public static final class string {
        public static final int app_name = 0x7f060054;
    }
}
