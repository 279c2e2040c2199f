/*
 * Builds the bottom tab bar in a RecyclerView. Each bind compares selectedType with the item's
 * type string to choose the text colour and selected state, and shows the red dot only at
 * redDotPosition. setSelectedType and setRedDot rebind every item. A tap reaches the listener as a
 * new-tab click, or as a reselect when the tab is already current.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.MainBarList;
import com.tfking_erjian.R;

import java.util.List;

/**
 * 底部导航栏
 */
public class MainBarAdapter extends RecyclerView.Adapter<MainBarAdapter.Holder> {
    private int selectedType;
    private final Context context;
    private final List<MainBarList> list;
    private boolean redDot = false;
    private OnItemClickListener listener;

    /**
     * onItemClick receives the position of a tab that is not selected. onItemReselect is called
     * instead when the current tab is tapped again.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemReselect(View view);
    }

    /**
     * Only selectedType, context and list are kept. templateId, isAll and isShowSelect are not
     * stored.
     */
    public MainBarAdapter(int selectedType, Context context, List<MainBarList> list, int templateId, boolean isAll, boolean isShowSelect) {
        this.selectedType = selectedType;
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedType(int type) {
        selectedType = type;
        notifyDataSetChanged();
    }

    public void setRedDot(boolean show) {
        redDot = show;
        notifyDataSetChanged();
    }

    /**
     * 红点显示在“我的”（type 6）上，没有时显示在最后一项
     */
    private int redDotPosition() {
        for (int i = 0; i < list.size(); i++) {
            // Types are strings, so "6" is compared as text. With tabs typed 1, 3, 6 the dot goes
            // to index 2. With types 1, 3, 4 it falls back to the last index, 2. An empty list
            // gives -1, which matches no position.
            if ("6".equals(list.get(i).getType())) return i;
        }
        return list.size() - 1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_main_bar, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MainBarList item = list.get(position);
        // selectedType is an int but item types are strings, so it is converted to text:
        // selectedType 3 matches type "3".
        boolean selected = String.valueOf(selectedType).equals(item.getType());
        // An icon of 0, as tabs from the server have, skips setImageResource entirely.
        if (item.getIcon() != 0) {
            holder.icon.setImageResource(item.getIcon());
        }
        holder.title.setText(item.getTitle());
        // Unselected text uses the fixed colour 0xFF666666 rather than a colour resource.
        holder.title.setTextColor(selected ? context.getResources().getColor(R.color.gFF415C) : 0xFF666666);
        holder.itemView.setSelected(selected);
        holder.dot.setVisibility(redDot && position == redDotPosition() ? View.VISIBLE : View.GONE);
        // selected and position are captured at bind time. Every state change calls
        // notifyDataSetChanged, so the handler is rebuilt with current values.
        holder.itemView.setOnClickListener(v -> {
            if (listener == null) return;
            if (selected) {
                listener.onItemReselect(v);
            } else {
                listener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final View dot;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.main_bar_iv);
            title = view.findViewById(R.id.main_bar_tv);
            dot = view.findViewById(R.id.main_bar_dot);
        }
    }
}
