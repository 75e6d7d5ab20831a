/*
 * Handles a PoisChangedEvent for a route segment by turning its POI ids into playback requests.
 * Ids without POI data in AppData are logged and skipped. In free state only auto-play POIs get a
 * request and nothing is queued; otherwise a localized near-POI announcement is enqueued, every
 * collected request is appended to the shared PlaybackQueue in one batch, and the controller's
 * poiAnnounced flag is set, which ResetCallback may clear when the queue empties.
 */
package app.bus;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;

import audio.playback.PlaybackQueue;
import audio.playback.PlaybackRequest;
import app.event.Event2;
import app.event.EventListener;
import app.event.PoisChangedEvent;
import app.guide.PoiItem;
import logging.Logger2;
import app.media.GeneralUtils;
import events.StateChangedEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class NearbyPoiListener implements EventListener {

    public final PlayerController controller;

    public NearbyPoiListener(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event2 event) {
        PoisChangedEvent poisChanged = (PoisChangedEvent) event;
        if (!poisChanged.segment.getPois().isEmpty()) {
            StringBuffer result = new StringBuffer();
            // count is the size of the id list, including ids skipped below, so it picks singular
            // or plural text by ids: with 2 ids of which one is unknown, count is 2 and nearPOIs
            // is used for a single title.
            int count = poisChanged.segment.getPois().size();
            if (count > 0) {
                Iterator<String> it = poisChanged.segment.getPois().iterator();
                List<PlaybackRequest> requests = new LinkedList<>();
                while (it.hasNext()) {
                    String id = it.next();

                    PoiItem poi = AppData.getInstance().getPoiById(id);
                    if (poi == null) {
                        Logger2.warn("PlayerController", "poi with id=" + id + " has no detaled data!");
                        continue;
                    }

                    // Titles are joined by a comma without a space, for example "Castle,Museum";
                    // the comma is added only before the second and later titles.
                    if (result.length() > 0) {
                        result.append(",");
                    }
                    result.append(poi.getTitle());
                    String title = poi.getTitle();

                    PlaybackRequest req;
                    // Both branches build the same request; in free state the only difference is
                    // that POIs not marked auto-play are skipped.
                    if (RouteController.getInstance().getState() == StateChangedEvent.Type.free) {
                        if (!poi.isAutoPlay()) {
                            continue;
                        }
                        req = new PlaybackRequest(poi);
                    } else {
                        req = new PlaybackRequest(poi);
                    }
                    requests.add(req);
                }


                // RouteController.getState dereferences its engine, so this check and the one
                // inside the loop need an engine set first, for example through setRoute.
                if (RouteController.getInstance().getState() != StateChangedEvent.Type.free) {
                    // The StringBuffer is the format argument, so its text, the joined titles,
                    // fills the placeholder of the localized string.
                    String txt = (count == 1 ? String.format(PlayerController.getLocalizedString(controller, R.string.nearPOI), result) : String.format(PlayerController.getLocalizedString(controller, R.string.nearPOIs), result));
                    PlaybackRequest req = new PlaybackRequest(txt);
                    // The announcement goes through enqueue, while the POI requests below are
                    // added straight to queue.queue and followed by a single notifyQueueChanged
                    // call.
                    PlaybackQueue.getInstance().enqueue(req);

                    PlaybackQueue queue = PlaybackQueue.getInstance();
                    Objects.requireNonNull(queue);
                    List<Object> items = Arrays.asList(requests.toArray());
                    int level = GeneralUtils.level;
                    if (items != null && items.size() != 0) {
                        items.size();
                        items.get(0).toString().length();
                        // resolves each request's TTS text by reflection; failures are only logged
                        for (Object item : items) {
                            Method method = null;
                            try {
                                // getMethod finds only a public no-argument getTtsText, inherited
                                // ones included; a null parameter array counts as no parameters.
                                method = item.getClass().getMethod("getTtsText", null);
                                if (method != null) {
                                    String message = "failed to call object's " + "getTtsText" + " method";
                                    try {
                                        String ttsText = (String) method.invoke(item, null);
                                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                                        Logger2.error("JUtils", message, e);
                                    }
                                }
                            } catch (NoSuchMethodException e) {
                                Logger2.error("JUtils", "object of the class " + item.getClass().getName() + " has no getTtsText method", e);
                            }
                        }
                    }
                    // addAll reports whether the collection changed, so an empty batch, for
                    // example when every id was unknown, triggers no notification.
                    if (queue.queue.addAll(requests)) {
                        queue.notifyQueueChanged();
                    }

                    // Set after the announcement regardless of how many POI requests were added.
                    controller.poiAnnounced = true;
                }
            }

        }
    }
}
