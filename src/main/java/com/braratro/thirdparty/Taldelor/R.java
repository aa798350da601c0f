package com.braratro.thirdparty.Taldelor;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837590;
    }
    public static final class string {
        public static final int app_name = 2131230720;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131296326;
        public static final int AppTheme = 2131296256;
    }
}
