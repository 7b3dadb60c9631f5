package com.ralvavan.dp.connection.request;

import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionManager;

/**
 * Request that is populated by a {@link Source} when {@link #execute()} is called.
 *
 * @param <T1> type of parsed response
 * @param <T2> Type of the source (ex: object for a POST body)
 */
public abstract class SourceRequest<T1, T2> extends CachingRequest<T1> {

    /**
     * Source to apply to the request: this will be parametrized by the subclass
     */
    public interface Source<T2> {
        T2 get();
    }

    private boolean executed;

    private boolean cacheable;
    private boolean forceRefresh;

    private String label;

    private final Source<T2> source;


    public SourceRequest(int method,
                         String url,
                         Source<T2> source,
                         ResponseListener<T1> responseListener,
                         ErrorListener errorListener) {
        super(method, url, responseListener, errorListener);
        this.source = source;
    }

    /**
     * Must run before the request is sent, because applyResult sets the values that the overrides
     * of getUrl() and getBody() read. executed is set only after applyResult returns, so a source
     * that throws leaves it false.
     */
    public void execute() {
        applyResult(source);
        executed = true;
    }

    public boolean isExecuted() {
        return executed;
    }

    /**
     * Apply the source to the volley request (url, body,...)
     * <p>
     *     Called by {@link #execute()}.
     * </p>
     */
    protected abstract void applyResult(Source<T2> source);

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        String label = this.label;
        if (TextUtils.isEmpty(label)) {
            label = getCacheKey();
        }

        if (ConnectionManager.testerMode && !label.equals(getUrl())) {
            label += " " + getUrl();
        }
        return (isCanceled() ? "[X] " : "") +
                label + " " +
                getPriority() + " " +
                getSequence();
    }
}
