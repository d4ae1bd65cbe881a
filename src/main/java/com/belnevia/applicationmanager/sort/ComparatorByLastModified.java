/*
 * Orders files by modification time, oldest first by default or newest first when the constructor
 * gets false. Comparators with the same direction are equal.
 */
package com.belnevia.applicationmanager.sort;

import java.io.File;
import java.util.Comparator;

public class ComparatorByLastModified implements Comparator<File> {
    int sign = 1;

    public ComparatorByLastModified() {}

    public ComparatorByLastModified(boolean sort) {
        if (!sort) sign = -1;
    }

    @Override
    public int compare(File o1, File o2) {
        // File.lastModified gives 0 for a missing file, so such a file sorts as the oldest.
        long result = o1.lastModified() - o2.lastModified();
        if (result > 0) return sign;
        if (result == 0) return 0;
        return -sign;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ComparatorByLastModified && ((ComparatorByLastModified) o).sign == sign;
    }

    @Override
    public int hashCode() {
        return sign;
    }
}
