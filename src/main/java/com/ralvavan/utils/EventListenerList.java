package com.ralvavan.utils;

import java.lang.reflect.Array;

/**
 * A list of listeners, each registered under a class. The list is kept as one array of pairs (the
 * class at an even index, the listener at the next one) that is replaced on every change, so an
 * array read by {@link #getListenerList()} can be walked while listeners are added or removed.
 */
public class EventListenerList
{
    private static final Object[] NULL_ARRAY = new Object[0];

    private volatile Object[] listenerList = NULL_ARRAY;

    /**
     * @return the pairs of class and listener, in the order they were added. Not to be modified.
     */
    public Object[] getListenerList()
    {
        return listenerList;
    }

    /**
     * @return the listeners registered under that class, in the order they were added.
     */
    @SuppressWarnings("unchecked")
    public <T> T[] getListeners(Class<T> t)
    {
        Object[] list = listenerList;
        int count = 0;
        for (int i = 0; i < list.length; i += 2)
        {
            if (list[i] == t)
            {
                count++;
            }
        }
        T[] result = (T[]) Array.newInstance(t, count);
        int j = 0;
        for (int i = 0; i < list.length; i += 2)
        {
            if (list[i] == t)
            {
                result[j++] = (T) list[i + 1];
            }
        }
        return result;
    }

    /**
     * Adds the listener under the class; a null listener is ignored.
     */
    public synchronized <T> void add(Class<T> t, T l)
    {
        if (l == null)
        {
            return;
        }
        Object[] list = listenerList;
        Object[] newList = new Object[list.length + 2];
        System.arraycopy(list, 0, newList, 0, list.length);
        newList[list.length] = t;
        newList[list.length + 1] = l;
        listenerList = newList;
    }

    /**
     * Removes the last registration of that listener under that class, if any.
     */
    public synchronized <T> void remove(Class<T> t, T l)
    {
        if (l == null)
        {
            return;
        }
        Object[] list = listenerList;
        int index = -1;
        for (int i = list.length - 2; i >= 0; i -= 2)
        {
            if (list[i] == t && list[i + 1].equals(l))
            {
                index = i;
                break;
            }
        }
        if (index != -1)
        {
            Object[] newList = new Object[list.length - 2];
            System.arraycopy(list, 0, newList, 0, index);
            if (index < newList.length)
            {
                System.arraycopy(list, index + 2, newList, index, newList.length - index);
            }
            listenerList = newList.length == 0 ? NULL_ARRAY : newList;
        }
    }
}
