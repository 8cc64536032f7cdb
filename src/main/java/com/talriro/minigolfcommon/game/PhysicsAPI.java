package com.talriro.minigolfcommon.game;

/**
* JNI interface to the native physics calculations
*/
public class PhysicsAPI {

    /**
     * This must run before any native method here is called. Otherwise the JVM throws
     * UnsatisfiedLinkError. The name is mapped to the platform library file, for example
     * libPhysicsJNI.so on Android.
     */
    static void init() {
        System.loadLibrary("PhysicsJNI");
    }

    /**
     * Initializes the physics calculations. Creates the world and
     * instantiates the lists and values.
     * 
     * @param worldXSize Size of the world on the X axis
     * @param worldYSize Size of the world on the Y axis
     * @param worldZSize Size of the world on the Z axis
     * @param heightScale Scale of the height values
     * @param playFieldEdgeMargin Maximum distance from the playing field edge
     */
    static native void initPhysics(float worldXSize, float worldYSize, float worldZSize, float heightScale, float playFieldEdgeMargin);

    /**
     * Removes the Physics system, cleans up all lists and physics objects.
     */
    public static native void destroyPhysics();

    /**
     * Updates the physics system one time-step
     * @param deltaTime Time since the last update
     */
    public static native void updateStep(float deltaTime);

    /**
     * Performs any necessary movements or adjustments to objects before the next updateStep()
     */
    public static native void preUpdate();

    /**
     * Processes any object interactions that occured during the last updateStep()
     */
    public static native void postUpdate();

    /**
     * Gives an impulse to a physics object. Call setRigidBodyActive() on the object
     * before calling giveRigidBodyImpulse().
     * @param bodyId ID of the rigid body.
     * @param impulseX X component of the impulse vector
     * @param impulseY Y component of the impulse vector
     * @param impulseZ Z component of the impulse vector
     */
    public static native void giveRigidBodyImpulse(int bodyId, float impulseX, float impulseY, float impulseZ);

    /**
     * Sets the velocity of a rigid body.  Call setRigidBodyActive() on the object
     * before calling setRigidBodyVelocity().
     */
    public static native void setRigidBodyVelocity(int bodyId, float velocityX, float velocityY, float velocityZ);
    
    /**
     * Sets the X, Y and Z components of the body's angular momentum.
     */
    public static native void setRigidBodyAngularMomentum(int bodyId, float momentumX, float momentumY, float momentumZ);

    /**
     * Sets a force vector to be applied to an object during the next updateStep().
     */
    public static native void setRigidBodyForce(int rigidBodyId, float forceX, float forceY, float forceZ);

    /**
     * Gets the velocity of a rigid body
     * @param objectId ID of the rigid body.
     * @param outputArray A 3 component Float array to contain the X,Y,Z components of the rigid body's velocity.
     */
    public static native void getRigidBodyVelocity(int objectId, float []outputArray);

    /**
     * Gets the angular momentum of a rigid body
     * @param objectId ID of the rigid body.
     * @param outputArray A 3 component Float array to contain the X,Y,Z components of the rigid body's angular momentum.
     */
    public static native void getRigidBodyAngularMomentum(int objectId, float []outputArray);

    /**
     * Gets the transformation of a rigid body as a 4x4 matrix
     * @param objectId ID of the rigid body.
     * @param outputArray A 16 component Float array which contains the generated matrix.
     */
    public static native void getRigidBodyTransform(int objectId, float []outputArray);

    /**
     * Sets the active state of a rigid body.
     * @param objectId ID of the rigid body
     * @param active If true, the object takes part in the physics calculations, else it stays inactive.
     */
    public static native void setRigidBodyActive(int objectId, boolean active);

    /**
     * Gets the transformation of an animated body as a 4x4 matrix
     * @param objectId ID of the animated body.
     * @param outputArray A 16 component Float array which contains the generated matrix.
     */
    public static native void getAnimatedBodyTransform(int objectId, float []outputArray);

    /**
     * Sets the position of an animated body
     * @param objectId ID of the animated body.
     * @param posX X component of the position vector
     * @param posY Y component of the position vector
     * @param posZ Z component of the position vector
     */
    public static native void setAnimatedBodyPosition(int objectId, float posX, float posY, float posZ);

    /**
     * Sets the transformation of an animated body to a 4x4 matrix
     * @param objectId ID of the animated body.
     * @param inputArray A 16 component Float array which contains the transformation matrix.
     */
    public static native void setAnimatedBodyTransform(int objectId, float []inputArray);

    /**
     * Gives a new position to a rigid body.
     */
    public static native void setRigidBodyPosition(int objectId, float posX, float posY, float posZ);

    /**
     * Sets the active state of an animated object.
     * @param objectId ID of the animated body
     * @param active If true, the object takes part in the physics calculations, else it stays inactive.
     */
    public static native void setAnimatedBodyActive(int objectId, boolean active);

    /**
     * Creates a sphere shaped collision geometry and adds it to an animated body.
     * @param objectId ID of the object to add the shape to
     * @param radius The radius of the sphere
     * @param materialId ID of the surface material
     */
    public static native void addSphereGeometryToAnimatedBody(int objectId, float radius, int materialId);

    /**
     * Creates a capsule shaped collision geometry and adds it to an animated body.
     * @param objectId ID of the object to add the shape to
     * @param radius The radius of the capsule
     * @param length Length of the capsule
     * @param axis Which axis to align the capsule with
     */
    public static native void addCapsuleGeometryToAnimatedBody(int objectId, float radius, float length, int axis);

    /**
     * Creates a box shaped collision geometry and adds it to an animated body.
     * @param objectId ID of the object to add the shape to
     * @param halfExtentX Half of the size of the box in the X direction
     * @param halfExtentY Half of the size of the box in the Y direction
     * @param halfExtentZ Half of the size of the box in the Z direction
     * @param materialId ID of the surface material
     */
    public static native void addBoxGeometryToAnimatedBody(int objectId, float halfExtentX, float halfExtentY, float halfExtentZ, int materialId);

    /**
     * Creates a triangle mesh collision geometry for the terrain
     * @param geometryId ID of the geometry
     */
    public static native void setTerrainMesh(int geometryId, float []vertexData, int numVerts, short []indexTable, byte[] attributeTable);

    /**
     * Sets physical material properties, such as friction and bounce factor
     * @param frictionFactor Friction factor of the surface, between 0.0 and 1.0
     * @param elasticityFactor Elasticity factor of the surface, between 0.0 and 1.0
     */
    public static native void setMaterialProperties(int materialId, float frictionFactor, float elasticityFactor);


    /**
     * Gets the size of the entire parameter stack
     * @return The number of bytes in the stack
     */
    public static native int getParameterStackSize();

    /**
     * Get a copy of the current parameter stack, the returned stack is read-only.
     * @param outArray The return array, at least the size of the parameter stack
     */
    public static native void getParameterStack(byte[] outArray);

    /**
     * Set the parameter stack, including its size
     * @param inArray The input array
     * @param stackSize The size of the stack
     * @param commandStackStart The index of the start of the command stack data
     */
    public static native void setParameterStack(byte[] inArray, int stackSize, int commandStackStart);

}
