/*
 * Holds the reporter's tuning values, built through the nested Builder, which starts from fixed
 * defaults and corrects some inputs as they are set. The cache, timing and batch-size values are
 * final once built. The upload URL, heartbeat switch and session time stay changeable through
 * setters, so running code can adjust them later. The debug flag is pushed into the static
 * Logger.DEBUG both when the Builder sets it and when the object is built. newBuilder copies every
 * current value, including changed ones, into a fresh Builder.
 */
package com.fendatro.reporter;

import com.fendatro.reporter.util.Logger;
import com.fendatro.reporter.util.ReportUtil;
import com.fendatro.reporter.util.UrlConfig;

import java.util.concurrent.TimeUnit;

/**
 * 可配置项
 */
public class ReportAssemble {
    /**
     * 配置上传的url
     */
    private UrlConfig urlConfig;

    /**
     * 是否关闭用户数据缓存的功能
     */
    private final boolean skipMemoryCache;

    /**
     * 当用户数据达到这个上限,立即上传
     */
    private final int overloadNumbers;

    /**
     * 用户数据缓存时间
     */
    private final long memoryCacheTime;

    /**
     * 是否开启日志
     */
    private final boolean debug;

    /**
     * 内部处理间隔
     */
    private final long internalTime;

    /**
     * 每次上传的数量
     */
    private final int uploadNumbers;

    /**
     * 是否使用在线_用户心跳信息(默认单次心跳时间30*2s）
     */
    private boolean useHeart;

    /**
     * 单次心跳的时间,和useHeart属性配合使用
     */
    private long sessionTime;

    /**
     * Copies every Builder value as it stands; the Builder's own clamping has already run, so no
     * checks are repeated here.
     */
    ReportAssemble(Builder builder) {
        this.debug = builder.debug;
        // Logger.DEBUG is shared, so the last object built, or the last Builder.setDebug call,
        // decides logging for the whole process.
        Logger.DEBUG = debug;

        this.skipMemoryCache = builder.skipMemoryCache;
        this.memoryCacheTime = builder.memoryCacheTime;

        this.internalTime = builder.internalTime;
        this.sessionTime = builder.sessionTime;
        this.overloadNumbers = builder.overloadNumbers;

        this.uploadNumbers = builder.uploadNumbers;
        this.urlConfig = builder.urlConfig;
        this.useHeart = builder.useHeart;
    }

    /**
     * Gives an object with all Builder defaults: 15 s cache, 30 s internal interval, 60 s session,
     * 20 for both counts, and heartbeat on.
     */
    public ReportAssemble() {
        this(new Builder());
    }

    public long getInternalTime() {
        return internalTime;
    }

    public long getMemoryCacheTime() {
        return memoryCacheTime;
    }

    public int getOverloadNumbers() {
        return overloadNumbers;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public int getUploadNumbers() {
        return uploadNumbers;
    }

    public UrlConfig getUrlConfig() {
        return urlConfig;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Replaces the upload URL in place; Reporter.reSetUrl reaches the shared instance this way.
     */
    public void reSetUrlConfig(UrlConfig config) {
        this.urlConfig = config;
    }

    /**
     * Takes milliseconds, like the Builder value; LogReportSDK.setData converts its seconds before
     * calling this.
     */
    public void setSessionTime(long sessionTime) {
        this.sessionTime = sessionTime;
    }

    public void setUseheart(boolean useheart) {
        useHeart = useheart;
    }

    public boolean skipMemoryCache() {
        return skipMemoryCache;
    }

    public boolean useHeart() {
        return useHeart;
    }

    public static final class Builder {

        private boolean debug = true;
        private boolean skipMemoryCache = false;
        private long memoryCacheTime = TimeUnit.SECONDS.toMillis(15);
        private long internalTime = TimeUnit.SECONDS.toMillis(30);
        private long sessionTime = TimeUnit.SECONDS.toMillis(60);
        private int overloadNumbers = 20;
        private int uploadNumbers = 20;
        private UrlConfig urlConfig = new UrlConfig();
        private boolean useHeart = true;

        public Builder() {
        }

        /**
         * The UrlConfig is copied by reference, so the new Builder and this object share the same
         * instance.
         */
        Builder(ReportAssemble assemble) {
            this.debug = assemble.debug;
            this.skipMemoryCache = assemble.skipMemoryCache;
            this.memoryCacheTime = assemble.memoryCacheTime;
            this.internalTime = assemble.internalTime;
            this.sessionTime = assemble.sessionTime;
            this.overloadNumbers = assemble.overloadNumbers;
            this.uploadNumbers = assemble.uploadNumbers;
            this.urlConfig = assemble.urlConfig;
            this.useHeart = assemble.useHeart;
        }

        public ReportAssemble build() {
            return new ReportAssemble(this);
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            Logger.DEBUG = this.debug;
            return this;
        }

        public Builder setInternalTime(long internalTime) {
            // The clamp compares the raw argument with the current cache time, so with the 15000
            // ms default, setInternalTime(5000) ends at 15000. A later setMemoryCacheTime call may
            // raise the interval again.
            this.internalTime = ReportUtil.checkDuration("InternalTime", internalTime, TimeUnit.MILLISECONDS);
            if (internalTime < memoryCacheTime) {
                this.internalTime = memoryCacheTime;
            }
            return this;
        }

        public Builder setIsUseHeart(boolean useHeart) {
            this.useHeart = useHeart;
            return this;
        }

        /**
         * 小于10s时直接关闭缓存，否则内部处理间隔不小于缓存时间
         */
        public Builder setMemoryCacheTime(long memoryCacheTime) {
            this.memoryCacheTime = ReportUtil.checkDuration("MemoryCacheTime", memoryCacheTime, TimeUnit.MILLISECONDS);
            // Below 10 s the cache is switched off, but the short time is still stored and
            // internalTime is left alone. Otherwise the interval is raised to match, so 40000 with
            // the default 30000 interval gives an interval of 40000.
            if (memoryCacheTime < TimeUnit.SECONDS.toMillis(10)) {
                this.skipMemoryCache(true);
                return this;
            } else if (internalTime < memoryCacheTime) {
                this.internalTime = memoryCacheTime;
            }
            return this;
        }

        public Builder setOverloadNumbers(int overloadNumbers) {
            // Zero or negative counts are ignored and the earlier value is kept; setUploadNumbers
            // follows the same rule.
            if (overloadNumbers > 0) {
                this.overloadNumbers = overloadNumbers;
            }
            return this;
        }

        public Builder setSessionTime(long sessionTime) {
            this.sessionTime = ReportUtil.checkDuration("SessionTime", sessionTime, TimeUnit.MILLISECONDS);
            return this;
        }

        public Builder setUploadNumbers(int uploadNumbers) {
            if (uploadNumbers > 0) {
                this.uploadNumbers = uploadNumbers;
            }
            return this;
        }

        public Builder setUrlConfig(UrlConfig urlConfig) {
            this.urlConfig = urlConfig;
            return this;
        }

        public Builder skipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return this;
        }

    }

}
