/*
 * Runs one of four deferred jobs picked by id, each casting subject and argument to the types its
 * branch expects. Id 0 sends skipped nodes from the database. Id 1 syncs chat messages on a
 * background HandlerThread and then hands the outcome to the UI thread. Id 2 adds a loaded image
 * message to the chat activity, and any other id shows a Bitmap in a list holder's picture view.
 */
package com.cyrotia.audioguide.data.questions;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.HandlerThread;

import chat.ActionRunnable;
import chat.ChatMessageData;
import chat.DispatchRunnable;
import chat.ImageLoadCallback;

import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatSync;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import logging.Logger2;

import tasks.ChatRunnable;


public final class MultiTaskRunnable implements java.lang.Runnable {
    public final int id;
    public final java.lang.Object subject;
    public final java.lang.Object argument;

    public MultiTaskRunnable(Object subject, Object argument, int id) {
        this.id = id;
        this.subject = subject;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch(this.id) {
            case 0:
                Object value = this.subject;
                QuestionsHelper.sendSkippedNodesFromDb((String) value, (String) this.argument);
                return;
            case 1:
                ChatStartActivity chatStartActivity = (ChatStartActivity) this.subject;
                HandlerThread handlerThread = (HandlerThread) this.argument;
                int itemViewType = ChatStartActivity.DEFAULT_VIEW_TYPE;
                Objects.requireNonNull(chatStartActivity);
                // Records whether any sync step threw, so the step after the try can post the
                // failure or the success runnable.
                boolean failed = false;
                ExecutorService executorService = null;
                try {
                    try {
                        // Two threads are enough for the fetch and send tasks to run side by side
                        // in the else branch.
                        executorService = Executors.newFixedThreadPool(2);
                        chatStartActivity.chatUser = chatStartActivity.chatDB.getChatUserById(null);
                        // Without a stored chat user, fetching finishes before sending starts;
                        // with one, both are submitted first and then awaited, fetch first.
                        if (chatStartActivity.chatUser == null) {
                            executorService.submit(new ChatSync.FetchMessagesTask()).get();
                            if (!ChatSync.sendingInProgress) { // Only enqueue sync job it is not currently in progress
                                executorService.submit(new ChatSync.SendMessagesTask(null)).get();
                            }
                        } else {
                            Future<?> sendFuture = null;
                            Future<?> fetchFuture = executorService.submit(new ChatSync.FetchMessagesTask());
                            if (!ChatSync.sendingInProgress) { // Only enqueue sync job it is not currently in progress
                                sendFuture = executorService.submit(new ChatSync.SendMessagesTask(null));
                            }
                            // get() blocks this background thread until the task ends; an
                            // exception thrown inside the task arrives here wrapped in
                            // ExecutionException and is caught below.
                            fetchFuture.get();
                            if (sendFuture != null) {
                                sendFuture.get();
                            }
                        }
                        executorService.shutdown();
                    } catch (Exception e) {
                        Logger2.error("ChatStartActivity", "Exception!!!", e);
                        failed = true;
                    } finally {
                        if (executorService != null) {
                            executorService.shutdown();
                        }
                    }
                } catch (Throwable t) {
                    chatStartActivity.runOnUiThread(new DispatchRunnable(chatStartActivity, 0));
                    handlerThread.quit();
                    throw t;
                }
                // Continue on the UI thread
                if (failed) {
                    chatStartActivity.runOnUiThread(new ActionRunnable(chatStartActivity, 0));
                } else {
                    chatStartActivity.runOnUiThread(new ChatRunnable(chatStartActivity, 1));
                }
                // The HandlerThread is quit on every exit of this branch, after the UI-thread
                // runnable has been posted.
                handlerThread.quit();
                return;
            case 2:
                ImageLoadCallback callback = (ImageLoadCallback) this.subject;
                ChatMessageData chatMessageData = (ChatMessageData) this.argument;
                CustomHolderMessagesActivity.addImageMessage(callback.host, chatMessageData);
                return;
            default:
                app.guide.ui.ImageLoadCallback loaded = (app.guide.ui.ImageLoadCallback) this.subject;
                Bitmap bitmap = (Bitmap) this.argument;
                // The drawable is built with the adapter activity's resources; setImageDrawable
                // changes a view, so this branch has to run on the UI thread.
                Objects.requireNonNull(loaded);
                android.graphics.drawable.BitmapDrawable bitmapDrawable = new android.graphics.drawable.BitmapDrawable(loaded.holder.adapter.activity.getResources(), bitmap);
                loaded.holder.pictureView.setImageDrawable(bitmapDrawable);
                return;
        }
    }
}
