package com.ralvavan.utils;

import java.lang.reflect.Array;

/**
 * A list of listeners, each registered under a class (usually its listener interface), in the
 * order they were added. Adding and removing make a new array, so the array given by
 * getListenerList is never changed and can be walked while listeners come and go.
 */
public class EventListenerList {

    private static final Object[] EMPTY = new Object[0];

    /** Pairs: the class at even indexes, its listener at the next odd one. */
    private Object[] listenerList = EMPTY;

    /**
     * @return the pairs (class, listener) in the order they were added; not to be modified
     */
    public Object[] getListenerList() {
        return listenerList;
    }

    /**
     * @return the listeners registered under the class, in the order they were added
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T[] getListeners(Class<T> type) {
        Object[] list = listenerList;
        int count = 0;
        for (int i = 0; i < list.length; i += 2) {
            if (list[i] == type) {
                count++;
            }
        }
        T[] result = (T[]) Array.newInstance(type, count);
        int j = 0;
        for (int i = 0; i < list.length; i += 2) {
            if (list[i] == type) {
                result[j++] = (T) list[i + 1];
            }
        }
        return result;
    }

    /**
     * @return the number of listeners in the list, all classes together
     */
    public int getListenerCount() {
        return listenerList.length / 2;
    }

    /**
     * Adds the listener under the class; a null listener is ignored. A listener added twice is
     * called twice.
     */
    public synchronized <T> void add(Class<T> type, T listener) {
        if (listener == null) {
            return;
        }
        Object[] list = new Object[listenerList.length + 2];
        System.arraycopy(listenerList, 0, list, 0, listenerList.length);
        list[list.length - 2] = type;
        list[list.length - 1] = listener;
        listenerList = list;
    }

    /**
     * Removes the last registration of the listener under the class, if any.
     */
    public synchronized <T> void remove(Class<T> type, T listener) {
        if (listener == null) {
            return;
        }
        int index = -1;
        for (int i = listenerList.length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == type && listener.equals(listenerList[i + 1])) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            Object[] list = new Object[listenerList.length - 2];
            System.arraycopy(listenerList, 0, list, 0, index);
            System.arraycopy(listenerList, index + 2, list, index, list.length - index);
            listenerList = list;
        }
    }
}
