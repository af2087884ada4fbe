package pk.fentelor.diary;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int brand_green = 2130837506;
        public static int ic_launcher_background = 2130837524;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_notif = 2130968604;
        public static int logo = 2130968608;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131230720;
        public static int ic_launcher_foreground = 2131230721;
        public static int ic_launcher_round = 2131230722;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131361795;
        public static int gcm_defaultSenderId = 2131361831;
        public static int google_api_key = 2131361832;
        public static int google_app_id = 2131361833;
        public static int google_crash_reporting_api_key = 2131361834;
        public static int google_storage_bucket = 2131361835;
        public static int project_id = 2131361897;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_FENTELOR = 2131427338;
    }

    public static final class xml {
        private xml() {
        }

        public static int file_paths = 2131558400;
    }
}
