/*
 * Extends the base element contract with an active flag, labels and a subtitle.
 */
package com.ralvavan.storekit.entity.interfaces;

import java.util.List;

public interface ElementInterface extends StoreElementInterface {
    boolean isActive();

    List<String> getLabels();

    String getSubtitle();
}
