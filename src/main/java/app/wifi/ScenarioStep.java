package app.wifi;

import com.cyrotia.mtg.model.mobile.contact.FrmParam;

import java.util.Map;

/**
 * One step of a scenario: the form parameters it sends.
 */
public class ScenarioStep {
	public enum Stage {REQSMS, WAITSMS}

	public Map<String, FrmParam> params;

	public Map<String, FrmParam> getParams() {
		return params;
	}
}
