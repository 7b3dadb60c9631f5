package com.ralvavan.dp.kioskwidgets.cache;

import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;

/**
 * ZaveCache's refreshCache makes these calls from the UI thread.
 */
public interface CacheStrategy {

    /**
     * Return whether we are over the limit or not
     * @return boolean
     */
    public boolean isOverLimit();

    public void trimToLimit();

    public List<Issue> getCachedZaves();

    public void evict(List<Issue> zaves);

    public boolean shouldKeep(Issue zave);

}
