/*
 * Holds a comparator together with a sort direction for ChainedComparator.combine to read; neither
 * can be changed after construction.
 */
package com.ralvavan.dp.kioskkit.model.sort;

import java.util.Comparator;

public class DirectedComparator<T>
{
    private Comparator<T> comparator;
    private boolean ascending;

    /**
     * Direction defaults to ascending; the two-argument form sets descending.
     */
    public DirectedComparator(Comparator<T> comparator)
    {
        this.comparator = comparator;
        ascending = true;
    }

    public DirectedComparator(Comparator<T> comparator, boolean ascending)
    {
        this.comparator = comparator;
        this.ascending = ascending;
    }

    public boolean isAscending()
    {
        return ascending;
    }

    public Comparator<T> getComparator()
    {
        return comparator;
    }
}
