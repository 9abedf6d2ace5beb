/*
 * A process-wide map from channel keys to StickyLiveData, used as a message bus: post stores a
 * value on a channel and getLiveData hands out the same channel for observing. A channel key is
 * the key alone when the tag is null or empty, and key + tag otherwise. Channels are created on
 * first use by either call and live until remove deletes them.
 */
package com.priberio.lib.livedata;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.priberio.lib.utils.LibUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: 消息监听类
 * 使用方法同LiveData
 */
public class LiveDataBus {

    private final ConcurrentHashMap<Object, StickyLiveData<Object>> channels = new ConcurrentHashMap<>();

    private volatile static LiveDataBus instance;

    private LiveDataBus() {
    }

    public static LiveDataBus getInstance() {
        if (instance == null) {
            synchronized (LiveDataBus.class) {
                if (instance == null) {
                    instance = new LiveDataBus();
                }
            }
        }
        return instance;
    }

    /**
     * 移除消息监听
     *
     * @param key
     */
    public void remove(Object key) {
        remove(key, null);
    }

    /**
     * 移除消息监听
     *
     * @param key
     * @param tag
     */
    public void remove(Object key, String tag) {
        if (channels != null && channels.size() > 0) {
            Object channelKey;
            if (!TextUtils.isEmpty(tag)) {
                // key + tag is string concatenation, so tagged keys are Strings: key 1 with tag
                // "x" gives "1x", while key 1 untagged stays the Integer 1 and is a different
                // channel from "1".
                channelKey = key + tag;
            } else {
                channelKey = key;
            }
            channels.remove(channelKey);
        }
    }

    /**
     * 获得MutableLiveData
     *
     * @param key
     */
    public <T> MutableLiveData<T> getLiveData(Object key) {
        LibUtils.checkNotNull(key);
        return getLiveData(key, "");
    }

    /**
     * 获得MutableLiveData
     *
     * @param key
     * @param tag
     */
    public <T> MutableLiveData<T> getLiveData(Object key, String tag) {
        LibUtils.checkNotNull(key);
        return (MutableLiveData<T>) getLiveData(key, tag, Object.class);
    }

    /**
     * 获得MutableLiveData
     *
     * @param key
     * @param tag
     * @param clazz
     */
    public <T> MutableLiveData<T> getLiveData(Object key, String tag, Class<T> clazz) {
        Object channelKey;
        if (TextUtils.isEmpty(tag)) {
            channelKey = key;
        } else {
            channelKey = key + tag;
        }

        StickyLiveData<Object> liveData = channels.get(channelKey);
        if (liveData == null) {
            StickyLiveData<Object> created = new StickyLiveData<>(true);
            // putIfAbsent returns the entry another thread stored first, so racing callers end up
            // sharing one channel instead of each keeping their own.
            liveData = channels.putIfAbsent(channelKey, created);
            if (liveData == null) {
                liveData = created;
            }
        } else {
            // sticky is set to true on every lookup, including for existing channels, so observers
            // added afterwards are wrapped with delivery enabled.
            liveData.sticky = true;
        }
        return (MutableLiveData<T>) liveData;
    }

    /**
     * 消息发送
     *
     * @param key
     * @param value
     */
    public <T> MutableLiveData<T> post(Object key, T value) {
        LibUtils.checkNotNull(key);
        return post(key, null, value);
    }

    /**
     * 消息发送
     *
     * @param key
     * @param tag
     * @param value
     */
    public <T> MutableLiveData<T> post(Object key, String tag, T value) {
        LibUtils.checkNotNull(key);
        Object channelKey;
        if (TextUtils.isEmpty(tag)) {
            channelKey = key;
        } else {
            channelKey = key + tag;
        }
        // The combined key is passed with no tag, so getLiveData uses it unchanged and post(key,
        // "A", v) lands on the same channel as getLiveData(key, "A").
        MutableLiveData<T> liveData = getLiveData(channelKey);
        // postValue hands the value to the main thread; if several posts arrive before it runs,
        // observers see only the last.
        liveData.postValue(value);
        return liveData;
    }

    public static class StickyLiveData<T> extends MutableLiveData {

        public boolean sticky;

        public StickyLiveData(boolean sticky) {
            this.sticky = sticky;
        }

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer observer) {
            // 监听前支持粘性传递
            super.observe(owner, new ObserverWrapper(observer, sticky));
        }
    }

    public static class ObserverWrapper<T> implements Observer<T> {
        private Observer<T> observer;
        /**
         * 表示是否发送消息
         */
        private boolean deliverEnabled;

        private ObserverWrapper(Observer<T> observer, boolean deliverEnabled) {
            this.observer = observer;
            this.deliverEnabled = deliverEnabled;
        }

        @Override
        public void onChanged(@Nullable T t) {
            // When delivery starts disabled, the first onChanged received is dropped and every
            // later one is forwarded.
            if (deliverEnabled) {
                if (observer != null) {
                    observer.onChanged(t);
                }
            } else {
                deliverEnabled = true;
            }
        }
    }
}
