/*
 * Holds a named filter definition made of a prefix, a suffix, include and exclude lists and a
 * limit, all stored without validation. Equality and hashing use only the name, prefix, suffix and
 * limit, so two filters that differ only in their include or exclude lists count as equal and hash
 * alike.
 */
package com.ralvavan.storekit.filter;

import java.util.List;

/**
 * Element filter class
 */
public class ElementFilter {

    /**
     * Filter name
     */
    protected String name;
    /**
     * Before prefix
     */
    protected String prefix;
    /**
     * End suffix
     */
    protected String suffix;
    /**
     * Include filters
     */
    protected List<String> includes;
    /**
     * Exclude filters
     */
    protected List<String> excludes;
    /**
     * Filter limit
     */
    protected int limit;

    public ElementFilter(String name) {
        this.name = name;
    }

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public List<String> getIncludes() {
        return includes;
    }

    /**
     * Stores the list by reference, so later changes by the caller show through getIncludes.
     */
    public void setIncludes(List<String> includes) {
        this.includes = includes;
    }

    public List<String> getExcludes() {
        return excludes;
    }

    /**
     * Returns 0 when setLimit was never called.
     */
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ElementFilter that = (ElementFilter) o;

        // The int limit is compared first, then each string with a null-aware test in which two
        // nulls match.
        if (limit != that.limit) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (prefix != null ? !prefix.equals(that.prefix) : that.prefix != null) return false;
        if (suffix != null ? !suffix.equals(that.suffix) : that.suffix != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (prefix != null ? prefix.hashCode() : 0);
        result = 31 * result + (suffix != null ? suffix.hashCode() : 0);
        result = 31 * result + limit;
        return result;
    }
}
