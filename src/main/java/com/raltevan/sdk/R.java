package com.raltevan.sdk;

public final class R {

    public static final class drawable {
        public static int axisbank = 2131230872;
        public static int ic_launcher = 2131231164;
        public static int ic_progressing = 2131231227;
        public static int payswiff = 2131231443;
        public static int rblbank = 2131231464;

        private drawable() {
        }
    }

    public static final class raw {
        public static int beep = 2131820544;
        public static int click1 = 2131820546;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131886153;
        public static int app_name_config = 2131886154;

        private string() {
        }
    }

    public static final class style {
        public static int AppBaseTheme = 2131951627;
        public static int AppTheme = 2131951630;
        public static int TransparentProgressDialog = 2131952395;

        private style() {
        }
    }

    private R() {
    }
}
