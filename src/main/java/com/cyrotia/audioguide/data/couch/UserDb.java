/*
 * Keeps the user's trip journal on the device and syncs it with a REST server. The journal holds
 * days of photo, audio, video and POI comments, location tracker points and hotel estimations,
 * stored in CommentDB under string ids built from destination id, day key and device id.
 * saveComment, saveTracker and the delete methods write locally. tryOneShotPushPullViaRest runs
 * one pass that pulls changes since the last stamp and applies them, then pushes estimations,
 * journal deletions, trackers and comments. A one-permit semaphore serializes changes to comment
 * rows and cached media, and the static lastTracker links successive points into one track.
 */
package com.cyrotia.audioguide.data.couch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;

import app.filter.FilterItem;
import app.guide.PoiItem;
import app.media.GeneralUtils;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.task.CommentUploadTask;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.data.couch.data.Comment.CommentMimeType;
import com.cyrotia.audioguide.data.couch.data.Event;
import com.cyrotia.audioguide.data.couch.data.Journal;
import com.cyrotia.audioguide.data.couch.data.ObjectEstimation;
import com.cyrotia.audioguide.data.couch.data.TextResource;
import com.cyrotia.audioguide.data.couch.data.TrackersContainer;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.Comment;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.FileStatus;
import com.cyrotia.model.FileTarget;
import com.cyrotia.model.ImageFile;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjGr;
import com.cyrotia.model.ObjRq;
import com.cyrotia.model.TransferFile;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.misc.Location;
import com.cyrotia.mtg.model.misc.QR_OBJECT;
import com.cyrotia.mtg.model.misc.UserVote;
import com.cyrotia.mtg.model.misc.UserVotes;
import com.cyrotia.mtg.model.mobile.ActionLog;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import geo.GeoUtils;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import logging.Logger2;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import video.VideoCompressor;

public class UserDb {
	
	/**
	 * Alphabet for getRandomStr. Its 35 characters are drawn uniformly, with one
	 * SecureRandom.nextInt(35) call per position.
	 */
	private static final String alphaNumeric = "0123456789abcdefghiklmnopqrstuvwxyz";
    private static final SecureRandom rnd = new SecureRandom();
    /**
     * Set at construction from the storage path and ends with a separator, so ids can be joined by
     * plain concatenation, as in COMMENTS_FOLDER + id + "-mobile.jpg". saveComment, setPhotos and
     * setAudioOrVideo write their cached copies into this same comments folder.
     */
    private String COMMENTS_FOLDER = AppState.getStoragePath() + File.separator+"comments"+File.separator;

    /**
     * One permit, so only one of these changes comment rows and cached files at a time:
     * deleteDayDocuments, saveComment, setCommentAsUserDeleted, updateDeviceWithPulledComments,
     * TaskCompressVideo.onPostExecute, or a push of today's header. It is not reentrant: code that
     * holds it must not call another of these methods on the same thread, or it waits forever.
     */
    public volatile Semaphore semaphore = null;
	
	private static UserDb instance = null;
	private static String TAG = "UserDB";

	/**
	 * Set once setUserIdsForNonAnonymous has rewritten every journal's user id, so that rewrite
	 * runs once per instance. After setInstanceToNull and getInstance the new object starts again
	 * with false.
	 */
	private boolean               nonAnonymousUserIdsWasSet = false;
	
	/**
	 * The semaphore is created before UserCacheDb is opened, so it exists even when opening
	 * UserCacheDb throws. That failure is only logged.
	 */
	private UserDb () {
		try {
			semaphore = new Semaphore(1);
			UserCacheDb.getInstance(AGApplication.instance);
		}
		catch (Exception e) {
			Logger2.error(TAG, "Exception!!!", e);
		}
	}
	
	/**
	 * Creates the shared instance on first call. The context argument is not read, so null is
	 * accepted, as getUserDestinationIds passes.
	 */
	public static UserDb getInstance (Context context) {
		if (instance == null) {
			instance = new UserDb ();
		}
		return instance;
	}


	
	/**
	 * Uploads one day's tracker container as a Journal push and, on success, marks both the
	 * container and its local journal as synced. Containers that are already synced, have no
	 * journal, whose journal the user deleted or that hold no points are skipped. The id has the
	 * form tracker_<dest>_<day>_<device>, so split("_") gives the destination at index 1, the day
	 * key at 2 and the device at 3.
	 */
	private void pushTrackerFromLiteBaseToSQLServer(String containerId) {
		
    	try {
    		CommentDB cdb = CommentDB.getInstance();
    		TrackersContainer container = cdb.getTrackersContainer(containerId);
    		if (container == null)
    			return;

    		if (container.isSync())
    			return;

    		String journalId = container.getJournalId();
    		Journal journal = null;
    		if (journalId != null) {
    			journal = cdb.getJournal(journalId);
    		}
    		if (journal == null || journal.isDeletedByUser())
    			return;

    		// deviceId included in containerId
    		String deviceId = null;
    		long date = 0L;
    		String destId = null;

    		String [] arr = containerId.split("_");
    		destId = arr[1];
    		date = Long.parseLong(arr[2]);
    		deviceId = arr[3];


    		com.cyrotia.model.Journal j1 = new com.cyrotia.model.Journal();
    		j1.setId (journal.getExtId());
    		j1.setDestinationId (destId);
    		j1.setDate (date);
    		j1.setDeviceCode(deviceId);

    		// The journal's own hotel id wins. The preference hotel id is used only when the
    		// journal has none.
    		j1.setHotelId (journal.getObjectId() != null ? journal.getObjectId() : AppPreferences.instance.getHotelId());
    		j1.setTitle("title");
    		j1.setSubtitle("subtitle");
    		j1.setAccess(com.cyrotia.model.Journal.JACCESS.lnk);
    		j1.setUserId (journal.getUserId());

    		// Points are copied in the key set's iteration order, with no sort here.
    		List<Tracker> tt = new ArrayList<Tracker>();
    		Map<String, Tracker> map = container.getTrack();
    		Iterator<String> it = map.keySet().iterator();
    		while (it.hasNext()) {
    			String trackerMillis = it.next();
    			Tracker t = map.get(trackerMillis);
    			tt.add(t);  
    		}
    		j1.setTrackersList(tt);

			if (j1.getTrackersList().isEmpty()) {
				return;
			}

			DataBox box = getDataBox (j1, ObjRq.CMD.push, null, null);
			HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
			// The reply is read as loosely typed maps: dataBox.objects is a list of per-object
			// results with type, cmd, status and an optional error. Any missing level ends the
			// method with nothing marked as synced.
			ResponseData rd = HttpRequestHelper.sendPostRequest("https://app-server.example/rest/ds/putdata", box);
			if (rd == null) return;
			Map<String, Object> body = rd.getBody();
			if (body== null) return;
			if (body.get("dataBox") == null) return;
			String type;
			String cmd;
			List<Map<String, Object>> oList = (List<Map<String, Object>>)((Map<String, Object>)body.get("dataBox")).get("objects");
			if (oList == null) return;
			for (int i=0; i<oList.size(); i++) {
				Map<String, Object> m = oList.get(i);
				if (m.get("status") == null) continue;
				if (m.get("type") == null) continue;
				type = (String)m.get("type");
				// A result counts as success when it has a status, one of the three user types,
				// cmd push and no error. The container is then stored with sync "true" and the
				// journal saved as synced. Each matching result repeats the same writes.
				if (type.equals("UserVotes") || type.equals("Comment") || type.equals("Journal")) {
					if (m.get("cmd") == null) continue;
					cmd = (String)m.get("cmd");
					if (cmd.equals("push")) {
						if (m.get("error") != null) continue;
						cdb.updateTrackerContainer(containerId, container.getDeviceId(), container.getJournalId(), "true");
						journal.setSync(true);
						cdb.insertOrUpdateJournal(journal);
					}
				}
			}
			

			
    	}
		catch (Exception e) {
			Logger2.error(TAG, "Exception!!!", e);
		}

	}

	/**
	 * Deletes everything this device recorded for one day and destination: journal, tracker
	 * container, comments and their files. It also records the day as deleted in the date caches.
	 * A null device or destination falls back to the android id and the current destination.
	 * Returns false when any step throws, for example when no journal exists for the day. Steps
	 * done before the exception stay done.
	 */
	public boolean deleteDayDocuments(long date, String deviceId, String destinationId) {
		
		boolean result = false;
		if (deviceId == null)
			deviceId = AppState.instance.getAndroidId();
		if (destinationId == null)
			destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
		
		try {
			semaphore.acquire();
			
			// Ids for the day are header <dest>_<day>, journal journal_<dest>_<day>_<device> and
			// container tracker_<dest>_<day>_<device>. With destination 42, day key 1000 and
			// device d1 they are 42_1000, journal_42_1000_d1 and tracker_42_1000_d1.
			String commentHeaderId = destinationId + "_" + String.valueOf(date);
			String journalId = "journal_" + destinationId + "_" + String.valueOf(date) + "_" + deviceId;
			String containerId = "tracker_" + destinationId + "_" + String.valueOf(date) + "_" + deviceId;
			
			CommentDB cdb = CommentDB.getInstance();
			Journal j1 = cdb.getJournal(journalId);
			// A journal the server already knows is kept as a row marked deleted, so the next pass
			// sends a delete through deleteJournalOnSQLServerIfNeeded. A journal that was never
			// synced is simply removed.
			if (j1.isSync()) {
				j1.setDeletedByUser(true);
				cdb.insertOrUpdateJournal(j1);
			}
			else {
				cdb.deleteJournal(j1.getId());
			}
			cdb.deleteTrackerContainer(containerId);

			Set<String> filenames = new HashSet<String>();
			List<com.cyrotia.audioguide.data.couch.data.Comment> cList = cdb.getAllCommentsForHeader(commentHeaderId);
			Map<String, CommentMimeType> itemsFound = new HashMap<String, CommentMimeType>();
			// Only this device's comments are removed. Comments from other devices under the same
			// day header stay, and the header is dropped only when none remain.
			for (com.cyrotia.audioguide.data.couch.data.Comment c1 : cList) {
				if (deviceId.equals(c1.getDeviceId())) {
					itemsFound.put (c1.getId(), c1.getMimeType());
					if (c1.getFileName() != null)
						filenames.add (c1.getFileName());
				}
			}
			cdb.deleteCommentItems(itemsFound.keySet());
			List<String> lst = cdb.getAllCommentIdsForHeader(commentHeaderId);
			if (lst.isEmpty()) {
				cdb.deleteCommentHeaderAndAllItsItems(commentHeaderId);
			}
			
			// Cached copies are keyed by comment id: a photo has -tablet, -mobile and -thumb
			// JPEGs, and every other type has one .mp4. Each deletion has its own try, so one
			// failure does not stop the rest.
			Set<String> set = itemsFound.keySet();
			Iterator<String> it = set.iterator();
			while (it.hasNext()) {
				String itemId = it.next();
				try {
					if (itemsFound.get(itemId) != null) {
						if (itemsFound.get(itemId) == CommentMimeType.PHOTO) {
							String thumbFileName = itemId + "-tablet.jpg";
							File file = new File(COMMENTS_FOLDER, thumbFileName);
							if (file.exists())
								file.delete();
							
							thumbFileName = itemId + "-mobile.jpg";
							file = new File(COMMENTS_FOLDER, thumbFileName);
							if (file.exists())
								file.delete();

							thumbFileName = itemId + "-thumb.jpg";
							file = new File(COMMENTS_FOLDER, thumbFileName);
							if (file.exists())
								file.delete();
						}
						else {
							String videoFileName = itemId + ".mp4";
							File file = new File(COMMENTS_FOLDER, videoFileName);
							if (file.exists())
								file.delete();
						}
					}
				}
				catch (Exception e) {
					Logger2.error(TAG, "Exception!!!", e);
				}
			}
			
			// The file at each comment's stored file name is deleted as well, so the media leaves
			// the device and not only its cached copies.
			Iterator<String> fileNames = filenames.iterator();
			while (fileNames.hasNext()) {
				String fileName = fileNames.next();
				try {
					File file = new File (fileName);
					if (file.exists())
						file.delete();
				}
				catch (Exception e) {
					Logger2.error(TAG, "Exception!!!", e);
				}
			}

			// The day leaves the list of days with content and enters the deleted-days list. This
			// is the reverse of what saveTracker and the pull code do when content arrives.
			removeDateFromCache(date, deviceId, destinationId);
			addDateToDeletedCache(date, deviceId, destinationId);

			result = true;


		}
		catch (Exception e) {
			Logger2.error(TAG, "Exception!!!", e);
		}
		finally {
			// Released in finally, so an exception does not leave the permit taken.
			semaphore.release();
		}
		
		return result;
	}
	
	
	/**
	 * Maps each non-deleted comment of the day, from any device, by its date. Two comments with
	 * the same date keep only the later one in list order. deviceId is not read.
	 */
	public Map<Long, com.cyrotia.audioguide.data.couch.data.Comment> getCommentsMap(String destinationId, long date, String deviceId) {
		
		if (destinationId == null)
			destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
				
		Map<Long, com.cyrotia.audioguide.data.couch.data.Comment> timeToComment = new HashMap<Long, com.cyrotia.audioguide.data.couch.data.Comment>();
		CommentDB cdb = CommentDB.getInstance();
		List<com.cyrotia.audioguide.data.couch.data.Comment> cList = cdb.getAllCommentsForHeader(destinationId + "_" + date);
		for (com.cyrotia.audioguide.data.couch.data.Comment c : cList) {
			if (c.isDeletedByUser())
				continue;
			timeToComment.put(c.getDate(), c);
		}
		
		return timeToComment;
		
	}
	
	/**
	 * Returns the current destination's POI items from CommentDB. Returns an empty list when no
	 * UserDb exists yet or no destination is set.
	 */
	public static List<PoiItem> getAllUserAGPoiForCurrentDestination() {
		String destId = AppPreferences.instance.getDestinationIdOrEmpty();
		List<PoiItem> result = new ArrayList<PoiItem>();
		if (instance == null || destId == null || destId.isEmpty())
			return result;
		
        CommentDB cdb = CommentDB.getInstance();
        result = cdb.getAllAGPOIsForDestination(destId);
		return result;
	}

	/**
	 * For every day stored for the destination, collects the comments that
	 * getCommentByDateFromLiteBase accepts, joined in the order getAllDates returns.
	 */
	public static List<Poi> getAllUserPoiById(String destId) {
		List<Poi> result = new ArrayList<Poi>();
		if (instance == null) return result;
		
		List<Long> aList = instance.getAllDates(destId);
		for (long date : aList) {
			result.addAll(instance.getCommentByDateFromLiteBase (date, destId));
		}
		
		return result;
	}	

	/**
	 * Returns null when there is no instance, no comment with that id, the comment is marked
	 * deleted, or CommentHelper cannot turn it into a Poi.
	 */
	public static PoiItem getCommentAsAGPoiById(String commentId) {
		
		PoiItem result = null;
		if (instance == null)
			return result;

        CommentDB cdb = CommentDB.getInstance();
		com.cyrotia.audioguide.data.couch.data.Comment c = cdb.getComment(commentId);
		if (c == null)
			return result;
		
		if (!c.isDeletedByUser()) {
			Poi p = CommentHelper.convertToPoi(c);
			if (p == null)
				return result;
			result = new PoiItem(p);
		}
		
		return result;
		
	}

	/**
	 * Lists the day's non-deleted media comments from all devices as PoiItems. Comments without a
	 * mime type, the POI kind, are left out.
	 */
	public List<PoiItem> getCommentAsAGPoiByDate(long date, String destinationId) {
		List <PoiItem> result = new ArrayList <PoiItem> ();
        
        if (instance == null) return result;
		
        if (destinationId == null)
        	destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
		
        CommentDB cdb = CommentDB.getInstance();
        
        List<com.cyrotia.audioguide.data.couch.data.Comment> cList = cdb.getAllCommentsForHeader(destinationId + "_" + date);
        
        for (com.cyrotia.audioguide.data.couch.data.Comment c1 : cList) {
            if (c1.isDeletedByUser()) {
                continue;
            }

            if (c1.getMimeType() == null)
            	continue;

            Poi p = CommentHelper.convertToPoi(c1);
            
            result.add(new PoiItem(p));
            
        }
		
		return result;
	}

	
	/**
	 * Returns ids of the current destination's non-deleted comments for the day that have a mime
	 * type, from all devices. The date must already be a day key, as produced by getDateInUTC.
	 */
	public List<String> getCommentIdsByDate(long date) {
		List <String> result = new ArrayList <String> ();
        
        if (instance == null) return result;
		
        CommentDB cdb = CommentDB.getInstance();
        
        List<com.cyrotia.audioguide.data.couch.data.Comment> cList = cdb.getAllCommentsForHeader(AppPreferences.instance.getDestinationIdOrEmpty() + "_" + date);
        
        for (com.cyrotia.audioguide.data.couch.data.Comment c1 : cList) {
            if (c1.isDeletedByUser()) {
                continue;
            }
            
            if (c1.getMimeType() != null) {
	            result.add(c1.getId());
            }
            
        }
		
		return result;

	}

	/**
	 * Applies the same filter as getCommentIdsByDate: non-deleted comments of the day that have a
	 * mime type.
	 */
	public List<String> getCommentIdsByDateAttachNotNull(long date) {
		List <String> result = new ArrayList <String> ();
        
        if (instance == null) return result;
		
        CommentDB cdb = CommentDB.getInstance();
        
        List<com.cyrotia.audioguide.data.couch.data.Comment> cList = cdb.getAllCommentsForHeader(AppPreferences.instance.getDestinationIdOrEmpty() + "_" + date);
        
        for (com.cyrotia.audioguide.data.couch.data.Comment c1 : cList) {
            if (c1.isDeletedByUser()) {
                continue;
            }
            
            if (c1.getMimeType() != null) {
	            result.add(c1.getId());
            }
            
        }
		
		return result;

	}
	
	/**
	 * Like getCommentIdsByDate, but limited to one device; null means this device's android id.
	 * Comments that carry no device id are kept for every device.
	 */
	public List<String> getCommentIdsByDateAndDevice(long date, String deviceId) {
		
		if (deviceId == null)
			deviceId = AppState.instance.getAndroidId();
		
		List <String> result = new ArrayList <String> ();
        
        if (instance == null) return result;
		
        CommentDB cdb = CommentDB.getInstance();
        
        List<com.cyrotia.audioguide.data.couch.data.Comment> cList = cdb.getAllCommentsForHeader(AppPreferences.instance.getDestinationIdOrEmpty() + "_" + date);
        
        for (com.cyrotia.audioguide.data.couch.data.Comment c1 : cList) {
            if (c1.isDeletedByUser()) {
                continue;
            }

            if (c1.getMimeType() == null)
            	continue;
            
            if (c1.getDeviceId() != null && !c1.getDeviceId().equals(deviceId)) {
            	continue;
            }
            
            result.add(c1.getId());

            
        }
		
		return result;

	}

	
	/**
	 * True when the day has at least one non-deleted audio comment. A null deviceId matches all
	 * devices, and comments without a device id match any device. isVideoAvailable follows the
	 * same rules for video.
	 */
	public boolean isAudioAvailable(long date, String deviceId, String destinationId) {
        if (instance == null) {
			return false;
		}
        
        if (destinationId == null)
        	destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
	
		CommentDB cdb = CommentDB.getInstance();
		List<com.cyrotia.audioguide.data.couch.data.Comment> cList = cdb.getAllCommentsForHeader(destinationId + "_" + date);
		if (cList == null)
			return false;
	
		for (com.cyrotia.audioguide.data.couch.data.Comment c : cList) {
			if (c.isDeletedByUser())
				continue;
			
			if (deviceId != null && c.getDeviceId() != null && !c.getDeviceId().equals(deviceId))
				continue;
			
			if (c.getMimeType() == CommentMimeType.AUDIO)
				return true;
		}
		
		return false;
	}
	
	public boolean isVideoAvailable(long date, String deviceId, String destinationId) {
        if (instance == null) {
			return false;
		}
        
        if (destinationId == null)
        	destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
	
		CommentDB cdb = CommentDB.getInstance();
		List<com.cyrotia.audioguide.data.couch.data.Comment> cList = cdb.getAllCommentsForHeader(destinationId + "_" + date);
		if (cList == null)
			return false;
	
		for (com.cyrotia.audioguide.data.couch.data.Comment c : cList) {
			if (c.isDeletedByUser())
				continue;
			
			if (deviceId != null && c.getDeviceId() != null && !c.getDeviceId().equals(deviceId))
				continue;
			
			if (c.getMimeType() == CommentMimeType.VIDEO)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Stops at the first day key in the list that has audio. An empty list gives false.
	 */
	public boolean isAudioAvailableForMonthOrYear(List<Long> dates, String deviceId, String destinationId) {
		for (long date : dates) {
			if (getInstance (AGApplication.instance.getApplicationContext()).isAudioAvailable(date, deviceId, destinationId))
				return true;
		}
		return false;
	}

	public boolean isVideoAvailableForMonthOrYear(List<Long> dates, String deviceId, String destinationId) {
		for (long date : dates) {
			if (getInstance (AGApplication.instance.getApplicationContext()).isVideoAvailable(date, deviceId, destinationId))
				return true;
		}
		return false;
	}

	/**
	 * True once any non-deleted media comment of this device for the day is synced. Unlike in
	 * isAudioAvailable, comments without a device id never count here.
	 */
	public boolean isDaySync(long date, String deviceId) {
		if (instance == null)
			return false;

		if (deviceId == null)
			deviceId = AppState.instance.getAndroidId();

		CommentDB cdb = CommentDB.getInstance();
		List<com.cyrotia.audioguide.data.couch.data.Comment> cList = cdb.getAllCommentsForHeader(AppPreferences.instance.getDestinationIdOrEmpty() + "_" + date);
		for (com.cyrotia.audioguide.data.couch.data.Comment c1 : cList) {
			if (c1.isDeletedByUser())
				continue;
			if (c1.getMimeType() == null)
				continue;
			if (c1.getDeviceId() == null)
				continue;
			if (!c1.getDeviceId().equals(deviceId))
				continue;
			if (c1.isSync())
				return true;
		}

		return false;
	}

	/**
	 * Returns the server id of the journal for destination, day and device. Returns null when
	 * there is no journal or it has no server id. The date is the day key given as text.
	 */
	public String getJournalExtId(String destId, String date, String deviceId) {
		String journalId = "journal_" + destId + "_" + date + "_" + deviceId;
		
		CommentDB cdb = CommentDB.getInstance();
		Journal j = cdb.getJournal(journalId);
		if (j != null) {
			String extId = j.getExtId();
			if (extId != null) {
				return extId;
			}
		}
		return null;
		
	}
	
	/*
	 * get Poi list by date
	 */
	public List<Poi> getCommentByDateFromLiteBase(long date, String destinationId) {
		
        // Keeps a non-deleted media comment only when its media is on the device. For a photo that
        // is the -mobile.jpg cache, for any other type the <id>.mp4 cache, and for a video with no
        // cache its original file. POI-type comments, which have no mime type, are never returned.
        // A comment that throws is logged and skipped.
        List <Poi> result = new ArrayList <Poi> ();
        
        if (instance == null) return result;
		
		
        if (destinationId == null)
        	destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
        
        CommentDB cdb = CommentDB.getInstance();

        if (cdb != null) {
            if (cdb.isCommentHeaderExist(destinationId + "_" + date)) {
                List<com.cyrotia.audioguide.data.couch.data.Comment> lstComment = cdb.getAllCommentsForHeader(destinationId + "_" + date);
                if (lstComment == null || lstComment.isEmpty())
                	return result;
                for (com.cyrotia.audioguide.data.couch.data.Comment c1 : lstComment) {
                    try {
                    	if (c1.isDeletedByUser()) {
                            continue;
                        }
                    	CommentMimeType mime = c1.getMimeType();
                    	if (mime == null) {
                    		continue;
                    	}
                    	
                    	Poi p = null;
                    	// Example: audio comment 1500 is looked up as <comments folder>/1500.mp4,
                    	// the name setAudioOrVideo also gives pulled audio.
                    	String cashedFileName = COMMENTS_FOLDER + c1.getId() + "-mobile.jpg";
                    	if (mime != CommentMimeType.PHOTO) {
                			cashedFileName = COMMENTS_FOLDER + c1.getId() + ".mp4";
                    	}
            			File file = new File(cashedFileName);
            			if (file.exists()) {
            				 p = CommentHelper.convertToPoi(c1);
            				result.add(p);
            			}
            			else { // a video may still be available at its original file
            			   if (mime == CommentMimeType.VIDEO) {
            				   if ((c1.getFileName()!=null) && (new File(c1.getFileName()).exists())) {
            					 p = CommentHelper.convertToPoi(c1);
                  				 result.add(p);
            				   }
            			   }	
            			}

                    } catch (Exception e) {
                        Logger2.error(TAG, "Exception!!!", e);
                    }
                    
                }
            }
        }
		
		return result;
		
	}

	/**
	 * Same cache rules as getCommentByDateFromLiteBase, limited to one device. Here comments
	 * without a device id are skipped, and a null deviceId means this device's android id.
	 */
	public List<Poi> getCommentByDateAndDeviceFromLiteBase(long date, String deviceId, String destinationId) {
		
        List <Poi> result = new ArrayList <Poi> ();
        
        if (instance == null) return result;
		
        if (deviceId == null)
        	deviceId = AppState.instance.getAndroidId();
        
        if (destinationId == null)
        	destinationId = AppPreferences.instance.getDestinationIdOrEmpty();

        
        CommentDB cdb = CommentDB.getInstance();

        if (cdb != null) {
            if (cdb.isCommentHeaderExist(destinationId + "_" + date)) {
                List<com.cyrotia.audioguide.data.couch.data.Comment> lstComment = cdb.getAllCommentsForHeader(destinationId + "_" + date);
                if (lstComment == null || lstComment.isEmpty())
                	return result;
                for (com.cyrotia.audioguide.data.couch.data.Comment c1 : lstComment) {
                    try {
                    	if (c1.isDeletedByUser()) {
                            continue;
                        }
                        if (c1.getDeviceId() == null) continue;
                        if (!c1.getDeviceId().equals(deviceId)) continue;
                    	CommentMimeType mime = c1.getMimeType();
                    	if (mime == null) {
                    		continue;
                    	}
                    	
                    	Poi p = null;
                    	String cashedFileName = COMMENTS_FOLDER + c1.getId() + "-mobile.jpg";
                    	if (mime != CommentMimeType.PHOTO) {
                			cashedFileName = COMMENTS_FOLDER + c1.getId() + ".mp4";
                    	}
            			File file = new File(cashedFileName);
            			if (file.exists()) {
            				 p = CommentHelper.convertToPoi(c1);
            				result.add(p);
            			}
            			else { // a video may still be available at its original file
            			   if (mime == CommentMimeType.VIDEO) {
            				   if ((c1.getFileName()!=null) && (new File(c1.getFileName()).exists())) {
            					 p = CommentHelper.convertToPoi(c1);
                  				 result.add(p);
            				   }
            			   }	
            			}

                    } catch (Exception e) {
                        Logger2.error(TAG, "Exception!!!", e);
                    }
                    
                }
            }
        }
        return result;
		
	}
    
	
	/**
	 * Turns any instant into the day key used in every id here: noon UTC of the day the instant
	 * falls on in the default time zone. Example in UTC+3: 15:00 local is 12:00 UTC the same day,
	 * both weekdays match, and noon UTC of that day is returned. All instants of one local day map
	 * to the same key, so they share one header, journal and tracker container.
	 */
	public static Long getDateInUTC (long time) {
		
		Long res = null;
		
		try {
			Calendar localNoon = Calendar.getInstance ();
			localNoon.setTimeInMillis(time);
			localNoon.set(Calendar.HOUR_OF_DAY, 12);
			localNoon.set(Calendar.MINUTE, 0);
			localNoon.set(Calendar.SECOND, 0);
			localNoon.set(Calendar.MILLISECOND, 0);

			Calendar utcNoon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			utcNoon.setTimeInMillis(time);
			utcNoon.setTimeZone(TimeZone.getTimeZone("UTC"));
			utcNoon.set(Calendar.HOUR_OF_DAY, 12);
			utcNoon.set(Calendar.MINUTE, 0);
			utcNoon.set(Calendar.SECOND, 0);
			utcNoon.set(Calendar.MILLISECOND, 0);
			// When the UTC calendar day differs from the local one, noon UTC of the local date is
			// used instead. Example in UTC+3: 01:00 local is 22:00 UTC of the previous day. The
			// day-of-week mismatch sets the UTC calendar to the local date, and its noon UTC is
			// returned.
			if (localNoon.get(Calendar.DAY_OF_WEEK) != utcNoon.get(Calendar.DAY_OF_WEEK)) {
				utcNoon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				// set(year, month, day) keeps the time-of-day fields of the current time, and the
				// sets that follow replace them with 12:00:00.000.
				utcNoon.set(localNoon.get(Calendar.YEAR), localNoon.get(Calendar.MONTH), localNoon.get(Calendar.DAY_OF_MONTH));
				utcNoon.setTimeZone(TimeZone.getTimeZone("UTC"));
				utcNoon.set(Calendar.HOUR_OF_DAY, 12);
				utcNoon.set(Calendar.MINUTE, 0);
				utcNoon.set(Calendar.SECOND, 0);
				utcNoon.set(Calendar.MILLISECOND, 0);
			}
			res = utcNoon.getTimeInMillis();
		}
		catch (Exception | Error e) {
			// Fallback when the time-zone path throws: local noon shifted by the zone and daylight
			// offsets. In UTC+3 without daylight time, local noon is 09:00 UTC, and adding 3 hours
			// gives 12:00 UTC of the same day.
			Calendar tzNoon = Calendar.getInstance();
			tzNoon.setTimeInMillis(time);
			tzNoon.set(Calendar.HOUR_OF_DAY, 12);
			tzNoon.set(Calendar.MINUTE, 0);
			tzNoon.set(Calendar.SECOND, 0);
			tzNoon.set(Calendar.MILLISECOND, 0);
			
			int zoneOffset = tzNoon.get(Calendar.ZONE_OFFSET);
			int dstOffset = tzNoon.get(Calendar.DST_OFFSET);
			long noonMillis = tzNoon.getTimeInMillis();
			
			res = noonMillis + zoneOffset + dstOffset;
		}
		
		return res;
	}
	
	/**
	 * Returns the day keys CommentDB stores for the destination. A null destination means the
	 * current one.
	 */
	public List<Long> getAllDates (String destinationId) {
		
		if (destinationId == null)
			destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
		
		List<Long> result = new ArrayList<Long>();

		if (destinationId == null)
			return result;
		
		CommentDB cdb = CommentDB.getInstance();
		result.addAll(cdb.getAllDatesForDestination(destinationId));
		
		return result;
		
	}
	
	/**
	 * Groups day keys by device for one destination. Date containers have ids <dest>_<device>, so
	 * split("_") must give exactly two parts, with the device at index 1. For each container, only
	 * days that also have a tracker container tracker_<dest>_<day>_<device> are kept.
	 * onlyWithTracker is passed on to getAllTrackerContainerIds.
	 */
	public Map<String, List<Long>> getAllDatesForAllDevicesAsMap (String destinationId, boolean onlyWithTracker) {

		Map<String, List<Long>> result = new HashMap<String, List<Long>>();

		if (instance == null) return result;
		
		CommentDB cdb = CommentDB.getInstance();
		List<String> trackerIds = cdb.getAllTrackerContainerIds (onlyWithTracker);
		
		if (destinationId == null)
			destinationId = AppPreferences.instance.getDestinationIdOrEmpty();

		List<String> containerIds = cdb.getAllDateContainerIds();
		for (String id : containerIds) {

			if (!id.startsWith(destinationId))
				continue;

			String[] arr = id.split("_");
			if (arr.length != 2)
				continue;
			
			List<Long> listSumm = new ArrayList<Long>();
			
			List<Long> l = new ArrayList<Long>();
			l.addAll(cdb.getAllDatesForContainer(id));
			
			for (long date : l) {
				String trackerId = "tracker_" + destinationId + "_" + date + "_" + arr[1];
				if (trackerIds.contains(trackerId)) {
					listSumm.add(Long.valueOf(date));
				}
			}
			
			// When a device was already seen, the old and new days are merged through a HashSet.
			// This drops duplicates and leaves the list unordered.
			if (result.containsKey(arr[1])) {
				
				List<Long> knownDates = new ArrayList<Long>();
				knownDates.addAll(result.get(arr[1]));
				listSumm.addAll(knownDates);
				
				Set <Long> setSumm = new HashSet<Long>();
				setSumm.addAll(listSumm);
				
				listSumm.clear();
				listSumm.addAll(setSumm);
			}
			
			result.put(arr[1], listSumm);
			
		}

		return result;
		
	}

	/**
	 * Uses the same filter as getAllDatesForAllDevicesAsMap, flattened into one list of distinct
	 * day keys in first-seen order.
	 */
	public List<Long> getAllDatesForAllDevices (String destinationId, boolean onlyWithTracker) {
		List <Long> result = new ArrayList <Long> ();
		
		if (instance == null) return result;
		
		CommentDB cdb = CommentDB.getInstance();
		List<String> trackerIds = cdb.getAllTrackerContainerIds (onlyWithTracker);
		
		if (destinationId == null)
			destinationId = AppPreferences.instance.getDestinationIdOrEmpty();

		List<String> containerIds = cdb.getAllDateContainerIds();
		for (String id : containerIds) {

			if (!id.startsWith(destinationId))
				continue;

			String[] arr = id.split("_");
			if (arr.length != 2)
				continue;
			
			List<Long> l = new ArrayList<Long>();
			l.addAll(cdb.getAllDatesForContainer(id));
			
			for (long date : l) {
				String trackerId = "tracker_" + destinationId + "_" + date + "_" + arr[1];
				if (trackerIds.contains(trackerId)) {
					if (!result.contains(Long.valueOf(date))) {
						result.add(Long.valueOf(date));
					}
				}
			}
			
		}

		return result;
	}

	/**
	 * Lists distinct destination ids, taken as the part before the first underscore of each date
	 * container id. With onlyWithTracker, a destination is kept only if getAllDatesForAllDevices
	 * finds a day with a tracker. The cache list makes each destination be checked once.
	 */
	public List<String> getUserDestinationIds(boolean onlyWithTracker) {
		List <String> result = new ArrayList <String> ();
		
		if (instance == null)
			return result;
		
		List <String> cache = new ArrayList <String> ();
		CommentDB cdb = CommentDB.getInstance();
		List<String> ids = cdb.getAllDateContainerIds();
		for (String key : ids) {
			String[] arr = key.split("_");
			if (result.contains(arr[0]))
				continue;
			
			if (onlyWithTracker) {
				if (cache.contains (arr[0]))
					continue;
				cache.add(arr[0]);

				List<Long> l = getInstance(null).getAllDatesForAllDevices(arr[0], onlyWithTracker);
				if (l.isEmpty())
					continue;
			}
			
			
			result.add(arr[0]);
		}
		
		return result;
		
	}
	

	/**
	 * Builds the envelope for one upload. The DataBox and its request carry the last stored stamp,
	 * the command, the current language and the USR group, and one ObjBox carries the payload.
	 * Only the first non-null of journal, comment and votes is used, in that order. With all three
	 * null, the ObjBox holds only cmd and group.
	 */
	private static DataBox getDataBox(com.cyrotia.model.Journal journal, ObjRq.CMD cmd, Comment comment, UserVotes task) {
		
		
		DataBox box = new DataBox();
		box.setStamp(AppPreferences.instance.getLastTimeStamp());
		
		ObjRq objRequest = new ObjRq ();
		objRequest.setCmd(cmd);
		objRequest.setStamp(box.getStamp());
		try {
			// An unknown language name makes valueOf throw, and English is sent instead.
			objRequest.setLang(Language.valueOf(AppPreferences.instance.getCurrentLanguage()));
		} catch (Exception e) {
			Logger2.error(TAG, "Could not set language " + AppPreferences.instance.getCurrentLanguage()+"Reset to English", e);
			objRequest.setLang(Language.en);
		}
		ObjGr gr = new ObjGr();
		gr.setGroup(ObjGr.GROUP.USR);
		List<ObjGr> lst = new ArrayList<ObjGr>();
		lst.add(gr);
		objRequest.setGroups(lst);
		box.setObjRequest(objRequest);
		
		ObjBox objBox = new ObjBox ();
		objBox.setCmd(cmd);
		objBox.setGroup(ObjGr.GROUP.USR);
		
		if (journal != null) {
			objBox.setId(journal.getId());
			objBox.setJournal(journal);
			objBox.setType("Journal");
		}
		else if (comment != null) {
			objBox.setId(comment.getId());
			objBox.setComment(comment);
			objBox.setType("Comment");
		}
		else if (task != null) { 
			// no id here
			objBox.setUserVotes(task);
			objBox.setType("UserVotes");
		}
		
		List<ObjBox> lst2 = new ArrayList<ObjBox>();
		lst2.add(objBox);
		box.setObjects(lst2);
		
		return box;
	}

	/**
	 * Public shortcut that wraps a journal in a push request.
	 */
	public static DataBox getDataBox(com.cyrotia.model.Journal journal) {
		return getDataBox(journal, ObjRq.CMD.push, null, null);
	}
	
	
	
	/**
	 * Builds one request per unsent comment of a header and hands them to CommentUploadTask. The
	 * last flag marks the final header of a sync pass. Every path that ends here without starting
	 * the task clears the app's push-pull running flag when last is true. When the task starts,
	 * the flag is not touched here and last goes to the task.
	 */
	private void pushCommentFromLiteBaseToSQLServer(String commentHeaderDocId, boolean last) {
		boolean isToday = false;
		long dt = 0L; 
		try {
			// The header id is <dest>_<day>, and arr[0] and arr[1] rebuild the journal id for each
			// comment's device.
			String[] arr = commentHeaderDocId.split("_");
			dt = Long.parseLong(arr[1]);
			// Only today's header takes the semaphore, and finally releases it only when it was
			// taken. If parsing fails, dt stays 0, which is not today, and nothing is released.
			if (isDayToday(dt)) {
				semaphore.acquire();
				isToday = true;
			}
			
			CommentDB cdb = CommentDB.getInstance();
			// A missing header, or one already in sync, has nothing to send.
			if (!cdb.isCommentHeaderExist(commentHeaderDocId)) {
				if (last) {
					AppData.getInstance().setUserPushPullViaRestRunning(false);
				}
				return;
			}
			if (cdb.isCommentHeaderInSync(commentHeaderDocId)) {
				if (last) {
					AppData.getInstance().setUserPushPullViaRestRunning(false);
				}
				return;
			}
			
			Map<String, DataBox> params = new HashMap<String, DataBox>();
			
			List <com.cyrotia.audioguide.data.couch.data.Comment> clist = cdb.getAllCommentsForHeader(commentHeaderDocId);
			if (clist.isEmpty()) {
				if (last) {
					AppData.getInstance().setUserPushPullViaRestRunning(false);
				}
				return;
			}
			
			// comments that cannot be sent now are skipped
			for (com.cyrotia.audioguide.data.couch.data.Comment gComment : clist) {
				try {
					String commentKey  = gComment.getId(); // time stamp
					String deviceId    = gComment.getDeviceId();
					String commentGUID = gComment.getExtId();
					// A synced comment is skipped unless the user deleted it, in which case it is
					// sent as a delete. An unsynced comment is sent whether or not it is deleted.
					if (gComment.isSync() && !gComment.isDeletedByUser()) {
						continue;
					}
					
					// A comment is sent only under a journal that exists, is not deleted and is
					// already synced, because the server comment refers to the journal's server
					// id.
					Journal j = cdb.getJournal("journal_" + arr[0] + "_" + Long.parseLong(arr[1]) + "_" + deviceId);
					if (j == null)
						continue;
					if (j.isDeletedByUser())
						continue;
					if (!j.isSync())
						continue;
					
					CommentMimeType mimeType = gComment.getMimeType();
					if (mimeType == null)
						continue;
						
					Comment c1 = new Comment ();
					// The comment's server id is its ext id. The local key, a timestamp, only
					// names its file.
					c1.setId(commentGUID);
					
					c1.setJournalId(j.getExtId());
					
					c1.setDate(gComment.getDate());
					
					if (mimeType == CommentMimeType.PHOTO) {
						c1.setType(Comment.TYPE.photo);
						if (gComment.isDeletedByUser()) {
							// A deleted comment carries a file record built from the bytes of "0"
							// with size 0. Non-deleted photos and audio are sent without a file in
							// this request.
							c1.setPhoto(makeImageFile(commentKey, "0".getBytes(), 0));
						}
					}
					else if (mimeType == CommentMimeType.AUDIO) {
						c1.setType(Comment.TYPE.audio);
						if (gComment.isDeletedByUser()) {
							c1.setAudio(makeAudioFile(commentKey, "0".getBytes(), 0));
						}
					}
					else if (mimeType == CommentMimeType.VIDEO) {
						c1.setType(Comment.TYPE.video);
						if (gComment.isDeletedByUser()) {
							c1.setVideo(makeVideoFile(commentKey, "0".getBytes(), 0));
						}
						else {
							// A non-deleted video is sent only when its <key>.mp4 cache exists in
							// the comments folder. Otherwise it waits for a later pass.
							String cashedFileName = this.COMMENTS_FOLDER + commentKey + ".mp4";
							try {
								File file = new File(cashedFileName);
								if (!file.exists()) {
									continue;
								}
							}
							catch (Exception e) {
								continue;
							}
						}
					}
					else {
						continue;
					}

					Location l = new Location();
					l.setLat (gComment.getLocation().getLat());
					l.setLng (gComment.getLocation().getLng());
					c1.setLocation(l);
					
					// Deleted comments use cmd del and all others push. Requests are keyed by the
					// local comment key.
					DataBox box = getDataBox(null, gComment.isDeletedByUser() ? ObjRq.CMD.del : ObjRq.CMD.push, c1, null);
					if (box != null) {
						params.put(commentKey, box);
					}
				}
				catch (Exception e) {
					Logger2.error(TAG, "Exception!!!", e);
				}
			}
			
			if (!params.isEmpty()) {
				// The upload runs as a separate task, which gets the header id, the number of
				// comments in the header and last.
				new CommentUploadTask(params, commentHeaderDocId, clist.size(), last).execute();
			}
			else {
				if (last) {
					AppData.getInstance().setUserPushPullViaRestRunning(false);
				}
			}

		}
		catch (Exception e) {
			Logger2.error(TAG, "Exception!!!", e);
			if (last) {
				AppData.getInstance().setUserPushPullViaRestRunning(false);
			}
		} finally {
			if (isToday)
				semaphore.release();			
		}

	}	
	
	
	/**
	 * Returns strLen characters drawn from alphaNumeric. A length of 0 gives an empty string.
	 */
	public static String getRandomStr (int strLen) {
	    StringBuffer sb = new StringBuffer();
	    for( int i = 0; i < strLen; i++ )
	         sb.append( alphaNumeric.charAt( rnd.nextInt(alphaNumeric.length()) ) );
	    return sb.toString();
	}

	/**
	 * Returns 32 lowercase hex digits: the MD5 digest of the input with 16 random characters
	 * appended, so equal inputs give different results. If MD5 is unavailable, 32 random
	 * characters from alphaNumeric are returned instead. A digest with leading zero digits is
	 * left-padded, so 31 hex digits become 32 with one leading 0.
	 */
	private static String getRandomStrUsuallyBasedOnMD5Hash (String in) {
	    MessageDigest md = null;
	    try {
	         md = MessageDigest.getInstance("MD5");
	     } catch (Exception e) {
	     }

	     if ( md == null ) {
	          return getRandomStr (32);
	     } 

	     in += getRandomStr (16);
	     byte[] defaultBytes = in.getBytes();
	     md.update(defaultBytes, 0, in.length());
	     BigInteger i = new BigInteger(1,md.digest());
	     String s = i.toString(16);
	     while (s.length() < 32) {
	          s = "0" + s;
	     }

	     return s;		
	}

	/**
	 * New server-side id: a hash over the user id, 40 random characters, the current millis and 16
	 * more random characters.
	 */
	public static String getNewId() {
		
		String randomPart = getRandomStr (40);
		return getRandomStrUsuallyBasedOnMD5Hash(HotelInfoPreferences.getUserId() + "_" + randomPart + "_" + System.currentTimeMillis() + "." + getRandomStr (16));
	}

	/**
	 * Makes a link-access journal for the current user, device and destination, dated now and with
	 * a new random id. It is not stored.
	 */
	public static com.cyrotia.model.Journal getNewJournal() {
		com.cyrotia.model.Journal j = new com.cyrotia.model.Journal();
		j.setId(getNewId());
		j.setUserId(HotelInfoPreferences.getUserId());
		j.setAccess(com.cyrotia.model.Journal.JACCESS.lnk);
		j.setDeviceCode(AppState.instance.getAndroidId());
		j.setDestinationId(AppPreferences.instance.getDestinationIdOrEmpty());
		j.setDate(System.currentTimeMillis());
		return j;
	}

	/**
	 * The day must already be a day key from getDateInUTC. A raw timestamp is equal only if it
	 * happens to be exactly that noon.
	 */
	public static boolean isDayToday(long day) {
		long today = getDateInUTC(new Date().getTime());
		return ((today)==(day));
	}	
	
	/**
	 * The three make*File methods build the same TransferFile, with url <userId>-<commentKey>,
	 * status CREATED and empty meta. They differ only in wrapper type and target slot: audio uses
	 * full, video original, image tablet. setAudioOrVideo and setPhotos read these same slots back
	 * from pulled comments.
	 */
	public static AudioFile makeAudioFile (String commentKey, byte [] data, int size) {
		
		AudioFile res = new AudioFile ();
		TransferFile tf = new TransferFile();
		tf.setOwnerType(TransferFile.OWNER_TYPE.CMP);
		tf.setStatus(FileStatus.CREATED);
		tf.setUrl(HotelInfoPreferences.getUserId() + "-" + commentKey);
		tf.setSize(size);
		tf.setData(data);
		tf.setMeta(new HashMap<>());
		
		Map<FileTarget, TransferFile> map = new HashMap<FileTarget, TransferFile>();
		map.put(FileTarget.full, tf);
		res.setFiles(map);
		
		return res;
		
	}
	
	public static VideoFile makeVideoFile (String commentKey, byte [] data, int size) {
		
		VideoFile res = new VideoFile ();
		TransferFile tf = new TransferFile();
		tf.setOwnerType(TransferFile.OWNER_TYPE.CMP);
		tf.setStatus(FileStatus.CREATED);
		tf.setUrl(HotelInfoPreferences.getUserId() + "-" + commentKey);
		tf.setSize(size);
		tf.setData(data);
		tf.setMeta(new HashMap<>());
		
		Map<FileTarget, TransferFile> map = new HashMap<FileTarget, TransferFile>();
		map.put(FileTarget.original, tf);
		res.setFiles(map);
		
		return res;
		
	}
	
	public static ImageFile makeImageFile (String commentKey, byte [] data, int size) {
		
		ImageFile res = new ImageFile ();
		TransferFile tf = new TransferFile();
		tf.setOwnerType(TransferFile.OWNER_TYPE.CMP);
		tf.setStatus(FileStatus.CREATED);
		tf.setUrl(HotelInfoPreferences.getUserId() + "-" + commentKey);
		tf.setSize(size);
		tf.setData(data);
		tf.setMeta(new HashMap<>());
		
		Map<FileTarget, TransferFile> map = new HashMap<FileTarget, TransferFile>();
		map.put(FileTarget.tablet, tf);
		res.setFiles(map);
		
		return res;
		
	}
	
	
	/**
	 * Mutable holder for a boolean that a callee can set and the caller read back.
	 */
	public static class BooleanWrapper {
		public boolean value;
		public BooleanWrapper (boolean value) {
			this.value = value;
		}
	}

	/**
	 * Runs one sync pass. The running flag in AppData, checked and set under this object's lock,
	 * keeps passes from overlapping. Local ids are read before the pull, so comments that arrive
	 * now are not pushed back in the same pass. Pulled changes are applied before anything is
	 * pushed. Then estimations, journal deletions, trackers and comment headers are pushed, in
	 * that order.
	 */
	private void interactWihSQLServer(long userDbTimeStamp) {

		// Without an instance the flag is cleared, so a later call can start a pass.
		if (instance == null) { AppData.getInstance().setUserPushPullViaRestRunning(false); return; }
		
		synchronized(this) {
			if (AppData.getInstance().isUserPushPullViaRestRunning())
				return;
			
	        AppData.getInstance().setUserPushPullViaRestRunning(true);
		}
		
		try {

			
			// Get local storage
			List <String> dbJournalsId   = new ArrayList<String>();
			List <String> dbTrackersIds = new ArrayList<String>();
			List <String> dbCommentsIds   = new ArrayList<String>();
			List <String> dbEstimationsIds   = new ArrayList<String>();
			
			
			CommentDB cdb = CommentDB.getInstance();
			if (CommentDB.isDBFileExist()) {
				
				// Runs once per instance and gives every stored journal the current user id before
				// upload.
				setUserIdsForNonAnonymous(cdb);
				
				dbEstimationsIds.addAll(cdb.getAllEstimationHeaderIds());
				
				dbJournalsId.addAll(cdb.getAllJournalIds());
				dbTrackersIds.addAll(cdb.getAllTrackerContainerIds());
				dbCommentsIds.addAll(cdb.getAllCommentHeaderIds());
			}

			ArrayList<Map<String,Object>> pulledDocs = new ArrayList<Map<String,Object>>();
			BooleanWrapper reachedPullPerDay = new BooleanWrapper(false);
			if (!reachedPullPerDay.value) pullObjectsFromSQLServer(pulledDocs);

			// Runs even when the pull failed. An empty pulledDocs makes updateDevice write back
			// userDbTimeStamp.
			updateDevice (pulledDocs, userDbTimeStamp, dbCommentsIds);
			
		    Iterator<String> iter = dbEstimationsIds.iterator();
		    while (iter.hasNext()) {
		    	String estimationDocId = iter.next();
		    	pushEstimationFromLiteBaseToSQLServer (estimationDocId); 
		    }
		    
		    iter = dbJournalsId.iterator();
		    while (iter.hasNext()) {
		    	String journalId = iter.next();
		    	deleteJournalOnSQLServerIfNeeded (journalId);
		    }


		    iter = dbTrackersIds.iterator();
		    while (iter.hasNext()) {
		    	String trackerContainerId = iter.next();
		    	pushTrackerFromLiteBaseToSQLServer (trackerContainerId);
		    }

		    // the push of the last header ends the run
		    int countHeaders=dbCommentsIds.size();
		    // i counts from 1, so last is true only for the final header. With three headers, the
		    // third push gets last = true.
		    int i=1;
			Iterator<String> it = dbCommentsIds.iterator();
			while (it.hasNext()) {
				String commentDocId = it.next();
				boolean last =(i==countHeaders);
			    pushCommentFromLiteBaseToSQLServer (commentDocId, last);
			    i++;
			}

			// With no headers no push ends the pass, so the flag is cleared here.
			if (dbCommentsIds.isEmpty())
				AppData.getInstance().setUserPushPullViaRestRunning(false);
			
		} 
		catch (Exception e) {
			// On failure the flag is cleared and the server stamp is set back to userDbTimeStamp,
			// the stamp this pass started with.
			AppData.getInstance().setUserPushPullViaRestRunning(false);
			AppPreferences.instance.setLastTimeStampFromServer(userDbTimeStamp);
			Logger2.error(TAG, "Exception!!!", e);
		}

	}

	
	/**
	 * Uploads one stored estimation as UserVotes unless its status is already Sync. It is marked
	 * Sync when the first UserVotes result with a status and no error comes back. An answer that
	 * parses as an integer becomes a rated vote, and any other answer a text vote: "4" gives rate
	 * 4 of type q, "quiet room" gives text of type t. A stay id that is not an integer skips the
	 * whole upload through the catch.
	 */
	private void pushEstimationFromLiteBaseToSQLServer(String estimationDocId) {
		
		try {
			ObjectEstimation ue = CommentDB.getInstance().getObjectEstimation(estimationDocId);
			
			String status = ue.getStatus();
			if (status != null && status.equals("Sync"))
				return;

			
			UserVotes vote = new UserVotes();
			vote.setUserId(ue.getUserId());
			vote.setObjectId(ue.getObjectId());
			vote.setUserStayId(Integer.valueOf(ue.getStayId()));
			vote.setObjectType (QR_OBJECT.hotel);
			vote.setDate(ue.getDate());
			Map<String, UserVote> map = new HashMap<String, UserVote>();
			Map<String, String> estim = ue.getEstimations();
			if (estim != null && !estim.isEmpty()) {
				Set<String> keys = estim.keySet();
				Iterator<String> it = keys.iterator();
				while (it.hasNext()) {
					String key = it.next();
					UserVote uv = new UserVote();
					uv.setQuestionId(key);
					String s = estim.get(key);
					try {
						Integer i = Integer.valueOf(s);
						uv.setRate(i);
						uv.setType(UserVote.VOTE_TYPE.q);
					}
					catch (NumberFormatException nfe) {
						uv.setText(s);
						uv.setType(UserVote.VOTE_TYPE.t);
					}
					map.put(key, uv);
				}
			}
			vote.setVotes(map);

			DataBox box = getDataBox (null, ObjRq.CMD.push, null, vote);
			HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
			ResponseData rd = HttpRequestHelper.sendPostRequest("https://app-server.example/rest/ds/putdata", box);
			if (rd == null) return;
			Map<String, Object> body = rd.getBody();
			if (body== null) return;
			if (body.get("dataBox") == null) return;
			String type;
			List<Map<String, Object>> oList = (List<Map<String, Object>>)((Map<String, Object>)body.get("dataBox")).get("objects");
			if (oList == null) return;
			for (int i=0; i<oList.size(); i++) {
				Map<String, Object> m = oList.get(i);
				if (m.get("status") == null) continue;
				if (m.get("error") == null) {
					if (m.get("type") == null) continue;
					type = (String)m.get("type");
					if (type.equals("UserVotes")) {
						// One success is enough, so the loop stops.
						CommentDB.getInstance().setEstimationStatus(estimationDocId, "Sync");
						break;
					}
				}
			}
			
		}
		catch (Exception e) {
			Logger2.error(TAG, "Exception!!!", e);
		}
		
	}

	
	
	/**
	 * Sends a delete for a journal the user deleted, rebuilding destination, day and device from
	 * the id journal_<dest>_<day>_<device>. The local row is removed only when the reply has a
	 * UserVotes, Comment or Journal result with a status, cmd push and no error. Otherwise it
	 * stays and the delete is sent again on the next pass.
	 */
	private void deleteJournalOnSQLServerIfNeeded(String journalDocId) {

		CommentDB cdb = CommentDB.getInstance();
		Journal journal = cdb.getJournal (journalDocId);
		if (journal == null)
			return;
		if (!journal.isDeletedByUser())
			return;
		
		try {
			String id = journal.getExtId();
			String [] arr = journalDocId.split("_");
			com.cyrotia.model.Journal j = new com.cyrotia.model.Journal();
			j.setId (id);
			j.setDestinationId (arr[1]);
			j.setDate (Long.parseLong(arr[2]));
			j.setDeviceCode(arr[3]);
			j.setHotelId(AppPreferences.instance.getHotelId());
			j.setTitle("title");
			j.setSubtitle("subtitle");
			j.setAccess(com.cyrotia.model.Journal.JACCESS.lnk);
			j.setUserId(journal.getUserId());
			

			DataBox box = getDataBox (j, ObjRq.CMD.del, null, null);
			HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
			ResponseData rd = HttpRequestHelper.sendPostRequest("https://app-server.example/rest/ds/putdata", box);
			if (rd == null) return;
			Map<String, Object> body = rd.getBody();
			if (body== null) return;
			if (body.get("dataBox") == null) return;
			String type;
			String cmd;
			List<Map<String, Object>> oList = (List<Map<String, Object>>)((Map<String, Object>)body.get("dataBox")).get("objects");
			if (oList == null) return;
			for (int i=0; i<oList.size(); i++) {
				Map<String, Object> m = oList.get(i);
				if (m.get("status") == null) continue;
				if (m.get("type") == null) continue;
				type = (String)m.get("type");
				if (type.equals("UserVotes") || type.equals("Comment") || type.equals("Journal")) {
					
					if (m.get("cmd") == null) continue;
					cmd = (String)m.get("cmd");
					if (cmd.equals("push")) {
						if (m.get("error") != null) continue;
						cdb.deleteJournal(journalDocId);
					}
				}
			}
			
		}
		catch (Exception e) {
			Logger2.error(TAG, "Exception!!!", e);
		}

		
		
	}

	/**
	 * Asks the server for USR-group changes since the stored stamp. Only results with a status and
	 * a type of UserVotes, Comment or Journal are kept in pulledDocs. The server's new stamp is
	 * stored only when something was kept: an Integer stamp is widened to Long, and a stamp of any
	 * other type is ignored.
	 */
	private void pullObjectsFromSQLServer(List<Map<String, Object>> pulledDocs) {
		
		try {
			
			ObjRq objRequest = new ObjRq ();
			objRequest.setCmd(ObjRq.CMD.pull);
			objRequest.setStamp(AppPreferences.instance.getLastTimeStamp());
			try {
				objRequest.setLang(Language.valueOf(AppPreferences.instance.getCurrentLanguage()));
			} catch (Exception e) {
				Logger2.error(TAG, "Could not set language " + AppPreferences.instance.getCurrentLanguage()+"Reset to English", e);
				objRequest.setLang(Language.en);
			}
			ObjGr gr = new ObjGr();
			gr.setGroup(ObjGr.GROUP.USR);
			List<ObjGr> lstGroups = new ArrayList<ObjGr>();
			lstGroups.add(gr);
			objRequest.setGroups(lstGroups);
			
			HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
			ResponseData rd = HttpRequestHelper.sendPostRequest("https://app-server.example/rest/ds/upd", objRequest);
			if (rd == null) return;
			Map<String, Object> body = rd.getBody();
			if (body== null) return;
			if (body.get("dataBox") == null) return;
			String type;
			Map<String, Object> dBox = (Map<String, Object>)body.get("dataBox");
			List<Map<String, Object>> oList = (List<Map<String, Object>>)dBox.get("objects");
			if (oList == null) return;
			Long stampTime = null;  
			for (int i=0; i<oList.size(); i++) {
				Map<String, Object> m = oList.get(i);
				type = (String)m.get("type");
				if (m.get("status") != null && type != null && (type.equals("UserVotes") || type.equals("Comment") || type.equals("Journal"))) {
					pulledDocs.add(m);
				}
			}
			
			if (!pulledDocs.isEmpty()) {
				Object stamp = dBox.get("stamp");
			    if (stamp instanceof Integer) {
			        stampTime = Long.valueOf(((Integer)stamp).intValue());
			    } else if (stamp instanceof Long) {
			        stampTime = (Long)stamp;
			    }
			    
			    if (stampTime != null)
			    	AppPreferences.instance.setLastTimeStampFromServer(stampTime);
			}

			
		} catch (Exception e) {
			Logger2.error(TAG, "Exception!!!", e);
		}
		
		
	}
	
	/**
	 * Sorts pulled documents by type and applies them. UserVotes count only when their parent is
	 * the current hotel, and each id only once. Journals are applied before comments, because a
	 * pulled comment finds its day through a local journal with the matching server id.
	 */
	private void updateDevice(List<Map<String, Object>> pulledDocs, long userDbTimeStamp, List<String> dbCommentsIds) {
		
		// Nothing was pulled, so the stored server stamp is set to userDbTimeStamp, the value the
		// pass started from.
		if (pulledDocs == null || pulledDocs.isEmpty()) {
			AppPreferences.instance.setLastTimeStampFromServer(userDbTimeStamp);
			return;
		}
		
		try {
			
			List<Map<String, Object>> listHotelEstimations = new ArrayList <Map<String,Object>>();
			List<Map<String, Object>> listJournals = new ArrayList <Map<String,Object>>();
			List<Map<String, Object>> listComments = new ArrayList <Map<String,Object>>();
			
			Iterator<Map<String, Object>> it = pulledDocs.iterator();
			String type;
			Set<String> ids = new HashSet<String>();
			while (it.hasNext()) {
				Map<String, Object> doc = it.next();
                
				type = (String)doc.get("type");
				
				if (type.equalsIgnoreCase("UserVotes")) {
					String pr = (String)doc.get("prnType");
					if (pr == null || !pr.equals("hotel"))
						continue;
					String pId = (String)doc.get("prnId");
					String id = (String)doc.get("id");
					if (pId != null && pId.equals(AppPreferences.instance.getHotelId())) {
						if (id != null && !ids.contains(id)) {
							listHotelEstimations.add((Map<String, Object>)doc.get("userVotes"));
							ids.add(id);
						}
					}
				}
				else if (type.equalsIgnoreCase("Journal")) {
					listJournals.add(doc);
				}
				else if (type.equalsIgnoreCase("Comment")) {
					listComments.add(doc);
				}
			}
			
			updateDeviceWithPulledHotelEstimation (listHotelEstimations, userDbTimeStamp);
			updateDeviceWithPulledJournals (listJournals, userDbTimeStamp);
			updateDeviceWithPulledComments (listComments, userDbTimeStamp, dbCommentsIds);
		}
    	catch(Exception e){
    		AppPreferences.instance.setLastTimeStampFromServer(userDbTimeStamp);
			Logger2.error(TAG, "Exception!!!", e);
		}
		
	}
	
	
	
	
	/**
	 * Stores pulled hotel ratings for the current stay as estimations with status Sync, so the
	 * next push does not send them back. A type q vote keeps its rate as text, so rate 5 becomes
	 * "5". A type t vote keeps its text, or "" when blank, and other types are dropped. The date
	 * is the document's dt, Integer or Long, or now if absent. Documents for another stay or with
	 * no votes are skipped.
	 */
	private void updateDeviceWithPulledHotelEstimation (List<Map<String, Object>> pulledEstimationDocs, long userDbTimeStamp) {
			
			try {
				Iterator<Map<String, Object>> it = pulledEstimationDocs.iterator();
				while (it.hasNext()) {
					Map<String, Object> estimationMap = it.next();
	
					Integer userStayId = (Integer)estimationMap.get("userStayId"); // ==== stayId
					String objectId = (String)estimationMap.get("objectId");
					String userId = (String)estimationMap.get("userId");
					
					if (userStayId == null || !userStayId.toString().equals(AppPreferences.instance.getStayId()))
	
						continue;
					
					Map<String, Object> votes = (Map<String, Object>)estimationMap.get("votes");
					if (votes == null || votes.isEmpty())
						continue;
					
					
					try {
						ObjectEstimation estimation = new ObjectEstimation();
						estimation.setObjectId(objectId);
						estimation.setStayId(userStayId.toString());
						estimation.setStatus("Sync");
						estimation.setUserId(userId);
						
						Long date = new Date().getTime();
						Object d = estimationMap.get("dt");
					    if (d != null) {
					    	if (d instanceof Integer)
					    		date = Long.valueOf(((Integer)d).intValue());
					    	else if (d instanceof Long)
					    		date = (Long)d;
					    }
						estimation.setDate(date);
						
						Set<Map.Entry<String, Object>> set = votes.entrySet();
						Iterator<Map.Entry<String, Object>> it1 = set.iterator();
						while (it1.hasNext()) {
							Map.Entry<String, Object> entry = it1.next();
							String key = entry.getKey();
							Map<String, Object> value = (Map<String, Object>)entry.getValue();
							String type = (String)value.get("type");
							if ("q".equals(type)) {
								estimation.getEstimations().put (key, "" + (Integer)value.get("rate"));
							}
							else {
								if ("t".equals(type)) {
									String text = (String)value.get("text");
									if (text == null || text.trim().isEmpty()) {
										estimation.getEstimations().put (key, "");
									}
									else {
										estimation.getEstimations().put (key, text);
									}
									
								}
							}
						}
						
						saveObjectEstimationAsIs (estimation);
					}
					catch (Exception e1) {
						AppPreferences.instance.setLastTimeStampFromServer(userDbTimeStamp);
			    		Logger2.error(TAG, "Exception!!!", e1);
					}
					
					
				}
			
			}
	    	catch(Exception e){
	    		AppPreferences.instance.setLastTimeStampFromServer(userDbTimeStamp);
				Logger2.error(TAG, "Exception!!!", e);
			}
			
	}
	
	
	/**
	 * Applies pulled journals. Status 3 means the server deleted the journal. The local journal
	 * with that server id then loses its day's comments from the same device, their files, its
	 * tracker container and its date-cache entry, and the day enters the deleted cache. Any other
	 * status stores the journal as synced under journal_<dest>_<day>_<device>, with the day
	 * normalized by getDateInUTC, and writes its tracker points.
	 */
	private void updateDeviceWithPulledJournals (List<Map<String, Object>> pulledJournalDocs, long userDbTimeStamp) {
		
		try {
			CommentDB cdb = CommentDB.getInstance();
			Iterator<Map<String, Object>> it = pulledJournalDocs.iterator();
			while (it.hasNext()) {
				Map<String, Object> journalMap = it.next();

				// a document without id or status stops the whole update
				String id = (String)journalMap.get("id");
				int status = (Integer)journalMap.get("status");

				try {

					// Server status 3 marks a deleted object, here and in
					// updateDeviceWithPulledComments alike.
					if (status == 3) {
						List<String> dbJournalsId = cdb.getAllJournalIds();
						Iterator<String> it1 = dbJournalsId.iterator();
						while (it1.hasNext()) {
							String id1 = it1.next();
							Journal journalInDb = cdb.getJournal(id1);
							if (journalInDb == null)
								continue;
							if (journalInDb.getExtId() == null)
								continue;
							if (journalInDb.getExtId().equals(id)) {
								
								String[] arr = id1.split("_");
								// A local journal id has four parts. An id whose parts contain
								// extra underscores is skipped here.
								if (arr.length != 4)
									continue;
								
								String destId = arr[1];
								String date   = arr[2];
								String device = arr[3];
								Set<String> filenames = new HashSet<String>();
								Map<String, CommentMimeType> itemsFound = new HashMap<String, CommentMimeType>();
								
								List<com.cyrotia.audioguide.data.couch.data.Comment> cList = cdb.getAllCommentsForHeader(destId + "_" + date);
								for (com.cyrotia.audioguide.data.couch.data.Comment c1 : cList) {
									if (c1.getDeviceId().equals(device)) {
										itemsFound.put (c1.getId(), c1.getMimeType());
										if (c1.getFileName() != null)
											filenames.add (c1.getFileName());
									}
								}
								cdb.deleteCommentItems(itemsFound.keySet());
								List<String> lst = cdb.getAllCommentIdsForHeader(destId + "_" + date);
								if (lst.isEmpty()) {
									cdb.deleteCommentHeaderAndAllItsItems(destId + "_" + date);
								}
								
								Set<String> set = itemsFound.keySet();
								Iterator<String> it2 = set.iterator();
								while (it2.hasNext()) {
									String itemId = it2.next();
									try {
										if (itemsFound.get(itemId) != null) {
											if (itemsFound.get(itemId) == CommentMimeType.PHOTO) {
												String thumbFileName = itemId + "-tablet.jpg";
												File file = new File(COMMENTS_FOLDER, thumbFileName);
												if (file.exists())
													file.delete();
												
												thumbFileName = itemId + "-mobile.jpg";
												file = new File(COMMENTS_FOLDER, thumbFileName);
												if (file.exists())
													file.delete();

												thumbFileName = itemId + "-thumb.jpg";
												file = new File(COMMENTS_FOLDER, thumbFileName);
												if (file.exists())
													file.delete();
											}
											else {
												String videoFileName = itemId + ".mp4";
												File file = new File(COMMENTS_FOLDER, videoFileName);
												if (file.exists()) {
													file.delete();
												}
											}
										}
									}
									catch (Exception e) {
										Logger2.error(TAG, "Exception!!!", e);
									}
								}

								Iterator<String> names = filenames.iterator();
								while (names.hasNext()) {
									String name = names.next();
									try {
										File file = new File (name);
										if (file.exists())
											file.delete();
									}
									catch (Exception e) {
										Logger2.error(TAG, "Exception!!!", e);
									}
								}
								// the "this day" map filter no longer applies to a deleted day
								if ((AppData.getInstance().getMapFilter()!=null) && (isDayToday(Long.parseLong(date)))){
									FilterItem f = new FilterItem();
									f.setKey("userThisDayComments");
									if (AppData.getInstance().getMapFilter().contains(f)) {
										AppData.getInstance().getMapFilter().remove(f);
									}
								}	

								cdb.deleteTrackerContainer("tracker_" + destId + "_" + date + "_" + device);
								cdb.deleteJournal(id1);
								
								removeDateFromCache (Long.parseLong(date), device, destId);
								addDateToDeletedCache (Long.parseLong(date), device, destId);

								// The scan stops at the first journal with this server id.
								break;
							}
						}
						
					} 
					else {
						Map<String, Object> journal = (Map<String, Object>)journalMap.get("journal");

						if (journal == null)
							continue;
						
						String destId = (String) journal.get("destinationId");
						String device = (String) journal.get("deviceCode");
						Object dt = journal.get("date");
					    // The journal's raw date, Integer or Long, is normalized to the day key.
					    // Both the journal id and the container id use it, so they match the ids
					    // saveTracker builds for that day.
					    Long date = getDateInUTC(dt instanceof Integer ? (long) ((Integer)dt).intValue() :
					           dt instanceof Long ? (Long)dt : null);

					    Journal j = new Journal();
						j.setId("journal_" + destId + "_" + date + "_" + device);
						j.setDeletedByUser(false);
						j.setExtId (id);
						j.setUserId((String) journal.get("userId"));
						j.setDestinationId (destId);
						j.setObjectId((String) journal.get("hotelId"));
						j.setDeviceId(device);
						j.setDate(date);
						j.setSync(true);
						cdb.insertOrUpdateJournal(j);
						
						Map<String, Tracker> trackers = new HashMap<String, Tracker>();
						List<Map<String, Object>> lstTrackers = (List<Map<String, Object>>)journal.get("trackersList");
						for (Map<String, Object> m : lstTrackers) {

							dt = m.get("time");
							Long tm = dt instanceof Integer ? Long.valueOf(((Integer)dt).intValue()) :
						           dt instanceof Long ? (Long)dt : null;

							Tracker t = new Tracker();
							t.setTime(tm);
							t.setLat ((Double)m.get("lat"));
							t.setLng ((Double)m.get("lng"));
							if (m.get("type") == null) {
								t.setType(null);
							}
							else {
								t.setType(Tracker.TYPE.valueOf((String)m.get("type")));
							}
							
							// Points are keyed by their time as text. Two points with the same
							// time keep the later one.
							trackers.put(String.valueOf(t.getTime()), t);
						}
						// Container and journal share <dest>_<day>_<device>, and the container is
						// flagged "true", so it is not pushed back.
						cdb.insertOrUpdateTrackerContainerWithTracks("tracker_" + destId + "_" + date + "_" + device, device, "journal_" + destId + "_" + date + "_" + device, "true", trackers);
						addDateToCache (date, device, destId);
						removeDateFromDeletedCache (date, device, destId);

					}

				}
				catch (Exception e) {
					AppPreferences.instance.setLastTimeStampFromServer(userDbTimeStamp);
					Logger2.error(TAG, "Exception!!!", e);
				}
			}
		}
    	catch(Exception e){
    		AppPreferences.instance.setLastTimeStampFromServer(userDbTimeStamp);
			Logger2.error(TAG, "Exception!!!", e);
		}
		
	}


	
	
	/**
	 * Applies pulled comments while holding the semaphore for the whole batch. Status 3 deletes
	 * the first local comment with that server id: cached files, item, and header if emptied, and
	 * its id joins AppData's minus list. Other statuses insert a new synced comment under its
	 * journal's day header and download its media. A comment whose server id is already stored, or
	 * whose journal is unknown or deleted, is skipped. A failed download sets the stamp back to
	 * userDbTimeStamp.
	 */
	private void updateDeviceWithPulledComments (List<Map<String, Object>> pulledCommentDocs, long userDbTimeStamp, List<String> dbCommentsIds) {
		
    	try {
			
    		semaphore.acquire();

			Map<String, Journal> mapHeaders = new HashMap<String, Journal>();
        	
    		CommentDB cdb = CommentDB.getInstance();
    			
    		Iterator<Map<String, Object>> it = pulledCommentDocs.iterator();
			while (it.hasNext()) {
				
				Map<String, Object> doc = it.next();
				
				try {
					boolean result = true;
					
					String id = (String)doc.get("id");
					int status = (Integer)doc.get("status");
					if (status == 3) {
						
						// only the first comment with this ext id is removed
						boolean deleted = false;
						// dbCommentsIds holds the headers read before the pull, so headers created
						// in this batch are not searched.
						Iterator<String> it1 = dbCommentsIds.iterator();
						while (it1.hasNext()) {
							String docHeaderId = it1.next();
							if (deleted)
								break;
							
							List <com.cyrotia.audioguide.data.couch.data.Comment> clist = cdb.getAllCommentsForHeader(docHeaderId);
							// An empty header met on the way is removed as a side effect.
							if (clist.isEmpty()) {
								cdb.deleteCommentHeaderAndAllItsItems(docHeaderId);
								continue;
							}
							
		                    Map<String, CommentMimeType> commentIds = new HashMap<String, CommentMimeType> ();
							for (com.cyrotia.audioguide.data.couch.data.Comment gComment : clist) {
								String commentKey = gComment.getId(); // time stamp
								String commentGUID = gComment.getExtId();
		                        if (commentGUID != null && commentGUID.equals(id)) {
		                        	commentIds.put(commentKey, gComment.getMimeType());
		                        	// The deleted comment's id goes to the minus list when it
		                        	// appears among the current destination's POIs or in AppData's
		                        	// temporary plus list.
		                        	List <PoiItem> pitems1  = getAllUserAGPoiForCurrentDestination ();
									for (PoiItem item1 : pitems1) {
										if (item1.getId().equals(commentKey)) {
											if (!AppData.getInstance().getUserPOIsMinusTemporal().contains(item1.getId())) {
												AppData.getInstance().getUserPOIsMinusTemporal().add (item1.getId());
											}
											break;
										}
									}
			
									pitems1  = AppData.getInstance().getUserPOIsPlusTemporal ();
									for (PoiItem item1 : pitems1) {
										if (item1.getId().equals(commentKey)) {
											if (!AppData.getInstance().getUserPOIsMinusTemporal().contains(item1.getId())) {
												AppData.getInstance().getUserPOIsMinusTemporal().add (item1.getId());
											}
											break;
										}
									}
									// The comment key is a timestamp, so getDateInUTC gives its
									// day, and only today's filter is changed. Example: if today's
									// filter holds ids 100 and 200 and 200 is deleted, the filter
									// keeps 100. If 200 was the only id, the filter item is
									// removed.
									long date = getDateInUTC(Long.parseLong(commentKey));
									if  ((AppData.getInstance().getMapFilter()!=null) && (isDayToday(date))) {
										FilterItem f = new FilterItem();
										f.setKey("userThisDayComments");
										List <String> ids2 = UserDb.getInstance (AGApplication.getContext ()).getCommentIdsByDate(date);
										ids2.remove(commentKey);
										if (AppData.getInstance().getMapFilter().contains(f)) {
											if (ids2 != null && !ids2.isEmpty()) {
												AppData.getInstance().getMapFilter().get(AppData.getInstance().getMapFilter().indexOf(f)).ids.remove(commentKey);
											}
											else {
												AppData.getInstance().getMapFilter().remove(f);
											}
										}
									}
									deleted = true;
									break;
		                        }
							}
		                    
		                    // delete all cached photo, audio or video files
		                    Set<String> keys = commentIds.keySet();
		                    Iterator<String> ksIt = keys.iterator();
		                    while (ksIt.hasNext()) {
		                    	String k = ksIt.next();
		                    	try {
		                    		if (commentIds.get(k) != null) {
			                    		if (commentIds.get(k) == CommentMimeType.PHOTO) {
											String thumbFileName = k + "-tablet.jpg";
											File file = new File(COMMENTS_FOLDER, thumbFileName);
											if (file.exists())
												file.delete();
											
											thumbFileName = k + "-mobile.jpg";
											file = new File(COMMENTS_FOLDER, thumbFileName);
											if (file.exists())
												file.delete();

											thumbFileName = k + "-thumb.jpg";
											file = new File(COMMENTS_FOLDER, thumbFileName);
											if (file.exists())
												file.delete();
			                    		}
			                    		else {
											String videoFileName = k + ".mp4";
											File file = new File(COMMENTS_FOLDER, videoFileName);
											if (file.exists()) {
												file.delete();
											}
			                    		}
		                    		}
		                    	}
		                    	catch (Exception e) {
		                    	}
		                    }

		                    cdb.deleteCommentItems(commentIds.keySet());
		                    
							// The header is removed once it has no items left.
							if (cdb.getItemsNbrForHeader(docHeaderId) == 0L) {
								cdb.deleteCommentHeaderAndAllItsItems(docHeaderId);
							}
						}
						
					}
					else {
						
						Map<String, Object> comment = (Map<String, Object>)doc.get("comment");
						if (comment == null)
							continue;
						
						String journalId = (String)comment.get("journalId");
						Journal journal = null;
						// Journals are matched by server id through a scan of all local journals.
						// Found ones are cached in mapHeaders for the rest of the batch, and
						// misses are scanned again each time.
						if (!mapHeaders.containsKey(journalId)) {
							List<String> lst = cdb.getAllJournalIds();
							Iterator<String> it1 = lst.iterator();
							while (it1.hasNext()) {
								Journal j = cdb.getJournal(it1.next());
								String extId = j.getExtId();
								if (extId != null && extId.equals(journalId)) {
									mapHeaders.put (journalId, j);
									journal = j;
									break;
								}
							}
						}
						else {
							journal = mapHeaders.get(journalId);
						}
						
						if (journal == null)
							continue;
						
						if (journal.isDeletedByUser())
							continue;
						
						String deviceId = journal.getDeviceId();
						String destId = journal.getDestinationId();
						// The day header is <dest>_<journal day>, so the comment joins its
						// journal's day even if its own date falls on another day.
						String docId = destId + "_" + journal.getDate();
	
	
						Map<String, Object> map = new HashMap<String, Object> ();
						map.put("deviceId", deviceId);
						map.put("extId", id);
						map.put("journalId", journal.getId());
						map.put("sync", Boolean.TRUE);
						map.put("isDeletedByUser", Boolean.FALSE);
						
						Map<String, Object> location = (Map<String, Object>)comment.get("location");
						map.put("lng", (Double)location.get("lng"));
						map.put("lat", (Double)location.get("lat"));
	
						
						Object dt = comment.get("date");
					    Long date = dt instanceof Integer ? Long.valueOf(((Integer)dt).intValue()) :
					           dt instanceof Long ? (Long)dt : null;
						map.put("time", date);
						
						
						// Server type names map to local mime types. A poi comment stores the
						// string "POI" and the POI id instead, and an unknown type leaves type
						// unset.
						String commentType = (String)comment.get("type");
						if (commentType.equals("photo"))
							map.put("type", CommentMimeType.PHOTO);
						else if (commentType.equals("audio"))
							map.put("type", CommentMimeType.AUDIO);
						else if (commentType.equals("video"))
							map.put("type", CommentMimeType.VIDEO);
						else if (commentType.equals("poi")) {
							map.put("type", "POI");
							map.put("objectId", (String)comment.get("poiId"));
						}
						
						// For an existing header, the item is added only when no item with this
						// server id exists, and a null sync value is passed. A new header is
						// created with sync "true".
						if (cdb.isCommentHeaderExist(docId)) {
							if (!cdb.isCommentItemWithThisExtIdExist(id)) {
								cdb.insertOrUpdateCommentHeaderAndItem(docId, null, 
										CommentHelper.readComment(map, HotelInfoPreferences.getUserId()));
								
								//downloading binaries
								if (commentType.equals("photo")) {
									result = setPhotos (comment, date, deviceId, destId, map, HotelInfoPreferences.getUserId());
								}
								else if (commentType.equals("audio") || commentType.equals("video")) {
									result = setAudioOrVideo (comment, date, commentType, deviceId, destId, map, HotelInfoPreferences.getUserId());
								}
								//POI is always Sync
								else if (commentType.equals("poi")) {
									// POI comments have no media, so only the date caches change.
									addDateToCache (getDateInUTC (date), deviceId, destId);
									removeDateFromDeletedCache (getDateInUTC (date), deviceId, destId);
								}
								
								if (!result) {
									AppPreferences.getInstance().setLastTimeStampFromServer(userDbTimeStamp);
								}
							}
							else {
								continue;
							}
						}
						else {
							cdb.insertOrUpdateCommentHeaderAndItem(docId, "true", 
									CommentHelper.readComment(map, HotelInfoPreferences.getUserId()));
							
							//downloading binaries
							if (commentType.equals("photo")) {
								result = setPhotos (comment, date, deviceId, destId, map, HotelInfoPreferences.getUserId());
							}
							else if (commentType.equals("audio") || commentType.equals("video")) {
								result = setAudioOrVideo (comment, date, commentType, deviceId, destId, map, HotelInfoPreferences.getUserId());
							}
							else if (commentType.equals("poi")) {
								addDateToCache (getDateInUTC (date), deviceId, destId);
								removeDateFromDeletedCache (getDateInUTC (date), deviceId, destId);
							}

							if (!result) {
								AppPreferences.getInstance().setLastTimeStampFromServer(userDbTimeStamp);
							}
						}
					}
					
				}
				catch (Exception e) {
					AppPreferences.getInstance().setLastTimeStampFromServer(userDbTimeStamp);
					Logger2.error(TAG, "Exception!!!", e);
				}
				
			}
    		
			
    	}
    	catch(Exception e){
    		AppPreferences.getInstance().setLastTimeStampFromServer(userDbTimeStamp);
			Logger2.error(TAG, "Exception!!!", e);
		}
		finally {
			semaphore.release();
		}
		
	}
	
	
	
    private static final int pictureResolution = 1000;
	/**
	 * Downloads the tablet image of a pulled photo comment and stores three JPEG sizes named by
	 * the comment's time. It then updates the date caches and adds a comment tracker point. The
	 * long side becomes 1000, 500 and 200 pixels: a 3000×4000 portrait gives 750×1000, 375×500 and
	 * 150×200, and a 4000×3000 landscape the swapped sizes. A failed size sets the result to false
	 * while the others are still tried. An image that cannot be decoded returns false at once.
	 */
	private boolean setPhotos (Map<String, Object> comment, Long date, String deviceId, String destId, Map<String, Object> map, String userId) {
		
		boolean result = true;

		FileInputStream fis1 = null;
		FileInputStream fis2 = null;
		FileInputStream fis3 = null;

		String webUrl = "https://app-server.example/rest/media/pri/";
		
		try {
			
			Map<String, Object> photo = (Map<String, Object>)comment.get("photo");
			Map<String, Object> files = (Map<String, Object>)photo.get("files");
			Map<String, Object> file = (Map<String, Object>)files.get("tablet");
			String url = (String)file.get("url");

			HttpClient httpClient = new DefaultHttpClient();
			String absoluteWebUrl = webUrl + url;
			HttpGet get = new HttpGet (absoluteWebUrl);
			InputStream in = httpClient.execute(get).getEntity().getContent();
			Bitmap b = BitmapFactory.decodeStream(in);
			if (b == null) {
				in.close();
				return false;
			}
			
			String fullstoragePath = AppState.getStoragePath() + File.separator + "comments";
			GeneralUtils.ensureDirectory(fullstoragePath);
			
			int x = b.getWidth();
			int y = b.getHeight();
			
			float ratio = 1.0f;	
			// The ratio is height over width. A zero width keeps 1.0 instead of an infinite ratio.
			if (x != 0) ratio = (float)y/(float)x;
			
			int[] sizes = new int [6];
			// sizes holds height and width pairs: tablet at 0 and 1, mobile at 2 and 3, thumb at 4
			// and 5. createScaledBitmap takes the width first, hence sizes[1] before sizes[0]. A
			// square image takes the landscape branch and gives 1000×1000.
			if (y > x) {//portrait
				sizes [0] = pictureResolution;
				sizes [1] = (int) (((float) pictureResolution) / ratio);
				sizes [2] = (int) (((float) pictureResolution / 2));
				sizes [3] = (int) (((float) pictureResolution / 2) / ratio);
				sizes [4] = (int) (((float) pictureResolution / 5));
				sizes [5] = (int) (((float) pictureResolution / 5) / ratio);
			} else {//landscape
				sizes [0] = (int) (((float) pictureResolution) * ratio);
				sizes [1] = pictureResolution;
				sizes [2] = (int) (((float) pictureResolution / 2) * ratio);
				sizes [3] = (int) (((float) pictureResolution / 2));
				sizes [4] = (int) (((float) pictureResolution / 5) * ratio);
				sizes [5] = (int) (((float) pictureResolution / 5));
			}
			
			Bitmap s0 = null;
			OutputStream bmpStream = null;
			try {
				s0 = Bitmap.createScaledBitmap(b, sizes[1], sizes[0], true);
				File tabletFile = new File (fullstoragePath, date + "-tablet.jpg");
				bmpStream = new FileOutputStream(tabletFile);
				s0.compress(Bitmap.CompressFormat.JPEG, 100, bmpStream);
				bmpStream.flush();
				bmpStream.close();
				fis1 = new FileInputStream(tabletFile);
			} catch (Exception e) {
				if(s0 != null)
					s0.recycle();
				if(bmpStream != null)
					bmpStream.close();
				result=false;
			}
			
			Bitmap s = null;
			try {
				s = Bitmap.createScaledBitmap(b, sizes[3], sizes[2], true);
				File f = new File (fullstoragePath, date + "-mobile.jpg");
				bmpStream = new FileOutputStream (f);
				s.compress(Bitmap.CompressFormat.JPEG, 100, bmpStream);
				bmpStream.flush();
				bmpStream.close();
				fis2 = new FileInputStream(f);
			} catch (Exception e) {
				if(s != null)
					s.recycle();
				if(bmpStream != null)
					bmpStream.close();
				result=false;
			}

			Bitmap t = null;
			try {
				t = Bitmap.createScaledBitmap(b, sizes[5], sizes[4], true);
				File fth = new File (fullstoragePath, date + "-thumb.jpg");
				bmpStream = new FileOutputStream (fth);
				t.compress(Bitmap.CompressFormat.JPEG, 100, bmpStream);
				bmpStream.flush();
				bmpStream.close();
				fis3 = new FileInputStream(fth);
			} catch (Exception e) {
				if(t != null)
					t.recycle();
				if(bmpStream != null)
					bmpStream.close();
				result=false;
			}

			// The source and every scaled bitmap are recycled only after all three files are
			// written.
			in.close();
			b.recycle();
			if(s0 != null)
				s0.recycle();
			if(s != null)
				s.recycle();
			if(t != null)
				t.recycle();
				
			// The comment is read back from the map that was stored, to get the id and location
			// for the tracker point.
			com.cyrotia.audioguide.data.couch.data.Comment savedComment = CommentHelper.readComment(map, userId);
			
			if (savedComment != null) {
				addDateToCache (getDateInUTC (date), deviceId, destId);
				removeDateFromDeletedCache (getDateInUTC (date), deviceId, destId);
				// The point has type comment, so it does not open a new track when none is
				// running.
				saveTracker(date, savedComment.getLocation().getLat(), savedComment.getLocation().getLng(), Tracker.TYPE.comment, deviceId, destId, savedComment.getId(), false);
			}
			else {
				result = false;
			}

		} catch (Exception e) {
			Logger2.error(TAG, "Exception!!!", e);
			result=false;
		} finally {
			if (fis1 != null) {
				try {
					fis1.close();
				} catch (IOException e) {
					Logger2.error(TAG, "saveComment: Exception catched", e);
				}
			}
			if (fis2 != null) {
				try {
					fis2.close();
				} catch (IOException e) {
					Logger2.error(TAG, "saveComment: Exception catched", e);
				}
			}
			if (fis3 != null) {
				try {
					fis3.close();
				} catch (IOException e) {
					Logger2.error(TAG, "saveComment: Exception catched", e);
				}
			}
		}
		
		return result;
	}

	
	/**
	 * Downloads a pulled audio or video file, taking files.full for audio and files.original for
	 * video, and copies it to <time>.mp4 in the comments folder. Audio also gets the .mp4 name,
	 * which is what the cache checks look for on every non-photo type. Returns true only when the
	 * copy succeeds and the comment can be read back; the date caches and a comment tracker point
	 * are updated before that.
	 */
	private boolean setAudioOrVideo(Map<String, Object> comment, Long date, String commentType, String deviceId, String destId, Map<String, Object> map, String userId) {
		
		boolean result = false;
		InputStream fis = null;
		
		try {
			
			Map<String, Object> audioVideo = null;
			if (commentType.equals("audio"))
				audioVideo = (Map<String, Object>)comment.get("audio");
			else if (commentType.equals("video"))
				audioVideo = (Map<String, Object>)comment.get("video");
			
			Map<String, Object> files = (Map<String, Object>)audioVideo.get("files");
			
			Map<String, Object> file = null;
			if (commentType.equals("audio"))
				file = (Map<String, Object>)files.get("full");
			else if (commentType.equals("video"))
				file = (Map<String, Object>)files.get("original");
			
			
			String audioVideoUrl = (String)file.get("url");

			HttpClient httpClient = new DefaultHttpClient();
			String absoluteWebUrl = "https://app-server.example/rest/media/pri/" + audioVideoUrl;
			HttpGet get = new HttpGet (absoluteWebUrl);
			fis = httpClient.execute(get).getEntity().getContent();
			if (fis == null)
				return false;

			String storageFolder = AppState.getStoragePath() + File.separator + "comments";
			GeneralUtils.ensureDirectory(storageFolder);
			String res = storageFolder + File.separator + date + ".mp4";
        	// copyLarge streams the body into the file without holding it in memory, and
        	// try-with-resources closes the file even when the copy throws.
        	try (FileOutputStream out = new FileOutputStream (res)) {
        		IOUtils.copyLarge(fis, out);
        	}
        	
        	// Opening the written file again throws if it cannot be read, which leads to the
        	// failure path.
        	new FileInputStream(res).close();

        	com.cyrotia.audioguide.data.couch.data.Comment savedComment = CommentHelper.readComment(map, userId);

			if (savedComment != null) {
				addDateToCache (getDateInUTC (date), deviceId, destId);
				removeDateFromDeletedCache (getDateInUTC (date), deviceId, destId);
				saveTracker(date, savedComment.getLocation().getLat(), savedComment.getLocation().getLng(), Tracker.TYPE.comment, deviceId, destId, savedComment.getId(), false);
				result = true;
			}
        	
		} catch (Exception e) {
			Logger2.error(TAG, "Exception!!!", e);
			result=false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Clears the remembered last point, so the next saveTracker call starts a new track.
	 */
	public static void resetTracker() {
		lastTracker = null;
	}
	
	/**
	 * Adds one point to the day's tracker container for a destination and device, creating or
	 * undeleting the day's journal and registering the date. A plain point (type null) closer than
	 * 3 to the last point by GeoUtils.distance only moves that point's end time in memory and
	 * stores nothing. The first point of a track gets type start. A poi or other typed point that
	 * arrives with no track first stores a start point at the same place and time.
	 */
	public void saveTracker(long time, double lat, double lng, Tracker.TYPE type, String deviceId,
			String destinationId, String commentId, boolean force) {
		
		if (type == null && checkLastTrackerDistance (lat, lng, lastTracker)) {
			lastTracker.setEnd(time);
			return;
		}

		try {
			
			// a comment does not open a track on its own
			if (lastTracker == null && type != null && type != Tracker.TYPE.comment) {
				// Recursive call with type null. Since lastTracker is null, it stores a start
				// point and sets lastTracker before this call goes on.
				saveTracker (time, lat, lng, null, deviceId, destinationId, commentId, false);
			}
			
			if (lastTracker == null && type == null) {
				type = Tracker.TYPE.start;
			}
			
			
			// The container id uses the day key, so all points of one local day share
			// tracker_<dest>_<day>_<device>.
			long date = getDateInUTC(time);
			Tracker tr = new Tracker();
			tr.setTime(time);
			tr.setLat (lat);
			tr.setLng (lng);
			tr.setType(type);
			tr.setObjectId(commentId);
			
			if (deviceId == null) {
				deviceId = AppState.instance.getAndroidId();
			}
			
			if (destinationId == null) {
				destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
			}

			String containerId = "tracker_" + destinationId + "_" + String.valueOf(date) + "_" + deviceId;
			Map<String, Tracker> map = new HashMap<String, Tracker>();
			// The container is written with sync "false", so the next pass pushes the day again.
			map.put (String.valueOf(tr.getTime()), tr);

			String journalId = "journal_" + destinationId + "_" + String.valueOf(date) + "_" + deviceId;
			Journal j1 = CommentDB.getInstance().getJournal(journalId);
			if (j1 != null) {
				// Recording on a day the user deleted brings its journal back.
				if (j1.isDeletedByUser()) {
					j1.setDeletedByUser(false);
					CommentDB.getInstance().insertOrUpdateJournal(j1);
				}
			}
			else {
				createJournal (destinationId, date, deviceId);
			}
			
			CommentDB.getInstance().insertOrUpdateTrackerContainerWithTracks(containerId, deviceId, journalId, "false", map);

			// Set only after the write succeeded. If the write throws, the previous last point
			// stays.
			UserDb.lastTracker = tr;
			
			// A null deviceId here registers the date under this device's android id.
			addDateToCache (date, null, destinationId);
			removeDateFromDeletedCache (date, null, destinationId);

			
		} catch (Exception e) {
			Logger2.error(TAG, "Exception!!!", e);
		}
	}
	
	/**
	 * Creates an unsynced, undeleted journal row journal_<dest>_<day>_<device> for the current
	 * user and hotel. Its server id is a hash of user, device and day plus random characters, so
	 * each call makes a different one.
	 */
	private void createJournal (String destId, long date, String deviceId) {
		try {
			String journalId = "journal_" + destId + "_" + date + "_" + deviceId;
			String extId = getRandomStrUsuallyBasedOnMD5Hash(HotelInfoPreferences.getUserId() + "_" + deviceId + "_" + date);
			CommentDB.getInstance().insertOrUpdateJournal(journalId, extId, HotelInfoPreferences.getUserId(), destId, AppPreferences.instance.getHotelId(), deviceId, String.valueOf(date), "false", "false");
		}
		catch (Exception e) {
			Logger2.error(TAG, "Exception!!!", e);
		}
	}
	
	/**
	 * Date caches work as follows. A container <dest>_<device> holds one row <dest>_<device>_<day>
	 * for each day with content, and the deleted-days cache uses the same ids. A null device or
	 * destination means this device and the current destination.
	 */
	private void addDateToCache (long date, String deviceId, String destinationId) {
		try {
			
			CommentDB cdb = CommentDB.getInstance();
			if (deviceId == null)
				deviceId = AppState.instance.getAndroidId();
			if (destinationId == null)
				destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
			String containerId = destinationId + "_" + deviceId;
			cdb.insertDatesContainerIfNotExist(containerId, destinationId, deviceId, "");
			cdb.insertDateIfNotExist(containerId + "_" + date, containerId, String.valueOf(date));
			
		}
		catch (Exception e) {
			Logger2.error(TAG, "Exception!!!", e);
		}
	}
	
	private void removeDateFromCache (long date, String deviceId, String destinationId) {
		try {
			
			CommentDB cdb = CommentDB.getInstance();
			if (deviceId == null)
				deviceId = AppState.instance.getAndroidId();
			if (destinationId == null)
				destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
			String containerId = destinationId + "_" + deviceId;
			cdb.deleteDate(containerId + "_" + date);
			
		}
		catch (Exception e) {
			Logger2.error(TAG, "Exception!!!", e);
		}
	}
	
	private void removeDateFromDeletedCache (long date, String deviceId, String destinationId) {
		try {
			
			CommentDB cdb = CommentDB.getInstance();
			if (deviceId == null)
				deviceId = AppState.instance.getAndroidId();
			if (destinationId == null)
				destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
			String containerId = destinationId + "_" + deviceId;
			cdb.deleteDateDeleted(containerId + "_" + date);
			
		}
		catch (Exception e) {
			Logger2.error(TAG, "Exception!!!", e);
		}
	}
	
	
	public void addDateToDeletedCache (long date, String deviceId, String destinationId) {
		try {
			
			CommentDB cdb = CommentDB.getInstance();
			if (deviceId == null)
				deviceId = AppState.instance.getAndroidId();
			if (destinationId == null)
				destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
			String containerId = destinationId + "_" + deviceId;
			cdb.insertDatesDeletedContainerIfNotExist(containerId, destinationId, deviceId, "");
			cdb.insertDatesDeletedIfNotExist(containerId + "_" + date, containerId, String.valueOf(date));
			
		}
		catch (Exception e) {
			Logger2.error(TAG, "Exception!!!", e);
		}
	}


	/**
	 * False when there is no previous point. Otherwise true when GeoUtils.distance is under 3.
	 */
	private boolean checkLastTrackerDistance(double lat, double lng, Tracker lastTracker) {
		if (lastTracker == null)
			return false;
		
		if (GeoUtils.distance(lat, lng, lastTracker.getLat(), lastTracker.getLng()) < 3)
			return true;
		
		return false;
	}

	/**
	 * Returns one device's events for a day: comments, POIs and tracker points, sorted by
	 * Event.compareTo. The date may be any instant of the day, since it is normalized to the day
	 * key.
	 */
	public List<Event> getEventsByDate (long date,String deviceId) {
		
        List <Event> result = new ArrayList <Event> ();
        
        if (instance == null) return result;
		
        if (deviceId == null)
        	deviceId = AppState.instance.getAndroidId();
        
        CommentDB cdb = CommentDB.getInstance();
        
        List<Event> events = readCommentsPoisDocument (
                cdb.getAllCommentsForHeader(AppPreferences.instance.getDestinationIdOrEmpty() + "_" + getDateInUTC (date)),
                deviceId);
        
        TrackersContainer container = cdb.getTrackersContainer("tracker_" + AppPreferences.instance.getDestinationIdOrEmpty() + "_" + getDateInUTC (date) + "_" + deviceId);
        if (container != null) {
            events.addAll(readTrackerContainer(container));
		}
        
        if (events.size() > 1) {
        	Collections.sort(events, new Comparator<Event>() {
        		@Override
        		public int compare(Event e1, Event e2) {
        			return e1.compareTo(e2);
        		}
        	});
        }
		
		return events;
        
	}


	/**
	 * Turns each stored point into a TRACKER event, or TRACKER_START for a start point, with both
	 * time and date set to the point's time.
	 */
	private static List<Event> readTrackerContainer(TrackersContainer container) {
		List<Event> events = new ArrayList<Event>();
		try {
			Set<String> keys = container.getTrack().keySet();
			for (String key : keys) {
				Tracker tr = container.getTrack().get(key);
				Event event = new Event();
				event.setLocation(new LatLng(tr.getLat(), tr.getLng()));
				event.setTime(tr.getTime());
				event.setDate(tr.getTime());
				event.setType(Event.EventType.TRACKER);
				if (tr.getType() != null && tr.getType()== Tracker.TYPE.start)
					event.setType (Event.EventType.TRACKER_START);
				events.add(event);
			}
		} 
		catch (Exception e) {
			Logger2.error(TAG, "Exception!!!", e);
		}
		return events;
	}
	
	/**
	 * Non-deleted comments become COMMENT events, or POI events when they have no mime type.
	 * Comments without a device id are kept for any device. The event's object id is the POI id
	 * when set, and the comment id otherwise.
	 */
	private static List<Event> readCommentsPoisDocument(List<com.cyrotia.audioguide.data.couch.data.Comment> comments, String deviceId) {
		List<Event> result = new ArrayList<Event>();
		if (deviceId == null)
			deviceId = AppState.instance.getAndroidId();
		for (com.cyrotia.audioguide.data.couch.data.Comment c : comments) {
			if (c.isDeletedByUser()) {
				continue;
			}
			Event event = new Event();
			if (c.getDeviceId() != null && !c.getDeviceId().equals(deviceId))
				continue;
			event.setType(c.getMimeType() == null ? Event.EventType.POI : Event.EventType.COMMENT);
			event.setTime(c.getDate());
			event.setDate(c.getDate());
			event.setObjectId(c.getObjectId()!=null ? c.getObjectId() : c.getId());
			event.setLocation(new LatLng(c.getLocation().getLat(), c.getLocation().getLng()));
			result.add(event);
		}
		return result;
	}

	/**
	 * Builds a tracker event from a raw map by parsing the text form of lat, lng and time. A
	 * missing key throws.
	 */
	private static Event trackerToEvent(Map<String, Object> map) {
		Event event = new Event();
		event.setLocation(new LatLng(Double.valueOf(map.get("lat").toString()).doubleValue(),
				Double.valueOf(map.get("lng").toString()).doubleValue()));
		event.setDate(Long.valueOf(map.get("time").toString()));
		event.setTime(Long.valueOf(map.get("time").toString()));
		event.setType(Event.EventType.TRACKER);
		if (map.get("type") != null && map.get("type").toString().equals("start"))
			event.setType(Event.EventType.TRACKER_START);
		return event;
	}
	
	
	private void log(String text) {
	}
	
	
	public TextResource getTextResourceById(String id) {

		CommentDB cdb = CommentDB.getInstance();
		return cdb.getTextResource(id);

	}
	
	public void saveActionLog(List<ActionLog> logList) {
	}
	
	
	
	/**
	 * Keeps an offer's invoice photo as a journal photo is kept: the picture (makeImageFile) as a
	 * file in the comments folder, and its row in CommentDB under "invoice_" and the offer's id.
	 */
	public void saveInvoice(SpecialOffer special, byte [] data) {
		String key = String.valueOf(new Date().getTime());
		// The key is the current millis, the file name is <userId>-<key>-invoice.jpg from the
		// TransferFile url, and the resource id is invoice_<shopId>, so all invoices of one shop
		// share one resource id.
		TransferFile photo = makeImageFile(key, data, data.length).getFiles().get(FileTarget.tablet);
		GeneralUtils.ensureDirectory(COMMENTS_FOLDER);
		File file = new File(COMMENTS_FOLDER, photo.getUrl() + "-invoice.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(photo.getData());
			CommentDB.getInstance().insertOrUpdateTextResource("invoice_" + special.getShopId(), "invoice", special.getTitle(), file.getPath(), key);
		} catch (Exception e) {
			Logger2.error(TAG, "saveInvoice: Exception caught", e);
		}
	}
	
	
	public void insertOrUpdateTextResource (String Id, String namespace, String ext, String statuGuide, String data) throws Exception {
		CommentDB cdb = CommentDB.getInstance();
		cdb.insertOrUpdateTextResource(Id, namespace, ext, statuGuide, data);
	}
	
	/**
	 * Rewrites the user id of every stored journal to the current user, once per instance. If a
	 * journal id returns no journal, the call throws and leaves the flag unset, so the next pass
	 * tries again.
	 */
	private void setUserIdsForNonAnonymous (CommentDB cdb) throws Exception {
        if (instance == null) 
        	return;

        if (!instance.nonAnonymousUserIdsWasSet) {
        	List<String> journalIds = cdb.getAllJournalIds();
        	for (String journalId : journalIds) {
                Journal journal = cdb.getJournal(journalId);
    			journal.setUserId(HotelInfoPreferences.getUserId());
    			cdb.insertOrUpdateJournal(journal);
        	}
        	instance.nonAnonymousUserIdsWasSet = true;
        }
	}
	
	/**
	 * Picks photos for a day. The first choice is the photos of the first non-deleted photo
	 * comment in list order. Next come the photos of the POI behind the earliest POI-type comment,
	 * and otherwise null. A null deviceId means all devices.
	 */
	public List<String[]> getFirstPhotosByDateFromLiteBase(long date, String deviceId, String destinationId) {
		
        if (instance == null) return null;
		
        CommentDB cdb = CommentDB.getInstance();
        
        if (destinationId == null)
        	destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
        
        if (!cdb.isCommentHeaderExist(destinationId + "_" + date)) {
        	return null;
        }
        
        List<com.cyrotia.audioguide.data.couch.data.Comment> lstComment = cdb.getAllCommentsForHeader(destinationId + "_" + date);
        if (lstComment == null || lstComment.isEmpty())
        	return null;

        List<com.cyrotia.audioguide.data.couch.data.Comment> resultComment = new ArrayList<com.cyrotia.audioguide.data.couch.data.Comment>();
        
        for (com.cyrotia.audioguide.data.couch.data.Comment c1 : lstComment) {
            if (c1.isDeletedByUser())
                continue;

            if (deviceId != null) {
                if (c1.getDeviceId() == null)
                	continue;
                if (!c1.getDeviceId().equals(deviceId))
                	continue;
            }
            
            CommentMimeType mime = c1.getMimeType();
            if (mime != null) {
        		if (mime.equals(CommentMimeType.PHOTO) || mime.equals("PHOTO")) {
        			resultComment.add(c1);
        			break;
        		}
        	}
        	
        }
        
        if (!resultComment.isEmpty()) {
            if (resultComment.size() > 1) {
            	Collections.sort(resultComment, new Comparator<com.cyrotia.audioguide.data.couch.data.Comment>() {
            		@Override
            		public int compare(com.cyrotia.audioguide.data.couch.data.Comment o1, com.cyrotia.audioguide.data.couch.data.Comment o2) {
            			return o1.compareTo(o2);
            		}
            	});
            }
            
            Poi p = CommentHelper.convertToPoi (resultComment.get(0));
            if (p != null)
            	return p.getPhotos();
        }
        
        List<Event> events = new ArrayList<Event> ();
        
        for (com.cyrotia.audioguide.data.couch.data.Comment c1 : lstComment) {
            if (c1.isDeletedByUser())
                continue;

            if (deviceId != null && c1.getDeviceId() == null)
            	continue;
            if (deviceId != null && !c1.getDeviceId().equals(deviceId))
            	continue;

            if (c1.getMimeType() != null)
            	continue;
            
            Event event = new Event();
            event.setType (Event.EventType.POI);
            event.setTime(c1.getDate());
            if (c1.getObjectId() != null)
            	event.setObjectId(c1.getObjectId());
            
            events.add(event);
            
        }

        if (!events.isEmpty()) {
            if (events.size() > 1) {
            	Collections.sort(events, new Comparator<Event>() {
            		@Override
            		public int compare(Event o1, Event o2) {
            			return o1.compareTo(o2);
            		}
            	});
            }
            
            // The earliest POI event by Event.compareTo gives the POI id that is looked up in
            // AppData.
            String poiId = events.get(0).getObjectId();
            PoiItem poi = AppData.getInstance().getPoiById(poiId);
            if (poi != null) {
            	return poi.poi.getPhotos();
            }

            
        }

        
		return null;
	}
	
	
    /**
     * Carries what TaskCompressVideo needs: the video file, the comment's time and the day header
     * id.
     */
    public class StuffForVideoCompress {
    	public File fileForVideoCompress=null;
    	public String docId=null;
    	public long timeForVideoCompres;
    	public StuffForVideoCompress(File file, long time, String docIdOnDb){
    		fileForVideoCompress=file;
    		timeForVideoCompres=time;
    		docId=docIdOnDb;
    	}
    }	

    /**
     * Compresses a saved video in the background. On success it stores the comment again as
     * unsynced under its header, so the next pass uploads it. saveComment stored such videos as
     * synced, so they are not sent before compression ends.
     */
    public class TaskCompressVideo extends AsyncTask<StuffForVideoCompress, Void, Void> { 
    	public String pathToReEncodedFile=null;
    	public boolean isCompressOk = true;
    	public StuffForVideoCompress localSfvc=null;

    	private TaskCompressVideo() {
    	}

        @Override
        public void onProgressUpdate(Void... values) {
        }

		@Override
		public Void doInBackground(StuffForVideoCompress... stuffForVideoCompresses) {
       	 try {
       		// The argument is copied so that onPostExecute can read the time and header id after
       		// the background work.
       		localSfvc = new StuffForVideoCompress(stuffForVideoCompresses[0].fileForVideoCompress,stuffForVideoCompresses[0].timeForVideoCompres,stuffForVideoCompresses[0].docId);
        	VideoCompressor vc=new VideoCompressor();
        	this.pathToReEncodedFile = vc.compress(stuffForVideoCompresses[0].fileForVideoCompress, stuffForVideoCompresses[0].timeForVideoCompres);
         } 
       	 catch(Throwable t) {
       		 Logger2.error(TAG, "TaskCompressVideo: Compressing failed!", t);
          	 isCompressOk=false;
         }
			return null;
		}
		
        @Override
        public void onPostExecute(Void result) {
			 try {
			     // Takes the same permit as saveComment, and finally releases it.
			     semaphore.acquire();
			     if (isCompressOk){
			    	 // the comment is left unsynced so that it gets uploaded
					 CommentDB cdb = CommentDB.getInstance();
					
					 // The comment is looked up by the time passed in from saveComment, as text.
					 com.cyrotia.audioguide.data.couch.data.Comment savedComment = cdb.getComment(String.valueOf(localSfvc.timeForVideoCompres));
					 if (savedComment!=null) {
						 savedComment.setSync(false);
						 HotelInfoPreferences.getUserId();
						 cdb.insertOrUpdateCommentHeaderAndItem(localSfvc.docId, "false", savedComment);
					 }				    	 
			     }
			     else { // compression failed, the re-encoded file is removed
			    	 if (pathToReEncodedFile!=null){
			    		File fileForDelete = new File(pathToReEncodedFile);
			    		if (fileForDelete.exists())
			    			fileForDelete.delete();
			    	 }
			     }
			 }
			 catch (Exception e) {
					Logger2.error(TAG, "Exception!!! TaskCompressVideo.onPostExecute()", e);
		     }
			 finally {
			     semaphore.release();
			 }
        }
    }
	
	/**
	 * Returns the result for the first day key in list order that has photos, or null.
	 */
	public List<String[]> getFirstPhotosForMonthOrYear(List<Long> dates, String deviceId, String destinationId) {
		for (Long date : dates) {
			List<String[]> result = getFirstPhotosByDateFromLiteBase(date, deviceId, destinationId);
			if (result!=null)
				return result;
		}
		return null;
		
	}
	
	
	/**
	 * Drops the shared instance. The next getInstance builds a new one, with a new semaphore and
	 * the journal user-id rewrite pending again. Code still holding the old instance keeps its old
	 * semaphore.
	 */
	public static void setInstanceToNull() {
		instance = null;
	}
	
	/**
	 * The last stored tracker point, shared by all instances. saveTracker uses it for the distance
	 * check and the start rule.
	 */
	private static Tracker lastTracker = null;
	
	/**
	 * Stores a new photo, audio or video comment from this device and returns it, or null on any
	 * failure. The destination is the nearest city whose radius covers the location, or else the
	 * fixed fallback id. The day is the key of the comment's time. Photos get three resized,
	 * rotated JPEG copies, and videos under 100 MB are stored as synced and handed to
	 * TaskCompressVideo. Both the method lock and the semaphore are held throughout.
	 */
	public synchronized com.cyrotia.audioguide.data.couch.data.Comment saveComment (com.cyrotia.audioguide.data.couch.data.Comment gComment) {
		
		String fullstoragePath = AppState.getStoragePath() + File.separator + "comments";
		GeneralUtils.ensureDirectory(fullstoragePath);

		FileInputStream fis = null;
		try {
			semaphore.acquire();

			String fileName = gComment.getFileName();
			Map<String, Object> map = new HashMap<String, Object>();
			boolean hasLocation;
			LatLng location = gComment.getLocation();
			// With no location at all, the map holds the strings "0". hasLocation false then keeps
			// the city search, which casts these values to Double, from running.
			if (location == null) {
				if (AppState.getInstance() == null || AppState.getInstance().getLastLocation() == null) {
					map.put("lng", "0");
					map.put("lat", "0");
					hasLocation = false;
				}
				else {
					map.put("lng", AppState.getInstance().getLastLocation().getLng());
					map.put("lat", AppState.getInstance().getLastLocation().getLat());
					hasLocation = true;
				}
			}
			else {
				map.put("lng", gComment.getLocation().getLng());
				map.put("lat", gComment.getLocation().getLat());
				hasLocation = true;
			}

			List<City> citiesInfo = null;
			if (hasLocation) {
				citiesInfo = AppData.getInstance().getCitiesInfo();
				if (citiesInfo == null || citiesInfo.isEmpty()) {
					// cities are not loaded yet, read them from the cache file
					synchronized (AppData.CITIES_MONITOR) {
						File file = new File(AppState.getStoragePath() + File.separator + "placesCache.json");
						if (file.exists()) {
							try {
								FileInputStream citiesStream = new FileInputStream(file);
								AppData.getInstance().setCitiesInfo(ResourceProvider.getInstance().parseJson(citiesStream, CitiesContainer.class));
								citiesInfo = AppData.getInstance().getCitiesInfo();
							}
							catch (Exception e) {
								Logger2.error(TAG, "Exception!!!", e);
							}
						}
					}
				}
			}

			// the nearest city whose radius covers the comment, else the placeholder id
			String destinationId = null;
			if (citiesInfo != null && !citiesInfo.isEmpty()) {
				Map<String, Double> distances = new HashMap<String, Double>();
				for (City city : citiesInfo) {
					LatLng cityLocation = city.getLocation();
					double lngValue = (Double) map.get("lng");
					double distance = GeoUtils.distance((Double) map.get("lat"), lngValue, cityLocation.getLat(), cityLocation.getLng());
					// Example: city A with radius 20 is 5000 away and city B with radius 15 is
					// 12000 away. Both fall within their limits of 20000 and 15000, and A wins as
					// the nearer.
					if (distance <= city.getRadiusKm().intValue() * 1000) {
						distances.put(city.getId(), distance);
					}
				}
				// Only distances under 1E06 can be chosen.
				double minDistance = 1E06;
				for (Map.Entry<String, Double> entry : distances.entrySet()) {
					if (entry.getValue() < minDistance) {
						minDistance = entry.getValue();
						destinationId = entry.getKey();
					}
				}
			}
			if (destinationId == null)
				destinationId = "000000000000";

			long time = new Date().getTime();
			map.put("time", time);
			if (gComment.getMimeType() == CommentMimeType.AUDIO) {
				// Example: a recording named .../1234.m4a gives time 1234. A name that does not
				// start with digits returns null, and the permit is released in finally.
				String audioName = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
				try {
					// audio files are named by their recording time
					time = Long.parseLong(audioName.split("\\.")[0]);
					map.put("time", time);
				}
				catch (Exception e) {
					Logger2.error(TAG, "saveComment: Exception caught", e);
					return null;
				}
			}

			map.put("type", gComment.getMimeType());
			if (gComment.getMimeType() == CommentMimeType.VIDEO || gComment.getMimeType() == CommentMimeType.PHOTO) {
				map.put("dcimfile", fileName);
			}
			String deviceId = AppState.getInstance().getAndroidId();
			map.put("deviceId", deviceId);
			// All ids for this comment use the day key of time: journal
			// journal_<dest>_<day>_<device> and header <dest>_<day>.
			long date = getDateInUTC(time);
			CommentDB cdb = CommentDB.getInstance();
			String journalId = "journal_" + destinationId + "_" + date + "_" + deviceId;
			Journal j1 = cdb.getJournal(journalId);
			if (j1 != null) {
				if (j1.isDeletedByUser()) {
					j1.setDeletedByUser(false);
					CommentDB.getInstance().insertOrUpdateJournal(j1);
				}
			}
			else {
				createJournal(destinationId, date, deviceId);
			}
			map.put("journalId", journalId);
			String userId = HotelInfoPreferences.getUserId();
			// The server id is a salted hash of user, device and time.
			map.put("extId", getRandomStrUsuallyBasedOnMD5Hash(userId + "_" + deviceId + "_" + time));
			File file = new File(gComment.getFileName());
			fis = new FileInputStream(gComment.getFileName());

			// 104857600 bytes = 100 MB
			if (gComment.getMimeType() == CommentMimeType.VIDEO && file.length() < 104857600L)
				map.put("sync", Boolean.TRUE);
			else
				map.put("sync", Boolean.FALSE);
			map.put("isDeletedByUser", Boolean.FALSE);

			// Uses the same size rules as setPhotos, long side 1000, 500 and 200, but each copy is
			// rotated by the EXIF orientation and saved at quality 75, 75 and 90. A failed size
			// returns null and leaves the copies already written.
			if (gComment.getMimeType() == CommentMimeType.PHOTO) {
				int orientation = new ExifInterface(file.getPath()).getAttributeInt("Orientation", 0);
				Bitmap b = BitmapFactory.decodeStream(fis);
				int x = b.getWidth();
				int y = b.getHeight();

				float ratio = 1.0f;
				if (x != 0) ratio = (float)y/(float)x;

				int[] sizes = new int [6];
				if (y > x) {//portrait
					sizes [0] = pictureResolution;
					sizes [1] = (int) (((float) pictureResolution) / ratio);
					sizes [2] = (int) (((float) pictureResolution / 2));
					sizes [3] = (int) (((float) pictureResolution / 2) / ratio);
					sizes [4] = (int) (((float) pictureResolution / 5));
					sizes [5] = (int) (((float) pictureResolution / 5) / ratio);
				} else {//landscape
					sizes [0] = (int) (((float) pictureResolution) * ratio);
					sizes [1] = pictureResolution;
					sizes [2] = (int) (((float) pictureResolution / 2) * ratio);
					sizes [3] = (int) (((float) pictureResolution / 2));
					sizes [4] = (int) (((float) pictureResolution / 5) * ratio);
					sizes [5] = (int) (((float) pictureResolution / 5));
				}

				OutputStream bmpStream = null;
				Bitmap s0 = null;
				try {
					s0 = Bitmap.createScaledBitmap(b, sizes[1], sizes[0], true);
					s0 = CommentHelper.rotateBitmap(s0, orientation);
					bmpStream = new FileOutputStream(new File(fullstoragePath, time + "-tablet.jpg"));
					s0.compress(Bitmap.CompressFormat.JPEG, 75, bmpStream);
					bmpStream.flush();
					bmpStream.close();
				}
				catch (Exception e) {
					if (s0 != null)
						s0.recycle();
					if (bmpStream != null)
						bmpStream.close();
					Logger2.warn(TAG, e.getMessage());
					return null;
				}

				Bitmap s = null;
				try {
					s = Bitmap.createScaledBitmap(b, sizes[3], sizes[2], true);
					s = CommentHelper.rotateBitmap(s, orientation);
					bmpStream = new FileOutputStream(new File(fullstoragePath, time + "-mobile.jpg"));
					s.compress(Bitmap.CompressFormat.JPEG, 75, bmpStream);
					bmpStream.flush();
					bmpStream.close();
				}
				catch (Exception e) {
					if (s != null)
						s.recycle();
					bmpStream.close();
					Logger2.warn(TAG, e.getMessage());
					return null;
				}

				Bitmap t = null;
				try {
					t = Bitmap.createScaledBitmap(b, sizes[5], sizes[4], true);
					t = CommentHelper.rotateBitmap(t, orientation);
					bmpStream = new FileOutputStream(new File(fullstoragePath, time + "-thumb.jpg"));
					t.compress(Bitmap.CompressFormat.JPEG, 90, bmpStream);
					bmpStream.flush();
					bmpStream.close();
				}
				catch (Exception e) {
					if (t != null)
						t.recycle();
					bmpStream.close();
					Logger2.warn(TAG, e.getMessage());
					return null;
				}

				b.recycle();
			}

			String commentHeaderId = destinationId + "_" + date;
			com.cyrotia.audioguide.data.couch.data.Comment savedComment = CommentHelper.readComment(map, userId);
			if (savedComment != null) {
				// The header is written unsynced, so the next pass pushes the comment.
				cdb.insertOrUpdateCommentHeaderAndItem(commentHeaderId, "false", savedComment);
				// The date cache gets today's key, not the key of time.
				addDateToCache(getDateInUTC(new Date().getTime()), null, destinationId);
				removeDateFromDeletedCache(getDateInUTC(new Date().getTime()), null, destinationId);
				// Without a location, the tracker point is stored at 0, 0.
				double lat = hasLocation ? savedComment.getLocation().getLat() : 0.0;
				double lng = hasLocation ? savedComment.getLocation().getLng() : 0.0;
				saveTracker(time, lat, lng, Tracker.TYPE.comment, deviceId, destinationId, savedComment.getId(), false);
			}

			// Only videos under 100 MB are compressed. Larger ones were stored unsynced and are
			// pushed as they are.
			if (gComment.getMimeType() == CommentMimeType.VIDEO && savedComment != null && file.length() < 104857600L) {
				try {
					StuffForVideoCompress sfvc = new StuffForVideoCompress(file, time, commentHeaderId);
					new TaskCompressVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new StuffForVideoCompress[] {sfvc});
				}
				catch (Throwable t) {
					Logger2.error(TAG, "saveComment: Exception caught", t);
				}
			}

			return savedComment;
		}
		catch (Exception e) {
			e.printStackTrace();
			Logger2.error(TAG, "saveComment: Exception caught", e);
			return null;
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Logger2.error(TAG, "saveComment: Exception caught", e);
				}
			}
			semaphore.release();
		}
		
	}
	
	/**
	 * Returns the day's points in the key set's iteration order, unsorted. The list is empty when
	 * there is no container or track.
	 */
	public List<Tracker> getTrackers(String destId, long date, String deviceId) {
		String containerId = "tracker_" + destId + "_" + date + "_" + deviceId;
		CommentDB cdb = CommentDB.getInstance();
		TrackersContainer tc = cdb.getTrackersContainer(containerId);
		List<Tracker> l = new ArrayList<Tracker>();
		
		if (tc != null) {
			if (tc.getTrack() == null) {
				return l;
			}
			Map<String, Tracker> m = tc.getTrack();
			try {
				Set<String> keys = m.keySet();
				Iterator<String> it = keys.iterator();
				while (it.hasNext()) {
					String k = it.next();
					l.add(m.get(k));
				}
			}
			catch (Exception e) {
				Logger2.error(TAG, "Exception!!!, getTrackers(), " + containerId, e);
			}
			
		}
		return l;
	}
	
	/**
	 * Marks a comment deleted and unsynced, so the next push sends a delete, and removes its
	 * cached copies and original file. Returns three entries: day key, original file name and
	 * device id. A missing comment, no instance or any failure returns a two-entry array of nulls
	 * instead, which callers can tell apart by length. id is the destination and defaults to the
	 * current one.
	 */
	public String[] setCommentAsUserDeleted(long commentKey, String id) {
		
		String[] res = new String[3];
		
		try {
			semaphore.acquire();
			
			if (UserDb.instance == null) return new String[2];
			
			if (id == null)
				id = AppPreferences.instance.getDestinationIdOrEmpty();
			
	        CommentDB cdb = CommentDB.getInstance();
	        long date = getDateInUTC (commentKey);

	        com.cyrotia.audioguide.data.couch.data.Comment gComment = cdb.getComment(String.valueOf(commentKey));
			if (gComment != null) {
				res[0] = ""+date;
				try {
					File file = null;
					if (gComment.getMimeType() == CommentMimeType.PHOTO) {
						String cashedFileName = COMMENTS_FOLDER + commentKey + "-tablet.jpg";
						file = new File(cashedFileName);
						if (file.exists()) {
							file.delete();
						}
						cashedFileName = COMMENTS_FOLDER + commentKey + "-mobile.jpg";
						file = new File(cashedFileName);
						if (file.exists()) {
							file.delete();
						}
						cashedFileName = COMMENTS_FOLDER + commentKey + "-thumb.jpg";
						file = new File(cashedFileName);
						if (file.exists()) {
							file.delete();
						}
					}
					else {
						String cashedFileName = COMMENTS_FOLDER + commentKey + ".mp4";
						file = new File(cashedFileName);
						if (file.exists()) {
							file.delete();
						}
					}
					
				}
				catch (Exception e) {
					return new String[2];
				}
				
				if (gComment.getFileName() != null) {
					res[1] = gComment.getFileName();
					try {
						File file = new File (gComment.getFileName());
						if (file.exists())
							file.delete();
					}
					catch (Exception e) {
						Logger2.error(TAG, "Exception!!!", e);
					}
				}
				res[2] = gComment.getDeviceId();
				
				gComment.setDeletedByUser(true);
				gComment.setSync(false);
				
				// The comment stays as a row under <dest>_<day>, flagged deleted.
				cdb.insertOrUpdateCommentHeaderAndItem(id + "_" + date, "false", gComment);
				
			}
			else {
				return new String[2];
			}
		
		}
		catch (Exception e) {
			Logger2.error(TAG, "Exception!!!", e);
			return new String[2];
		}
		finally {
			semaphore.release();
		}
		
		return res;
		
	}
	
	/**
	 * Starts a sync pass only when none is running, mobile data is connected and a login is
	 * stored.
	 */
	public void tryOneShotPushPullViaRest () {
		if (AppData.getInstance().isUserPushPullViaRestRunning())
			return;
		
        if (AppState.isMobileDataConnected() && !HotelInfoPreferences.getLogin().isEmpty()) {
        	interactWihSQLServer (AppPreferences.instance.getLastTimeStamp());
        }
	}
	
	
	/**
	 * Stores an estimation with the fields it carries, status included. Pulled estimations come
	 * here with status Sync. The row id is estimation-<stay>-<object>.
	 */
	public void saveObjectEstimationAsIs (ObjectEstimation estimation) throws Exception {
        long date = estimation.getDate();
        String stayId = estimation.getStayId();
        String userId = estimation.getUserId();
        String objectId = estimation.getObjectId();
        String status = estimation.getStatus();
        String estimationDocHeaderId = "estimation-" + stayId + "-" + objectId;
        
        CommentDB cdb = CommentDB.getInstance();
        cdb.insertOrUpdateEstimation(estimationDocHeaderId, stayId, userId, objectId, "" + date, status, estimation.getEstimations());
		

	}
	
	
	/**
	 * Stores the user's own answers for an object with status Updated and the current stay, user
	 * and time, so the next pass pushes them.
	 */
	public void saveObjectEstimation (ObjectEstimation estimation) throws Exception {
        long date = new Date().getTime(); 
        String stayId = AppPreferences.instance.getStayId();
        String userId = HotelInfoPreferences.getUserId();
        String objectId = estimation.getObjectId();
        String status = "Updated";
        String estimationDocHeaderId = "estimation-" + AppPreferences.instance.getStayId() + "-" + objectId;
        
        CommentDB cdb = CommentDB.getInstance();
        cdb.insertOrUpdateEstimation(estimationDocHeaderId, stayId, userId, objectId, "" + date, status, estimation.getEstimations());
		

	}
	
	/**
	 * Returns the stored estimation for the current stay and object. A new empty one is returned
	 * when there is no instance or database file, or when reading throws.
	 */
	public ObjectEstimation getObjectEstimation (String qrObjectId) {
		ObjectEstimation result = new ObjectEstimation ();
		if (instance == null)
			return result;
		
		if (CommentDB.isDBFileExist()) {
            try {
                CommentDB cdb = CommentDB.getInstance();
                String estimationDocHeaderId = "estimation-" + AppPreferences.instance.getStayId() + "-" + qrObjectId;
                result = cdb.getObjectEstimation(estimationDocHeaderId);
            }
            catch (Exception e) {
            	Logger2.error(TAG, "Exception!!!", e);
            }
		}
		return result;
	}
	
	/**
	 * A visited POI becomes a poi tracker point at the event's place and time. With no running
	 * track, a start point is stored first.
	 */
	public void savePoiEvent (Event event) {
		saveTracker(event.getDate(), event.getLocation().getLat(), event.getLocation().getLng(), Tracker.TYPE.poi, AppState.instance.getAndroidId(),
				null, event.getObjectId(), false);
	}

}
