/*
 * Robolectric tests, run with native graphics, for library code bundled into the app: a fading
 * drawable, GTFS lambda classes, log-file name filters and a Caffeine field offset. The fade test
 * draws onto a 4×4 bitmap before and after advancing the main looper's clock by 200 ms, and reads
 * one pixel each time to see which image is visible. The GTFS test builds a tiny in-memory feed
 * with one trip, one stop time and three transfers, then applies each function or predicate to it.
 * The log test creates empty files in a temporary folder and compares the names each
 * FilenameFilter accepts.
 */
package images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import app.logs.ErrorLogFilter;
import com.conveyal.gtfs.GTFSFeed;
import com.conveyal.gtfs.model.StopTime;
import com.conveyal.gtfs.model.Transfer;
import com.conveyal.gtfs.model.Trip;
import com.google.transit.realtime.GtfsRealtime;
import com.graphhopper.gtfs.EntryFeedPredicate;
import com.graphhopper.gtfs.LegUpdatePredicate;
import com.graphhopper.gtfs.PlatformTransferFunction;
import com.graphhopper.gtfs.ResponseCursorCountFunction;
import com.graphhopper.gtfs.StringTransferDateFunction;
import com.graphhopper.gtfs.TransferFilterPredicate;
import com.graphhopper.gtfs.ViolationMapperFunction;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import logfilter.AnalysisLogFilter;
import logfilter.AnrLogFilter;
import logfilter.CrashLogFilter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Library pieces the app carries: Picasso's fade, GraphHopper's GTFS lambdas, Facebook's log filters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryPiecesTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so file names never
     * clash between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fadeDrawableFadesTheBitmapInOverThePreviousDrawable() {
        Context context = RuntimeEnvironment.getApplication();
        // A 4×4 bitmap is enough, because only pixel (1,1), inside the drawn bounds, is read.
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ImageView view = new ImageView(context);
        // The blue drawable already on the view is what the fade starts from, as the first pixel
        // check shows.
        view.setImageDrawable(new ColorDrawable(Color.BLUE));
        FadeDrawable.setImageWithFade(view, context, red, Dispatcher.LoadedFrom.NETWORK, false, false);
        FadeDrawable fade = (FadeDrawable) view.getDrawable();
        // Bounds are set by hand because the view is never laid out. A drawable's bounds start as
        // an empty rectangle, so without this nothing would be drawn.
        fade.setBounds(0, 0, 4, 4);
        Bitmap screen = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        fade.draw(new Canvas(screen));
        assertTrue(fade.animating);
        // At time zero the new bitmap does not show yet, so the pixel still has the previous
        // drawable's blue.
        assertEquals(Color.BLUE, screen.getPixel(1, 1));
        // Advancing the clock by 200 ms is enough for the fade to end, as the next assertions
        // require.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        fade.draw(new Canvas(screen));
        assertFalse(fade.animating);
        // After the fade ends, the drawable no longer holds the previous drawable.
        assertNull(fade.placeholder);
        assertEquals(Color.RED, screen.getPixel(1, 1));
        // a bitmap from memory shows at once
        assertFalse(new FadeDrawable(context, null, red, Dispatcher.LoadedFrom.MEMORY, false, false).animating);
    }

    @Test
    public void gtfsLambdasApplyToASmallFeed() {
        GTFSFeed feed = new GTFSFeed();
        Trip trip = new Trip();
        trip.trip_id = "t1";
        trip.route_id = "r1";
        feed.trips.put("t1", trip);
        StopTime stopTime = new StopTime();
        stopTime.trip_id = "t1";
        stopTime.stop_id = "s1";
        // The THIRD count function is expected to return this stop_sequence value, 3.
        stopTime.stop_sequence = 3;
        // Transfer types 2, 0 and 3, with a from_route_id on one entry only, give each predicate a
        // distinct subset. FIRST keeps from-stops s1 and s2 (types 2 and 0). SECOND keeps s1 and
        // s3 (types 2 and 3).
        feed.transfers.put("walk", transfer("s1", "s2", 2, null));
        feed.transfers.put("timed", transfer("s2", "s3", 0, "r1"));
        feed.transfers.put("none", transfer("s3", "s1", 3, null));

        // The stop time reaches route r1 only through trip t1 in feed.trips, so this checks that
        // the function looks the trip up in the feed.
        assertEquals("r1", new ViolationMapperFunction(feed, 0).apply(stopTime));
        assertEquals(3, ResponseCursorCountFunction.THIRD.applyAsInt(stopTime));
        Transfer walk = feed.transfers.get("walk");
        assertEquals("s1", StringTransferDateFunction.SECOND.apply(walk));
        assertEquals("s2", PlatformTransferFunction.FOURTH.apply(walk));
        assertEquals(set("s1", "s2"), feed.transfers.values().stream().filter(TransferFilterPredicate.FIRST::test)
                .map(t -> t.from_stop_id).collect(Collectors.toSet()));
        assertEquals(set("s1", "s3"), feed.transfers.values().stream().filter(TransferFilterPredicate.SECOND::test)
                .map(t -> t.from_stop_id).collect(Collectors.toSet()));
        // This predicate tests map entries. It keeps only "timed", the one transfer with a
        // from_route_id.
        assertEquals(set("timed"), feed.transfers.entrySet().stream().filter(EntryFeedPredicate.SECOND::test)
                .map(e -> e.getKey()).collect(Collectors.toSet()));

        GtfsRealtime.TripUpdate update = GtfsRealtime.TripUpdate.newBuilder()
                .setTrip(GtfsRealtime.TripDescriptor.newBuilder().setTripId("t1")).build();
        // THIRD accepts an entity that carries a trip update and rejects one that has only an id.
        assertTrue(EntryFeedPredicate.THIRD.test(GtfsRealtime.FeedEntity.newBuilder().setId("e1").setTripUpdate(update).build()));
        assertFalse(EntryFeedPredicate.THIRD.test(GtfsRealtime.FeedEntity.newBuilder().setId("e2").build()));
        assertTrue(LegUpdatePredicate.SECOND.test(update));
    }

    @Test
    public void logFiltersPickTheirFiles() throws Exception {
        File dir = tmp.newFolder();
        // The names cover each prefix once, plus two near-misses: crash_log_.json has no number
        // and anr_log_7.txt has the wrong extension. Neither near-miss is accepted by any filter.
        for (String name : new String[] {"crash_log_1.json", "shield_log_2.json", "thread_check_log_3.json",
                "anr_log_4.json", "analysis_log_5.json", "error_log_6.json", "crash_log_.json", "anr_log_7.txt"}) {
            new File(dir, name).createNewFile();
        }
        // The crash filter also accepts shield_log and thread_check_log files.
        assertEquals(set("crash_log_1.json", "shield_log_2.json", "thread_check_log_3.json"), set(dir.list(CrashLogFilter.INSTANCE)));
        assertEquals(set("anr_log_4.json"), set(dir.list(AnrLogFilter.INSTANCE)));
        assertEquals(set("analysis_log_5.json"), set(dir.list(AnalysisLogFilter.INSTANCE)));
        assertEquals(set("error_log_6.json"), set(dir.list(ErrorLogFilter.instance)));
    }

    @Test
    public void caffeineDrainStatusOffsetIsFound() {
        // Only the sign of the offset is asserted, because its exact value depends on the
        // runtime's object layout.
        assertTrue(com.github.benmanes.caffeine.cache.DrainStatusRef.DRAIN_STATUS_OFFSET > 0);
    }

    /**
     * Sets only the stop ids, the type and the optional from-route; all other fields keep
     * Transfer's defaults.
     */
    private static Transfer transfer(String from, String to, int type, String fromRoute) {
        Transfer transfer = new Transfer();
        transfer.from_stop_id = from;
        transfer.to_stop_id = to;
        transfer.transfer_type = type;
        transfer.from_route_id = fromRoute;
        return transfer;
    }

    /**
     * Comparing HashSets ignores order, which neither dir.list nor stream collection guarantees.
     */
    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }
}
