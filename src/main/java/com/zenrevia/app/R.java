package com.zenrevia.app;

public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static int bg = 2131099681;
        public static int brand = 2131099682;
        public static int brand_dark = 2131099683;
        public static int chip_bg = 2131099698;
        public static int danger = 2131099699;
        public static int icon_bg = 2131099755;
        public static int ink = 2131099756;
        public static int line = 2131099757;
        public static int muted = 2131100412;
        public static int surface = 2131100430;
    }

    public static final class drawable {
        private drawable() {}

        public static int badge_dot = 2131230841;
        public static int bg_bottom_menu = 2131230842;
        public static int bg_player_btn = 2131230843;
        public static int cat_ic_all = 2131230852;
        public static int cat_ic_default = 2131230853;
        public static int cat_ic_drama = 2131230854;
        public static int cat_ic_movie = 2131230855;
        public static int cat_ic_news = 2131230856;
        public static int cat_ic_variety = 2131230857;
        public static int chip_bg = 2131230858;
        public static int chip_bg_dark = 2131230859;
        public static int chip_bg_selected = 2131230860;
        public static int ic_launcher = 2131230957;
        public static int nav_ic_download = 2131231025;
        public static int nav_ic_home = 2131231026;
        public static int nav_ic_menu = 2131231027;
        public static int nav_ic_search = 2131231028;
    }

    public static final class id {
        private id() {}

        public static int backBtn = 2131361880;
        public static int bottomNav = 2131361888;
        public static int btnFullscreen = 2131361893;
        public static int btnMinimize = 2131361894;
        public static int cast = 2131361901;
        public static int castLabel = 2131361902;
        public static int emptyView = 2131361976;
        public static int episodeContainer = 2131361982;
        public static int errorText = 2131361983;
        public static int loadMore = 2131362100;
        public static int loading = 2131362101;
        public static int meta = 2131362131;
        public static int navDownload = 2131362165;
        public static int navDownloadIcon = 2131362166;
        public static int navDownloadText = 2131362167;
        public static int navHome = 2131362168;
        public static int navHomeIcon = 2131362169;
        public static int navHomeText = 2131362170;
        public static int navMenu = 2131362171;
        public static int navMenuIcon = 2131362172;
        public static int navMenuText = 2131362173;
        public static int navSearch = 2131362174;
        public static int navSearchIcon = 2131362175;
        public static int navSearchText = 2131362176;
        public static int newBadge = 2131362187;
        public static int noticeBox = 2131362193;
        public static int noticeText = 2131362194;
        public static int playerEpisodeContainer = 2131362231;
        public static int playerFrame = 2131362232;
        public static int playerInfo = 2131362233;
        public static int playerLoading = 2131362234;
        public static int playerTitle = 2131362235;
        public static int playerView = 2131362236;
        public static int poster = 2131362240;
        public static int recycler = 2131362247;
        public static int searchBtn = 2131362266;
        public static int searchInput = 2131362267;
        public static int siteTitle = 2131362288;
        public static int swipeRefresh = 2131362323;
        public static int synopsis = 2131362324;
        public static int synopsisLabel = 2131362325;
        public static int title = 2131362358;
        public static int toolbarTitle = 2131362362;
        public static int updateBadge = 2131362381;
    }

    public static final class layout {
        private layout() {}

        public static int activity_detail = 2131558428;
        public static int activity_main = 2131558429;
        public static int activity_player = 2131558430;
        public static int item_content = 2131558459;
        public static int view_bottom_nav = 2131558530;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
    }

    public static final class string {
        private string() {}

        public static int ad_countdown = 2131820571;
        public static int ad_skip = 2131820572;
        public static int all = 2131820573;
        public static int app_name = 2131820575;
        public static int cast = 2131820590;
        public static int empty = 2131820595;
        public static int episodes = 2131820596;
        public static int fullscreen = 2131820654;
        public static int load_error = 2131820658;
        public static int loading = 2131820659;
        public static int minimize = 2131820698;
        public static int nav_app = 2131820761;
        public static int nav_category_title = 2131820762;
        public static int nav_home = 2131820763;
        public static int nav_menu = 2131820764;
        public static int nav_search = 2131820765;
        public static int play = 2131820771;
        public static int retry = 2131820772;
        public static int search = 2131820773;
        public static int search_hint = 2131820774;
        public static int synopsis = 2131820782;
        public static int update_check_failed = 2131820783;
        public static int update_later = 2131820784;
        public static int update_latest = 2131820785;
        public static int update_message = 2131820786;
        public static int update_now = 2131820787;
        public static int update_title = 2131820788;
    }

    public static final class style {
        private style() {}

        public static int Theme_Dobotv = 2131886668;
    }
}
