package com.alnebex.android_td2;

public final class R {
	public static final class drawable {
		public static final int cp = 0x7f020000;
		public static final int icon = 0x7f020001;
		public static final int info = 0x7f020002;
		public static final int sp = 0x7f020003;
	};
	public static final class layout {
		public static final int main = 0x7f030000;
	};
	public static final class raw {
		public static final int ah = 0x7f040000;
		public static final int bgm_01 = 0x7f040001;
		public static final int bgm_02 = 0x7f040002;
		public static final int bgm_03 = 0x7f040003;
		public static final int bgm_04 = 0x7f040004;
		public static final int bgm_chooserank = 0x7f040005;
		public static final int bgm_danger = 0x7f040006;
		public static final int bgm_open = 0x7f040007;
		public static final int boss_come = 0x7f040008;
		public static final int boss_dead = 0x7f040009;
		public static final int button = 0x7f04000a;
		public static final int changewave = 0x7f04000b;
		public static final int dead = 0x7f04000c;
		public static final int droptower = 0x7f04000d;
		public static final int entermenu = 0x7f04000e;
		public static final int fail = 0x7f04000f;
		public static final int fly_dead = 0x7f040010;
		public static final int hit = 0x7f040011;
		public static final int hit_douzi = 0x7f040012;
		public static final int hit_firenova = 0x7f040013;
		public static final int hit_nova = 0x7f040014;
		public static final int hit_sanyecao = 0x7f040015;
		public static final int hurthome = 0x7f040016;
		public static final int paycard = 0x7f040017;
		public static final int pickup = 0x7f040018;
		public static final int readygo = 0x7f040019;
		public static final int sell = 0x7f04001a;
		public static final int showcard = 0x7f04001b;
		public static final int showdeck = 0x7f04001c;
		public static final int showshine = 0x7f04001d;
		public static final int sound_bingwandou = 0x7f04001e;
		public static final int sound_dianji = 0x7f04001f;
		public static final int sound_duochongjian = 0x7f040020;
		public static final int sound_jiguang = 0x7f040021;
		public static final int sound_lajiao = 0x7f040022;
		public static final int sound_mogu = 0x7f040023;
		public static final int sound_sanyecao = 0x7f040024;
		public static final int sound_wandou = 0x7f040025;
		public static final int sound_yumi = 0x7f040026;
		public static final int towermenu = 0x7f040027;
		public static final int update = 0x7f040028;
		public static final int win = 0x7f040029;
	};
	public static final class string {
		public static final int app_name = 0x7f050000;
	};
	public static final class attr {
	};
};
