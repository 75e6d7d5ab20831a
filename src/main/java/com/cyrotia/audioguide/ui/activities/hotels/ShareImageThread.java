/*
 * Shares a user comment's image from a worker thread. It loads the comment by id, renders its
 * drawable to a bitmap, creates a new MediaStore image entry, writes the bitmap into it as JPEG
 * and opens a share chooser for that entry. A failure at any step is logged and reported with a
 * toast; in every case the stream is closed if opened and the given layout is hidden. UI changes
 * go through runOnUiThread because run executes off the main thread.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import logging.Logger2;
import app.guide.PoiItem;
import app.media.GeneralUtils;

import java.io.IOException;
import java.io.OutputStream;

public class ShareImageThread extends Thread
{
    public final SlideShowCommentActivity activity;
    public final String commentId;
    public final RelativeLayout layout;

    public ShareImageThread(SlideShowCommentActivity activity, String commentId, RelativeLayout layout)
    {
        super();
        this.activity = activity;
        this.commentId = commentId;
        this.layout = layout;
    }

    @Override
    public void run()
    {
        OutputStream fOut = null;
        try
        {
            PoiItem currentUserComment = UserDb.getCommentAsAGPoiById(commentId);
            Bitmap b = HotelInfoInformationActivity.drawableToBitmap(AppData.getInstance().getDrawableForUserComments(currentUserComment, true));
            ContentValues values = new ContentValues();
            // A random suffix keeps the titles of repeated shares apart.
            values.put(MediaStore.Images.Media.TITLE, "shared_image_" + GeneralUtils.randomString());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            fOut = activity.getContentResolver().openOutputStream(uri);
            // Quality 100 is the highest JPEG quality setting.
            b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_image_title));
            // Lets the app picked in the chooser read the new image entry.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_with_others)));
        } catch (Exception e)
        {
            // Covers every exception from the try block, including a failed insert or write.
            Logger2.error("SlideShowCommentActivity", "Exception!!!", e);
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AGActionBarActivity.showToast(activity.getString(R.string.something_went_wrong));
                }
            });
        } finally
        {
            try
            {
                // fOut stays null if the failure came before the stream was opened; errors while
                // closing are ignored.
                if (fOut != null)
                {
                    fOut.close();
                }
            } catch (IOException ignored)
            {
            }
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The layout may be null, in which case nothing is hidden.
                    if (layout != null)
                    {
                        layout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
