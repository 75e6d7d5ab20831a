/*
 * Lists Wi-Fi contacts for ticket handling, one row per contact, and builds each row's views in
 * code: the contact's place title, then each network with whether it joins in one step or two,
 * then one line per internet connection. A ticket connection that has a provider scenario but no
 * ticket access yet gets a "ticket" button. ticketParams keeps that button's network, connection,
 * provider, scenario and contact so the shared click listener can call activity.requestTicket.
 * contacts, poisById, providersById and ticketAccessById must be set before rows are bound.
 */
package app.ui.handlers;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.WifiActivity;
import com.cyrotia.model.SPoi;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.Wifi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.wifi.ApiSession;
import app.wifi.InetConnection;
import app.wifi.Scenario;
import app.wifi.WiTicket;

public class WifiTicketAdapter extends RecyclerView.Adapter {
    public List<Contact> contacts;
    /**
     * An entry for a connection id makes that connection show "has ticket" instead of a button.
     */
    public Map<String, WiTicket> ticketAccessById; //wifi Ticket access
    /**
     * Keyed by the string form of a connection's providerId.
     */
    public Map<String, ApiSession> providersById;


    public View.OnClickListener ticketClickListener = null;
    /**
     * Maps each ticket button to its request parameters; entries are removed when the button's row
     * is rebound.
     */
    public Map<Object, Map<String, Object>> ticketParams = new HashMap<>();
    public WifiActivity activity;
    public Map<String, SPoi> poisById;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int pos) {
        TicketHolder holder = (TicketHolder) holder_;
        View button;
        // The row is rebuilt from scratch because a recycled holder still holds the views of a
        // previous contact. The parameters of its old ticket buttons are dropped with it.
        Iterator<Object> keys = ticketParams.keySet().iterator();
        // This cleanup has to run before removeAllViews: once the buttons are detached, isInside
        // can no longer find them under the container, and their entries would stay in the map.
        while (keys.hasNext()) {
            Object key = keys.next();
            if (key instanceof View && isInside((View) key, holder.container)) keys.remove();
        }
        holder.container.removeAllViews();
        // contacts
        Contact contact = contacts.get(pos);
        // A contact whose parent id has no POI shows the title "???".
        SPoi poi = poisById.get(contact.getParentId());
        TextView txt = new TextView(activity);
        txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        txt.setTextColor(Color.BLACK);
        String title = "???";
        if (poi !=null) {
            // The title is always taken in English.
            title = SPoi.getTitle(poi, Language.en);
        }
        txt.setText(title);
        holder.container.addView(txt);

        // now wifis
        LinearLayout wifiLayout = new LinearLayout(activity);
        wifiLayout.setOrientation(LinearLayout.VERTICAL);
        wifiLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        if (contact.getWifis() != null) {
            for (Wifi wifi : contact.getWifis()) {
                // A network whose connection list is null or empty is labelled "one step" and gets
                // no connection lines; any other is labelled "two steps".
                boolean conn1 = wifi.getInetConns() == null || wifi.getInetConns().size() == 0;
                txt = new TextView(activity);
                txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                txt.setTextColor(Color.BLACK);
                txt.setText("Network : " + wifi.getName() + " WAN: " + ((conn1) ? "one step" : "two steps"));
                wifiLayout.addView(txt);
                if (conn1) continue;
                for (InetConnection rel : wifi.getInetConns()) {
                    // providersById is keyed by strings, so the id is turned into one: a
                    // providerId of 42 looks up "42".
                    String rel_key = "" + rel.providerId;
                    ApiSession rel_api = providersById.get(rel_key);
                    Scenario rel_conn = null;
                    // Without a provider no scenario is looked up, so the connection gets no
                    // ticket label or button.
                    if (rel_api != null) {
                        rel_conn = ApiSession.findScenario(rel_api, null);
                    }
                    LinearLayout connLayout = new LinearLayout(activity);
                    connLayout.setOrientation(LinearLayout.HORIZONTAL);
                    connLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    txt = new TextView(activity);
                    txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    txt.setTextColor(Color.BLACK);
                    txt.setText("" + ((rel_api == null) ? "" : null) + ": " +
                            ((rel_conn == null) ? " ??? " : (rel_conn.path + ", " + null)));

                    connLayout.addView(txt);
                    if (rel_conn != null) {
                        // Only ticket connections get a label or a button; other kinds show just
                        // their text line.
                        if (rel.ref == Wifi.CONNINET.TICKET) {
                            WiTicket ticket = ticketAccessById.get(rel.id);
                            if (ticket != null) {
                                txt = new TextView(activity);
                                txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT));
                                txt.setTextColor(Color.BLACK);
                                txt.setText("has ticket");
                                connLayout.addView(txt);
                            } else {
                                button = new Button(activity);
                                ((Button) button).setText("ticket");
                                button.setOnClickListener(ticketClickListener);
                                // The click listener reads these keys back under the same names,
                                // so both sides must change together.
                                Map<String, Object> params = new HashMap<>();
                                params.put("wifi", wifi);
                                params.put("wifiConnRel", rel);
                                params.put("provider", rel_api);
                                params.put("wifiConn", rel_conn);
                                params.put("contact", contact);
                                ticketParams.put(button, params);
                                connLayout.addView(button);
                            }
                        }
                    }
                    wifiLayout.addView(connLayout);
                }
            }
        }
        holder.container.addView(wifiLayout);
    }

    /**
     * Walks up the parent chain from view and returns true once ancestor is reached; the walk
     * stops at the first parent that is not a View, including null, and view itself is not
     * compared. For a ticket button inside connLayout, wifiLayout and the container, the third
     * step matches.
     */
    private static boolean isInside(View view, View ancestor) {
        Object parent = view.getParent();
        while (parent instanceof View) {
            if (parent == ancestor) return true;
            parent = ((View) parent).getParent();
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.witicket_record, parent, false);
        return new TicketHolder(v);
    }


    public static class TicketHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;

        public TicketHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.ticket_item);
        }
    }

    public WifiTicketAdapter(final WifiActivity activity) {
        this.activity = activity;
        ticketClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> info = ticketParams.get(view);
                // A view with no entry, such as a button whose row was rebound, is ignored.
                if (info == null) return;
                Wifi wifi = (Wifi) info.get("wifi");
                InetConnection inetConn = (InetConnection) info.get("wifiConnRel");
                ApiSession api_ = (ApiSession) info.get("provider");
                Scenario  api_conn = (Scenario) info.get("wifiConn");
                Contact contact = (Contact) info.get("contact");
                // The request carries the contact's parent and destination ids and the network's
                // id and confwifi; every other argument is null.
                activity.requestTicket(contact.getParentId(), wifi.getId(), null, null, contact.getDestinationId(), null, wifi.getConfwifi(), null);
            }
        };
    }


    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }
}
