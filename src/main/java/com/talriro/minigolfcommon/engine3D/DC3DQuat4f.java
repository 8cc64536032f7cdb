package com.talriro.minigolfcommon.engine3D;

import java.util.Vector;

/*
  A quaternion is a 4-component number that is a generalization of a complex number. Like complex numbers, quaternions are added by adding their respective components, and can be multiplied by using the distributive law
  \f[ \mathbf{q} = x \mathbf{i} + y \mathbf{j} + z \mathbf{k} + w \f]
  where
  \f[ \mathbf{i}^2 = \mathbf{j}^2 = \mathbf{k}^2 = \mathbf{i j k} = -1  \f]
*/

public class DC3DQuat4f 
{
	/**
	 * x, y, z are the vector part and w the scalar part. The identity rotation is (0, 0, 0, 1),
	 * not the all-zero value the no-argument constructor leaves.
	 */
	float x;
	float y;
	float z;
	float w;
	
	
	/**
	 Construct and initialize to (0,0,0,0).
	 */

	DC3DQuat4f()
	{
	}
	
	/**
	 Construct and initialize to quaternion (qx, qy, qz, qw)
	 @param qx
	 @param qy
	 @param qz
	 @param qw
	 */
	
	DC3DQuat4f(float qx, float qy, float qz, float qw)
	{
		x = qx;
		y = qy;
		z = qz;
		w = qw;
	}
	
	/**
	 Construct and initialize to quaternion v.
	 @param vec
	 */
	
	DC3DQuat4f(final float[] vec)
	{
		set(vec);
	}
	
	/**
	 Construct and initialize to quaternion q.
	 @param other
	 */	
	
	DC3DQuat4f(final DC3DQuat4f other)
	{
		set(other);
	}
	
	/**
	 Utility method to print the value of the quaternion to stdout.
	 */	
	
	void print()
	{
		// Components are printed times 1000 and truncated toward zero, so 0.7071 prints as 707.
		System.out.print("("+((int)(x*1000))+" "+((int)(y*1000))+" "+((int)(z*1000))+" "+((int)(w*1000))+")");
	}
	
	/**
	 Set quaternion.
	 @param vec Must contain 4 components
	 */	
	
	final void set(final float[] vec)
	{
		if (vec.length != 4)
			throw new Error("Invalid number of components for quaternion");

		x = vec[0];
		y = vec[1];
		z = vec[2];
		w = vec[3];
	}
	
	/**
	 Set quaternion.
	 @param other Source
	 */			

	final void set(final DC3DQuat4f other)
	{
		x = other.x;
		y = other.y;
		z = other.z;
		w = other.w;
	}
	
	/**
	 Set quaternion to identity. 
	 */		

	final void setIdentity()
	{
		x = 0.0f;
		y = 0.0f;
		z = 0.0f;	
		w = 1.0f;
	}
	
	/**
	 Normalize the quaternion so that norm(q) == 1. 
	 */		

	final void normalize()
	{
		// This is the squared norm, so the threshold matches a length of about 0.0032. Anything
		// shorter becomes the identity instead of being divided by nearly zero.
		final float norm = (x*x + y*y + z*z + w*w);
		if (norm > 0.00001f)
		{
			final float s = 1.0f / (float)Math.sqrt(norm);
			x *= s;
			y *= s;
			z *= s;
			w *= s;
		} else
		{
			x = 0;
			y = 0;
			z = 0;
			w = 1;
		}
	}
	
	/**
	Rotation operator. Sets the quaternion to the rotation by angle around the axis (ax, ay, az).
	@param angle Angle to be rotated, in degrees
	@param ax Rotation axis x
	@param ay Rotation axis y 
	@param az Rotation axis z
	*/

	final void setAngleAxis(float angle, float ax, float ay, float az)
	{
		final DC3DVec4f normAxis = DC3DVec4f.TempVectorPool.get(ax, ay, az, 0);
		normAxis.normalize();
				
		// Compute sine values
		final float s = (float)Math.sin(0.5f*angle*0.017453292f);		
		// Half the angle is used, and 0.017453292 converts degrees to radians. For example, 90
		// degrees about z gives s = 0.7071 and the result (0, 0, 0.7071, 0.7071).
		x = (float)(s*normAxis.x);
		y = (float)(s*normAxis.y);
		z = (float)(s*normAxis.z);
		w = (float)Math.cos(0.5f*angle*0.017453292f); 
			
		// Release temp vector
		DC3DVec4f.TempVectorPool.release(normAxis);
	}
	
	/**
	Returns the angle and the axis of the quaternion.
	@param angleAxis Receives the angle in degrees at index 0
	 and the axis x, y, z at indices 1, 2, 3
	*/

	final void getAngleAxis(float[] angleAxis) 
	{
		// This assumes a unit quaternion, whose vector length is sin(angle/2). Math.acos returns
		// NaN when w lies outside -1..1, and the array needs at least 4 elements.
		final float sinTheta = (float)Math.sqrt(x*x + y*y + z*z);
		if (sinTheta > 0.00001f)
		{
			angleAxis[1] = x/sinTheta;
			angleAxis[2] = y/sinTheta;
			angleAxis[3] = z/sinTheta;
		} else
		{
			// With almost no vector part the rotation is near zero, so any axis fits and (0, 0, 1)
			// is reported.
			angleAxis[2] = 0.0f;
			angleAxis[1] = 0.0f;
			angleAxis[3] = 1.0f;
		}
		// 114.59156 is 2 × 57.29578 degrees per radian, because w = cos(angle/2). For example, w =
		// 0.7071 gives 90.
		angleAxis[0] = 114.59156f*(float)Math.acos(w);				
	}
	
	/**
	Multiply two quaternions. This multiplication corresponds to the combination of two rotations.
	The order of the multiplicands is important. When applied to a transformation, the first rotation
	is the one first applied. Obviously this can lead to strange results if one mixes up their
	multiplict quaternions. Mathematically, q.mul(p) != p.mul(q).
	@param other Right hand parameter
	*/
	
	final void mul(final DC3DQuat4f other) 
	{
		// The old values are copied first because this is overwritten while later lines still need
		// them. The result is this × other.
		final DC3DQuat4f q = TempQuatPool.get();
		q.set(this);
		this.w = q.w * other.w - q.x * other.x - q.y * other.y - q.z * other.z;
		this.x = q.w * other.x + q.x * other.w + q.y * other.z - q.z * other.y;
		this.y = q.w * other.y - q.x * other.z + q.y * other.w + q.z * other.x;
		this.z = q.w * other.z + q.x * other.y - q.y * other.x + q.z * other.w;
		TempQuatPool.release(q);
	}
	
	/**
	Multiplication by a scalar s.
	@param s Scalar factor
	*/
	
	final void mul(final float s) 
	{
		this.x *= s;
		this.y *= s;
		this.z *= s;
		this.w *= s;
	}
	
	/**
	Addition operator. The result of adding two quaternions does not make sense for the purpose of
	rotation. However, it is used in certain numeric calculations.
	@param other Right hand parameter
	*/

	final void add(final DC3DQuat4f other) 
	{
		this.x += other.x;
		this.y += other.y;
		this.z += other.z;
		this.w += other.w;
	}
	
	/**
	 Subtraction operator. The result of a subtraction operation between two quaternions does not 
	 represent a feasible rotation operation.
	 */
	
	final void sub(final DC3DQuat4f other)
	{
		this.x -= other.x;
		this.y -= other.y;
		this.z -= other.z;
		this.w -= other.w;
	}
	
	/**
	Computes the conjugate of this quaternion (the inverse rotation).
	@param other Source
	*/

	final void conjugate(final DC3DQuat4f other) 
	{
		// Each component reads only its own counterpart, so other may be this, which logDiff
		// relies on.
		this.x = -other.x;
		this.y = -other.y;
		this.z = -other.z;
		this.w = other.w;
	}
	
	/**
	Returns the dot product of this quaternion with another quaternion.
	*/

	final float dot(final DC3DQuat4f other) 
	{
		return this.x*other.x + this.y*other.y + this.z*other.z + this.w*other.w;
	}
	
	/**
	 Ensures the sign of the quaternion is such that the dot product between 
	 this quaternion and the target is positive. This is useful in blending interpolation operations.
	 @param target 
	 */
	
	final void pickClosest(final DC3DQuat4f target)
	{
		// q and -q describe the same rotation. Flipping so the dot product is non-negative makes
		// interpolation take the shorter arc.
		if (dot(target) < 0)
		{
			x = -x;
			y = -y;
			z = -z;
			w = -w;
		}
	}
	
	final void log(final DC3DQuat4f other)
	{
		// For a unit quaternion the result is (axis × angle/2, 0). For example, (0, 0, 0.7071,
		// 0.7071) gives atan2 = 0.7854 and z = 0.7854.
		final float sinTheta = (float)Math.sqrt(other.x*other.x + other.y*other.y + other.z*other.z);
		if (sinTheta > 0.00001f)
		{
			final float s = (float)Math.atan2(sinTheta, other.w) / sinTheta;
			x = other.x * s;
			y = other.y * s;
			z = other.z * s;
		} else
		{
			x = 0;
			y = 0;
			z = 0;
		}
		w = 0;
	}
	
	final void exp(final DC3DQuat4f other)
	{
		// other.w is ignored. (0, 0, 0.7854, 0) gives back (0, 0, 0.7071, 0.7071), and a near-zero
		// vector gives the identity.
		final float theta = (float)Math.sqrt(other.x*other.x + other.y*other.y + other.z*other.z);
		if (theta > 0.00001f)
		{
			final float s = (float)Math.sin(theta)/theta;
			x = other.x * s;
			y = other.y * s;
			z = other.z * s;
			w = (float)Math.cos(theta);
		} else
		{
			x = 0;
			y = 0;
			z = 0;
			w = 1;
		}
	}
	
	/**
	 Replace this quaternion by log(from.conjugate * to)
	 @param from Initial quaternion
	 @param to Target quaternion
	 */
	
	final void logDiff(final DC3DQuat4f from, final DC3DQuat4f to)
	{
		set(from);
		// These steps run in place on this, which is why from is copied in first.
		conjugate(this);
		mul(to);
		log(this);
	}	
	
	/**
	 Spherical linear interpolation between q0 and q1.
	 @param s Alpha value between 0 and 1. 0 -> q0, 1 -> q1
	 @param q0 Initial vector 
	 @param q1 Target vector
	 */	
	
	final void slerp(final float s, final DC3DQuat4f q0, final DC3DQuat4f q1)
	{
		// The sign of q1 is used as given, so a negative dot product interpolates the longer way
		// round unless pickClosest was applied first.
		final float cosTheta = q0.dot(q1);
		
		final float s0;
		final float s1;
		
		if ((cosTheta + 1.0f) > 0.00001f)
		{
			// Nearly equal inputs make sinTheta close to zero, so linear weights replace the
			// division.
			if ((1.0f - cosTheta) > 0.00001f) 
			{
				final float theta = (float)Math.acos(cosTheta);
				final float sinTheta = (float)Math.sin(theta);
				
				s0 = (float)Math.sin((1.0f - s) * theta) / sinTheta;
				s1 = (float)Math.sin(s * theta) / sinTheta;
			}
			else 
			{
				s0 = 1.0f - s;
				s1 = s;
			}
				
			x = s0*q0.x + s1*q1.x;
			y = s0*q0.y + s1*q1.y;
			z = s0*q0.z + s1*q1.z;
			w = s0*q0.w + s1*q1.w;
		}
		else
		{
			// Opposite quaternions: interpolate through a perpendicular one
			this.x = -q0.y;
			this.y = q0.x;
			this.z = -q0.w;
			this.w = q0.z;

			// The quaternion just built, (-y, x, -w, z), has a zero dot product with q0. The two
			// are blended with sine weights over 1.5707964 radians, a quarter turn.
			s0 = (float)Math.sin((1.0f - s) * 1.5707964f);
	        s1 = (float)Math.sin(s * 1.5707964f);

			this.x = s0*q0.x + s1*this.x;
			this.y = s0*q0.y + s1*this.y;
			this.z = s0*q0.z + s1*this.z;
			this.w = s0*q0.w + s1*this.w;
		}
	}
	
	/**
	 Spherical quadratic interpolation. This is an extension of spherical linear interpolation
	 (slerp): q1 -> q2 and qa -> qb are slerped, and the results are slerped by 2t(1-t).
	 @param t Alpha value 0..1 (0 -> returns q1, 1 -> returns q2)
	 @param q1 Initial vector 
	 @param qa Intermediary vector1
	 @param qb Intermediary vector2
	 @param q2 Target vector
	 */
	
	final void squad(final float t, final DC3DQuat4f q1, final DC3DQuat4f qa, final DC3DQuat4f qb, final DC3DQuat4f q2)
	{
		final DC3DQuat4f temp0 = new DC3DQuat4f();
		final DC3DQuat4f temp1 = new DC3DQuat4f();
		
		temp0.slerp(t, q1, q2);
		temp1.slerp(t, qa, qb);
		
		// The weight 2t(1-t) is 0 at both ends and peaks at 0.5 for t = 0.5, so the result starts
		// at q1 and ends at q2.
		slerp(2.0f*t*(1.0f-t), temp0, temp1);
	}
	
	/**
	 Sets a rotation that transforms each vector(from) -> to. The transformed rotation may generate
	 rotations around an axis, the axis parameter is optional (null if the rotation axis is free).
	 When an axis is given, from and to are first projected onto the plane perpendicular to it.
	 @param from Source
	 @param to Target
	 @param axis Rotation axis, or null
	 */	
	
	final void setRotation(final DC3DVec4f from, final DC3DVec4f to, DC3DVec4f axis)
	{
		// Both inputs must be directions with w == 0, or this throws. Only copies are normalized,
		// so from and to are left unchanged.
		if (from.w != 0 || to.w != 0) throw new Error();

		DC3DVec4f normSrc = new DC3DVec4f(from);
		DC3DVec4f normTrgt = new DC3DVec4f(to);
				
		if (axis != null)
		{
			final DC3DVec4f temp = new DC3DVec4f(axis);
			
			temp.normalize();
			normSrc.normalize();
			float projLen = normSrc.dot(temp);
			temp.mul(projLen);
			normSrc.sub(temp);

			temp.set(axis);
			temp.normalize();
			normTrgt.normalize();
			projLen = normTrgt.dot(temp);
			temp.mul(projLen);
			normTrgt.sub(temp);
		}
		
		// If normalize returns false for either vector, the result is the identity.
		if (!normSrc.normalize() || !normTrgt.normalize())
		{
			setIdentity();
			return;
		}

		float cosAngle = normSrc.dot(normTrgt);

		if (cosAngle > 0.99999f)
		{
			setIdentity();
		}
		else if (cosAngle < -0.99999f)
		{
			// When an axis is given, a half turn about it maps the source onto the opposite
			// target.
			if (axis == null)
			{
				// Build an axis perpendicular to the source from its smallest component
				axis = new DC3DVec4f();
			
		        // The unit axis least aligned with the source is picked, and its component along
		        // the source is then subtracted to make it perpendicular.
		        float xm = (float) Math.abs(normSrc.x);
		        float ym = (float) Math.abs(normSrc.y);
		        float zm = (float) Math.abs(normSrc.z);
		        if ( xm <= ym && xm <= zm ) 
		           axis.set( 1.0f, 0, 0, 0 );
		        else if ( ym <= xm && ym <= zm ) 
				   axis.set( 0, 1.0f, 0, 0 );
		        else 
				   axis.set( 0, 0, 1.0f, 0 );

		        float s = axis.dot(normSrc);
		        normSrc.mul(s);
				axis.sub(normSrc);
			}
			
			setAngleAxis(180.0f, axis.x, axis.y, axis.z);
		}
		else
		{
			DC3DVec4f axis1 = new DC3DVec4f();
			axis1.cross(normSrc, normTrgt);
			// Dividing by 0.017453292 turns the acos result from radians into the degrees that
			// setAngleAxis expects.
			setAngleAxis((float)Math.acos(cosAngle) / 0.017453292f, axis1.x, axis1.y, axis1.z);
		}
	}
	
	public static class TempQuatPool
		{
			/**
			 * Each thread has its own lists, so a pooled quaternion is never shared between
			 * threads.
			 */
			private static ThreadLocal<Vector<DC3DQuat4f>> 
				freeList = new ThreadLocal<Vector<DC3DQuat4f>>()
						{
							@Override
							protected synchronized Vector<DC3DQuat4f> initialValue()
							{
								return new Vector<DC3DQuat4f>(2);
							}
						};
			private static ThreadLocal<Vector<DC3DQuat4f>>				
				usedList = new ThreadLocal<Vector<DC3DQuat4f>>()
						{
							@Override
							protected synchronized Vector<DC3DQuat4f> initialValue()
							{
								return new Vector<DC3DQuat4f>(2);
							}
						};
			
			public static DC3DQuat4f get()
			{				
				DC3DQuat4f t;

				Vector<DC3DQuat4f> free_list = freeList.get();
				// A reused quaternion keeps its old values and must be set before use.
				if(free_list.size() == 0) t = new DC3DQuat4f();
				else
				{
					final int position = free_list.size() - 1;
					t = free_list.lastElement();
					free_list.remove(position);
				}

				usedList.get().add(t);
				return t;
			}

			public static void release (DC3DQuat4f t)
			{
				// Vector.remove matches by identity here, since equals is not overridden.
				usedList.get().remove(t);
				freeList.get().add(t);
			}
		}
	
}
