/*
 * Holds the fixed lookup tables that turn identifier strings from the timetable data into display
 * resources: one enum for trains, giving a name image and a stop-icon table, and one for lines,
 * giving a normal and a white icon. Callers resolve constants with valueOf on the JSON identifier,
 * so the data must match the constant names, while their declaration order plays no part in the
 * lookup. Several constants share one stop table or one pair of line icons.
 */
package com.sysazo.ui.fragment.contents.timetable.superexpress;

import com.sysazo.local.nttransfer.R;

public class SuperExpressDefinication {
	
	/**
	 * Twelve eight-entry int tables follow, each handed to TrainResource constants as their stop
	 * icons; a table may serve several trains, for example this one backs NOZOMI, NOZOMI_MIZUHO,
	 * MIZUHO and TSUBASA.
	 */
	static int[] stopOrange = {
		2130838373,
		2130838368,
		2130838367,
		2130838372,
		2130838371,
		2130838370,
		2130838369,
		2130838366,
	};

	static int[] stopPink1 = {
		2130838389,
		2130838384,
		2130838383,
		2130838388,
		2130838387,
		2130838386,
		2130838385,
		2130838382,
	};

	static int[] stopPink2 = {
		2130838397,
		2130838392,
		2130838391,
		2130838396,
		2130838395,
		2130838394,
		2130838393,
		2130838390,
	};

	static int[] stopPink3 = {
		2130838405,
		2130838400,
		2130838399,
		2130838404,
		2130838403,
		2130838402,
		2130838401,
		2130838398,
	};

	static int[] stopBlue1 = {
		2130838341,
		2130838336,
		2130838335,
		2130838340,
		2130838339,
		2130838338,
		2130838337,
		2130838334,
	};

	static int[] stopBlue2 = {
		2130838349,
		2130838344,
		2130838343,
		2130838348,
		2130838347,
		2130838346,
		2130838345,
		2130838342,
	};

	static int[] stopRed = {
		2130838429,
		2130838424,
		2130838423,
		2130838428,
		2130838427,
		2130838426,
		2130838425,
		2130838422,
	};

	static int[] stopRed2 = {
		2130838421,
		2130838416,
		2130838415,
		2130838420,
		2130838419,
		2130838418,
		2130838417,
		2130838414,
	};

	static int[] stopBlack = {
		2130838333,
		2130838328,
		2130838327,
		2130838332,
		2130838331,
		2130838330,
		2130838329,
		2130838326,
	};

	static int[] stopGreen = {
		2130838365,
		2130838360,
		2130838359,
		2130838364,
		2130838363,
		2130838362,
		2130838361,
		2130838358,
	};

	static int[] stopGreen2 = {
		2130838357,
		2130838352,
		2130838351,
		2130838356,
		2130838355,
		2130838354,
		2130838353,
		2130838350,
	};

	static int[] stopPurple1 = {
		2130838413,
		2130838408,
		2130838407,
		2130838412,
		2130838411,
		2130838410,
		2130838409,
		2130838406,
	};

	/**
	 * Looked up by name in the list fragment; renaming a constant, or a JSON identifier with no
	 * matching constant, makes valueOf throw IllegalArgumentException while the list page is being
	 * created.
	 */
	enum TrainResource {
		NOZOMI(R.drawable.superexpress_name_nozomi, stopOrange),		//0
		HIKARI(R.drawable.superexpress_name_hikari, stopPink1),		// 1
		KODAMA(R.drawable.superexpress_name_kodama, stopBlue1),		// 2
		NOZOMI_MIZUHO(R.drawable.superexpress_name_nozomizuho, stopOrange),		// 3 nozomi mizuho
		SAKURA_HIKARI(R.drawable.superexpress_name_sakurahikari, stopPink1),		// 4 sakura hikari
		MIZUHO(R.drawable.superexpress_name_mizuho, stopOrange),		// 5 mizuho
		SAKURA(R.drawable.superexpress_name_sakura, stopPink1),		// 6 sakura
		TSUBAME(R.drawable.superexpress_name_tsubame,stopBlue2),		// 7
		HAYABUSA(R.drawable.superexpress_name_hayabusa,stopGreen),		// 8
		HAYATE(R.drawable.superexpress_name_hayate,stopRed),		// 9
		YAMABIKO(R.drawable.superexpress_name_yamabiko,stopBlue1),		// 10
		NASUNO(R.drawable.superexpress_name_nasuno,stopBlack),		// 11
		TSUBASA(R.drawable.superexpress_name_tsubasa,stopOrange),		// 12
		KOMACHI(R.drawable.superexpress_name_komachi,stopPink2),		// 13
		TOKI(R.drawable.superexpress_name_toki,stopRed),		// 14
		TANIGAWA(R.drawable.superexpress_name_tanigawa,stopBlack),		// 15
		ASAMA(R.drawable.superexpress_name_asama_hokuriku,stopGreen2),		// 16
		KAGAYAKI(R.drawable.superexpress_name_kagayaki,stopRed2),		// 17
		HAKUTAKA(R.drawable.superexpress_name_hakutaka,stopPurple1),		// 18
		TSURUGI(R.drawable.superexpress_name_tsurugi, stopPink3);		// 19

		private int mNameIcon;
		private final int[] mStopIcons;

		TrainResource(int nameIcon , int[] stopName) {
			mNameIcon = nameIcon;
			mStopIcons = stopName;
		};

		public int getNameIcon() {
			return mNameIcon;
		}

		/**
		 * Hands out the enum's own array reference, so writing into the result would change the
		 * icons of every constant built from the same table.
		 */
		public int[] getStopIcons() {
			return mStopIcons;
		}
	}
	
	/**
	 * Looked up by name from each line's identifier; TOKAIDO and SANYO share one icon pair, as do
	 * TOHOKU, HOKKAIDO, JOETSU and NAGANO, so their rows show the same icon in the line list.
	 */
	public enum SuperExpressLineResource {
		HOKURIKU(R.drawable.superexpress_icon_hokuriku, R.drawable.superexpress_icon_white_hokuriku),		// 0 hokuriku
		TOKAIDO(R.drawable.superexpress_icon_tokaido_sanyo,R.drawable.superexpress_icon_white_tokaido_sanyo),		// 1 tokaidou
		SANYO(R.drawable.superexpress_icon_tokaido_sanyo,R.drawable.superexpress_icon_white_tokaido_sanyo),		// 2 sanyou
		KYUSHU(R.drawable.superexpress_icon_kyushu,R.drawable.superexpress_icon_white_kyushu),		// 3 kyushu
		TOHOKU(R.drawable.superexpress_icon_tohoku_jyoetu_nagano,R.drawable.superexpress_icon_white_tohoku_jyoetu_nagano),		// 4 tohoku
		HOKKAIDO(R.drawable.superexpress_icon_tohoku_jyoetu_nagano,R.drawable.superexpress_icon_white_tohoku_jyoetu_nagano),		// 5 hokkaidou
		YAMAGATA(R.drawable.superexpress_icon_yamagata,R.drawable.superexpress_icon_white_yamagata),		// 6 yamagata
		AKITA(R.drawable.superexpress_icon_akita,R.drawable.superexpress_icon_white_akita),		// 7 akita
		JOETSU(R.drawable.superexpress_icon_tohoku_jyoetu_nagano,R.drawable.superexpress_icon_white_tohoku_jyoetu_nagano),		// 8 jyouetu
		NAGANO(R.drawable.superexpress_icon_tohoku_jyoetu_nagano,R.drawable.superexpress_icon_white_tohoku_jyoetu_nagano);		// 9 nagano

		private final int mIcon;
		private final int mIconWhite;
		SuperExpressLineResource(int icon, int icon_white) {
			mIcon = icon;
			mIconWhite = icon_white;
		}

		/**
		 * Used as the icon of the line list row.
		 */
		public int getIcon() {
			return mIcon;
		}

		/**
		 * Used on the stop-station title bar, drawn over the line colour.
		 */
		public int getIconWhite() {
			return mIconWhite;
		}

	}
}
