/*
 * Turning commands passed to GameWorld.turn: none, left or right.
 */
package asteroids;

public enum TurnDirection {
	
	STILL,
	LEFT, 
	RIGHT;
}
