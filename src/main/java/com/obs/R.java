package com.obs;

public final class R {

    private R() {}

    public static final class color {

        private color() {}

        public static final int colorAccent = 0x7f06002b;

        public static final int colorPrimary = 0x7f06002c;

        public static final int colorPrimaryDark = 0x7f06002d;
    }

    public static final class string {

        private string() {}

        public static final int app_name = 0x7f0e001b;
    }

    public static final class style {

        private style() {}

        public static final int AppTheme = 0x7f0f0005;
    }
}
