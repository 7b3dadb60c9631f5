/*
 * Callback that receives ReflowElement values one at a time through onElement.
 */
package com.ralvavan.dp.reader.reflownextgen.callback;

import com.ralvavan.dp.reader.reflownextgen.ReflowElement;

public interface ReflowElementListener {

    void onElement(ReflowElement element);

}
