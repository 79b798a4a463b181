package com.example.touriasbilling;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f02014d;
    }
    public static final class string {
        public static final int app_name = 0x7f0b0049;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0c0060;
        public static final int AppTheme = 0x7f0c0061;
    }
}
