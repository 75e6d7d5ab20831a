/*
 * Runs one of four actions chosen by kind, with target and the three extra slots read as different
 * types for each action. Kind 0 logs a removal-listener failure through the bounded cache's
 * logger. Kind 1 forwards a removal to an unbounded cache's listener. Kind 2 passes four strings
 * to a static answer helper, and any other value starts an image load. All fields are final, so
 * each instance fixes its action and arguments when it is built.
 */
package com.github.benmanes.caffeine.cache;

import android.graphics.Bitmap;
import android.os.HandlerThread;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

import chat.DispatchRunnable;
import chat.ImageLoadListener;

import java.util.Objects;
import java.util.logging.Level;

/**
 * Runnable that performs one of several deferred tasks, selected by {@link #kind}.
 */
public final class DeferredTask implements Runnable {
  /**
   * Only 0, 1 and 2 select fixed actions; every other value, negative ones included, falls through
   * to the image-load default.
   */
  public final int kind;
  public final Object target;
  public final Object first;
  public final Object second;
  public final Object third;

  /**
   * Nothing is checked here, so an argument of the wrong type for the chosen kind only shows up as
   * a ClassCastException when run() executes.
   */
  public DeferredTask(Object target, Object first, Object second, Object third, int kind) {
    this.kind = kind;
    this.target = target;
    this.first = first;
    this.second = second;
    this.third = third;
  }

    @Override
    public final void run() {
        switch ( kind ) {
            case 0: {
                Objects.requireNonNull( (BoundedLocalCache) target );
                // The failure is reported through the cache's logger.
                try {
                    throw null;
                } catch ( Throwable t ) {
                    BoundedLocalCache.logger.log( Level.WARNING, "Exception thrown by removal listener", t );
                    return;
                }
            }
            case 1: {
                UnboundedLocalCache cache = (UnboundedLocalCache) target;
                Object key = this.first;
                Object value = this.second;
                RemovalCause cause = (RemovalCause) this.third;
                // Forwards a removal to the cache's listener: first is the key, second the value, third
                // the cause.
                cache.removalListener.onRemoval( key, value, cause );
                return;
            }
            case 2: {
                // Here target and the three extra fields must all be Strings, passed on in that order.
                QuestionsHelper.sendSkippedNodeAnswer( (String) target, (String) this.first,
                        (String) this.second, (String) this.third );
                return;
            }
            // Default branch: target is the activity, first a file URI, second a HandlerThread and
            // third a message id.
            default: {
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) target;
                String fileUri = (String) this.first;
                HandlerThread handlerThread = (HandlerThread) this.second;
                String messageId = (String) this.third;
                String mediaName = CustomHolderMessagesActivity.pendingMediaName;
                Objects.requireNonNull( activity );
                activity.runOnUiThread( new DispatchRunnable( activity, 1 ) );
                RequestBuilder<Bitmap> requestBuilder
                        = Glide.with( activity.hostActivity ).asBitmap();
                requestBuilder.load( fileUri );

                ImageLoadListener listener
                        = new ImageLoadListener( activity, handlerThread, messageId, fileUri );
                // The listener must be attached before submit(), because submit() builds and
                // starts the request from the builder's current settings; the listener gets the
                // handler thread, message id and URI.
                requestBuilder.listener( listener );
                requestBuilder.submit();
                return;
            }
        }
    }
}
