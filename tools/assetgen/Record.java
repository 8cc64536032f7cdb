package assetgen;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the computer's versus recordings with the game's physics library and writes
 * game.RecordedScores: two rows a versus level (2 and 3 strokes), the last stroke ending in the cup.
 * A shot is played as GameEngine plays a computer stroke: placeBall, the impulse, then 11 ms logic
 * steps (4 physics steps of 0.009 s, the parameter stack, BallObject.updateObject) until the ball
 * is in the hole, lost or still. Earlier strokes aim at points along the course; the last is the
 * middle of the widest band of holing shots (RecordedScoresTest replays them through the game's
 * own code). Run from the project root after the Maven build:
 *   javac -d /tmp/assetgen tools/assetgen/*.java
 *   java -cp /tmp/assetgen:target/classes -Djava.library.path=target/native assetgen.Record
 */
public class Record {

    static final int[] VERSUS = {3, 4, 5, 6, 12, 13, 14, 15, 16, 17, 39, 40, 41, 42, 43, 44, 89, 90, 91, 92, 93, 94};
    static final float WS = 0.2f;

    static boolean colliding, inHole;
    static float nx, ny, nz, forceX, forceY, forceZ;
    static int state, checkTime;
    static float[] pos = new float[16], vel = new float[16], ang = new float[16];

    public static void main(String[] args) throws Exception {
        px("init");
        StringBuilder out = new StringBuilder();
        String free = null;
        for (int level : VERSUS) {
            Gen3D.Level l = Gen3D.build(level);
            load(l);
            for (int strokes = 2; strokes <= 3; strokes++) {
                String row = level + "f" + find(l, strokes);
                out.append("        {").append(row).append("},\n");
                free = level == 40 && strokes == 2 ? row : free;
                System.out.println(row);
            }
        }
        Files.writeString(new File("src/main/java/com/talriro/minigolfcommon/game/RecordedScores.java").toPath(),
                "package com.talriro.minigolfcommon.game;\n\n"
                + "/**\n * The computer's versus recordings, made by tools/assetgen/Record.java: a row is the level,\n"
                + " * then per stroke the impulse x, y, z and the wait in ms, with the ball position between strokes.\n */\n"
                + "public class RecordedScores {\n\n    public static float[][] RECORDED_PLAY = {\n" + out
                + "    };\n\n    public static float[] RECORDED_PLAY_FREE = {" + free + "};\n}\n");
    }

    /** The strokes of one row: aims at points along the course, then into the cup. */
    static String find(Gen3D.Level l, int strokes) throws Exception {
        // course line in world units: tee, (round the wall), cup
        List<float[]> line = new ArrayList<>();
        line.add(new float[] {l.tx * WS, l.t * WS});
        if (Gen3D.LEVELS[l.index].startsWith("W")) {
            line.add(new float[] {30 * WS, 40 * WS});
            line.add(new float[] {30 * WS, -30 * WS});
        }
        line.add(new float[] {l.cx * WS, l.c * WS});
        float total = 0;
        for (int k = 1; k < line.size(); k++) {
            total += dist(line.get(k - 1), line.get(k));
        }
        float[] at = {l.tx * WS, 0.8f, l.t * WS};
        StringBuilder row = new StringBuilder();
        for (int s = 1; s < strokes; s++) {
            float[] target = along(line, total * ((strokes == 2 ? 0.7f : s == 1 ? 0.4f : 0.75f) - l.index % 3 * 0.05f));
            float best = Float.MAX_VALUE;
            float[] shot = null, end = null;
            for (int a = -15; a <= 15; a += 3) {
                for (float p = 3; p <= Math.min(34.8f, 4 + dist(new float[] {at[0], at[2]}, target)); p += 1) {
                    float[] imp = impulse(at, target, a, p);
                    float[] e = play(at, imp);
                    if (e != null && !inHole && dist2(e, target) < best) {
                        best = dist2(e, target);
                        shot = imp;
                        end = e;
                    }
                }
            }
            row.append(f(shot[0])).append(f(0)).append(f(shot[2])).append(f(s == 1 ? 800 : 600));
            at = new float[] {r(end[0]), r(end[1]), r(end[2])};
            row.append(f(at[0])).append(f(at[1])).append(f(at[2]));
        }
        // last stroke: a grid of angles and strengths; take the holing shot with most holing neighbours
        float[] hole = {l.cx * WS, 0, l.c * WS};
        int na = 25, np = 66;
        boolean[][] ok = new boolean[na][np];
        for (int a = 0; a < na; a++) {
            for (int p = 0; p < np; p++) {
                play(at, impulse(at, hole, (a - 12) * 0.5f, 2 + p * 0.5f));
                ok[a][p] = inHole;
            }
        }
        // prefer shots that do not need the back border
        float reach = 6 + dist(new float[] {at[0], at[2]}, new float[] {hole[0], hole[2]});
        int[] best = pick(ok, reach);
        best = best == null ? pick(ok, 99) : best;
        if (best == null) {
            throw new IllegalStateException("no holing shot on level " + l.index);
        }
        float[] imp = impulse(at, hole, (best[0] - 12) * 0.5f, 2 + best[1] * 0.5f);
        row.append(f(imp[0])).append(f(0)).append(f(imp[2])).append(f(600));
        return row.toString();
    }

    /** The holing shot of strength at most reach with the most holing neighbours. */
    static int[] pick(boolean[][] ok, float reach) {
        int[] best = null;
        int bestN = -1;
        for (int a = 0; a < ok.length; a++) {
            for (int p = 0; p < ok[a].length && 2 + p * 0.5f <= reach; p++) {
                int n = 0;
                for (int da = Math.max(0, a - 2); da <= Math.min(ok.length - 1, a + 2); da++) {
                    for (int dp = Math.max(0, p - 2); dp <= Math.min(ok[a].length - 1, p + 2); dp++) {
                        n += ok[da][dp] ? 1 : 0;
                    }
                }
                if (ok[a][p] && n > bestN) {
                    best = new int[] {a, p};
                    bestN = n;
                }
            }
        }
        return best;
    }

    /** Rounds to 3 decimals, so that the recording replays exactly what was simulated. */
    static float r(float v) {
        return Math.round(v * 1000) / 1000f;
    }

    static String f(float v) {
        return ", " + v + "f";
    }

    static float dist(float[] a, float[] b) {
        return (float) Math.hypot(a[0] - b[0], a[1] - b[1]);
    }

    static float dist2(float[] e, float[] t) {
        return (e[0] - t[0]) * (e[0] - t[0]) + (e[2] - t[1]) * (e[2] - t[1]);
    }

    static float[] along(List<float[]> line, float d) {
        for (int k = 1; k < line.size(); k++) {
            float[] a = line.get(k - 1), b = line.get(k);
            float len = dist(a, b);
            if (d <= len || k == line.size() - 1) {
                return new float[] {a[0] + (b[0] - a[0]) * d / len, a[1] + (b[1] - a[1]) * d / len};
            }
            d -= len;
        }
        return null;
    }

    /** Impulse of strength p from at toward target (x, z, or x, y, z), turned by deg degrees. */
    static float[] impulse(float[] at, float[] target, float deg, float p) {
        float tz = target.length == 2 ? target[1] : target[2];
        double a = Math.atan2(tz - at[2], target[0] - at[0]) + Math.toRadians(deg);
        return new float[] {r((float) (p * Math.cos(a))), 0, r((float) (p * Math.sin(a)))};
    }

    /** Physics set up as GameEngine.initEngine and readLevelInfoData do, on the level's terrain. */
    static void load(Gen3D.Level l) {
        px("destroyPhysics");
        px("initPhysics", -34f, 1.6f, 0.4f, 0.0002f, 0.009f);
        px("setMaterialProperties", 0, 0.7f, 0.00008f);
        px("setMaterialProperties", 2, 0.1f, 1.0f);
        px("setMaterialProperties", 5, 0.7f, 0.75f);
        px("setMaterialProperties", 3, 2.0f, 0.015f);
        px("setMaterialProperties", 4, 0.7f, 0.015f);
        px("setMaterialProperties", 1, 0.7f, 0.00008f);
        for (int i = 0; i < 10; i++) {
            px("setAnimatedBodyActive", i, true);
            px("setAnimatedBodyPosition", i, 0, -500, 0);
        }
        // the level mesh scaled to world units, then each border's unit box as Engine3D places it
        List<Float> v = new ArrayList<>();
        List<Integer> f = new ArrayList<>();
        for (double[] p : l.mesh.v) {
            v.add((float) p[0] * WS);
            v.add((float) p[1] * WS);
            v.add((float) p[2] * WS);
        }
        for (int[] t : l.mesh.f) {
            f.addAll(List.of(t[0], t[1], t[2], t[3]));
        }
        Gen3D.Mesh box = new Gen3D.Mesh().box(-0.5, 0.5, 0, 1, -0.5, 0.5, 2);
        for (double[] o : l.objs) {
            if (o[0] != 7) {
                continue;
            }
            int base = v.size() / 3;
            float c = (float) Math.cos(0.5 * Math.PI * o[4]), s = (float) Math.sin(0.5 * Math.PI * o[4]);
            float sx = 10 * (float) o[5] * WS, sy = 8 * WS, sz = 4 * WS;
            for (double[] p : box.v) {
                float x = (float) p[0] * sx, z = (float) p[2] * sz;
                v.add((float) o[1] * WS + c * x + s * z);
                v.add((float) o[2] * WS + (float) p[1] * sy);
                v.add((float) o[3] * WS - s * x + c * z);
            }
            for (int[] t : box.f) {
                f.addAll(List.of(base + t[0], base + t[1], base + t[2], 2));
            }
        }
        float[] verts = new float[v.size()];
        for (int i = 0; i < verts.length; i++) {
            verts[i] = v.get(i);
        }
        short[] idx = new short[f.size() / 4 * 3];
        byte[] mat = new byte[f.size() / 4];
        for (int t = 0; t < mat.length; t++) {
            for (int k = 0; k < 3; k++) {
                idx[t * 3 + k] = (short) (int) f.get(t * 4 + k);
            }
            mat[t] = (byte) (int) f.get(t * 4 + 3);
        }
        px("setTerrainMesh", verts.length / 3, verts, idx.length, idx, mat);
    }

    /** Plays one shot from at; returns where the ball stops (in the hole: inHole), null if lost. */
    static float[] play(float[] at, float[] imp) {
        // GameEngine.placeBall
        px("setRigidBodyPosition", 0, at[0], at[1], at[2]);
        px("setRigidBodyVelocity", 0, 0, 0, 0);
        px("setRigidBodyAngularMomentum", 0, 0, 0, 0);
        colliding = true;
        forceX = forceY = forceZ = 0;
        px("updateStep", 0.009f);
        ball(1);
        px("setRigidBodyVelocity", 0, 0, 0, 0);
        px("setRigidBodyAngularMomentum", 0, 0, 0, 0);
        state = 0;
        checkTime = 0;
        // GameEngine.applyImpulse, then the BALL_MOVING logic steps
        px("setRigidBodyVelocity", 0, 0, 0, 0);
        px("setRigidBodyAngularMomentum", 0, 0, 0, 0);
        px("giveRigidBodyImpulse", 0, imp[0], imp[1], imp[2]);
        for (int step = 0; step < 5000; step++) {
            forceX = forceY = forceZ = 0;
            px("preUpdate");
            for (int i = 0; i < 4; i++) {
                px("updateStep", 0.009f);
            }
            px("postUpdate");
            byte[] st = new byte[Math.max(17, (Integer) px("getParameterStackSize"))];
            px("getParameterStack", st);
            inHole = st[0] == 1;
            colliding = st[4] == 1;
            nx = le(st, 5);
            ny = le(st, 9);
            nz = le(st, 13);
            boolean escalator = st[2] == 1;
            ball(11, st[1] == 1, escalator);
            if (inHole) {
                return new float[] {pos[12], pos[13], pos[14]};
            }
            if (pos[13] < -4) {
                return null;
            }
            if (state == 0) {
                return new float[] {pos[12], pos[13], pos[14]};
            }
        }
        return null;
    }

    static void ball(int dt) {
        ball(dt, false, false);
    }

    /** BallObject.updateObject. */
    static void ball(int dt, boolean sand, boolean escalator) {
        px("getRigidBodyTransform", 0, pos);
        px("getRigidBodyVelocity", 0, vel);
        px("getRigidBodyAngularMomentum", 0, ang);
        float am = ang[0] * ang[0] + ang[1] * ang[1] + ang[2] * ang[2];
        float v2 = vel[0] * vel[0] + vel[1] * vel[1] + vel[2] * vel[2];
        if (v2 < 40) {
            velocity(0.96f);
        }
        if (!colliding) {
            forceY += -15;
        }
        if (sand) {
            velocity(0.9f);
        } else if (escalator) {
            if (Math.abs(nx) > Math.abs(nz)) {
                float d = nx > 0 ? -1 : 1;
                forceX += d * 11 * ny;
                forceY += -11 * nx;
                forceZ += d * 11 * nz;
            } else {
                float d = nz > 0 ? -1 : 1;
                forceX += d * 11 * nx;
                forceY += -11 * nz;
                forceZ += d * 11 * ny;
            }
        }
        px("setRigidBodyForce", 0, forceX, forceY, forceZ);
        float speed = vel[0] * vel[0] + vel[1] * vel[1] + vel[2] * vel[2];
        if (state == 0) {
            state = speed > 4 || am > 0.05f ? 1 : 0;
        } else if (state == 1) {
            state = speed < 4 && am < 0.05f ? 2 : 1;
        } else if (speed > 4 || am > 0.05f) {
            state = 1;
            checkTime = 0;
        } else {
            checkTime += dt;
            if (checkTime > 999) {
                state = 0;
                checkTime = 0;
                px("setRigidBodyVelocity", 0, 0, 0, 0);
                px("setRigidBodyAngularMomentum", 0, 0, 0, 0);
            }
        }
    }

    static void velocity(float k) {
        px("setRigidBodyVelocity", 0, vel[0] * k, vel[1] * k, vel[2] * k);
        px("getRigidBodyVelocity", 0, vel);
    }

    static final Map<String, Method> API = new HashMap<>();

    /** Calls PhysicsAPI's method of that name (by reflection, so the tools compile on their own). */
    static Object px(String name, Object... args) {
        try {
            if (API.isEmpty()) {
                for (Method m : Class.forName("com.talriro.minigolfcommon.game.PhysicsAPI").getDeclaredMethods()) {
                    m.setAccessible(true);
                    API.put(m.getName(), m);
                }
            }
            return API.get(name).invoke(null, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static float le(byte[] b, int o) {
        return Float.intBitsToFloat((b[o] & 255) | (b[o + 1] & 255) << 8 | (b[o + 2] & 255) << 16 | (b[o + 3] & 255) << 24);
    }
}
