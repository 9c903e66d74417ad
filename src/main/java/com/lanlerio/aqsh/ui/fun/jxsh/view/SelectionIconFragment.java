/*
 * Grid picker over SecurityIcons.securityIcons, three per row, that tracks one selected position
 * and reports it to an IconSelectionListener when confirmed.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.view;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlerio.aqsh.ui.common.core.BaseFragment;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.IconSelectionListener;
import com.lanlerio.aqsh.utils.SecurityIcons;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择Icon
 */

public class SelectionIconFragment extends BaseFragment implements View.OnClickListener {

    public static SelectionIconFragment newInstance(IconSelectionListener listener) {
        SelectionIconFragment fragment = new SelectionIconFragment();
        fragment.iconListener = listener;
        return fragment;
    }

    private List<Integer> icons = new ArrayList<>();
    /**
     * Defaults to 0, so confirming without a tap picks the first icon.
     */
    private int selectedPosition = 0;
    private IconSelectionListener iconListener;

    @Override
    public String getTitleText() {
        return getString(R.string.security_selection_icon);
    }

    @Override
    public PageLifecycle getAction() {
        return null;
    }

    @Override
    protected void initTitleBar(View parent) {
        super.initTitleBar(parent);

        parent.findViewById(R.id.tv_sure).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) parent.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        final BaseQuickAdapter<Integer, BaseViewHolder> iconAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.device_item_singe_image, icons) {
            @Override
            protected void m(BaseViewHolder helper, Integer item) {
                helper.c(R.id.rl_root);
                helper.q(R.id.rl_root, item);
                // Only the cell at selectedPosition is passed device_shape_selection_icon; every
                // other cell gets 0, so after a full redraw one cell at a time has that drawable.
                if (selectedPosition == helper.getAdapterPosition()) {
                    helper.m(R.id.rl_root, R.drawable.device_shape_selection_icon);
                } else {
                    helper.m(R.id.rl_root, 0);
                }
            }
        };
        iconAdapter.k(recyclerView);
        iconAdapter.U(new BaseQuickAdapter.h_2() {
            @Override
            public boolean a(BaseQuickAdapter adapter, View view, int position) {
                // Events from views other than rl_root return false. Positions outside the icon
                // list are ignored but still return true. A valid position becomes the selection,
                // and notifyDataSetChanged rebinds every cell so the previous one gets 0.
                if (view.getId() == R.id.rl_root) {
                    if (position >= 0 && position < icons.size()) {
                        selectedPosition = position;
                        iconAdapter.notifyDataSetChanged();
                    }
                    return true;
                }

                return false;
            }
        });

        // The icons are added after the adapter is built, then notifyDataSetChanged asks it to
        // rebind with the filled list.
        icons.addAll(Arrays.asList(SecurityIcons.securityIcons));
        iconAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only tv_sure is registered here, so each call is a confirm. With a null listener nothing
        // happens and the page stays open; otherwise the position is reported before the page pops
        // itself.
        if (iconListener != null) {
            iconListener.onIconSelected(selectedPosition);
            getFragmentManager().popBackStack();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.device_frag_selection_icon;
    }
}
