package com.cinema.phone;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int ic_launcher_background = 0x7f06003c;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground = 0x7f0800ae;
        public static int ic_launcher_monochrome = 0x7f0800af;
    }

    public static final class font {
        private font() {}
        public static int onest_variable = 0x7f090000;
        public static int unbounded_variable = 0x7f090002;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;
    }

    public static final class string {
        private string() {}
        public static int about_movie = 0x7f10001b;
        public static int about_series = 0x7f10001c;
        public static int account_hint = 0x7f10001d;
        public static int account_logged_in = 0x7f10001e;
        public static int account_logged_out = 0x7f10001f;
        public static int account_title = 0x7f100020;
        public static int add_favorite = 0x7f100021;
        public static int api_key_optional = 0x7f100023;
        public static int app_name = 0x7f100024;
        public static int back = 0x7f100025;
        public static int badge_movie = 0x7f100026;
        public static int badge_series = 0x7f100027;
        public static int browse_subtitle = 0x7f100028;
        public static int btn_back = 0x7f100029;
        public static int btn_collapse = 0x7f10002a;
        public static int btn_fav_add = 0x7f10002b;
        public static int btn_fav_in = 0x7f10002c;
        public static int btn_fullscreen = 0x7f10002d;
        public static int btn_more = 0x7f10002e;
        public static int btn_trailer = 0x7f10002f;
        public static int btn_watch = 0x7f100030;
        public static int cancel = 0x7f100038;
        public static int catalog_count = 0x7f100039;
        public static int catalog_title = 0x7f10003a;
        public static int continue_all = 0x7f10003d;
        public static int continue_code = 0x7f10003e;
        public static int continue_done = 0x7f10003f;
        public static int continue_more = 0x7f100040;
        public static int continue_remaining = 0x7f100041;
        public static int continue_title = 0x7f100042;
        public static int continue_watching = 0x7f100043;
        public static int empty_movies = 0x7f100047;
        public static int episode_number = 0x7f100048;
        public static int episodes = 0x7f100049;
        public static int error_api_401 = 0x7f10004a;
        public static int error_api_404 = 0x7f10004b;
        public static int error_api_500 = 0x7f10004c;
        public static int error_detail_shape = 0x7f10004d;
        public static int error_dns = 0x7f10004e;
        public static int error_generic = 0x7f10004f;
        public static int error_load = 0x7f100050;
        public static int error_network = 0x7f100051;
        public static int error_retry = 0x7f100052;
        public static int error_server = 0x7f100053;
        public static int error_timeout = 0x7f100054;
        public static int fav_count = 0x7f100089;
        public static int fav_empty = 0x7f10008a;
        public static int fav_title = 0x7f10008b;
        public static int film_voice_hint = 0x7f10008c;
        public static int genre_all = 0x7f10008d;
        public static int in_favorites = 0x7f10008e;
        public static int loading = 0x7f100091;
        public static int login = 0x7f100092;
        public static int login_bad_credentials = 0x7f100093;
        public static int login_blocked = 0x7f100094;
        public static int login_failed = 0x7f100095;
        public static int login_fill_fields = 0x7f100096;
        public static int login_too_many = 0x7f100097;
        public static int logout = 0x7f100098;
        public static int next_episode = 0x7f1000d2;
        public static int next_episode_hint = 0x7f1000d3;
        public static int next_episode_label = 0x7f1000d4;
        public static int no_movies = 0x7f1000d5;
        public static int no_video = 0x7f1000d6;
        public static int password = 0x7f1000da;
        public static int play = 0x7f1000db;
        public static int player_error = 0x7f1000dc;
        public static int player_error_unsupported = 0x7f1000dd;
        public static int player_retry_hint = 0x7f1000de;
        public static int qr_error = 0x7f1000df;
        public static int qr_hint = 0x7f1000e0;
        public static int qr_or = 0x7f1000e1;
        public static int qr_scan_button = 0x7f1000e2;
        public static int resize_fill = 0x7f1000e5;
        public static int resize_fit = 0x7f1000e6;
        public static int resize_zoom = 0x7f1000e7;
        public static int resume_at = 0x7f1000e8;
        public static int retry = 0x7f1000e9;
        public static int row_movies = 0x7f1000ea;
        public static int row_new = 0x7f1000eb;
        public static int row_series = 0x7f1000ec;
        public static int sample_hint = 0x7f1000ed;
        public static int save = 0x7f1000ee;
        public static int search_empty = 0x7f1000ef;
        public static int search_hint = 0x7f1000f0;
        public static int search_placeholder = 0x7f1000f2;
        public static int search_title = 0x7f1000f3;
        public static int season_n = 0x7f1000f4;
        public static int seasons_n = 0x7f1000f5;
        public static int section_catalog = 0x7f1000f6;
        public static int section_episodes = 0x7f1000f7;
        public static int section_movies = 0x7f1000f8;
        public static int section_new = 0x7f1000f9;
        public static int section_series = 0x7f1000fa;
        public static int section_voice = 0x7f1000fb;
        public static int server_url = 0x7f1000fd;
        public static int settings = 0x7f1000fe;
        public static int settings_subtitle = 0x7f1000ff;
        public static int status_no_video = 0x7f100101;
        public static int status_now = 0x7f100102;
        public static int status_watched = 0x7f100103;
        public static int tab_favorites = 0x7f100106;
        public static int tab_home = 0x7f100107;
        public static int tab_search = 0x7f100108;
        public static int tracks = 0x7f10010c;
        public static int tracks_episodes_block = 0x7f10010d;
        public static int tracks_season_voice = 0x7f10010e;
        public static int tracks_voice = 0x7f10010f;
        public static int trailer = 0x7f100110;
        public static int username = 0x7f100111;
        public static int voice = 0x7f100112;
        public static int watch = 0x7f100113;
        public static int watched = 0x7f100114;
    }
}
