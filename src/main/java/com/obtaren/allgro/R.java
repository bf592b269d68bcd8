package com.obtaren.allgro;

public final class R {

    private R() {}

    public static final class id {

        private id() {}

        public static final int obtaren_tag_view_id = 0x7f09003f;
    }

    public static final class string {

        private string() {}

        public static final int app_name = 0x7f0e001b;
    }
}
