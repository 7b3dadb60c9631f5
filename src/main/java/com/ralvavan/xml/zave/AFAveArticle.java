package com.ralvavan.xml.zave;

import java.util.ArrayList;
import java.util.List;

/**
 * An article of a zave scene: the scene it stands in, the scene it links to, its pictures (file
 * paths) and its text blocks.
 */
public class AFAveArticle
{
    private final String sceneUUID;

    private final String linkedSceneUUID;

    private final List<String> pictures = new ArrayList<String>();

    private final List<ArticleTextBlock> textBlocks = new ArrayList<ArticleTextBlock>();

    public AFAveArticle(String sceneUUID, String linkedSceneUUID, List<String> pictures, List<ArticleTextBlock> textBlocks)
    {
        this.sceneUUID = sceneUUID;
        this.linkedSceneUUID = linkedSceneUUID;
        if (pictures != null)
        {
            this.pictures.addAll(pictures);
        }
        if (textBlocks != null)
        {
            this.textBlocks.addAll(textBlocks);
        }
    }

    /** @return the UUID of the scene the article stands in */
    public String getSceneUUID()
    {
        return sceneUUID;
    }

    /** @return the UUID of the scene the article leads to */
    public String getLinkedSceneUUID()
    {
        return linkedSceneUUID;
    }

    public List<String> getPictures()
    {
        return pictures;
    }

    public List<ArticleTextBlock> getTextBlocks()
    {
        return textBlocks;
    }
}
