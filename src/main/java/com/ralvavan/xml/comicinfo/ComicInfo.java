package com.ralvavan.xml.comicinfo;

/**
 * What a comic's info file (comicInfo.proj) says of it.
 */
public class ComicInfo
{
    String title;

    /**
     * @return the comic's title, or null when the file gives none.
     */
    public String getTitle()
    {
        return title;
    }
}
