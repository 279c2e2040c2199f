/*
 * Shows boot ad images in a ViewPager, building one full-size ImageView per page and loading it
 * from the ad's image URL. With two or more ads the count is Integer.MAX_VALUE and positions wrap
 * by modulo, so swiping never reaches an end. setData swaps the list and rebuilds the pages.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.prisavan.bean.ADMData;

import java.util.ArrayList;
import java.util.List;

import image.ImageLoader;

/**
 * 开屏广告适配器：多于一条时无限循环
 */
public class AdsPagerAdapter extends PagerAdapter {
    private List<ADMData.ListBean> list = new ArrayList<>();

    public void setData(List<ADMData.ListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A single ad gives a count of 1, so it does not loop. An empty list gives 0 pages, so
        // instantiateItem is never asked to take a modulo by zero.
        return list.size() > 1 ? Integer.MAX_VALUE : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The position wraps over the list. For example, with 3 ads, page 7 shows ad 7 % 3 = 1.
        ImageLoader.with(container.getContext()).load(list.get(position % list.size()).getImgUrl()).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
