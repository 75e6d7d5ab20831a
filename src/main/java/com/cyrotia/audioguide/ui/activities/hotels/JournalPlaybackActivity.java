/*
 * Replays one day's recorded location trackers and journal comments for a device as an animated
 * walk over the map. onStart loads trackers and comments from UserDb, keeps the trackers worth
 * showing as the events list, derives a bearing per event, draws the route and markers and wires
 * the playback controls. onResume then calls startPlayback, which posts playbackRunnable on the
 * handler. Each run shows one event and schedules the next. events, currentEventIndex, paused and
 * the video fields are shared state, also read by the listener objects that are handed this
 * activity. Saved instance state carries the index, pause flag and video position across
 * recreation.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.mtg.model.mobile.Tracker.TYPE;
import app.guide.ImageSet;
import app.guide.PoiItem;
import app.prefs.AppPreferences;
import app.settings.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Journal playback
 */
public class JournalPlaybackActivity extends HotelInfoRouteActivity {

    /**
     * These controls are looked up in onStart only after events were found. When the day has no
     * events they stay null, and onResume then skips startPlayback so nothing touches them.
     */
    public RelativeLayout journalControlsLayout;
    public ImageButton playPauseButton;
    public AudioSeekBar seekBar;
    public TextView startTimeView, currentTimeView, endTimeView;
    public ImageView audioImageView;
    public AspectRatioVideoView videoView;

    /**
     * Created with the looper of the thread that builds the activity, so playbackRunnable and the
     * posted media hide step run on that thread and touch views directly.
     */
    public Handler handler = new Handler();

    /**
     * One playback step: it shows the event at currentEventIndex, then advances the index. It
     * keeps running only by reposting itself, so clearing paused alone does not restart it.
     */
    public Runnable playbackRunnable = new Runnable() {
        @Override
        public void run() {
            // A paused run returns without reposting, which ends the chain of posted steps until
            // startPlayback or another caller posts the runnable again.
            if (paused) {
                return;
            }

            panelHolder.infoView.setVisibility(View.GONE);

            currentTracker = events.get(currentEventIndex);
            // A latitude or longitude of exactly 0 counts as no location. Such events keep
            // currentPoint null and neither recentre the camera nor move the person.
            LatLng currentPoint = null;
            if (currentTracker.getLat() != 0 && currentTracker.getLng() != 0) {
                currentPoint = new LatLng(currentTracker.getLat(),
                        currentTracker.getLng());
            }


            int delay = 200;
            // The camera is recentred with a zoom at the first event and at each start event, the
            // same events at which onStart splits the drawn route into segments.
            if (currentEventIndex == ZERO_INDEX || currentTracker.getType() == TYPE.start) {
                cameraCentered = false;
            }
            if (!cameraCentered && currentPoint != null) {
                // center on the first point
                mapFragment.mapView.animateZoomTo(currentPoint, 0);
                cameraCentered = true;
            }

            boolean custom = false;

            if (currentTracker.getType() == TYPE.comment) {
                // Comments are keyed by the tracker's timestamp. A comment event whose time has no
                // stored comment falls through and is stepped past like a plain event after 200
                // ms.
                final Comment comment = comments.get(currentTracker.getTime());

                if (comment != null) {
                    if (comment.getMimeType() == Comment.CommentMimeType.PHOTO) {
                        // The photo file name is built from the comment id; showMediaItem resolves
                        // it under the storage path's comments folder.
                        String imageFilename = comment.getId() + "-tablet.jpg";
                        String title = CommentHelper.formatDate(comment.getDate());
                        showMediaItem(imageFilename, title, null);
                        // Both the hide step inside showMediaItem and this next step use 3000 ms.
                        // The hide was posted first, so the photo is hidden just as the following
                        // event runs.
                        handler.postDelayed(playbackRunnable, 3000);
                        custom = true;
                    } else if (comment.getMimeType() == Comment.CommentMimeType.VIDEO) {
                        // Video takes the screen: the map and audio picture are hidden and the
                        // video is shown opaque. It resumes at videoPosition, which
                        // onSaveInstanceState stores and onRestoreInstanceState restores.
                        videoView.setOnCompletionListener(new JournalPlaybackCompletionListener(JournalPlaybackActivity.this));
                        videoView.setVideoSource(AppData.getInstance().getVideoResourceInputStream(comment.getId()), null);
                        audioImageView.setVisibility(View.GONE);
                        mapFragment.mapView.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setAlpha(1.0f);
                        videoView.seekTo(videoPosition);
                        videoView.start();
                        custom =true;
                    } else if (comment.getMimeType() == Comment.CommentMimeType.AUDIO) {
                        // Audio reuses the video view at alpha 0, so only the audio picture is
                        // visible while the sound plays. It gets a different completion listener
                        // than video.
                        videoView.setOnCompletionListener(new JournalPlaybackStopListener(JournalPlaybackActivity.this));
                        videoView.setVideoSource(AppData.getInstance().getVideoResourceInputStream(comment.getId()), null);
                        audioImageView.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setAlpha(0f);
                        videoView.seekTo(videoPosition);
                        videoView.start();
                        custom = true;
                    }
                }
            } else if (currentTracker.getType() == TYPE.poi && currentTracker.getObjectId() != null) {
                // A POI event shows the tablet image of its first photo for 3 s. If no POI is
                // found, it has no photos, or the tablet URL is empty, custom stays false and the
                // normal 200 ms step follows.
                PoiItem poi = AppData.getInstance().getPoiById(currentTracker.getObjectId());
                if (poi != null && poi.getPhotoImages() != null && !poi.getPhotoImages().isEmpty()) {
                    final ImageSet imageSet = poi.getPhotoImages().get(0);
                    if (imageSet.tabletUrl != null && !imageSet.tabletUrl.isEmpty()) {
                        showMediaItem(imageSet.tabletUrl, poi.getTitle(), "poi");
                        handler.postDelayed(playbackRunnable, 3000);
                        custom = true;
                    }
                }
            }

            // Every event not shown as media posts the next step here. PHOTO and POI items post
            // their own step after 3000 ms. Video and audio post nothing in this method.
            if (currentPoint != null) {
                // Position, clock text and seek bar are updated for this event before the index
                // moves, so the display shows the event this run handled. Events without
                // coordinates skip this update entirely.
                refreshCurrentEvent();
            }
            if (!custom) {
                handler.postDelayed(playbackRunnable, delay);
            }

            // setCurrentEvent maps any index past the last event back to 0, so stepping off the
            // end wraps. With a single event, every step lands on 0 and pauses.
            setCurrentEvent(currentEventIndex + 1);
            if (currentEventIndex == 0) {
                // reached the end: pause at the first event
                paused = true;
                // The step posted above was posted before paused was set, so it still runs once
                // more. It then returns at the paused check, which ends the loop.
                playPauseButton.setImageResource(R.drawable.play_28_blue);
            }
        }
    };

    /**
     * Created in onStart at the first located event and moved along in refreshCurrentEvent.
     */
    public Marker personMarker = null;
    public boolean paused = false;
    /**
     * Millisecond offset the next video or audio comment starts from. onSaveInstanceState
     * refreshes it from videoView before saving.
     */
    public int videoPosition = 0;
    public int videoCount = Integer.MAX_VALUE;

    /*
     * Load comments from CouchDB for the given date (if exists)
     */
    public List<Tracker> trackers = null;
    /**
     * Subset of trackers kept for playback, in recorded order. Its indices are what
     * currentEventIndex, the seek bar and setCurrentEvent work with.
     */
    public List<Tracker> events = null;
    /**
     * Heading per kept tracker in degrees, from 0 up to but not including 360, filled in onStart
     * from a five-sample average.
     */
    public Map<Tracker, Float> bearings = null;
    public static final int ZERO_INDEX = 0;
    /**
     * Comments of the chosen day keyed by timestamp; a tracker of type comment finds its comment
     * through its own time.
     */
    public Map<Long, Comment> comments = null;
    public int currentEventIndex = 0;
    public boolean cameraCentered = false;
    public Tracker currentTracker = null;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are the ones onRestoreInstanceState reads back. The video position is taken
        // from the live view so a recreated activity resumes the clip where it stopped.
        outState.putBoolean("journal_animation_paused", paused);
        outState.putInt("journal_animation_current_event", currentEventIndex);
        outState.putInt("journal_animation_video_count", videoCount);
        videoPosition = 0;
        if (videoView != null) {
            videoPosition = videoView.getCurrentPosition();
        }
        outState.putInt("journal_animation_video_position", videoPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        paused = inState.getBoolean("journal_animation_paused", false);
        // Android runs onStart before this method, so events has already been rebuilt.
        // setCurrentEvent can check the saved index against the reloaded list and fall back to 0
        // if it no longer fits.
        setCurrentEvent(inState.getInt("journal_animation_current_event", 0));
        if (events != null && events.size() != 0) {
            currentTracker = events.get(currentEventIndex);
        }
        // A missing key yields 0 here, unlike the field's starting value of Integer.MAX_VALUE.
        videoCount = inState.getInt("journal_animation_video_count", 0);
        videoPosition = inState.getInt("journal_animation_video_position", 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Without a user database nothing is loaded and events stays null. onResume then starts no
        // playback, and the controls are never looked up.
        if (UserDb.getInstance(this) == null) {
            super.onStart();
            return;
        }

        // The playback-mode flag is set before super.onStart runs; onResume sets it again and
        // onDestroy clears it.
        AppData.getInstance().setIsJournalPlaybackMode(true);

        super.onStart();

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        Bundle extras = getIntent().getExtras();
        // A date of 0 selects the current time minus one day. getLong also returns 0 when the
        // extra is absent.
        long date = extras.getLong("userPoiDate");
        if (date == 0) {
            // use yesterday by default
            date = cal.getTimeInMillis();
        }
        String deviceId = extras.getString("deviceId");

        // Trackers and comments are fetched for the same destination, the same date converted by
        // getDateInUTC, and the same device id.
        trackers = UserDb.getInstance(this).getTrackers(AppPreferences.instance.getDestinationIdOrEmpty(),
                UserDb.getDateInUTC(date), deviceId);
        comments = UserDb.getInstance(this).getCommentsMap(AppPreferences.instance.getDestinationIdOrEmpty(),
                UserDb.getDateInUTC(date), deviceId);

        Log.d(JournalPlaybackActivity.class.getName(), "Trackers: " + ((trackers != null) ? trackers.size() : "null"));
        Log.d(JournalPlaybackActivity.class.getName(), "Comments: " + ((comments != null) ? comments : "null"));

        events = new ArrayList<>();

        bearings = new HashMap<>();
        // A single pass over the trackers both filters them into events and derives bearings. Kept
        // events without a bearing wait in unmatchedEvents until the next bearing is computed.
        if (trackers != null && trackers.size() > 0) {
            // find events... where to make heading consistent
            final int MIN_DISTANCE = 2;
            List<Tracker> unmatchedEvents = new ArrayList<>();
            Map<Long, LatLng> points = new HashMap<>();
            LatLng previousPoint = null;
            Float bearing = null;
            List<Tracker> twoSampleAvg = new ArrayList<>();
            for (int i = 0; i < trackers.size(); i++) {
                Tracker event = trackers.get(i);

                LatLng point = null;
                // -1 marks that there is no preceding located sample, so the first located tracker
                // always passes the distance test.
                double distance = -1;
                if (event.getLat() != 0 && event.getLng() != 0) {
                    point = new LatLng(event.getLat(), event.getLng());
                    points.put(event.getTime(), point);

                    // calculate distance to last point (spherical law of cosines)
                    if (previousPoint != null) {
                        // degrees to radians
                        final double DEG_TO_RAD = 0.01745329238474369;
                        // Earth Radius in meters
                        final double EARTH_RADIUS = 6378137.0;
                        double lat1 = previousPoint.getLat() * DEG_TO_RAD;
                        double lng1 = previousPoint.getLng() * DEG_TO_RAD;
                        double lat2 = point.getLat() * DEG_TO_RAD;
                        double lng2 = point.getLng() * DEG_TO_RAD;
                        double cosLat1 = Math.cos(lat1);
                        double cosLat2 = Math.cos(lat2);
                        // This is the cosine of the central angle, cos(lat1)cos(lat2)cos(lng2 -
                        // lng1) + sin(lat1)sin(lat2), with the longitude difference expanded. acos
                        // of it times the earth radius gives meters, truncated to whole meters.
                        double sum = Math.cos(lng2) * (Math.cos(lng1) * cosLat1 * cosLat2)
                                + Math.sin(lng2) * (Math.sin(lng1) * cosLat1 * cosLat2)
                                + Math.sin(lat2) * Math.sin(lat1);
                        distance = (int) (Math.acos(sum) * EARTH_RADIUS);
                    }

                    // The window takes every located tracker, including those the distance filter
                    // below drops.
                    twoSampleAvg.add(event);
                    // keep the 5 most recent
                    if (twoSampleAvg.size() > 5) {
                        twoSampleAvg.remove(0);
                    }

                    // Only a full window gives a bearing. The first four located trackers
                    // therefore receive one only through the unmatched list.
                    if (twoSampleAvg.size() == 5) {

                        double latSum = 0, lngSum = 0;
                        for (int a = 0; a < twoSampleAvg.size(); a++) {
                            Tracker evt =  twoSampleAvg.get(a);
                            latSum += evt.getLat();
                            lngSum += evt.getLng();
                        }
                        LatLng avgPoint = new LatLng(latSum / twoSampleAvg.size(), lngSum / twoSampleAvg.size());
                        // The bearing is measured from the average of the five positions toward
                        // the oldest of them, and stored for that oldest tracker.
                        Tracker evt2 = twoSampleAvg.get(0);
                        LatLng point2 = new LatLng(evt2.getLat(), evt2.getLng());
                        double lat1 = Math.toRadians(avgPoint.getLat());
                        double lon1 = Math.toRadians(avgPoint.getLng());
                        double lat2 = Math.toRadians(point2.getLat());
                        double deltaLon = Math.toRadians(point2.getLng()) - lon1;

                        // initial bearing from the averaged point to the oldest sample
                        double y = Math.sin(deltaLon) * Math.cos(lat2);
                        double x = Math.sin(lat2) * Math.cos(lat1) - Math.cos(deltaLon) * (Math.cos(lat2) * Math.sin(lat1));
                        double bearingFinal = Math.toDegrees(Math.atan2(y, x));
                        // atan2 returns values up to and including 180. This branch maps exactly
                        // 180 to -180 and leaves every other result as it is.
                        if (!(bearingFinal >= -180 && bearingFinal < 180)) {
                            // normalize to -180..180
                            bearingFinal = ((bearingFinal - -180) % 360 + 360) % 360 + -180;
                        }

                        // add oppposite
                        bearingFinal = (-bearingFinal + 180) % 360;
                        // The line above turns b into (180 - b) mod 360, in 0 up to 360. For
                        // example, -90 becomes 270, 45 becomes 135 and -180 becomes 0.
                        bearing = new Float(bearingFinal);
                        bearings.put(evt2, bearing);
                        if (unmatchedEvents.size() > 0) {
                            // distribute to current bearing unmatched so far events
                            for (Tracker te : unmatchedEvents) {
                                bearings.put(te, new Float(bearing));
                            }
                            unmatchedEvents = new ArrayList<>();
                        }
                    }
                }

                if (point != null) {
                    // previousPoint follows every located tracker, kept or not, so each distance
                    // is to the preceding sample rather than to the last kept event.
                    previousPoint = point;
                }

                // A tracker is kept when it is located and more than 2 m from the preceding sample
                // (or is the first), or whenever it carries a type, located or not. For example, a
                // 1 m step with no type is dropped, while a comment event is always kept.
                if ((point != null && (distance < 0 || distance > MIN_DISTANCE)
                        || event.getType() != null)) {
                    events.add(event);
                    if (bearings.get(event) == null) {
                        unmatchedEvents.add(event);
                    }
                }


            }

            // Events after the last full window get the final bearing. If no window ever filled,
            // bearings stays empty.
            if (bearing != null && unmatchedEvents.size() > 0) {
                // distribute to all unmatched events
                for (Tracker ev : unmatchedEvents) {
                    bearings.put(ev, new Float(bearing));
                }
            }
        }

        // dont render POIs for this mode
        mapFragment.clearPoiMarkers(mapFragment.mapView);
        mapFragment.mapView.clearOverlays();

        View helpButton = findViewById(R.id.toolbar_button_help);
        if (helpButton != null) {
            helpButton.setVisibility(View.INVISIBLE);
        }
        mapFragment.zoomControls.setVisibility(View.GONE);

        // With no kept events, the map is left cleared with zoom controls hidden, and nothing
        // below runs.
        if (events == null || events.size() == 0) {
            return;
        }

        mapFragment.mapView.setMapViewListener(null);
        mapFragment.mapView.clearRoute();

        if (events != null) {
            List<ArrayList<LatLng>> routes = new ArrayList<>();
            ArrayList<LatLng> routePoints = new ArrayList<>();
            ArrayList<PoiItem> markerPoints = new ArrayList<>();
            LatLng startPoint = null;

            // Route points are split into segments at each start event once the current segment
            // has more than one point. The start event's own point closes the earlier segment, and
            // the last segment is added after the loop even when it is empty.
            for (Tracker event : events) {
                if (event.getLat() != 0 && event.getLng() != 0) {
                    routePoints.add(new LatLng(event.getLat(), event.getLng()));
                    if (startPoint == null) {
                        startPoint = new LatLng(event.getLat(), event.getLng());
                    }
                }

                //  for events with comments, show in bubbles, too
                if (event.getType() != null && event.getType() == TYPE.poi) {
                    PoiItem poi = AppData.getInstance().getPoiById(event.getObjectId());
                    if (poi != null) {
                        markerPoints.add(poi);
                    }
                } else if (event.getType() != null && event.getType() == TYPE.comment) {
                    // A comment event without a stored comment gets no bubble.
                    Comment comment = comments.get(event.getTime());
                    if (comment == null) {
                        continue;
                    }

                    Poi poi = CommentHelper.convertToPoi(comment);
                    PoiItem poiItem = new PoiItem(poi);
                    markerPoints.add(poiItem);
                }

                if (event.getType() != null && event.getType() == TYPE.start && routePoints.size() > 1) {
                    // finish latest
                    routes.add(routePoints);
                    routePoints = new ArrayList<>();
                }
            }
            routes.add(routePoints);

            currentTracker = events.get(currentEventIndex);

            if (startPoint != null) {
                personMarker = new Marker(startPoint);
                Drawable markerDrawableN = getResources().getDrawable(R.drawable.ic_animated_person);

                personMarker.setAnchor(new PointF(0.0f, 0.0f));
                personMarker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);

                personMarker.setMarker(markerDrawableN);
                // The marker is selected and then removed from the map view. startPlayback shows
                // animatedMarker with the same person drawable.
                mapFragment.mapView.selectMarker(personMarker);

                mapFragment.mapView.removeMarker(personMarker);

                // Every segment is drawn twice. All segments get the width 4 gray line before any
                // gets the width 6 dark gray line.
                for (ArrayList<LatLng> points : routes) {
                    (mapFragment).drawRouteLine(
                            mapFragment.mapView,
                            points.toArray(new LatLng[points.size()]),
                            getResources().getColor(R.color.color_gray_route), 4, false);
                }
                for (ArrayList<LatLng> points : routes) {
                    (mapFragment).drawRouteLine(
                            mapFragment.mapView,
                            points.toArray(new LatLng[points.size()]),
                            getResources().getColor(R.color.color_dark_gray), 6, false);
                }
                mapFragment.showPoiMarkers(mapFragment.mapView, markerPoints);
            }
        }

        journalControlsLayout = (RelativeLayout) findViewById(R.id.journalControlsLayout);
        seekBar = (AudioSeekBar) findViewById(R.id.journalSeekBar);
        playPauseButton = (ImageButton) findViewById(R.id.journalPlayPauseButton);
        playPauseButton.setImageResource(R.drawable.play_pause_28_blue);
        startTimeView = (TextView) findViewById(R.id.journalStartTime);
        currentTimeView = (TextView) findViewById(R.id.journalCurrentTime);
        endTimeView = (TextView) findViewById(R.id.journalEndTime);
        audioImageView = (ImageView) findViewById(R.id.journalAudioImage);
        audioImageView.setImageResource(R.drawable.audio_playback);
        videoView = (AspectRatioVideoView) findViewById(R.id.journalVideo);

        startTimeView.setText(formatTime(events.get(0).getTime()));
        endTimeView.setText(formatTime(((Tracker) util.MiscUtils.getFromEnd(events, -1)).getTime()));

        journalControlsLayout.setVisibility(View.VISIBLE);
        // The seek bar range of 0 to size - 1 matches the event indices; refreshCurrentEvent sets
        // its progress to currentEventIndex.
        seekBar.setMax(events.size() - 1);
        // Both listeners receive this activity and so work on its public fields and methods.
        seekBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener(this));
        playPauseButton.setOnClickListener(new PlayPauseListener(this));

        (mapFragment).refreshHotelMarker();
    }


    public final void startPlayback() {
        Log.d(JournalPlaybackActivity.class.getName(), "startPlayback with map position " +
                ((VtmMapViewAdapter) mapFragment.mapView).map.getMapPosition());

        // paused is not cleared here. If it is true, for example after a restore, the first posted
        // step returns at once.
        playPauseButton.setImageResource(R.drawable.play_pause_28_blue);

        mapFragment.animatedMarker.setImageDrawable(getResources().getDrawable(R.drawable.ic_animated_person));
        mapFragment.animatedMarker.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mapFragment.animatedMarker.setVisibility(View.VISIBLE);

        refreshCurrentEvent();
        // Removing pending steps first keeps a single chain of playbackRunnable, since onResume
        // calls this method each time the activity comes back.
        handler.removeCallbacks(playbackRunnable);
        handler.postDelayed(playbackRunnable, 200);
    }

    /**
     * Shows a still over the map for one 3 s playback step: a journal photo from the comments
     * folder, or a POI image from the media when type is "poi". The title goes to the window
     * title. Afterwards the view gets its audio picture back and is hidden.
     */
    public final void showMediaItem(String image, String title, String type) {
        String name = "poi".equals(type) ? image
                : AppState.getStoragePath() + File.separator + "comments" + File.separator + image;
        audioImageView.setImageDrawable(AppData.getInstance().getImageByName(name, audioImageView));
        audioImageView.setVisibility(View.VISIBLE);
        setTitle(title);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                audioImageView.setImageResource(R.drawable.audio_playback);
                audioImageView.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * Moves the camera over 400 ms and the person marker to the current event when it has
     * coordinates. It sets the clock text when the event time is non-zero, and always moves the
     * seek bar to the index.
     */
    public final void refreshCurrentEvent() {
        currentTracker = events.get(currentEventIndex);
        if (currentTracker.getLat() != 0 && currentTracker.getLng() != 0) {
            mapFragment.mapView.getUserLocationTrackingMode();

            final LatLng position = new LatLng(currentTracker.getLat(), currentTracker.getLng());
            mapFragment.mapView.animateTo2(position, null, 400);
            mapFragment.mapView.moveMarker(personMarker, position);
            mapFragment.mapView.removeMarker(personMarker);
        }
        if (currentTracker.getTime() != 0) {
            currentTimeView.setText(formatTime(currentTracker.getTime()));
        }

        seekBar.setProgress(currentEventIndex);
    }

    /**
     * Formats a millisecond timestamp as 24-hour HH:mm in the default time zone, for example 14:05
     * for a time of 14:05:59.
     */
    public final String formatTime(Long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        return String.format("%02d", cal.get(Calendar.HOUR_OF_DAY))
                + ":" + String.format("%02d", cal.get(Calendar.MINUTE));
    }

    /**
     * Accepts only 1 to size - 1. A value of 0, a negative value, size or anything larger, or a
     * null events list all give index 0. For 5 events, 4 is kept but 5 becomes 0.
     */
    public final void setCurrentEvent(int i) {
        if (events != null) {
            if (i > 0 && i < events.size()) {
                currentEventIndex = i;
                return;
            }
        }
        currentEventIndex = ZERO_INDEX;
    }

    @Override
    public SlidingUpPanelLayout.PanelState collapsedPanelState() {
        // The info panel is hidden rather than collapsed while playback runs.
        return SlidingUpPanelLayout.PanelState.HIDDEN;
    }

    @Override
    public void onDestroy() {
        AppData.getInstance().setIsJournalPlaybackMode(false);
        // Dropping every pending message stops both the step chain and any queued hide of the
        // media still, so neither runs after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        AppData.getInstance().setIsJournalPlaybackMode(true);
        super.onResume();

        // Playback restarts on every resume from the current index, which onRestoreInstanceState
        // may have restored.
        if (events != null && events.size() != 0) {
            startPlayback();
        }
    }
}
