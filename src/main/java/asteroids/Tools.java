/*
 * Static helpers for a wrapping playfield and for angles in radians. They fold coordinates back
 * into the X/Y bounds, turn point differences into the shorter wrapped offset, convert vectors to
 * angles and angles to compass degrees, and compare angles across the 0/2π seam. A JUnit test
 * method in the same class checks the angle and modulo helpers.
 */
package asteroids;

import org.junit.Assert;
import org.junit.Test;

public class Tools {

	/**
	 * Java's % keeps the dividend's sign, so negatives are shifted into [0,mod). For example,
	 * v=-5, mod=3 gives -5%3=-2, then 3+(-2)=1, and 1%3=1.
	 */
	public static int mathModulo(int v,int mod) 
	{
		if ( v >= 0 )
			return v % mod;
		return (mod+v%mod)%mod;
	}


	/**
	 * Folds by one span only, so X_MIN-5 becomes X_MAX-5, but a value more than one span outside
	 * stays out of range. The bounds themselves are kept unchanged.
	 */
	public static int correctX( int x ) {
		if (x<AsteroidsConstants.X_MIN)
			return x+AsteroidsConstants.X_MAX-AsteroidsConstants.X_MIN;
		else if (x>AsteroidsConstants.X_MAX)
			return x-AsteroidsConstants.X_MAX+AsteroidsConstants.X_MIN;
		return x;
	}

	public static int correctY(int y) {
		if(y<AsteroidsConstants.Y_MIN)
			return y+AsteroidsConstants.Y_MAX-AsteroidsConstants.Y_MIN;
		else if(y>AsteroidsConstants.Y_MAX)
			return y-AsteroidsConstants.Y_MAX+AsteroidsConstants.Y_MIN;
		return y;
	}

	public static float correctX( float x ) {
		if (x<AsteroidsConstants.X_MIN)
			return x+AsteroidsConstants.X_MAX-AsteroidsConstants.X_MIN;
		else if (x>AsteroidsConstants.X_MAX)
			return x-AsteroidsConstants.X_MAX+AsteroidsConstants.X_MIN;
		return x;
	}

	public static float correctY(float y) {
		if(y<AsteroidsConstants.Y_MIN)
			return y+AsteroidsConstants.Y_MAX-AsteroidsConstants.Y_MIN;
		else if(y>AsteroidsConstants.Y_MAX)
			return y-AsteroidsConstants.Y_MAX+AsteroidsConstants.Y_MIN;
		return y;
	}

	/**
	 * Maps into [0,2π], so -0.12 becomes 2π-0.12. An exact negative multiple such as -2π yields
	 * 2π.
	 */
	public static double correctAngle( double angle ) {
		if ( angle>=0 )
			return angle%(2*Math.PI);
		return 2*Math.PI+angle%(2*Math.PI);
	}

	/**
	 * A raw offset beyond half the width is replaced by the way round the other side, so the
	 * result lies within [-WIDTH/2, WIDTH/2].
	 */
	public static int correctDistX(int x)  
	{
		if (x>0) {
			// check right
			if (x>AsteroidsConstants.WIDTH /2)
				x=x-AsteroidsConstants.WIDTH;
		} else {
			// check left
			if (x<-AsteroidsConstants.WIDTH/2)
				x=x+AsteroidsConstants.WIDTH;
		}
		return x;
	}

	public static int correctDistY(int y)  
	{
		if (y>0) {
			// check top
			if (y>AsteroidsConstants.HEIGHT/2)
				y=y-AsteroidsConstants.HEIGHT;
		} else {
			// check bottom
			if (y<-AsteroidsConstants.HEIGHT/2)
				y=y+AsteroidsConstants.HEIGHT;
		}
		return y;
	}

	/**
	 * Euclidean distance over the wrapped offsets, truncated to int.
	 */
	public static int calcDistance(int x1, int y1, int x2, int y2) {
		int w = correctDistX(x1 - x2);
		int h = correctDistY(y1 - y2);
		return (int) Math.sqrt(w * w + h * h);
	}
	
	// calculate angle, assuming that origin=(0,0) and 0=right of origin counter clockwise
	public static double calcAngle(double posX, double posY) {
		// Adding 0.1 keeps |dx| below 1, so acos never gets an out-of-range argument and (0,0)
		// avoids division by zero, returning π/2. Points below the x axis map to 2π-a, giving
		// results in [0,2π).
		double len = Math.sqrt( posX * posX + posY * posY ) + 0.1;
		double dx = posX / len;
		assert dx <= 1 : "dx="+dx;
		double a = Math.acos( dx );
		assert !Double.isNaN( a );
		if ( posY >= 0 )
			return a;
		return 2 * Math.PI - a;
	}

	/**
	 * Converts to degrees clockwise from straight up. For example, 0 rad gives (360-0+90)%360=90,
	 * and π/2 gives (360-90+90)%360=0. Inputs in [0,2π] land in [0,360).
	 */
	public static int calcCompassAngle(double radian) {
		int a = (int) Math.round( radian * 180 / Math.PI );
		return ( 360 - a + 90 ) % 360;
	}

	// returns ABSOLUTE difference between two angles given in radian. 
	// in difference to calcAngleDiff, this method finds the SMALLEST distance
	// between two given angles.
	// <br>
	// algo: AD(0,10)=10 but AD(0,350)=AD(350,0)=10 (and not 350)
	public static double calcAngleDistance(double a1, double a2) {
		double diff = Math.abs( a1 - a2 );
		if ( diff <= Math.PI )
			return diff;
		return 2 * Math.PI - diff;
	}
	
	/**
	 * returns a1 - a2
	 */
	public static double calcAngleDiff(double a1, double a2) {
		double diff = Math.abs( a1 - a2 );
		if ( diff <= Math.PI )
			return a1 - a2;
		if ( a1 >= a2 )
			return -(2 * Math.PI - (a1 - a2));
		return (2 * Math.PI + (a1 - a2));
	}
	
	@Test
	public void test() {
		final double PI2 = 2*Math.PI;
		final double DELTA = 0.0001;
		final double TEST1 = 0.12;
		final double TEST2 = 2.5;
		final double TEST3 = 5.7;
		
		// test signed difference between two angles
		Assert.assertEquals( TEST1-TEST2, calcAngleDiff( TEST1, TEST2 ), DELTA );
		Assert.assertEquals( TEST2-TEST1, calcAngleDiff( TEST2, TEST1 ), DELTA );
		// This case crosses the seam, so the expected value is 2π-5.7+0.12≈0.703 rather than
		// -5.58.
		Assert.assertEquals( PI2-TEST3+TEST1, calcAngleDiff( TEST1, TEST3 ), DELTA );
		Assert.assertEquals( -calcAngleDiff( TEST1, TEST3 ), calcAngleDiff( TEST3, TEST1 ), DELTA );
		
		// test some distances
		Assert.assertEquals( Math.abs(calcAngleDiff( TEST1, TEST2 )), calcAngleDistance( TEST1, TEST2 ), DELTA );
		Assert.assertEquals( Math.abs(calcAngleDiff( TEST1, TEST3 )), calcAngleDistance( TEST1, TEST3 ), DELTA );
		Assert.assertEquals( Math.abs(calcAngleDiff( TEST2, TEST1 )), calcAngleDistance( TEST2, TEST1 ), DELTA );
		Assert.assertEquals( Math.abs(calcAngleDiff( TEST2, TEST3 )), calcAngleDistance( TEST2, TEST3 ), DELTA );
		Assert.assertEquals( Math.abs(calcAngleDiff( TEST3, TEST1 )), calcAngleDistance( TEST3, TEST1 ), DELTA );
		Assert.assertEquals( Math.abs(calcAngleDiff( TEST3, TEST2 )), calcAngleDistance( TEST3, TEST2 ), DELTA );
		
		// test correctAngle()
		Assert.assertEquals( TEST1, correctAngle( TEST1 ), DELTA );
		Assert.assertEquals( TEST1, correctAngle( TEST1+PI2 ), DELTA );
		Assert.assertEquals( PI2-TEST1, correctAngle( -TEST1 ), DELTA );
		
		// test my mod implementation
		
		Assert.assertEquals( 0, mathModulo(0,3) );
		Assert.assertEquals( 1, mathModulo(1,3) );
		Assert.assertEquals( 2, mathModulo(5,3) );
		Assert.assertEquals( 0, mathModulo(3,3) );

		// Negative inputs exercise the shifted branch of mathModulo.
		Assert.assertEquals( 1, mathModulo(-2,3) );
		Assert.assertEquals( 2, mathModulo(-1,3) );
		Assert.assertEquals( 0, mathModulo(-3,3) );
		Assert.assertEquals( 1, mathModulo(-5,3) );
	}
}
