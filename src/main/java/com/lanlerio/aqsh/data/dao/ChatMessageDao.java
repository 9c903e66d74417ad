/*
 * Stores and queries chat messages between the local user id (my_C_id) and a peer, separated by
 * the flag_ column (temp_flag). Lookups either take one direction, peer to local user, or both
 * directions. Several lookups skip rows whose chat_status is 4, and history pages are keyed by
 * chat_date, so the edge date of one page starts the next. Single-row lookups return null when
 * nothing matches, and the id helpers return 0.
 */
package com.lanlerio.aqsh.data.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.lanlerio.aqsh.data.entity.ChatMessage;
import com.lanlerio.util.log.LogHelper;

import java.util.Date;
import java.util.List;

public class ChatMessageDao extends BaseDao<ChatMessage> {

    public void saveMessage(ChatMessage msg) {
        // Saves without a transaction, unlike replaceMessage.
        msg.save();
    }

    @Override
    public void deleteByDid(String did) {
        // Matches only messages sent from did, not ones sent to it; deleteByParticipant covers
        // both directions.
        new Delete().from(ChatMessage.class).where("chat_from=?", did).execute();
    }

    public void deleteByParticipant(String wechatId) {
        new Delete().from(ChatMessage.class).where("(chat_from=? or chat_to=?)", wechatId, wechatId).execute();
    }

    public void replaceMessage(ChatMessage chatMessage) {
        try {
            // Removes the stored copy matched on sender, recipient, chat_flag, content URL and
            // date before saving. Any failure here, including the NullPointerException of a null
            // date, is printed and the save still runs.
            new Delete()
                    .from(ChatMessage.class)
                    .where("chat_from=?", chatMessage.from)
                    .where("chat_to=?", chatMessage.to)
                    .where("chat_flag=?", chatMessage.flag)
                    .where("content_url=?", chatMessage.content_url)
                    .where("chat_date=?", Long.valueOf(chatMessage.date.getTime())).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the save is in the transaction, so the delete above is not undone if the save
        // fails.
        ActiveAndroid.beginTransaction();
        try {
            chatMessage.save();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public List<ChatMessage> findByFlagAndPeer(long my_C_id, String toC_id, int temp_flag) {
        return new Select().from(ChatMessage.class)
                .where("flag_ = ? ", temp_flag)
                .and("((chat_from = ? and chat_to = ?) or (chat_to = ? and chat_from=?))", Long.valueOf(my_C_id), toC_id, Long.valueOf(my_C_id), toC_id)
                .and("chat_status <> ?", Integer.valueOf(4))
                .execute();
    }

    public long findMessageIdById(long id) {
        ChatMessage msg = new Select().from(ChatMessage.class).where("message_id=?", id).executeSingle();
        // 0 stands for no matching message.
        return msg == null ? 0 : msg.message_id;
    }

    public ChatMessage findLatestWithPeer(String peer, long my_C_id) {
        // Only messages from the peer to the local user, newest chat_date first.
        return new Select().from(ChatMessage.class).where("(chat_to = ? and chat_from=?)", Long.valueOf(my_C_id), peer)
                .orderBy("chat_date DESC").limit(1).executeSingle();
    }

    public ChatMessage findLatestByFlag(String peer, long my_C_id, int temp_flag) {
        return new Select().from(ChatMessage.class)
                .where("flag_ = ? ", temp_flag)
                .and("(chat_to = ? and chat_from=?)", Long.valueOf(my_C_id), peer)
                .orderBy("chat_date DESC")
                .limit(1)
                .executeSingle();
    }

    public ChatMessage findLatestActive(String peer, long my_C_id, int temp_flag) {
        return new Select().from(ChatMessage.class)
                .where("chat_status <> ?", Integer.valueOf(4))
                .and("flag_ = ? ", temp_flag)
                .and("((chat_from = ? and chat_to = ?) or (chat_to = ? and chat_from=?))", Long.valueOf(my_C_id), peer, Long.valueOf(my_C_id), peer)
                .orderBy("chat_date DESC")
                .limit("1")
                .executeSingle();
    }

    public long findLatestPictureId(String wechatId, long my_C_id, int temp_flag) {

        // Incoming picture messages only; the highest message_id decides, not the latest
        // chat_date.
        ChatMessage chatMessage = new Select().from(modelClass)
                .where("chat_from = ?  and `chat_to`=?", wechatId, Long.valueOf(my_C_id))
                .and("chat_flag = ? ", ChatMessage.FLAG.PICTURE)
                .and("flag_ = ? ", temp_flag)
                .orderBy("message_id DESC")
                .executeSingle();
        if (chatMessage != null) {
            return chatMessage.message_id;
        }
        return 0;
    }

    public long findLatestVoiceId(String peer, long my_C_id, int temp_flag) {
        // Same lookup as findLatestPictureId, for voice messages.
        ChatMessage msg = new Select().from(modelClass)
                .where("chat_from = ?  and `chat_to`=?", peer, Long.valueOf(my_C_id))
                .and("chat_flag = ? ", ChatMessage.FLAG.VOICE)
                .and("flag_ = ? ", temp_flag)
                .orderBy("message_id DESC")
                .executeSingle();
        if (msg != null) {
            return msg.message_id;
        }
        return 0;
    }

    public int countByParticipant(String wechatId) {
        return (int) new Select().from(ChatMessage.class).where("(chat_from=? or chat_to=?)", wechatId, wechatId).count();
    }

    public List<ChatMessage> findNewerThan(Date date, long my_C_id, String peer, int temp_flag) {
        LogHelper.info("查询消息时 是下载后查询更新，不查询本地发送的");
        // A null date becomes Long.MIN_VALUE so every message qualifies; only incoming rows,
        // ordered by chat_id descending.
        return new Select().from(ChatMessage.class).where("chat_date>?", Long.valueOf(date != null ? date.getTime() : Long.MIN_VALUE))
                .and("chat_status<>?", Integer.valueOf(4))
                .and("(`chat_to`=? and `chat_from`=?)", String.valueOf(my_C_id), peer)
                .and("flag_ = ? ", temp_flag)
                .orderBy("chat_id DESC").execute();
    }

    public List<ChatMessage> findOlderPage(int pageSize, Date date, long my_C_id, String peer, int temp_flag) {
        // A null date becomes Long.MAX_VALUE, so the first page starts at the newest message;
        // passing the oldest chat_date of a page returns the next older pageSize rows.
        return new Select().from(modelClass).where("chat_date<?", Long.valueOf(date != null ? date.getTime() : Long.MAX_VALUE))
                .and("chat_status<>?", Integer.valueOf(4))
                .and("((`chat_from`=? and `chat_to`=?) or (`chat_to`=? and `chat_from`=?))", String.valueOf(my_C_id), peer, String.valueOf(my_C_id), peer)
                .and("flag_ = ? ", temp_flag)
                .orderBy("chat_date DESC").limit(Integer.valueOf(pageSize)).execute();
    }

    public List<ChatMessage> findEarliestPage(String wechatId, int limit) {
        // Oldest first, across both directions and every flag_ value.
        return new Select().from(ChatMessage.class).where("(chat_from=? or chat_to=?)", wechatId, wechatId).orderBy("chat_date ASC").limit(Integer.valueOf(limit)).execute();
    }

}
