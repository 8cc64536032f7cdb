/*
 * Supplies compile-time int constants and one int array, with no methods and no state that
 * changes, for other code in this package to use. The named animation IDs take values from 0 to
 * 130. Small theme images sit at 0–27 and full-size theme images at 28–55, with screen, HUD,
 * scorecard and card animations at 56–130; no name holds 58. RID_INVALID and five per-language
 * names share the value -1. Two totals and a flat table that is read in pairs close the class.
 */
package com.talriro.minigolfcommon.game;

/**
 * The class has no access modifier, so only classes in com.talriro.minigolfcommon.game can name it
 * or its constants. The int fields are static final with constant initializers, so Java copies
 * their values into the classes that use them at compile time. A changed value here therefore
 * takes effect only once those classes are recompiled.
 */
class AnimationIDs
{
    /**
     * Holds -1, which is below every named ID (the smallest is 0), so it can't collide with a real
     * animation. The five ANM_FULL_VERSION_* names further down hold the same value.
     */
    public static final int RID_INVALID = -1;

    /**
     * Declaration order does not follow value order. 56, 57, 59 and 63 come first, then 64–66,
     * then 60, 62 and 61 before the run from 67 upward, so read each value rather than infer it
     * from its position.
     */
    static final public int ANM_LOADING_SCREEN_BG = 56;

	static final public int ANM_LOADING_SCREEN = 57;

	static final public int ANM_HUD_POWER_BG = 59;

	static final public int ANM_MAP_SCREEN_BG = 63;

	static final public int ANM_TROPHY_SCREEN_FX_BIG = 64;

	static final public int ANM_TROPHY_SCREEN_OUTLINES_BIG = 65;

	static final public int ANM_TROPHY_SCREEN_TROPHIES_BIG = 66;

	static final public int ANM_CHALLENGE_CARD_BIG_SHADOW = 60;

	static final public int ANM_SCORECARD_BG2 = 62;

	static final public int ANM_CHALLENGE_SCREEN_LOGOS = 61;

	/**
	 * From here down to ANM_TROPHY_SCREEN_PUSH the values rise by one per line, 67 through 130
	 * with no gaps. Each name's value is therefore 67 plus its position in this run;
	 * ANM_BUTTON_PLAY, fourth in the run, is 67 + 3 = 70.
	 */
	static final public int ANM_TUTORIAL_BOX = 67;

	static final public int ANM_CHALLENGE_CARD_BIG = 68;

	static final public int ANM_BUTTON_MAINMENU2 = 69;

	static final public int ANM_BUTTON_PLAY = 70;

	static final public int ANM_CHARACTER_SELECT_FEMALE = 71;

	static final public int ANM_CHARACTER_SELECT_MALE = 72;

	static final public int ANM_TEXTBOX_FRAME = 73;

	static final public int ANM_LOADING_BAR_FILL = 74;

	static final public int ANM_LOADING_BAR_FRAME = 75;

	static final public int ANM_LOGO = 76;

	static final public int ANM_TUTORIAL_TEXT_BOX = 77;

	static final public int ANM_NOTIFICATION_ICON = 78;

	static final public int ANM_CARD_LOCKED_IMAGE = 79;

	static final public int ANM_CHALLENGE_CARD_LOCK = 80;

	static final public int ANM_CHALLENGE_CARD_LOCK2 = 81;

	static final public int ANM_WHITE_FX_CIRCLE = 82;

	static final public int ANM_SCORECARD_1ST_ROW2 = 83;

	static final public int ANM_SCORECARD_2ND_ROW2 = 84;

	static final public int ANM_SCORECARD_3RD_ROW2 = 85;

	static final public int ANM_SCORECARD_HIGHLIGHT = 86;

	static final public int ANM_PAUSE_BUTTON = 87;

	static final public int ANM_MAINMENU_PREMIUM_UPSELL = 88;

	static final public int ANM_FULL_VERSION_STAR = 89;

	static final public int ANM_BUTTON_MAINMENU = 90;

	static final public int ANM_MAINMENU_LAYOUT = 91;

	static final public int ANM_BUTTON_TEXTBOX = 92;

	static final public int ANM_FINAL_SCORE_NUMBERS = 93;

	static final public int ANM_MINIGOLF_SCORECARD_LAYOUT = 94;

	static final public int ANM_MAP_SCREEN_LAYOUT = 95;

	static final public int ANM_MAP_SCREEN_CHALLENGE_CARD_BIG = 96;

	static final public int ANM_MAP_SCREEN_CHALLENGE_CARD_SMALL = 97;

	static final public int ANM_CHALLENGE_CARD_SMALL = 98;

	static final public int ANM_CHALLENGE_CARD_BIG_NUMBERS = 99;

	static final public int ANM_CHALLENGE_CARD_SMALL_BOTTOM = 100;

	static final public int ANM_CHALLENGE_CARD_SMALL_SHADOW = 101;

	static final public int ANM_CHALLENGE_CARD_SMALL_NUMBERS = 102;

	static final public int ANM_SCORECARD_1ST_ROW = 103;

	static final public int ANM_SCORECARD_2ND_ROW = 104;

	static final public int ANM_SCORECARD_3RD_ROW = 105;

	static final public int ANM_SCORECARD_BG = 106;

	static final public int ANM_HUD_BALL = 107;

	static final public int ANM_HUD_BALL_HOLSTER = 108;

	static final public int ANM_HUD_CLOCK_BG = 109;

	static final public int ANM_HUD_PAR = 110;

	static final public int ANM_HUD_PLAYER1 = 111;

	static final public int ANM_HUD_PLAYER2 = 112;

	static final public int ANM_HUD_SHOT = 113;

	static final public int ANM_HUD_SHOT_NUMBERS = 114;

	static final public int ANM_CHARACTER_SELECTION_LAYOUT = 115;

	static final public int ANM_HUD_STAR_FX = 116;

	static final public int ANM_SCROLL_BAR_BG = 117;

	static final public int ANM_SCROLL_BAR_HANDLE = 118;

	static final public int ANM_SCORECARD_STAR = 119;

	/**
	 * LAYOUT2 and its _BACK variant take 120 and 121, far from ANM_MINIGOLF_SCORECARD_LAYOUT's 94.
	 * The same holds for the *_ROW2 names (83–85) against the *_ROW names (103–105), so names
	 * sharing a stem are not grouped by value.
	 */
	static final public int ANM_MINIGOLF_SCORECARD_LAYOUT2 = 120;

	static final public int ANM_MINIGOLF_SCORECARD_LAYOUT2_BACK = 121;

	static final public int ANM_TROPHY_SCREEN_LAYOUT = 122;

	static final public int ANM_CHALLENGE_BONUS_COMPLETE = 123;

	static final public int ANM_CHALLENGE_BONUS_COMPLETE_BIG = 124;

	static final public int ANM_HUD_POWER_LAYOUT = 125;

	static final public int ANM_HUD_POWER_NUMBERS = 126;

	static final public int ANM_HUD_POWER_TEXT = 127;

	static final public int ANM_HUD_PAR_NUMBERS = 128;

	static final public int ANM_HUD_CLOCK_NUMBERS = 129;

	/**
	 * 130 is the largest value any name in this class holds, and TOTAL_NUMBER_OF_ANIMATIONS below
	 * equals 130 plus one.
	 */
	static final public int ANM_TROPHY_SCREEN_PUSH = 130;

	/**
	 * Four themes of seven images each take the consecutive values 28 to 55, so THEMEt_IMAGEi
	 * equals 28 + (t − 1) × 7 + (i − 1). For example, THEME3_IMAGE5 is 28 + 14 + 4 = 46.
	 */
	static final public int ANM_THEME1_IMAGE1 = 28;

	static final public int ANM_THEME1_IMAGE2 = 29;

	static final public int ANM_THEME1_IMAGE3 = 30;

	static final public int ANM_THEME1_IMAGE4 = 31;

	static final public int ANM_THEME1_IMAGE5 = 32;

	static final public int ANM_THEME1_IMAGE6 = 33;

	static final public int ANM_THEME1_IMAGE7 = 34;

	static final public int ANM_THEME2_IMAGE1 = 35;

	static final public int ANM_THEME2_IMAGE2 = 36;

	static final public int ANM_THEME2_IMAGE3 = 37;

	static final public int ANM_THEME2_IMAGE4 = 38;

	static final public int ANM_THEME2_IMAGE5 = 39;

	static final public int ANM_THEME2_IMAGE6 = 40;

	static final public int ANM_THEME2_IMAGE7 = 41;

	static final public int ANM_THEME3_IMAGE1 = 42;

	static final public int ANM_THEME3_IMAGE2 = 43;

	static final public int ANM_THEME3_IMAGE3 = 44;

	static final public int ANM_THEME3_IMAGE4 = 45;

	static final public int ANM_THEME3_IMAGE5 = 46;

	static final public int ANM_THEME3_IMAGE6 = 47;

	static final public int ANM_THEME3_IMAGE7 = 48;

	/**
	 * Theme 4 ends the block at 55 (28 + 3 × 7 + 6), directly below ANM_LOADING_SCREEN_BG's 56.
	 */
	static final public int ANM_THEME4_IMAGE1 = 49;

	static final public int ANM_THEME4_IMAGE2 = 50;

	static final public int ANM_THEME4_IMAGE3 = 51;

	static final public int ANM_THEME4_IMAGE4 = 52;

	static final public int ANM_THEME4_IMAGE5 = 53;

	static final public int ANM_THEME4_IMAGE6 = 54;

	static final public int ANM_THEME4_IMAGE7 = 55;



	/**
	 * The small images use the same layout starting at 0, so each small ID is exactly 28 below the
	 * full-size image with the same theme and number. For example, THEME3_SMALL_IMAGE5 is 46 − 28
	 * = 18.
	 */
	static final public int ANM_THEME1_SMALL_IMAGE1 = 0;

	static final public int ANM_THEME1_SMALL_IMAGE2 = 1;

	static final public int ANM_THEME1_SMALL_IMAGE3 = 2;

	static final public int ANM_THEME1_SMALL_IMAGE4 = 3;

	static final public int ANM_THEME1_SMALL_IMAGE5 = 4;

	static final public int ANM_THEME1_SMALL_IMAGE6 = 5;

	static final public int ANM_THEME1_SMALL_IMAGE7 = 6;

	static final public int ANM_THEME2_SMALL_IMAGE1 = 7;

	static final public int ANM_THEME2_SMALL_IMAGE2 = 8;

	static final public int ANM_THEME2_SMALL_IMAGE3 = 9;

	static final public int ANM_THEME2_SMALL_IMAGE4 = 10;

	static final public int ANM_THEME2_SMALL_IMAGE5 = 11;

	static final public int ANM_THEME2_SMALL_IMAGE6 = 12;

	static final public int ANM_THEME2_SMALL_IMAGE7 = 13;

	static final public int ANM_THEME3_SMALL_IMAGE1 = 14;

	static final public int ANM_THEME3_SMALL_IMAGE2 = 15;

	static final public int ANM_THEME3_SMALL_IMAGE3 = 16;

	static final public int ANM_THEME3_SMALL_IMAGE4 = 17;

	static final public int ANM_THEME3_SMALL_IMAGE5 = 18;

	static final public int ANM_THEME3_SMALL_IMAGE6 = 19;

	static final public int ANM_THEME3_SMALL_IMAGE7 = 20;

	/**
	 * Theme 4's small images run from 21 to 27, ending just below ANM_THEME1_IMAGE1's 28, so the
	 * small and full-size blocks fill 0 to 55 without overlap.
	 */
	static final public int ANM_THEME4_SMALL_IMAGE1 = 21;

	static final public int ANM_THEME4_SMALL_IMAGE2 = 22;

	static final public int ANM_THEME4_SMALL_IMAGE3 = 23;

	static final public int ANM_THEME4_SMALL_IMAGE4 = 24;

	static final public int ANM_THEME4_SMALL_IMAGE5 = 25;

	static final public int ANM_THEME4_SMALL_IMAGE6 = 26;

	static final public int ANM_THEME4_SMALL_IMAGE7 = 27;

	/**
	 * All five language entries hold -1, equal to RID_INVALID, and none takes a slot in the 0–130
	 * range. A comparison against RID_INVALID matches each of them.
	 */
	static final public int ANM_FULL_VERSION_ENG = -1;
    static final public int ANM_FULL_VERSION_FR = -1;
    static final public int ANM_FULL_VERSION_ES = -1;
    static final public int ANM_FULL_VERSION_DE = -1;
    static final public int ANM_FULL_VERSION_IT = -1;

    public static final int TOTAL_NUMBER_OF_PACKED_IMAGES = 10;

    /**
     * Equals the largest named value, 130, plus one. An array of this length therefore has an
     * index for every non-negative ID in the class, including 58, which no name holds.
     */
    public static final int TOTAL_NUMBER_OF_ANIMATIONS =					131;

    // Flat table, read in consecutive pairs.
    public static final int[] RESOURCE_IMAGE_INDICES =
	{
			499, 152,
			498, 151,
			497, 150,
			496, 149,
			495, 148,
			494, 147,
			493, 146,
			492, 145,
			483, 144,
			482, 59,
			481, 58,
			480, 57,
			479, 56,
			812, 290,
			811, 66,
			810, 65,
			809, 63,
			808, 62,
			807, 61,
			806, 60,
			805, 268,
			804, 267,
			803, 266,
			802, 265,
			801, 264,
			800, 263,
			799, 262,
			798, 261,
			797, 260,
			796, 259,
			795, 258,
			794, 257,
			793, 256,
			792, 255,
			791, 254,
			790, 253,
			789, 64,
			788, 251,
			787, 252,
			786, 90,
			785, 89,
			784, 88,
			783, 87,
			782, 86,
			781, 85,
			780, 84,
			779, 83,
			778, 82,
			777, 81,
			776, 80,
			775, 79,
			774, 78,
			773, 77,
			772, 76,
			756, 249,
			755, 248,
			754, 247,
			753, 246,
			750, 143,
			749, 142,
			748, 141,
			747, 140,
			746, 139,
			745, 138,
			744, 137,
			743, 136,
			742, 135,
			741, 134,
			740, 250,
			739, 73,
			737, 245,
			736, 244,
			735, 243,
			734, 242,
			733, 241,
			732, 240,
			731, 239,
			730, 238,
			729, 237,
			728, 236,
			727, 235,
			726, 234,
			725, 233,
			724, 232,
			723, 231,
			722, 230,
			721, 229,
			720, 228,
			719, 227,
			718, 226,
			717, 225,
			716, 224,
			715, 223,
			714, 222,
			713, 221,
			712, 278,
			711, 277,
			710, 276,
			709, 275,
			708, 274,
			707, 273,
			706, 272,
			705, 271,
			704, 270,
			703, 269,
			702, 220,
			701, 289,
			700, 288,
			699, 287,
			698, 286,
			697, 285,
			696, 284,
			695, 283,
			694, 282,
			693, 281,
			692, 280,
			691, 279,
			690, 219,
			689, 218,
			688, 217,
			687, 216,
			686, 215,
			685, 214,
			684, 213,
			683, 212,
			682, 211,
			681, 210,
			680, 209,
			677, 208,
			676, 207,
			675, 206,
			674, 205,
			673, 204,
			672, 203,
			671, 202,
			670, 201,
			669, 200,
			668, 199,
			667, 198,
			666, 197,
			665, 196,
			664, 195,
			663, 194,
			662, 193,
			661, 192,
			660, 191,
			655, 27,
			654, 26,
			653, 25,
			652, 24,
			651, 23,
			650, 22,
			649, 21,
			648, 20,
			647, 19,
			646, 18,
			645, 17,
			644, 16,
			643, 15,
			642, 14,
			641, 13,
			640, 12,
			639, 11,
			638, 10,
			637, 9,
			636, 8,
			635, 7,
			634, 6,
			633, 5,
			632, 4,
			631, 3,
			630, 2,
			629, 1,
			628, 0,
			627, 55,
			626, 54,
			625, 53,
			624, 52,
			623, 51,
			622, 50,
			621, 49,
			620, 48,
			619, 47,
			618, 46,
			617, 45,
			616, 44,
			615, 43,
			614, 42,
			613, 41,
			612, 40,
			611, 39,
			610, 38,
			609, 37,
			608, 36,
			607, 35,
			606, 34,
			605, 33,
			604, 32,
			603, 31,
			602, 30,
			601, 29,
			600, 28,
			599, 190,
			598, 189,
			597, 188,
			596, 187,
			595, 186,
			594, 185,
			593, 184,
			592, 183,
			591, 182,
			590, 181,
			589, 180,
			588, 179,
			587, 178,
			586, 171,
			585, 177,
			584, 176,
			583, 175,
			582, 174,
			581, 173,
			580, 172,
			579, 95,
			577, 72,
			576, 71,
			575, 70,
			574, 69,
			573, 68,
			572, 67,
			571, 75,
			570, 74,
			569, 170,
			568, 169,
			567, 168,
			566, 167,
			565, 166,
			564, 165,
			563, 164,
			562, 163,
			561, 162,
			560, 161,
			559, 160,
			558, 159,
			557, 158,
			546, 120,
			545, 119,
			544, 118,
			543, 117,
			542, 116,
			541, 115,
			540, 114,
			539, 113,
			538, 112,
			537, 111,
			536, 110,
			535, 109,
			534, 108,
			533, 133,
			532, 132,
			531, 131,
			530, 130,
			529, 129,
			528, 94,
			527, 93,
			526, 92,
			525, 91,
			524, 128,
			523, 127,
			522, 126,
			521, 125,
			520, 124,
			519, 123,
			518, 122,
			517, 121,
			516, 107,
			515, 106,
			514, 105,
			513, 104,
			512, 103,
			511, 102,
			510, 101,
			509, 100,
			508, 99,
			507, 98,
			506, 97,
			505, 96,
			504, 157,
			503, 156,
			502, 155,
			501, 154,
			500, 153,
	};
}
