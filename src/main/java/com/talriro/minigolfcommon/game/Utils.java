/*
 * Provides static math helpers: a multiply-add random generator over one static seed, cosine,
 * arcsine and sine lookup tables, angle functions, 3D vector helpers, a cubic easing curve and
 * big-endian byte readers. initMath must run before getAngle because it builds the cosine and
 * arcsine tables, which start out null; the sine table is filled by a static initializer instead.
 * cross and normalize return their vector through the shared tmpVec fields, so callers read those
 * before the next such call.
 */
package com.talriro.minigolfcommon.game;

public class Utils {
	
	/**
	 * Gives the z part of the 3D cross product of two plane vectors. For example, (1,0) and (0,1)
	 * give 1, and swapping them gives -1.
	 */
	public static float cross2d(float a_v1X, float a_v1Y, float a_v2X, float a_v2Y){
		return a_v1X*a_v2Y-a_v2X*a_v1Y;
	}

	
	/**
	 * Seed shared by rand and randf; both advance it the same way, so calls to either draw from
	 * one sequence.
	 */
	private static int m_rnd;
	private final static int RANDOM_COEFF = -1644122275;

	public final static int COS_HPI = 256; // 1/4 of the Circle, 1024/4 == 256
	public static short [] sm_cos;
	public final static int COS_DECIMAL_SHIFT = 10;
	public final static int COS_FIXED_MASK = 1023;
	public final static int COS_FIXED_ONE = 1024;
	
	/**
	 * Each call computes seed*C + C with int overflow wrapping, so from seed 0 the first result is
	 * C itself.
	 */
	public static final int rand() {
		m_rnd = m_rnd * RANDOM_COEFF + RANDOM_COEFF;
		return m_rnd;
	}

	public static final float randf() {
		m_rnd = m_rnd * RANDOM_COEFF + RANDOM_COEFF;
		// Keeps the low 16 bits and divides by 65535, so the result lies in [0, 1] with both ends
		// reachable.
		return 1.0f * (m_rnd & 65535) / (65535);
	}
	
	public static void initMath(){
		initCosTable();
		
		initArcSin();
	}
    private static final void initCosTable() {
    	sm_cos = new short[1024];
    	
    	int v = 0;
    	int v2 = (1 << 15);
    	
    	int v3 = 201; // step angle, about 2*PI/1024 in 1<<15 fixed point
    	int i = 1;

    	int p = 0;
    	int p2 = 0;
    	
    	// Rotates (v, v2) by the step angle 256 times from (0, 1<<15), so v traces a quarter sine
    	// wave in 1<<15 fixed point.
    	while (i <= 256) {
    		
			v += (v2 * v3 >> 15 );
    		v2 -= (v * v3 >> 15);
    		    		
    		// Shifting by 5 turns 1<<15 scale into the 1024 scale of COS_FIXED_ONE; the clamp
    		// keeps the peak at 1023.
    		p = v>>5;
    		if (p>1023) {
    			p=1023;
    		}
    		
    		// Each step fills four mirrored entries, so by i = 256 every index except 256 and 768
    		// is set. At i = 256 the masked index wraps 1024 to 0.
    		p2 = 256-i;
    		sm_cos[p2] = (short) p;  // cos[256-i] = sin[i]
    		sm_cos[(i+768) & 1023] = (short) p;
    		sm_cos[i+256] = (short) -p;
    		
    		if (p > COS_FIXED_MASK) {
    			p = COS_FIXED_MASK;
    		}
    		
    		sm_cos[p2] = (short)p;
    		sm_cos[(i+768) & 1023] = (short)p;
    		
    		p2 = i + 256;
    		sm_cos[p2] = (short)-p;
    		
    		p2 = 768-i;
    		sm_cos[p2] = (short)-p;
    		
    		i++;
    	}
    	// Forces the four axis entries to exact values, using COS_FIXED_MASK as the peak to match
    	// the clamp above.
    	sm_cos[0] = COS_FIXED_MASK;
    	sm_cos[256] = 0;
    	sm_cos[512] = -COS_FIXED_MASK;
    	sm_cos[768] = 0;
		
    }
    
    private static float [] sm_arcSinTable;
	private static int ARC_SIN_TABLE_SIZE = 128;
	private static float ARC_SIN_45 = 0.7071067811865f; //sqrt(2)/2
	private static float RAD_360 = (float)(2*Math.PI);
	
	private static final void initArcSin() {
		sm_arcSinTable = new float[ARC_SIN_TABLE_SIZE];
		for (int i=0; i<ARC_SIN_TABLE_SIZE; i++) {
			// Entry i holds asin(i*sqrt(2)/2/128) divided by 2*PI, the angle as a fraction of a
			// full turn, for inputs from 0 up to just under sin 45 degrees.
			float angle = ((float)i*ARC_SIN_45)/ARC_SIN_TABLE_SIZE;
			float a = taylorArcSin(angle);
			sm_arcSinTable[i] = a/RAD_360;
		}
	}
	
	public static final float taylorArcSin(float a_value) {
		float x2 = a_value*a_value;
		float x3 = x2*a_value;
		float x5 = x3*x2;
		float x7 = x5*x2;
		// These are the first four Taylor terms of arcsine: x + x^3/6 + 3x^5/40 + 15x^7/336.
		return 0.166666f*x3 + a_value + 0.075f*x5 + 0.0446428f*x7;
	}
	
	
	/**
	 * Uses the quadrant of the Cartesian coordinate space to calculate ATan2.
	 * 
	 * @param y float
	 * @param x float
	 * @return float
	 */
	public static float aTan2(float x, float y)
	{
		// The origin returns 0, because the ratio below would otherwise be 0 divided by 0.
		if (x == 0 && y == 0) {
			return 0;
		}
		float coeff_1 = 0.7853982f;// = PI/4
		float coeff_2 = 3 * coeff_1;// = 3*PI/4
		float abs_y = Math.abs(y);
		float angle;
		if (x >= 0) {
			// Linear in r: on the positive first-argument axis r = 1 gives 0, on the diagonal r =
			// 0 gives PI/4, and at x = 0 r = -1 gives PI/2. aTan2(1, 1) is therefore about 0.785.
			float r = (x - abs_y) / (x + abs_y);
			angle = coeff_1 - coeff_1 * r;
		} else {
			float r = (x + abs_y) / (abs_y - x);
			angle = coeff_2 - coeff_1 * r;
		}

		// The sign of the second argument sets the result's sign, giving a range of -PI to PI.
		if (y < 0) {
			// angle < 0;
			return (-angle);
		} else {
			return (angle);
		}
	}

	/**
	 * Measures from +y toward +x in fractions of a turn: (0,1) gives 0, (1,0) 0.25, (0,-1) 0.5 and
	 * (-1,0) 0.75. The lookups read a component as a sine, so the input should have length 1.
	 */
	public static final float getAngle(float a_x, float a_y) {
		float offset;
		// Each branch rotates the vector into the first quadrant and adds a quarter turn per
		// rotation to offset.
		if (a_x >= 0) {
			if (a_y >= 0) {
				offset = 0;
			}
			else {
				offset = 0.25f; //90 degrees = pi/2 = 2pi/4
				float tmp = a_y;
				a_y=a_x;
				a_x=-tmp;
			}
		}
		else {
			if (a_y < 0) {
				offset = 0.5f;
				a_x=-a_x;
				a_y=-a_y;
			}
			else {
				offset = 0.75f;
				float tmp = a_x;
				a_x=a_y;
				a_y=-tmp;
			}
		}
		float angle;
		// The table only spans up to sin 45 degrees, so past that the other component is looked up
		// and subtracted from a quarter turn. For example, (0.6, 0.8) takes the else path, reads
		// entry 108 and gives about 0.10 of a turn.
		if (a_x > ARC_SIN_45) {
			int index = (int)(ARC_SIN_TABLE_SIZE/ARC_SIN_45*a_y);
			// Clamping to 0..127 keeps rounding or over-long vectors inside the table.
			if (index < 0) { index = 0; } 
			if (index >= ARC_SIN_TABLE_SIZE) {index = ARC_SIN_TABLE_SIZE-1;}
			angle = 0.25f-sm_arcSinTable[index];
		}
		else {
			int index = (int)(ARC_SIN_TABLE_SIZE/ARC_SIN_45*a_x);
			if (index < 0) { index = 0; } 
			if (index >= ARC_SIN_TABLE_SIZE) {index = ARC_SIN_TABLE_SIZE-1;}
			angle = sm_arcSinTable[index];
		}
		return offset + angle;
	}
	
	
	//---------------------------------------------------------------------------
	// sin table, one entry per degree of the first quadrant
	// 0	==	0
	// 90	==	65536
	// 180	==	0
	// 270	==	-65536
	private final static int[] sm_sinTable = new int[91];
	private final static int SIN_DECIMAL_SHIFT = 16;
	static {
		sm_sinTable[1] = 1144;
		sm_sinTable[2] = 2287;
		sm_sinTable[3] = 3430;
		sm_sinTable[4] = 4572;
		sm_sinTable[5] = 5712;
		sm_sinTable[6] = 6850;
		sm_sinTable[7] = 7987;
		sm_sinTable[8] = 9121;
		sm_sinTable[9] = 10252;
		sm_sinTable[10] = 11380;
		sm_sinTable[11] = 12505;
		sm_sinTable[12] = 13626;
		sm_sinTable[13] = 14742;
		sm_sinTable[14] = 15855;
		sm_sinTable[15] = 16962;
		sm_sinTable[16] = 18064;
		sm_sinTable[17] = 19161;
		sm_sinTable[18] = 20252;
		sm_sinTable[19] = 21336;
		sm_sinTable[20] = 22415;
		sm_sinTable[21] = 23486;
		sm_sinTable[22] = 24550;
		sm_sinTable[23] = 25607;
		sm_sinTable[24] = 26656;
		sm_sinTable[25] = 27697;
		sm_sinTable[26] = 28729;
		sm_sinTable[27] = 29753;
		sm_sinTable[28] = 30767;
		sm_sinTable[29] = 31772;
		sm_sinTable[30] = 32768;
		sm_sinTable[31] = 33754;
		sm_sinTable[32] = 34729;
		sm_sinTable[33] = 35693;
		sm_sinTable[34] = 36647;
		sm_sinTable[35] = 37590;
		sm_sinTable[36] = 38521;
		sm_sinTable[37] = 39441;
		sm_sinTable[38] = 40348;
		sm_sinTable[39] = 41243;
		sm_sinTable[40] = 42126;
		sm_sinTable[41] = 42995;
		sm_sinTable[42] = 43852;
		sm_sinTable[43] = 44695;
		sm_sinTable[44] = 45525;
		sm_sinTable[45] = 46341;
		sm_sinTable[46] = 47143;
		sm_sinTable[47] = 47930;
		sm_sinTable[48] = 48703;
		sm_sinTable[49] = 49461;
		sm_sinTable[50] = 50203;
		sm_sinTable[51] = 50931;
		sm_sinTable[52] = 51643;
		sm_sinTable[53] = 52339;
		sm_sinTable[54] = 53020;
		sm_sinTable[55] = 53684;
		sm_sinTable[56] = 54332;
		sm_sinTable[57] = 54963;
		sm_sinTable[58] = 55578;
		sm_sinTable[59] = 56175;
		sm_sinTable[60] = 56756;
		sm_sinTable[61] = 57319;
		sm_sinTable[62] = 57865;
		sm_sinTable[63] = 58393;
		sm_sinTable[64] = 58903;
		sm_sinTable[65] = 59396;
		sm_sinTable[66] = 59870;
		sm_sinTable[67] = 60326;
		sm_sinTable[68] = 60764;
		sm_sinTable[69] = 61183;
		sm_sinTable[70] = 61584;
		sm_sinTable[71] = 61966;
		sm_sinTable[72] = 62328;
		sm_sinTable[73] = 62672;
		sm_sinTable[74] = 62997;
		sm_sinTable[75] = 63303;
		sm_sinTable[76] = 63589;
		sm_sinTable[77] = 63856;
		sm_sinTable[78] = 64104;
		sm_sinTable[79] = 64332;
		sm_sinTable[80] = 64540;
		sm_sinTable[81] = 64729;
		sm_sinTable[82] = 64898;
		sm_sinTable[83] = 65048;
		sm_sinTable[84] = 65177;
		sm_sinTable[85] = 65287;
		sm_sinTable[86] = 65376;
		sm_sinTable[87] = 65446;
		sm_sinTable[88] = 65496;
		sm_sinTable[89] = 65526;
		sm_sinTable[90] = 65536;
	}
	
	/**
	 * Takes whole degrees, wraps them into 0..359, mirrors them into the first-quadrant table and
	 * scales the result. Java's % keeps the sign, hence the fix for negative angles. For example,
	 * sin(90, 100) = 65536*100 >> 16 = 100. The product overflows int once a_scale reaches 32768
	 * at 90 degrees. Negative products round down, so sin(-1, 1) gives -1 while sin(1, 1) gives 0.
	 */
	static final int sin(int a_angle, int a_scale) {
		int angle = a_angle;
		angle%=360;
		
		if (angle<0) {
			angle+=360;
		}
		
		int result=0;
		switch(angle/90) {
			case 0:
				result=Utils.sm_sinTable[angle];
				break;
			case 1:
				result=Utils.sm_sinTable[180-angle];
				break;
			case 2:
				result=-Utils.sm_sinTable[angle-180];
				break;
			case 3:
				result=-Utils.sm_sinTable[360-angle];
				break;
		}
		return (result*a_scale) >> SIN_DECIMAL_SHIFT;
	}
	
		
	
	//******************************************************
	//  Vector Math
	//******************************************************
	public static float tmpVecX;
	public static float tmpVecY;
	public static float tmpVecZ;
	
	/**
	 * For example, (1,0,0) x (0,1,0) leaves (0,0,1) in the tmp fields.
	 */
	public static void cross(float ax,float ay,float az,float bx, float by, float bz){
		tmpVecX = ay * bz - az * by;
		tmpVecY = az * bx - ax * bz;
		tmpVecZ = ax * by - ay * bx;
	}
	
	public static float dot(float ax, float ay, float az, float bx, float by, float bz){
		return ax*bx + ay*by + az*bz;
	}

	public static float magnitudeSquared(float x, float y, float z){
		return x*x + y*y + z*z;
	}

	public static float magnitude(float x, float y, float z){
		return (float)Math.sqrt(x*x + y*y + z*z);
	}
	
	/**
	 * A zero vector yields (0,0,0) instead of a division by zero. The arguments are floats passed
	 * by value, so only the tmp fields change.
	 */
	public static void normalize(float x, float y, float z) {
		float mag = magnitude(x,y,z);
		if (mag != 0){
			tmpVecX = x / mag;
			tmpVecY = y / mag;
			tmpVecZ = z / mag;
		}
		else{
			tmpVecX = 0;
			tmpVecY = 0;
			tmpVecZ = 0;
		}
	}
	
	//******************************************************
	//  Print Things
	//******************************************************
	public static void DumpMem(String msg) {
		if (Debugger.DEBUG) {
			// Requests a collection first, so that total minus free memory counts less garbage.
			System.gc();
			Runtime rt = Runtime.getRuntime();
			long nmem = rt.totalMemory() - rt.freeMemory();
			Debugger.verbose(msg + ": " + nmem);
		}
	}

	//*********************************************************
	// Random Functinos
	//*********************************************************	
	public static float getRandom(float min, float max) {
		// Scales randf into the span between min and max; with min above max the span is simply
		// reversed.
		return randf()*(max - min)+min;
	}

	//*********************************************************
	// Easing Functinos
	//*********************************************************	
	public static float cubicEasyInOut(float time, float beginPosition, float positionChange, float duration)// time: starts from 0 to maxTime
	{
		// t runs from 0 to 2 over the duration. The first half eases in with a cubic up to begin +
		// change/2, and the second half mirrors it. At time = duration/2 the result is begin +
		// change/2, and at time = duration it is begin + change.
		float t = time / (duration / 2);
		float result;
		if(t < 1.0f){
			result = positionChange/2*t*t*t + beginPosition;
		}else{
			t -= 2;
			result= positionChange/2*(t*t*t + 2) + beginPosition;
		}
		
		return result;
	}
	
	//*********************************************************
	// Byte Reading Functions
	//*********************************************************	
	public static int readInt(byte[] array, int index){
		// Reads four bytes big-endian starting at index, so index+3 must be inside the array. The
		// first byte needs no mask because shifting by 24 drops its sign-extension bits. For
		// example, bytes 00 00 01 02 give 258.
		int result = array[index++] << 24;
		result |= (array[index++] & 0xFF) << 16;
		result |= (array[index++] & 0xFF) << 8;
		result |= (array[index] & 0xFF);
		return result;
	}
	
	public static float readFloat(byte[] array, int index){
		 int bits = (array[index++] << 24);
		 bits |= (array[index++] & 0xFF) << 16;
		 bits |= (array[index++] & 0xFF) << 8;
		 bits |= (array[index] & 0xFF);
		 // Reinterprets the same big-endian bits as an IEEE 754 float, so 3F 80 00 00 gives 1.0f.
		 float result = Float.intBitsToFloat(bits);
		 return result;
	}

	public static short readShort(byte[] array, int index){
		// The cast drops the first byte's sign-extension bits, and ORing in the masked second byte
		// gives a signed 16-bit value. For example, FF FE gives -2.
		short result = (short) (array[index++] << 8);
		result |= (array[index] & 0xFF);
		return result;
	}
}
