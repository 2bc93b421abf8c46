package com.quaralix.video;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 2131034145;
        public static int white = 2131034897;
    }

    public static final class drawable {
        private drawable() {}

        public static int default_splash_image = 2131165333;
        public static int ic_launcher = 2131165351;
        public static int ic_launcher_background = 2131165352;
        public static int ic_launcher_foreground = 2131165353;
        public static int ic_launcher_round = 2131165354;
        public static int loading_animation = 2131165364;
        public static int rounded_button_background = 2131165437;
    }

    public static final class id {
        private id() {}

        public static int fullScreenContainer = 2131230922;
        public static int loadingGif = 2131230968;
        public static int main = 2131230970;
        public static int skip_button = 2131231127;
        public static int splash_image = 2131231137;
        public static int swipeRefreshLayout = 2131231159;
        public static int webview = 2131231223;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131427356;
        public static int activity_splash = 2131427357;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class raw {
        private raw() {}

        public static int client_secret = 2131689472;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131755036;
        public static int default_web_client_id = 2131755073;
        public static int gcm_defaultSenderId = 2131755079;
        public static int google_api_key = 2131755080;
        public static int google_app_id = 2131755081;
        public static int google_crash_reporting_api_key = 2131755082;
        public static int google_storage_bucket = 2131755083;
        public static int project_id = 2131755192;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_Video = 2131820664;
        public static int Theme_Video = 2131821173;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int file_paths = 2131951618;
        public static int network_security_config = 2131951619;
    }
}
