/*
 * Builds the ad popup entirely in code: a frameless, transparent-background dialog holding the
 * first ad's image full width, with a text close button laid over its top-end corner.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.ADMData;
import com.prisavan.bean.JumpParam;
import com.prisavan.utils.JumpManager;
import com.tfking_erjian.R;

import java.util.List;

import image.ImageLoader;

/**
 * 弹窗广告：显示第一条广告，点击图片按 push 跳转
 */
public class AdDialog extends Dialog {

    /**
     * The list must hold at least one entry; an empty list makes get(0) throw before anything is
     * shown.
     */
    public AdDialog(Context context, List<ADMData.ListBean> list) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the image and the close button visible
        // around the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ADMData.ListBean ad = list.get(0);

        FrameLayout root = new FrameLayout(context);
        ImageView image = new ImageView(context);
        // Together with WRAP_CONTENT height, keeps the image's aspect ratio when it is stretched
        // to full width.
        image.setAdjustViewBounds(true);
        ImageLoader.with(context).load(ad.getImgUrl()).into(image);
        image.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(ad.getPush())) {
                JumpManager.getInstance().jump(context, new JumpParam().setGtPush(ad.getPush()));
            }
            // The dialog closes on every image tap, whether or not a jump was made.
            dismiss();
        });
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView close = new TextView(context);
        close.setText("×");
        close.setTextSize(28);
        close.setTextColor(context.getResources().getColor(R.color.white));
        // Padding is given in raw pixels, so the touch area of the close mark shrinks on denser
        // screens.
        close.setPadding(24, 0, 24, 0);
        close.setOnClickListener(v -> dismiss());
        // Added after the image, so it is drawn above it in the top-end corner.
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
    }
}
