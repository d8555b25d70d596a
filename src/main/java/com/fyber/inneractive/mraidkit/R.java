package com.fyber.inneractive.mraidkit;

public final class R {
    private R() {}

    public static final class color {
        public static final int ia_fullscreen_background = 0x7f060083;
        public static final int ia_mraid_expanded_dimmed_bk = 0x7f060084;
        public static final int ia_overlay_bg_color = 0x7f060085;
        public static final int ia_overlay_stroke_color = 0x7f060086;

        private color() {}
    }

    public static final class dimen {
        public static final int ia_overlay_control_margin = 0x7f0703b2;
        public static final int ia_overlay_stroke_width = 0x7f0703b3;
        public static final int ia_round_control_padding = 0x7f0703b6;
        public static final int ia_round_control_size = 0x7f0703b7;
        public static final int ia_round_overlay_radius = 0x7f0703b8;

        private dimen() {}
    }

    public static final class drawable {
        public static final int ia_close = 0x7f0800d6;
        public static final int ia_ib_background = 0x7f0800da;
        public static final int ia_ib_close = 0x7f0800db;
        public static final int ia_ib_left_arrow = 0x7f0800dc;
        public static final int ia_ib_refresh = 0x7f0800dd;
        public static final int ia_ib_right_arrow = 0x7f0800de;
        public static final int ia_ib_unleft_arrow = 0x7f0800df;
        public static final int ia_ib_unright_arrow = 0x7f0800e0;
        public static final int ia_round_overlay_bg = 0x7f0800e5;

        private drawable() {}
    }

    public static final class id {
        public static final int ia_ad_content = 0x7f0a0106;
        public static final int ia_iv_close_button = 0x7f0a010b;
        public static final int inn_texture_view = 0x7f0a0138;
        public static final int inneractive_vast_endcard_gif = 0x7f0a0139;
        public static final int inneractive_vast_endcard_html = 0x7f0a013a;
        public static final int inneractive_vast_endcard_iframe = 0x7f0a013b;
        public static final int inneractive_vast_endcard_static = 0x7f0a013c;
        public static final int inneractive_webview_internal_browser = 0x7f0a013d;
        public static final int inneractive_webview_mraid = 0x7f0a013e;
        public static final int inneractive_webview_vast_endcard = 0x7f0a013f;
        public static final int inneractive_webview_vast_vpaid = 0x7f0a0140;
        public static final int mraid_video_view = 0x7f0a017b;

        private id() {}
    }

    public static final class integer {
        public static final int ia_ib_button_size_dp = 0x7f0b000d;
        public static final int ia_ib_toolbar_height_dp = 0x7f0b000e;

        private integer() {}
    }

    public static final class layout {
        public static final int ia_fullscreen_activity = 0x7f0d0065;
        public static final int ia_rich_media_video = 0x7f0d0066;

        private layout() {}
    }

    public static final class style {
        public static final int InneractiveAppTheme_Home = 0x7f130107;

        private style() {}
    }
}
