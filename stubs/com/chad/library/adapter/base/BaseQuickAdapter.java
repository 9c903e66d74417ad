// Small replacement for BaseRecyclerViewAdapterHelper: a RecyclerView.Adapter over a data list and one
// row layout. Subclasses bind a row in convert(..) (or its short name m(..)); the adapter adds item and
// child click listeners, footer views and a "load more" row. Short (minified) method names are the
// ones the app calls.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    static final int FOOTER_VIEW = Integer.MIN_VALUE + 1;
    static final int LOADING_VIEW = Integer.MIN_VALUE + 2;

    protected List<T> mData;
    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;

    private RecyclerView mRecyclerView;
    private LinearLayout mFooterLayout;

    private OnItemClickListener mOnItemClickListener;
    private j_2 mItemClickListener;
    private h_2 mItemChildClickListener;

    private l_2 mLoadMoreListener;
    private boolean mLoadMoreEnable;
    private int mPreLoadNumber = 1;
    private final LoadMoreView mLoadMoreView = new LoadMoreView();

    /** Row click listener (plain name). */
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** Child view click listener; answers whether it handled the click. */
    public interface h_2 {
        boolean a(BaseQuickAdapter adapter, View view, int position);
    }

    /** Row click listener. */
    public interface j_2 {
        void a(BaseQuickAdapter adapter, View view, int position);
    }

    /** Asked for the next page when the list reaches its end. */
    public interface l_2 {
        void a();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        if (layoutResId != 0) {
            this.mLayoutResId = layoutResId;
        }
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    /** Binds one row. By default hands on to {@link #m}. */
    protected void convert(K helper, T item) {
        // The library declares convert abstract; here it is concrete and hands on to m, whose body
        // is empty, so a subclass that overrides neither binds nothing.
        m(helper, item);
    }

    /** Binds one row (the short name some subclasses override). */
    protected void m(K helper, T item) {
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void replaceData(List<T> data) {
        if (data != mData) {
            mData.clear();
            // A null list just empties the data here; the library calls addAll without this check,
            // which throws NullPointerException on null.
            if (data != null) {
                mData.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    // ---- recycler binding ----

    public void bindToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // Binding a list a second time just rebinds here; the library throws a RuntimeException
        // when a list is already bound.
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
    }

    /** Same as {@link #bindToRecyclerView(RecyclerView)}. */
    public void k(RecyclerView recyclerView) {
        bindToRecyclerView(recyclerView);
    }

    /** Remembers the list this adapter shows in (without setting it as the list's adapter). */
    public void q(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        mContext = recyclerView.getContext();
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup old = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == FOOTER_VIEW || type == LOADING_VIEW) {
                        return gridManager.getSpanCount();
                    }
                    return old == null ? 1 : old.getSpanSize(position);
                }
            });
        }
    }

    // ---- counts and types ----

    private int getFooterLayoutCount() {
        return mFooterLayout == null || mFooterLayout.getChildCount() == 0 ? 0 : 1;
    }

    private int getLoadMoreViewCount() {
        return mLoadMoreListener == null || !mLoadMoreEnable || mData.isEmpty() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return mData.size() + getFooterLayoutCount() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        // This stub has no header or empty-view rows, unlike the library, so a position below the
        // data size is the data index itself.
        if (position < mData.size()) {
            return getDefItemViewType(position);
        }
        if (position - mData.size() < getFooterLayoutCount()) {
            return FOOTER_VIEW;
        }
        return LOADING_VIEW;
    }

    protected int getDefItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /** Layout of a data row of the given view type. */
    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        K holder;
        if (viewType == FOOTER_VIEW) {
            ViewGroup old = (ViewGroup) mFooterLayout.getParent();
            if (old != null) {
                old.removeView(mFooterLayout);
            }
            holder = createBaseViewHolder(mFooterLayout);
        } else if (viewType == LOADING_VIEW) {
            View view = mLoadMoreView.createView(mContext, parent);
            holder = createBaseViewHolder(view);
            mLoadMoreView.getRetryView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoadMoreView.getStatus() == LoadMoreView.STATUS_FAIL) {
                        mLoadMoreView.i(LoadMoreView.STATUS_LOADING);
                        if (mLoadMoreListener != null) {
                            mLoadMoreListener.a();
                        }
                    }
                }
            });
        } else {
            holder = createBaseViewHolder(mLayoutInflater.inflate(getLayoutId(viewType), parent, false));
            final K rowHolder = holder;
            // Every data row gets this click listener here, even when no listener is set; the
            // library installs it only when an item click listener already exists as the holder is
            // created.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = rowHolder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || position >= mData.size()) {
                        return;
                    }
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                    }
                    if (mItemClickListener != null) {
                        mItemClickListener.a(BaseQuickAdapter.this, v, position);
                    }
                }
            });
        }
        holder.adapter = this;
        return holder;
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // This is always a plain BaseViewHolder here, so the unchecked cast fails for a
        // BaseViewHolder subclass K unless a subclass overrides this method; the library creates K
        // itself by reflection.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        int type = holder.getItemViewType();
        if (type == FOOTER_VIEW) {
            setFullSpan(holder);
            return;
        }
        if (type == LOADING_VIEW) {
            setFullSpan(holder);
            requestLoadMoreIfNeeded();
            return;
        }
        convert(holder, mData.get(position));
        if (position >= mData.size() - 1 - mPreLoadNumber) {
            requestLoadMoreIfNeeded();
        }
    }

    private void setFullSpan(K holder) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }

    // ---- click listeners ----

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Sets the row click listener. */
    public void V(j_2 listener) {
        mItemClickListener = listener;
    }

    /** Sets the listener of child views registered with BaseViewHolder.addOnClickListener / c(..). */
    public void U(h_2 listener) {
        mItemChildClickListener = listener;
    }

    void dispatchChildClick(View view, int position) {
        if (mItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
            mItemChildClickListener.a(this, view, position);
        }
    }

    // ---- footer ----

    /** Adds a footer view below the rows. */
    public int h(View footer) {
        boolean added = false;
        if (mFooterLayout == null) {
            mFooterLayout = new LinearLayout(footer.getContext());
            mFooterLayout.setOrientation(LinearLayout.VERTICAL);
            mFooterLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            added = true;
        }
        int index = mFooterLayout.getChildCount();
        mFooterLayout.addView(footer, index);
        if (added || index == 0) {
            notifyItemInserted(mData.size());
        }
        return index;
    }

    // ---- load more ----

    /** Sets how many rows before the end binding a row asks for the next page. */
    public void Q(int preLoadNumber) {
        if (preLoadNumber > 1) {
            mPreLoadNumber = preLoadNumber;
        }
    }

    /** Enables or disables the "load more" row. */
    public void R(boolean enable) {
        int oldCount = getLoadMoreViewCount();
        mLoadMoreEnable = enable;
        int newCount = getLoadMoreViewCount();
        if (oldCount == 1 && newCount == 0) {
            notifyItemRemoved(mData.size() + getFooterLayoutCount());
        } else if (oldCount == 0 && newCount == 1) {
            mLoadMoreView.i(LoadMoreView.STATUS_DEFAULT);
            notifyItemInserted(mData.size() + getFooterLayoutCount());
        }
    }

    /** Sets the next-page listener, enables the "load more" row and binds the list. */
    public void W(l_2 listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mLoadMoreEnable = true;
        mLoadMoreView.i(LoadMoreView.STATUS_DEFAULT);
        if (recyclerView != null && mRecyclerView == null) {
            mRecyclerView = recyclerView;
        }
    }

    /** The "load more" row. */
    public LoadMoreView y() {
        return mLoadMoreView;
    }

    /** A page arrived; more may follow. */
    public void H() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoadMoreView.i(LoadMoreView.STATUS_DEFAULT);
        notifyItemChanged(mData.size() + getFooterLayoutCount());
    }

    /** No more pages. */
    public void I() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoadMoreView.i(LoadMoreView.STATUS_END);
        notifyItemChanged(mData.size() + getFooterLayoutCount());
    }

    /** Loading the page failed; the row offers a retry. */
    public void K() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoadMoreView.i(LoadMoreView.STATUS_FAIL);
        notifyItemChanged(mData.size() + getFooterLayoutCount());
    }

    private void requestLoadMoreIfNeeded() {
        if (getLoadMoreViewCount() == 0 || mLoadMoreView.getStatus() != LoadMoreView.STATUS_DEFAULT) {
            return;
        }
        mLoadMoreView.i(LoadMoreView.STATUS_LOADING);
        final l_2 listener = mLoadMoreListener;
        if (mRecyclerView != null) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    listener.a();
                }
            });
        } else {
            listener.a();
        }
    }
}
