package au;

import com.prisavan.bean.ADMData;
import com.prisavan.bean.ViewPagerBanner;

public class BannerConverter {
    public static ViewPagerBanner toViewPagerBanner(ADMData.ListBean bean) {
        ViewPagerBanner banner = new ViewPagerBanner();
        banner.setId(bean.getId());
        banner.setImgUrl(bean.getImgUrl());
        banner.setPosition(bean.getPosition());
        banner.setPush(bean.getPush());
        return banner;
    }
}
