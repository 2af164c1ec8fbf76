/*
 * Holds track items as an array with a count and a capacity, where capacity defaults to 10.
 * equals, hashCode and toString all rely on the count and the array: two lists are equal only when
 * they are the same class and have equal sizes and element-wise equal arrays.
 */
package com.mivorio.dev137436.app222568;

import java.util.Arrays;

public final class TrackList implements TrackMarker {

    private Track[] items;
    private int size;
    private int capacity;

    public TrackList() {
        this(10);
    }

    public TrackList(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal = true;
        if (obj != this) {
            if (obj == null) {
                equal = false;
            } else if (!getClass().equals(obj.getClass())) {
                equal = false;
            } else {
                TrackList other = (TrackList) obj;
                // Arrays.equals compares the whole backing array, slots past size included, and
                // treats two null arrays as equal.
                equal = this.size == other.size && Arrays.equals(this.items, other.items);
            }
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        // The offset 851 is added to the size before it is hashed together with the array.
        return HashUtils.hash(this.size + 851, this.items);
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getClass().getName()).append("{");
        // Only the first size slots are printed, each as index:value, e.g. "…TrackList{0:a,
        // 1:null}".
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                stringBuilder.append(", ");
            }
            if (this.items[i] == null) {
                stringBuilder.append(i).append(":null");
            } else {
                stringBuilder.append(i).append(":").append(this.items[i].toString());
            }
        }
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
