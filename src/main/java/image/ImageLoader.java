/*
 * Fluent single-use loader: with creates a fresh instance, load records a resource id or a URL,
 * and into applies it. Resources are set immediately; URLs are fetched on a new background thread
 * and the decoded bitmap is posted back to the main thread.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单图片加载：资源 id 直接设置；网络图片后台下载后在主线程设置
 */
public class ImageLoader {
    /**
     * Main-thread handler shared by all loaders, used to touch views only from the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private int resId;
    private String url;

    private ImageLoader() {
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(int resId) {
        this.resId = resId;
        return this;
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(final ImageView view) {
        // A resource id wins over a URL when both were loaded; 0 counts as no resource.
        if (resId != 0) {
            view.setImageResource(resId);
            return;
        }
        // A null or empty URL leaves the view as it is.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String address = url;
        // Every call starts its own thread and downloads again; there is no cache or cancellation.
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
                // Connecting and reading each give up after 10 seconds.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try (InputStream in = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                final Bitmap result = bitmap;
                // Posted to the main looper because ImageView may only be changed on the UI
                // thread.
                MAIN.post(() -> view.setImageBitmap(result));
            }
        }).start();
    }
}
