/*
 * Shows a swipeable, full-screen gallery of pictures whose URLs arrive in the launching intent's
 * "data" string list. The ViewPager adapter inflates one page per position. Each page takes its
 * bitmap from a shared URL-keyed cache, or starts a background decode sized to the screen. While a
 * decode runs, the page shows a placeholder drawable that holds a weak link to the decoding task,
 * so the view can look its task up later. Decoded bitmaps go into the synchronized cache, and when
 * the activity is destroyed they are recycled and the cache is emptied.
 */
package com.calrenor.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrenor.base.entity.ImageTarget;
import com.calrenor.base.utils.BitmapUtils;
import com.calrenor.base.utils.SdkUtils;
import com.calrenor.base.view.MyImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PictureGalleryActivity extends BaseActivity {

    final String TAG = PictureGalleryActivity.class.getName();

    /**
     * Replaced in onCreate by the intent's list before the adapter exists; getCount reads its size
     * on every call.
     */
    public List<String> pictureUrls = new ArrayList();

    private ViewPager viewPager;
    private PictureAdapter adapter;

    /**
     * Keyed by URL. It is written on the AsyncTask worker thread and read on the UI thread in
     * instantiateItem, so access is synchronized.
     */
    Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_picture_gallery);
        // This must run before initViews, because the adapter attached there reads pictureUrls as
        // soon as the pager asks for its count.
        pictureUrls = getIntent().getStringArrayListExtra("data");
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.sdk_pictrue_gallery_viewpager);
        adapter = new PictureAdapter();
        viewPager.setAdapter(adapter);
        setHeaderIcons(R.drawable.sdk_pictrue_gallery_back, 0, null);
        setTitle("");
        // The toolbar sits half-transparent over the pictures; toolbar and setHeaderIcons come
        // from BaseActivity.
        toolbar.setBackgroundColor(getResources().getColor(R.color.sdk_saomiao_result_view));
        toolbar.setAlpha(0.5f);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bitmaps are freed only after the base class has finished its own teardown.
        recycleBitmaps();
    }

    /**
     * Recycles each non-null bitmap that is not already recycled, then clears the map so
     * instantiateItem can never hand a recycled bitmap to a view; an empty cache skips all of it.
     */
    public void recycleBitmaps() {
        if (!bitmapCache.isEmpty()) {
            Set<Map.Entry<String, Bitmap>> caches = bitmapCache.entrySet();
            for (Map.Entry<String, Bitmap> entry : caches) {
                Bitmap bitmap = entry.getValue();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            // This only asks the VM to collect; it does not guarantee the memory is freed at this
            // point.
            System.gc();
            bitmapCache.clear();
        }
    }

    public class PictureAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pictureUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without a parent and added to the container by hand below; the
            // returned view is also the pager's key object, which isViewFromObject compares by
            // identity.
            View view = View.inflate(PictureGalleryActivity.this, R.layout.sdk_picture_gallery_item, null);
            MyImageView imageView = (MyImageView) view.findViewById(R.id.sdk_pictrue_gallery_item_img);
            Set<String> keys = bitmapCache.keySet();
            final String pictureUrl = pictureUrls.get(position);
            if (keys.contains(pictureUrl)) {
                imageView.setImageBitmap(bitmapCache.get(pictureUrl));
            } else {
                loadImage(pictureUrl, imageView);
            }
            // The tag is set in the same UI-thread call that started any load, so it is in place
            // before onPostExecute compares the task's URL against it.
            imageView.setTag(pictureUrl);
            // The container's tag ends up holding whichever page was inflated last.
            container.setTag(view);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; its bitmap stays in bitmapCache until recycleBitmaps.
            container.removeView((View) object);
        }

        /**
         * The placeholder is installed before execute so that a later shouldLoad on the same view
         * finds this task through the view's drawable.
         */
        public void loadImage(final String imageUrl, final ImageView imageView) {
            if (shouldLoad(imageUrl, imageView)) {
                final BitmapLoadTask loadTask = new BitmapLoadTask(imageView);
                // 设置占位符
                final RecyclingDrawable recDrawable = new RecyclingDrawable(
                        getResources(), null, loadTask);
                imageView.setImageDrawable(recDrawable);
                loadTask.execute(imageUrl);
            }
        }

        /**
         * Returns false when the view already carries a task for a different URL. For the same URL
         * it cancels that task and returns true. Example: view loading "a.jpg", request "b.jpg"
         * gives false, while request "a.jpg" cancels the old task and starts a new one. A task's
         * imageUrl stays "" until its doInBackground begins, so a task that has not started yet
         * never matches a non-empty request.
         */
        public boolean shouldLoad(String imageUrl, ImageView imageView) {
            boolean needLoad = true;
            final BitmapLoadTask loadTask = getBitmapLoadTask(imageView);
            if (null != loadTask) {
                final String url = loadTask.imageUrl;
                if (!url.equals(imageUrl)) {
                    needLoad = false;
                } else {
                    // 执行新的task
                    loadTask.cancel(true);
                }
            }
            return needLoad;
        }

        /**
         * Returns null when the view is null, when its drawable is not a placeholder, or when the
         * weakly held task has already been collected.
         */
        private BitmapLoadTask getBitmapLoadTask(ImageView imageView) {
            if (null != imageView) {
                final Drawable drawable = imageView.getDrawable();
                if (drawable instanceof RecyclingDrawable) {
                    return ((RecyclingDrawable) drawable).getLoadTask();
                }
            }
            return null;
        }

        class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

            /**
             * Filled on the worker thread in doInBackground and later read on the UI thread by
             * onPostExecute and shouldLoad.
             */
            private String imageUrl = "";
            /**
             * A weak reference, so a pending decode does not keep a page that has already been
             * removed alive.
             */
            private final WeakReference<ImageView> imageViewRef;

            public BitmapLoadTask(ImageView imageView) {
                this.imageViewRef = new WeakReference<ImageView>(imageView);
            }

            @Override
            protected Bitmap doInBackground(String... urls) {
                imageUrl = urls[0];
                DisplayMetrics dm = SdkUtils.getDisplayMetrics(PictureGalleryActivity.this);
                // The screen's pixel width and height are the target size passed to
                // decodeWithSpec.
                ImageTarget target = new ImageTarget(dm.widthPixels, dm.heightPixels, 0, true, false, false);
                Bitmap bitmap = BitmapUtils.decodeWithSpec(imageUrl, target);
                // The result is cached before it is returned, so a page instantiated later for
                // this URL uses the cache and skips the decode.
                bitmapCache.put(imageUrl, bitmap);
                return bitmap;
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                // AsyncTask calls this on the UI thread only for tasks that were not cancelled. A
                // null bitmap, or a view already tagged with another URL, leaves the placeholder
                // in place.
                if (null != imageViewRef && null != bitmap) {
                    final ImageView targetView = imageViewRef.get();
                    if (null != targetView && imageUrl.equals(targetView.getTag())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                targetView.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            }
        }

        /**
         * A placeholder with no bitmap; its only role is to carry a weak reference to the task
         * that is loading into its view.
         */
        class RecyclingDrawable extends BitmapDrawable {

            private final WeakReference<BitmapLoadTask> taskRef;

            public RecyclingDrawable(Resources res, Bitmap bitmap,
                                     BitmapLoadTask task) {
                super(res, bitmap);
                taskRef = new WeakReference<BitmapLoadTask>(task);
            }

            public BitmapLoadTask getLoadTask() {
                return taskRef.get();
            }
        }
    }
}
