/*
 * Turns a slot list of contacts into device command strings of five contacts each, runs them in
 * order, then uploads and stores the list. call groups the contacts, builds one query string per
 * group and queues them. It then chains CommandRequestMapper, CommandChainMapper, ContactUploader
 * and ContactSaver; the same queue instance is shared so the uploader can tell it was drained.
 * Type, count and the target contact are kept as fields for those later steps.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import com.lanlerio.aqsh.data.entity.Contact;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.securitysdk.response.BaseResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import rx.Observable;
import rx.functions.Func1;

/**
 * 联系人同步流程，整理数据，序列化转为命令
 * 发送请求并且更新数据
 */
class PhoneBookSyncFlow implements Func1<List<Contact>, Observable<BaseResponse>> {
    final PhoneBookPresenter presenter;
    final int type;
    final int count;
    final Contact contact;

    PhoneBookSyncFlow(PhoneBookPresenter presenter, int type, int count, Contact contact) {
        this.presenter = presenter;
        this.type = type;
        this.count = count;
        this.contact = contact;
    }

    @Override
    public Observable<BaseResponse> call(List<Contact> sortContacts) {
        int maxSize = 5;
        // Integer division drops any partial final group. For example, 12 contacts give scale 2,
        // so indices 10 and 11 are not sent, while 10 contacts give groups 0 to 4 and 5 to 9.
        int scale = sortContacts.size() / maxSize;
        Map<Integer, List<Contact>> map = new LinkedHashMap<>(scale);
        for (int i = 0, startIndex = 0; i < scale; i++) {
            List<Contact> numbersFragment = new ArrayList<>(maxSize);
            for (int j = startIndex * maxSize; j < (startIndex + 1) * maxSize; j++) {
                numbersFragment.add(sortContacts.get(j));
            }
            startIndex++;
            map.put(i, numbersFragment);
        }
        // Group index i selects paramOriginalName[i] as the command name.
        final String[] paramOriginalName = type == 0 ? new String[]{"D24", "D25"} : new String[]{"D54", "D55", "D68"};
        // A capacity-bounded deque; offer returns false instead of blocking when it is full.
        Queue<String> commandDeque = new LinkedBlockingDeque<>(3);
        for (Map.Entry<Integer, List<Contact>> entry : map.entrySet()) {
            StringBuilder paramBuilder = new StringBuilder();
            paramBuilder.append("test?dev_id=").append(presenter.mView.getApp().getCurrentDevice().did).append("&com=").append(paramOriginalName[entry.getKey()]);
            for (int i = 0; i < entry.getValue().size(); i++) {
                Contact contact = entry.getValue().get(i);
                // Each contact adds paramN=encoded phone, where N runs from 1 within its group.
                // For type 1 a dash and StringHelper.toHex4 of the name follow the phone.
                paramBuilder.append("&param").append(i + 1).append("=").append(StringHelper.urlEncode(contact.phone));
                if (type == 1) {//类型1时附加联系人名字
                    paramBuilder.append("-").append(StringHelper.toHex4(contact.name));
                }
            }
            commandDeque.offer(paramBuilder.toString());
        }
        //每次响应后继续发送队列中的下一条指令
        CommandChainMapper commandSender = new CommandChainMapper(this, commandDeque);
        //在队列里面，如果还有指令就执行，最后如果执行成功了就保存数据
        return Observable.just(commandDeque.poll()).flatMap(new CommandRequestMapper(this, commandSender))
                .map(new ResponseCodeChecker<>())
                .flatMap(new ContactUploader(this, commandDeque, sortContacts))
                .map(new ContactSaver(this, sortContacts));
    }
}
