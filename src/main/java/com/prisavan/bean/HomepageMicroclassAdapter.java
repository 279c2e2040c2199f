/*
 * Shows micro class items as icon-and-title cells in a RecyclerView. It reuses
 * ModuleAdapter.Holder and the item_icon_title layout, so these cells look like the home module
 * cells. Icons load through ImageLoader with the constructor's context, and a tap reports the
 * bound position to an optional listener.
 */
package com.prisavan.bean;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tfking_erjian.R;

import java.util.ArrayList;

import adapter.ModuleAdapter.Holder;
import image.ImageLoader;

/**
 * 首页微课堂列表
 */
public class HomepageMicroclassAdapter extends RecyclerView.Adapter<Holder> {
    private final Context context;
    private final ArrayList<HomepageMicroClass> list;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public HomepageMicroclassAdapter(Context context, ArrayList<HomepageMicroClass> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's. The layout must contain
        // item_icon and item_title for Holder to find them.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_icon_title, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        HomepageMicroClass microClass = list.get(position);
        holder.title.setText(microClass.getTitle());
        // A null or empty URL skips loading and leaves the icon unchanged.
        if (!TextUtils.isEmpty(microClass.getImgUrl())) {
            ImageLoader.with(context).load(microClass.getImgUrl()).into(holder.icon);
        }
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at click time, so one set after binding still works; a null
            // listener ignores taps.
            if (listener != null) listener.onItemClick(v, position);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
