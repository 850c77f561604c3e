/*
 * Contract for a strategy that acts once on the game world per call.
 */
package asteroids;

public interface Behaviour {
	
	void action(GameWorld world);

}
