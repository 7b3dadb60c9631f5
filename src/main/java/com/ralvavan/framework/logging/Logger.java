/*
 * Builds loggers that carry a level, a fixed tag, a set of extra tags and a tag computed once at
 * build time, and hands them to SingletonHolder's instance. Building checks the static enabled
 * flag first: when it is false, a bare NONE-level logger comes back and the tag provider is never
 * called. dispatch does nothing for a disabled or NONE logger. Otherwise it submits directly when
 * already on the main looper, and from any other thread it posts the submit to the main looper.
 */
package com.ralvavan.framework.logging;

import android.os.Handler;
import android.os.Looper;

import com.ralvavan.framework.utils.singleton.SingletonHolder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

public class Logger {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HashSet<String> tags;
    private String tag;
    private String dynamicTag;
    private Level level;

    public enum Level {
        NONE,
        ERROR,
        WARN,
        INFO
    }

    /**
     * Checked both in build and in dispatch, so a logger built while enabled still does nothing if
     * the flag is off when it is dispatched.
     */
    private static boolean enabled;

    public static final Level levelNone = Level.NONE;
    public static final Level levelError = Level.ERROR;
    public static final Level levelWarn = Level.WARN;
    public static final Level levelInfo = Level.INFO;

    public static class Builder {
        private final Level level;
        private HashSet<String> tags = new HashSet<String>();
        private String tag;
        private String computedTag;
        private Callable<String> tagProvider;

        public Builder(Level level) {
            this.level = level;
        }

        public Builder(Level level, String tag, String... tags) {
            this.level  = level;
            this.tag = tag;
            addTags(tags);
        }

        public Builder addTag(String tag)
        {
            tags.add(tag) ;
            return this ;
        }

        public Builder addTags(String... tags) {
            this.tags.addAll(Arrays.asList(tags)) ;
            return this ;
        }

        public Builder setTagProvider(Callable<String> tagProvider) {
            this.tagProvider = tagProvider;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Logger build() {
            if (isEnabled()) {
                try {
                    if (tagProvider != null) {
                        // The provider runs once here, so the dynamic tag stays fixed for the
                        // logger's life; if the provider throws, the stack trace is printed and
                        // the tag stays null.
                        computedTag = tagProvider.call();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return new Logger(this);
            } else {
                return new Logger(Level.NONE);
            }
        }

    }

    public static boolean isEnabled() {
        return enabled;
    }

    private Logger(Level level) {
        this.level = level;
    }

    private Logger(Builder builder) {
        this.level = builder.level;
        // Copies the builder's set, so later addTag calls on the same builder do not reach this
        // logger.
        this.tags = new HashSet<String>(builder.tags) ;
        this.tag = builder.tag;
        this.dynamicTag = builder.computedTag;
    }

    public void dispatch()
    {
        if (!isEnabled() || level == Level.NONE) return ;

        // Both branches end in a submit on the main thread, so this path reaches SingletonHolder's
        // instance only from that thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SingletonHolder.getInstance().submit(this);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SingletonHolder.getInstance().submit(Logger.this);
                }
            });
        }
    }
}
