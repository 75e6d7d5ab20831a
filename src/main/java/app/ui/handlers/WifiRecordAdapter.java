/*
 * Binds scanned Wi-Fi connection records to list rows that show a one-line summary, up to three
 * connect buttons and a test button. Which connect buttons are visible depends on the record's
 * status and on the network's internet connections. All buttons share one click listener, and maps
 * keyed by the button views tie each click back to its record and an optional ticket, so a click
 * either opens the test tools for that record or starts a connection through WifiConnectService.
 * items must be set before rows are bound.
 */
package app.ui.handlers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.WifiActivity;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.Wifi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.state.ConnectionState;
import app.state.WifiConnectService;
import app.wifi.ApiSession;
import app.wifi.InetConnection;
import app.wifi.Scenario;
import app.wifi.WiTicket;

public class WifiRecordAdapter extends RecyclerView.Adapter {
    public List<ConnectionState> items;
    public Map<String, WiTicket> wifiByContact;
    public View.OnClickListener clickListener = null;
    /**
     * Maps the connect, SMS and ticket buttons to their record; because the keys are the buttons
     * themselves, rebinding a recycled holder overwrites its entries.
     */
    public Map<Object, Object> tagViews = new HashMap<>();
	/**
	 * Maps a ticket button to the ticket found for its network; the click listener reads it to
	 * decide whether the connection carries a ticket.
	 */
	public Map<Object, WiTicket> testViews = new HashMap<>();
    /**
     * Maps the test button to its record; the click listener checks this map before tagViews.
     */
    public Map<Object, Object> viewToAction = new HashMap<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int pos) {
        WifiRecordHolder holder = (WifiRecordHolder) holder_;
        ConnectionState record = items.get(pos);
        String text = "";
        // Five fields are joined by " , ", so an SSID of Cafe and a level of -60 start the line as
        // "Cafe , -60 , ".
        text += record.scanResult.SSID + " , " + record.level
                + " , " + record.security + " , " + record.status
                + " , " + record.detail;
        holder.statusText.setText(text);
        String SSID = record.scanResult.SSID;
        boolean visibilityConnect = false;
        boolean visibilitySms = false;
        boolean visibilityTrick = false;
        // Connect buttons can only become visible for a KNOWN record whose contact, wifi and
        // session are all present; for any other record all three stay hidden.
        if (record.status == ConnectionState.Status.KNOWN) {
			Contact contact = record.contact;
            Wifi wiFi = record.wifi;
			ApiSession api = record.session;
            if (contact != null && wiFi != null && api != null) {
                // without internet connections the network is joined directly
                visibilityConnect = true;
                // A network with no internet connections keeps only the direct connect button; one
                // with connections hides it and may show the SMS or ticket button instead,
                // depending on each connection's kind.
                if (wiFi.getInetConns() != null) {
                    if (wiFi.getInetConns().size() != 0) {
                        for (InetConnection rel : wiFi.getInetConns()) {
                            // findScenario gets the same arguments on every pass; a null result
                            // skips the connection without setting any flag.
                            Scenario rel_conn = ApiSession.findScenario(api, null);
                            if (rel_conn == null) {
								continue;
							}

                            if (rel.ref == Wifi.CONNINET.TICKET) {
								WiTicket ticket = wifiByContact.get(rel.id);
								if (ticket != null) {
									testViews.put(holder.connectTicketButton, ticket);
									visibilityTrick = true;
								}
							} else if (rel.ref == Wifi.CONNINET.SMS) {
                                visibilitySms = true;
                            }
                        }
                        visibilityConnect = false;
                    }
                }


            }
        }

        // INVISIBLE keeps each hidden button's space, so every row keeps the same layout.
        holder.connectButton.setVisibility(visibilityConnect ? View.VISIBLE : View.INVISIBLE);
        holder.connectSmsButton.setVisibility(visibilitySms ? View.VISIBLE : View.INVISIBLE);
        holder.connectTicketButton.setVisibility(visibilityTrick ? View.VISIBLE : View.INVISIBLE);
        holder.connectButton.setOnClickListener(clickListener);
        holder.connectSmsButton.setOnClickListener(clickListener);
        holder.connectTicketButton.setOnClickListener(clickListener);
        holder.testButton.setOnClickListener(clickListener);
        tagViews.put(holder.connectButton, record);
        tagViews.put(holder.connectSmsButton, record);
        tagViews.put(holder.connectTicketButton, record);
		viewToAction.put(holder.testButton, record);
    }

    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifi_record, parent, false);
        return new WifiRecordHolder(v);
    }


    public static class WifiRecordHolder extends RecyclerView.ViewHolder {
        public TextView statusText;
        public Button connectButton;
        public Button connectSmsButton;
        public Button connectTicketButton;
        public Button testButton;
        public WifiRecordHolder(View v) {
            super(v);
            statusText = (TextView) v.findViewById(R.id.wirec_txt);
            connectButton = (Button) v.findViewById(R.id.wirec_connect);
            connectSmsButton = (Button) v.findViewById(R.id.wirec_connectsms);
            connectTicketButton = (Button) v.findViewById(R.id.wirec_connecttic);
			testButton = (Button) v.findViewById(R.id.wirec_test);
        }
    }
    public WifiRecordAdapter(final WifiActivity activity) {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				// The test button is checked first, so a view in viewToAction always opens the
				// tools tab rather than starting a connection.
				if (viewToAction.get(view) != null) {
					ConnectionState params = (ConnectionState) viewToAction.get(view);
					activity.connState = params;
					activity.testMode = WifiActivity.WifiTestMode.WITEST;
					activity.switchTab(WifiActivity.WifiTab.TOOLS);
				} else if (tagViews.get(view) != null) {
					Object tag = tagViews.get(view);
					// details is non-null only for a ticket button whose ticket was stored at bind
					// time; the connect and SMS buttons take this same path with no ticket.
					WiTicket details = testViews.get(view);
					ConnectionState record = (ConnectionState) tag;
					record.ticketValue = (details == null) ?
                            null : details.code;
                    record.ticket = details;
                    WifiConnectService.logInfo("startConnection");
                    // With Wi-Fi disabled, the record keeps its new ticket fields but no
                    // connection is started.
                    if (WifiConnectService.wifiManager.isWifiEnabled()) {
                        WifiConnectService.logInfo("startConnection currentNetwork="
                                + WifiConnectService.currentNetwork + " / ");
                        // currentNetwork is cleared before chooseNetwork so the check below sees
                        // only what this call chose, not a network left from an earlier attempt.
                        WifiConnectService.currentNetwork = null;
                        WifiConnectService.chooseNetwork(record, true);
                        if (WifiConnectService.currentNetwork != null) {
                            WifiConnectService.connectStep();
                        }
                    }
                }
            }
        };
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
