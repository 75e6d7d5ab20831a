package app.wifi;

/**
 * A ticket for a hotel network's internet access, synced as an object.
 */
public class WiTicket {
	public enum TicketStatus {
		ACTIVE(1);

		public final int id;

		TicketStatus(int id) {
			this.id = id;
		}
	}

	public String id;
	public String destinationId;
	public String partnerId;
	public String businessId;
	public String contactId;
	public String poiId;
	public String userId;
	public String wifiId;
	public String wifiName;
	public String wifiKey;
	public String wifiConnId;
	public String providerId;
	public String code;
	public Integer status;
}
