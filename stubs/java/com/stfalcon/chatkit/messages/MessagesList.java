/*
 * Stand-in for ChatKit's MessagesList (not served by the registry): a list shown bottom-up, the
 * newest message at the bottom; scrolling to the oldest row asks the adapter for more.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

public class MessagesList extends RecyclerView {

    public MessagesList(Context context) {
        super(context);
    }

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <MESSAGE extends IMessage> void setAdapter(final MessagesListAdapter<MESSAGE> adapter) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), VERTICAL, true);
        setLayoutManager(layoutManager);
        adapter.setLayoutManager(layoutManager);
        addOnScrollListener(new OnScrollListener() {
            private int requestedAt = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int total = adapter.getItemCount();
                if (dy != 0 && total != requestedAt && layoutManager.findLastVisibleItemPosition() >= total - 1) {
                    requestedAt = total;
                    adapter.onLoadMore(total);
                }
            }
        });
        super.setAdapter(adapter);
    }
}
