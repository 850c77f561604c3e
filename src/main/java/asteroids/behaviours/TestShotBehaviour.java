package asteroids.behaviours;

/**
 * The test shot fired after a re-adjustment; the player only re-arms it.
 */
public class TestShotBehaviour {

	public enum TestShotState {
		/**
		 * The only state, set to arm the next test shot.
		 */
		TRIGGER
	}

	private TestShotState state;

	public void setState(TestShotState state) {
		this.state = state;
	}
}
