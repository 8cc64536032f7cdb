/*
 * Loads the packaged 3D resources with the game's own readers and checks what their callers rely
 * on. Every mesh must hold a triangle, and the ball and border piece must have the sizes callers
 * scale by. Both characters must finish their animations, and the menu camera must circle at a
 * fixed radius and height. Each of the 100 levels must have a cup under its hole. setUp fixes
 * GameEngine's scale, ball size and physics and loads the objects' meshes before every test. The
 * level test reaches private readers and tables by reflection.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talriro.minigolfcommon.engine3D.DC3DCamera;
import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The generated 3D data, read by the game's own readers: meshes, characters, menu camera, levels. */
@RunWith(RobolectricTestRunner.class)
public class Assets3DTest {

    @BeforeClass
    public static void loadLibrary() {
        // Runs once per class, before any setUp calls initPhysics.
        PhysicsAPI.init();
    }

    @Before
    public void setUp() throws Exception {
        Toolkit.SetCurrentActivity(Robolectric.setupActivity(android.app.Activity.class));
        // The level test multiplies raw vertices by this same 0.2 to compare them with course
        // coordinates.
        GameEngine.WORLD_SCALE = 0.2f;
        GameEngine.BALL_DIAMETER = 1.6f;
        PhysicsAPI.initPhysics(-34f, 1.6f, 0.4f, 0.0002f, 0.009f);
        ObjectBorder.loadMesh();
        ObjectMagnet.loadMesh();
        ObjectFan.loadMesh();
        ObjectKnight.loadMesh();
        ObjectSkull.loadMesh();
        ObjectGate.loadMesh();
        ObjectLaserGate.loadMesh();
        ObjectFiretrap.loadMesh();
        ObjectExtraTime.loadMesh();
        ObjectFlagPole.loadMesh();
    }

    static DC3DMesh mesh(int rid) {
        DC3DMesh m = new DC3DMesh();
        m.createFromFile(Toolkit.getResourceBytes(rid));
        return m;
    }

    static int[] table(Class<?> c, String name) throws Exception {
        // Reads a private static int array by reflection, passing null as the object because the
        // field is static.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (int[]) f.get(null);
    }

    /** GameEngine.readLevelInfoData into a new current course. */
    static GolfCourse readLevel(int level) throws Exception {
        GolfCourse course = new GolfCourse();
        Field current = GameEngine.class.getDeclaredField("mCurrentCourse");
        current.setAccessible(true);
        // The same new course becomes GameEngine's static current course and is also passed to
        // readLevelInfoData below.
        current.set(null, course);
        Method read = GameEngine.class.getDeclaredMethod("readLevelInfoData", byte[].class, GolfCourse.class);
        read.setAccessible(true);
        // Entry level of GameEngine's LEVEL_DATA_RIDS table is the data resource read for that
        // level.
        read.invoke(null, Toolkit.getResourceBytes(table(GameEngine.class, "LEVEL_DATA_RIDS")[level]), course);
        return course;
    }

    @Test
    public void everyMeshLoadsAndTheBallAndBorderHaveTheSizesTheirCallersScaleBy() {
        for (int rid = ResourceIDs.RID_MESH_BALL180; rid <= ResourceIDs.RID_MESH_DECOS_SPACE_21; rid++) {
            // Meshes up to the last track sign are checked except the character and bone range,
            // and so is every mesh from the first Camelot decoration on. Ids between those two are
            // not loaded here.
            if (rid <= ResourceIDs.RID_MESH_TRACK_SIGN_7 && (rid < ResourceIDs.RID_MESH_CHARACTER_01 || rid > ResourceIDs.RID_MESH_CHARACTER_BONES_02)
                    || rid >= ResourceIDs.RID_MESH_DECOS_CAMELOT_01) {
                // Three indices make at least one triangle.
                assertTrue("mesh " + rid, mesh(rid).getNumIndices() >= 3);
            }
        }
        float[] ball = mesh(ResourceIDs.RID_MESH_BALL180).getVertices();
        for (int i = 0; i < ball.length; i += 3) {
            // Every ball vertex lies 2 from the origin, within 0.02.
            assertEquals(2, Math.sqrt(ball[i] * ball[i] + ball[i + 1] * ball[i + 1] + ball[i + 2] * ball[i + 2]), 0.02);
        }
        float[] box = mesh(ResourceIDs.RID_MESH_BORDER_PIECE).getVertices();
        for (int i = 0; i < box.length; i += 3) {
            // Border piece vertices sit at ±0.5 in x and z and at 0 or 1 in y, which is a unit box
            // standing on y 0.
            assertEquals(0.5f, Math.abs(box[i]), 0);
            assertTrue(box[i + 1] == 0 || box[i + 1] == 1);
            assertEquals(0.5f, Math.abs(box[i + 2]), 0);
        }
    }

    @Test
    public void charactersSwingLoseCheerAndIdle() {
        for (int g = 0; g < 2; g++) {
            CharacterMesh c = new CharacterMesh(g);
            c.createFromFile(Toolkit.getResourceBytes(ResourceIDs.RID_MESH_CHARACTER_01 + g),
                    Toolkit.getResourceBytes(ResourceIDs.RID_MESH_CHARACTER_BONES_01 + g));
            c.setState(CharacterMesh.STATE_PULLING_CLUB);
            // One pulling update at power 0.5 comes before the swing state is set.
            c.setSwingPower(0.5f);
            c.logicUpdate(11);
            c.setState(CharacterMesh.STATE_SWINGING);
            // steps is never reset, so 200, 400 and 600 bound the running totals: the swing alone,
            // then swing plus recoil, then all three.
            int steps = 0;
            // The loops treat a zero return from logicUpdate as the end of the current animation.
            while (c.logicUpdate(11) != 0) {
                assertTrue("swing strikes", ++steps < 200);
            }
            c.setState(CharacterMesh.STATE_POST_SWINGING);
            while (c.logicUpdate(11) != 0) {
                assertTrue("recoil ends", ++steps < 400);
            }
            c.setState(CharacterMesh.STATE_CHEER);
            while (c.logicUpdate(11) != 0) {
                assertTrue("cheer ends", ++steps < 600);
            }
            c.setState(CharacterMesh.STATE_LOSE);
            for (int i = 0; i < 300; i++) {
                c.logicUpdate(11);
            }
            c.setState(CharacterMesh.STATE_IDLE);
            for (int i = 0; i < 1400; i++) {
                c.logicUpdate(11);
            }
            // After 1400 idle updates of 11, character 0 has moved on to scratching its hair,
            // while character 1 is still idle.
            assertEquals(g == 0 ? CharacterMesh.STATE_SCRATCHING_HAIR : CharacterMesh.STATE_IDLE, c.getState());
        }
    }

    @Test
    public void menuCameraCirclesTheMenuScene() {
        CameraPath path = new CameraPath();
        path.init(ResourceIDs.RID_MENU_CAMERA, ResourceIDs.RID_MENU_CAMERA_TARGET);
        DC3DSceneManager scene = new DC3DSceneManager();
        Set<Long> headings = new HashSet<>();
        // Takes 24 samples, with t running from 0 to 11.5 in steps of 0.5.
        for (float t = 0; t < 12; t += 0.5f) {
            path.positionCamera(t, scene);
            DC3DCamera cam = scene.getCamera();
            assertEquals(44, Math.hypot(cam.getCameraPosX(), cam.getCameraPosZ()), 0.1);
            assertEquals(14, cam.getCameraPosY(), 0.01);
            // atan2 returns values in -π..π, which round to the integers -3..3, so seeing all
            // seven means the camera went all the way round.
            headings.add(Math.round(Math.atan2(cam.getCameraPosZ(), cam.getCameraPosX())));
        }
        assertEquals(7, headings.size());
    }

    @Test
    public void everyLevelReadsWithItsHoleOverTheCupAndAllObjectTypesAreUsed() throws Exception {
        // the objects only hand the engine's particle meshes on, so an engine without them will do
        Class<?> unsafe = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = unsafe.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        // allocateInstance builds an Engine3D without running its constructor, and the finally
        // block puts the static field back to null.
        GameEngine.smEngine3d = (Engine3D) unsafe.getMethod("allocateInstance", Class.class).invoke(theUnsafe.get(null), Engine3D.class);
        Set<Integer> types = new HashSet<>();
        try {
            for (int level = 0; level < 100; level++) {
                GolfCourse course = readLevel(level);
                List<?> objects = course.getObjectList();
                // The last object of every level must have type 51.
                assertEquals(51, ((ObjectGeneric) objects.get(objects.size() - 1)).mType);
                for (Object o : objects) {
                    types.add(((ObjectGeneric) o).mType);
                }
                // The last waypoint is taken as the hole.
                CameraWaypoint hole = (CameraWaypoint) course.mWaypoints.lastElement();
                DC3DMesh m = mesh(table(Engine3D.class, "LEVEL_RIDS")[level]);
                float[] v = m.getVertices();
                short[] idx = m.getIndices();
                boolean cup = false;
                for (int t = 0; t < m.getFaceMaterials().length; t++) {
                    // Vertices are scaled by the 0.2 world scale. A face counts as the cup when
                    // its material is 1 and its first vertex is below -0.9 and within √2.5 ≈ 1.58
                    // of the hole across x and z.
                    float y = v[idx[3 * t] * 3 + 1] * 0.2f;
                    float dx = v[idx[3 * t] * 3] * 0.2f - hole.mX, dz = v[idx[3 * t] * 3 + 2] * 0.2f - hole.mZ;
                    cup |= m.getFaceMaterials()[t] == 1 && y < -0.9f && dx * dx + dz * dz < 2.5f;
                }
                assertTrue("cup of level " + level, cup && m.getFaceMaterials().length >= 4);
                // The ball must start more than 20 units beyond the hole along z.
                assertTrue("tee before the hole on level " + level, course.mBallStartZ > hole.mZ + 20);
            }
        } finally {
            GameEngine.smEngine3d = null;
        }
        // Each of these object types must occur in at least one of the 100 levels.
        for (int type : new int[] {3, 4, 5, 7, 8, 10, 11, 12, 13, 100, 101, 102}) {
            assertTrue("object " + type, types.contains(type));
        }
    }
}
