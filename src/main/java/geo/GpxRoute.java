/*
 * Reads a GPX document with a pull parser and turns the lat and lon attributes of each trkpt,
 * rtept and wpt element into LatLng points, kept in the order they appear. Each parse call appends
 * to the same list, so parsing twice keeps the points of both inputs.
 */
package geo;

import android.util.Xml;

import com.cyrotia.mtg.model.mobile.LatLng;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A route read from a GPX file: its track, route and way points in file order.
 */
public class GpxRoute {
    public final List<LatLng> points = new ArrayList<>();

    public void parse(InputStream in) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                // matches needs the whole tag name to equal one of the three, so elements such as
                // trkseg or rte add nothing.
                if (e == XmlPullParser.START_TAG && parser.getName().matches("trkpt|rtept|wpt")) {
                    points.add(new LatLng(Double.parseDouble(parser.getAttributeValue(null, "lat")),
                            Double.parseDouble(parser.getAttributeValue(null, "lon"))));
                }
            }
        } catch (XmlPullParserException e) {
            // Parser errors are wrapped, so callers handle a single IOException type for both read
            // and format failures.
            throw new IOException(e);
        }
    }
}
