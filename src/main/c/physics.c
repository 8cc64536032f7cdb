/*
 * PhysicsJNI: the native side of PhysicsAPI. The ball (rigid body 0) is a sphere under gravity that
 * collides with the terrain triangles and with the shapes of the animated bodies; contacts are
 * resolved with impulses (restitution, Coulomb friction) plus a rolling resistance. Y is up.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MAX_MATERIALS   8
#define MAX_BODIES      16
#define BALL_MATERIAL   5
#define STACK_SIZE      17      /* 5 flag bytes, then the normal as 3 little-endian floats */

#define ROLL_RESISTANCE 0.15f    /* constant rolling resistance, times friction and normal load */
#define ROLL_DRAG       1.9f    /* rolling drag per second, proportional to speed, times friction */
#define BOUNCE_MIN      2.0f    /* impacts slower than this do not bounce */
#define HOLE_SPEED      6.0f    /* a ball touching the cup slower than this is in the hole */
#define SUBSTEP_MOVE    0.25f   /* most a substep moves the ball, in ball radii */

enum { SHAPE_NONE, SHAPE_SPHERE, SHAPE_BOX, SHAPE_CAPSULE };

typedef struct { float x, y, z; } vec3;

typedef struct {
    int active, shape, material, axis;
    float rot[9];               /* column-major */
    vec3 pos;
    float half[3];              /* box: half sizes; sphere, capsule: radius, half length */
} Body;

static float gravity, radius, mass, inertia, linearDamping, angularDamping;
static float friction[MAX_MATERIALS], elasticity[MAX_MATERIALS];

static vec3 ballPos, ballVel, ballAngMom, ballForce;
static float ballRot[9];
static int ballActive;

static Body bodies[MAX_BODIES];

static int triCount;
static float *triVerts;         /* 9 per triangle */
static float *triBounds;        /* min xyz, max xyz per triangle */
static float *triNormals;
static unsigned char *triMaterials;

static unsigned char stack[64];
static int stackSize = STACK_SIZE;
static int inHole, onSand, onEscalator, onBorder, colliding, normalSet;
static vec3 contactNormal;

static vec3 v3(float x, float y, float z) { vec3 v = { x, y, z }; return v; }
static vec3 add(vec3 a, vec3 b) { return v3(a.x + b.x, a.y + b.y, a.z + b.z); }
static vec3 sub(vec3 a, vec3 b) { return v3(a.x - b.x, a.y - b.y, a.z - b.z); }
static vec3 scale(vec3 a, float s) { return v3(a.x * s, a.y * s, a.z * s); }
static float dot(vec3 a, vec3 b) { return a.x * b.x + a.y * b.y + a.z * b.z; }
static float len(vec3 a) { return sqrtf(dot(a, a)); }
static vec3 cross(vec3 a, vec3 b)
{
    return v3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
}

static void identity(float *r)
{
    memset(r, 0, 9 * sizeof(float));
    r[0] = r[4] = r[8] = 1;
}

/* Closest point to p on triangle abc (Voronoi regions of vertices, edges and face). */
static vec3 closestOnTriangle(vec3 p, vec3 a, vec3 b, vec3 c)
{
    vec3 ab = sub(b, a), ac = sub(c, a), ap = sub(p, a), bp = sub(p, b), cp = sub(p, c);
    float d1 = dot(ab, ap), d2 = dot(ac, ap), d3 = dot(ab, bp), d4 = dot(ac, bp);
    float d5 = dot(ab, cp), d6 = dot(ac, cp), va, vb, vc, den;
    if (d1 <= 0 && d2 <= 0) return a;
    if (d3 >= 0 && d4 <= d3) return b;
    if (d6 >= 0 && d5 <= d6) return c;
    vc = d1 * d4 - d3 * d2;
    if (vc <= 0 && d1 >= 0 && d3 <= 0) return add(a, scale(ab, d1 / (d1 - d3)));
    vb = d5 * d2 - d1 * d6;
    if (vb <= 0 && d2 >= 0 && d6 <= 0) return add(a, scale(ac, d2 / (d2 - d6)));
    va = d3 * d6 - d5 * d4;
    if (va <= 0 && d4 - d3 >= 0 && d5 - d6 >= 0)
        return add(b, scale(sub(c, b), (d4 - d3) / ((d4 - d3) + (d5 - d6))));
    den = 1 / (va + vb + vc);
    return add(a, add(scale(ab, vb * den), scale(ac, vc * den)));
}

static vec3 toWorld(const float *r, const float *q)
{
    return v3(r[0] * q[0] + r[3] * q[1] + r[6] * q[2],
              r[1] * q[0] + r[4] * q[1] + r[7] * q[2],
              r[2] * q[0] + r[5] * q[1] + r[8] * q[2]);
}

/* Contact of the ball with a body's shape, worked out in the body's own frame. */
static int bodyContact(const Body *b, vec3 *n, float *depth)
{
    const float *r = b->rot;
    vec3 d = sub(ballPos, b->pos);
    float l[3], q[3], reach = radius, dist;
    int i;
    l[0] = r[0] * d.x + r[1] * d.y + r[2] * d.z;
    l[1] = r[3] * d.x + r[4] * d.y + r[5] * d.z;
    l[2] = r[6] * d.x + r[7] * d.y + r[8] * d.z;
    q[0] = q[1] = q[2] = 0;
    if (b->shape == SHAPE_BOX) {
        int inside = 1;
        for (i = 0; i < 3; i++) {
            q[i] = l[i] < -b->half[i] ? -b->half[i] : l[i] > b->half[i] ? b->half[i] : l[i];
            if (q[i] != l[i]) inside = 0;
        }
        if (inside) {           /* centre inside the box: out through the nearest face */
            int k = 0;
            for (i = 1; i < 3; i++)
                if (b->half[i] - fabsf(l[i]) < b->half[k] - fabsf(l[k])) k = i;
            q[0] = q[1] = q[2] = 0;
            q[k] = l[k] < 0 ? -1.0f : 1.0f;
            *depth = radius + b->half[k] - fabsf(l[k]);
            *n = toWorld(r, q);
            return 1;
        }
    } else {
        reach += b->half[0];
        if (b->shape == SHAPE_CAPSULE) {
            i = b->axis;
            q[i] = l[i] < -b->half[1] ? -b->half[1] : l[i] > b->half[1] ? b->half[1] : l[i];
        }
    }
    for (i = 0; i < 3; i++) q[i] = l[i] - q[i];
    dist = sqrtf(q[0] * q[0] + q[1] * q[1] + q[2] * q[2]);
    if (dist >= reach) return 0;
    *depth = reach - dist;
    if (dist > 1e-6f) {
        for (i = 0; i < 3; i++) q[i] /= dist;
    } else {
        q[0] = q[2] = 0;
        q[1] = 1;
    }
    *n = toWorld(r, q);
    return 1;
}

/* Pushes the ball out along n and applies the normal and friction impulses. Returns the normal
 * impulse. */
static float resolve(vec3 n, float depth, int mat)
{
    float vn, e, jn, mu, slip, jt;
    vec3 arm, vt, j;

    ballPos = add(ballPos, scale(n, depth));
    colliding = 1;
    if (mat == 2 || mat == 4 || !normalSet) {
        contactNormal = n;
        normalSet = 1;
    }
    vn = dot(ballVel, n);
    if (vn >= 0) return 0;
    e = -vn < BOUNCE_MIN ? 0 : elasticity[BALL_MATERIAL] * elasticity[mat];
    jn = -(1 + e) * mass * vn;
    ballVel = add(ballVel, scale(n, jn / mass));

    mu = friction[BALL_MATERIAL] * friction[mat];
    arm = scale(n, -radius);
    vt = add(ballVel, cross(scale(ballAngMom, 1 / inertia), arm));
    vt = sub(vt, scale(n, dot(vt, n)));
    slip = len(vt);
    if (slip > 1e-6f) {
        jt = slip / (1 / mass + radius * radius / inertia);
        if (jt > mu * jn) jt = mu * jn;
        j = scale(vt, -jt / slip);
        ballVel = add(ballVel, scale(j, 1 / mass));
        ballAngMom = add(ballAngMom, cross(arm, j));
    }
    return jn;
}

/* The contacts of one substep: the materials touched and the surface that carries the ball. */
typedef struct {
    float jnSum, jnMax;
    int touched, material;
    vec3 normal;
} Support;

static void contact(Support *s, vec3 n, float depth, int mat)
{
    float jn = resolve(n, depth, mat);
    s->touched |= 1 << mat;
    s->jnSum += jn;
    if (jn > s->jnMax) {
        s->jnMax = jn;
        s->material = mat;
        s->normal = n;
    }
}

static void substep(float h)
{
    Support s = { 0, 0, 0, 0, { 0, 1, 0 } };
    float depth, d2, f;
    int t, i;
    vec3 n, w;

    ballVel = add(ballVel, v3(ballForce.x / mass * h, (gravity + ballForce.y / mass) * h, ballForce.z / mass * h));
    ballPos = add(ballPos, scale(ballVel, h));

    for (t = 0; t < triCount; t++) {
        const float *b = triBounds + t * 6, *v = triVerts + t * 9;
        vec3 q;
        if (ballPos.x + radius < b[0] || ballPos.x - radius > b[3] ||
            ballPos.y + radius < b[1] || ballPos.y - radius > b[4] ||
            ballPos.z + radius < b[2] || ballPos.z - radius > b[5]) continue;
        q = closestOnTriangle(ballPos, v3(v[0], v[1], v[2]), v3(v[3], v[4], v[5]), v3(v[6], v[7], v[8]));
        n = sub(ballPos, q);
        d2 = dot(n, n);
        if (d2 >= radius * radius) continue;
        d2 = sqrtf(d2);
        if (d2 > 1e-4f) {
            n = scale(n, 1 / d2);
        } else {
            n = v3(triNormals[t * 3], triNormals[t * 3 + 1], triNormals[t * 3 + 2]);
        }
        contact(&s, n, radius - d2, triMaterials[t]);
    }
    for (i = 0; i < MAX_BODIES; i++) {
        if (!bodies[i].active || bodies[i].shape == SHAPE_NONE || !bodyContact(&bodies[i], &n, &depth))
            continue;
        contact(&s, n, depth, bodies[i].material);
    }

    /* rolling resistance: slows the motion along the surface that carries the ball */
    if (s.jnSum > 0) {
        float vn = dot(ballVel, s.normal), speed, drop;
        vec3 vt = sub(ballVel, scale(s.normal, vn));
        speed = len(vt);
        drop = friction[BALL_MATERIAL] * friction[s.material] *
               (ROLL_RESISTANCE * s.jnSum / mass + ROLL_DRAG * speed * h);
        f = speed > drop ? (speed - drop) / speed : 0;
        ballVel = add(scale(s.normal, vn), scale(vt, f));
        ballAngMom = scale(ballAngMom, f);
    }

    if (s.touched & (1 << 1) && len(ballVel) < HOLE_SPEED) inHole = 1;
    if (s.touched & (1 << 2)) onBorder = 1;
    if (s.touched & (1 << 3)) onSand = 1;
    if (s.touched & (1 << 4)) onEscalator = 1;

    /* turn the ball by its angular velocity (Rodrigues rotation) */
    w = scale(ballAngMom, 1 / inertia);
    f = len(w) * h;
    if (f > 0) {
        float c = cosf(f), sn = sinf(f), k = 1 - c, q[9], r[9];
        int col, row;
        vec3 a = scale(w, h / f);
        q[0] = c + a.x * a.x * k;        q[3] = a.x * a.y * k - a.z * sn; q[6] = a.x * a.z * k + a.y * sn;
        q[1] = a.y * a.x * k + a.z * sn; q[4] = c + a.y * a.y * k;        q[7] = a.y * a.z * k - a.x * sn;
        q[2] = a.z * a.x * k - a.y * sn; q[5] = a.z * a.y * k + a.x * sn; q[8] = c + a.z * a.z * k;
        memcpy(r, ballRot, sizeof r);
        for (col = 0; col < 3; col++)
            for (row = 0; row < 3; row++)
                ballRot[col * 3 + row] = q[row] * r[col * 3] + q[3 + row] * r[col * 3 + 1] + q[6 + row] * r[col * 3 + 2];
    }
}

/* Gram-Schmidt, so that rounding does not skew the ball's rotation over many steps. */
static void orthonormalize(float *r)
{
    vec3 x = v3(r[0], r[1], r[2]), y = v3(r[3], r[4], r[5]), z;
    x = scale(x, 1 / len(x));
    y = sub(y, scale(x, dot(x, y)));
    y = scale(y, 1 / len(y));
    z = cross(x, y);
    r[0] = x.x; r[1] = x.y; r[2] = x.z;
    r[3] = y.x; r[4] = y.y; r[5] = y.z;
    r[6] = z.x; r[7] = z.y; r[8] = z.z;
}

static void freeTerrain(void)
{
    free(triVerts);
    free(triBounds);
    free(triNormals);
    free(triMaterials);
    triVerts = triBounds = triNormals = NULL;
    triMaterials = NULL;
    triCount = 0;
}

static void putFloat(unsigned char *p, float f)
{
    uint32_t u;
    memcpy(&u, &f, 4);
    p[0] = (unsigned char)u;
    p[1] = (unsigned char)(u >> 8);
    p[2] = (unsigned char)(u >> 16);
    p[3] = (unsigned char)(u >> 24);
}

static void writeTransform(JNIEnv *env, jfloatArray out, const float *r, vec3 p)
{
    float m[16] = { r[0], r[1], r[2], 0, r[3], r[4], r[5], 0, r[6], r[7], r[8], 0, p.x, p.y, p.z, 1 };
    (*env)->SetFloatArrayRegion(env, out, 0, 16, m);
}

static void writeVec(JNIEnv *env, jfloatArray out, vec3 v)
{
    float a[3] = { v.x, v.y, v.z };
    (*env)->SetFloatArrayRegion(env, out, 0, 3, a);
}

#define API(ret, name) JNIEXPORT ret JNICALL Java_com_talriro_minigolfcommon_game_PhysicsAPI_##name

/* Called as (gravity on Y, ball diameter, ball mass, linear damping, angular damping). */
API(void, initPhysics)(JNIEnv *env, jclass cls, jfloat gravityY, jfloat diameter, jfloat ballMass,
                       jfloat linDamping, jfloat angDamping)
{
    int i;
    gravity = gravityY;
    radius = diameter * 0.5f;
    mass = ballMass;
    inertia = 0.4f * mass * radius * radius;
    linearDamping = linDamping;
    angularDamping = angDamping;
    freeTerrain();
    memset(bodies, 0, sizeof bodies);
    for (i = 0; i < MAX_BODIES; i++) identity(bodies[i].rot);
    ballPos = ballVel = ballAngMom = ballForce = v3(0, 0, 0);
    identity(ballRot);
    ballActive = 1;
    stackSize = STACK_SIZE;
    memset(stack, 0, sizeof stack);
}

API(void, destroyPhysics)(JNIEnv *env, jclass cls)
{
    freeTerrain();
    memset(bodies, 0, sizeof bodies);
}

/* Called as (vertex count, xyz, index count, indices, one material per triangle). */
API(void, setTerrainMesh)(JNIEnv *env, jclass cls, jint vertexCount, jfloatArray vertexData,
                          jint indexCount, jshortArray indexTable, jbyteArray attributeTable)
{
    int n = indexCount / 3, t, k, c;
    float *verts = malloc(sizeof(float) * 3 * (vertexCount > 0 ? vertexCount : 1));
    jshort *idx = malloc(sizeof(jshort) * (indexCount > 0 ? indexCount : 1));
    jbyte *mats = malloc(n > 0 ? n : 1);

    freeTerrain();
    (*env)->GetFloatArrayRegion(env, vertexData, 0, vertexCount * 3, verts);
    (*env)->GetShortArrayRegion(env, indexTable, 0, indexCount, idx);
    (*env)->GetByteArrayRegion(env, attributeTable, 0, n, mats);
    triVerts = malloc(sizeof(float) * 9 * (n > 0 ? n : 1));
    triBounds = malloc(sizeof(float) * 6 * (n > 0 ? n : 1));
    triNormals = malloc(sizeof(float) * 3 * (n > 0 ? n : 1));
    triMaterials = malloc(n > 0 ? n : 1);
    for (t = 0; t < n; t++) {
        float *v = triVerts + triCount * 9, *b = triBounds + triCount * 6;
        vec3 nrm;
        for (k = 0; k < 3; k++)
            memcpy(v + k * 3, verts + 3 * (uint16_t)idx[t * 3 + k], 3 * sizeof(float));
        nrm = cross(sub(v3(v[3], v[4], v[5]), v3(v[0], v[1], v[2])), sub(v3(v[6], v[7], v[8]), v3(v[0], v[1], v[2])));
        if (len(nrm) < 1e-12f) continue;        /* a degenerate triangle has no surface */
        nrm = scale(nrm, 1 / len(nrm));
        triNormals[triCount * 3] = nrm.x;
        triNormals[triCount * 3 + 1] = nrm.y;
        triNormals[triCount * 3 + 2] = nrm.z;
        for (c = 0; c < 3; c++) {
            b[c] = fminf(v[c], fminf(v[3 + c], v[6 + c]));
            b[3 + c] = fmaxf(v[c], fmaxf(v[3 + c], v[6 + c]));
        }
        triMaterials[triCount] = (unsigned char)mats[t];
        triCount++;
    }
    free(verts);
    free(idx);
    free(mats);
}

API(void, setMaterialProperties)(JNIEnv *env, jclass cls, jint material, jfloat fr, jfloat el)
{
    friction[material] = fr;
    elasticity[material] = el;
}

API(void, updateStep)(JNIEnv *env, jclass cls, jfloat dt)
{
    int steps, i;
    if (!ballActive) return;
    steps = (int)ceilf(len(ballVel) * dt / (SUBSTEP_MOVE * radius));
    if (steps < 1) steps = 1;
    if (steps > 64) steps = 64;
    for (i = 0; i < steps; i++) substep(dt / steps);
    ballVel = scale(ballVel, 1 - linearDamping);
    ballAngMom = scale(ballAngMom, 1 - angularDamping);
    orthonormalize(ballRot);
}

/* The flags and the normal gather the contacts of all steps between preUpdate and postUpdate. */
API(void, preUpdate)(JNIEnv *env, jclass cls)
{
    inHole = onSand = onEscalator = onBorder = colliding = normalSet = 0;
    contactNormal = v3(0, 0, 0);
}

API(void, postUpdate)(JNIEnv *env, jclass cls)
{
    stack[0] = (unsigned char)inHole;
    stack[1] = (unsigned char)onSand;
    stack[2] = (unsigned char)onEscalator;
    stack[3] = (unsigned char)onBorder;
    stack[4] = (unsigned char)colliding;
    putFloat(stack + 5, contactNormal.x);
    putFloat(stack + 9, contactNormal.y);
    putFloat(stack + 13, contactNormal.z);
    stackSize = STACK_SIZE;
}

API(jint, getParameterStackSize)(JNIEnv *env, jclass cls)
{
    return stackSize;
}

API(void, getParameterStack)(JNIEnv *env, jclass cls, jbyteArray out)
{
    (*env)->SetByteArrayRegion(env, out, 0, stackSize, (const jbyte *)stack);
}

API(void, setParameterStack)(JNIEnv *env, jclass cls, jbyteArray in, jint size, jint commandStackStart)
{
    stackSize = size < (jint)sizeof stack ? size : (jint)sizeof stack;
    (*env)->GetByteArrayRegion(env, in, 0, stackSize, (jbyte *)stack);
}

API(void, giveRigidBodyImpulse)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y, jfloat z)
{
    ballVel = add(ballVel, scale(v3(x, y, z), 1 / mass));
}

API(void, setRigidBodyPosition)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y, jfloat z)
{
    ballPos = v3(x, y, z);
}

API(void, setRigidBodyVelocity)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y, jfloat z)
{
    ballVel = v3(x, y, z);
}

API(void, setRigidBodyAngularMomentum)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y, jfloat z)
{
    ballAngMom = v3(x, y, z);
}

/* The force stays until it is set again. */
API(void, setRigidBodyForce)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y, jfloat z)
{
    ballForce = v3(x, y, z);
}

API(void, setRigidBodyActive)(JNIEnv *env, jclass cls, jint id, jboolean active)
{
    ballActive = active;
}

API(void, getRigidBodyTransform)(JNIEnv *env, jclass cls, jint id, jfloatArray out)
{
    writeTransform(env, out, ballRot, ballPos);
}

API(void, getRigidBodyVelocity)(JNIEnv *env, jclass cls, jint id, jfloatArray out)
{
    writeVec(env, out, ballVel);
}

API(void, getRigidBodyAngularMomentum)(JNIEnv *env, jclass cls, jint id, jfloatArray out)
{
    writeVec(env, out, ballAngMom);
}

API(void, setAnimatedBodyActive)(JNIEnv *env, jclass cls, jint id, jboolean active)
{
    bodies[id].active = active;
}

API(void, setAnimatedBodyPosition)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y, jfloat z)
{
    bodies[id].pos = v3(x, y, z);
}

API(void, setAnimatedBodyTransform)(JNIEnv *env, jclass cls, jint id, jfloatArray in)
{
    float m[16];
    (*env)->GetFloatArrayRegion(env, in, 0, 16, m);
    memcpy(bodies[id].rot, m, 3 * sizeof(float));
    memcpy(bodies[id].rot + 3, m + 4, 3 * sizeof(float));
    memcpy(bodies[id].rot + 6, m + 8, 3 * sizeof(float));
    bodies[id].pos = v3(m[12], m[13], m[14]);
}

API(void, getAnimatedBodyTransform)(JNIEnv *env, jclass cls, jint id, jfloatArray out)
{
    writeTransform(env, out, bodies[id].rot, bodies[id].pos);
}

/* A body holds one shape: bodies are reused from level to level, so a new shape replaces the old. */
API(void, addSphereGeometryToAnimatedBody)(JNIEnv *env, jclass cls, jint id, jfloat r, jint material)
{
    bodies[id].shape = SHAPE_SPHERE;
    bodies[id].half[0] = r;
    bodies[id].material = material;
}

/* The capsule's axis is 0 (X), 1 (Y) or 2 (Z); length is between the centres of its caps. */
API(void, addCapsuleGeometryToAnimatedBody)(JNIEnv *env, jclass cls, jint id, jfloat r, jfloat length, jint axis)
{
    bodies[id].shape = SHAPE_CAPSULE;
    bodies[id].half[0] = r;
    bodies[id].half[1] = length * 0.5f;
    bodies[id].axis = axis;
    bodies[id].material = 2;
}

/* The sizes are the box's full side lengths: the gate, knight and skull lift their box by its
 * Y size to clear the path. */
API(void, addBoxGeometryToAnimatedBody)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y, jfloat z, jint material)
{
    bodies[id].shape = SHAPE_BOX;
    bodies[id].half[0] = x * 0.5f;
    bodies[id].half[1] = y * 0.5f;
    bodies[id].half[2] = z * 0.5f;
    bodies[id].material = material;
}
