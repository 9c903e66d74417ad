/*
 * Exercises ChatMessageDao's paging and deletion on messages built by one helper. Each message's
 * content is its timestamp in seconds as text, so the order and membership of a result can be read
 * straight from the contents. ME stands for the local user and WATCH for the peer. A second watch
 * number and a deleted message are mixed in to show what the queries leave out.
 */
package com.lanlerio.aqsh.data.dao;

import static org.junit.Assert.assertEquals;

import com.lanlerio.aqsh.data.entity.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageDaoTest {
    /**
     * The local side is written as "5" in the from and to fields, matching this id.
     */
    private static final long ME = 5;
    private static final String WATCH = "8600000001";

    @Test
    public void olderPageIsTheNewestMessagesBeforeTheDateWithThePeer() {
        ChatMessageDao dao = new ChatMessageDao();
        dao.saveMessage(message(1, WATCH, "5", ChatMessage.STATUS_SUCCESS));
        dao.saveMessage(message(2, "5", WATCH, ChatMessage.STATUS_SUCCESS));
        dao.saveMessage(message(3, WATCH, "5", ChatMessage.STATUS_DELETED));
        dao.saveMessage(message(4, "8600000002", "5", ChatMessage.STATUS_SUCCESS));
        dao.saveMessage(message(5, WATCH, "5", ChatMessage.STATUS_SUCCESS));
        dao.saveMessage(message(6, WATCH, "5", ChatMessage.STATUS_SUCCESS));

        // Trace of the page: before 6000 ms, messages 1, 2, 3 and 5 involve WATCH. Message 3 is
        // deleted, message 4 is with another watch, and message 6 sits exactly at 6000 ms, so it
        // is not before the date. Taking the newest first, the page holds 5 then 2, and 1 falls
        // outside it.
        List<ChatMessage> page = dao.findOlderPage(2, new Date(6000), ME, WATCH, 1);

        assertEquals(2, page.size());
        assertEquals("5", page.get(0).content);
        assertEquals("2", page.get(1).content);
    }

    @Test
    public void deletingAParticipantRemovesBothDirectionsOnly() {
        ChatMessageDao dao = new ChatMessageDao();
        dao.saveMessage(message(1, WATCH, "5", ChatMessage.STATUS_SUCCESS));
        dao.saveMessage(message(2, "5", WATCH, ChatMessage.STATUS_SUCCESS));
        dao.saveMessage(message(3, "8600000002", "5", ChatMessage.STATUS_SUCCESS));

        // Messages 1 and 2 go both ways between WATCH and "5", and both are removed. Message 3,
        // with the other watch, remains, so that watch's count stays 1.
        dao.deleteByParticipant(WATCH);

        assertEquals(0, dao.countByParticipant(WATCH));
        assertEquals(1, dao.countByParticipant("8600000002"));
    }

    private static ChatMessage message(int second, String from, String to, int status) {
        ChatMessage message = new ChatMessage();
        message.from = from;
        message.to = to;
        message.content = String.valueOf(second);
        message.flag = ChatMessage.FLAG.TEXT;
        // second * 1000L makes the product long, so the date is that many seconds after the epoch.
        message.date = new Date(second * 1000L);
        message.status = status;
        return message;
    }
}
