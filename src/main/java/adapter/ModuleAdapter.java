/*
 * Shows home page modules as icon-and-title cells in a RecyclerView, loading each icon from its
 * image URL through ImageLoader. A tap reports the bound position to one OnModuleClickListener,
 * and the caller maps it back to a Model. Holder is public and static so HomepageMicroclassAdapter
 * can bind the same item_icon_title layout with it.
 */
package adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.Model;
import com.tfking_erjian.R;

import java.util.List;

import image.ImageLoader;

/**
 * 首页楼层（模块入口）
 */
public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.Holder> {
    private final List<Model> list;
    private OnModuleClickListener listener;

    public interface OnModuleClickListener {
        void onModuleClick(View view, int position);
    }

    public ModuleAdapter(List<Model> list) {
        this.list = list;
    }

    public void setOnModuleClickListener(OnModuleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon_title, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Model model = list.get(position);
        holder.title.setText(model.getTitle());
        // A null or empty URL skips loading, and the icon keeps what it already shows.
        if (!TextUtils.isEmpty(model.getImgUrl())) {
            ImageLoader.with(holder.itemView.getContext()).load(model.getImgUrl()).into(holder.icon);
        }
        // The listener is read at click time, so one set after binding still works. A null
        // listener makes taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onModuleClick(v, position);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** 图标 + 标题的条目，HomepageMicroclassAdapter 也用 */
    public static class Holder extends RecyclerView.ViewHolder {
        /**
         * These fields are public so adapters in other packages can bind them directly.
         */
        public final ImageView icon;
        public final TextView title;

        public Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_icon);
            title = view.findViewById(R.id.item_title);
        }
    }
}
