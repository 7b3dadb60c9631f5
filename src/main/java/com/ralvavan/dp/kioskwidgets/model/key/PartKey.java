/*
 * A value key made of a list of part ids and an int variant; two keys are equal when both match,
 * and hashCode combines the two consistently with equals.
 */
package com.ralvavan.dp.kioskwidgets.model.key;

import java.util.ArrayList;
import java.util.List;

public class PartKey {
    private List<String> partIds;
    private int variant;

    public PartKey(String partId) {
        this.partIds = new ArrayList<>();
        this.partIds.add(partId);
    }

    public PartKey(List<String> partIds) {
        // The list is stored as given, not copied, so changing it after the key goes into a hash
        // map changes the hash and breaks lookups.
        this.partIds = partIds;
    }

    public PartKey(List<String> partIds, int variant) {
        this.partIds = partIds;
        this.variant = variant;
    }

    public List<String> getIds() {
        return partIds;
    }

    public int getVariant() {
        return variant;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final PartKey partKey = (PartKey) o;

        if (variant != partKey.variant) return false;
        if (partIds != null) {
            return partIds.equals(partKey.partIds);
        } else {
            return partKey.partIds == null;
        }
    }

    @Override
    public int hashCode() {
        int result = partIds != null ? partIds.hashCode() : 0;
        result = 31 * result + variant;
        return result;
    }
}
