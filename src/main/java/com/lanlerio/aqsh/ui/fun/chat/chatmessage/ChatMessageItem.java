/*
 * Wraps one ChatMessage with a view type, TYPE_RIGHT or TYPE_LEFT, which ChatMessageAdapter maps
 * to its right or left row layout.
 */
package com.lanlerio.aqsh.ui.fun.chat.chatmessage;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lanlerio.aqsh.data.entity.ChatMessage;

public class ChatMessageItem implements MultiItemEntity {

    public ChatMessage message;
    private int itemType;
    static final int TYPE_RIGHT = 4;
    static final int TYPE_LEFT = 5;

    public ChatMessageItem(@NonNull ChatMessage message, boolean isRight) {
        this.message = message;


        if (isRight) {
            itemType = TYPE_RIGHT;
        } else {
            itemType = TYPE_LEFT;
        }
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public int hashCode() {
        // Items wrapping messages with equal hash codes hash alike; a null message falls back to
        // identity hashing.
        return message == null ? super.hashCode() : message.hashCode();
    }
}
