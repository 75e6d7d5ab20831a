/*
 * Wraps one untyped target behind three interfaces, and each method casts target to the type it
 * needs, so an instance can only serve the role whose type its target has; any other call throws
 * ClassCastException.
 */
package chat;

import android.widget.ImageView;

import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingTextMessageViewHolder;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

import java.lang.reflect.Type;

import org.apache.commons.lang3.function.FailableCallable;
import org.apache.commons.lang3.function.FailableSupplier;
import org.apache.commons.lang3.reflect.Typed;

public final class ChatAvatarClickAdapter implements CustomIncomingTextMessageViewHolder.OnAvatarClickListener, FailableSupplier, Typed {
    public final Object target;

    public ChatAvatarClickAdapter(final Object target) {
        this.target = target;
    }

    @Override
    public Object get() throws Throwable {
        // Any Throwable from the callable passes straight through to the caller.
        return ((FailableCallable) target).call();
    }

    @Override
    public Type getType() {
        return (Type) target;
    }

    @Override
    public void onAvatarClick(final ImageView item, final String data) {
         ((CustomHolderMessagesActivity) target).showUserMenu(item, data);
    }
}
