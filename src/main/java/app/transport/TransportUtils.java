/*
 * Wraps one mutable boolean flag so callers can share and change it.
 */
package app.transport;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.conveyal.gtfs.GTFSFeed;
import com.graphhopper.Trip;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper;
import com.cyrotia.audioguide.data.transport.From;
import com.cyrotia.audioguide.data.transport.Itinerary;
import com.cyrotia.audioguide.data.transport.LegGeometry;
import com.cyrotia.audioguide.data.transport.Plan;
import com.cyrotia.audioguide.data.transport.To;
import com.cyrotia.audioguide.data.transport.TransportGraph;
import com.cyrotia.audioguide.data.transport.graphhopper.Graph;
import com.cyrotia.audioguide.data.transport.graphhopper.Leg;
import com.cyrotia.audioguide.data.transport.graphhopper.Path;
import com.cyrotia.audioguide.data.transport.graphhopper.Stop;
import com.cyrotia.audioguide.nuremberg.R;


import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Transport utilities class
 */
public class TransportUtils {

    /**
     * Any leg that is not a public transport leg counts as walking. Transit legs map the GTFS
     * route type: 0 to 7 are the basic types, with 5, 6 and 7 all shown as FUNICULAR; 11 counts as
     * BUS and 12 as RAIL. Any other value, including -1 from getRouteType, gives an empty string.
     */
    public static String modeOfTripLeg(Trip.Leg leg) {
        if (!(leg instanceof Trip.PtLeg)) {
            return "WALK";
        }
        Trip.PtLeg ptLeg = (Trip.PtLeg)leg;
        int routeType = getRouteType(ptLeg.feed_id, ptLeg.route_id);
        if (routeType == 0) {
            return "TRAM";
        } else if (routeType == 1) {
            return "SUBWAY";
        } else if (routeType == 2) {
            return "RAIL";
        } else if (routeType == 3) {
            return "BUS";
        } else if (routeType == 4) {
            return "FERRY";
        } else if (routeType == 5 || routeType == 6 || routeType == 7) {
            return "FUNICULAR";
        } else if (routeType == 11) {
            return "BUS";
        } else if (routeType == 12) {
            return "RAIL";
        } else {
            return "";
        }
    }

    /**
     * Uses the same route-type mapping as modeOfTripLeg, but tells walking apart by the leg's type
     * text being exactly "walk".
     */
    public static String modeOfLeg(Leg leg) {
        if (leg.getType().equals("walk")) {
            return "WALK";
        }
        int routeType = getRouteType(leg.getFeedId(), leg.getRouteId());
        if (routeType == 0) {
            return "TRAM";
        } else if (routeType == 1) {
            return "SUBWAY";
        } else if (routeType == 2) {
            return "RAIL";
        } else if (routeType == 3) {
            return "BUS";
        } else if (routeType == 4) {
            return "FERRY";
        } else if (routeType == 5 || routeType == 6 || routeType == 7) {
            return "FUNICULAR";
        } else if (routeType == 11) {
            return "BUS";
        } else if (routeType == 12) {
            return "RAIL";
        } else {
            return "";
        }
    }

    /**
     * Builds one Itinerary per path and one transport Leg per source leg, keeping their order.
     */
    public static TransportGraph toTransportGraph(Graph graph) {
        TransportGraph result = new TransportGraph();
        Plan plan = new Plan();
        List<Path> paths = graph.getPaths();
        ArrayList<Itinerary> itineraries = new ArrayList<>();
        Itinerary itinerary;
        for (Path path : paths) {
            itinerary = new Itinerary();
            // The itinerary runs from the first leg's departure to the last leg's arrival; a path
            // with no legs gets no times set here.
            if (!path.getLegs().isEmpty()) {
                itinerary.setStartTime(parseTimeMillis(path.getLegs().get(0).getDepartureTime()));
                itinerary.setEndTime(parseTimeMillis(path.getLegs().get(path.getLegs().size() - 1).getArrivalTime()));
            }
            // The millisecond difference is truncated to whole seconds, so 90 500 ms becomes 90.
            itinerary.setDuration(TimeUnit.MILLISECONDS.toSeconds((itinerary.getEndTime() - itinerary.getStartTime())));
            List<Leg> hopperLegs = path.getLegs();
            ArrayList<com.cyrotia.audioguide.data.transport.Leg> legs = new ArrayList<>();
            for (Leg leg : hopperLegs) {
                com.cyrotia.audioguide.data.transport.Leg l = new com.cyrotia.audioguide.data.transport.Leg();
                l.setStartTime(parseTimeMillis(leg.getDepartureTime()));
                l.setEndTime(parseTimeMillis(leg.getArrivalTime()));
                l.setDistance(leg.getDistance());
                l.setMode(modeOfLeg(leg));
                // Only transit legs get a route and headsign; walking legs leave both unset.
                if (!leg.getType().equals("walk")) {
                    String headsign = leg.getTripHeadsign();
                    // The headsign holds the route name, then a space, then the destination. For
                    // example, "12 Central" becomes route "12" and headsign "Central"; a text
                    // without a space is the route name alone.
                    int idx = headsign.indexOf(" ");
                    if (idx < 0) {
                        l.setRoute(headsign);
                    } else {
                        l.setRoute(headsign.substring(0, idx));
                        l.setHeadsign(headsign.substring(idx+1));
                    }
                }
                From from = new From();
                // Coordinates are [longitude, latitude] pairs, so index 1 goes to latitude and
                // index 0 to longitude; the first pair is the start point.
                if (leg.geometry != null && leg.geometry.getCoordinates().size() > 0) {
                    from.setLat(leg.geometry.getCoordinates().get(0).get(1));
                    from.setLon(leg.geometry.getCoordinates().get(0).get(0));
                }
                from.setStopSequence(0);
                // A walking leg's start has no name, and neither does a transit leg with an empty
                // stop list.
                if (!leg.getType().equals("walk") && !leg.stops.isEmpty()) {
                    from.setName(leg.stops.get(0).getStopName());
                }
                l.setFrom(from);
                To to = new To();
                if (leg.geometry != null && leg.geometry.getCoordinates().size() > 0) {
                    to.setLat(leg.geometry.getCoordinates().get(leg.geometry.getCoordinates().size() - 1).get(1));
                    to.setLon(leg.geometry.getCoordinates().get(leg.geometry.getCoordinates().size() - 1).get(0));
                }
                // The end's stop sequence is the index of the last stop, so three stops give 2,
                // and an empty stop list gives -1.
                if (!leg.getType().equals("walk")) {
                    to.setStopSequence(leg.stops.size()-1);
                    if (!leg.stops.isEmpty()) {
                        to.setName(leg.stops.get(leg.stops.size() - 1).getStopName());
                    }
                }
                l.setTo(to);
                // Leg duration is computed like the itinerary's: the parsed arrival minus the
                // parsed departure, truncated to seconds.
                l.setDuration(TimeUnit.MILLISECONDS.toSeconds((parseTimeMillis(leg.getArrivalTime()) - parseTimeMillis(leg.getDepartureTime()))));
                LegGeometry geo = new LegGeometry();
                // Points are written as "POINTS" followed by "first second;" for each point. Two
                // coordinates [11.07, 49.45] and [11.08, 49.46] give "POINTS11.07 49.45;11.08
                // 49.46;". Transit legs take the first two coordinate entries of each stop's
                // geometry, while walking legs take every coordinate of the leg geometry.
                String points = "POINTS";
                if (!leg.getType().equals("walk")) {
                    for (Stop s : leg.stops) {
                        points += s.geometry.getCoordinates().get(0) + " " + s.geometry.getCoordinates().get(1) + ";";
                    }
                } else if (leg.geometry != null) {
                    for (List<Double> coords : leg.geometry.getCoordinates()) {
                        points += coords.get(0) + " " + coords.get(1) + ";";
                    }
                }
                geo.setPoints(points);
                // The length is always the number of coordinates in the leg geometry (0 without
                // one), even when the points came from stops.
                geo.setLength(leg.geometry != null ? leg.geometry.getCoordinates().size() : 0);
                l.setLegGeometry(geo);
                legs.add(l);
            }
            itinerary.setLegs(legs);
            itineraries.add(itinerary);
        }
        plan.setItineraries(itineraries);
        result.setPlan(plan);
        return result;
    }


    /**
     * Returns null when there is no leg or no route, so callers must handle a missing label. The
     * text view is created with the application context, but its color comes from ctx's resources.
     * The margins are 8 raw pixels on each side.
     */
    public static View createRouteLabel(Context ctx, com.cyrotia.audioguide.data.transport.Leg leg) {
        if (leg == null || leg.getRoute() == null) {
            return null;
        }
        LinearLayout.LayoutParams labelPar = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelPar.setMargins(8, 8, 8, 8);


        TextView textView = new TextView(AGApplication.appContext);
        textView.setText(leg.getRoute());
        textView.setLayoutParams(labelPar);
        textView.setTextColor(ctx.getResources().getColor(R.color.color_black));
        return textView;
    }

    /**
     * Builds a square icon whose side is the transport_arrow_icon_size dimension, cast to whole
     * pixels. Mode names match those from modeOfLeg, plus CAR and BIKE. An unknown mode shows an
     * empty circle, and a null mode shows the "empty" drawable.
     */
    public static View createModeIcon(Context ctx, String mode) {
        LinearLayout.LayoutParams imgPar = new LinearLayout.LayoutParams(
                (int)ctx.getResources().getDimension(R.dimen.transport_arrow_icon_size),
                (int)ctx.getResources().getDimension(R.dimen.transport_arrow_icon_size)
        );

        ImageView imageView = new ImageView(AGApplication.appContext);

        Resources resources = ctx.getResources();

        int iconResourceId;
        if (mode != null) {
            switch (mode) {
                case "BUS":
                    iconResourceId = R.drawable.ic_directions_bus_black_wrapper;
                    break;
                case "TRAM":
                    iconResourceId = R.drawable.ic_transport_tram_black_wrapper;
                    break;
                case "SUBWAY":
                    iconResourceId = R.drawable.ic_transport_subway_black_wrapper;
                    break;
                case "RAIL":
                    iconResourceId = R.drawable.ic_transport_train_black_wrapper;
                    break;
                case "CAR":
                    iconResourceId = R.drawable.ic_transport_car_black_wrapper;
                    break;
                case "WALK":
                    iconResourceId = R.drawable.ic_directions_walk_black_wrapper;
                    break;
                case "FERRY":
                    iconResourceId = R.drawable.ic_transport_boat_black_wrapper;
                    break;
                case "FUNICULAR":
                    iconResourceId = R.drawable.ic_transport_cablecar_black_wrapper;
                    break;
                case "BIKE":
                    iconResourceId = R.drawable.ic_transport_bike_black_wrapper;
                    break;
                default:
                    iconResourceId = R.drawable.ic_empty_circle_24px;
                    break;
            }
        } else {
            iconResourceId = R.drawable.empty;
        }
        imageView.setImageDrawable(resources.getDrawable(iconResourceId));

        imageView.setLayoutParams(imgPar);
        return imageView;
    }

    /**
     * Whether the transport flags allow legs of this mode (as modeOfLeg names them); walking
     * and modes without a switch are always allowed.
     */
    public static boolean isLegTypeAllowed(int transportFlags, String legType) {
        // Bits used: BUS 4, TRAM 8, RAIL 16, SUBWAY 32, FUNICULAR 64, FERRY 128. For example,
        // flags 12 (4 | 8) allow BUS and TRAM, while RAIL is refused because 12 & 16 is 0.
        int flag;
        switch (legType) {
            case "BUS": flag = 4; break;
            case "TRAM": flag = 8; break;
            case "RAIL": flag = 16; break;
            case "SUBWAY": flag = 32; break;
            case "FUNICULAR": flag = 64; break;
            case "FERRY": flag = 128; break;
            default: return true;
        }
        return (transportFlags & flag) == flag;
    }

    /**
     * Any type other than 2 builds a mask from AppData's transport flags. It sets a bit for each
     * mode whose flag is off, using a different bit layout: BUS off gives 8, TRAM off 1, RAIL off
     * 4, FUNICULAR off 64, FERRY off 16. For example, flags 12 (bus and tram on) give 4 | 64 | 16
     * = 84.
     */
    public static int getTransportMask(int type) {
        if (type == 2) {
            // type 2: no filtering
            return 0xFF;
        }

        int mask = 0;

        int transportFlags = AppData.getInstance().getTransportFlags();
        if ((transportFlags&4) != 4) {
            mask |= 8;
        }
        if ((transportFlags&8) != 8) {
            mask |= 1;
        }
        if ((transportFlags&16) != 16) {
            mask |= 4;
        }
        if ((transportFlags&64) != 64) {
            mask |= 64;
        }
        if ((transportFlags&128) != 128) {
            mask |= 16;
        }
        return mask;
    }

    /**
     * Resolves the color resource to a color value. A null leg, or a mode not listed below, stays
     * indigo.
     */
    public static int getModeColor(Context ctx, com.cyrotia.audioguide.data.transport.Leg leg) {
        int color = R.color.route_indigo;
        if (leg != null) {
            switch (leg.getMode()) {
                case "BUS":
                    color = R.color.route_green;
                    break;
                case "TRAM":
                    color = R.color.route_yellow;
                    break;
                case "SUBWAY":
                    color = R.color.route_amber;
                    break;
                case "RAIL":
                    color = R.color.route_red;
                    break;
                case "CAR":
                    color = R.color.route_orange;
                    break;
                case "WALK":
                    color = R.color.color_light_blue;
                    break;
                case "FERRY":
                    color = R.color.route_lime;
                    break;
                case "FUNICULAR":
                    color = R.color.route_brown;
                    break;
                case "BIKE":
                    color = R.color.route_blue_grey;
                    break;
            }
        }
        return ctx.getResources().getColor(color);
    }

    /**
     * First guesses the type from route ids of the form "type<N>": "type3" gives 3, and a
     * non-numeric suffix gives -1. If a hopper is loaded and has a feed for feedId, that feed's
     * route type replaces the guess. If the route lookup throws, for example because the route is
     * absent, the guess stands.
     */
    public static int getRouteType(String feedId, String routeId) {
        int tp = -1;
        if (routeId.startsWith("type")) {
            try {
                tp = Integer.valueOf(routeId.substring(4));
            } catch (NumberFormatException e) {
                tp = -1;
            }
        }
        // Without a loaded hopper, only the route-id prefix rule applies.
        if (GraphHopperHelper.getInstance().getCurrentHopper() == null) {
            return tp;
        }
        GTFSFeed feed = GraphHopperHelper.getInstance().getCurrentHopper().getGtfsStorage().getGtfsFeeds().get(feedId);
        if (feed != null) {
            try {
                tp = feed.routes.get(routeId).route_type;
            } catch (Exception e) {
                // keep the type parsed from the route id
            }
        }
        return tp;
    }

    /**
     * Uses the same bit layout as isLegTypeAllowed. WALK, any unlisted mode and a null mode all
     * return true.
     */
    public static boolean isModeAllowed(int useMask, String mode) {
        if ("WALK".equals(mode)) {
            return true;
        } else if ("BUS".equals(mode)) {
            return (useMask & 4) == 4;
        } else if ("TRAM".equals(mode)) {
            return (useMask & 8) == 8;
        } else if ("SUBWAY".equals(mode)) {
            return (useMask & 32) == 32;
        } else if ("RAIL".equals(mode)) {
            return (useMask & 16) == 16;
        } else if ("FERRY".equals(mode)) {
            return (useMask & 128) == 128;
        } else if ("FUNICULAR".equals(mode)) {
            return (useMask & 64) == 64;
        }
        return true;
    }

    /**
     * Keeps only the text before the first '.', parses it as year-month-day'T'hour:minute:second,
     * and reads it as UTC. Text without a '.', a null value or any parse failure gives 0.
     */
    public static long parseTimeMillis(String timeStr) {
        long result = 0;
        try {
            LocalDateTime date = LocalDateTime.parse(timeStr.substring(0, timeStr.indexOf(".")), DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
            result = date.atZone(ZoneId.of("UTC")).toInstant().toEpochMilli();
        } catch (Exception e) {
            // unparsable time yields 0
        }
        return result;
    }
}
