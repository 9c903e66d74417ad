/*
 * Shows the current device's phone book entries in a RecyclerView and lets the user refresh, edit
 * or delete them. showItems must run first: it creates the shared telBookList, stores the swipe
 * layout and page size, builds the adapter over that list, and starts two loads. The first load
 * reads the local TelBookDao cache and the second fetches from the server. Both loads sort by snum
 * on an io thread, replace telBookList on the main thread and end in refreshList, so whichever
 * finishes last decides what is shown. Pull-to-refresh and a RESULT_OK return for request 1001 run
 * the loads again, and a successful delete updates the server, the cache and the list.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.TelBookX;
import com.lanlerio.aqsh.advertise.TelBookDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.image.ui.ActionSheet;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindTelbookXInfoResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.api.ApiClient;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhoneBookListPresenter extends BaseAction<PhoneBookPageView> implements PhoneBookListCallback {

    /**
     * Set in showItems. refreshList stops its refresh spinner after each load or delete.
     */
    private SwipeToLoadLayout swipeLayout;

    /**
     * Upper bound on the entry count: refreshList enables the content view only while the list
     * holds fewer entries than this.
     */
    private int pageSize;
    /**
     * The single list backing the adapter, so loads change it in place with clear and addAll
     * rather than replacing it.
     */
    private List<TelBookX> telBookList;
    // 列表适配器
    private BaseQuickAdapter<TelBookX, BaseViewHolder> adapter;

    public PhoneBookListPresenter(PhoneBookPageView view) {
        super(view);
    }

    /**
     * Reads the current device from the app rather than the device argument, and queries the cache
     * by its did.
     */
    private void loadTelBookFromLocal(Device device, int pageSize) {
        registerSubscription("loadTelbookXInfo",
                Observable.just(mView.getApp().getCurrentDevice())
                        .map(new Func1<Device, List<TelBookX>>() {
                            @Override
                            public List<TelBookX> call(Device deviceInfo) {
                                return new TelBookDao().findByDid(deviceInfo.did);
                            }
                        })
                        .map(new Func1<List<TelBookX>, List<TelBookX>>() {
                            @Override
                            public List<TelBookX> call(List<TelBookX> telBookXList) {
                                // 按编号排序
                                if (null != telBookXList) {
                                    // Ascending by snum: for snums 3 and 1, 3 - 1 = 2 is positive,
                                    // so the entry with snum 1 comes first.
                                    Collections.sort(telBookXList, new Comparator<TelBookX>() {
                                        @Override
                                        public int compare(TelBookX lhs, TelBookX rhs) {
                                            return lhs.snum - rhs.snum;
                                        }
                                    });
                                }
                                return telBookXList;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<TelBookX>>() {
                            @Override
                            public void onNext(List<TelBookX> itemList) {
                                super.onNext(itemList);
                                // A null result from the DAO leaves the list empty, so refreshList
                                // shows the empty state.
                                telBookList.clear();
                                if (null != itemList) {
                                    telBookList.addAll(itemList);
                                }
                                refreshList();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Runs on error too, so the spinner stops and the view shows
                                // whatever the list still holds.
                                refreshList();
                            }
                        }));
    }

    /**
     * 从服务器获取电话薄列表
     *
     * @param device 手表信息
     */
    private void fetchTelBookFromServer(Device device, int pageSize) {
        Observable<List<TelBookX>> observable = ApiClient.getTelBookInfo(device.didId, device.did)
                .map(new Func1<FindTelbookXInfoResponse, List<TelBookX>>() {
                    @Override
                    public List<TelBookX> call(FindTelbookXInfoResponse response) {
                        TelBookDao telBookDao = new TelBookDao();
                        // Only status 1 counts as success. Any other status also clears this
                        // device's cache and returns null, which the subscriber turns into an
                        // empty list.
                        if (response.status == 1) {
                            List<TelBookX> telBookList = response.data;
                            for (TelBookX telBookX : telBookList) {
                                // Stamps each server entry with the device did so the cache can
                                // later be queried and deleted by did.
                                telBookX.did = device.did;
                            }
                            // 本地缓存，先删除已经的
                            telBookDao.deleteByDid2(mView.getApp().getCurrentDevice().did);
                            telBookDao.saveAll(telBookList);
                            return telBookList;
                        } else {
                            telBookDao.deleteByDid2(mView.getApp().getCurrentDevice().did);
                        }
                        return null;
                    }
                })
                .map(new Func1<List<TelBookX>, List<TelBookX>>() {
                    @Override
                    public List<TelBookX> call(List<TelBookX> telBookXList) {
                        // 按编号排序
                        if (null != telBookXList) {
                            Collections.sort(telBookXList, new Comparator<TelBookX>() {
                                @Override
                                public int compare(TelBookX lhs, TelBookX rhs) {
                                    return lhs.snum - rhs.snum;
                                }
                            });
                        }
                        return telBookXList;
                    }
                });

        registerSubscription("findTelBookX",
                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<TelBookX>>() {
                            @Override
                            public void onNext(List<TelBookX> itemList) {
                                super.onNext(itemList);

                                // Same replace-then-refresh step as the local load, so a server
                                // result overwrites the cached list shown earlier.
                                telBookList.clear();
                                if (null != itemList) {
                                    telBookList.addAll(itemList);
                                }
                                refreshList();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                refreshList();
                            }
                        })
        );
    }

    /**
     * Shared final step of every load and delete. It chooses the empty or content state, enables
     * the content view only below pageSize (with pageSize 10, nine entries enable it and ten
     * disable it) and redraws the adapter.
     */
    private void refreshList() {
        swipeLayout.setRefreshing(false);
        if (telBookList.isEmpty()) {
            mView.getManager().showEmpty();
        } else {
            mView.getManager().showContent();
        }
        mView.getContentView().setEnabled(telBookList.size() < pageSize);
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除联系人信息
     */
    public void deleteTelBook(final int pos, final TelBookX telBook) {
        // Sends the delete for the entry's snum to the server. The cache row and the file at
        // telBook.local are removed on the io thread only when the response status is 1.
        Device device = mView.getApp().getCurrentDevice();
        mView.showLoadingDialog(R.string.command_sending);
        registerSubscription("deleteAction",
                ApiClient.postDeviceInt(device.did, device.didId, telBook.snum)
                        .map(new Func1<BaseResponse, BaseResponse>() {
                            @Override
                            public BaseResponse call(BaseResponse response) {
                                if (response.status == 1) {
                                    TelBookDao telBookDao = new TelBookDao();
                                    telBookDao.deleteBySnum(telBook.did, telBook.snum);
                                    if (telBook.local != null)
                                        new File(telBook.local).delete();
                                }
                                return response;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                            @Override
                            public void onNext(BaseResponse baseResponse) {
                                super.onNext(baseResponse);

                                if (baseResponse.status == 1) {
                                    mView.showShortToast(R.string.delete_ok);
                                    // Removes the tapped entry object itself, not by position,
                                    // then refreshes the empty or content state.
                                    telBookList.remove(telBook);
                                    refreshList();
                                } else {
                                    // On failure the server's message is shown, and the list and
                                    // cache stay unchanged.
                                    Toast.makeText(mView.getContext(), baseResponse.message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
    }

    @Override
    public void showItems(RecyclerView recyclerView, SwipeToLoadLayout swipeToLoadLayout, int pageSize) {
        this.pageSize = pageSize;
        this.swipeLayout = swipeToLoadLayout;
        // A new list is created on each call, so the adapter built below must be built over this
        // same instance.
        telBookList = new ArrayList<>(pageSize);
        recyclerView.setLayoutManager(new LinearLayoutManager(mView.getContext()));

        // 构造列表适配器
        recyclerView.setAdapter(adapter = new BaseQuickAdapter<TelBookX, BaseViewHolder>(R.layout.item_phone_book1, telBookList) {

            @Override
            protected void convert(BaseViewHolder helper, TelBookX item) {
                helper.c(R.id.btn_edit).x(R.id.tv_name, item.name).x(R.id.tv_phone, item.tel);

                ImageView imageView = (ImageView) helper.j(com.bytedance.R.id.icon);
                // A nonzero path_type selects a built-in role icon at index path_type - 1, so
                // path_type 1 uses index 0. Zero means a custom picture.
                if (item.path_type != 0) {
                    imageView.setImageResource(AppHelper.getRoleIconRes(item.path_type - 1));
                } else {

                    // Builds the download URL from the current device's did and item.path, or
                    // passes a null URL when path is empty.
                    ImageLoader.ImageOptions imageOptions = ImageLoader.getInstance()
                            .newBuilder(mView.getContext())
                            .setUrl(!TextUtils.isEmpty(item.path)
                                    ? ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), mView.getApp().getCurrentDevice().did, item.path)
                                    : null);
                    // The signature joins id with upload_time (empty text when upload_time is
                    // null), and the request carries the API cookie.
                    imageOptions.setSignature(item.id + (item.upload_time == null ? "" : item.upload_time))
                            .setHeaders(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                            .setErrorRes(R.drawable.phone_book_icon_role_other)
                            .setPlaceholder(R.drawable.phone_book_icon_role_other)
                            .into(imageView);
                }
            }
        });
        adapter.U(new BaseQuickAdapter.h_2() {

            @Override
            public boolean a(final BaseQuickAdapter adapter, final View view, final int position) {
                // Checks the position against telBookList so a stale position cannot index past
                // the end.
                if (position >= 0 && position < telBookList.size()) {
                    final TelBookX telBook = telBookList.get(position);
                    // Only the edit button is handled here and returns true. Any other view, or a
                    // position out of range, returns false.
                    if (view.getId() == R.id.btn_edit) {
                        ActionSheet actionSheet = new ActionSheet(mView.getContext()).createDialog().setTitle(telBook.name);
                        actionSheet.addItemRes(R.string.phone_book_edit, ActionSheet.SheetColor.BLACK, new ActionSheet.OnItemClickListener() {
                            @Override
                            public void onItemClick(int index) {
                                Intent intent = Routers.resolve(mView.getContext(), "SecurityGuard://device/editPhoneBook");
                                // Passes the entry's snum under "PARAM" and uses request 1001, so
                                // onActivityResult reloads the list when the edit ends with
                                // RESULT_OK.
                                intent.putExtra("PARAM", telBook.snum);
                                mView.getBaseActivity().startActivityForResult(intent, 1001);
                            }
                        }).addItemRes(R.string.phone_book_delete, ActionSheet.SheetColor.Red, new ActionSheet.OnItemClickListener() {
                            @Override
                            public void onItemClick(int index) {
                                deleteTelBook(position, telBook);
                            }
                        }).show();
                        return true;
                    }
                }
                return false;
            }
        });

        // 下拉刷新
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh skips the cache and refetches from the server. The server result
                // then replaces both the cache and the list.
                fetchTelBookFromServer(mView.getApp().getCurrentDevice(), PhoneBookListPresenter.this.pageSize);
            }
        });

        mView.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same edit route with request 1001 but without a "PARAM" extra.
                // refreshList keeps this view disabled once the list reaches pageSize.
                mView.openForResult("SecurityGuard://device/editPhoneBook", 1001);
            }
        });

        // 加载本地缓存（临时加载）
        loadTelBookFromLocal(mView.getApp().getCurrentDevice(), pageSize);

        // 加载服务器数据,刷新列表数据
        fetchTelBookFromServer(mView.getApp().getCurrentDevice(), pageSize);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the edit screen opened with 1001 reloads. The cache load
        // gives quick content and the server fetch then overwrites it.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // 从新加载本地缓存
            loadTelBookFromLocal(mView.getApp().getCurrentDevice(), pageSize);
            // 从新加载服务器数据,刷新列表数据
            fetchTelBookFromServer(mView.getApp().getCurrentDevice(), pageSize);
        }
    }
}
