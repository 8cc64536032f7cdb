/*
 * Keeps a fixed pool of scene nodes and draws them through an OpenGL ES GL10 context. init
 * allocates the pool once, addNode hands out entries in array order, and clearGraph rewinds the
 * pool without freeing anything. Each frame, prepareForRender clears the per-node rendered flags
 * and then renderGraph loads the camera's projection and view matrices, can sort nodes
 * far-to-near, culls them against the frustum and draws them in batches that share texture, colour
 * and effect state. Static helpers set up 2D orthographic views and viewports, and projectPoints2D
 * maps a point to screen pixels using the same camera matrices.
 */
package com.talriro.minigolfcommon.engine3D;

import android.opengl.GLU;

import com.badlogic.gdx.utils.BufferUtils;
import com.talriro.minigolfcommon.game.GLRenderer;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class DC3DSceneManager
{
    public static  Object SceneGraphLock = new Object();
    private static final boolean CHECK_BOUNDS = false;
    /**
     * Capacity set by init; mNodes holds exactly this many preallocated nodes, and only indices
     * below mNextFreeNode are live.
     */
    private int mMaxNodes;
    private int mNextFreeNode;
    private DC3DSceneNode[] mNodes;
    private DC3DCamera mCamera;
    private boolean mZSortingOn;

    public DC3DSceneManager()
    {
        this.mCamera = new DC3DCamera();
        this.mZSortingOn = false;
    }

    /**
     * Must run before addNode or clearGraph, since both index mNodes, which is null until here.
     */
    public void init(final int maxNodes)
    {
        this.mNodes = new DC3DSceneNode[maxNodes];
        for (int i = 0; i < maxNodes; ++i)
            this.mNodes[i] = new DC3DSceneNode();

        this.mMaxNodes = maxNodes;
        this.clearGraph();
    }

    /**
     * Reuses the next preallocated node rather than allocating. After maxNodes calls without
     * clearGraph, the index passes the array end and throws ArrayIndexOutOfBoundsException.
     */
    public DC3DSceneNode addNode()
    {
        final DC3DSceneNode ret = this.mNodes[this.mNextFreeNode];
        ++this.mNextFreeNode;
        ret.reset();
        return ret;
    }

    public boolean removeNode(final DC3DSceneNode node)
    {
        System.out.println("TODO: removeNode");
        return false;
    }

    /**
     * Resets every slot, not just the live ones, so a later addNode never sees stale state.
     */
    public void clearGraph()
    {
        this.mNextFreeNode = 0;
        for (int i = 0; i < this.mNodes.length; ++i)
            if (this.mNodes[i] != null)
                this.mNodes[i].reset();
    }

    /**
     * Must be called before each renderGraph, because renderGraph skips any node whose mRendered
     * flag is still set from an earlier pass.
     */
    public void prepareForRender()
    {
        for (int i = 0; i < this.mNextFreeNode; ++i)
        {
            this.mNodes[i].mRendered = false;
        }
    }

    public void renderGraph(GL10 gl)
    {
        this.renderGraph(gl, 0);
    }

    public void clearDepthBuffer(GL10 gl)
    {
        gl.glClear(256);
    }

    private void dumpZDist()
    {
        System.out.println("Cam2 "+this.getCamera().getCameraPosX()+"  "+this.getCamera().getCameraPosY()+"  "+this.getCamera().getCameraPosZ());
        for (int iter = 0; iter < this.mNextFreeNode; ++iter)
        {
            final DC3DSceneNode node = this.mNodes[iter];
            float fl = this.getZDistanceFromCamera(node);
            System.out.println("Dist "+iter+"  "+fl);
        }
    }

    /**
     * Only nodes whose drawing order equals order are drawn, so a frame can call this once per
     * order value. The triangle counter is reset on each call.
     */
    public void renderGraph(GL10 gl, int order)
    {
        mTriangleCount = 0;
        this.applyProjection(gl);
        this.applyCamera(gl);
        if (this.mZSortingOn)
        {
            // Sorts only the live range in place, so node indices seen by getSceneNode change
            // after a sorted render.
            this.quicksortNodeByZDistance(this.mNodes, 0, this.mNextFreeNode - 1);
        }

        // Each pass renders the nodes sharing the texture, colour and effect state of the first unrendered node
        boolean rescan = false;
        // The first unrendered visible node in a pass fixes the state, and only nodes matching it
        // are drawn. The loop stops after a pass finds no unrendered visible node. For example,
        // nodes A(tex 1), B(no tex) and C(tex 1) take two drawing passes, A and C then B, plus one
        // final empty pass.
        do
        {
            boolean texture = false;
            boolean color = false;
            int effect = 0;
            int textureID = -1;
            rescan = false;
            for (int iter = 0; iter < this.mNextFreeNode; ++iter)
            {
                final DC3DSceneNode node = this.mNodes[iter];
                if (node.getDrawingOrder() == order)
                {
                    if (!node.mRendered)
                    {
                        // A radius of zero or less skips the frustum test and always draws. A
                        // culled node is marked rendered so later passes ignore it.
                        if (node.getBoundingSphere().mRadius <= 0.0f || this.getCamera().BoundingSphereInFrustum(node.getBoundingSphere()))
                        {
                            final DC3DTexture tex = node.getMesh().mTexture;
                            if (!rescan)
                            {
                                if (tex != null)
                                    texture = true;
                                else
                                    texture = false;

                                color = node.renderWithColor();
                                if (texture)
                                    textureID = tex.getTextureId();

                                effect = node.getEffect();
                                rescan = true;
                            }
                            boolean nodeTex;
                            if (tex != null)
                                nodeTex = true;
                            else
                                nodeTex = false;

                            int nodeTexID = -1;
                            if (nodeTex)
                                nodeTexID = tex.getTextureId();

                            final int nodeEffect = node.getEffect();
                            // A texture ID of -1 stands for no texture on both sides, so
                            // untextured nodes compare equal here.
                            if (nodeTex == texture && node.renderWithColor() == color && nodeTexID == textureID && nodeEffect == effect)
                            {
                                node.render(gl, color, texture, textureID, effect);
                                node.mRendered = true;
                            }
                        }
                        else
                            node.mRendered = true;
                    }
                }
            }
        } while (rescan);
    }

    /**
     * Scratch buffer shared by applyProjection and applyCamera; each clears, fills and flips it so
     * GL reads 16 floats from position 0.
     */
    FloatBuffer trnBuffer = BufferUtils.newFloatBuffer(16);

    /**
     * Leaves the modelview mode selected, which applyCamera and node rendering rely on.
     */
    public void applyProjection(GL10 gl)
    {
        gl.glMatrixMode(5889);
        gl.glLoadIdentity();
        final float[] proj = this.getCamera().getProjectionTransform();
        trnBuffer.clear();
        trnBuffer.put(proj);
        trnBuffer.flip();
        gl.glLoadMatrixf(trnBuffer);
        gl.glMatrixMode(5888);
    }

    public void applyCamera(GL10 gl)
    {
        gl.glMatrixMode(5888);
        final float[] camera = this.getCamera().getCameraTransform();
        trnBuffer.clear();
        trnBuffer.put(camera);
        trnBuffer.flip();
        gl.glLoadMatrixf(trnBuffer);
    }

    public DC3DCamera getCamera()
    {
        return this.mCamera;
    }

    /**
     * Sets an orthographic projection with the origin at the bottom-left, covering the full
     * renderer size, and loads identity into each matrix mode it selects.
     */
    public static void enter2DMode(GL10 gl)
    {
        gl.glMatrixMode(5889);
        gl.glLoadIdentity();
        GLU.gluOrtho2D(gl, 0.0f, GLRenderer._width, 0.0f, GLRenderer._height);
        gl.glViewport(0, 0, GLRenderer._width, GLRenderer._height);
        gl.glMatrixMode(5890);
        gl.glLoadIdentity();
        gl.glMatrixMode(5888);
        gl.glLoadIdentity();
    }

    /**
     * The top and bottom arguments are swapped, so y grows downward inside the region.
     */
    public static void switchViewPort(GL10 gl, float x, float y, float width, float height)
    {
        gl.glMatrixMode(5889);
        gl.glLoadIdentity();
        gl.glOrthof(x, x + width, y + height, y, -1.0f, 1.0f);
        // Converts the top-left based y to GL's bottom-left viewport origin: with _height 320, y 0
        // and height 100, the viewport starts at y 220.
        gl.glViewport((int)x, GLRenderer._height - (int)height - (int)y, (int)width, (int)height);
    }

    /**
     * Only the first four entries of points are transformed. The camera matrix is applied first,
     * then the projection, both read column-major with entries 12 to 14 as translation.
     */
    public void projectPoints2D(final float[] points, int numberOfPoints)
    {
        final float[] matrix = this.getCamera().getCameraTransform();
        float x = points[0], y = points[1], z = points[2], w = points[3];
        points[0] = matrix[0] * x + matrix[4] * y + matrix[8] * z + matrix[12] * w;
        points[1] = matrix[1] * x + matrix[5] * y + matrix[9] * z + matrix[13] * w;
        points[2] = matrix[2] * x + matrix[6] * y + matrix[10] * z + matrix[14] * w;
        points[3] = matrix[3] * x + matrix[7] * y + matrix[11] * z + matrix[15] * w;
        final float[] matrix2 = this.getCamera().getProjectionTransform();
        x = points[0];
        y = points[1];
        z = points[2];
        w = points[3];
        points[0] = matrix2[0] * x + matrix2[4] * y + matrix2[8] * z + matrix2[12] * w;
        points[1] = matrix2[1] * x + matrix2[5] * y + matrix2[9] * z + matrix2[13] * w;
        points[2] = matrix2[2] * x + matrix2[6] * y + matrix2[10] * z + matrix2[14] * w;
        points[3] = matrix2[3] * x + matrix2[7] * y + matrix2[11] * z + matrix2[15] * w;
        final float screenWidth = 480.0f;
        final float screenHeight = 320.0f;
        // This maps onto a fixed 480 × 320 screen after dividing by points[3]. A ratio of 0 lands
        // at x 240, and y is flipped so +1 maps to 0.
        points[0] = 0.5f * screenWidth * points[0] / points[3] + 0.5f * screenWidth;
        // For example, x/w of 0.5 gives 0.5*480*0.5 + 240 = 360, and y/w of 0.5 gives -80 + 160 =
        // 80.
        points[1] = -0.5f * screenHeight * points[1] / points[3] + 0.5f * screenHeight;
    }

    // Squared distance between the camera and the node's translation, scaled by 0.01
    private float getZDistanceFromCamera(final DC3DSceneNode node)
    {
        final float[] nodeTransform = node.getTransform().getMatrix();
        // Only the translation column of the node matrix is used. For a camera at (100, 0, 0) and
        // a node at the origin, lx is 1 and the result is 1, so the 0.01 scale keeps squared
        // distances small.
        final float lx = 0.01f * (this.getCamera().getCameraPosX() - nodeTransform[12]);
        final float ly = 0.01f * (this.getCamera().getCameraPosY() - nodeTransform[13]);
        final float lz = 0.01f * (this.getCamera().getCameraPosZ() - nodeTransform[14]);
        return lx * lx + ly * ly + lz * lz;
    }

    public void disableDepthBuffer(GL10 gl, boolean enableDepthBuffer)
    {
        if (enableDepthBuffer)
            gl.glEnable(2929);
        else
            gl.glDisable(2929);
    }

    // Sorts nodes so that those farthest from the camera come first
    private void quicksortNodeByZDistance(final DC3DSceneNode[] array, int low, int n)
    {
        int lo = low;
        int hi = n;
        if (lo >= n)
            return;

        // Distances are recomputed for each comparison rather than cached, since the method works
        // directly on the node array.
        final int mid = (lo + hi) / 2;

        final float pivot = this.getZDistanceFromCamera(array[mid]);
        while (lo < hi)
        {
            // Elements farther than the pivot stay on the left and those at or below it move
            // right, which gives far-to-near order.
            while (lo < hi && this.getZDistanceFromCamera(array[lo]) > pivot)
                ++lo;

            while (lo < hi && this.getZDistanceFromCamera(array[hi]) <= pivot)
                --hi;

            if (lo < hi)
            {
                final DC3DSceneNode T = array[lo];
                array[lo] = array[hi];
                array[hi] = T;
            }
        }
        if (hi < lo)
        {
            final int T2 = hi;
            lo = T2;
        }
        this.quicksortNodeByZDistance(array, low, lo);
        // When the left part is empty, this step moves the start forward so the second call works
        // on a smaller range and cannot repeat the same one.
        if (lo == low) ++lo;
        this.quicksortNodeByZDistance(array, lo, n);
    }

    public void doZSorting(final boolean zSort)
    {
        this.mZSortingOn = zSort;
    }

    public int getNumberOfSceneNodes()
    {
        return this.mNextFreeNode;
    }

    public DC3DSceneNode getSceneNode(final int index)
    {
        return this.mNodes[index];
    }

    /**
     * Static, so all scene managers share one counter; renderGraph sets it to zero on each call.
     */
    public static int mTriangleCount = 0;
}
