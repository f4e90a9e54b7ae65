/*
 * Loads bitmaps off the UI thread and shows them in ImageViews through a single shared instance.
 * displayImage tags the view, then either serves the bitmap from an in-memory LRU cache or queues
 * a decoding task. addTask signals a background looper thread, whose handler passes one queued
 * task per message to a fixed thread pool. poolSem permits limit how far that thread runs ahead of
 * finished tasks, and the FIFO or LIFO setting picks which queued task goes next. Results come
 * back through a handler on the caller's thread, which sets the bitmap only if the view still
 * carries the same tag.
 */
package com.calrenor.base.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.calrenor.base.entity.ImageTarget;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class ImageLoader {
    private LruCache<String, Bitmap> loaderCache;
    // 创建线程池
    private ExecutorService loaderThreadPool;
    // 任务队列
    private LinkedList<Runnable> loaderTasks;
    private int threadCount = 1;
    private Type schedulingType = Type.LIFO;

    private Handler loaderHandler;
    private Thread loaderThread;
    // 后台轮询线程初始化完成的标识
    private volatile Semaphore initSem = new Semaphore(0);
    // 线程池任务的信号连
    private volatile Semaphore poolSem;

    /**
     * Created on the first displayImage call with the no-argument Handler constructor, so it is
     * bound to that caller's Looper. That thread must have a Looper, and every later result is
     * delivered there.
     */
    private Handler loaderUiHandler;

    // 采用单例设计模式
    private static ImageLoader imageLoader;  // 静态

    private ImageLoader(int threadCount, Type type) {
        initLoader(threadCount, type);
    }

    private void initLoader(int threadCount, Type type) {
        // 后台轮询线程
        loaderThread = new Thread() {
            @Override
            public void run() {
                // The semaphore starts with no permit; one is given only once loaderHandler
                // exists, and addTask waits on that.
                Looper.prepare();
                loaderHandler = new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        // 接收通知，从任务队列取出一个任务执行
                        loaderThreadPool.execute(getTask());
                        // The task is submitted before a permit is taken. With threadCount 1, the
                        // first message submits task A and takes the only permit. The second
                        // message submits task B, which waits in the pool, then blocks here until
                        // A releases its permit. Tasks added in the meantime stay in loaderTasks,
                        // where the scheduling type chooses among them.
                        try {
                            // 有才释放才能继续往下执行
                            poolSem.acquire();
                        } catch (InterruptedException e) {

                        }
                    }
                };

                // 释放一个信号量
                initSem.release();
                Looper.loop();
            }
        };
        loaderThread.start();

        // 获取应用程序能够使用的最大内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // 缓存大小
        int cacheSize = maxMemory / 8;
        // 创建图片缓存，重写sizeOf算出每次存入缓存的bitmap的大小
        loaderCache = new LruCache<String, Bitmap>(cacheSize) {
            // Sizes are in bytes to match cacheSize, one eighth of the maximum heap. A 256 MB heap
            // gives a 32 MB cache, and a 100x100 ARGB_8888 bitmap counts 400 row bytes × 100 rows
            // = 40,000 bytes.
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };

        // 创建线程池
        loaderThreadPool = Executors.newFixedThreadPool(threadCount); // 定长的
        poolSem = new Semaphore(threadCount); // 线程池初始化的标识 阻塞的情况下等待

        // 任务队列
        loaderTasks = new LinkedList<Runnable>();
        // 任务调度策略的默认值取最后一个
        schedulingType = type == null ? Type.LIFO : type;
    }

    public void displayImage(final String tag, final ImageView imageView, final ImageTarget target) {
        // The tag lets the result handler drop a bitmap that arrives after the view was given
        // another tag.
        imageView.setTag(tag); // 标识一个图片

        if (loaderUiHandler == null) {
            // 添加任务后消息的处理
            loaderUiHandler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    ImageMessage loaded = (ImageMessage) msg.obj;
                    ImageView loadedView = loaded.imageView;
                    Bitmap bitmap = loaded.bitmap;
                    String loadedTag = loaded.tag;
                    if (loadedTag.equals(loadedView.getTag().toString())) { // 与ImageView当前的tag进行对比，不相等的话就不设置图片了
                        loadedView.setImageBitmap(bitmap);
                    }
                }
            };
        }

        // 根据tag在缓存中获取到bitmap
        Bitmap loaderBitmap = getBitmapFromCache(tag);
        if (loaderBitmap != null) {
            ImageMessage imgBean = new ImageMessage();
            imgBean.bitmap = loaderBitmap;
            imgBean.imageView = imageView;
            imgBean.tag = tag;
            Message message = Message.obtain();
            message.obj = imgBean;
            loaderUiHandler.sendMessage(message);
            // 发送消息比较好-因为它的消息处理都是在ui线程中处理的
        } else {
            addTask(new Runnable() {
                @Override
                public void run() {
                    Bitmap decoded = decodeBitmap(tag, target);
                    // 把图片加入到缓存
                    addBitmapToCache(tag, decoded);
                    // Reads back from the cache instead of using the decoded bitmap, so if another
                    // task cached this tag first, that bitmap is shown. When decoding gave null and
                    // nothing is cached, a null bitmap is posted.
                    Bitmap cachedBitmap = getBitmapFromCache(tag);
                    ImageMessage imgBean = new ImageMessage();
                    imgBean.bitmap = cachedBitmap;
                    imgBean.imageView = imageView;
                    imgBean.tag = tag;
                    Message message = Message.obtain();
                    message.obj = imgBean;
                    loaderUiHandler.sendMessage(message);
                    // Returns the permit the looper thread took when dispatching. Without it, the
                    // looper thread blocks for good once all permits are used.
                    poolSem.release();
                }
            });
        }
    }

    private synchronized void addTask(Runnable runnable) {
        try {
            //添加任务并给后台轮询线程发消息通知执行任务
            //先保证后台轮询线程已经初始化完成，才能发消息给他
            if (loaderHandler == null) {
                // initSem gets its single permit only after loaderHandler is assigned, so the
                // first call waits for the looper thread to be ready. Later calls find the handler
                // set and skip the wait.
                initSem.acquire();
            }
        } catch (InterruptedException e) {

        }
        loaderTasks.add(runnable);
        // The handler ignores the message's what value. Exactly one message is sent per added
        // task, so getTask never finds the list empty.
        loaderHandler.sendEmptyMessage(0x110); // 通知后台轮询线程取任务
    }

    // 从任务队列的取任务的方法-多线程同步问题
    private synchronized Runnable getTask() {
        // Shares the object lock with addTask, so adds and removals never overlap on the
        // LinkedList. FIFO takes the oldest queued task and LIFO the newest.
        if (schedulingType == Type.FIFO)
            return loaderTasks.removeFirst();
        else if (schedulingType == Type.LIFO)
            return loaderTasks.removeLast();
        return null;
    }

    // 任务调度策略枚举类
    public enum Type {
        FIFO, LIFO
    }

    // 单例模式
    public static ImageLoader getInstance(int poolSize, Type type) {
        // poolSize and type are used only by the call that creates the instance; later calls
        // return it and ignore their arguments.
        if (imageLoader == null) {
            synchronized (ImageLoader.class) {
                if (imageLoader == null) {
                    // 实例化
                    imageLoader = new ImageLoader(poolSize, type);
                }
            }
        }
        return imageLoader;
    }

    private Bitmap getBitmapFromCache(String key) {
        return loaderCache.get(key); // Android本身API提供的LruChahe
    }

    private void addBitmapToCache(String key, Bitmap bitmap) {
        // Keeps any bitmap already cached for the key and skips null, which LruCache.put rejects.
        if (getBitmapFromCache(key) == null) { // 先取再添加的时候一定要判断
            if (bitmap != null) {
                loaderCache.put(key, bitmap);
            }
        }
    }

    /**
     * 加载图片
     */
    private Bitmap decodeBitmap(String imgPath, ImageTarget target) {
        return BitmapUtils.decodeWithSpec(imgPath, target);
    }

    // 用在handler中发送消息传递的对象
    private class ImageMessage {
        /**
         * Carries one result from a pool thread to loaderUiHandler inside Message.obj.
         */
        Bitmap bitmap;
        ImageView imageView;
        String tag;
    }

}
