package com.fenbetia.talkypenlibrary;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int icon_loading = 2131231137;
        public static final int progress_medium = 2131231289;

        private drawable() {}
    }

    public static final class id {
        public static final int loading_view = 2131296721;
        public static final int loading_view_tv = 2131296722;

        private id() {}
    }

    public static final class layout {
        public static final int loading_view = 2131427521;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131623989;
        public static final int str_loading_dialog = 2131624316;

        private string() {}
    }

    public static final class style {
        public static final int LoadingDialog = 2131689670;

        private style() {}
    }
}
