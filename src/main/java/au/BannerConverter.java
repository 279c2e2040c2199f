package au;

import com.prisavan.bean.ADMData;
import com.prisavan.bean.ViewPagerBanner;

public class BannerConverter {
    public static ViewPagerBanner toViewPagerBanner(ADMData.ListBean bean) {
        ViewPagerBanner banner = new ViewPagerBanner();
        banner.setImgUrl(bean.getImgUrl());
        banner.setPush(bean.getPush());
        return banner;
    }
}
