/*
 * Shows a grid dialog for picking a relation type and reports the pick through a listener. show2
 * builds a RelationFragment, sets the current type and listener, then shows it. The fragment holds
 * a fixed list of relation items and highlights the one matching mRelationType. Clicking an icon
 * updates that field, and the confirm button hands the stored type to the listener. The type can
 * be set before the view exists, and once the adapter exists, setting it refreshes the grid.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlerio.aqsh.ui.common.dialog.SgDialog;
import com.lanlerio.aqsh.ui.fun.deviceinfo.relation.RelationItem;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

public class RelationUtils {

  /**
   * The setters run before show, so the initial type is already stored when onViewCreated binds
   * the grid.
   */
  public static void show2(FragmentManager fm, int relationType, OnRelationTypeSelectedListener listener) {
    new RelationFragment()
            .setRelationType(relationType)
            .setOnRelationTypeSelected(listener)
            .show(fm, null);
  }

  public static class RelationFragment extends SgDialog {
    /**
     * Capacity 13 is only an initial size; the constructor adds eleven entries.
     */
    private final List<RelationItem> ITEMS = new ArrayList<>(13);
    private BaseQuickAdapter<RelationItem, BaseViewHolder> mAdapter;
    /**
     * With no setRelationType call, the default of 13 makes the last entry start highlighted.
     */
    private int mRelationType = 13;
    OnRelationTypeSelectedListener callback;

    public RelationFragment() {
      super();
      setCancelVisible(false);
      setIconClose(R.drawable.dialog_ic_close2);
      setCloseVisible(true);
      setTitleTextSize(18);
      setLayout(R.layout.layout_recycler_view);
      setEnsureTextColor(R.color.themeTextColor2);
      ITEMS.clear();
      // relation types offered in the picker; type 13 is the "other" entry
      ITEMS.add(RelationItem.ofType(1));
      ITEMS.add(RelationItem.ofType(2));
      ITEMS.add(RelationItem.ofType(3));
      ITEMS.add(RelationItem.ofType(4));
      ITEMS.add(RelationItem.ofType(7));
      ITEMS.add(RelationItem.ofType(8));
      ITEMS.add(RelationItem.ofType(9));
      ITEMS.add(RelationItem.ofType(11));
      ITEMS.add(RelationItem.ofType(14));
      ITEMS.add(RelationItem.ofType(15));
      // This entry is built directly rather than through ofType, with its own icon and label.
      ITEMS.add(new RelationItem(13, R.drawable.phone_book_icon_role_other, R.string.other));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      setTitle(getString(R.string.relation_pick));
      setEnsureText(R.string.save);
      RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
      // Four columns lay the eleven items out in three rows of 4, 4 and 3.
      recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
      mAdapter = new BaseQuickAdapter<RelationItem, BaseViewHolder>(R.layout.item_device_header, ITEMS) {
        @Override
        protected void m(BaseViewHolder helper, RelationItem item) {
          helper.w(R.id.label, item.nameRes)
                  .q(R.id.icon, item.iconRes)
                  .v(R.id.label, item.type == mRelationType)
                  .c(R.id.icon);
          // The selected icon is fully opaque and every other icon is at 40% alpha, so the current
          // pick stands out.
          if (item.type == mRelationType) {
            helper.j(R.id.icon).setAlpha(1.0F);
          } else {
            helper.j(R.id.icon).setAlpha(0.4F);
          }
        }
      };
      mAdapter.U(new BaseQuickAdapter.h_2() {
        @Override
        public boolean a(BaseQuickAdapter adapter, View view, int position) {
          // Only clicks on the icon view are consumed by returning true; clicks on other views
          // return false.
          if (view.getId() == R.id.icon) {
            // A position below 0 or at 11 or above is ignored but still consumed.
            if (position >= 0 && position < ITEMS.size()) {
              RelationItem item = ITEMS.get(position);
              mRelationType = item.type;
              // A full refresh is needed because both the old and the new selection change their
              // alpha and label visibility.
              mAdapter.notifyDataSetChanged();
            }
            return true;
          }
          return false;
        }
      });
      recyclerView.setAdapter(mAdapter);
      setSureClickedListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // With no listener set, confirm reports nothing.
          if (callback != null) {
            callback.onRelationTypeSelected(mRelationType);
          }

        }
      });
    }

    public RelationFragment setOnRelationTypeSelected(OnRelationTypeSelectedListener callback) {
      this.callback = callback;
      return this;
    }

    /**
     * Before onViewCreated, mAdapter is null, so the value is only stored and then used when the
     * grid binds; afterwards the grid is refreshed to move the highlight.
     */
    public RelationFragment setRelationType(int relationType) {
      mRelationType = relationType;
      if (mAdapter != null) {
        mAdapter.notifyDataSetChanged();
      }

      return this;
    }
  }

  /**
   * Receives the type of the chosen RelationItem, for example 13 for the last entry.
   */
  public interface OnRelationTypeSelectedListener {
    void onRelationTypeSelected(int type);
  }
}
