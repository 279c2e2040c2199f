/*
 * Lists course goods in a ListView using the platform two-line row: the title goes in the top line
 * and the price, prefixed with the yuan sign, in the second. Recycled rows come back through
 * convertView, so every bind sets both texts again.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.CourseGood;

import java.util.List;

/**
 * 课程商品列表：标题与价格
 */
public class CourseGoodAdapter extends BaseAdapter {
    private final Context context;
    private final List<CourseGood> list;

    /**
     * The flag argument is not stored. The list is kept by reference, so later changes by the
     * caller appear after notifyDataSetChanged.
     */
    public CourseGoodAdapter(Context context, List<CourseGood> list, boolean flag) {
        this.context = context;
        this.list = list;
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
        // Reuses the recycled row when one is given. Otherwise it inflates simple_list_item_2
        // without attaching it to the parent.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        CourseGood good = list.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(good.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText("￥" + good.getPrice());
        return view;
    }
}
