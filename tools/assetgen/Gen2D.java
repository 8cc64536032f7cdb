/*
 * Generates the game's 2D asset files into a directory, drawing every image with Java2D from fixed
 * colours and the DejaVu fonts. makeAnimations fills the static anims table through small builders
 * that share the animation cur and the frame fr under construction, so anim must come before
 * frame, and frame before box, image or rect. image registers each picture through add, which
 * shares identical pictures and records a sheet for each. generate then writes "anim", turning
 * image indices into pixel ids parsed from AnimationIDs.java, packs the registered images into
 * img0..9.png and the "im" table, and writes font atlases with metrics, the per-language upsell
 * screens, a logo and an icon. Without the text file "l", English fallbacks and a plain upsell
 * title are used.
 */
package assetgen;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * The 2D data files: the sprite sheets img0..9.png with their image table "im", the 131 animations
 * "anim", the nine bitmap fonts, the upsell backgrounds, the splash logo and the soft-key icon.
 * Every image is one plain shape (with a word on icons and HUD labels); layout animations only hold
 * the collision boxes the screens place their parts with. Every frame uses the long coordinate
 * form, and a filled rectangle carries its x, y, w, h.
 */
final class Gen2D {

    /**
     * Directory the TrueType files are loaded from; font() appends a file name to it.
     */
    static final String FONTS = "/usr/share/fonts/truetype/dejavu/";
    static final String BOLD = "DejaVuSans-Bold.ttf";
    /**
     * IMAGES is the size of the "im" table and of the pixelIds array, ANIMS the number of "anim"
     * entries, and SHEETS the number of img files.
     */
    static final int IMAGES = 291, ANIMS = 131, SHEETS = 10;

    /**
     * Colours are ARGB ints; SHADE is translucent black.
     */
    static final int BG = 0xFF24465C, CREAM = 0xFFF6F1DF, PAPER = 0xFFF7F3E3, BLUE = 0xFF2F6FB0,
            SLATE = 0xFF3B5F8F, GREEN = 0xFF2E9E44, GREY = 0xFF4A4A58, HILITE = 0xFFE07B1A,
            GOLD = 0xFFF2C230, DIM = 0xFF9A9FA8, WHITE = 0xFFFFFFFF, INK = 0xFF1A2A3A,
            SHADE = 0x99000000, LINE = 0xFF6B6B6B;
    // map themes 0..3, then the two bonus rows
    static final int[] THEMES = { 0xFF6B8E4E, 0xFF6A4C93, 0xFF2A8FA0, 0xFF2B3F7A, 0xFFB8860B, 0xFF8B2F5F };
    // challenge types: par, versus, hole in one, time attack; then locked
    static final int[] TYPES = { GREEN, 0xFFC0392B, BLUE, 0xFFD9822B, 0xFF7A7A7A };
    /**
     * Colours of the won trophies, one per frame of animation 66.
     */
    static final int[] TROPHIES = { 0xFF8FD16A, 0xFFB58BE0, 0xFF5CC9D8, 0xFF7FA3F0, GOLD, 0xFFD9DEE6, 0xFFE39A5B };

    /**
     * Texts per language, each a block of 166 lines from "l"; null when that file is absent.
     */
    static String[][] texts;
    /**
     * images, sheets and known grow together in add: images[i] goes on sheet sheets[i], and known
     * maps a content key to i.
     */
    static final List<BufferedImage> images = new ArrayList<>();
    static final List<Integer> sheets = new ArrayList<>();
    static final Map<String, Integer> known = new HashMap<>();
    static final Map<String, Font> fonts = new HashMap<>();
    @SuppressWarnings("unchecked")
    static final List<Frame>[] anims = new List[ANIMS];
    /**
     * Animation and frame under construction; every builder below appends to them.
     */
    static List<Frame> cur;
    static Frame fr;

    static final class Frame {
        /**
         * Frame duration in ms, as written to the blob.
         */
        int ms;
        final List<int[]> boxes = new ArrayList<>();   // {id, x, y, w, h}
        final List<int[]> items = new ArrayList<>();   // {type, image index or colour, x, y, w, h}
    }

    static void generate(File dir) throws Exception {
        File l = new File(dir, "l");
        // Reading the texts first lets labels and font charsets include every character of every
        // language.
        texts = l.exists() ? readTexts(l) : null;
        makeAnimations();
        // The same 16 × 16 DIM square was already placed on sheet 9 for the undrawn ids, so add
        // returns that existing index; it serves as the spare for unused table slots.
        int spare = add(9, shape(16, 16, DIM, 0));
        // pixelIds reads the source tree beside dir; makeAnimations must already have run so that
        // every image index exists.
        writeAnim(dir, pixelIds(dir));
        // Runs after the last add call; font, upsell and logo images are written directly and
        // never enter the table.
        writeSheets(dir, spare);
        // BUTTONS, CHALLENGE_HEAVY, HAND_BLACK, HAND_BLUE, HAND_GREEN, HEADLINE, HEADLINE_SMALL, HUD, LIGHT2
        font(dir, 0, BOLD, 14, 0, WHITE, INK, 1, 5);
        // The arguments after the file are size, shear, fill colour, outline colour, outline width
        // o and blank rows on top.
        font(dir, 1, BOLD, 15, 0, WHITE, INK, 2, 4);
        // Serif fonts 2 to 4 differ only in fill colour; they slant by 0.2 and have no outline.
        font(dir, 2, "DejaVuSerif.ttf", 13, 0.2, 0xFF202020, 0, 0, 1);
        font(dir, 3, "DejaVuSerif.ttf", 13, 0.2, 0xFF1D4FA0, 0, 0, 1);
        font(dir, 4, "DejaVuSerif.ttf", 13, 0.2, 0xFF1E7A2E, 0, 0, 1);
        font(dir, 5, BOLD, 20, 0, WHITE, INK, 2, 0);
        font(dir, 6, BOLD, 10, 0, WHITE, INK, 1, 0);
        font(dir, 7, BOLD, 26, 0, 0xFFFFD23C, INK, 2, 0);
        font(dir, 8, "DejaVuSans.ttf", 12, 0, 0xFF303030, 0, 0, 1);
        upsell(dir);
        // The logo is a green 512 × 256 field with a white circle 120 pixels across.
        BufferedImage logo = shape(512, 256, 0xFF2E7D32, 0);
        Graphics2D g = graphics(logo);
        g.setColor(Color.WHITE);
        g.fill(new Ellipse2D.Float(196, 68, 120, 120));
        g.dispose();
        ImageIO.write(logo, "png", new File(dir, "3200"));
        ImageIO.write(shape(32, 32, WHITE, -1), "png", new File(dir, "3201"));
    }

    // ---------------------------------------------------------------- animations

    static void makeAnimations() {
        for (int id = 0; id < 56; id++) {   // theme pictures: small cards 0..27, open card 28..55
            // id % 28 / 7 picks theme 0 to 3 in runs of seven, and id % 7 lightens toward white in
            // steps of 0.09; for example, id 30 is theme 0 mixed 0.18.
            int c = mix(THEMES[id % 28 / 7], WHITE, id % 7 * 0.09f);
            // Small cards 0 to 27 go to sheet 6, large cards 28 to 41 to sheet 0, and 42 to 55 to
            // sheet 1.
            single(id, id < 28 ? 6 : id < 42 ? 0 : 1, id < 28 ? shape(80, 56, c, 6) : shape(120, 72, c, 10));
        }
        placed(56, 2, shape(480, 320, 0xFFE8F2DC, 0), 0, 0);
        placed(57, 2, shape(220, 90, GREEN, 20), 130, 60);
        // Adds a second image to animation 57's frame, because fr still points at it.
        image(2, shape(36, 36, WHITE, -1), 222, 87);
        placed(58, 6, shape(110, 130, 0x60FFE070, 8), -5, 0);
        placed(59, 4, shape(90, 44, SHADE, 10), -45, -22);
        // The box matches animation 59's image exactly.
        box(0, -45, -22, 90, 44);
        for (int id : new int[] { 60, 93, 101, 103, 104, 105 }) {   // ids no screen draws
            single(id, 9, shape(16, 16, DIM, 0));
        }
        anim(61);
        // Animation 61 gets one 400 × 30 bar per theme, frame t for theme t, each with a box of
        // the same size.
        for (int t = 0; t < 6; t++) {
            frame(0);
            image(5, shape(400, 30, THEMES[t], 8), -200, 0);
            box(0, -200, 0, 400, 30);
        }
        placed(62, 8, shape(440, 280, PAPER, 12), -220, -140);
        placed(63, 5, shape(480, 320, BG, 0), 0, 0);
        single(64, 8, shape(200, 200, 0x50FFF0A0, 0));
        anim(65);
        for (int i = 0; i < 14; i++) {   // 65 locked outlines, 66 won trophies: frame = trophy
            // Frames 0 to 6 go to 65; after the switch, i 7 to 13 become frames 0 to 6 of 66.
            if (i == 7) {
                anim(66);
            }
            frame(0);
            centred(8, shape(150, 150, i < 7 ? 0xFF3A3A42 : TROPHIES[i - 7], -1));
        }
        anim(67);
        int[] tutorial = { 16, 4, 16, 16 };   // top, middle, bottom; shown 6 pixels wider all round
        for (int i = 0; i < 4; i++) {
            frame(0);
            // Images are 172 wide against a 160 box, starting 6 to the left. The top piece also
            // grows 6 upward, the bottom two 6 downward, and the middle not at all. For example,
            // the top piece is 172 × 22 at -6, -6 over a box of 160 × 16 at 0, 0.
            image(3, shape(172, tutorial[i] + (i == 1 ? 0 : 6), i == 3 ? 0xFFFFE9A0 : 0xFFFFF4C4, 0), -6, i == 0 ? -6 : 0);
            box(0, 0, 0, 160, tutorial[i]);
        }
        placed(68, 7, shape(340, 280, CREAM, 0), -170, -140);
        image(7, shape(340, 34, SLATE, 0), -170, -140);
        button(69, 34, 12, BLUE);
        button(70, 34, 12, GREEN);
        String[] symbols = { "\u2640", "\u2642" };
        int[] genders = { 0xFFB0457A, 0xFF3A6FB0 };
        for (int k = 0; k < 2; k++) {   // 71 female, 72 male: normal, then pressed or selected
            anim(71 + k);
            for (int c : new int[] { genders[k], HILITE }) {
                frame(0);
                // A 96-point sign centred on a 140 × 180 rounded card, with the box covering the
                // card.
                image(7, word(shape(140, 180, c, 16), symbols[k], 96, WHITE, 0), 0, 0);
                box(0, 0, 0, 140, 180);
            }
        }
        nine(73, 16, 0xFFE3D9BC, CREAM);
        anim(74);
        frame(0);
        // A plain coloured rectangle item rather than an image: a 200 × 12 bar centred on the
        // origin.
        rect(0xFF5BC236, -100, -6, 200, 12);
        anim(75);
        frame(0);
        rect(0xFF203040, -104, -9, 208, 18);
        anim(76);
        for (int i = 0; i < 4; i++) {
            frame(250);
            image(9, shape(240, 76, GREEN, 20), -120, -38);
            // Four 250 ms frames on a green bar move one white dot 50 pixels right per frame: x is
            // -81, -31, 19, 69.
            image(9, shape(22, 22, WHITE, -1), -81 + 50 * i, -11);
        }
        // Near-white border and centre; each of the nine pieces is a solid image.
        nine(77, 30, 0xFFFFFFFE, 0xFFFFFFFE);
        placed(78, 9, word(shape(28, 28, GOLD, -1), "!", 18, INK, 0), -14, -29);
        single(79, 6, shape(80, 56, 0xFF9A9A9A, 6));
        single(80, 6, word(shape(28, 28, GREY, -1), "?", 18, WHITE, 0));
        single(81, 6, word(shape(28, 28, 0xFF7A3F9A, -1), "?", 18, WHITE, 0));
        single(82, 6, shape(40, 40, WHITE, -1));
        int[] rows = { 0xFFDCEFD8, WHITE, 0xFFDCE6F5 };
        for (int r = 0; r < 3; r++) {
            anim(83 + r);
            // Three-slice rows: 2-pixel grey caps around a 4-pixel fill in the row's colour.
            slices(shape(2, 24, LINE, 0), shape(4, 24, rows[r], 0), shape(2, 24, LINE, 0));
        }
        anim(86);
        for (int c : new int[] { 0x60F2C230, 0x99F2C230 }) {
            // Two 400 ms frames alternate the same gold bar at alpha 0x60 and 0x99.
            frame(400);
            image(8, shape(410, 22, c, 6), -205, -19);
        }
        placed(87, 4, word(shape(44, 32, 0xC0303848, 8), "II", 16, WHITE, 0), -48, 4);
        anim(88);
        for (int k = 0; k < 8; k++) {   // the upsell screen slides up from below over 700 ms
            frame(100);
            // y = 320 - 320 × k / 7 in integer steps: 320, 275, 229, and so on down to 0.
            box(0, 0, 320 - 320 * k / 7, 480, 320);
        }
        single(89, 9, shape(6, 6, GOLD, -1));
        button(90, 34, 12, SLATE);
        // Box ids count from 0 in quadruple order; the first box here is 240 × 80 at 120, 12.
        layout(91, 0, 120, 12, 240, 80, 140, 104, 200, 34, 140, 146, 200, 34, 140, 188, 200, 34,
                270, 234, 200, 34, 270, 274, 200, 34);
        button(92, 28, 10, GREY);
        // Five boxes; the last one has height 0.
        layout(94, 0, 0, 0, 440, 76, 0, 0, 440, 4, 20, 4, 400, 68, 0, 72, 440, 4, 20, 76, 400, 0);
        layout(95, 0, 4, 0, 110, 130, 118, 0, 110, 130, 232, 0, 110, 130, 346, 0, 110, 130, 175, 140, 110, 130);
        layout(96, 0, -170, -140, 340, 280, -130, -135, 260, 28, -130, 4, 260, 78, -60, -102, 120, 72,
                -90, -24, 100, 20, -150, 86, 100, 42, 50, 86, 100, 42, 18, -24, 100, 20);
        layout(97, 0, 0, 0, 110, 130, 2, 4, 106, 16, 10, 28, 90, 56, 10, 88, 90, 14, 0, 104, 110, 22, 4, 84, 102, 42);
        placed(98, 6, shape(110, 130, 0xFF50606E, 8), 0, 0);
        // Dots 18 across and 22 apart; see points.
        points(99, 7, 18, 22);
        anim(100);
        // One 110 × 24 bar per TYPES entry, so the frame index equals the type and the last frame
        // is the locked colour.
        for (int f = 0; f < 5; f++) {
            frame(0);
            image(6, shape(110, 24, TYPES[f], 0), 0, 0);
        }
        points(102, 6, 12, 15);
        anim(106);   // 9 slices drawn inside the box by Sprite3Slices
        for (int i = 0; i < 9; i++) {
            // Right-column pieces start at -8 so that they end on the origin; every piece is 8 ×
            // 8.
            int x = i % 3 == 2 ? -8 : 0;
            frame(0);
            image(8, shape(8, 8, i == 4 ? PAPER : LINE, 0), x, 0);
            box(0, x, 0, 8, 8);
        }
        single(107, 4, shape(12, 12, WHITE, -1));
        anim(108);
        for (int f = 0; f < 8; f++) {   // par 1..8: one ball slot each
            frame(0);
            // The background is 16 × f + 20 wide, with f + 1 slot boxes. For example, f 2 (par 3)
            // is 52 wide with slots at x 2, 18 and 34.
            image(4, shape(16 * f + 20, 20, SHADE, 6), 0, 0);
            for (int i = 0; i <= f; i++) {
                box(i, 2 + 16 * i, 2, 16, 16);
            }
        }
        single(109, 4, shape(84, 26, SHADE, 13));
        single(110, 4, pill("PAR"));
        // Text ids and English fallbacks for the four labels.
        int[] labels = { 121, 123, 108, 134 };
        String[] english = { "Player 1", "Player 2", "Shot", "Power" };
        for (int k = 0; k < 4; k++) {   // 111, 112 player, 113 shot, 127 power: a frame per language
            anim(k < 3 ? 111 + k : 127);
            for (int lang = 0; lang < 5; lang++) {
                // Each label is the language's own text in upper case, with one frame per language
                // from 0 to 4.
                String s = upper(text(lang, labels[k], english[k]));
                // The power label is outlined text on a transparent strip 4 wider than its width
                // in 10-point bold; the other three are pills.
                BufferedImage p = k < 3 ? pill(s) : word(shape(width(s, font(BOLD, 10, 0)) + 4, 16, 0, 0), s, 10, WHITE, INK);
                frame(0);
                if (k < 2) {
                    // Player labels hang from y -10 with a 20-high box; shot and power are centred
                    // and have no box.
                    image(4, p, 0, -10);
                    box(0, 0, -10, p.getWidth(), 20);
                } else {
                    centred(4, p);
                }
            }
        }
        // Digits 0 to 9 only; 126 adds %, 129 adds :, and 128 matches 114.
        digits(114, null);
        layout(115, 0, 40, 20, 400, 30, 80, 70, 140, 180, 260, 70, 140, 180);
        single(116, 4, shape(8, 8, GOLD, 0));
        anim(117);
        for (int c : new int[] { 0x80C8D0DC, 0xC0C8D0DC }) {   // scroll track: normal, thumb held
            frame(0);
            image(4, shape(8, 240, c, 4), 466, 30);
            box(0, 466, 30, 8, 240);
        }
        anim(118);
        frame(0);
        rect(HILITE, -4, -15, 8, 30);
        anim(119);
        for (int d : new int[] { 14, 18 }) {
            frame(300);
            // Two 300 ms frames of a gold dot, 14 then 18 across, centred 10 above the origin.
            image(8, shape(d, d, GOLD, -1), -d / 2, -10 - d / 2);
        }
        layout(120, 0, -200, -128, 400, 30, -200, -90, 400, 20, -200, 50, 400, 30, 50, 95, 160, 42, -220, -140, 440, 280);
        anim(121);
        frame(0);
        for (int i = 0; i < 10; i++) {   // rating texts: 5 rows of a left and a right cell
            // Box ids 3 to 12: even i is the left cell at x -200, odd i the right cell at 10, in
            // rows 34 apart starting at y -88.
            box(3 + i, i % 2 == 0 ? -200 : 10, -88 + 34 * (i / 2), 190, 24);
        }
        layout(122, 0, 0, 10, 480, 30, 5, 287, 80, 28, 50, 65, 80, 80, 150, 65, 80, 80, 250, 65, 80, 80,
                350, 65, 80, 80, 100, 165, 80, 80, 200, 165, 80, 80, 300, 165, 80, 80);
        single(123, 6, shape(16, 16, GREEN, -1));
        single(124, 7, shape(24, 24, GREEN, -1));
        layout(125, 0, -30, 0, 60, 16, -40, -18, 80, 14);
        digits(126, "%");
        digits(128, null);
        digits(129, ":");
        single(130, 8, shape(76, 76, 0x60FFFFFF, -1));
    }

    static void anim(int id) {
        // Starts animation id, and later frames go to it; calling it again for the same id
        // replaces the earlier frames.
        cur = anims[id] = new ArrayList<>();
    }

    static void frame(int ms) {
        // Appends a frame to the current animation; box, image and rect then add to this frame.
        fr = new Frame();
        fr.ms = ms;
        cur.add(fr);
    }

    static void box(int id, int x, int y, int w, int h) {
        // Box ids are written as one byte each in the blob.
        fr.boxes.add(new int[] { id, x, y, w, h });
    }

    static void image(int sheet, BufferedImage bi, int x, int y) {
        // Item type 1: the table index of bi (shared when the picture is identical), its position
        // and its size.
        fr.items.add(new int[] { 1, add(sheet, bi), x, y, bi.getWidth(), bi.getHeight() });
    }

    static void centred(int sheet, BufferedImage bi) {
        image(sheet, bi, -bi.getWidth() / 2, -bi.getHeight() / 2);
    }

    /** A one-frame animation of bi centred on the draw point. */
    static void single(int id, int sheet, BufferedImage bi) {
        placed(id, sheet, bi, -bi.getWidth() / 2, -bi.getHeight() / 2);
    }

    static void placed(int id, int sheet, BufferedImage bi, int x, int y) {
        // A new one-frame animation with bi at x, y; later image or box calls still add to that
        // frame.
        anim(id);
        frame(0);
        image(sheet, bi, x, y);
    }

    /** Frames 0..5: five dots of size d, step apart and centred, the first f of them gold. */
    static void points(int id, int sheet, int d, int step) {
        anim(id);
        for (int f = 0; f < 6; f++) {
            frame(0);
            for (int k = 0; k < 5; k++) {
                // Dot k sits at (k - 2) × step, centred on its own size; for example, with step 22
                // and d 18, dot 0 is at -53 and dot 2 at -9.
                image(sheet, shape(d, d, k < f ? GOLD : DIM, -1), (k - 2) * step - d / 2, -d / 2);
            }
        }
    }

    static void rect(int argb, int x, int y, int w, int h) {
        // Item type 2 stores the colour where an image item stores its index.
        fr.items.add(new int[] { 2, argb, x, y, w, h });
    }

    /** One frame of boxes first, first+1, ... from x, y, w, h quadruples. */
    static void layout(int id, int first, int... v) {
        anim(id);
        frame(0);
        for (int i = 0; i < v.length; i += 4) {
            // Each box id is first plus the number of its quadruple.
            box(first + i / 4, v[i], v[i + 1], v[i + 2], v[i + 3]);
        }
    }

    /** MenusButton 3-slice: frames 0-2 normal, 3-5 highlighted; the right cap ends at the origin. */
    static void button(int id, int h, int cap, int normal) {
        anim(id);
        for (int c : new int[] { normal, HILITE }) {
            // One rounded image, 2 × cap + 4 wide with corner radius cap, is cut into a left cap,
            // a 4-pixel middle and a right cap; for example, cap 12 gives parts 12, 4 and 12 of a
            // 28-wide image.
            BufferedImage full = shape(2 * cap + 4, h, c, cap);
            slices(full.getSubimage(0, 0, cap, h), full.getSubimage(cap, 0, 4, h), full.getSubimage(cap + 4, 0, cap, h));
        }
    }

    static void slices(BufferedImage left, BufferedImage mid, BufferedImage right) {
        BufferedImage[] parts = { left, mid, right };
        for (int i = 0; i < 3; i++) {
            // The right part is placed at minus its width so it ends on the origin; each part's
            // box matches its size.
            int x = i == 2 ? -right.getWidth() : 0;
            frame(0);
            image(3, parts[i], x, 0);
            box(0, x, 0, parts[i].getWidth(), parts[i].getHeight());
        }
    }

    /** MenusTextbox frame: 0-8 row by row, all outside the box but the centre (16 high). */
    static void nine(int id, int b, int border, int centre) {
        // Rows of x, y, w, h: corners are b square, top and bottom edges 8 wide, side edges 8
        // high, and the centre 8 × 16; for example, the top-left corner sits at -b, -b.
        int[][] p = { { -b, -b, b, b }, { 0, -b, 8, b }, { 0, -b, b, b }, { -b, 0, b, 8 }, { 0, 0, 8, 16 },
                { 0, 0, b, 8 }, { -b, 0, b, b }, { 0, 0, 8, b }, { 0, 0, b, b } };
        anim(id);
        for (int i = 0; i < 9; i++) {
            frame(0);
            // All pieces go to sheet 3, and each box equals its piece.
            image(3, shape(p[i][2], p[i][3], i == 4 ? centre : border, 0), p[i][0], p[i][1]);
            box(0, p[i][0], p[i][1], p[i][2], p[i][3]);
        }
    }

    /** Digits 0..9 and an optional last glyph, centred, with box 0 around each. */
    static void digits(int id, String last) {
        anim(id);
        for (int i = 0; i <= 10; i++) {
            String s = i < 10 ? Integer.toString(i) : last;
            // With no last glyph the loop stops after 9, giving 10 frames instead of 11.
            if (s == null) {
                break;
            }
            // Each glyph is outlined white text on a transparent image 20 high and 2 wider than
            // the text.
            BufferedImage d = word(shape(width(s, font(BOLD, 16, 0)) + 2, 20, 0, 0), s, 16, WHITE, INK);
            frame(0);
            centred(4, d);
            box(0, -d.getWidth() / 2, -d.getHeight() / 2, d.getWidth(), d.getHeight());
        }
    }

    /** A HUD label: a word on a dark rounded rectangle. */
    static BufferedImage pill(String s) {
        // The pill is 20 high and 14 wider than the word, with ends rounded at radius 10; its text
        // has no outline.
        return word(shape(width(s, font(BOLD, 12, 0)) + 14, 20, SHADE, 10), s, 12, WHITE, 0);
    }

    // ---------------------------------------------------------------- images

    static Graphics2D graphics(BufferedImage bi) {
        Graphics2D g = bi.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // With fractional metrics off, glyph advances are whole pixels, matching the integer
        // widths that stringWidth and charWidth give the layouts.
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        return g;
    }

    /** A w x h image of one shape: r 0 a rectangle, r > 0 rounded corners, r < 0 an ellipse. */
    static BufferedImage shape(int w, int h, int argb, int r) {
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(bi);
        g.setColor(new Color(argb, true));
        if (r < 0) {
            g.fill(new Ellipse2D.Float(0, 0, w, h));
        } else if (r == 0) {
            g.fillRect(0, 0, w, h);
        } else {
            // RoundRectangle2D takes arc diameters, so 2 × r gives a corner radius of r.
            g.fill(new RoundRectangle2D.Float(0, 0, w, h, 2 * r, 2 * r));
        }
        g.dispose();
        return bi;
    }

    /** Draws s in bold, centred on bi, with a 1-pixel outline unless outline is 0. */
    static BufferedImage word(BufferedImage bi, String s, int size, int argb, int outline) {
        Graphics2D g = graphics(bi);
        g.setFont(font(BOLD, size, 0));
        FontMetrics fm = g.getFontMetrics();
        // Baseline that centres the ascent-plus-descent box vertically in the image.
        int y = (bi.getHeight() - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent();
        // An outline colour of 0 turns the outline off; otherwise the outline is 1 pixel wide.
        text(g, s, (bi.getWidth() - fm.stringWidth(s)) / 2, y, argb, outline, outline == 0 ? 0 : 1);
        g.dispose();
        return bi;
    }

    static void text(Graphics2D g, String s, int x, int y, int argb, int outline, int o) {
        g.setColor(new Color(outline, true));
        for (int dx = -o; dx <= o; dx++) {
            for (int dy = -o; dy <= o; dy++) {
                // Draws copies at offsets within roughly radius o. For o 1 that is all eight
                // neighbours, since 1 + 1 ≤ 2; for o 2 it is the 5 × 5 square minus its centre and
                // four corners, 20 copies. With o 0 no outline is drawn.
                if ((dx != 0 || dy != 0) && dx * dx + dy * dy <= o * o + 1) {
                    g.drawString(s, x + dx, y + dy);
                }
            }
        }
        g.setColor(new Color(argb, true));
        // The fill is drawn last, on top of the outline copies.
        g.drawString(s, x, y);
    }

    static Font font(String file, float size, double shear) {
        // Each file is read once and cached; size and shear are derived on every call.
        Font base = fonts.get(file);
        if (base == null) {
            try {
                base = Font.createFont(Font.TRUETYPE_FONT, new File(FONTS + file));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            fonts.put(file, base);
        }
        Font f = base.deriveFont(size);
        // A negative x-shear moves points above the baseline (negative y) to the right, so glyphs
        // lean forward; for example, shear 0.2 shifts a point 10 pixels up by 2.
        return shear == 0 ? f : f.deriveFont(AffineTransform.getShearInstance(-shear, 0));
    }

    static FontMetrics metrics(Font f) {
        // Metrics come from a throwaway 1 × 1 image that has the same hints as real drawing.
        Graphics2D g = graphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
        g.setFont(f);
        return g.getFontMetrics();
    }

    static int width(String s, Font f) {
        return metrics(f).stringWidth(s);
    }

    static int mix(int a, int b, float k) {
        // Alpha is always opaque. Blue, green and red are each blended as a × (1 - k) + b × k and
        // rounded, so k 0 keeps a's colour.
        int c = 0xFF000000;
        for (int s = 0; s < 24; s += 8) {
            c |= Math.round(((a >> s) & 255) * (1 - k) + ((b >> s) & 255) * k) << s;
        }
        return c;
    }

    /** Index of bi in the image table; an identical image on the same sheet is shared. */
    static int add(int sheet, BufferedImage bi) {
        int[] px = bi.getRGB(0, 0, bi.getWidth(), bi.getHeight(), null, 0, bi.getWidth());
        // The key is the sheet, the size and a hash of the pixels; images with equal keys share
        // one index.
        String key = sheet + ":" + bi.getWidth() + "x" + bi.getHeight() + ":" + Arrays.hashCode(px);
        Integer index = known.get(key);
        if (index == null) {
            index = images.size();
            images.add(bi);
            sheets.add(sheet);
            known.put(key, index);
        }
        return index;
    }

    // ---------------------------------------------------------------- files

    static String[][] readTexts(File l) throws IOException {
        List<String> lines = Files.readAllLines(l.toPath(), StandardCharsets.UTF_8);
        // 166 lines per language, and any lines after the last full block are ignored; for
        // example, 830 lines give 5 languages.
        String[][] t = new String[lines.size() / 166][];
        for (int i = 0; i < t.length; i++) {
            t[i] = lines.subList(i * 166, i * 166 + 166).toArray(new String[0]);
        }
        return t;
    }

    static String text(int lang, int id, String fallback) {
        // Without texts, the English fallback is returned for every language.
        return texts == null ? fallback : texts[lang][id];
    }

    static String upper(String s) {
        return s.toUpperCase(Locale.ROOT);
    }

    /** Image index to pixel id, from AnimationIDs.RESOURCE_IMAGE_INDICES (pixel id, index pairs). */
    static int[] pixelIds(File dir) throws IOException {
        // AnimationIDs.java is located relative to dir, in the java tree beside it.
        String src = new String(Files.readAllBytes(new File(dir,
                "../java/com/talriro/minigolfcommon/game/AnimationIDs.java").toPath()), StandardCharsets.UTF_8);
        // Only the text after RESOURCE_IMAGE_INDICES is searched. Each "a, b," pair maps image
        // index b to pixel id a, and indices not listed stay 0.
        Matcher m = Pattern.compile("(\\d+),\\s*(\\d+),").matcher(src.substring(src.indexOf("RESOURCE_IMAGE_INDICES")));
        int[] ids = new int[IMAGES];
        while (m.find()) {
            ids[Integer.parseInt(m.group(2))] = Integer.parseInt(m.group(1));
        }
        return ids;
    }

    static int[] bounds(int[] b, List<int[]> rects, int at) {
        for (int[] r : rects) {
            // Widens b (min x, min y, max x, max y) to cover each rect whose x, y, w, h start at
            // index at: 2 for items, 1 for boxes.
            b[0] = Math.min(b[0], r[at]);
            b[1] = Math.min(b[1], r[at + 1]);
            b[2] = Math.max(b[2], r[at] + r[at + 2]);
            b[3] = Math.max(b[3], r[at + 1] + r[at + 3]);
        }
        return b;
    }

    static int[] none() {
        // Empty bounds, so the first rect replaces all four values.
        return new int[] { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
    }

    /** The blob DavinciUtilities.loadAnimation reads: header, durations, frame records (long form). */
    static byte[] blob(List<Frame> frames, int[] pixelIds) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The union over every frame's items and boxes gives the animation's extent.
        int[] b = none();
        for (Frame f : frames) {
            bounds(b, f.items, 2);
            bounds(b, f.boxes, 1);
        }
        out.writeByte(0);
        // Header: a zero byte, the origin's offset from the top-left corner, the total width and
        // height, then the frame count. For example, a centred 80 × 56 image gives 40, 28, 80, 56.
        out.writeShort(-b[0]);
        out.writeShort(-b[1]);
        out.writeShort(b[2] - b[0]);
        out.writeShort(b[3] - b[1]);
        out.writeShort(frames.size());
        for (Frame f : frames) {
            out.writeShort(f.ms);
        }
        for (Frame f : frames) {
            // The frame size comes from its items, or from its boxes when the frame draws nothing.
            int[] s = f.items.isEmpty() ? bounds(none(), f.boxes, 1) : bounds(none(), f.items, 2);
            out.writeShort(s[2] - s[0]);
            out.writeShort(s[3] - s[1]);
            // The box count and each box id are single bytes; coordinates are shorts.
            out.writeByte(f.boxes.size());
            for (int[] r : f.boxes) {
                out.writeByte(r[0]);
                for (int i = 1; i < 5; i++) {
                    out.writeShort(r[i]);
                }
            }
            out.writeShort(f.items.size());
            for (int[] r : f.items) {
                out.writeByte(r[0]);
                if (r[0] == 1) {
                    // Image item: x, y, a zero byte, the pixel id for the table index, then a zero
                    // byte; width and height are not written for images.
                    out.writeShort(r[2]);
                    out.writeShort(r[3]);
                    out.writeByte(0);
                    out.writeInt(pixelIds[r[1]]);
                    out.writeByte(0);
                } else {
                    // Rectangle item: the ARGB colour, then x, y, w, h.
                    out.writeInt(r[1]);
                    for (int i = 2; i < 6; i++) {
                        out.writeShort(r[i]);
                    }
                }
            }
        }
        return bytes.toByteArray();
    }

    /** "anim": s32 count, count x {s32 offset from the file start, s16 size}, then the blobs. */
    static void writeAnim(File dir, int[] pixelIds) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[][] blobs = new byte[ANIMS][];
        // The first blob starts after the 4-byte count and 6 bytes per entry, at 790 for 131
        // animations.
        int offset = 4 + 6 * ANIMS;
        out.writeInt(ANIMS);
        for (int i = 0; i < ANIMS; i++) {
            blobs[i] = blob(anims[i], pixelIds);
            // The size is written as a short, so a blob larger than 32767 bytes is refused.
            if (blobs[i].length > Short.MAX_VALUE) {
                throw new IllegalStateException("animation " + i + " too large");
            }
            out.writeInt(offset);
            out.writeShort(blobs[i].length);
            offset += blobs[i].length;
        }
        for (byte[] blob : blobs) {
            out.write(blob);
        }
        Files.write(new File(dir, "anim").toPath(), bytes.toByteArray());
    }

    /** Packs each sheet (images 1 pixel apart, edges repeated into the gap) and writes "im". */
    static void writeSheets(File dir, int spare) throws IOException {
        // The image table has exactly IMAGES records, so more registered images than that cannot
        // be written.
        if (images.size() > IMAGES) {
            throw new IllegalStateException(images.size() + " images");
        }
        int[][] at = new int[images.size()][];
        for (int s = 0; s < SHEETS; s++) {
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                if (sheets.get(i) == s) {
                    list.add(i);
                }
            }
            // Tallest first, so each shelf fills with images of similar height.
            list.sort((a, b) -> images.get(b).getHeight() - images.get(a).getHeight());
            int bestW = 0, bestH = 0;
            // Tries widths 256, 512 and 1024 and keeps the smallest area whose height is at most
            // 1024; on an equal area the narrower width stays.
            for (int w = 256; w <= 1024; w *= 2) {
                int h = pack(list, w, null);
                if (h <= 1024 && (bestW == 0 || w * h < bestW * bestH)) {
                    bestW = w;
                    bestH = h;
                }
            }
            // Repacks at the chosen width, this time recording positions.
            pack(list, bestW, at);
            BufferedImage sheet = new BufferedImage(bestW, bestH, BufferedImage.TYPE_INT_ARGB);
            for (int i : list) {
                BufferedImage bi = images.get(i);
                // Copies each image with a one-pixel frame of its own edge pixels; clamped
                // coordinates fill the gap around it.
                for (int y = -1; y <= bi.getHeight(); y++) {
                    for (int x = -1; x <= bi.getWidth(); x++) {
                        int px = bi.getRGB(Math.max(0, Math.min(bi.getWidth() - 1, x)), Math.max(0, Math.min(bi.getHeight() - 1, y)));
                        sheet.setRGB(at[i][0] + x, at[i][1] + y, px);
                    }
                }
            }
            ImageIO.write(sheet, "png", new File(dir, "img" + s + ".png"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int k = 0; k < IMAGES; k++) {   // image table records; indices no animation uses show the spare
            // Indices below images.size() are real images; every higher index repeats the spare's
            // record.
            int i = k < images.size() ? k : spare;
            // Each record is a sheet byte, then x, y, width and height as shorts.
            out.writeByte(sheets.get(i));
            out.writeShort(at[i][0]);
            out.writeShort(at[i][1]);
            out.writeShort(images.get(i).getWidth());
            out.writeShort(images.get(i).getHeight());
        }
        Files.write(new File(dir, "im").toPath(), bytes.toByteArray());
    }

    /** Shelf packing in list order; stores top-left corners in at when given; returns the height. */
    static int pack(List<Integer> list, int width, int[][] at) {
        int x = 0, y = 0, row = 0;
        for (int i : list) {
            // Each image takes its size plus 2, a 1-pixel gap on each side, and its corner sits at
            // x + 1, y + 1 inside that space.
            int w = images.get(i).getWidth() + 2, h = images.get(i).getHeight() + 2;
            if (w > width) {
                // An image wider than the sheet makes this width unusable.
                return Integer.MAX_VALUE;
            }
            // Starts a new shelf below the tallest image of the current one.
            if (x + w > width) {
                x = 0;
                y += row;
                row = 0;
            }
            if (at != null) {
                at[i] = new int[] { x + 1, y + 1 };
            }
            x += w;
            row = Math.max(row, h);
        }
        return pow2(y + row);
    }

    static int pow2(int n) {
        // Returns the smallest power of two, from 16 up, that is at least n; for example, 300
        // gives 512.
        int p = 16;
        while (p < n) {
            p *= 2;
        }
        return p;
    }

    /**
     * Font k: atlas RID_GFX_FONT (3000 + k) and metrics RID_DAT_FONT (3100 + k). Every glyph is a
     * cell as high as the line; o is the outline width, top blank rows above the text, shear the
     * slant of the hand-written fonts. The spacing takes the cell's side padding back, so glyphs
     * advance by the font's own widths.
     */
    static void font(File dir, int k, String file, int size, double shear, int fill, int outline, int o, int top)
            throws IOException {
        Font f = font(file, size, shear);
        FontMetrics fm = metrics(f);
        int asc = fm.getAscent(), desc = fm.getDescent();
        // Side padding covers the outline plus the slant's overhang; for example, shear 0.2 with
        // descent 3 adds ceil(0.6) = 1 on the left.
        int left = o + (int) Math.ceil(shear * desc), right = o + (int) Math.ceil(shear * asc);
        // Cell height, with one extra row when there is no outline.
        int h = top + asc + desc + 2 * o + (o == 0 ? 1 : 0);
        List<Character> chars = new ArrayList<>();
        for (char c : charset()) {
            // Characters the font cannot draw are left out of the atlas.
            if (f.canDisplay(c)) {
                chars.add(c);
            }
        }
        // Lays out cells in rows, 1 pixel apart, starting 64 wide and doubling the width until the
        // rounded-up height is no more than the width.
        int aw = 64, ah;
        int[][] at = new int[chars.size()][];
        while (true) {
            int x = 0, y = 0;
            for (int i = 0; i < chars.size(); i++) {
                int w = fm.charWidth(chars.get(i)) + left + right;
                if (x + w + 1 > aw) {
                    x = 0;
                    y += h + 1;
                }
                at[i] = new int[] { x, y, w };
                x += w + 1;
            }
            ah = pow2(y + h);
            if (ah <= aw) {
                break;
            }
            aw *= 2;
        }
        BufferedImage atlas = new BufferedImage(aw, ah, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(atlas);
        g.setFont(f);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(chars.size());
        out.writeShort(h);
        // A spacing byte of -left - right makes the advance the cell width minus its padding,
        // which is the font's own char width.
        out.writeByte(-left - right);
        out.writeByte(0);
        for (int i = 0; i < chars.size(); i++) {
            // The baseline sits at top + o + ascent inside the cell, and x skips the left padding.
            text(g, String.valueOf(chars.get(i)), at[i][0] + left, at[i][1] + top + o + asc, fill, outline, o);
            out.writeChar(chars.get(i));
            out.writeShort(at[i][0]);
            out.writeShort(at[i][1]);
            // Per glyph: the char, x, y, a cell width byte and a cell height byte.
            out.writeByte(at[i][2]);
            out.writeByte(h);
        }
        g.dispose();
        ImageIO.write(atlas, "png", new File(dir, Integer.toString(3000 + k)));
        Files.write(new File(dir, Integer.toString(3100 + k)).toPath(), bytes.toByteArray());
    }

    /** Printable ASCII, Latin-1 and every character of the texts, with their upper cases. */
    static TreeSet<Character> charset() {
        StringBuilder all = new StringBuilder();
        // Codes 32 to 255; the control characters among them are dropped below.
        for (char c = 32; c <= 0xFF; c++) {
            all.append(c);
        }
        if (texts != null) {
            for (String[] lang : texts) {
                for (String t : lang) {
                    all.append(t);
                }
            }
        }
        TreeSet<Character> set = new TreeSet<>();
        for (char c : all.toString().toCharArray()) {
            // Each character and its upper case are kept unless they are ISO controls.
            for (char u : new char[] { c, Character.toUpperCase(c) }) {
                if (!Character.isISOControl(u)) {
                    set.add(u);
                }
            }
        }
        return set;
    }

    /** upsell_<lang>.png: the language's upsell texts (135..140) on a plain background. */
    static void upsell(File dir) throws IOException {
        String[] codes = { "en", "fr", "it", "de", "es" };
        int[] ids = { 135, 136, 137, 138, 139, 140 };
        int[] sizes = { 22, 14, 14, 12, 14, 12 };
        // Per text id, even entries are bold; sizes and colours run in step with ids, and 135 is
        // the largest.
        int[] colours = { WHITE, GOLD, WHITE, 0xFFDDE6F0, WHITE, 0xFFDDE6F0 };
        for (int lang = 0; lang < 5; lang++) {
            BufferedImage bi = shape(480, 320, 0xFF1F3A5A, 0);
            Graphics2D g = graphics(bi);
            for (float scale = 1; ; scale -= 0.05f) {   // shrink until the texts end above the buttons
                // A measuring pass draws nothing; the text is drawn once, at the first scale
                // (shrinking by 0.05 per pass) that ends at y 270 or less. Without texts the first
                // pass fits and a centred "Premium" title is drawn instead.
                boolean fits = texts == null || paragraphs(g, lang, ids, sizes, colours, scale, false) <= 270;
                if (fits) {
                    if (texts == null) {
                        g.setFont(font(BOLD, 22, 0));
                        text(g, "Premium", 240 - g.getFontMetrics().stringWidth("Premium") / 2, 40, WHITE, 0, 0);
                    } else {
                        paragraphs(g, lang, ids, sizes, colours, scale, true);
                    }
                    break;
                }
            }
            g.dispose();
            ImageIO.write(bi, "png", new File(dir, "upsell_" + codes[lang] + ".png"));
        }
    }

    /** Lays out (and draws) the texts centred and wrapped to 440 pixels; returns the end y. */
    static int paragraphs(Graphics2D g, int lang, int[] ids, int[] sizes, int[] colours, float scale, boolean draw) {
        // Layout starts 12 pixels down.
        int y = 12;
        for (int i = 0; i < ids.length; i++) {
            g.setFont(font(i % 2 == 0 ? BOLD : "DejaVuSans.ttf", sizes[i] * scale, 0));
            FontMetrics fm = g.getFontMetrics();
            List<String> lines = new ArrayList<>();
            // Paragraphs split on the two characters backslash and n in the text.
            for (String para : texts[lang][ids[i]].split("\\\\n")) {
                String line = "";
                for (String w : para.split(" ")) {
                    String next = line.isEmpty() ? w : line + " " + w;
                    // Greedy wrap: a word starts a new line when it would make the line wider than
                    // 440; a single word wider than that stays alone on its line.
                    if (fm.stringWidth(next) > 440 && !line.isEmpty()) {
                        lines.add(line);
                        next = w;
                    }
                    line = next;
                }
                lines.add(line);
            }
            for (String line : lines) {
                if (draw) {
                    // Each line is centred on x 240, and y advances by the font's line height.
                    text(g, line, 240 - fm.stringWidth(line) / 2, y + fm.getAscent(), colours[i], 0, 0);
                }
                y += fm.getHeight();
            }
            // Adds 6 pixels between entries.
            y += 6;
        }
        return y;
    }
}
