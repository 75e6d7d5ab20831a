package app.wifi;

import java.util.List;

/**
 * The steps a provider's sign-in takes (requests, SMS code), as edited and tested in WifiActivity.
 */
public class Scenario {
	public String name;
	public String path;
	public List<ScenarioStep> steps;

	public List<ScenarioStep> getSteps() {
		return steps;
	}
}
