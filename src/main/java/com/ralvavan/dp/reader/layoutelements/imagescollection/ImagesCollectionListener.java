/*
 * Callback through which an images collection reports that its displayed element changed.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

public interface ImagesCollectionListener
{
    void onElementChanged(ImagesCollectionLayoutElement imagesCollection);
}
