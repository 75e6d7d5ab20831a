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
 * Runnable that performs one of several deferred tasks, selected by {@link #c}.
 */
public final class g_2 implements Runnable {
  public final int c;
  public final Object g;
  public final Object d;
  public final Object e;
  public final Object f;

  /**
   * The meaning of target and the three extra arguments depends on kind. Any kind other than 0, 1
   * or 2 runs the chat-image branch.
   */
  public g_2(Object target, Object first, Object second, Object third, int kind) {
    c = kind;
    g = target;
    d = first;
    e = second;
    f = third;
  }

    @Override
    public final void run() {
        switch ( c ) {
            case 0: {
                Objects.requireNonNull( (BoundedLocalCache) g );
                // The failure is reported through the cache's logger.
                try {
                    throw null;
                } catch ( Throwable t ) {
                    BoundedLocalCache.logger.log( Level.WARNING, "Exception thrown by removal listener", t );
                    return;
                }
            }
            case 1: {
                UnboundedLocalCache cache = (UnboundedLocalCache) g;
                Object key = this.d;
                Object value = this.e;
                RemovalCause cause = (RemovalCause) this.f;
                // Forwards a removal to the cache's listener: d is the key, e the value, f the
                // cause.
                cache.removalListener.onRemoval( key, value, cause );
                return;
            }
            case 2: {
                // Here g and the three extra fields must all be Strings, passed on in that order.
                QuestionsHelper.sendSkippedNodeAnswer( (String) g, (String) this.d,
                        (String) this.e, (String) this.f );
                return;
            }
            default: {
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) g;
                String fileUri = (String) this.d;
                HandlerThread handlerThread = (HandlerThread) this.e;
                String messageId = (String) this.f;
                String mediaName = CustomHolderMessagesActivity.pendingMediaName;
                Objects.requireNonNull( activity );
                // Posts the UI-thread task before the image request is built and started.
                activity.runOnUiThread( new DispatchRunnable( activity, 1 ) );
                RequestBuilder<Bitmap> requestBuilder
                        = Glide.with( activity.hostActivity ).asBitmap();
                requestBuilder.load( fileUri );

                ImageLoadListener listener
                        = new ImageLoadListener( activity, handlerThread, messageId, fileUri );
                // Replaces any listeners with a fresh list that holds only this one, so earlier
                // listeners are dropped.
                requestBuilder.listener( listener );
                // Starts the request only after the URI, the flag and the listener are all in
                // place.
                requestBuilder.submit();
                return;
            }
        }
    }
}
