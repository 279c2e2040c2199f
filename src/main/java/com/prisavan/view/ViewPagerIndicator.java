/*
 * Shows one dot per banner and gives a bound ViewPager one fragment page per banner, both driven
 * by the shared items list. The caller fills items with setData, binds the pager with bindPager,
 * and then calls refresh, which makes the adapter rebuild every page and recreates the dots. The
 * page-change listener keeps the highlighted dot in step with the visible page. Each page is a
 * PageFragment that reads its layout, image address and push value from its arguments.
 */
package com.prisavan.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.bean.JumpParam;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.utils.JumpManager;
import com.tfking_erjian.R;

import java.util.ArrayList;
import java.util.List;

import image.ImageLoader;

/**
 * banner 指示点，并为绑定的 ViewPager 提供每项一页的图片页
 */
public class ViewPagerIndicator extends LinearLayout {
    /**
     * 每页 {图片地址, push}
     */
    protected final List<String[]> items = new ArrayList<>();
    /**
     * Layout inflated for every page; it is passed to each PageFragment, so it must be set by
     * setData before pages are created.
     */
    protected int layoutRes;
    private MyViewPager pager;
    private FragmentStatePagerAdapter adapter;
    /**
     * Highlights the dot at the selected index each time the pager settles on a new page.
     */
    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the pager's adapter with one that reads items live, so later setData plus refresh
     * changes the pages without rebinding.
     */
    public void bindPager(FragmentManager fm, MyViewPager pager) {
        this.pager = pager;
        adapter = new FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Each page is built from the items entry at that position at the moment the
                // adapter asks for it, so items must not shrink between a count change and the
                // adapter's next update.
                return PageFragment.newInstance(layoutRes, items.get(position)[0], items.get(position)[1]);
            }

            @Override
            public int getItemPosition(Object object) {
                // 数据刷新后重建所有页
                return POSITION_NONE;
            }
        };
        pager.setAdapter(adapter);
        // Removing before adding keeps the listener registered once when bindPager is called again
        // on the same pager.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
    }

    /**
     * Only replaces the data and the layout; no page or dot changes until refresh is called.
     */
    public void setData(List<ViewPagerBanner> list, int layoutRes, String type) {
        items.clear();
        for (ViewPagerBanner banner : list) {
            items.add(new String[]{banner.getImgUrl(), banner.getPush()});
        }
        this.layoutRes = layoutRes;
    }

    /**
     * Rebuilds pages and dots from items; if bindPager has not run yet, only the dots are rebuilt
     * and the first one is selected.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        removeAllViews();
        // Dots are 8dp squares with 4dp side margins, so at density 3.0 each is 24px wide and dot
        // centres sit 48px apart.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(new View(getContext()), params);
        }
        // A position past the last dot, including any position when items is empty, leaves every
        // dot in the normal drawable.
        selectDot(pager == null ? 0 : pager.getCurrentItem());
    }

    /**
     * Repaints every dot, so exactly one is selected when position is within range.
     */
    private void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundResource(i == position ? R.drawable.shape_rootads_point_selected : R.drawable.shape_rootads_point_normal);
        }
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 一页：加载给定布局（根为 ImageView）显示图片，点击按 push 跳转
     */
    public static class PageFragment extends Fragment {
        /**
         * Values travel in the arguments Bundle rather than fields so they are still there when
         * the FragmentManager recreates the fragment with no arguments to a constructor.
         */
        static PageFragment newInstance(int layoutRes, String imgUrl, String push) {
            Bundle args = new Bundle();
            args.putInt("layout", layoutRes);
            args.putString("imgUrl", imgUrl);
            args.putString("push", push);
            PageFragment fragment = new PageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = requireArguments();
            // The cast requires the layout's root to be an ImageView; any other root throws
            // ClassCastException here.
            ImageView imageView = (ImageView) inflater.inflate(args.getInt("layout"), container, false);
            ImageLoader.with(getContext()).load(args.getString("imgUrl")).into(imageView);
            String push = args.getString("push");
            // A null or empty push makes the click do nothing; otherwise the push string is handed
            // to JumpManager as the jump target.
            imageView.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(push)) {
                    JumpManager.getInstance().jump(getContext(), new JumpParam().setGtPush(push));
                }
            });
            return imageView;
        }
    }
}
