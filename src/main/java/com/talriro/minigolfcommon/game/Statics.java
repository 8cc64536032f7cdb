/*
 * Holds the whole build and device configuration for the game package as one table of static
 * values: feature switches, implementation names, build settings, layout sizes, colors, key codes,
 * sound format codes and font parameters. There are no methods and no state changes here; other
 * code in the package reads the fields directly as Statics.NAME, and because the class is
 * package-private, code outside com.talriro.minigolfcommon.game cannot reach them. The int fields
 * are compile-time constants, while the Boolean flags and the String settings are real fields read
 * at run time.
 */
package com.talriro.minigolfcommon.game;

/**
 * Every member is static, so callers never need an instance; the implicit no-argument constructor
 * is the only one and nothing here calls it.
 */
class Statics {

    /**
     * Unlike the flags, the String settings such as this one are neither final nor public, so any
     * class in the package may reassign them, and every later read sees the new text because
     * nothing is copied into readers at compile time.
     */
    static String VERSION_NO = "1.7";
    /**
     * Each flag is a boxed Boolean, not a primitive boolean, so it is not a constant variable: a
     * test such as if (Statics.DEBUG) unboxes the object at run time and the guarded code stays in
     * the class file even when the flag is false. Autoboxing a boolean always yields the shared
     * Boolean.TRUE or Boolean.FALSE object, so == between two flags compares their values, and
     * since each flag is initialized here none is null and unboxing cannot throw.
     */
    static public final Boolean KINDLE_FIRE_DEVICE = false;
    static public final Boolean ENABLE_DAVINCI_ICONS = true;
    static public final Boolean ENABLE_TITLE_BARS = true;
    static public final Boolean ENABLE_TICKER_TAPE = false;
    static public final Boolean ENABLE_ICONS = true;
    static public final Boolean ENABLE_ITEM_SCROLLING = true;
    static public final Boolean ENABLE_SMOOTH_TEXT_SCROLLING = true;
    static public final Boolean ENABLE_CUSTOM_TITLE_BAR_BACKGROUND = true;
    static public final Boolean ENABLE_CUSTOM_BACKGROUND = false;
    static public final Boolean ENABLE_TITLE_BAR_GRADIENT = false;
    static public final Boolean ENABLE_BACKGROUND_GRADIENT = true;
    static public final Boolean ENABLE_INPUT_ITEMS = true;
    static public final Boolean ENABLE_SLIDER_ITEMS = true;
    static public final Boolean ENABLE_TABLE_ITEMS = true;
    public static final Boolean PREVIEW = false;
    public static final Boolean USE_MAIN_LOGO = true;
    public static final Boolean USE_MIDP2_TRANSFORMATIONS = false;
    public static final Boolean USE_NOKIAUI_TRANSFORMATIONS = false;
    public static final Boolean USE_SOUNDS_IN_NETWORK_OPTIONS = false;
    public static final Boolean SOUND_PAUSE_RESUME_SUPPORT = true;
    /**
     * The value is the four-letter text "null", not a null reference, so a test like value == null
     * is false; treating it as unset needs "null".equals(value). The same holds for every other
     * String setting here that holds "null".
     */
    static String DAVINCI_REDUCED_COLORS_FOLDER = "null";
    public static final Boolean PP_DEBUG_VERBOSE = false;
    public static final Boolean DEBUG = false;
    public static final Boolean DEBUG_VERBOSE = false;
    public static final Boolean DEBUG_EXCEPTIONS = false;
    public static final Boolean DEBUG_ASSERTIONS = false;
    public static final Boolean DEBUG_USE_RECORD_STORE = false;
    public static final Boolean DEBUG_PROFILER = false;
    public static final Boolean USE_HIGHSCORES = false;
    public static final Boolean LOWEST_SCORE_IS_THE_BEST = false;
    /**
     * The id is kept as text, not a number; Integer.parseInt on it gives 1014, and comparing it
     * with another id needs equals, not ==.
     */
    static String APPLICATION_ID = "1014";
    public static final Boolean IPHONE_LITE_VERSION = false;
    public static final Boolean REMOVE_FROM_TRANSX = false;
    public static final Boolean LOAD_TRACKS_DIRECTLY = false;
    public static final Boolean ENABLE_MULTIPLAYER = false;
    public static final Boolean IPHONE_DEMO_VERSION = false;
    public static final Boolean USE_CHEATS = false;
    public static final Boolean SOFT_KEY_MARGIN_ONLY_HORIZONTAL = false;
    static String MASTER_PROFILE = "null";
    public static final Boolean USE_AFFINE_TEXTURE_3D = false;
    public static final Boolean USE_GROUPING_3D = true;
    public static final Boolean USE_LINEAR_FILTERING_3D = false;
    public static final Boolean HAS_SPRITE_BUG_3D = false;
    public static final Boolean USE_MULTI_TEXTURE_3D = false;
    public static final Boolean FIX_MBX_CHIP_3D_HEAP_BUG = false;
    public static final Boolean USE_TRUE_3D_BACKGROUND = false;
    public static final Boolean FIX_FREE_3D_WORLD = false;
    public static final Boolean USE_16BIT_M3G_RESOURCES = false;
    public static final Boolean USE_MIDP2 = true;
    public static final Boolean USE_NOKIA_UI_API = false;
    public static final Boolean USE_SPRINT_API = false;
    public static final Boolean USE_DOJA_API = false;
    /**
     * The USED_*_IMPLEMENTATION settings pick an implementation by name as plain text; "none" is
     * an ordinary string like the others, so any choice made from them has to compare text with
     * equals rather than test for null.
     */
    static String USED_SOUND_IMPLEMENTATION = "MMAPISound";
    static String USED_CANVAS_IMPLEMENTATION = "MIDP2TouchScreenCanvas";
    static String USED_VIBRA_IMPLEMENTATION = "EmptyVibra";
    static String USED_BACKLIGHT_IMPLEMENTATION = "none";
    static String USED_RESOURCE_IMPLEMENTATION = "Resource";
    static String USED_RECORDSTORE_IMPLEMENTATION = "FileSystem";
    static String USED_GRAPHICS_IMPLEMENTATION = "none";
    /**
     * Separate from KEYPAD_TYPE further down, which resolves to KEYPAD_NO_NUMBERS, 4; changing
     * this text does not change that number or the reverse.
     */
    static String USED_KEY_IMPLEMENTATION = "KeypadNoNumbers";
    static String USED_FONT_IMPLEMENTATION = "none";
    public static final Boolean USE_HIGH_SCORE_MANAGER = false;// Use special high score manager.
    public static final Boolean USE_LICENSE_MANAGER = false;
    public static final Boolean USE_TELL_A_FRIEND = false;
    public static final Boolean USE_SAMSUNG_SMS = false;
    public static final Boolean USE_SIEMENS_SMS = false;
    public static final Boolean USE_SHORT_SMS_MESSAGE = false;
    public static final Boolean USE_THREAD_FOR_SMS = false;
    public static final Boolean SUPPORTS_MMS_MESSAGES = false;
    public static final Boolean USE_MMS_MESSAGES = false;
    public static final Boolean USE_THREAD_FOR_MMS = false;
    public static final Boolean USE_GET_MORE_GAMES = true;
    public static final Boolean USE_GMG_MULTI_LINK_FLOW = false;
    public static final Boolean USE_LINK_IMAGES_IN_GMG = false;
    public static final Boolean USE_MOBILE_LEAGUE = false;
    public static final Boolean USE_HYBRID_HIGHSCORES = true;
    public static final Boolean USE_SPRINT_HIGHSCORES = false;
    public static final Boolean USE_3UK_HIGHSCORES_WRAPPER = false;
    public static final Boolean USE_VODAFONE_TRIAL = false;
    public static final Boolean HIDE_CANVAS_IN_MOBILE_LEAGUE = false;
    public static final Boolean HIDE_CANVAS_ON_PLATFORM_REQUEST = false;
    public static final Boolean REMOVE_DISPLAYABLE_IN_NETWORK_COMMUNICATIONS = false;
    public static final Boolean REMOVE_DISPLAYABLE_FULLY = false;
    public static final Boolean MINIMIZE_ON_SYS_NOTIFICATION = false;
    public static final Boolean USE_CUSTOM_DATA_INPUT_STREAM = false;
    public static final Boolean USE_PLATFORM_REQUEST = true;
    public static final Boolean EXIT_ON_PLATFORM_REQUEST = true;
    public static final Boolean PAUSE_ON_PLATFORM_REQUEST = false;
    public static final Boolean USE_THREAD_FOR_PLATFORM_REQUEST = false;
    public static final Boolean CONNECTION_KEEPALIVE = false;
    public static final Boolean SLEEP_IN_ML_LOGIC_UPDATE = false;
    public static final Boolean FREE_MENUS_IN_NETWORK_COMPONENTS = true;// For example Main menu gets removed in network connections
    public static final Boolean DYNAMIC_APP_NAME_AND_ID = false;
    public static final Boolean USE_FREE_TRIAL = false;
    public static final Boolean USE_HYBRID_FREE_TRIAL = true;
    public static final Boolean USE_MENU_ITEM_FOR_HIGH_SCORE_MANAGER = true;
    public static final Boolean USE_MENU_ITEM_FOR_LICENSE_MANAGER = false;
    public static final Boolean LICENSE_MANAGER_MENU_ITEM_ON_TOP = false;    
    public static final Boolean USE_TIMER_FOR_LICENSE_MANAGER = false;
    public static final Boolean ENABLE_SETTING_RECORD_STORE_READ_ONLY = false;
    public static final Boolean USE_UNLOCKABLE_TRIAL = false;
    public static final Boolean USE_GAME_SERVER = false;    
    public static final Boolean USE_NETWORK = true;
    public static final Boolean USE_GAME_COMMUNITY_BLOCKING_CALLS = true;
    public static final Boolean USE_INGAME_ADVERTISING = false;    
    public static final Boolean SLEEP_AFTER_PLATFORM_REQUEST = false;    
    public static final Boolean USE_NETWORK_USAGE_TERMS = false;
    public static final Boolean USE_GMG_LINK_ASSETS = false;
    public static final Boolean USE_SONYERICSSON_EMBED = false;
    public static final Boolean USE_CHOCOLATE_CLUB = false;
    public static final Boolean USE_PACKAGER_DROPPABLE_CONTENT = false;    
    public static final Boolean USE_CALL_SERIALLY = false;
    public static final Boolean CLOSE_MAIN_LOOP_ON_PAUSE = false;    
    public static final Boolean DISABLE_MAIN_LOOP_PAUSING = false;
    public static final Boolean DISABLE_HIDE_NOTIFY_PAUSE = false;
    public static final Boolean SKIP_FIRST_HIDE_NOTIFY_PAUSE = false;
    public static final Boolean FORCE_RESUMING_ON_SHOW_NOTIFY = false;
    public static final Boolean PAUSE_ON_SHOW_NOTIFY = false;// Usually not needed when resume forcing is used
    public static final Boolean USE_YIELD_TO_INTERRUPT = false;
    public static final Boolean IGNORE_END_OF_MEDIA_EVENTS = false;
    public static final Boolean USE_MANUAL_PAUSE = false;// Background updating is skipped when this is on
    public static final Boolean FIX_BROKEN_CLOCK_ON_MANUAL_PAUSE = false;
    public static final Boolean SKIP_LOOP_AFTER_KEY_EVENT = false;
    public static final Boolean SYNCHRONIZED_CALL_SERIALLY = false;
    public static final Boolean BUFFER_KEY_AND_APP_EVENTS = false;
    public static final Boolean USE_BLACKBERRY_PHONE_LISTENER = false;
    public static final Boolean USE_SOUND = true;
    public static final Boolean USE_SOUND_EFFECTS = true;
    public static final Boolean PLAY_MUSIC_AND_EFFECTS_SIMULTANEOUSLY = true;
    public static final Boolean SOUND_LOOPING_BUG = false;
    public static final Boolean USE_SOUND_DURATION_FOR_LOOPING = false;
    public static final Boolean PLAY_EMPTY_SOUND_TO_STOP = false;
    public static final Boolean PLAY_EMPTY_MIDI_AT_PAUSE = false;
    public static final Boolean VOLUME_CONTROL_PROBLEMS = false;
    public static final Boolean STOP_SOUND_ON_PAUSE = true;
    public static final Boolean STOP_SOUND_INSTEAD_OF_PAUSE_SOUND = false;
    public static final Boolean STOP_SOUND_ON_RESUME = false;
    public static final Boolean PRELOAD_SOUNDS = true;
    public static final Boolean PREFETCH_SOUNDS_ON_LOADING = false;
    public static final Boolean USE_INGAME_VOLUME_CONTROL = false;
    public static final Boolean TRIVIAL_RECORDSTORE_ACT = false;
    static final public Boolean STOP_ON_EVENT = false;
    public static final Boolean WAIT_ON_UPDATE = false;
    public static final Boolean DELAY_SOUNDS_ON_RESUME = false;    
    public static final Boolean SKIP_SIMULTANEOUS_SOUND_EFFECTS = false;
    public static final Boolean SKIP_SOUNDS_AFTER_PAUSE_UNTIL_KEY_PRESS = false;
    public static final Boolean CALL_GET_DURATION_WHILE_PLAYING_MUSIC = false;
    public static final Boolean PLAY_SIMULTANEOUS_SOUND_EFFECTS = false;
    public static final Boolean USE_SOUND_MUTED_NOTIFICATION_SCREEN = false;
    /**
     * The SUPPORTS_SOUND_* flags and the USE_SOUND_* flags after them are independent fields: for
     * rate, master volume and channel volume the support flag is true and the use flag false, so a
     * check that needs a control both supported and enabled must test both flags.
     */
    public static final Boolean SUPPORTS_SOUND_RATE_CONTROL = true;
    public static final Boolean SUPPORTS_SOUND_MASTER_VOLUME_CONTROL = true;
    public static final Boolean SUPPORTS_SOUND_CHANNEL_VOLUME_CONTROL = true;
    public static final Boolean USE_SOUND_RATE_CONTROL = false;
    public static final Boolean USE_SOUND_MASTER_VOLUME_CONTROL = false;
    public static final Boolean USE_SOUND_CHANNEL_VOLUME_CONTROL = false;
    public static final Boolean SET_SOUND_CONTROLS_ON_EVERY_LOOP = false;
    public static final Boolean USE_BACKLIGHT = false;
    public static final Boolean USE_VIBRA = false;
    public static final Boolean USE_MOUSE_POINTER_IMAGE = false;
    public static final Boolean USE_J2SE = false;
    public static final Boolean USE_CONTROLLER = true;
    public static final Boolean USE_MAIN_MENU_ITEM_FOR_CONTROLLER = false;
    public static final Boolean USE_SETTINGS_MENU_SWITCH_ITEM_FOR_CONTROLLER = true;
    public static final Boolean SUPPORTS_BLUETOOTH = false;
    public static final Boolean SUPPORTS_ACCELEROMETER = false;
    public static final Boolean USE_ACCELEROMETER = false;
    static String MIDLET_ICON = "16x16x12";
    static String MIDLET_ICON_FILE_NAME = "icon.png";
    public static final Boolean USE_DYNAMIC_LANGUAGE_CHANGE = true;
    public static final Boolean RESOURCE_STREAM_MEMORY_LEAK = false;
    public static final Boolean DISABLE_FREE_IMAGE_RESOURCES = false;
    public static final Boolean RESOURCE_CACHING = false;
    public static final Boolean IMAGE_CACHING = false;
    public static final Boolean TEXT_CACHING = false;
    public static final Boolean KEEP_SOUND_FILE_EXTENSIONS = true;
    public static final Boolean KEEP_IMAGE_FILE_EXTENSIONS = false;
    public static final Boolean USE_DAVINCI_PNG_FORMAT = false;
    public static final Boolean DAVINCI_HEAP_LOADING = true;
    static String DAVINCI_COLOR_CORRECTION = "null";
    static String USE_DAVINCI_IMAGE_FORMAT = "PNG";
    public static final Boolean DAVINCI_PACK_IMAGES = false;
    public static final Boolean USE_ALPHA_IMAGES = true;
    public static final Boolean DO_GC_IN_EVERY_LOOP = false;
    public static final Boolean SLOW_RECORD_STORE_HANDLING = false;
    public static final Boolean USE_OPTIMIZED_TEXT_PACKING = false;
    public static final Boolean USE_REAL_SCREEN_SIZE = true;
    public static final Boolean USE_LETTER_BOX = false;
    public static final Boolean USE_CHANGING_SCREEN_SIZE = false;
    /**
     * Kept as one comma-separated string; splitting at the comma and parsing gives 120 and 130. It
     * is not derived from REAL_SCREEN_WIDTH or REAL_SCREEN_HEIGHT, so the two can differ.
     */
    static String RESOLUTION = "120,130";
    public static final Boolean USE_ROTATING_SCREEN = false;
    public static final Boolean LANDSCAPE_MODE_NOT_SUPPORTED = false;
    public static final Boolean REAL_WIDTH_HEIGHT_AT_PORTRAITSCREEN = false;
    public static final Boolean PORTRAIT_MODE_NOT_SUPPORTED = false;
    public static final Boolean USE_DOUBLE_BUFFERING = false;
    public static final Boolean USE_GRAPHICAL_FONT = true;
    public static final Boolean FORCE_REDRAW = false;
    public static final Boolean DISABLE_DRAWING_OUTSIDE_VIEWPORT = false;
    public static final Boolean KEYPRESS_STARVATION_FIX = false;
    public static final Boolean SET_FULL_SCREEN_CLIP = false;
    public static final Boolean USE_SET_CLIP = true;
    public static final Boolean USE_DRAW_TO_IMAGE = true;
    public static final Boolean PASSIVE_MATRIX_DISPLAY = false;
    public static final Boolean FORCE_GRAPHICAL_FONT = false;
    public static final Boolean USE_REALTIME_TRANSFORMATIONS_FOR_ALPHA_IMAGES = true;
    public static final Boolean USE_GRADIENT = true;
    public static final Boolean REVERSE_DIGITS_IN_ARABIC_STRINGS = false;
    public static final Boolean REVERSE_PARENTHESES_IN_ARABIC_STRINGS = false;
    public static final Boolean REVERSE_BRACKETS_IN_ARABIC_STRINGS = false;
    public static final Boolean USE_SYSTEM_INPUT = false;
    public static final Boolean USE_TOUCH_SCREEN = true;
    public static final Boolean USE_VOLUME_CONTROL_KEYS = false;
    public static final Boolean USE_EXIT_CONFIRMATION = true;
    public static final Boolean ENABLE_USER_NAME_INPUT = false;
    public static final Boolean ENABLE_NUMERIC_INPUT = false;
    public static final Boolean ENABLE_PHONENUMBER_INPUT = false;
    public static final Boolean ENABLE_TEXT_INPUT = false;
    public static final Boolean ENABLE_LOCALIZED_TEXT_INPUT = false;
    public static final Boolean USE_CHEAT_CODE = true;
    public static final Boolean USE_ZEEMOTE = false;
    public static final Boolean SUPPORTS_FULL_TOUCH = false;
    public static final Boolean USE_VIRTUAL_KEYPAD = false;
    public static final Boolean USE_SHORT_SOFTKEY_LABELS = false;
    public static final Boolean USE_SHORT_SK_GREEK_AS_ENGLISH = false;
    public static final Boolean NEGATIVE_SOFTKEY_NOT_VISIBLE = false;
    public static final Boolean DELAY_ON_SETTING_SOFTKEYS = true;
    public static final Boolean SOFTKEY_REMOVAL_FIX = false;
    public static final Boolean SOFTKEY_EVENT_ON_KEY_RELEASED = false;
    public static final Boolean USE_GRAPHICAL_FONT_FOR_SOFTKEYS = false;
    public static final Boolean USE_LEFT_SK_AS_DEFAULT = true;
    public static final Boolean DRAW_SOFTKEY_ICON = false;
    public static final Boolean FIX_SK_PLACEMENT_USING_EMPTY_SK = false;
    public static final Boolean PAD_SOFTKEY_WITH_BLANK = false;
    public static final Boolean USE_BACK_KEY_FUNCTIONALITY = false;
    public static final Boolean USE_CLEAR_KEY_FUNCTIONALITY = false;
    public static final Boolean USE_MIDDLE_SOFTKEY = false;
    public static final Boolean USE_SE_RETURN_KEY = false;
    public static final Boolean REVERSE_SOFTKEYS_IN_SYSTEM_COMPONENTS = false;
    static String MIDP_PROFILE = "MIDP-2.0";
    static String CLDC_PROFILE = "CLDC-1.1";
    static String OBFUSCATOR = "proguard";
    static String OBFUSCATOR_OPTIONS = "-keepclasseswithmembers public class * extends DChocMIDlet; -overloadaggressively; -dontusemixedcaseclassnames; -allowaccessmodification; -defaultpackage";
    static String COMPRESSOR = "none";
    /**
     * Entries are separated by semicolons; splitting the text gives eight jar names.
     */
    static String CLASSPATH = "rt.jar;MicrojocsEmu.jar;lwjgl.jar;lwjgl_util.jar;cldcapi10.jar;midpapi20.jar;mmapi.jar;wma11.jar";
    static String PACKAGER_PROFILE = "null";
    static String BUILD_TARGET = "1.4";
    /**
     * Language codes joined by hyphens; splitting at '-' gives five entries: en, fr, it, de and
     * es.
     */
    static String BUILD_LANGUAGES = "en-fr-it-de-es";
    static public final Boolean PACK_MIDLET_SUITE = true;
    static String BUILD_OPTIONS = "null";
    static public final Boolean DEBUG_TOOLKIT = false;
    static public final Boolean USE_ALTERNATE_MIDLET_NAME_IN_PACKAGER = false;
    static public final Boolean SKIP_OBFUSCATION = false;// This flag will disable obfuscation
    static public final Boolean USE_LOADING_BAR_FOR_RECORD_STORE = false;
    static public final Boolean SLEEP_DURING_INTRO_LOADING = true;

    /**
     * From here every field is a static final int with a constant initializer. The compiler copies
     * each value into the class that reads it, so a changed value reaches a reader only after that
     * reader is recompiled, and reading one of these ints does not start initialization of
     * Statics, while reading a Boolean or String field does.
     */
    public static final int SYSTEM_COMPONENT_SLEEP_TIME = 0;
    /**
     * The width of 480 is larger than the height of 320, so the real screen is wider than it is
     * tall; PIXEL_COUNT holds their product as a separate literal.
     */
    public static final int REAL_SCREEN_WIDTH = 480;
    public static final int REAL_SCREEN_HEIGHT = 320;
    public static final int SLEEP_DURING_INTRO_LOADING_MS = 100;// Sleep time between intro images during intro
    /**
     * The alignment codes are plain distinct numbers from 1 to 5, not bit flags: CENTER 5 equals
     * LEFT 4 | BOTTOM 1, so they cannot be combined with | and have to be compared with ==.
     * SOFTKEY_POSITION and both letterbox positions take their values from these codes.
     */
    public static final int CENTER = 5;
    public static final int LEFT = 4;
    public static final int RIGHT = 3;
    public static final int TOP = 2;
    public static final int BOTTOM = 1;
    /**
     * Colors are 24-bit 0xRRGGBB values with no alpha byte; for example 0xB0B0C0 splits into red
     * 176, green 176 and blue 192.
     */
    public static final int TITLE_BAR_COLOR = 0xB0B0C0;
    public static final int TICKER_TAPE_BACKGROUND_COLOR = 0xffff00;
    public static final int TICKER_TAPE_TEXT_COLOR = 0xff0000;
    public static final int TITLE_BAR_COLOR1 = 0x4D92F6;
    public static final int TITLE_BAR_COLOR2 = 0x61AAF9;
    public static final int TITLE_BAR_GRADIENT_COLOR = 0x101020;
    public static final int SELECTED_BACKGROUND_COLOR1 = 0xFFD384;
    public static final int SELECTED_BACKGROUND_COLOR2 = 0xFCBA61;
    public static final int SELECTED_BACKGROUND_COLOR3 = 0xF28726;
    /**
     * Holds the same value as SELECTED_BACKGROUND_COLOR3, 0xF28726, but it is a separate literal,
     * so changing one leaves the other as it is.
     */
    public static final int SELECTED_BACKGROUND_COLOR = 0xF28726;
    public static final int SELECTED_BACKGROUND_EDGE_COLOR = 0xFFFF39;
    public static final int TITLE_BAR_TEXT_COLOR = 0xFFFFFF;
    public static final int TITLE_BAR_BORDER_COLOR = 0xFFFF21;
    /**
     * 0x005D96 is red 0, green 93, blue 150; it is paired with BACKGROUND_GRADIENT_COLOR on the
     * next line, and ENABLE_BACKGROUND_GRADIENT is true while ENABLE_CUSTOM_BACKGROUND is false.
     */
    public static final int BACKGROUND_COLOR = 0x005D96;
    public static final int BACKGROUND_GRADIENT_COLOR = 0x6CBED8;
    public static final int NOT_SELECTED_BACKGROUND_COLOR = 0x4495FD;
    public static final int NOT_SELECTED_BACKGROUND_EDGE_COLOR = 0xE8AB6C;
    public static final int HIGH_PORTRAIT = 1;//Note: This means normal portrait
    /**
     * The screen shape codes run from 1 to 5 but are declared out of numeric order, with SQUARE at
     * 3 between PORTRAIT 2 and LANDSCAPE 4; SCREEN_RATIO further down holds 2.
     */
    public static final int SQUARE = 3;
    public static final int PORTRAIT = 2;
    public static final int LANDSCAPE = 4;
    public static final int WIDE_LANDSCAPE = 5;
    /**
     * MASCOT 1 and M3G 2 share one numbering with NO_3D 0, which is declared a few lines later;
     * USED_3D_API picks M3G, so it resolves to 2.
     */
    public static final int MASCOT = 1;
    public static final int M3G = 2;
    public static final int VIRTUAL_KEY_ICON_WIDTH = 0;
    public static final int VIRTUAL_KEY_ICON_HEIGHT = 0;
    public static final int NO_3D = 0;
    public static final int USED_3D_API = M3G;
    public static final int M3G_DEPTH_OFFSET_3D = 3;// If 3D content is placed inside other 3D content the included content depth must be offseted! Otherways the displaying quality of included content is poor.
    public static final int PERFORMANCE_FLOAT = 0;
    public static final int SCREEN_RATIO = 2;
    /**
     * The referenced constant is declared on the next line. The Statics. prefix makes this forward
     * reference legal, and because the target is a compile-time constant the value here is already
     * 0, not a default; written as a simple name, the line would fail with an illegal forward
     * reference.
     */
    public static final int USED_ACCELEROMETER_CONTROL_SCHEME = Statics.ACCELEROMETER_CONTROL_SCHEME_ANALOG_DIRECTIONS;
    public static final int ACCELEROMETER_CONTROL_SCHEME_ANALOG_DIRECTIONS = 0;
    public static final int ACCELEROMETER_CONTROL_SCHEME_RAW_DATA = 1;
    public static final int ACCELEROMETER_DEVICE_MAX_ANGLE_VALUE = -1;// This one is when device has max tilting direction values defined (-1 => undefined)
    public static final int ACCELEROMETER_ZERO_Y_ANGLE = 0;
    public static final int ACCELEROMETER_ANALOG_RANGE_ANGLE = 45;
    /**
     * Both thresholds hold 200, so the on and off levels coincide.
     */
    public static final int CONTROLLER_THRESHOLD_OFF = 200;
    public static final int CONTROLLER_THRESHOLD_ON = 200;
    public static final int PERFORMANCE_3D = 1000;
    public static final int DCHOC_PERFORMANCE = 1000;
    static public final int TABLE_CELL_X_BORDER = 2;
    static public final int TABLE_CELL_Y_BORDER = 2;
    public static final int ITEM_Y_MARGIN = 3;
    public static final int ITEM_X_MARGIN = 4;
    public static final int ITEM_SPACING = 10;
    public static final int MENU_TOP_MARGIN = 10;
    public static final int SCREEN_X_MARGIN = 6;
    public static final int SCREEN_Y_MARGIN = 6;
    // Demo statics
    public static final int DEMO_TIME_LIMIT = 60;// NOTE: Seconds!
    public static final int DEMO_PLAY_COUNT_LIMIT = 5;
    public static final int MAX_NUMBER_OF_SCORES = 5;
    public static final int MAX_RESOURCE_PACK_SIZE = 500;
    public static final int MAX_TEXT_PACK_SIZE = 100;
    /* Control */
    public static final int KEY_CODE_VOLUME_UP = 0;
    public static final int KEY_CODE_VOLUME_DOWN = 0;
    /**
     * Char literals widen to their character codes: '0' is 48, '2' to '9' are 50 to 57, '*' is 42
     * and '#' is 35. The digit names further down point at these letter-group fields, so
     * KEYCODE_KEY_JKL and KEYCODE_KEY_5 both equal 53.
     */
    public static final int KEYCODE_KEY_WHITESPACE = '0';
    public static final int KEYCODE_KEY_SYMBOL = '*';
    public static final int KEYCODE_KEY_ABC = '2';
    public static final int KEYCODE_KEY_DEF = '3';
    public static final int KEYCODE_KEY_GHI = '4';
    public static final int KEYCODE_KEY_JKL = '5';
    public static final int KEYCODE_KEY_MNO = '6';
    public static final int KEYCODE_KEY_PQRS = '7';
    public static final int KEYCODE_KEY_TUV = '8';
    public static final int KEYCODE_KEY_WXYZ = '9';
    /**
     * '#' is 35, the same value as MIDP_KEY_CODE_POUND and KEYCODE_KEY_POUND, so these names
     * cannot be told apart by value.
     */
    public static final int KEYCODE_KEY_UPPER_CASE = '#';
    /**
     * Equals KEYCODE_KEY_SYMBOL and MIDP_KEY_CODE_STAR, all 42; a single switch can use only one
     * of them as a case label, because duplicate case constants do not compile.
     */
    public static final int KEYCODE_KEY_STAR = '*';
    public static final int USED_CONTROLLER = 2;
    /**
     * This forward reference is resolved the same way, through the Statics. prefix, to
     * KEYPAD_NO_NUMBERS, 4.
     */
    public static final int KEYPAD_TYPE = Statics.KEYPAD_NO_NUMBERS;
    /**
     * The keypad kinds take the distinct values 1 to 7, so a keypad value equals exactly one of
     * these names.
     */
    public static final int KEYPAD_STANDARD = 1;
    public static final int KEYPAD_3650 = 2;
    public static final int KEYPAD_7600 = 3;
    public static final int KEYPAD_NO_NUMBERS = 4;
    public static final int KEYPAD_BLACKBERRY = 5;
    public static final int KEYPAD_NO_NAVIGATION = 6;
    public static final int KEYPAD_QWERTY = 7;
    /**
     * This resolves by forward reference to VIRTUAL_KEYPAD_FULL, 1. It is independent of the
     * USE_VIRTUAL_KEYPAD flag, which is false.
     */
    public static final int USED_DEVICE_VIRTUAL_KEY_PAD = Statics.VIRTUAL_KEYPAD_FULL;
    public static final int VIRTUAL_KEYPAD_NONE = 0;
    public static final int VIRTUAL_KEYPAD_FULL = 1;
    public static final int VIRTUAL_KEYPAD_NAVIGATIONKEY = 2;
    /**
     * These values equal the MIDP Canvas key codes for the standard keys, which are their
     * character codes: KEY_POUND 35, KEY_STAR 42, KEY_NUM0 48 and KEY_NUM1 49.
     */
    public static final int MIDP_KEY_CODE_POUND = '#';
    public static final int MIDP_KEY_CODE_STAR = '*';
    public static final int MIDP_KEY_CODE_NUM0 = '0';
    public static final int MIDP_KEY_CODE_NUM1 = '1';
    public static final int IMAGE_SCALE_FACTOR = 1;
    public static final int USED_LICENSE_MANAGER = 0;
    public static final int USED_HIGH_SCORE_MANAGER = 0;    
    static public final int USED_RENDERING_PLATFORM = 2;
    static public final int CURRENT_YEAR = 2009;
    /* Screen margins */
    static public final int LETTER_BOX_SCREEN_WIDTH = 100;
    static public final int LETTER_BOX_SCREEN_HEIGHT = 100;
    static public final int LETTERBOX_SCREEN_HORIZONTAL_POSITION = CENTER;
    static public final int LETTERBOX_SCREEN_VERTICAL_POSITION = CENTER;
    /**
     * 0x025800 is 153600, which is REAL_SCREEN_WIDTH 480 times REAL_SCREEN_HEIGHT 320; because it
     * is a literal, it does not follow a change to either dimension.
     */
    static public final int PIXEL_COUNT = 0x025800;
    /**
     * For example, 75 percent of the 480-pixel width is 480 * 75 / 100 = 360 in int arithmetic;
     * multiplying first keeps the result, whereas 75 / 100 on its own is 0.
     */
    static public final int LANDSCAPE_WIDTH_PERCENTAGE = 75; //In percentage
    /* Sound codes */
    public static final int SOUND_FORMAT = Statics.SOUND_MP3;      
    public static final int SOUND_MIDI_1 = 10;
    public static final int SOUND_MIDI_OTT = 9;
    public static final int SOUND_MIDI_AMR = 8;
    public static final int SOUND_MIDI_WAV = 7;
    public static final int SOUND_WAV = 6;
    public static final int SOUND_SPF = 5;
    public static final int SOUND_MMF = 4;
    public static final int SOUND_MIDI_4 = 2;
    public static final int SOUND_MIDI = 1;
    public static final int SOUND_OTT = 3;
    public static final int SOUND_MP3 = 11;
    public static final int SOUND_MIDI_MP3 = 12;
    static public final int PRELOAD_HEAP_SIZE = 0;
    /* Menu */
    public static final int DEFAULT_MENU_SCREEN_ALIGNMENT = 0;
    public static final int DEFAULT_TITLE_BAR_ALIGNMENT = 0;
    public static final int DEFAULT_TEXT_SCREEN_ALIGNMENT = 0;
    /* Softkey */
    public static final int SOFT_KEY_FONT_FACE = Statics.FONT_FACE_MONOSPACE;
    public static final int SOFT_KEY_FONT_STYLE = Statics.FONT_STYLE_BOLD;
    public static final int SOFT_KEY_FONT_SIZE = Statics.FONT_SIZE_SMALL;
    public static final int SOFT_KEY_MARGIN = 2;
    public static final int SOFTKEY_POSITION = BOTTOM;
    /**
     * This resolves by forward reference to COLOR_WHITE, 0xFFFFFF, and the outline on the next
     * line resolves to COLOR_BLACK, 0.
     */
    public static final int SOFTKEY_COLOR = Statics.COLOR_WHITE;
    public static final int SOFTKEY_OUTLINE_COLOR = Statics.COLOR_BLACK;
    public static final int SELECTED_TEXT_COLOR = 0x000000;
    public static final int ITEM_LOCKED_TEXT_COLOR = 0x7F7F7F;    
    public static final int CUSTOM_SOFTKEY_AREA_HEIGHT = 0;
    public static final int SOFTKEY_AREA_BACKGROUND_COLOR = 0xFFFFFF;
    /**
     * The menu text font resolves to 32, 0, 8 and the title font to 32, 1, 0. FONT_SIZE_MEDIUM,
     * FONT_STYLE_PLAIN and FONT_FACE_SYSTEM all hold 0, so a 0 read from one of these fields
     * cannot be traced back to a single name by its value.
     */
    public static final int MENU_TEXT_FONT_FACE = Statics.FONT_FACE_MONOSPACE;
    public static final int MENU_TEXT_FONT_STYLE = Statics.FONT_STYLE_PLAIN;
    public static final int MENU_TEXT_FONT_SIZE = Statics.FONT_SIZE_SMALL;
    public static final int MENU_TITLE_FONT_FACE = Statics.FONT_FACE_MONOSPACE;
    public static final int MENU_TITLE_FONT_STYLE = Statics.FONT_STYLE_BOLD;
    public static final int MENU_TITLE_FONT_SIZE = Statics.FONT_SIZE_MEDIUM;
    static public final int COLOR_WHITE = 0xFFFFFF;
    static public final int COLOR_BLACK = 0x000000;
    static public final int COLOR_TRACK_PREVIEW = 0xFFFFFF;
    /**
     * Uses a simple name that is declared above, so no prefix is needed; the value is 0xFFFFFF.
     */
    static public final int DEFAULT_TEXT_COLOR = COLOR_WHITE;
    public static final int DEFAULT_SOUND_VOLUME = 50;
    static public final int SLIDER_ACTIVE_COLOR = 0xFF0000;
    static public final int SLIDER_INACTIVE_COLOR = 0x000000;
    static public final int SLIDER_SECTION_WIDTH = 6;
    static public final int LOADING_BAR_TEXT_COLOR = 0xFFFFFF;
    static public final int LOADING_BAR_BORDER_COLOR = 0x7F7F7F;
    static public final int LOADING_BAR_BACKGROUND_COLOR = 0x000000;
    static public final int LOADING_BAR_FILL_COLOR = 0xFF0000;
    static public final int TEXTBOX_BACKGROUND_COLOR = 0xF6F6F6;
    static public final int TEXTBOX_TEXT_COLOR = 0x060606;
    static public final int TEXTBOX_INNER_BORDER_COLOR = 0x030303;
    static public final int TEXTBOX_OUTER_BORDER_COLOR = 0xE6AB6E;
    static public final int INPUT_BOX_ACTIVE_TEXT_COLOR = 0x8F0200;
    static public final int INPUT_BOX_ACTIVE_BACKGROUND_COLOR = 0xFFFFFF;
    static public final int INPUT_BOX_ACTIVE_BORDER_COLOR = 0xA40200;
    static public final int INPUT_BOX_ACTIVE_INNER_BORDER_COLOR = 0xFF8A00;
    static public final int INPUT_BOX_INACTIVE_TEXT_COLOR = 0x420100;
    static public final int INPUT_BOX_INACTIVE_BACKGROUND_COLOR = 0xB2B2B2;
    static public final int INPUT_BOX_INACTIVE_BORDER_COLOR = 0xFFFFFF;
    static public final int INPUT_BOX_INACTIVE_INNER_BORDER_COLOR = 0x333333;
    /* Control */
    static public final int KEY_CODE_WHITESPACE = KEYCODE_KEY_WHITESPACE;
    /**
     * '1' is 49, the same value as MIDP_KEY_CODE_NUM1 and KEYCODE_KEY_1, and a different number
     * from KEYCODE_KEY_SYMBOL, which is 42.
     */
    static public final int KEY_CODE_SYMBOL = '1';
    /**
     * This takes two forward hops, first to KEYCODE_LEFT_SOFTKEY and then to
     * ALTERNATIVE_KEY_CODE_LEFT_SOFTKEY, ending at -6; the right softkey does the same and ends at
     * -7.
     */
    static public final int KEY_CODE_LEFT_SOFTKEY = Statics.KEYCODE_LEFT_SOFTKEY;
    /**
     * The non-character keys here are negative (-5, -8, -11), so they cannot collide with the
     * positive character codes of digits, star and pound. KEY_CODE_BACK_KEY, -11, is a different
     * value from KEYCODE_KEY_BACK.
     */
    static public final int KEY_CODE_MIDDLE_SOFTKEY = -5;
    static public final int KEY_CODE_RIGHT_SOFTKEY = Statics.KEYCODE_RIGHT_SOFTKEY;
    static public final int KEY_CODE_ERASE_KEY = -8;
    static public final int KEY_CODE_BACK_KEY = -11;
    /**
     * All four of these fields hold -11111, so a key code equal to one of them equals all of them,
     * and they cannot serve as separate case labels in one switch.
     */
    static public final int KEYCODE_RED_DIAL_KEY = -11111;
    static public final int KEYCODE_GREEN_DIAL_KEY = -11111;
    static public final int KEYCODE_KEY_BACK = -11111;    
    static public final int KEYCODE_KEY_CLEAR = -11111;    
    static public final int KEYCODE_KEY_POUND = MIDP_KEY_CODE_POUND;
    /**
     * The direction values equal the MIDP Canvas game actions UP 1, LEFT 2, RIGHT 5 and DOWN 6,
     * and KEYCODE_ACTION_KEY 8 equals FIRE, so they compare equal to values returned by
     * getGameAction, not to raw key codes.
     */
    static public final int KEYCODE_KEY_RIGHT = 5;
    static public final int KEYCODE_KEY_LEFT = 2;
    static public final int KEYCODE_KEY_DOWN = 6;
    static public final int KEYCODE_KEY_UP = 1;
    /**
     * Each digit name points to a letter-group field: KEYCODE_KEY_9 goes through KEYCODE_KEY_WXYZ
     * to '9', which is 57, KEYCODE_KEY_0 goes through KEYCODE_KEY_WHITESPACE to 48, and
     * KEYCODE_KEY_1 goes through MIDP_KEY_CODE_NUM1 to 49.
     */
    static public final int KEYCODE_KEY_9 = KEYCODE_KEY_WXYZ;
    static public final int KEYCODE_KEY_8 = KEYCODE_KEY_TUV;
    static public final int KEYCODE_KEY_7 = KEYCODE_KEY_PQRS;
    static public final int KEYCODE_KEY_6 = KEYCODE_KEY_MNO;
    static public final int KEYCODE_KEY_5 = KEYCODE_KEY_JKL;
    static public final int KEYCODE_KEY_4 = KEYCODE_KEY_GHI;
    static public final int KEYCODE_KEY_3 = KEYCODE_KEY_DEF;
    static public final int KEYCODE_KEY_2 = KEYCODE_KEY_ABC;
    static public final int KEYCODE_KEY_0 = KEYCODE_KEY_WHITESPACE;
    static public final int KEYCODE_KEY_1 = MIDP_KEY_CODE_NUM1;
    /**
     * The Statics. prefix is what makes this forward reference to a constant declared later in the
     * class legal.
     */
    static public final int KEYCODE_LEFT_SOFTKEY = Statics.ALTERNATIVE_KEY_CODE_LEFT_SOFTKEY;    
    static public final int KEYCODE_RIGHT_SOFTKEY = Statics.ALTERNATIVE_KEY_CODE_RIGHT_SOFTKEY;    
    static public final int KEYCODE_ACTION_KEY = 8;
    /* Constants */
    public static final int ABSOLUTE_JAR_SIZE_LIMIT = 100000000;
    public static final int JAR_SIZE_LIMIT = 500;
    public static final int HEAP_LIMIT = 128000;
    public static final int MAX_IMAGE_WIDTH = -1;
    public static final int MAX_IMAGE_HEIGHT = -1;
    static public final int VERTICAL_SCROLLING_LINE_DELAY = 1000;/** Affects: Vertical scrolling speed */
    /* Rendering */
    static public final int TEXT_LINE_Y_MARGIN = 2;/** Margin between text rows */
    static public final int INITIAL_DELTA_TIME = 40;
    /**
     * The face, style and size values equal the MIDP Font constants FACE_SYSTEM 0, FACE_MONOSPACE
     * 32, FACE_PROPORTIONAL 64, STYLE_PLAIN 0, STYLE_BOLD 1, SIZE_MEDIUM 0, SIZE_SMALL 8 and
     * SIZE_LARGE 16, so they can go straight to Font.getFont. Face and size each take one value,
     * while style is a bit mask in that API.
     */
    static public final int FONT_FACE_PROPORTIONAL = 64;
    static public final int FONT_FACE_SYSTEM = 0;
    static public final int FONT_FACE_MONOSPACE = 32;
    static public final int FONT_STYLE_BOLD = 1;
    static public final int FONT_STYLE_PLAIN = 0;
    static public final int FONT_SIZE_LARGE = 16;
    static public final int FONT_SIZE_MEDIUM = 0;
    static public final int FONT_SIZE_SMALL = 8;
    static public final int INTERRUPTION_SLEEP_TIME = 10;
    static public final int MANUAL_PAUSE_TIME = 2000;
    static public final int DEVICE_ID = 0;
    /**
     * These are the end points of the softkey chains above: both left-softkey names resolve to -6
     * and both right-softkey names to -7.
     */
    public static final int ALTERNATIVE_KEY_CODE_LEFT_SOFTKEY = -6;
    public static final int ALTERNATIVE_KEY_CODE_RIGHT_SOFTKEY = -7;
    /**
     * 0xFFFF is 65535, the largest unsigned 16-bit value; held in an int, it stays positive.
     */
    public static final int SK_ID_EMPTY = 0xFFFF;    
}
