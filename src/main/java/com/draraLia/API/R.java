package com.draraLia.API;

public final class R {
    private R(){}

    public static final class id {
        public static final int countDownView = 2131230857;
        public static final int vigame_tv_close = 2131231607;
        public static final int vigame_img_close_voice = 2131231598;
        public static final int img_close = 2131230912;
        public static final int vigame_img_back = 2131231597;
        public static final int vigame_web_layout = 2131231611;
        public static final int vigame_webview = 2131231612;
        public static final int vigame_video_play_layout = 2131231608;
        public static final int vigame_video_root_layout = 2131231610;
        public static final int vigame_bottom_layout = 2131231595;
        public static final int vigame_video_player = 2131231609;
        public static final int vigame_circle_progress = 2131231596;
        public static final int voice_selector = 2131231614;
        public static final int img_back = 2131230909;
        public static final int rl_plaque_container = 2131231293;
        public static final int ll_headline = 2131231152;
        public static final int tv_tittle = 2131231582;
        public static final int tv_desc = 2131231570;
        public static final int img_icon = 2131230913;
        public static final int tv_btn = 2131231567;
        public static final int native_ad_container = 2131231243;
        public static final int webViewContainer = 2131231627;
        public static final int tvProgress = 2131231563;
        public static final int plaque_linear_head = 2131231275;
        public static final int img_logo = 2131230917;
        public static final int img_big = 2131230910;
        public static final int img_log = 2131230916;
        public static final int fl_Notch = 2131230889;
        public static final int media_container = 2131231158;
        public static final int tv_skip = 2131231580;
        public static final int videoView = 2131231591;
        private id(){}
    }
    public static final class layout {
        public static final int wb_web_draw_layout = 2131427675;
        public static final int activity_vigame_api = 2131427360;

        public static final int vigame_video_layout = 2131427669;
        public static final int vigame_native_plaque_layout = 2131427665;
        public static final int vigame_native_plaque_video_layout = 2131427666;
        public static final int vigame_native_banner_layout = 2131427664;
        public static final int vigame_native_reward_video_layout = 2131427667;
        public static final int vigame_fullscreen_layout = 2131427663;

        private layout(){}
    }
    public static final class color {
        public static final int transparent = 2131034363;
        public static final int translucent = 2131034362;
        public static final int black = 2131034150;
        public static final int about_gray = 2131034136;

        private color(){}
    }
    public static final class string {
        public static final int vigame_ad = 2131624189;
        public static final int vigame_download_finished = 2131624190;
        public static final int vigame_download_prgress = 2131624191;
        public static final int vigame_downloading = 2131624192;
        public static final int vigame_downloading_app = 2131624193;
        public static final int vigame_downloadstart = 2131624194;
        public static final int vigame_skip = 2131624198;
        public static final int vigame_skip_5s = 2131624199;
        public static final int ijkplayer_dummy = 2131624018;

        private string(){}
    }
    public static final class attr {
        public static final int border_color = 2130903103;
        public static final int border_width = 2130903104;
        public static final int text_color = 2130903496;
        public static final int background_color = 2130903094;
        public static final int text_size = 2130903497;
        public static final int text = 2130903467;

        private attr(){}
    }
    public static final class style {
        public static final int APINativeDialog = 2131689472;
        public static final int Dialog_Translucent_NoTitle = 2131689684;
        public static final int wbDrawThem = 2131690023;

        private style(){}
    }
    public static final class anim {
        public static final int push_bottom_in = 2130771998;

        private anim(){}
    }
    public static final class xml {
        public static final int vigame_file_path = 2131820551;

        private xml(){}
    }
    public static final class drawable {
        public static final int wbweb_draw_close = 2131165787;
        public static final int bg_guanggao_vigame = 2131165306;
        public static final int wbweb_draw_back = 2131165786;
        public static final int vigame_video_close = 2131165760;
        public static final int vigame_video_back = 2131165759;
        public static final int vigame_api_native_close = 2131165752;
        public static final int vigame_volume_off = 2131165761;
        public static final int vigame_volume_on = 2131165763;
        public static final int vigame_fullscreen_video_text_background_blue = 2131165755;
        public static final int vigame_fullscreen_video_text_background_gray = 2131165756;
        public static final int app_icon = 2131165293;
        public static final int vigame_volume_off_pre = 2131165762;
        public static final int vigame_volume_on_pre = 2131165764;
        public static final int vigame_circle_view = 2131165754;

        private drawable(){}
    }
    public static final class styleable{
        public static final int[] ApiCountDownView = {R.attr.background_color, R.attr.border_color, R.attr.border_width, R.attr.text, R.attr.text_color, R.attr.text_size};
        public static final int ApiCountDownView_background_color = 0;
        public static final int ApiCountDownView_border_color = 1;
        public static final int ApiCountDownView_border_width = 2;
        public static final int ApiCountDownView_text = 3;
        public static final int ApiCountDownView_text_color = 4;
        public static final int ApiCountDownView_text_size = 5;

        private styleable() {}
    }
}
