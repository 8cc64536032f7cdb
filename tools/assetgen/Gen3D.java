package assetgen;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Makes the 3D data files: the texture table "tex" and its atlases, every mesh, the two skinned
 * characters, the menu camera path, the prop environments, the 100 levels (mesh and data) and the
 * sounds (MP3 through Debian's lame, which must be installed). Units are level units (x 0.2 =
 * world). The computer's recordings (game.RecordedScores) come from Record.java, which reads the
 * levels built here.
 */
public class Gen3D {

    static File dir;

    public static void generate(File assetsDir) throws Exception {
        dir = assetsDir;
        textures();
        meshes();
        characters();
        camera();
        for (int i = 0; i < 100; i++) {
            Level l = build(i);
            l.mesh.save(1000 + i);
            l.data().save("" + (1100 + i));
            l.props().save("" + (1200 + i));
        }
        menus();
        sounds();
    }

    /** Byte writer, little-endian unless big. */
    static class Out {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        boolean big;

        Out(boolean big) {
            this.big = big;
        }

        Out i(int v) {
            for (int k = 0; k < 4; k++) {
                b.write(v >>> (big ? 24 - 8 * k : 8 * k));
            }
            return this;
        }

        Out s(int v) {
            b.write(big ? v >> 8 : v);
            b.write(big ? v : v >> 8);
            return this;
        }

        Out f(double v) {
            return i(Float.floatToIntBits((float) v));
        }

        void save(String name) throws Exception {
            Files.write(new File(dir, name).toPath(), b.toByteArray());
        }
    }

    // ---------------------------------------------------------------- textures

    // track palette (4 x 4 cells): 0 grass, 1 hole, 2 border, 3 sand, 4 escalator, 5 slope grass,
    // 6 red, 7 dark grey, 8 white, 9 yellow, 10 orange, 11 blue, 12 brown, 13 grey, 14 purple, 15 cyan
    static final int[] PALETTE = {0, 0x0A0A0A, 0, 0xE6D28C, 0x5A6482, 0, 0xC82828, 0x464646,
        0xF0F0F0, 0xF0D228, 0xFA7814, 0x325AC8, 0x6E461E, 0xAAAAAA, 0x823C96, 0x3CC8DC};
    // per theme (Camelot, Transylvania, Pirate, Space): grass, border, slope grass
    static final int[][] THEME_RGB = {{0x2E8B2E, 0x8C6E46, 0x46A546}, {0x3A5F2A, 0x503C5A, 0x50783C},
        {0x2FA84F, 0x785028, 0x46BE64}, {0x2EA88A, 0x9696AA, 0x46BEA0}};
    static final int[] TRACK_TEX = {17, 18, 19, 20};
    static final int[][] PROP_TEX = {{21, 22}, {23, 24}, {27, 28, 30}, {25, 26, 29}};
    static final int[][] PROP_RGB = {{0x1E641E, 0x96968C}, {0x462850, 0x5A645A},
        {0x825A32, 0xDCC88C, 0x286EAA}, {0xA0AABE, 0x283264, 0xE68228}};
    // atlas 0 (PNG): textures 0..16, 31 and 32 in 16-pixel cells; shape H = body|club halves,
    // S = solid, D = disc, R = ring
    static final int[] SHARED = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 31, 32};
    static final String SHAPES = "HHSDDDDDDDDSRSDDDSS";
    static final int[] SHARED_ARGB = {0xFF2850C8, 0xFFDC50A0, 0xFFFFFFFF, 0xFFFFE650, 0xFFFF8C1E,
        0xA0C8B48C, 0xFFFF3030, 0xFFE6FF8C, 0xFFFFE628, 0xFFFF5014, 0xFF3C8C28, 0xFFFFDC32,
        0xFFFFFFFF, 0xFFFFFFFF, 0xA0DCF0FF, 0xFF4678FF, 0x78000000, 0xFFDCD2BE, 0xFFAA3228};

    static void textures() throws Exception {
        int[][] table = new int[33][];
        BufferedImage png = new BufferedImage(128, 64, BufferedImage.TYPE_INT_ARGB);
        for (int k = 0; k < SHARED.length; k++) {
            int x0 = (k % 8) * 16, y0 = (k / 8) * 16;
            table[SHARED[k]] = new int[] {0, x0, y0, 16, 16};
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    double d = Math.hypot(x - 7.5, y - 7.5);
                    char s = SHAPES.charAt(k);
                    int c = SHARED_ARGB[k];
                    if (s == 'H' && x >= 8 || s == 'D' && d > 7 || s == 'R' && (d > 7.5 || d < 5)) {
                        c = s == 'H' ? 0xFFC8C8C8 : 0;
                    }
                    png.setRGB(x0 + x, y0 + y, c);
                }
            }
        }
        ByteArrayOutputStream pngBytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", pngBytes);
        Files.write(new File(dir, "tex0.png").toPath(), pngBytes.toByteArray());

        // atlases 1..4: one per theme, 64 x 128 RGB565, the track palette on top, props below
        for (int t = 0; t < 4; t++) {
            int[] rgb = new int[64 * 128];
            table[TRACK_TEX[t]] = new int[] {t + 1, 0, 0, 64, 64};
            for (int p = 0; p < 64 * 64; p++) {
                int cell = (p / 64 / 16) * 4 + (p % 64) / 16;
                rgb[p] = cell == 0 ? THEME_RGB[t][0] : cell == 2 ? THEME_RGB[t][1] : cell == 5 ? THEME_RGB[t][2] : PALETTE[cell];
            }
            for (int k = 0; k < PROP_TEX[t].length; k++) {
                int x0 = (k % 2) * 32, y0 = 64 + (k / 2) * 32;
                table[PROP_TEX[t][k]] = new int[] {t + 1, x0, y0, 32, 32};
                for (int p = 0; p < 32 * 32; p++) {
                    rgb[(y0 + p / 32) * 64 + x0 + p % 32] = PROP_RGB[t][k];
                }
            }
            rgb565(t + 1, 64, 128, rgb);
        }
        // atlases 5..16 hold no texture but are loaded all the same
        for (int a = 5; a < 17; a++) {
            rgb565(a, 2, 2, new int[] {0x808080, 0x808080, 0x808080, 0x808080});
        }
        Out o = new Out(true);
        for (int[] e : table) {
            o.b.write(e[0]);
            o.s(e[1]).s(e[2]).s(e[3]).s(e[4]);
        }
        o.save("tex");
    }

    static void rgb565(int atlas, int w, int h, int[] rgb) throws Exception {
        Out o = new Out(false).i(w).i(h);
        for (int c : rgb) {
            o.s((c >> 8 & 0xF800) | (c >> 5 & 0x7E0) | (c >> 3 & 0x1F));
        }
        o.save("tex" + atlas + ".mp3");
    }

    // ---------------------------------------------------------------- meshes

    static final int[][] BOX_FACES = {{0, 1, 3, 2}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 3, 7, 5}};

    /** A mesh in engine axes (y up), level units; each vertex x, y, z, u, t, bone. */
    static class Mesh {
        List<double[]> v = new ArrayList<>();
        List<int[]> f = new ArrayList<>();
        boolean tex = true, mat;
        int bone;

        int vert(double x, double y, double z, double u, double t) {
            v.add(new double[] {q(x), q(y), q(z), u, t, bone});
            return v.size() - 1;
        }

        /** Adds triangle a, b, c (material m), wound so that its normal points along d. */
        void tri(int a, int b, int c, int m, double dx, double dy, double dz) {
            double[] p = v.get(a), r = v.get(b), s = v.get(c);
            double[] n = cross(r[0] - p[0], r[1] - p[1], r[2] - p[2], s[0] - p[0], s[1] - p[1], s[2] - p[2]);
            f.add(n[0] * dx + n[1] * dy + n[2] * dz >= 0 ? new int[] {a, b, c, m} : new int[] {a, c, b, m});
        }

        void quad(int a, int b, int c, int d, int m, double dx, double dy, double dz) {
            tri(a, b, c, m, dx, dy, dz);
            tri(a, c, d, m, dx, dy, dz);
        }

        /** A convex solid of points and polygon faces, every face turned outwards. */
        void poly(double[][] pts, int[][] faces, double u, double t) {
            int base = v.size();
            double[] g = new double[3];
            for (double[] p : pts) {
                vert(p[0], p[1], p[2], u, t);
                for (int k = 0; k < 3; k++) {
                    g[k] += p[k] / pts.length;
                }
            }
            for (int[] fc : faces) {
                for (int k = 1; k + 1 < fc.length; k++) {
                    double[] p = pts[fc[0]], r = pts[fc[k]], s = pts[fc[k + 1]];
                    tri(base + fc[0], base + fc[k], base + fc[k + 1], 0, (p[0] + r[0] + s[0]) / 3 - g[0],
                            (p[1] + r[1] + s[1]) / 3 - g[1], (p[2] + r[2] + s[2]) / 3 - g[2]);
                }
            }
        }

        Mesh box(double x0, double x1, double y0, double y1, double z0, double z1, int cell) {
            double[][] p = new double[8][];
            for (int k = 0; k < 8; k++) {
                p[k] = new double[] {(k & 1) == 0 ? x0 : x1, (k & 2) == 0 ? y0 : y1, (k & 4) == 0 ? z0 : z1};
            }
            poly(p, BOX_FACES, cu(cell), ct(cell));
            return this;
        }

        /** An n-sided prism (top radius r1) or pyramid (r1 = 0) standing on y0. */
        Mesh prism(int n, double r0, double r1, double y0, double y1, int cell) {
            boolean cone = r1 == 0;
            double[][] p = new double[cone ? n + 1 : 2 * n][];
            int[][] faces = new int[cone ? n + 1 : n + 2][];
            faces[n] = new int[n];
            for (int k = 0; k < n; k++) {
                double a = 2 * Math.PI * (k + 0.5) / n, c = StrictMath.cos(a), s = StrictMath.sin(a);
                int k1 = (k + 1) % n;
                p[k] = new double[] {r0 * c, y0, r0 * s};
                faces[n][k] = k;
                faces[k] = cone ? new int[] {k, k1, n} : new int[] {k, k1, n + k1, n + k};
                if (!cone) {
                    p[n + k] = new double[] {r1 * c, y1, r1 * s};
                }
            }
            if (cone) {
                p[n] = new double[] {0, y1, 0};
            } else {
                faces[n + 1] = new int[n];
                for (int k = 0; k < n; k++) {
                    faces[n + 1][k] = n + k;
                }
            }
            poly(p, faces, cu(cell), ct(cell));
            return this;
        }

        byte[] bytes() {
            Out o = new Out(false).i(v.size()).i(f.size());
            o.b.write(tex ? 1 : 0);
            o.b.write(0);
            o.b.write(mat ? 1 : 0);
            for (double[] p : v) {
                o.i((int) Math.round(p[0] * 128)).i((int) Math.round(-p[2] * 128)).i((int) Math.round(p[1] * 128));
                if (tex) {
                    o.i((int) Math.round(p[3] * 1024)).i((int) Math.round((1 - p[4]) * 1024));
                }
            }
            for (int[] t : f) {
                o.i(t[0]).i(t[1]).i(t[2]);
                if (mat) {
                    o.b.write(t[3]);
                }
            }
            return o.b.toByteArray();
        }

        void save(int rid) throws Exception {
            Files.write(new File(dir, "" + rid).toPath(), bytes());
        }
    }

    static double q(double x) {
        return Math.round(x * 128) / 128.0;
    }

    static double[] cross(double ax, double ay, double az, double bx, double by, double bz) {
        return new double[] {ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx};
    }

    /** Texture coordinates of a palette cell; -1 is the middle of a one-colour texture. */
    static double cu(int cell) {
        return cell < 0 ? 0.5 : (cell % 4 + 0.5) / 4;
    }

    static double ct(int cell) {
        return cell < 0 ? 0.5 : (cell / 4 + 0.5) / 4;
    }

    static void meshes() throws Exception {
        // ball: an icosahedron of radius 2 (drawn at 0.4 scale)
        double g = (1 + Math.sqrt(5)) / 2, r = 2 / Math.sqrt(1 + g * g);
        double[][] ico = new double[12][];
        for (int k = 0; k < 12; k++) {
            double a = (k & 1) == 0 ? r : -r, b = (k & 2) == 0 ? g * r : -g * r;
            ico[k] = k < 4 ? new double[] {a, b, 0} : k < 8 ? new double[] {0, a, b} : new double[] {b, 0, a};
        }
        mesh(2000).poly(ico, hull(ico), 0.5, 0.5);
        // border piece: unit box centred in x and z, y 0..1 (also the escalator step)
        mesh(2001).box(-0.5, 0.5, 0, 1, -0.5, 0.5, 2);
        // fan: a post with the rotor on top (the rotor spins about x, 6 world units up)
        mesh(2006).box(-4, 4, 0, 30, -4, 4, 11);
        mesh(2007).box(4, 6, -12, 12, -2, 2, 13);
        // fire trap: a flat octagon, drawn 3 units up
        mesh(2008).prism(8, 25, 25, -3, -2, 7);
        mesh(2009).prism(8, 25, 25, -3, -2, 10);
        mesh(2010).box(-0.75, 0.75, -5, 60, -0.75, 0.75, 8).box(0.75, 16, 48, 60, -0.3, 0.3, 9);
        // gate (door 80 wide across local z, rising 40): posts and beam; collision = posts
        mesh(2011).box(-4, 4, 0, 90, 40, 48, 7).box(-4, 4, 0, 90, -48, -40, 7).box(-4, 4, 82, 90, -40, 40, 7);
        mesh(2012).box(-4, 4, 0, 90, 40, 48, 7).box(-4, 4, 0, 90, -48, -40, 7);
        mesh(2013).box(-2.5, 2.5, 0, 40, -40, 40, 6);
        Mesh ground = mesh(2014);
        ground.tex = false;
        ground.quad(ground.vert(-3000, 0, -3000, 0, 0), ground.vert(3000, 0, -3000, 0, 0),
                ground.vert(3000, 0, 3000, 0, 0), ground.vert(-3000, 0, 3000, 0, 0), 0, 0, 1, 0);
        mesh(2015).prism(8, 10, 10, 0, 2, 13);
        // knight: two legs and a helmet beam; his pike (50 wide) sinks in front of him
        mesh(2016).box(-28, -16, 0, 50, 25, 31, 13).box(-28, -16, 0, 50, -31, -25, 13).box(-28, -16, 50, 58, -31, 31, 13);
        mesh(2017).box(-28, -16, 0, 50, 25, 31, 13).box(-28, -16, 0, 50, -31, -25, 13);
        mesh(2018).box(-25, -19, 0, 10, -25, 25, 12);
        // laser gate: two walls out to the borders, beam between them when on
        mesh(2019).box(-3, 3, 0, 30, 25, 50, 7).box(-3, 3, 0, 30, -50, -25, 7);
        mesh(2020).box(-3, 3, 0, 30, 25, 50, 7).box(-3, 3, 0, 30, -50, -25, 7);
        mesh(2021).box(-3, 3, 0, 30, 25, 50, 7).box(-3, 3, 0, 30, -50, -25, 7).box(-1, 1, 3, 5, -25, 25, 6);
        mesh(2022).box(-6, 6, 0, 16, -8, 8, 11);
        double[][] gem = {{8, 0, 0}, {-8, 0, 0}, {0, 8, 0}, {0, -8, 0}, {0, 0, 8}, {0, 0, -8}};
        mesh(2023).poly(gem, hull(gem), cu(9), ct(9));
        // skull: a tunnel out to the borders whose jaw (in front, local -x) closes the mouth
        mesh(2024).box(-34, 30, 0, 40, 28, 50, 14).box(-34, 30, 0, 40, -50, -28, 14).box(-34, 30, 40, 48, -50, 50, 14);
        mesh(2025).box(-34, 30, 0, 40, 28, 50, 14).box(-34, 30, 0, 40, -50, -28, 14);
        mesh(2026).box(-42, -34, 0, 20, -28, 28, 8);
        // track signs 1..7: a post and a board with n red blocks
        for (int n = 1; n <= 7; n++) {
            Mesh m = mesh(2026 + n).box(-1, 1, 0, 30, -1, 1, 12).box(-12, 12, 30, 46, -1, 1, 8);
            for (int k = 0; k < n; k++) {
                m.box(-10 + 3 * k, -8 + 3 * k, 36, 40, -2, 2, 6);
            }
        }
        // decorations (2100..2204): one box, pyramid, cylinder or pillar each
        for (int d = 0; d < 105; d++) {
            double s = 1 + (d % 3) * 0.4;
            Mesh m = mesh(2100 + d);
            switch (d % 4) {
                case 0: m.box(-12 * s, 12 * s, 0, 30 * s, -12 * s, 12 * s, -1); break;
                case 1: m.prism(4, 21 * s, 0, 0, 45 * s, -1); break;
                case 2: m.prism(8, 12 * s, 12 * s, 0, 40 * s, -1); break;
                default: m.box(-7 * s, 7 * s, 0, 60 * s, -7 * s, 7 * s, -1); break;
            }
        }
        for (Map.Entry<Integer, Mesh> e : MESHES.entrySet()) {
            e.getValue().save(e.getKey());
        }
    }

    static final Map<Integer, Mesh> MESHES = new TreeMap<>();

    static Mesh mesh(int rid) {
        Mesh m = new Mesh();
        MESHES.put(rid, m);
        return m;
    }

    /** Faces of the convex hull of points no four of which share a face plane. */
    static int[][] hull(double[][] p) {
        List<int[]> faces = new ArrayList<>();
        for (int a = 0; a < p.length; a++) {
            for (int b = a + 1; b < p.length; b++) {
                for (int c = b + 1; c < p.length; c++) {
                    double[] n = cross(p[b][0] - p[a][0], p[b][1] - p[a][1], p[b][2] - p[a][2],
                            p[c][0] - p[a][0], p[c][1] - p[a][1], p[c][2] - p[a][2]);
                    int pos = 0, neg = 0;
                    for (double[] x : p) {
                        double d = n[0] * (x[0] - p[a][0]) + n[1] * (x[1] - p[a][1]) + n[2] * (x[2] - p[a][2]);
                        pos += d > 1e-6 ? 1 : 0;
                        neg += d < -1e-6 ? 1 : 0;
                    }
                    if (pos == 0 || neg == 0) {
                        faces.add(new int[] {a, b, c});
                    }
                }
            }
        }
        return faces.toArray(new int[0][]);
    }

    // ---------------------------------------------------------------- characters

    // clips as frames {body lean, club swing (degrees, + = back), ms}; male uses 1, 2, 4, 5, 9, 11
    // (swing, recoil, idle, scratch, lose, win), female 1..5 (swing, recoil, idle, lose, win)
    static final double[][] STILL = {{0, 0, 100}}, SWING = {{0, 0, 400}, {0, 90, 400}},
        RECOIL = {{0, 0, 300}, {0, -80, 300}}, IDLE = {{0, 0, 600}, {0, 6, 600}},
        SCRATCH = {{0, 0, 300}, {0, 150, 600}, {0, 140, 300}}, LOSE = {{0, 0, 300}, {20, -20, 500}},
        WIN = {{0, 0, 200}, {0, 160, 300}, {0, 120, 300}};
    static final double[][][][] CLIPS = {
        {STILL, SWING, RECOIL, STILL, IDLE, SCRATCH, STILL, STILL, STILL, LOSE, STILL, WIN},
        {STILL, SWING, RECOIL, IDLE, LOSE, WIN}};

    /**
     * Skinned characters (model z up, facing +x, the ball 50 units off on -y): bone 0 the body,
     * bone 1 arms and club, swung about the shoulder in the plane of the shot.
     */
    static void characters() throws Exception {
        double[] p = {0, -4, 40}, h = {0, -44, -2}, d = {0, h[1] - p[1], h[2] - p[2]};
        double len = Math.hypot(d[1], d[2]);
        double[] n = {0, -d[2] / len, d[1] / len};
        for (int g = 0; g < 2; g++) {
            Mesh m = new Mesh();
            m.box(-5, 5, -4 + g, 4 - g, -4, 44 - 2 * g, 0).box(-4, 4, -3, 3, 44 - 2 * g, 54 - 2 * g, 0);
            m.bone = 1;
            double[][] club = new double[8][];
            for (int k = 0; k < 8; k++) {
                double[] e = (k & 1) == 0 ? p : h;
                double a = (k & 2) == 0 ? -1.2 : 1.2, b = (k & 4) == 0 ? -1.2 : 1.2;
                club[k] = new double[] {e[0] + a, e[1] + b * n[1], e[2] + b * n[2]};
            }
            m.poly(club, BOX_FACES, cu(2), ct(2));
            m.box(-2, 5, -47, -41, -4, 0, 2);
            Out o = new Out(false).i(m.v.size()).i(m.f.size() * 3).i(2);
            for (double[] v : m.v) {
                o.f(v[0]).f(v[1]).f(v[2]);
            }
            for (double[] v : m.v) {
                o.f(v[3]).f(v[4]);
            }
            for (int[] t : m.f) {
                o.i(t[0]).i(t[1]).i(t[2]);
            }
            for (double[] v : m.v) {
                o.i((int) v[5]);
            }
            for (double[] v : m.v) {
                o.i(-1);
            }
            for (double[] v : m.v) {
                o.f(1);
            }
            for (int b = 0; b < 2; b++) {
                for (double x : tr(0, 0, 0)) {
                    o.f(x);
                }
            }
            o.save("" + (2002 + g));

            Out a = new Out(false);
            int frames = 0;
            for (double[][] clip : CLIPS[g]) {
                frames += clip.length;
            }
            a.i(2).i(frames);
            for (double[][] clip : CLIPS[g]) {
                for (double[] fr : clip) {
                    a.i((int) fr[2]);
                }
            }
            a.i(CLIPS[g].length);
            for (double[][] clip : CLIPS[g]) {
                a.i(clip.length);
            }
            for (double[][] clip : CLIPS[g]) {
                for (double[] fr : clip) {
                    double[] body = rot(fr[0], 1, 0, 0);
                    double[] arm = mul(mul(mul(body, tr(p[0], p[1], p[2])), rot(fr[1], n[0], n[1], n[2])), tr(-p[0], -p[1], -p[2]));
                    for (double x : body) {
                        a.f(x);
                    }
                    for (double x : arm) {
                        a.f(x);
                    }
                }
            }
            a.save("" + (2004 + g));
        }
    }

    /** Column-major rotation by deg degrees about the unit axis x, y, z, as glRotate makes it. */
    static double[] rot(double deg, double x, double y, double z) {
        double r = Math.toRadians(deg), c = StrictMath.cos(r), s = StrictMath.sin(r), t = 1 - c;
        return new double[] {t * x * x + c, t * x * y + s * z, t * x * z - s * y, 0, t * x * y - s * z,
            t * y * y + c, t * y * z + s * x, 0, t * x * z + s * y, t * y * z - s * x, t * z * z + c, 0, 0, 0, 0, 1};
    }

    static double[] tr(double x, double y, double z) {
        return new double[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, x, y, z, 1};
    }

    static double[] mul(double[] a, double[] b) {
        double[] r = new double[16];
        for (int c = 0; c < 4; c++) {
            for (int w = 0; w < 4; w++) {
                for (int k = 0; k < 4; k++) {
                    r[c * 4 + w] += a[k * 4 + w] * b[c * 4 + k];
                }
            }
        }
        return r;
    }

    // ---------------------------------------------------------------- menu camera and props

    /** 363 eye points on a circle (the spline runs from point 1 to 361, one turn) and targets. */
    static void camera() throws Exception {
        Out eye = new Out(false).s(363), target = new Out(false).s(363);
        for (int k = 0; k < 363; k++) {
            double a = 2 * Math.PI * (k - 1) / 360;
            eye.f(220 * StrictMath.cos(a)).f(220 * StrictMath.sin(a)).f(70);
            target.f(0).f(0).f(10);
        }
        eye.save("1304");
        target.save("1305");
    }

    // first prop id and prop count of each theme's table in BackgroundPropManager
    static final int[][] PROP_IDS = {{201, 31}, {301, 30}, {501, 23}, {401, 21}};

    /** One 42-byte prop record at engine x, z on the ground, turned yaw degrees. */
    static void prop(Out o, int id, double x, double z, double yaw) {
        double hr = Math.toRadians(yaw) / 2;
        o.s(id).f(x).f(-z).f(0).f(StrictMath.cos(hr)).f(0).f(0).f(StrictMath.sin(hr)).f(1).f(1).f(1);
    }

    /** Menu environments 1300..1303 (Camelot, Pirate, Space, Transylvania): a ring of props. */
    static void menus() throws Exception {
        int[] themes = {0, 2, 3, 1};
        for (int m = 0; m < 4; m++) {
            int[] ids = PROP_IDS[themes[m]];
            Out o = new Out(false);
            prop(o, ids[0], 0, 0, 0);
            for (int k = 0; k < 10; k++) {
                double a = 2 * Math.PI * k / 10;
                prop(o, ids[0] + 1 + k % (ids[1] - 1), 110 * StrictMath.cos(a), 110 * StrictMath.sin(a), 36 * k);
            }
            o.save("" + (1300 + m));
        }
    }

    // ---------------------------------------------------------------- levels

    /**
     * Level layouts, in the order of the level tables: S short (tee z 90, cup z -70), L long (120,
     * -100), H long over a hump (140, -120), W long with a wall to go round (120, -100, at x -25).
     * Then cxN moves the cup, and each word adds a thing: sand (in front of the cup), sandside,
     * gate, knight, skull, laser, fire, fan and magnet (at the side), tail (fan behind the tee),
     * pull (magnet behind the cup), time (two extra-time pickups), loop (over flat ground), bridge
     * (over the hump top; its under-area lies out of reach below), esc (escalator up the hump).
     * Obstacles sit on the course line; versus levels hold nothing that moves or pushes, so the
     * computer's recordings replay alike.
     */
    static final String[] LEVELS = {
        // Camelot: par 0-2, versus 3-6, hole in one 7-11, versus 12-17, par 18-24
        "S", "L magnet loop", "L gate", "S cx-20", "S sandside", "L sand", "W",
        "S", "S pull", "S tail", "S cx20", "S sandside",
        "S cx20", "H", "L sandside", "W sand", "L cx20 sand", "H esc",
        "S knight", "L gate sand", "L fire", "H bridge", "L skull", "L laser", "L knight fan",
        // Transylvania: time 25-29, par 30-38, versus 39-44, time 45-49
        "S time", "L gate time", "L skull time", "S fire time", "L knight time",
        "L skull", "H bridge", "W sand", "L fire sand", "L skull sand", "W fire", "L gate knight", "H esc", "S laser",
        "H", "S sand", "L sandside", "W", "H esc", "L cx-20 sand",
        "L laser time", "L fire time", "H esc time", "S time", "L gate time",
        // Pirates: hole in one 50-54, par 55-69, time 70-74
        "S", "S pull", "S tail", "S cx-20", "S cx20",
        "L fire", "H bridge", "W fire", "L gate fire", "L knight", "H esc", "L laser", "L skull sand",
        "S fire", "L fan sand", "L magnet fire", "H bridge", "W sand", "L gate knight", "L fire loop",
        "S time", "L fire time", "H time", "L gate time", "S fan time",
        // Space: par 75-83, hole in one 84-88, versus 89-94, time 95-99
        "L laser", "H esc", "L laser sand", "W laser", "L magnet laser", "L loop", "H bridge", "L gate laser", "W fan",
        "S", "S pull", "S tail", "S cx-20", "S cx20",
        "S", "L sand", "H", "W", "L cx20", "H esc",
        "S time", "L laser time", "H time", "L skull time", "S fire time"};

    /** One level: its mesh, object records {id, x, y, z, rot, payload} and special records. */
    static class Level {
        int index, theme, t, c, cx, tx, zmin, zmax;
        boolean hump, esc;
        List<int[]> sand = new ArrayList<>();
        List<double[]> objs = new ArrayList<>(), specials = new ArrayList<>();
        Mesh mesh = new Mesh();

        void obj(double... e) {
            objs.add(e);
        }

        /** Ground height: 0, or the hump (up 12 over z 40..10, flat to -20, down to -80). */
        double y(double z) {
            if (!hump || z >= 40 || z <= -80) {
                return 0;
            }
            return z >= 10 ? 12 * (40 - z) / 30 : z >= -20 ? 12 : 12 * (z + 80) / 60;
        }

        Out data() {
            Out o = new Out(true).i(objs.size());
            for (double[] e : objs) {
                int id = (int) e[0];
                for (int k = 0; k < 5; k++) {
                    o.i((int) e[k]);
                }
                if (id == 1 || id == 2) {
                    o.f(e[5]);
                } else if (id == 3 || id == 4) {
                    o.f(e[5]).f(e[6]);
                } else if (id == 7 || id == 8) {
                    o.i((int) e[5]);
                } else if (id == 11) {
                    o.i((int) e[5]).i((int) e[6]);
                }
            }
            o.i(specials.size());
            for (double[] e : specials) {
                for (double x : e) {
                    o.i((int) x);
                }
            }
            return o;
        }

        /** The track sign by the tee and four of the theme's props beside the green. */
        Out props() {
            Out o = new Out(false);
            prop(o, 300, -75, t - 10, 0);
            int[] ids = PROP_IDS[theme];
            for (int k = 0; k < 4; k++) {
                prop(o, ids[0] + (index * 4 + k) % ids[1], k % 2 == 0 ? -100 : 100, k < 2 ? t - 40 : c + 40, 90 * k + 45);
            }
            return o;
        }

        void cell(int x0, int x1, int z0, int z1) {
            int m = 0;
            for (int[] r : sand) {
                m = x0 >= r[0] && x1 <= r[1] && z0 >= r[2] && z1 <= r[3] ? 3 : m;
            }
            m = esc && z0 >= 10 && z1 <= 40 && x0 >= -25 && x1 <= 25 ? 4 : m;
            int col = m == 0 && y(z0) != y(z1) ? 5 : m;
            double u = cu(col), v = ct(col);
            mesh.quad(mesh.vert(x0, y(z0), z0, u, v), mesh.vert(x1, y(z0), z0, u, v),
                    mesh.vert(x1, y(z1), z1, u, v), mesh.vert(x0, y(z1), z1, u, v), m, 0, 1, 0);
        }

        /** The 20 x 20 square round the cup: an octagonal pit 7.5 wide and 5 deep (material 1). */
        void cup() {
            int ctr = mesh.vert(cx, -5, c, cu(1), ct(1));
            int[] rim = new int[8], sq = new int[8], wall = new int[8], floor = new int[8];
            for (int k = 0; k < 8; k++) {
                double a = Math.PI * k / 4, ca = StrictMath.cos(a), sa = StrictMath.sin(a);
                double e = 10 / Math.max(Math.abs(ca), Math.abs(sa));
                rim[k] = mesh.vert(cx + 7.5 * ca, 0, c + 7.5 * sa, cu(0), ct(0));
                sq[k] = mesh.vert(cx + e * ca, 0, c + e * sa, cu(0), ct(0));
                wall[k] = mesh.vert(cx + 7.5 * ca, 0, c + 7.5 * sa, cu(1), ct(1));
                floor[k] = mesh.vert(cx + 7.5 * ca, -5, c + 7.5 * sa, cu(1), ct(1));
            }
            for (int k = 0; k < 8; k++) {
                int k1 = (k + 1) % 8;
                double a = Math.PI * (k + 0.5) / 4;
                mesh.quad(rim[k], rim[k1], sq[k1], sq[k], 0, 0, 1, 0);
                mesh.quad(wall[k], wall[k1], floor[k1], floor[k], 1, -StrictMath.cos(a), 0, -StrictMath.sin(a));
                mesh.tri(ctr, floor[k], floor[k1], 1, 0, 1, 0);
            }
        }
    }

    static Level build(int index) {
        Level l = new Level();
        String[] words = LEVELS[index].split(" ");
        char lay = words[0].charAt(0);
        l.index = index;
        l.theme = index / 25;
        l.t = lay == 'S' ? 90 : lay == 'H' ? 140 : 120;
        l.c = lay == 'S' ? -70 : lay == 'H' ? -120 : -100;
        l.tx = l.cx = lay == 'W' ? -25 : 0;
        l.zmin = l.c - 30;
        l.zmax = l.t + 26;
        l.hump = lay == 'H';
        for (String w : words) {
            l.cx = w.startsWith("cx") ? Integer.parseInt(w.substring(2)) : l.cx;
        }
        l.obj(0, l.tx, 0, l.t, 0);
        l.obj(1, l.tx, 0, l.t, 0, -1);
        if (lay == 'W') {
            l.obj(1, 30, 0, 10, 0, -1);
        }
        l.obj(1, l.cx, 0, l.c, 0, -1);
        int mid = (l.zmax + l.zmin) / 2, width = (l.zmax - l.zmin + 17) / 10;
        for (int s = -1; s <= 1; s += 2) {
            l.obj(7, 52 * s, 0, mid, 1, width);
            if (l.hump) {
                l.obj(7, 52 * s, 6, -20, 1, 12);
                l.obj(7, 52 * s, 12, -5, 1, 3);
            }
        }
        l.obj(7, 0, 0, l.zmax + 2, 0, 11);
        l.obj(7, 0, 0, l.zmin - 2, 0, 11);
        if (lay == 'W') {
            l.obj(7, -20, 0, 10, 0, 6);
        }
        int[] slots = lay == 'S' ? new int[] {10, 40} : lay == 'L' ? new int[] {40, -40} : lay == 'W' ? new int[] {-45, 70} : new int[] {90};
        int slot = 0;
        for (String w : words) {
            int id = "gate".equals(w) ? 5 : "knight".equals(w) ? 10 : "skull".equals(w) ? 12 : "laser".equals(w) ? 13 : 0;
            if (id > 0) {
                l.obj(id, 0, 0, id == 12 ? 20 : slots[slot++], 1);
            } else if (w.equals("fire")) {
                l.obj(11, 0, 0, slots[slot++], 3, 3, 3);
            } else if (w.equals("fan")) {
                l.obj(4, -62, 0, slots[slot++], 0, 0, 40);
            } else if (w.equals("magnet")) {
                l.obj(3, 62, 0, slots[slot++], 2, 0, 40);
            } else if (w.equals("tail")) {
                l.obj(4, l.tx, 0, l.t + 36, 1, 0, 30);
            } else if (w.equals("pull")) {
                l.obj(3, l.cx, 0, l.c - 40, 3, 0, 20);
            } else if (w.equals("time")) {
                for (double f : new double[] {0.25, 0.6}) {
                    double z = Math.round(l.t + (l.c - l.t) * f);
                    l.obj(8, Math.round(l.tx + (l.cx - l.tx) * f), l.y(z), z, 0, 5);
                }
            } else if (w.equals("sand")) {
                l.sand.add(new int[] {-30, 30, l.c + 30, l.c + 60});
            } else if (w.equals("sandside")) {
                l.sand.add(new int[] {-50, -22, l.c - 20, l.c + 60});
                l.sand.add(new int[] {22, 50, l.c - 20, l.c + 60});
            } else if (w.equals("loop")) {
                l.specials.add(new double[] {101, -50, 0, (l.t + l.c) / 2, 0});
            } else if (w.equals("bridge")) {
                l.specials.add(new double[] {100, 0, -40, -5, 0});
            } else if (w.equals("esc")) {
                l.esc = true;
                l.specials.add(new double[] {102, 0, 0, 40, 0, 12, 10, 1});
            }
        }

        l.mesh.mat = true;
        TreeSet<Integer> xs = new TreeSet<>(List.of(-50, 50, l.cx - 10, l.cx + 10));
        TreeSet<Integer> zs = new TreeSet<>(List.of(l.zmin, l.zmax, l.c - 10, l.c + 10));
        for (int[] r : l.sand) {
            xs.addAll(List.of(r[0], r[1]));
            zs.addAll(List.of(r[2], r[3]));
        }
        if (l.esc) {
            xs.addAll(List.of(-25, 25));
        }
        if (l.hump) {
            zs.addAll(List.of(40, 10, -20, -80));
        }
        Integer[] x = xs.toArray(new Integer[0]), z = zs.toArray(new Integer[0]);
        for (int a = 0; a + 1 < x.length; a++) {
            for (int b = 0; b + 1 < z.length; b++) {
                if (x[a] == l.cx - 10 && z[b] == l.c - 10) {
                    l.cup();
                } else if (x[a] < l.cx - 10 || x[a] >= l.cx + 10 || z[b] < l.c - 10 || z[b] >= l.c + 10) {
                    l.cell(x[a], x[a + 1], z[b], z[b + 1]);
                }
            }
        }
        return l;
    }

    // ---------------------------------------------------------------- sounds

    // notes {start Hz, end Hz, ms} of sounds 4000..4017; null = music, a 4-second phrase looping
    static final double[][][] SOUNDS = {
        {{900, 600, 80}}, {{600, 80, 450}}, {{500, 300, 60}}, {{700, 700, 120}, {1050, 1050, 200}},
        {{220, 110, 350}}, {{523, 523, 120}, {659, 659, 120}, {784, 784, 120}, {1047, 1047, 300}},
        {{392, 392, 200}, {330, 330, 200}, {262, 262, 400}}, {{1000, 1000, 50}}, {{200, 500, 150}},
        null, null, null, null, null, {{600, 1200, 200}}, {{1500, 1500, 30}},
        {{523, 523, 100}, {784, 784, 100}, {1047, 1047, 250}},
        {{523, 523, 150}, {659, 659, 150}, {784, 784, 150}, {1047, 1047, 400}}};
    // music 4009..4013 (Camelot, Pirate, Space, Transylvania, menu): base Hz and 16 semitone steps
    static final int[] MUSIC_BASE = {262, 220, 330, 196, 294};
    static final int[][] MUSIC = {{0, 4, 7, 4, 0, 4, 7, 12, 5, 9, 12, 9, 7, 11, 14, 11},
        {0, 3, 7, 10, 7, 3, 0, 3, 5, 8, 12, 8, 7, 10, 14, 10}, {0, 7, 12, 7, 2, 9, 14, 9, 4, 11, 16, 11, 2, 9, 14, 9},
        {0, 3, 7, 3, 1, 5, 8, 5, 0, 3, 7, 3, -1, 2, 7, 2}, {0, 4, 7, 11, 12, 11, 7, 4, 5, 9, 12, 9, 7, 11, 14, 7}};

    static void sounds() throws Exception {
        File tmp = Files.createTempDirectory("snd").toFile();
        for (int k = 0; k < SOUNDS.length; k++) {
            double[][] notes = SOUNDS[k];
            if (notes == null) {
                int[] steps = MUSIC[k - 9];
                notes = new double[16][];
                for (int n = 0; n < 16; n++) {
                    double f = MUSIC_BASE[k - 9] * Math.pow(2, steps[n] / 12.0);
                    notes[n] = new double[] {f, f, 250};
                }
            }
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            double phase = 0;
            for (double[] nt : notes) {
                int len = (int) (nt[2] * 22.05);
                for (int i = 0; i < len; i++) {
                    phase += 2 * Math.PI * (nt[0] + (nt[1] - nt[0]) * i / len) / 22050;
                    double env = Math.min(1, i / 100.0) * (1 - (double) i / len);
                    int smp = (int) (12000 * env * StrictMath.sin(phase));
                    pcm.write(smp);
                    pcm.write(smp >> 8);
                }
            }
            Out wav = new Out(false);
            wav.b.write("RIFF".getBytes());
            wav.i(36 + pcm.size());
            wav.b.write("WAVEfmt ".getBytes());
            wav.i(16).s(1).s(1).i(22050).i(44100).s(2).s(16);
            wav.b.write("data".getBytes());
            wav.i(pcm.size());
            pcm.writeTo(wav.b);
            File in = new File(tmp, k + ".wav");
            Files.write(in.toPath(), wav.b.toByteArray());
            Process p = new ProcessBuilder("lame", "--quiet", "-m", "m", "-b", "32", "--noreplaygain",
                    in.getPath(), new File(dir, (4000 + k) + ".mp3").getPath()).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("lame failed");
            }
            in.delete();
        }
        tmp.delete();
    }
}
