/*
 * Holds fixed numbers as static final fields of a class with no access modifier, so only code in
 * this package can read them. The primitive fields are compile-time constants that Java copies
 * into every class using them, so changing one means rebuilding those classes too.
 */
package com.talriro.minigolfcommon.game;

class Tuner {

	//Note: Average Gravity is 9.8 meter per second^2
	public static final float GRAVITY_FORCE = 34;
	public static final float MAX_IMPULSE = 200;
	public static final float IMPULSE_MULTIPLIER = 0.87f;
	public static final float MAX_IMPULSE_2D = 85;
	public static final float GROUND_RESTITUTION = 0.3f;
	public static final float GROUND_FRICTION = 0.7f;
	public static final float BALL_DIAMETER = 8;
	public static final float BALL_MASS = 0.4f;
	public static final float BALL_ANGULAR_DAMPING = 0.009f;
	public static final float BALL_LINER_DAMPING = 0.0002f;
	
	public static final float SAND_SLOW_DOWN = 0.9F;
	public static final float SAND_FRICTION = 2.0F;

	public static final boolean ENGLISH_ONLY = false;
	
	public static final boolean RECORD_VERSUS_SCORES = false;
	
	public static final int NUMBER_OF_CHALLENGES = 20;
	public static final int NUMBER_OF_EXTRA_CHALLENGES = 8;
	public static final int FREE_VERSION_NUMBER_OF_CHALLENGES = 2;
	public static final int MAX_POINTS = 100;
	
	/**
	 * Final fixes only the array reference; its eight entries can still be rewritten at run time.
	 */
	public final static int []LEVEL_PARS = new int[]{2, 2, 2, 2, 2, 2, 2, 2};
	public static final float WORLD_SCALE = 0.2f;
	public static final float MIN_IMPULSE = 10;
	
	public static void initTunerValues(){
		
	}
	
}
