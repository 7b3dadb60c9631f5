package com.ralvavan.framework.utils.singleton;

import com.d.a.b_2;

/**
 * Holds one static instance shared by the whole application.
 */
public final class SingletonHolder
{
    /**
     * Created eagerly when the class initialises, so getInstance never returns null.
     */
    private static final b_2 instance = new b_2();

    public static b_2 getInstance()
    {
        return instance;
    }
}
