/*
 * Loads remote images into ImageViews through one shared xUtils BitmapUtils, built lazily by
 * getInstance. Callers pass either a user id plus a type, which getImageSrc turns into a URL and
 * which also picks the placeholder images, or a ready URL. Each display gets a
 * CustomBitmapLoadCallBack that forwards progress to an optional listener and, on completion,
 * hands the bitmap to fadeInDisplay to crop by type and fade in. Placeholders and temp_type are
 * static and stay as the last typed getBitmap call left them, so URL-only loads reuse them.
 */
package com.evvozo.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.evvozo.angleclass.R;
import com.evvozo.core.AppManage;

public class BitmapUtil {
    /**
     * Type codes shared by getImageSrc, setDefaultDownloadImg and fadeInDisplay; fadeInDisplay
     * also treats 1 as a rounded-rectangle crop.
     */
    public static final int DEFAULT_DOWNLOAD_TYPE = 0;
    public static final int ICON_URL_DOWNLOAD_TYPE = 2;
    public static final int NORMAL_TYPE = 3;
    private static BitmapUtil instance;
    private static BitmapUtils xUtils;
    /**
     * Resource id for loading and failure placeholders; starts as the launcher icon and keeps
     * whatever the last setDefaultDownloadImg call chose.
     */
    private static int imgId;
    private ImageView mImageView;
    public static int temp_type;
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);

    static {
        imgId = R.mipmap.ic_launcher;
        temp_type = DEFAULT_DOWNLOAD_TYPE;
    }

    private BitmapUtil() {
        this.mImageView = null;
        // AppManage.getContext() must be non-null before the first getInstance call, or this
        // throws.
        BitmapUtil.xUtils = new BitmapUtils(AppManage.getContext().getApplicationContext());
        // RGB_565 stores two bytes per pixel with no alpha.
        BitmapUtil.xUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    /**
     * Unlocked fast path; callers that see null enter synInstance, which re-checks under the class
     * lock.
     */
    public static BitmapUtil getInstance() {
        if (BitmapUtil.instance == null) {
            BitmapUtil.instance = synInstance();
        }
        return BitmapUtil.instance;
    }

    private static synchronized BitmapUtil synInstance() {
        if (BitmapUtil.instance == null) {
            BitmapUtil.instance = new BitmapUtil();
        }
        return BitmapUtil.instance;
    }

    /**
     * Types other than 0 and 2, such as NORMAL_TYPE, leave imgId unchanged, so the previous
     * placeholder is reapplied to the shared BitmapUtils for every later display.
     */
    private static void setDefaultDownloadImg(final int type) {
        if (type == DEFAULT_DOWNLOAD_TYPE) {
            BitmapUtil.imgId = R.mipmap.default_head;
        } else if (type == ICON_URL_DOWNLOAD_TYPE) {
            BitmapUtil.imgId = R.mipmap.default_icon;
        }
        BitmapUtil.xUtils.configDefaultLoadingImage(BitmapUtil.imgId);
        BitmapUtil.xUtils.configDefaultLoadFailedImage(BitmapUtil.imgId);
    }

    public void getBitmap(final String userId, final ImageView imageView) {
        this.getBitmap(userId, DEFAULT_DOWNLOAD_TYPE, imageView, null);
    }

    public void getBitmap(final String userId, final int type, final ImageView imageView) {
        this.getBitmap(userId, type, imageView, null);
    }

    public void getBitmap(final String userId, final int type, final ImageView imageView, final DownLoadImgListener listener) {
        BitmapUtil.temp_type = type;
        setDefaultDownloadImg(type);
        final String url = getImageSrc(userId, type);
        BitmapUtil.xUtils.display(imageView, url, new CustomBitmapLoadCallBack(type, listener));
    }

    public void getBitmap(final String url, final ImageView imageView, final DownLoadImgListener listener) {
        // Type 0 here makes fadeInDisplay crop the bitmap to a circle; placeholders are whatever a
        // prior typed call configured.
        BitmapUtil.xUtils.display(imageView, url, new CustomBitmapLoadCallBack(0, listener));
    }

    public void getNomalBitmap(final String url, final ImageView imageView, final DownLoadImgListener listener) {
        // NORMAL_TYPE matches neither crop case, so the bitmap is shown uncropped.
        BitmapUtil.xUtils.display(imageView, url, new CustomBitmapLoadCallBack(NORMAL_TYPE, listener));
    }

    public static void fadeInDisplay(final ImageView imageView, Bitmap bitmap, int type) {
        // Both crops are computed every call, though at most one is used; types other than 0 and 1
        // show the original.
        final Bitmap output = Utils.getCroppedRoundBitmap(bitmap, 50);
        final Bitmap output2 = Utils.getCroppedRoundRectBitmap(bitmap, 50);
        switch (type) {
            case 0: {
                bitmap = output;
                break;
            }
            case 1: {
                bitmap = output2;
                break;
            }
        }
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { BitmapUtil.TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap) });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

    /**
     * Type 0 routes the id through getHeadUrl into HOST_NAME/static/upload/a/b/c/id; type 2
     * appends the argument directly; any other type returns an empty string.
     */
    public static String getImageSrc(final String userid, final int type) {
        String url = "";
        switch (type) {
            case DEFAULT_DOWNLOAD_TYPE: {
                url = com.evvozo.net.WENetConfig.HOST_NAME + "/static/upload/" + getHeadUrl(userid) + "/" + userid;
                break;
            }
            case ICON_URL_DOWNLOAD_TYPE: {
                url = com.evvozo.net.WENetConfig.HOST_NAME + "/" + userid;
                break;
            }
        }
        return url;
    }

    /**
     * Splits a numeric id into remainder mod 17, quotient by 17, and that quotient mod 7. For id
     * 100: 100 % 17 = 15, 100 / 17 = 5, 5 % 7 = 5, giving 15/5/5. A non-numeric id makes
     * Long.parseLong throw NumberFormatException.
     */
    public static String getHeadUrl(String id) {
        final long userid = Long.parseLong(id);
        final long seq1 = userid % 17L;
        final long seq2 = userid / 17L;
        final long seq3 = userid / 17L % 7L;
        return "" + seq1 + "/" + seq2 + "/" + seq3 + "";
    }

    /**
     * Both overloads do nothing when no context is available yet.
     */
    public static void clearMemoryCache() {
        if (AppManage.getContext() != null) {
            BitmapGlobalConfig.getInstance(AppManage.getContext(), null).clearCache();
        }
    }

    public static void clearMemoryCache(final String userId) {
        if (AppManage.getContext() != null) {
            // Rebuilds the type-0 head URL so the cache key matches the one getBitmap used for
            // that user.
            final String url = getImageSrc(userId, DEFAULT_DOWNLOAD_TYPE);
            BitmapGlobalConfig.getInstance(AppManage.getContext(), null).clearCache(url);
        }
    }

    /**
     * Optional hooks fed by CustomBitmapLoadCallBack; onDownLoadSucess runs after the image is
     * already displayed.
     */
    public interface DownLoadImgListener
    {
        void onDownLoadSucess(final Bitmap bitmap);

        void onLoading(final long total, final long current);
    }

    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView>
    {
        private int type;
        private DownLoadImgListener listener;

        public CustomBitmapLoadCallBack() {
            this.type = 0;
            this.listener = null;
        }

        public CustomBitmapLoadCallBack(final int type) {
            this.type = type;
        }

        public CustomBitmapLoadCallBack(final DownLoadImgListener listener) {
            this.listener = listener;
        }

        public CustomBitmapLoadCallBack(final int type, final DownLoadImgListener listener) {
            this.type = type;
            this.listener = listener;
        }

        @Override
        public void onLoading(final ImageView container, final String uri, final BitmapDisplayConfig config, final long total, final long current) {
            if (this.listener != null) {
                this.listener.onLoading(total, current);
            }
        }

        @Override
        public void onLoadCompleted(final ImageView container, final String uri, final Bitmap bitmap, final BitmapDisplayConfig config, final BitmapLoadFrom from) {
            // Display happens before the listener call, and the listener receives the uncropped
            // bitmap rather than the cropped one shown.
            BitmapUtil.fadeInDisplay(container, bitmap, this.type);
            if (this.listener != null) {
                this.listener.onDownLoadSucess(bitmap);
            }
        }
    }
}
