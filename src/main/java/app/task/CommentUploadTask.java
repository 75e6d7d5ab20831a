/*
 * Uploads the pending comment items of one comment header, then reconciles the local comment
 * database with what the server accepted. The caller supplies a map from item key to DataBox.
 * onPreExecute creates pushedKeys, and doInBackground sends each box and records the keys the
 * server confirmed. onPostExecute, back on the UI thread, deletes, marks synced or keeps each item
 * and may delete or mark the whole header. For a header dated today that step holds the UserDb
 * semaphore, and a task that owns the push/pull run clears the AppData running flag when it ends.
 */
package app.task;

import android.os.AsyncTask;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.model.Comment;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjRq;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logging.Logger2;
import app.settings.AppState;
import org.apache.commons.io.IOUtils;

public class CommentUploadTask extends AsyncTask<Void, Void, String> {

    /**
     * Set in onPreExecute when the header's day is today; it decides both the acquire and the
     * release of the UserDb semaphore in onPostExecute.
     */
    public boolean needsSemaphore = false;
    /**
     * Keys of boxes the server confirmed. It stays null if onPreExecute fails, which makes the
     * background step do nothing and the merge step go straight to the finally block.
     */
    public List<String> pushedKeys;
    /**
     * Boxes to send, keyed by the item id that also names the media file and is looked up again in
     * CommentDB after the push.
     */
    public Map<String, DataBox> boxes;
    public String headerId;
    /**
     * Item count the caller expects for the header; the header is deleted or marked synced only
     * when the database count matches it.
     */
    public int itemCount;
    /**
     * When true, onPostExecute clears the push/pull-running flag in AppData, even if the merge
     * failed.
     */
    public boolean ownsPushPull;
    /**
     * Folder of locally stored comment media, built once at class load from the storage path;
     * files in it are named by item key plus a suffix.
     */
    public static String commentsDir = AppState.getStoragePath() +
            File.separator + "comments" + File.separator;

    @Override
    public String doInBackground(Void... voids) {
        if (pushedKeys != null) {
            try {
                //the actual push
                Iterator<Map.Entry<String, DataBox>> iterator = boxes.entrySet().iterator();
                try {
                    while (iterator.hasNext()) {
                        ResponseData responseData = null;
                        InputStream is = null;
                        Map.Entry<String, DataBox> box = iterator.next();
                        try {
                            String headerItemId = box.getKey();
                            DataBox value = box.getValue();
                            // The token is read from HotelInfoPreferences before each request
                            // rather than once for the whole loop.
                            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                            // Delete requests carry no media, so they go straight to the
                            // large-object endpoint; any other command is tried as a multipart
                            // upload first.
                            if (value.getObjRequest().getCmd().name().equals(ObjRq.CMD.del.name()))
                                responseData = HttpRequestHelper.sendPostRequestWithLargeObjectViaFile("https://backend.example/rest/ds/putdata", value);
                            else {
                                responseData = HttpRequestHelper.sendPostRequestWithMultipart(value, headerItemId);
                                if (responseData == null) {
                                    //multipart push failed: attach the media file to the comment and push it as one object
                                    try {
                                        // Only the first object's comment gets the media, and the
                                        // file is chosen by its type: for key k a photo is read
                                        // from commentsDir plus k-tablet.jpg, while audio and
                                        // video both use k.mp4.
                                        Comment comment = value.getObjects().get(0).getComment();
                                        File file;
                                        if (comment.getType() == Comment.TYPE.photo) {
                                            file = new File(commentsDir + headerItemId + "-tablet.jpg");
                                            is = new FileInputStream(file);
                                            byte[] pictureBytes = IOUtils.toByteArray(is);
                                            comment.setPhoto(UserDb.makeImageFile(headerItemId, pictureBytes, pictureBytes.length));
                                        } else if (comment.getType() == Comment.TYPE.audio) {
                                            file = new File(commentsDir + headerItemId + ".mp4");
                                            is = new FileInputStream(file);
                                            byte[] audioBytes = IOUtils.toByteArray(is);
                                            comment.setAudio(UserDb.makeAudioFile(headerItemId, audioBytes, audioBytes.length));
                                        } else if (comment.getType() == Comment.TYPE.video) {
                                            file = new File(commentsDir + headerItemId + ".mp4");
                                            is = new FileInputStream(file);
                                            byte[] pictureBytes = IOUtils.toByteArray(is);
                                            comment.setVideo(UserDb.makeVideoFile(headerItemId, pictureBytes, pictureBytes.length));
                                        }
                                        // Runs even when the comment type matched none of the
                                        // three branches, so such a box is sent without attached
                                        // media.
                                        responseData = HttpRequestHelper.sendPostRequestWithLargeObjectViaFile("https://backend.example/rest/ds/putdata", value);
                                        if (is != null) {
                                            is.close();
                                        }
                                    } catch (Exception e) {
                                        // A missing file or failed read closes the stream and
                                        // skips this box, so its key is never added to pushedKeys.
                                        Logger2.error("TaskSendCommentsToSQLServer", "Exception!!!", e);
                                        if (is != null) {
                                            is.close();
                                        }
                                        continue;
                                    }
                                }
                            }
                            // A key counts as pushed only when the body holds a dataBox whose
                            // objects list has an entry with a non-null status, type Comment, cmd
                            // push and no error. The first such entry ends the scan, and a
                            // response without an objects list moves on to the next box.
                            if (responseData != null && responseData.getBody() != null &&
                                    responseData.getBody().get("dataBox") != null) {
                                Map<String, Object> dataBox = ((Map<String, Object>) responseData.getBody().get("dataBox"));
                                List<Map<String, Object>> dataBoxObjs = ((List<Map<String, Object>>) dataBox.get("objects"));
                                if (dataBoxObjs == null) {
                                    continue;
                                }
                                for (int objCounter = 0; objCounter < dataBoxObjs.size(); objCounter++) {
                                    Map<String, Object> objInfo = dataBoxObjs.get(objCounter);
                                    String type = (String) objInfo.get("type");
                                    if (objInfo.get("status") != null && type != null &&
                                            type.equals("Comment")) {
                                        String cmd = (String) objInfo.get("cmd");
                                        if (cmd != null && cmd.equals("push") &&
                                                objInfo.get("error") == null) {
                                            pushedKeys.add(headerItemId);
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure for one box is logged and the loop goes on with the next
                            // box.
                            Logger2.error("TaskSendCommentsToSQLServer", "Exception!!!", e);
                        }
                    } //end while
                } catch (Exception e) {
                    Logger2.error("TaskSendCommentsToSQLServer", "Exception!!!", e);
                }
            } catch (Exception e) {
                Logger2.error("TaskSendCommentsToSQLServer", "Exception!!!", e);
            } //end try
        } //end if
        // The result string is fixed; success for each box is carried only by pushedKeys.
        return "Executed TaskSendCommentsToSQLServer";
    }

    @Override
    public void onPreExecute() {
        try {
            // The header id must hold a millisecond timestamp after its first underscore, e.g.
            // h_12345 gives 12345. A missing part or a non-number lands in the catch before
            // pushedKeys is created.
            long headerDateMillis = Long.parseLong(headerId.split("_")[1]);
            UserDb.getInstance(AGApplication.appContext);
            needsSemaphore = UserDb.isDayToday(headerDateMillis);
            pushedKeys = new ArrayList<>();
        } catch (Exception e) {
            Logger2.error("TaskSendCommentsToSQLServer", "Exception!!!", e);
        }
    }

    @Override
    public void onProgressUpdate(Void... values) {
    }

    @Override
    public void onPostExecute(String result) {
        try {
            try {
                if (needsSemaphore) {
                    // The semaphore is held from here to the finally block, so the CommentDB reads
                    // and writes below don't interleave with other code that acquires it.
                    UserDb.getInstance(AGApplication.appContext).semaphore.acquire();
                }
                // A null list means onPreExecute failed and an empty one means no box was
                // confirmed; in both cases the database is left unchanged.
                if (pushedKeys == null) {
                } else if (pushedKeys.isEmpty()) {
                } else {
                    //Merge succeeded items with Database
                    CommentDB db = CommentDB.getInstance();
                    HashSet<String> syncedSqlIds = new HashSet<>();
                    HashSet<String> deletedSqlIds = new HashSet<>();
                    boolean hasErrors = false;
                    boolean isDeleteExecuted = false;
                    for (String serverId : pushedKeys) {
                        try {
                            // boxes and pushedKeys use the same keys, so each confirmed key finds
                            // the box that was sent for it.
                            DataBox currentBox = boxes.get(serverId);
                            com.cyrotia.audioguide.data.couch.data.Comment comment = db.getComment(serverId);
                            // Keys with no local comment add to neither set.
                            if (comment == null) {
                                continue;
                            }
                            // A pushed comment that the user deleted meanwhile is neither synced
                            // nor deleted here, and isDeleteExecuted then keeps the header from
                            // being marked synced.
                            if (currentBox.getObjRequest().getCmd() == ObjRq.CMD.push &&
                                    comment.isDeletedByUser()) {
                                isDeleteExecuted = true;
                                continue;
                            } else if (currentBox.getObjRequest().getCmd() == ObjRq.CMD.del) {
                                deletedSqlIds.add(serverId);
                                continue;
                            }
                            // Synced items are recorded by the comment's own id, while deletions
                            // are recorded by the server key.
                            syncedSqlIds.add(comment.getId());

                        } catch (Exception e) {
                            Logger2.error("TaskSendCommentsToSQLServer", "Exception!!!", e);
                            // An error on one item still lets the others merge, but it keeps the
                            // header from being marked synced.
                            hasErrors = true;
                        }
                    }
                    // The header's item count in CommentDB is read before any deletion and
                    // compared with the deleted and synced set sizes and with itemCount.
                    long unsyncedItemsThatBelongToSyncedHeader =
                            db.getItemsNbrForHeader(headerId);
                    //if all items of the header were deleted, delete the header
                    if (unsyncedItemsThatBelongToSyncedHeader == deletedSqlIds.size() &&
                            unsyncedItemsThatBelongToSyncedHeader == itemCount) {
                        // Example: itemCount 3, a database count of 3 and three confirmed deletes
                        // remove the header and its items in one call.
                        db.deleteCommentHeaderAndAllItsItems(headerId);
                    } else {
                        // Otherwise deletions and sync flags are applied item by item.
                        db.deleteCommentItems(deletedSqlIds);
                        db.syncCommentItems(syncedSqlIds, "true");
                        //if all items from the header were deleted or sent to server, mark this header synced = true
                        if ((unsyncedItemsThatBelongToSyncedHeader ==
                                syncedSqlIds.size() + deletedSqlIds.size())
                                && (unsyncedItemsThatBelongToSyncedHeader == itemCount)
                                && (pushedKeys.size() == boxes.size())
                                && !isDeleteExecuted && !hasErrors) {
                            // Example: itemCount 3, a database count of 3, one confirmed delete
                            // and two synced pushes give 1 + 2 = 3; with every box confirmed and
                            // no errors, the header is marked synced.
                            db.syncCommentHeader(headerId, "true");
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.error("TaskSendCommentsToSQLServer", "Exception!!!", e);
            }
        } finally {
            // Released under the same flag as the acquire, even when the merge threw.
            if (needsSemaphore) {
                UserDb.getInstance(AGApplication.appContext).semaphore.release();
            }
            if (ownsPushPull) {
                AppData.getInstance().setUserPushPullViaRestRunning(false);
            }
        }
    }

    /**
     * Only stores its arguments; pushedKeys and needsSemaphore are filled in onPreExecute, which
     * AsyncTask runs on the UI thread before doInBackground.
     */
    public CommentUploadTask(Map<String, DataBox> boxes, String headerId, int itemCount,
                             boolean ownsPushPull) {
        super();
        this.boxes = boxes;
        this.headerId = headerId;
        this.itemCount = itemCount;
        this.ownsPushPull = ownsPushPull;
    }
}
