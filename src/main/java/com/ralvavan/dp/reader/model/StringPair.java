package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * <b>Description :</b> Convenient class that can be used in multiple
 * places<br>
 */
public class StringPair implements Serializable
{
    /**
     * There is no getter for the key; only the value can be read back.
     */
    private String key;
    private String value;

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getValue()
    {
        return this.value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
