/*
 * Stand-in for ChatKit's MessageHolders (not served by the registry), written from the app's
 * calls: the holder class and layout of each message kind (text, image, voice, video; incoming
 * and outgoing) and the binding of a message to its row.
 */
package com.stfalcon.chatkit.messages;

import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.sample.utils.FormatUtils;

import java.util.HashMap;

public class MessageHolders {

    private static int screenSize;
    private static String noName;
    private static final HashMap<String, String> userNamesMap = new HashMap<>();

    // index: kind * 2 + (outgoing ? 1 : 0); kinds 0 text, 1 image, 2 voice, 3 video
    private final Class<?>[] holders = new Class<?>[8];
    private final int[] layouts = new int[8];
    private final Object[] payloads = new Object[8];

    public interface ContentChecker<MESSAGE extends IMessage> {
        boolean hasContentFor(MESSAGE message, byte type);
    }

    public static void setScreenSize(int size) {
        screenSize = size;
    }

    public static void setNoName(String name) {
        noName = name;
    }

    /** User id to the custom name the user gave that member; shown instead of the member's name. */
    public static HashMap<String, String> getUserNamesMap() {
        return userNamesMap;
    }

    private MessageHolders set(int index, Class<?> holder, int layout, Object payload) {
        holders[index] = holder;
        layouts[index] = layout;
        payloads[index] = payload;
        return this;
    }

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        return set(0, holder, layout, payload);
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        return set(1, holder, layout, null);
    }

    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        return set(2, holder, layout, payload);
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        return set(3, holder, layout, null);
    }

    public MessageHolders setIncomingVoiceConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        return set(4, holder, layout, payload);
    }

    public MessageHolders setOutcomingVoiceConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        return set(5, holder, layout, null);
    }

    public MessageHolders setIncomingVideoConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        return set(6, holder, layout, payload);
    }

    public MessageHolders setOutcomingVideoConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        return set(7, holder, layout, null);
    }

    /**
     * Voice and video are built-in kinds here, and no view type is ever taken from a
     * ContentChecker or given to a date header, unlike ChatKit, where such kinds come from content
     * types registered with a checker and its adapter adds date-header rows.
     */
    int getViewType(IMessage message, String senderId) {
        int kind = 0;
        if (message instanceof MessageContentType.Voice && ((MessageContentType.Voice) message).getVoiceUrl() != null) {
            kind = 2;
        } else if (message instanceof MessageContentType.Video && ((MessageContentType.Video) message).getVideoUrl() != null) {
            kind = 3;
        } else if (message instanceof MessageContentType.Image && ((MessageContentType.Image) message).getImageUrl() != null) {
            kind = 1;
        }
        boolean outgoing = senderId != null && senderId.equals(message.getUser().getId());
        return kind * 2 + (outgoing ? 1 : 0);
    }

    BaseMessageViewHolder create(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts[viewType], parent, false);
        try {
            return (BaseMessageViewHolder) holders[viewType].getConstructor(View.class, Object.class)
                    .newInstance(view, payloads[viewType]);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No holder for view type " + viewType, e);
        }
    }

    /** Binds text, time, image, and the voice length or video size of a message to its row. */
    public static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        public final Object payload;
        public ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        /**
         * ChatKit leaves onBind to each holder subclass; this stub's base holder binds text, time,
         * image and duration itself, so a holder that only calls super still gets all of that.
         */
        public void onBind(MESSAGE message) {
            TextView text = itemView.findViewById(R.id.messageText);
            if (text != null) {
                text.setText(message.getText());
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15 + 2 * screenSize);
            }
            TextView time = itemView.findViewById(R.id.messageTime);
            if (time != null && message.getCreatedAt() != null) {
                time.setText(DateFormat.format("HH:mm", message.getCreatedAt()));
            }
            ImageView image = itemView.findViewById(R.id.image);
            if (image != null && imageLoader != null && message instanceof MessageContentType.Image
                    && ((MessageContentType.Image) message).getImageUrl() != null) {
                imageLoader.loadImage(image, ((MessageContentType.Image) message).getImageUrl(), payload);
            }
            TextView duration = itemView.findViewById(R.id.duration);
            if (duration != null && message instanceof MessageContentType.Voice
                    && ((MessageContentType.Voice) message).getVoiceUrl() != null) {
                duration.setText(FormatUtils.getDurationString(((MessageContentType.Voice) message).getVoiceDuration()));
            } else if (duration != null && message instanceof MessageContentType.Video) {
                duration.setText(FormatUtils.getSizeStringInMb(((MessageContentType.Video) message).getVideoSize()));
            }
        }
    }

    /** A row of another user's message: it shows the sender's name and avatar. */
    public static class IncomingMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

        public interface OnAvatarClickListener {
            void onAvatarClick(ImageView avatar, String userId);
        }

        public static class Payload {
            public OnAvatarClickListener avatarClickListener;
        }

        public IncomingMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }

        @Override
        public void onBind(final MESSAGE message) {
            super.onBind(message);
            final String userId = message.getUser().getId();
            TextView name = itemView.findViewById(R.id.messageUserName);
            if (name != null) {
                String shown = userNamesMap.get(userId);
                if (shown == null || shown.isEmpty()) {
                    shown = message.getUser().getName();
                }
                name.setText(shown == null || shown.isEmpty() ? noName : shown);
            }
            // The avatar only gets a click listener and its image is never loaded, unlike
            // ChatKit's incoming holder, which loads the user's avatar through the imageLoader and
            // hides the view when the user has none.
            final ImageView avatar = itemView.findViewById(R.id.messageUserAvatar);
            if (avatar != null && payload instanceof Payload) {
                avatar.setOnClickListener(v -> {
                    OnAvatarClickListener listener = ((Payload) payload).avatarClickListener;
                    if (listener != null) {
                        listener.onAvatarClick(avatar, userId);
                    }
                });
            }
        }
    }
}
