/*
 * Saves a chosen temperature format to the local store off the main thread and reports the outcome
 * back to the screen. saveTempFormat wraps the entry in an Observable and writes it on an IO
 * thread. Back on the main thread, it either closes the screen with the new format or shows a
 * commit-failed message and leaves the screen open.
 */
package com.lanlerio.aqsh.temp.tempChange;

import com.lanlerio.aqsh.advertise.TempEntryDao;
import com.lanlerio.aqsh.data.entity.TempEntry;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class TempFormatChangeActionImpl extends BaseAction<TempFormatChangeView> implements TempFormatChangeAction {
    private TempEntryDao repository;

    TempFormatChangeActionImpl(TempFormatChangeView view) {
        super(view);
        repository = new TempEntryDao();
    }

    @Override
    public void saveTempFormat(final TempEntry tempEntry) {
        registerSubscription("saveTempFormatChange", Observable.just(tempEntry)
                .map(entry -> saveEntry(entry))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        super.onNext(s);
                        // Reads the format from the captured entry, which the activity set just
                        // before calling saveTempFormat.
                        mView.finishActivity(tempEntry.tempFormat);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the screen stays open with the newly checked radio button
                        // still selected.
                        mView.showShortMessage(R.string.commit_fail);
                    }
                }));
    }

    /**
     * Returns "" only so that map has a value to emit and onNext fires after the write.
     */
    private String saveEntry(TempEntry entry) {
        repository.replaceEntry(entry);
        return "";
    }
}
