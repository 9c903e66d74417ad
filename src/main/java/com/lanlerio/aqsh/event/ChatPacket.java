/*
 * Packs chat messages with a byte type tag. ofMessage sets type 3 and fills the single message
 * field. ofSingleMessage and ofMessages set type 2 and fill the messages list instead. The
 * two-argument constructor sets any type and message directly.
 */
package com.lanlerio.aqsh.event;

import com.lanlerio.aqsh.data.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatPacket {

    public byte type;

    public ChatMessage message;

    public List<ChatMessage> messages;

    public static ChatPacket ofMessage(ChatMessage message) {
        ChatPacket o = new ChatPacket();
        o.type = 3;
        o.message = message;
        return o;
    }

    public static ChatPacket ofSingleMessage(ChatMessage chatMessage) {
        ChatPacket o = new ChatPacket();
        o.messages = new ArrayList<>();
        o.messages.add(chatMessage);
        o.type = 2;
        return o;
    }

    public static ChatPacket ofMessages(List<ChatMessage> messages) {
        ChatPacket o = new ChatPacket();
        // Keeps the caller's list itself, so later changes to that list show through the packet.
        o.messages = messages;
        o.type = 2;
        return o;
    }

    public ChatPacket() {
    }

    public ChatPacket(byte type, ChatMessage message) {
        this.type = type;
        this.message = message;
    }
}
