/*
 * Combines several direction-aware comparators into one that tries each in turn until one
 * separates the two items.
 */
package com.ralvavan.dp.kioskkit.model.sort;

import java.text.Collator;
import java.util.Comparator;

public class ChainedComparator
{
    public static final Collator collator = Collator.getInstance();
    static {
        collator.setStrength(Collator.PRIMARY);
    }

    public static <T> Comparator<T> combine(final DirectedComparator<T>... comparators)
    {
        return new Comparator<T>()
        {
            @Override
            public int compare(T o1, T o2)
            {
                // Earlier comparators take precedence: with name then date, dates only decide
                // between titles of equal name.
                for (DirectedComparator<T> comparator : comparators)
                {
                    int result;
                    if (comparator.isAscending())
                    {
                        result = comparator.getComparator().compare(o1, o2);
                    }
                    else
                    {
                        // Descending keys swap the arguments instead of negating the result.
                        result = comparator.getComparator().compare(o2, o1);
                    }
                    if (result != 0)
                    {
                        return result;
                    }
                }
                // Reached when every comparator ties or none were passed, so the items count as
                // equal.
                return 0;
            }
        };
    }
}
