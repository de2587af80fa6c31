package top.bravelix.app.icast;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_icast = 2131255513;
        public static int ic_icast_app_icon = 2131255514;
        public static int ic_icast_launcher_background = 2131255515;
        public static int ic_stat_icast = 2131255532;

        private drawable() {
        }
    }

    public static final class layout {
        public static int app_icast_brand_icon = 0x7f0dfd00;
        public static int app_icast_config_button = 0x7f0dfd01;
        public static int app_icast_log_clear_button = 0x7f0dfd02;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_icast_launcher = 2131755011;
        public static int ic_icast_launcher_foreground = 2131755012;
        public static int ic_icast_launcher_round = 2131755013;
        public static int ic_launcher = 2131755014;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131951723;
        public static int icast_action_clear_logs = 2131951918;
        public static int icast_action_open_player = 2131951919;
        public static int icast_action_start = 2131951920;
        public static int icast_action_stop = 2131951921;
        public static int icast_field_endpoint = 2131951922;
        public static int icast_field_error = 2131951923;
        public static int icast_field_logs = 2131951924;
        public static int icast_field_media = 2131951925;
        public static int icast_field_state = 2131951926;
        public static int icast_field_status = 2131951927;
        public static int icast_no_logs = 2131951928;
        public static int icast_running = 2131951929;
        public static int icast_status_running = 2131951930;
        public static int icast_status_stopped = 2131951931;
        public static int icast_waiting = 2131951932;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_iCast = 2132018025;
        public static int Theme_iCast_Player = 2132018026;

        private style() {
        }
    }
}
