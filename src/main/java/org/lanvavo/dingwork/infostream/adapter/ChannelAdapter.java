/*
 * Drives a two-section channel grid from two caller-owned lists and edits them in place, so the
 * caller sees every add, remove and reorder. Position 0 is the first header, positions 1 to
 * myItems.size() are my channels, myItems.size()+1 is the second header, and the rest are other
 * channels; with 3 and 2 items that gives 0, 1-3, 4 and 5-6. Clicks and long presses bound in
 * onBindViewHolder call the private move methods or ItemTouchHelper.startDrag. The helper's
 * callback then reports each drag step back through onItemMove, as ItemDragHelperCallback does.
 */
package org.lanvavo.dingwork.infostream.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.InfoTab;
import org.lanvavo.dingwork.infostream.helper.OnItemMoveListener;

/**
 * 频道编辑：上面是“我的频道”（标题行，类型 0；频道，类型 1），下面是“其他频道”（标题行，类型 2；
 * 频道，类型 3）。点其他频道加入我的频道；编辑状态下点我的频道把它移到其他频道，长按可拖动排序。
 * 前 cannot_drag_num 个我的频道固定，不能移走也不能拖动。非编辑状态下点我的频道即选中它。
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemMoveListener {
    public static final int TYPE_MY_HEADER = 0;
    public static final int TYPE_MY = 1;
    public static final int TYPE_OTHER_HEADER = 2;
    public static final int TYPE_OTHER = 3;

    private final LayoutInflater inflater;
    private final ItemTouchHelper itemTouchHelper;
    /**
     * Shared with the caller, not copied; index i is shown at position i + 1.
     */
    private final List<InfoTab> myItems;
    /**
     * Also shared with the caller; index i is shown at position myItems.size() + 2 + i.
     */
    private final List<InfoTab> otherItems;
    /**
     * Toggled by the header button or a long press; it decides whether edit icons show and what a
     * click on my channel does.
     */
    private boolean editMode;
    /**
     * Compared with each of my channels by equals, so every tab with this name shows as selected.
     */
    private String selTabName;
    /**
     * Number of leading my channels (list indices 0 to cannot_drag_num - 1) that cannot be removed
     * or dragged; 0 by default.
     */
    private int cannot_drag_num;
    private OnMyChannelItemClickListener listener;

    public interface OnMyChannelItemClickListener {
        void onItemClick(View v, int position);
    }

    public ChannelAdapter(Context context, ItemTouchHelper helper, List<InfoTab> myItems, List<InfoTab> otherItems,
            RecyclerView recyclerView) {
        this.inflater = LayoutInflater.from(context);
        this.itemTouchHelper = helper;
        this.myItems = myItems;
        this.otherItems = otherItems;
    }

    public void setOnMyChannelItemClickListener(OnMyChannelItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Triggers no rebind either; the selection shows only on rows bound after this call.
     */
    public void setSelTabName(String selTabName) {
        this.selTabName = selTabName;
    }

    /**
     * Read at bind and click time but triggers no rebind, so rows already bound keep their old
     * edit icons until rebound.
     */
    public void setCannot_drag_num(int cannot_drag_num) {
        this.cannot_drag_num = cannot_drag_num;
    }

    /**
     * The checks run in this order, so position 0 is a header even when myItems is empty, and then
     * position 1 is the second header.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_MY_HEADER;
        }
        if (position <= myItems.size()) {
            return TYPE_MY;
        }
        if (position == myItems.size() + 1) {
            return TYPE_OTHER_HEADER;
        }
        return TYPE_OTHER;
    }

    @Override
    public int getItemCount() {
        // The + 2 counts the two header rows, which exist even when both lists are empty.
        return myItems.size() + otherItems.size() + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both channel types share one holder and layout; only the two headers differ.
        switch (viewType) {
            case TYPE_MY_HEADER:
                return new HeaderHolder(inflater.inflate(R.layout.item_channel_my_header, parent, false));
            case TYPE_OTHER_HEADER:
                return new HeaderHolder(inflater.inflate(R.layout.item_channel_other_header, parent, false));
            default:
                return new ChannelHolder(inflater.inflate(R.layout.item_channel, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // The edit button's label follows editMode, which is why setEditMode rebinds every row,
        // this header included.
        if (type == TYPE_MY_HEADER) {
            final HeaderHolder header = (HeaderHolder) holder;
            header.editButton.setText(editMode ? "完成" : "编辑");
            header.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEditMode(!editMode);
                }
            });
            return;
        }
        // The second header has nothing to bind.
        if (type == TYPE_OTHER_HEADER) {
            return;
        }
        final ChannelHolder channel = (ChannelHolder) holder;
        if (type == TYPE_MY) {
            // position - 1 turns the adapter position into a myItems index.
            InfoTab tab = myItems.get(position - 1);
            // Fixed rows are the first cannot_drag_num of my channels; they never show the edit
            // icon.
            boolean fixed = position - 1 < cannot_drag_num;
            channel.name.setText(tab.getName());
            // A null name is never selected.
            channel.name.setSelected(tab.getName() != null && tab.getName().equals(selTabName));
            channel.editIcon.setVisibility(editMode && !fixed ? View.VISIBLE : View.INVISIBLE);
            // The click reads the holder's current position, not the bound one, because moves
            // shift rows without rebinding them; the range check drops clicks on a row that has no
            // position (-1) or now lies outside my section.
            channel.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = channel.getAdapterPosition();
                    if (pos < 1 || pos > myItems.size()) {
                        return;
                    }
                    // In edit mode a click moves an unfixed channel down to the other section;
                    // outside edit mode it reports the myItems index to the listener, if one is
                    // set.
                    if (editMode) {
                        if (pos - 1 >= cannot_drag_num) {
                            moveMyToOther(pos);
                        }
                    } else if (listener != null) {
                        listener.onItemClick(v, pos - 1);
                    }
                }
            });
            // Fixed rows consume the long press without dragging. Other rows switch on edit mode
            // first, then start the drag by hand, because the drag callback turns off long-press
            // dragging.
            channel.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = channel.getAdapterPosition();
                    if (pos - 1 < cannot_drag_num) {
                        return true;
                    }
                    if (!editMode) {
                        setEditMode(true);
                    }
                    itemTouchHelper.startDrag(channel);
                    return true;
                }
            });
        } else {
            // Subtracts the rows above: the first header, my channels and the second header. With
            // 3 of my channels, position 5 is otherItems index 0.
            InfoTab tab = otherItems.get(position - myItems.size() - 2);
            channel.name.setText(tab.getName());
            channel.name.setSelected(false);
            channel.editIcon.setVisibility(View.INVISIBLE);
            // Other channels are never dragged, so no long-click listener is kept on them.
            channel.itemView.setOnLongClickListener(null);
            channel.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = channel.getAdapterPosition();
                    // Only positions below the second header are other channels; a stale position
                    // of -1 fails this check.
                    if (pos > myItems.size() + 1) {
                        moveOtherToMy(pos);
                    }
                }
            });
        }
    }

    /** Rebinds every row in place (the payload keeps each row's holder), so a row a long press drags stays dragged. */
    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyItemRangeChanged(0, getItemCount(), "editMode");
    }

    /**
     * Takes my channel at the given adapter position and puts it first among the other channels;
     * after the remove, that spot is myItems.size() + 2. With 4 of my channels, moving position 3
     * leaves 3, so the row lands at position 5, just below the second header, and
     * notifyItemChanged rebinds it with other-channel click handling.
     */
    private void moveMyToOther(int position) {
        InfoTab tab = myItems.remove(position - 1);
        otherItems.add(0, tab);
        notifyItemMoved(position, myItems.size() + 2);
        notifyItemChanged(myItems.size() + 2);
    }

    /**
     * Appends an other channel to the end of my channels; after the add, that end is position
     * myItems.size(). With 3 of my channels, position 6 is otherItems index 1; it moves to
     * position 4, the second header shifts to 5, and notifyItemChanged rebinds the row with
     * my-channel handling.
     */
    private void moveOtherToMy(int position) {
        InfoTab tab = otherItems.remove(position - myItems.size() - 2);
        myItems.add(tab);
        notifyItemMoved(position, myItems.size());
        notifyItemChanged(myItems.size());
    }

    /** Moves one of my channels while it is dragged. */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        InfoTab tab = myItems.remove(fromPosition - 1);
        myItems.add(toPosition - 1, tab);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Serves both headers, but only the first header's edit button gets text and a listener.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView editButton;

        HeaderHolder(View view) {
            super(view);
            editButton = (TextView) view.findViewById(R.id.tv_btn_edit);
        }
    }

    /**
     * Shared by my channels and other channels; editIcon shows only for unfixed channels of mine
     * in edit mode.
     */
    static class ChannelHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView editIcon;

        ChannelHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv);
            editIcon = (ImageView) view.findViewById(R.id.img_edit);
        }
    }
}
