/*
 * Lists head news titles in a ListView with the platform one-line row. That row's root is a
 * TextView, so the row is cast and its text set directly. getNews gives click handlers the typed
 * item for a position.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.HeadNews;

import java.util.List;

/**
 * 精选头条列表
 */
public class HeadNewsAdapter extends BaseAdapter {
    private final List<HeadNews> list;

    public HeadNewsAdapter(List<HeadNews> list) {
        this.list = list;
    }

    /**
     * Typed form of getItem, so callers avoid a cast.
     */
    public HeadNews getNews(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(list.get(position).getTitle());
        return view;
    }
}
