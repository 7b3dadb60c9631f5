/*
 * Three ready-made Title orderings, each an enum constant that is itself a Comparator: by ID and
 * by name through one shared collator, or by creation date.
 */
package com.ralvavan.dp.kioskkit.model.sort;

import com.ralvavan.dp.kioskkit.model.Title;

import java.text.Collator;
import java.util.Comparator;

public enum SortMode implements Comparator<Title>
{
    ID_SORT
    {
        @Override
        public int compare(Title lhs, Title rhs)
        {
            return compareById(lhs, rhs);
        }

        public int compareById(Title a, Title b)
        {
            return _collator.compare(a.getId(), b.getId());
        }
    },
    NAME_SORT
    {
        @Override
        public int compare(Title lhs, Title rhs)
        {
            return compareByName(lhs, rhs);
        }

        public int compareByName(Title a, Title b)
        {
            return _collator.compare(a.getName(), b.getName());
        }
    },
    CREATION_DATE_SORT
    {
        @Override
        public int compare(Title lhs, Title rhs)
        {
            return compareByCreationDate(lhs, rhs);
        }

        public int compareByCreationDate(Title a, Title b)
        {

            // A null creation date on the left-hand title throws NullPointerException.
            return a.getCreationDate().compareTo(b.getCreationDate());
        }
    };

    private static final Collator _collator = Collator.getInstance();

    static {
        // Primary strength makes the ID and name orderings ignore case and accents, so "Ábc" and
        // "abc" tie.
        _collator.setStrength(Collator.PRIMARY);
    }
}
