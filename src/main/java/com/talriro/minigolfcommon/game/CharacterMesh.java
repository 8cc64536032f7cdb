/*
 * Animates a skinned golfer as a state machine. setState chooses a clip from the gender's set and
 * resets timers, logicUpdate moves m_elapsedTime forward according to the state, and
 * updatePositions turns that time into a pose by blending the bone matrices of two keyframes.
 * logicUpdate returns 0 when a pass finishes and -1 otherwise. The swing is split in two: while
 * the club is pulled, the power sets a point in the first half of the swing clip; on release, play
 * continues from the mirrored point in the second half, at a speed that grows with the power.
 * Gender 0 uses the male clips, which include a hair scratch after a long idle; any other index
 * uses the female clips.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DSkinnedMesh;

public class CharacterMesh extends DC3DSkinnedMesh
{
	public static final int STATE_IDLE = 0;
	public static final int STATE_PULLING_CLUB = 1;
	public static final int STATE_SWINGING = 2;
	public static final int STATE_POST_SWINGING = 3;
	public static final int STATE_SWING_TO_IDLE_TRANSITION = 4;
	public static final int STATE_CHEER = 5;
	public static final int STATE_LOSE = 6;
	public static final int STATE_SCRATCHING_HAIR = 7;
	/**
	 * Scratch buffer for one 4x4 matrix. It is static, so every instance shares it.
	 */
	private static float[]t_values=new float[16];
	private static final float MAX_SWING_SPEED_MULTIPLIER = 10.0f;
	private static final int SCRATCH_HAIR_TIME = 15000;
	
	/**
	 * Clip positions in the male mesh's animation list. The NOTHING entries are never selected in
	 * this class.
	 */
	private static final int ANIMATION_MALE_NOTHING=0;
	private static final int ANIMATION_MALE_SWING=1;
	private static final int ANIMATION_MALE_SWING_RECOIL=2;
	private static final int ANIMATION_MALE_NOTHING_1=3;
	private static final int ANIMATION_MALE_IDLE=4;
	private static final int ANIMATION_MALE_IDLE_SCRATCH_HAIR=5;
	private static final int ANIMATION_MALE_NOTHING_2=6;
	private static final int ANIMATION_MALE_SWING_TO_IDLE_TRANSITION=7;
	private static final int ANIMATION_MALE_NOTHING_3=8;
	private static final int ANIMATION_MALE_LOSE=9;
	private static final int ANIMATION_MALE_NOTHING_4=10;
	private static final int ANIMATION_MALE_WIN=11;
	
	/**
	 * The female set has no hair-scratch clip, so the constructor maps the scratch index to the
	 * idle clip.
	 */
	private static final int ANIMATION_FEMALE_NOTHING=0;
	private static final int ANIMATION_FEMALE_SWING=1;
	private static final int ANIMATION_FEMALE_SWING_RECOIL=2;
	private static final int ANIMATION_FEMALE_IDLE=3;
	private static final int ANIMATION_FEMALE_LOSE=4;
	private static final int ANIMATION_FEMALE_WIN=5;
	
	
	
	private int m_state=STATE_IDLE;
	/**
	 * Set from the clip length when entering PULLING_CLUB and POST_SWINGING. Its halves drive the
	 * swing mapping.
	 */
	private int m_swingTotalTime;
	private int m_idleElapsedTime;
	private int m_genderIndex;
	private int m_animationSwingIndex;
	private int m_animationSwingRecoilIndex;
	private int m_animationIdleIndex;
	private int m_animationIdleScratchHairIndex;
	private int m_animationLoseIndex;
	private int m_animationWinIndex;

	private float m_swingPower;

	public CharacterMesh(int genderIndex)
	{
		m_genderIndex=genderIndex;
		if (m_genderIndex==0) {
			m_animationSwingIndex=ANIMATION_MALE_SWING;
			m_animationSwingRecoilIndex=ANIMATION_MALE_SWING_RECOIL;
			m_animationIdleIndex=ANIMATION_MALE_IDLE;
			m_animationIdleScratchHairIndex=ANIMATION_MALE_IDLE_SCRATCH_HAIR;
			m_animationLoseIndex=ANIMATION_MALE_LOSE;
			m_animationWinIndex=ANIMATION_MALE_WIN;
		} else {
			m_animationSwingIndex=ANIMATION_FEMALE_SWING;
			m_animationSwingRecoilIndex=ANIMATION_FEMALE_SWING_RECOIL;
			m_animationIdleIndex=ANIMATION_FEMALE_IDLE;
			m_animationIdleScratchHairIndex=ANIMATION_FEMALE_IDLE;
			m_animationLoseIndex=ANIMATION_FEMALE_LOSE;
			m_animationWinIndex=ANIMATION_FEMALE_WIN;
		}
		m_state=STATE_IDLE;
		m_swingPower=0.0f;
	}
	
	
	public int getState()
	{
		return m_state;
	}
	
	/**
	 * The previous state is not checked. STATE_SWINGING relies on m_swingTotalTime and
	 * m_swingPower having been set while in PULLING_CLUB.
	 */
	public void setState(final int newState)
	{
		m_state=newState;
		switch (m_state) {
			
			case STATE_PULLING_CLUB:
				m_swingTotalTime=getAnimationTotalTime(m_animationSwingIndex);
				SetCurrentAnimation(m_animationSwingIndex);
				m_swingPower=0.0f;
				break;
				
			case STATE_SWINGING:
			{
				// Mirrors the pull position into the second half of the clip. With a total of 2000
				// and power 0.75, the pull stood at 750, and the swing starts at 250 + 1000 =
				// 1250.
				int halfTime=(m_swingTotalTime>>1);
				m_elapsedTime=(int)((1.0f-m_swingPower) * halfTime)+halfTime;
				break;
			}
			case STATE_POST_SWINGING:
				SetCurrentAnimation(m_animationSwingRecoilIndex);
				m_swingTotalTime=getAnimationTotalTime(m_animationSwingRecoilIndex, true);
				break;
				
			case STATE_IDLE:
				m_elapsedTime=0;
				m_idleElapsedTime=0;
				SetCurrentAnimation(m_animationIdleIndex);
				// Applies the first idle pose immediately instead of waiting for the next update.
				updatePositions();
				break;
				
			case STATE_SWING_TO_IDLE_TRANSITION:
				break;
				
			case STATE_CHEER:
				m_elapsedTime=0;
				SetCurrentAnimation(m_animationWinIndex);
				break;
				
			case STATE_LOSE:
				m_elapsedTime=0;
				SetCurrentAnimation(m_animationLoseIndex);
				break;
				
			case STATE_SCRATCHING_HAIR:
				m_elapsedTime=0;
				SetCurrentAnimation(m_animationIdleScratchHairIndex);
				break;
				
			default:
				break;	
		}
	}
	
	
	public void setSwingPower(float a_power)
	{
		m_swingPower=a_power;
	}
	
	
	/**
	 * Each state either returns early or falls through to the shared wrap-and-pose step at the
	 * end.
	 */
	public int logicUpdate(int deltaTime)
	{
		switch(m_state)
		{
			case STATE_SWING_TO_IDLE_TRANSITION:
				return -1;
				
			case STATE_IDLE:
			{
				m_elapsedTime+=deltaTime;
				m_idleElapsedTime+=deltaTime;
				// Only the male character switches to scratching, once 15000 time units have built
				// up. The female keeps looping the idle clip.
				if (m_idleElapsedTime>SCRATCH_HAIR_TIME-1) {
					if (m_genderIndex==0) {
						setState(STATE_SCRATCHING_HAIR);
					}
				}
				break;
			}
				
			case STATE_PULLING_CLUB:
			{
				// Time is not accumulated here. It is set directly from the power, so the pose
				// follows the power as it changes. With a total of 2000 and power 0.4, the time is
				// 400.
				int preTotalTime=m_swingTotalTime>>1;
				int preTime=(int)(m_swingPower * preTotalTime);
				m_elapsedTime=preTime;
				updatePositions();
				break;
			}
			
			case STATE_SWINGING:
			{
				// The speed scales with the power. With deltaTime 16 and power 0.5, the time
				// advances by 16 × 5 = 80. The compound assignment casts the result back to int.
				m_elapsedTime+=deltaTime * (m_swingPower * MAX_SWING_SPEED_MULTIPLIER);
				break;
				
			}
			case STATE_POST_SWINGING:
			{
				// The recoil stops at a fraction of its clip that matches the power. With a clip
				// of 1001 and power 0.5, the target is 500; the method returns 0 once the time
				// reaches it, and until then clamps to it.
				int totalTime=(int)(((m_swingTotalTime-1))*m_swingPower);
				if (m_elapsedTime>totalTime-1) {
					return 0;
				}
				m_elapsedTime+=deltaTime * (m_swingPower * MAX_SWING_SPEED_MULTIPLIER);
				m_elapsedTime=Math.min(m_elapsedTime, totalTime);
				updatePositions();
				return -1;
				
			}
			case STATE_CHEER:
			{
				m_elapsedTime+=deltaTime;
				// For positive times, the remainder is smaller than the time only once the time
				// reaches the clip length. For example, 1010 % 1000 gives 10, which is less than
				// 1010. The time is then held at the last instant so the final pose stays.
				boolean lastFrameReached=((m_elapsedTime%m_currentAnimationTotalTime)<m_elapsedTime);
				if (lastFrameReached) {
					m_elapsedTime=m_currentAnimationTotalTime-1;
				}
				updatePositions();
				if (lastFrameReached) {
					return 0;
				} else {
					return -1;
				}
			}
			case STATE_SCRATCHING_HAIR:
			{
				m_elapsedTime+=deltaTime;
				boolean lastFrameReached=((m_elapsedTime%m_currentAnimationTotalTime)<m_elapsedTime);
				if (lastFrameReached) {
					m_elapsedTime=m_currentAnimationTotalTime-1;
					updatePositions();
					// Going back to idle resets both timers, which restarts the 15000 countdown.
					setState(STATE_IDLE);
				}
				updatePositions();
				break;
			}
			case STATE_LOSE:
			{
				// Once the time is clamped to the last instant, the pose is left untouched.
				if (m_elapsedTime==m_currentAnimationTotalTime-1) {
					return -1;
				}
				m_elapsedTime+=deltaTime;
				// The clip is treated as ending 24 units early. With a length of 1000, it ends
				// once the time reaches 976, and the final keyframe is then applied without
				// blending.
				boolean lastFrameReached=((m_elapsedTime%(m_currentAnimationTotalTime-24))<m_elapsedTime);
				if (lastFrameReached) {
					m_elapsedTime=m_currentAnimationTotalTime-1;
					setPositionForFrame(m_currentAnimationStartFrame+m_animationsTotalFrames[m_currentAnimation]-1);
					return -1;
				}
				updatePositions();
				return -1;
			}	
			
			default:
				break;
		}

		// Used by idle, pulling, swinging and scratching. The time wraps so looping clips repeat,
		// and the method returns 0 on the update where the wrap happens.
		boolean lastFrameReached=((m_elapsedTime%m_currentAnimationTotalTime)<m_elapsedTime);
		m_elapsedTime%=m_currentAnimationTotalTime;
		updatePositions();
		if (lastFrameReached) {
			return 0;
		} else {
			return -1;
		}
	}

	
	/**
	 * Copies one keyframe's bone matrices with no blending. m_bonesTransforms is laid out frame by
	 * frame: the entry for a bone is at m_totalBones*frame + bone.
	 */
	private void setPositionForFrame(int frame)
	{
		int i;
		for(i=0;i<m_totalBones;i++) {
			m_currentFrameMatrices[i]=m_bonesTransforms[(m_totalBones*frame)+i];
		}
		for(i=0;i<m_totalBones;i++) {
			float[]v=m_currentFrameMatrices[i].getMatrix();
			for(int j=0;j<16;j++) {
				t_values[j]=v[j];
			}
			
			m_poseMatrices[i].copyFrom(t_values);
		}
	}


	private void updatePositions()
	{
		// current animation frames
		final  int t_totalAnimationFrames = m_animationsTotalFrames[m_currentAnimation];
		final  int animationLastFrame = m_currentAnimationStartFrame + t_totalAnimationFrames;
		int m_frameTime=m_elapsedTime;
		
		// lets find current frame based on animation time
		int t_time = m_framesDuration[m_currentAnimationStartFrame];
		m_currentFrame=0;
		for (int i = m_currentAnimationStartFrame; i < animationLastFrame; i++)
		{
			// t_time is the end of frame i, so this finds the first frame that ends after the
			// elapsed time. With durations of 100 from start frame 5, a time of 150 selects frame
			// 6. If no frame matches, m_currentFrame stays 0.
			if(m_frameTime <= t_time-1){
				m_currentFrame = i;
				break;
			}
			t_time += m_framesDuration[i+1];
		}
		// next frame index of m_currentFrame
		int nextFrame = m_currentAnimationStartFrame + (m_currentFrame+1 - m_currentAnimationStartFrame) % m_animationsTotalFrames[m_currentAnimation];
		// lets find how much time is passed in current frame
		int t_frameTimesAccumulated = 0;
		// Adds up the durations before the current frame to find how far into that frame the time
		// is. In the example, 150 − 100 gives 50, a ratio of 0.5.
		for (int i = m_currentAnimationStartFrame; i < m_currentFrame; i++)
		{
			t_frameTimesAccumulated += m_framesDuration[i];
		}
		int frameElapsedTime = m_frameTime - t_frameTimesAccumulated;
		
		// interpolation factor between current and next frame
		float frameTimeRatio = frameElapsedTime / (float)m_framesDuration[m_currentFrame];
		
		int i;

		for (i = 0; i < m_totalBones; i++)
		{
			m_currentFrameMatrices[i] = m_bonesTransforms[(m_totalBones*m_currentFrame)+i];
		}
		for (i = 0; i < m_totalBones; i++)
		{
			m_nextFrameMatrices[i] = m_bonesTransforms[(m_totalBones*nextFrame)+i];
		}
		
		// Each of the 16 matrix elements is blended in a straight line. Because the next frame of
		// the last frame is the start frame, a loop blends smoothly back to the beginning.
		for (i = 0; i < m_totalBones; i++)
		{
			float[] cv=m_currentFrameMatrices[i].getMatrix();
			float[] nv=m_nextFrameMatrices[i].getMatrix();
			for(int j=0;j<16;j++) {
				t_values[j]=cv[j]+(nv[j]-cv[j])*frameTimeRatio;
			}

			m_poseMatrices[i].copyFrom(t_values);
		}
	}

	
}
