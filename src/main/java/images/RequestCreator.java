package images;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

/** Fluent API for creating {@link Request} instances. */
public class RequestCreator {

  public final Dispatcher dispatcher;
  public final Request.Builder data;

  public RequestCreator(Dispatcher dispatcher, Uri uri, int resourceId) {
    this.dispatcher = dispatcher;
    // the builder gets both the uri and the resource id
    this.data = new Request.Builder(uri, resourceId);
  }

  /** Center-crop the image into the requested size; a resize is required. */
  public RequestCreator noCache() {
    this.data.centerCrop = true;
    return this;
  }

  /**
   * Attempt to resize the image to fit exactly into the target {@link ImageView}'s bounds. This will
   * result in delayed execution of the request until the {@link ImageView} has been laid out.
   */
  public RequestCreator fit() {
    this.fit = true;
    return this;
  }

  public boolean fit;

  /**
   * Asynchronously fulfills the request into the specified {@link ImageView}.
   */
  public void into(ImageView target) {

    // With neither uri nor resource id, any pending load for this view is cancelled and the view
    // is cleared.
    boolean hasImage = (data.uri != null) || (data.resourceId != 0);
    if (!hasImage) {
      dispatcher.cancelExistingRequest(target);
        target.setImageDrawable(null);
      return;
    }

    if (fit) {
        // A non-zero targetWidth means a size was already set, which conflicts with fit.
        if (data.targetWidth != 0) {
        throw new IllegalStateException("Fit cannot be used with resize.");
      }
      int width = target.getMeasuredWidth();
      int height = target.getMeasuredHeight();
      // The view has not been measured yet, so the request is parked as a DeferredAction keyed by
      // the view. If only one side is zero, the request still resizes.
      if (width == 0 && height == 0) {
          target.setImageDrawable(null);
        dispatcher.deferredActions.put(target, new DeferredAction(this, target));
        return;
      } else {
        data.resize(width, height);
      }
    }

      if (data.centerCrop && data.targetWidth == 0) {
      throw new IllegalStateException("Center crop requires calling resize.");
    }

    Request request =
          new Request(data.uri, data.resourceId, null, data.targetWidth, data.targetHeight, data.centerCrop,
              false, 0f, 0f, 0f, false, null);

    // Cache key: the source on the first line, then one line per option. Resource 42 resized to
    // 100x80 with center crop gives "42\nresize:100x80\ncenterCrop\n". Changing this format
    // changes which cached bitmaps are found.
    StringBuilder builder;
    if (data.uri != null) {
      String path = data.uri.toString();
      builder = new StringBuilder(path.length() + 50);
      builder.append(path);
    } else {
      builder = new StringBuilder(50);
      builder.append(data.resourceId);
    }
    builder.append('\n');
    // the request is built without rotation
    float rotation = 0f;
    if (rotation != 0f) {
      builder.append("rotation:");
      builder.append(rotation);
      builder.append('\n');
    }
    if (data.targetWidth != 0) {
      builder.append("resize:");
      builder.append(data.targetWidth);
      builder.append('x');
      builder.append(data.targetHeight);
      builder.append('\n');
    }
    if (data.centerCrop) {
      builder.append("centerCrop\n");
    }
    String key = builder.toString();

    { //从Dispacher.MemoryCache中读取图片可直接显示；
      Bitmap bitmap = ((MemoryCache) dispatcher.cache).get(key);
      if (bitmap != null) {
          // Message 1 counts a cache hit and 2 a miss in StatsCollector.
          dispatcher.stats.handler.sendEmptyMessage(1);
        dispatcher.cancelExistingRequest(target);
        // MEMORY makes FadeDrawable show the bitmap without fading.
        FadeDrawable.setImageWithFade(target, dispatcher.context, bitmap, Dispatcher.LoadedFrom.MEMORY, false, dispatcher.debugEnabled);
          return;
      }
    }

      dispatcher.stats.handler.sendEmptyMessage(2);
      target.setImageDrawable(null);

    Action<ImageView> action = new ImageViewAction(dispatcher, target, request, false, false, 0, null, key, null);
    Object actionTarget = action.getTarget();
    // The action is registered under its view before dispatch, so a later request for the same
    // view cancels this one.
    if (actionTarget != null) {
      dispatcher.cancelExistingRequest(actionTarget);
      dispatcher.actions.put(actionTarget, action);
    }
    Handler handler = dispatcher.requestDispatcher.handler;
    // Message 1 hands the action to the request dispatcher thread.
    handler.sendMessage(handler.obtainMessage(1, action));
  }
}
