package asteroids;

import org.junit.Test;

public class ToolsTest {

	@Test
	public void angleAndModuloRules() {
		// Runs the checks that Tools.test performs under JUnit.
		new Tools().test();
	}
}
