/*
 * Holds one scanned network. update refreshes the radio facts (signal level, security and time
 * seen) from each scan result. The other fields track matching to a contact and the sign-in
 * progress, and update never touches them. Status starts null and known starts at NODTA until
 * other code sets them.
 */
package app.state;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.Wifi;

import java.net.CookieManager;
import java.util.HashMap;
import java.util.Map;

import app.wifi.ApiSession;
import app.wifi.Scenario;
import app.wifi.ScenarioStep;
import app.wifi.WiTicket;

/**
 * One scanned network and, once matched to a stored contact, the state of connecting to it.
 */
public class ConnectionState {
    public enum Status {NEW, KNOWN, CONNECTINGLAN, LAN, CONNECTINGWAN, SCENARIO, WAITSMS, WAN, ERROR}

    public enum KnownState {NODTA, KNOWN, UNKNOWN}

    public enum Security {OPEN, WEP, WPA}

    /**
     * Message.what of the replies that come back to WifiConnectService's handler.
     */
    public enum StepId {
        /**
         * The ids start at 1, so they are not the same as the ordinals, which run from 0 to 2.
         */
        TESTWAN_STEPLAN(1), TESTWAN_STEPWAN(2), SCENARIORUN(3);

        public final int id;

        StepId(int id) {
            this.id = id;
        }
    }

    public ScanResult scanResult;
    /** Signal level from 0 to 4. */
    public int level;
    public long lastSeen;
    public Security security;
    public KnownState known = KnownState.NODTA;
    public Status status;
    /** The text that came with the last ERROR status. */
    public String detail;

    public Contact contact;
    public Wifi wifi;
    public ApiSession session;
    public Scenario scenario;
    public ScenarioStep step;
    /**
     * A value of -1 means no scenario or step has been picked yet.
     */
    public int scenarioIndex = -1;
    public int stepIndex = -1;
    public CookieManager cookies;
    public String mobile;
    public String ticketValue;
    public WiTicket ticket;
    public String pendingAnswer;
    /**
     * Created with the object, so getResponseParams returns a map rather than null unless the
     * field is replaced.
     */
    public Map<String, Object> responseParams = new HashMap<>();

    public void update(ScanResult scanResult) {
        this.scanResult = scanResult;
        level = WifiManager.calculateSignalLevel(scanResult.level, 5);
        // Null capabilities are treated as empty, which gives OPEN.
        String caps = scanResult.capabilities == null ? "" : scanResult.capabilities;
        // WEP is checked first. For example, "[WPA2-PSK-CCMP][ESS]" contains PSK and gives WPA,
        // while "[ESS]" alone gives OPEN.
        security = caps.contains("WEP") ? Security.WEP : caps.contains("PSK") || caps.contains("EAP") ? Security.WPA : Security.OPEN;
        // Wall-clock time of this scan update, in milliseconds.
        lastSeen = System.currentTimeMillis();
    }

    public Map<String, Object> getResponseParams() {
        return responseParams;
    }
}
