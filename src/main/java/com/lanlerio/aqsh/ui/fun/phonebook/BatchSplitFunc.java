/*
 * Turns a padded contact list into device commands and drives the whole save. The contacts are cut
 * into groups of five. Each group becomes one query string carrying the device id, a command
 * chosen by group index from the set for this type, and one URL-encoded phone per slot; type 1
 * also appends a hex form of the name. The strings go into a queue shared by NextCommandFunc,
 * which sends them in order, and by SendContactsFunc, which only uploads once the queue is
 * drained. SaveContactsFunc then stores the contacts locally.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import com.lanlerio.aqsh.data.entity.Contact;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import rx.Observable;
import rx.functions.Func1;

class BatchSplitFunc implements Func1<List<Contact>, Observable<BaseResponse>> {
    final PhoneBookPresenter2 presenter;
    final int type;
    /**
     * Not read here; SendContactsFunc uses it to choose the 15-slot or the 10-slot upload.
     */
    final int slotCount;

    BatchSplitFunc(PhoneBookPresenter2 presenter, int type, int slotCount) {

        this.presenter = presenter;
        this.type = type;
        this.slotCount = slotCount;
    }

    @Override
    public Observable<BaseResponse> call(List<Contact> contacts) {

        //拆分
        Map<Integer, List<Contact>> map = new LinkedHashMap<>(contacts.size() / 5);
        // Integer division drops a tail shorter than five: 15 contacts give groups 0-4, 5-9 and
        // 10-14, while 12 contacts give only two groups.
        for (int i = 0, end = contacts.size() / 5; i < end; i++) {
            List<Contact> carrier = new ArrayList<>(5);
            for (int j = 5 * i; j < 5 * (i + 1); j++) {
                carrier.add(contacts.get(j));
            }
            map.put(i, carrier);
        }

        // The group index picks the command, so type 0 provides names for two groups and type 1
        // for three.
        String[] commands;
        /**
         * 需要发送几个CMD如果1个命令不够，就发多个
         */
        if (type == 0) {
            commands = new String[]{"D24", "D25"};
        } else {
            commands = new String[]{"D54", "D55", "D68"};
        }

        // A capacity of 3 matches the longest command set, and entries keep their group order.
        Queue<String> queue = new LinkedBlockingDeque<>(3);
        for (Map.Entry<Integer, List<Contact>> entry : map.entrySet()) {
            StringBuilder builder = new StringBuilder();
            builder.append("test").append("?")
                    .append("dev_id")
                    .append("=")
                    .append(((ContactEditCallback) presenter.mView).getApp().getCurrentDevice().did)
                    .append("&")
                    .append("com")
                    .append("=")
                    .append(commands[entry.getKey()]);
            for (int i = 0; i < entry.getValue().size(); i++) {
                Contact contact = entry.getValue().get(i);
                builder.append("&")
                        .append("param")
                        .append(i + 1)
                        .append("=")
                        .append(StringHelper.urlEncode(contact.phone));
                if (type == 1) {
                    builder.append("-")
                            .append(StringHelper.toHex4(contact.name));
                }
            }
            queue.offer(builder.toString());
        }

        NextCommandFunc nextFunc = new NextCommandFunc(this, queue);

        // The first string is polled here, which leaves the rest for NextCommandFunc; with fewer
        // than five contacts the queue is empty and poll yields null.
        return Observable.just(queue.poll())
                .flatMap(new CommandFunc(this, nextFunc))
                .map(new ResponseCodeChecker<>())
                .flatMap(new SendContactsFunc(this, queue, contacts))
                .map(new SaveContactsFunc(this, contacts))
                ;
    }
}
