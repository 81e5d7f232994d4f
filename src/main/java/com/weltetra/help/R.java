package com.weltetra.help;

public final class R {
    private R() {
    }

    public static final class color {
        public static int accent = 0x7f050019;
        public static int bg = 0x7f050022;
        public static int ink = 0x7f050061;
        public static int ink_2 = 0x7f050062;
        public static int teal = 0x7f050307;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_stat_share = 0x7f070098;

        private drawable() {
        }
    }

    public static final class id {
        public static int code = 0x7f080069;
        public static int entry = 0x7f08009d;
        public static int mute = 0x7f080112;
        public static int start = 0x7f08017c;
        public static int status = 0x7f080182;
        public static int stop = 0x7f080183;
        public static int voiceStatus = 0x7f0801c4;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;
        public static int bad_code = 0x7f0f001e;
        public static int checking = 0x7f0f002f;
        public static int code_dead = 0x7f0f0031;
        public static int code_hint = 0x7f0f0032;
        public static int code_label = 0x7f0f0033;
        public static int connecting = 0x7f0f0034;
        public static int denied = 0x7f0f0035;
        public static int ended = 0x7f0f0036;
        public static int intro = 0x7f0f003e;
        public static int mute = 0x7f0f00a4;
        public static int no_internet = 0x7f0f00a5;
        public static int notif_channel = 0x7f0f00a6;
        public static int notif_stop = 0x7f0f00a7;
        public static int notif_text = 0x7f0f00a8;
        public static int notif_title = 0x7f0f00a9;
        public static int notif_title_voice = 0x7f0f00aa;
        public static int press_allow_mic = 0x7f0f00b0;
        public static int press_start_now = 0x7f0f00b1;
        public static int privacy = 0x7f0f00b2;
        public static int reconnecting = 0x7f0f00b3;
        public static int sharing = 0x7f0f00b8;
        public static int sharing_waiting = 0x7f0f00b9;
        public static int start = 0x7f0f00bc;
        public static int stop = 0x7f0f00be;
        public static int stopped = 0x7f0f00bf;
        public static int title = 0x7f0f00c0;
        public static int unmute = 0x7f0f00c1;
        public static int voice_live = 0x7f0f00c2;
        public static int voice_muted = 0x7f0f00c3;
        public static int voice_off = 0x7f0f00c4;
        public static int voice_waiting = 0x7f0f00c5;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Help = 0x7f100227;

        private style() {
        }
    }

    public static final class xml {
        public static int data_extraction_rules = 0x7f120000;
        public static int network_security_config = 0x7f120001;

        private xml() {
        }
    }
}
