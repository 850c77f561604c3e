/*
 * Tracks the ship's heading as a counter from 0 to 255 and turns it into angles and cached unit
 * vectors. The counter is synced from the orientation x/y in GameStatus by looking it up in DATA,
 * whose row index is the counter. Rows repeat, so a single lookup (adjust) can be ambiguous, and
 * fineAdjust instead matches the pair of previous and current orientation. moveOLD drives these
 * lookups through the shared currTuple and lastTuple arrays. registerMovement steps the counter
 * once per call, ignoreLastMovement rolls that step back, and isConsistent compares the counter
 * with what the game reports.
 */
package asteroids;

import de.heise.anniversary.contest.asteroids.GameStatus;
import de.heise.anniversary.contest.asteroids.Position;
import de.heise.anniversary.contest.asteroids.Ship;

import java.util.Arrays;

public class AngleMonitor {

	/**
	 * Set once adjust has matched an orientation; moveOLD clears it when no ship is present, so
	 * the next frame with a ship resyncs from a lookup.
	 */
	private boolean adjusted;

	/**
	 * Records whether the last sync came from a pair of orientations (true) or a single lookup
	 * (false).
	 */
	private boolean fineAdjusted;

	/**
	 * Offset added to a matched DATA index before it becomes the counter; at 0 the table index is
	 * the counter itself.
	 */
	private static final int COUNTER_SHIFT = 0;

	/**
	 * Kept in 0..255 by setAngleCounter; each step is 4.21875 degrees, so 85 steps come back to
	 * within 1.41 degrees of the start and the range spans three turns.
	 */
	private int angleCounter;
	
	/**
	 * Counter value before the most recent registerMovement, restored by ignoreLastMovement.
	 */
	private int lastAngleCounter;

	/**
	 * Orientation read in moveOLD; adjust and fineAdjust compare DATA rows against this reused
	 * array.
	 */
	private int[] currTuple = new int[2];

	/**
	 * Baseline for pair matching; moveOLD copies currTuple here only after a resync or a changed
	 * orientation, never on STILL or an unchanged frame.
	 */
	private int[] lastTuple = new int[2];

	/**
	 * Running index printed by printTestData, advanced only on frames with a ship.
	 */
	private int testFrameNo;

	private float[][] arcVectors = new float[256][2];
	
	/**
	 * Precomputes cos and sin for all 256 counter values so getArcVector does no trigonometry per
	 * call.
	 */
	public AngleMonitor() {
		for (int i=0; i<256; i++) {
			double angle = calcAngleRadian(i);
			arcVectors[i][0] = (float)Math.cos(angle);
			arcVectors[i][1] = (float)Math.sin(angle);
		}
	}


	public int getAngleCounter() {
		return angleCounter;
	}

	/**
	 * ac*ANGLE_RASTER/1000 gives hundredths of a degree (integer division truncates), reduced mod
	 * 36000, then subtracted from 360 so the angle falls as the counter rises. Example ac=1:
	 * 421875/1000 = 421, so 4.21 degrees, 355.79 degrees, about 6.21 rad; ac=0 gives 360 degrees,
	 * i.e. 2π rather than 0. The largest product, 255*421875 = 107578125, stays within int.
	 */
	private static double calcAngleRadian(int ac) {
		double angle = 360 - (ac * AsteroidsConstants.ANGLE_RASTER / 1000 % 36000) / 100.0;
		angle = angle * Math.PI / 180;
		return angle;
	}

	public double getAngleRadian() {
		return calcAngleRadian(angleCounter);
	}
	
	/**
	 * Unit vector for the heading relativeFrames steps away, reduced modulo 256 by
	 * Tools.mathModulo, so counter 255 with +2 reads entry 1. The cached row itself is returned,
	 * so writing into it changes later results.
	 */
	public float[] getArcVector(int relativeFrames) {
		int ac = Tools.mathModulo(angleCounter + relativeFrames, 256);
		return arcVectors[ac];
	}
	
	/**
	 * True when angleRad is within 0.03 rad of the current heading, measured the short way round:
	 * a raw difference above π is replaced by 2π minus it, so 0.01 against 6.27 gives 6.26, then
	 * about 0.023, and matches.
	 */
	public boolean testHeading(double angleRad) {
		double diff = Math.abs(angleRad - getAngleRadian());
		if (diff > Math.PI) {
			diff = Math.PI * 2 - diff;
		}
		if (diff < 0.03) {
			return true;
		}
		return false;
	}


	public boolean isFineAdjusted() {
		return true;
	}


	/**
	 * Every write except the restore in ignoreLastMovement goes through here, so stepping below 0
	 * or past 255 wraps back into range.
	 */
	public void setAngleCounter(int value) {
		angleCounter = Tools.mathModulo(value, 256);
	}

	/**
	 * Takes the first DATA row equal to currTuple, so {1536, 0} always resolves to 0 although rows
	 * 1, 85, 86, 170, 171 and 255 hold it too. An orientation absent from DATA throws
	 * AssertionError instead of leaving the counter stale.
	 */
	private void adjust() {
		for (int i=0; i<DATA.length; i++) {
			if (Arrays.equals(DATA[i], currTuple)) {
				setAngleCounter(i + COUNTER_SHIFT);
				adjusted = true;
				fineAdjusted = false;
				System.out.println("adjusted");
				return;
			}
		}
		throw new AssertionError("Illegal orientation: " + currTuple[0] + "/" + currTuple[1] );
	}

	/**
	 * A left turn lowers the counter, so the previous orientation must sit one row above the
	 * current one; a right turn raises it, so one row below. Pairs recur in each turn of the
	 * table: the backward scan takes the highest such index, the forward scan the lowest. With no
	 * match it falls back to adjust, which may throw.
	 */
	private void fineAdjust(TurnDirection dir) {
		// search backwards for the current tuple following the last one
		if (dir == TurnDirection.LEFT) {
			// Starting at length-2 keeps i+1 in bounds; the forward loop starts at 1 for the same
			// reason with i-1.
			for (int i=DATA.length-2; i>=0; i--) {
				if (Arrays.equals(DATA[i], currTuple) && Arrays.equals(DATA[i+1], lastTuple)) {
					setAngleCounter(i + COUNTER_SHIFT);
					fineAdjusted = true;
					return;
				}
			}		
		}
		else {
			// search forwards for the current tuple following the last one
			for (int i=1; i<DATA.length; i++) {
				// Reached for RIGHT and also for STILL.
				if (Arrays.equals(DATA[i], currTuple) && Arrays.equals(DATA[i-1], lastTuple)) {
					setAngleCounter(i + COUNTER_SHIFT);
					fineAdjusted = true;
					return;
				}
			}		
		}

		// search failed, use normal adjust method
		adjust();
	}

	/**
	 * Bewegt die Milchstaße virtuell nach links oder rechts und versucht
	 * damit, die aktuelle Peilung zu ermitteln.
	 * 
	 * @param dir Richtung, in die sich die Milchstraße bewegt
	 * @param game Aktueller Spielstatus
	 */
	public void moveOLD(TurnDirection dir, GameStatus game)  
	{
		// Dropping both flags forces the next frame with a ship to resync through adjust.
		if (game.getShip() == null)
		{
			adjusted = false;
			fineAdjusted = false;
			return;
		}
		Position orientation = game.getShip().getOrientation();
		currTuple[0] = orientation.getX();
		currTuple[1] = orientation.getY();

		// First frame after a reset: lookup only, and the orientation becomes the baseline for
		// later pair matching.
		if (!adjusted) {
			adjust();
			lastTuple[0] = currTuple[0];
			lastTuple[1] = currTuple[1];
			return;
		}
		// Without a turn nothing can be inferred; lastTuple is kept so the next changing frame
		// still pairs against it.
		if (dir == TurnDirection.STILL) {
			return;
		}
		
		// Adjacent counters often share a row (e.g. 0 and 1), so an unchanged orientation during a
		// turn is counted as one step; lastTuple stays, so the eventual change is paired with the
		// orientation that was held.
		if (Arrays.equals(currTuple, lastTuple)) {
			if (dir == TurnDirection.LEFT) {
				setAngleCounter(angleCounter - 1);
			}
			else {
				setAngleCounter(angleCounter + 1);
			}
			fineAdjusted = true;
		}
		else {
			fineAdjust(dir);
			lastTuple[0] = currTuple[0];
			lastTuple[1] = currTuple[1];
		}
	}
	
	
	/**
	 * LEFT steps the counter down, RIGHT up, and STILL leaves it unchanged. lastAngleCounter is
	 * saved first, even with no ship, so a following ignoreLastMovement undoes exactly this call
	 * or nothing.
	 */
	public void registerMovement(TurnDirection dir, GameStatus game) {
		lastAngleCounter = angleCounter;
		if (game.getShip() == null)
		{
			return;
		}
		switch (dir) {
		case LEFT:
			setAngleCounter(angleCounter - 1);
			break;
			
		case RIGHT:
			setAngleCounter(angleCounter + 1);
			break;
		}
	}
	
	/**
	 * Writes directly without wrapping, which is fine because the saved value was already in
	 * range; calling twice restores the same value again.
	 */
	public void ignoreLastMovement() {
		angleCounter = lastAngleCounter;
	}
	
	/**
	 * The expected index moves opposite to registerMovement (LEFT +1, RIGHT -1), so after
	 * registerMovement has stepped for lastTurn, the comparison uses the counter from before that
	 * step. It wraps by hand: counter 255 with LEFT expects row 0. With no ship it reports true; a
	 * mismatch prints the expected index and the observed x/y.
	 */
	public boolean isConsistent(GameStatus game, TurnDirection lastTurn) {
		Ship ship = game.getShip();
		if (ship == null) {
			return true;
		}
		int expectedCounter = angleCounter;
		switch (lastTurn) {
		case LEFT:
			expectedCounter++;
			if (expectedCounter > 255) {
				expectedCounter = 0;
			}
			break;
			
		case RIGHT:
			expectedCounter--;
			if (expectedCounter < 0) {
				expectedCounter = 255;
			}
			break;
			
		default:
			break;
		}
		boolean consistent = DATA[expectedCounter][0] == ship.getOrientation().getX() &&
			   DATA[expectedCounter][1] == ship.getOrientation().getY();
		if (!consistent) {
			System.out.println ("ac: " + expectedCounter + "  " + ship.getOrientation().getX() + "/" + ship.getOrientation().getY());
		}
		return consistent;
	}


	/**
	 * Prints the orientation in the same "{ x, y }, // n" form as the DATA rows, so frame-by-frame
	 * output can be pasted in as table rows.
	 */
	public void printTestData(GameStatus game) {
		Ship ship = game.getShip();
		if (ship == null) {
			return;
		}
		Position orientation = ship.getOrientation();
		System.out.println ("          { " + orientation.getX() + ", " + orientation.getY() + " }, // " + testFrameNo);
		testFrameNo++;
		
	}

	/**
	 * Lists DATA indices whose row appears nowhere else; only those let adjust fix the counter
	 * from one frame. Both loops stop before index 255, so the last row is neither tested nor
	 * compared against.
	 */
	public static void main (String[] args) {
		for (int i=0; i<DATA.length-1; i++) {
			boolean found = false;
			for (int j=0; j<DATA.length-1; j++) {
				if (i != j) {
					if (Arrays.equals(DATA[i], DATA[j])) {
						found = true;
					}
				}			
			}
			if (!found){
				System.out.println ("> " + i);
			}
		}
	}

	/**
	 * Orientation x/y for each counter value, index = counter. Values lie near radius 1536, and
	 * the sequence repeats about every 85 rows (0, 85 and 170 all hold {1536, 0}), matching the
	 * three turns of calcAngleRadian; many adjacent rows are equal.
	 */
	public final static int[][] DATA = {	
		{ 1536, 0 }, // 0
		{ 1536, 0 }, // 1
		{ 1528, -152 }, // 2
		{ 1504, -296 }, // 3
		{ 1472, -440 }, // 4
		{ 1472, -440 }, // 5
		{ 1416, -584 }, // 6
		{ 1360, -720 }, // 7
		{ 1280, -856 }, // 8
		{ 1280, -856 }, // 9
		{ 1192, -976 }, // 10
		{ 1088, -1088 }, // 11
		{ 976, -1192 }, // 12
		{ 976, -1192 }, // 13
		{ 856, -1280 }, // 14
		{ 720, -1360 }, // 15
		{ 584, -1416 }, // 16
		{ 584, -1416 }, // 17
		{ 440, -1472 }, // 18
		{ 296, -1504 }, // 19
		{ 152, -1528 }, // 20
		{ 152, -1528 }, // 21
		{ -152, -1528 }, // 22
		{ -296, -1504 }, // 23
		{ -296, -1504 }, // 24
		{ -440, -1472 }, // 25
		{ -584, -1416 }, // 26
		{ -720, -1360 }, // 27
		{ -720, -1360 }, // 28
		{ -856, -1280 }, // 29
		{ -976, -1192 }, // 30
		{ -1088, -1088 }, // 31
		{ -1088, -1088 }, // 32
		{ -1192, -976 }, // 33
		{ -1280, -856 }, // 34
		{ -1360, -720 }, // 35
		{ -1360, -720 }, // 36
		{ -1416, -584 }, // 37
		{ -1472, -440 }, // 38
		{ -1504, -296 }, // 39
		{ -1504, -296 }, // 40
		{ -1528, -152 }, // 41
		{ -1536, 0 }, // 42
		{ -1536, 0 }, // 43
		{ -1528, 152 }, // 44
		{ -1528, 152 }, // 45
		{ -1504, 296 }, // 46
		{ -1472, 440 }, // 47
		{ -1416, 584 }, // 48
		{ -1416, 584 }, // 49
		{ -1360, 720 }, // 50
		{ -1280, 856 }, // 51
		{ -1192, 976 }, // 52
		{ -1192, 976 }, // 53
		{ -1088, 1088 }, // 54
		{ -976, 1192 }, // 55
		{ -856, 1280 }, // 56
		{ -856, 1280 }, // 57
		{ -720, 1360 }, // 58
		{ -584, 1416 }, // 59
		{ -440, 1472 }, // 60
		{ -440, 1472 }, // 61
		{ -296, 1504 }, // 62
		{ -152, 1528 }, // 63
		{ 0, 1536 }, // 64
		{ 152, 1528 }, // 65
		{ 296, 1504 }, // 66
		{ 440, 1472 }, // 67
		{ 440, 1472 }, // 68
		{ 584, 1416 }, // 69
		{ 720, 1360 }, // 70
		{ 856, 1280 }, // 71
		{ 856, 1280 }, // 72
		{ 976, 1192 }, // 73
		{ 1088, 1088 }, // 74
		{ 1192, 976 }, // 75
		{ 1192, 976 }, // 76
		{ 1280, 856 }, // 77
		{ 1360, 720 }, // 78
		{ 1416, 584 }, // 79
		{ 1416, 584 }, // 80
		{ 1472, 440 }, // 81
		{ 1504, 296 }, // 82
		{ 1528, 152 }, // 83
		{ 1528, 152 }, // 84
		{ 1536, 0 }, // 85
		{ 1536, 0 }, // 86
		{ 1528, -152 }, // 87
		{ 1504, -296 }, // 88
		{ 1504, -296 }, // 89
		{ 1472, -440 }, // 90
		{ 1416, -584 }, // 91
		{ 1360, -720 }, // 92
		{ 1360, -720 }, // 93
		{ 1280, -856 }, // 94
		{ 1192, -976 }, // 95
		{ 1088, -1088 }, // 96
		{ 1088, -1088 }, // 97
		{ 976, -1192 }, // 98
		{ 856, -1280 }, // 99
		{ 720, -1360 }, // 100
		{ 720, -1360 }, // 101
		{ 584, -1416 }, // 102
		{ 440, -1472 }, // 103
		{ 296, -1504 }, // 104
		{ 296, -1504 }, // 105
		{ 152, -1528 }, // 106
		{ -152, -1528 }, // 107
		{ -152, -1528 }, // 108
		{ -296, -1504 }, // 109
		{ -440, -1472 }, // 110
		{ -584, -1416 }, // 111
		{ -584, -1416 }, // 112
		{ -720, -1360 }, // 113
		{ -856, -1280 }, // 114
		{ -976, -1192 }, // 115
		{ -976, -1192 }, // 116
		{ -1088, -1088 }, // 117
		{ -1192, -976 }, // 118
		{ -1280, -856 }, // 119
		{ -1280, -856 }, // 120
		{ -1360, -720 }, // 121
		{ -1416, -584 }, // 122
		{ -1472, -440 }, // 123
		{ -1472, -440 }, // 124
		{ -1504, -296 }, // 125
		{ -1528, -152 }, // 126
		{ -1536, 0 }, // 127
		{ -1536, 0 }, // 128
		{ -1536, 0 }, // 129
		{ -1528, 152 }, // 130
		{ -1504, 296 }, // 131
		{ -1472, 440 }, // 132
		{ -1472, 440 }, // 133
		{ -1416, 584 }, // 134
		{ -1360, 720 }, // 135
		{ -1280, 856 }, // 136
		{ -1280, 856 }, // 137
		{ -1192, 976 }, // 138
		{ -1088, 1088 }, // 139
		{ -976, 1192 }, // 140
		{ -976, 1192 }, // 141
		{ -856, 1280 }, // 142
		{ -720, 1360 }, // 143
		{ -584, 1416 }, // 144
		{ -584, 1416 }, // 145
		{ -440, 1472 }, // 146
		{ -296, 1504 }, // 147
		{ -152, 1528 }, // 148
		{ -152, 1528 }, // 149
		{ 152, 1528 }, // 150
		{ 296, 1504 }, // 151
		{ 296, 1504 }, // 152
		{ 440, 1472 }, // 153
		{ 584, 1416 }, // 154
		{ 720, 1360 }, // 155
		{ 720, 1360 }, // 156
		{ 856, 1280 }, // 157
		{ 976, 1192 }, // 158
		{ 1088, 1088 }, // 159
		{ 1088, 1088 }, // 160
		{ 1192, 976 }, // 161
		{ 1280, 856 }, // 162
		{ 1360, 720 }, // 163
		{ 1360, 720 }, // 164
		{ 1416, 584 }, // 165
		{ 1472, 440 }, // 166
		{ 1504, 296 }, // 167
		{ 1504, 296 }, // 168
		{ 1528, 152 }, // 169
		{ 1536, 0 }, // 170
		{ 1536, 0 }, // 171
		{ 1528, -152 }, // 172
		{ 1528, -152 }, // 173
		{ 1504, -296 }, // 174
		{ 1472, -440 }, // 175
		{ 1416, -584 }, // 176
		{ 1416, -584 }, // 177
		{ 1360, -720 }, // 178
		{ 1280, -856 }, // 179
		{ 1192, -976 }, // 180
		{ 1192, -976 }, // 181
		{ 1088, -1088 }, // 182
		{ 976, -1192 }, // 183
		{ 856, -1280 }, // 184
		{ 856, -1280 }, // 185
		{ 720, -1360 }, // 186
		{ 584, -1416 }, // 187
		{ 440, -1472 }, // 188
		{ 440, -1472 }, // 189
		{ 296, -1504 }, // 190
		{ 152, -1528 }, // 191
		{ 0, -1536 }, // 192
		{ -152, -1528 }, // 193
		{ -296, -1504 }, // 194
		{ -440, -1472 }, // 195
		{ -440, -1472 }, // 196
		{ -584, -1416 }, // 197
		{ -720, -1360 }, // 198
		{ -856, -1280 }, // 199
		{ -856, -1280 }, // 200
		{ -976, -1192 }, // 201
		{ -1088, -1088 }, // 202
		{ -1192, -976 }, // 203
		{ -1192, -976 }, // 204
		{ -1280, -856 }, // 205
		{ -1360, -720 }, // 206
		{ -1416, -584 }, // 207
		{ -1416, -584 }, // 208
		{ -1472, -440 }, // 209
		{ -1504, -296 }, // 210
		{ -1528, -152 }, // 211
		{ -1528, -152 }, // 212
		{ -1536, 0 }, // 213
		{ -1536, 0 }, // 214
		{ -1528, 152 }, // 215
		{ -1504, 296 }, // 216
		{ -1504, 296 }, // 217
		{ -1472, 440 }, // 218
		{ -1416, 584 }, // 219
		{ -1360, 720 }, // 220
		{ -1360, 720 }, // 221
		{ -1280, 856 }, // 222
		{ -1192, 976 }, // 223
		{ -1088, 1088 }, // 224
		{ -1088, 1088 }, // 225
		{ -976, 1192 }, // 226
		{ -856, 1280 }, // 227
		{ -720, 1360 }, // 228
		{ -720, 1360 }, // 229
		{ -584, 1416 }, // 230
		{ -440, 1472 }, // 231
		{ -296, 1504 }, // 232
		{ -296, 1504 }, // 233
		{ -152, 1528 }, // 234
		{ 152, 1528 }, // 235
		{ 152, 1528 }, // 236
		{ 296, 1504 }, // 237
		{ 440, 1472 }, // 238
		{ 584, 1416 }, // 239
		{ 584, 1416 }, // 240
		{ 720, 1360 }, // 241
		{ 856, 1280 }, // 242
		{ 976, 1192 }, // 243
		{ 976, 1192 }, // 244
		{ 1088, 1088 }, // 245
		{ 1192, 976 }, // 246
		{ 1280, 856 }, // 247
		{ 1280, 856 }, // 248
		{ 1360, 720 }, // 249
		{ 1416, 584 }, // 250
		{ 1472, 440 }, // 251
		{ 1472, 440 }, // 252
		{ 1504, 296 }, // 253
		{ 1528, 152 }, // 254
		{ 1536, 0 }, // 255
	};

	static {
		// Checked only when assertions are enabled with -ea; every index computation here relies
		// on exactly 256 rows.
		assert DATA.length == 256;
	}

}
