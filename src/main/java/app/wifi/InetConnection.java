package app.wifi;

import com.cyrotia.mtg.model.mobile.contact.Wifi;

/**
 * One internet connection of a hotel network: the provider that grants it and how (ticket or SMS).
 */
public class InetConnection {
	public String id;
	public String providerId;
	public Wifi.CONNINET ref;
}
