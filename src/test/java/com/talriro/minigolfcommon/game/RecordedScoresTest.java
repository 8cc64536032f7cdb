/*
 * Replays each recorded computer game in RecordedScores.RECORDED_PLAY, then the free-play record,
 * through the physics library. Each record is a level number followed by seven-value stroke
 * groups. For each record, replay rebuilds the level's terrain, places the ball, applies one
 * stroke's impulse and steps the engine in 11 ms ticks until the ball rests, sinks or falls. A
 * stroke that has a recorded stop must end outside the cup, within 0.3 of that stop in x and z,
 * and the next stroke starts from the recorded stop. The last stroke must sink the ball. The
 * static engine, material and mesh setup in the test method has to run before the first replay,
 * because terrain and replay read those statics.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The computer's recordings replayed with the physics library on their own course: each stroke
 * from its recorded place (GameEngine.placeBall, the impulse, 11 ms steps of GameEngine.updatePlay)
 * stops where the next begins, and the last one ends in the cup.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordedScoresTest {

    /**
     * Levels that must each be the first value of at least two rows of
     * RecordedScores.RECORDED_PLAY.
     */
    private static final int[] VERSUS = {3, 4, 5, 6, 12, 13, 14, 15, 16, 17, 39, 40, 41, 42, 43, 44, 89, 90, 91, 92, 93, 94};

    @BeforeClass
    public static void loadLibrary() {
        // Runs once before any test, so every PhysicsAPI call in the test finds the physics
        // library initialised.
        PhysicsAPI.init();
    }

    @Test
    public void everyVersusLevelHasTwoRecordingsThatEndInTheCup() throws Exception {
        // Sets a Robolectric activity as Toolkit's current activity before any engine or asset
        // code runs.
        Toolkit.SetCurrentActivity(Robolectric.setupActivity(android.app.Activity.class));
        // The terrain scales mesh vertices by the same 0.2 as WORLD_SCALE, and replay lifts the
        // first start by 0.8, half of this 1.6 ball diameter.
        GameEngine.WORLD_SCALE = 0.2f;
        GameEngine.BALL_DIAMETER = 1.6f;
        GameEngine.smPhysicsParameterStack = new PhysicsParameterStack();
        PhysicsAPI.initPhysics(-34f, 1.6f, 0.4f, 0.0002f, 0.009f);
        PhysicsAPI.setMaterialProperties(0, 0.7f, 0.00008f);
        // Slot 2 is the material that terrain gives every border face.
        PhysicsAPI.setMaterialProperties(2, 0.1f, 1.0f);
        PhysicsAPI.setMaterialProperties(5, 0.7f, 0.75f);
        PhysicsAPI.setMaterialProperties(3, 2.0f, 0.015f);
        PhysicsAPI.setMaterialProperties(4, 0.7f, 0.015f);
        PhysicsAPI.setMaterialProperties(1, 0.7f, 0.00008f);
        // terrain copies ObjectBorder.smMesh, so the border mesh must be loaded before the first
        // replay.
        ObjectBorder.loadMesh();
        ObjectFlagPole.loadMesh();
        for (int level : VERSUS) {
            // Counts the rows whose first value, the level number, equals this level; a level with
            // fewer than two fails with its number in the message.
            int rows = 0;
            for (float[] rec : RecordedScores.RECORDED_PLAY) {
                rows += rec[0] == level ? 1 : 0;
            }
            assertTrue("recordings of level " + level, rows >= 2);
        }
        // Every row is replayed in table order, not only the versus levels.
        for (float[] rec : RecordedScores.RECORDED_PLAY) {
            replay(rec);
        }
        // The free-play record must be for level 40 before it is replayed like the others.
        assertEquals(40, RecordedScores.RECORDED_PLAY_FREE[0], 0);
        replay(RecordedScores.RECORDED_PLAY_FREE);
    }

    private static void replay(float[] rec) throws Exception {
        // Row layout: rec[0] is the level, then one group of seven per stroke from index 1,
        // holding the impulse at offsets 0 to 2 and the recorded stop x, y, z at offsets 4 to 6.
        // The final group is shorter, so i + 4 falls past the end. For example, a row of 11 values
        // has a full stroke at 1 and a final stroke at 8, because 12 ≥ 11.
        int level = (int) rec[0];
        GolfCourse course = Assets3DTest.readLevel(level);
        // The terrain is rebuilt for every row, because consecutive rows can be on different
        // levels.
        terrain(level, course);
        BallObject ball = new BallObject(0);
        // A fresh ball is written into GameEngine's private static smBall by reflection, so
        // placeBall and updatePlay move this object.
        Field smBall = GameEngine.class.getDeclaredField("smBall");
        smBall.setAccessible(true);
        smBall.set(null, ball);
        // Both engine methods are private statics, so they are invoked with a null receiver.
        Method place = GameEngine.class.getDeclaredMethod("placeBall", float.class, float.class, float.class);
        Method play = GameEngine.class.getDeclaredMethod("updatePlay", int.class);
        place.setAccessible(true);
        play.setAccessible(true);
        // The first stroke starts 0.8 above the course's ball start; each later stroke starts from
        // the previous stroke's recorded stop.
        float x = course.mBallStartX, y = course.mBallStartY + 0.8f, z = course.mBallStartZ;
        for (int i = 1; i < rec.length; i += 7) {
            // Flags left over from the previous stroke are reset, so a stale isBallInHole cannot
            // end this stroke's loop or satisfy its checks.
            GameEngine.isBallColliding = true;
            GameEngine.isBallInHole = false;
            GameEngine.isBallOnSand = false;
            GameEngine.isBallOnEscalator = false;
            place.invoke(null, x, y, z);
            // Velocity and spin are zeroed after placing, so only the recorded impulse sets the
            // ball moving.
            ball.setVelocity(0, 0, 0);
            ball.setAngularMomentum(0, 0, 0);
            ball.giveImpulse(rec[i], rec[i + 1], rec[i + 2]);
            // step == 0 forces at least one update even if the ball reports state 0 right after
            // the impulse. After that, stepping stops once the ball is in the hole, below y -4, or
            // in state 0.
            for (int step = 0; step == 0 || !GameEngine.isBallInHole && ball.getY() > -4 && ball.getState() != 0; step++) {
                // Caps a stroke at 5000 steps, 55 simulated seconds at 11 ms each, so a ball that
                // never settles fails instead of looping forever.
                assertTrue(step < 5000);
                // Each tick clears the ball's external force, advances the course objects by 11
                // ms, then runs the engine's play update for 11 ms, in that order.
                ball.clearExternalForce();
                course.updateObjects(11);
                play.invoke(null, 11);
            }
            String at = "level " + level + " stroke " + (i / 7 + 1);
            // A group that has a stop position is an intermediate stroke: the ball must be out of
            // the hole and within 0.3 of the recorded x and z. Height is not compared.
            if (i + 4 < rec.length) {
                assertFalse(at, GameEngine.isBallInHole);
                assertEquals(at, rec[i + 4], ball.getX(), 0.3f);
                assertEquals(at, rec[i + 6], ball.getZ(), 0.3f);
                // The next stroke starts from the recorded stop rather than the simulated one, so
                // small drift does not carry over from stroke to stroke.
                x = rec[i + 4];
                y = rec[i + 5];
                z = rec[i + 6];
            } else {
                // The shortened final group must end with the ball in the cup.
                assertTrue(at, GameEngine.isBallInHole);
            }
        }
    }

    /** The physics terrain as Engine3D.loadLevel builds it: the level mesh, then the borders. */
    private static void terrain(int level, GolfCourse course) throws Exception {
        // Looks up the level's mesh resource in Engine3D's LEVEL_RIDS table, indexed by level
        // number.
        DC3DMesh track = Assets3DTest.mesh(Assets3DTest.table(Engine3D.class, "LEVEL_RIDS")[level]);
        DC3DMesh box = ObjectBorder.smMesh;
        // Objects of type 7 size the arrays for one border box each, while the copy loop below
        // fills one box per ObjectBorder instance, so both counts must agree.
        int borders = 0;
        for (Object o : course.getObjectList()) {
            borders += ((ObjectGeneric) o).mType == 7 ? 1 : 0;
        }
        // v holds x, y, z floats for the track plus every border box; mat holds one material byte
        // per triangle.
        float[] v = new float[(track.getNumVertices() + borders * box.getNumVertices()) * 3];
        short[] idx = new short[track.getNumIndices() + borders * box.getNumIndices()];
        byte[] mat = new byte[idx.length / 3];
        for (int i = 0; i < track.getNumVertices() * 3; i++) {
            // Track vertices are scaled by 0.2, the WORLD_SCALE set in the test; border vertices
            // get the same 0.2 through the scale below.
            v[i] = track.getVertices()[i] * 0.2f;
        }
        System.arraycopy(track.getIndices(), 0, idx, 0, track.getNumIndices());
        System.arraycopy(track.getFaceMaterials(), 0, mat, 0, track.getNumIndices() / 3);
        // vi is the next free float slot in v and ii the next free slot in idx; both start right
        // after the track data.
        int vi = track.getNumVertices() * 3, ii = track.getNumIndices();
        for (Object o : course.getObjectList()) {
            if (!(o instanceof ObjectBorder)) {
                continue;
            }
            ObjectBorder b = (ObjectBorder) o;
            // Builds this border's translation, an optional Y rotation, then its scale in the
            // shared Engine3D temporary transform.
            Engine3D.mTempTransform.setIdentity();
            Engine3D.mTempTransform.postTranslateFast(b.mX, b.mY, b.mZ);
            if (b.mRotation > 0) {
                Engine3D.mTempTransform.postRotate(0.25f * b.mRotation, 0, 1, 0);
            }
            // The unit box becomes 10 × width × 0.2 long, 1.6 high and 0.8 deep; for example,
            // width 2 gives length 4.
            Engine3D.mTempTransform.postScale(10 * b.getWidth() * 0.2f, 8 * 0.2f, 4 * 0.2f);
            // base is the vertex number of this box's first vertex; adding it to the box's local
            // indices makes them point into the combined buffer.
            int base = vi / 3;
            for (int k = 0; k < box.getNumVertices() * 3; k += 3) {
                // The w component is 1 so that the translation part of the transform applies.
                Engine3D.mTempVec.set(box.getVertices()[k], box.getVertices()[k + 1], box.getVertices()[k + 2], 1);
                Engine3D.mTempTransform.transform(Engine3D.mTempVec);
                v[vi++] = Engine3D.mTempVec.x;
                v[vi++] = Engine3D.mTempVec.y;
                v[vi++] = Engine3D.mTempVec.z;
            }
            for (int k = 0; k < box.getNumIndices(); k++) {
                idx[ii] = (short) (box.getIndices()[k] + base);
                // Every border triangle gets material 2; each of its three indices writes the same
                // slot.
                mat[ii++ / 3] = 2;
            }
        }
        // The counts passed are vertices (floats / 3) and indices.
        PhysicsAPI.setTerrainMesh(v.length / 3, v, idx.length, idx, mat);
    }
}
