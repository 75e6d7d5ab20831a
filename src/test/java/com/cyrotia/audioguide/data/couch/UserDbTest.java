/*
 * Tests the user database in two ways. In the first, a journal audio note saved through UserDb is
 * pushed over REST and polled until CommentDB marks it synced. The note is then deleted locally
 * together with every journal, and it is restored by a second push-pull after the last server
 * timestamp is reset to zero. In the second, a Journal object stored for user u1 is loaded back
 * through ObjectDbHelper with a DataBox request whose filter matches a list of types.
 */
package com.cyrotia.audioguide.data.couch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.audioguide.ui.activities.hotels.JournalTest;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.Journal;
import com.cyrotia.model.ObjGr;
import com.cyrotia.model.ObjRq;
import com.cyrotia.model.data.Rcond;
import com.cyrotia.model.data.Rlist;
import com.cyrotia.mtg.model.mobile.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.database.ObjectDbHelper;
import app.prefs.AppPreferences;
import app.settings.AppState;

/** A journal audio note goes to the server and comes back to a device that lost it. */
@RunWith(RobolectricTestRunner.class)
public class UserDbTest {

    @Test
    public void journalCommentPushedThenPulledBack() throws Exception {
        JournalTest.signIn();

        // The note's timestamp is one minute in the past and also serves as its file name in the
        // comments folder.
        long time = System.currentTimeMillis() - 60000;
        File note = new File(AppState.getStoragePath() + File.separator + "comments", time + ".mp4");
        note.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(note)) {
            // Four bytes are enough to give the note a non-empty file to upload.
            out.write(new byte[]{1, 2, 3, 4});
        }
        Comment comment = new Comment();
        comment.setFileName(note.getPath());
        comment.setMimeType(Comment.CommentMimeType.AUDIO);
        comment.setLocation(new LatLng(49.45, 11.07));
        UserDb db = UserDb.getInstance(null);
        Comment saved = db.saveComment(comment);
        assertNotNull(saved);

        // The push finishes in the background, so the loop polls up to 100 times at 100 ms, idling
        // the main looper, until the stored comment is flagged as synced.
        db.tryOneShotPushPullViaRest();                      // journal, then the comment
        for (int i = 0; i < 100 && !CommentDB.getInstance().getComment(saved.getId()).isSync(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, CommentDB.getInstance().getComment(saved.getId()).isSync());

        // the device loses its journal
        for (String header : CommentDB.getInstance().getAllCommentHeaderIds()) {
            CommentDB.getInstance().deleteCommentHeaderAndAllItsItems(header);
        }
        for (String journal : CommentDB.getInstance().getAllJournalIds()) {
            CommentDB.getInstance().deleteJournal(journal);
        }
        assertNull(CommentDB.getInstance().getComment(saved.getId()));
        // Resetting the last server timestamp to zero lets the next pull fetch the note again
        // rather than only changes newer than the first sync.
        AppPreferences.instance.setLastTimeStampFromServer(0);

        db.tryOneShotPushPullViaRest();
        // The result of this second call is checked at once, with no polling.
        assertNotNull(CommentDB.getInstance().getComment(saved.getId()));
    }

    /** The user's objects kept here are found by a filter on any of several types. */
    @Test
    public void storedObjectsFoundByTypeList() {
        // A user id is stored first, so the put and the later load work for the same user.
        HotelInfoPreferences.storeUserId("u1");
        Journal journal = new Journal();
        journal.setId("j1");
        ObjectDbHelper.instance.putUserObject(journal, 0);

        Rcond types = new Rcond();
        types.setName("type");
        // The in operation matches an object whose type is either Journal or User; only the
        // journal was stored, so exactly one object is expected.
        types.setType(Rcond.OPERATIONS.in);
        types.setValues(new ArrayList<>(Arrays.asList("Journal", "User")));
        Rlist list = new Rlist();
        list.setFilter(types);
        ObjGr group = new ObjGr();
        // The USR group makes the request search the user's objects.
        group.setGroup(ObjGr.GROUP.USR);
        group.setRlist(list);
        ObjRq request = new ObjRq();
        request.setGroups(new ArrayList<>(Arrays.asList(group)));
        DataBox box = new DataBox();
        box.setObjRequest(request);
        ObjectDbHelper.instance.loadDataBoxObjects(box);
        assertEquals(1, box.getObjects().size());
    }
}
