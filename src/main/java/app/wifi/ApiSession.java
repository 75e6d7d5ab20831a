package app.wifi;

import java.util.List;

/**
 * A Wi-Fi provider's access API (its sign-in scenarios), synced as an object.
 */
public class ApiSession {
	public String id;
	public List<Scenario> scenarios;

	/**
	 * The provider's scenario of that name, or its first one when name is null.
	 */
	public static Scenario findScenario(ApiSession session, String name) {
		if (session.scenarios == null) return null;
		for (Scenario scenario : session.scenarios) {
			if (name == null || name.equals(scenario.name)) return scenario;
		}
		return null;
	}
}
