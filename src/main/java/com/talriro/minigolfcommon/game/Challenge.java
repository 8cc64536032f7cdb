/*
 * Holds one challenge's settings exactly as given to the constructor: type, required and offered
 * points, a bonus flag, and three per-track arrays. The static tables hold numeric text ids for
 * titles, the _UPPER title variant and descriptions, while the CHALLENGE_TYPE constants give the
 * values stored in mType.
 */
package com.talriro.minigolfcommon.game;

public class Challenge {
public final static int CHALLENGE_TYPE_PAR = 0;
public final static int CHALLENGE_TYPE_VERSUS = 1;
public final static int CHALLENGE_TYPE_HOLE_IN_ONE = 2;
public final static int CHALLENGE_TYPE_TIME_ATTACK = 3;
public final static int CHALLENGE_TYPE_SKILL = 4;

// text ids
public final static int[] CHALLENGE_TITLES = new int[] {
	125,
	119,
	117,
	116,
};

public final static int[] CHALLENGE_TITLES_UPPER = new int[] {
	118,
	119,
	117,
	116,
};

public final static int[] CHALLENGE_DESCRIPTIONS = new int[] {
	65,
	67,
	66,
	68,
};

	private int mType;
	private int mRequiredPoints; // points needed to complete this challenge
	private int mPointsOffered;
	/**
	 * The three track arrays are kept as passed, with no copy, so the caller's later changes show
	 * through the getters.
	 */
	private int[] mTrackIndices;
	private int[] mTrackParNumbers;
	private int[] mTrackRequiredCoins;
	private boolean m_isBonus;

	/**
	 * No checks are made: null arrays or arrays of different lengths are stored as given.
	 */
	public Challenge(int type, int requiredPoints, int pointsOffered, int[] trackIndices, int[] tracksPar, int[] requiredCoins,boolean isBonus) {
		mType = type;
		mRequiredPoints = requiredPoints;
		mPointsOffered = pointsOffered;
		mTrackIndices = trackIndices;
		mTrackParNumbers = tracksPar;
		mTrackRequiredCoins = requiredCoins;
		m_isBonus = isBonus;
	}

	public boolean getIsBonus(){
		return m_isBonus;
	}

	public int getRequiredPoints() {
		return mRequiredPoints;
	}
	
	public int getPointsOffered() {
		return mPointsOffered;
	}
	
	public int getType() {
		return mType;
	}
	
	public int[] getTrackIndices() {
		return mTrackIndices;
	}
	
	public int[] getTrackParNumbers() {
		return mTrackParNumbers;
	}
	
	public int[] getTrackRequiredCoins() {
		return mTrackRequiredCoins;
	}
}
