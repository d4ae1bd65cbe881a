/*
 * Orders files by last-modified time, oldest first by default or newest first when built with
 * false; the sign flip in order is the only state and also drives equals and hashCode.
 */
package com.belnevia.dbutils.utils.sort;

import java.io.File;
import java.util.Comparator;

public class ComparatorByLastModified implements Comparator<File> {

    int order = 1;

    public ComparatorByLastModified(){}
    public ComparatorByLastModified(boolean order){
        if (!order) {
            this.order = -1;
        }
    }

    @Override
    public int compare(File o1, File o2) {
        // Only the sign of the long difference is used, so it is never narrowed to int; equal
        // timestamps give 0 in either order.
        long x = o1.lastModified() - o2.lastModified();
        if (x > 0) {
            return this.order;
        } else if (x == 0) {
            return 0;
        } else {
            return -this.order;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ComparatorByLastModified && ((ComparatorByLastModified) obj).order == order;
    }

    @Override
    public int hashCode() {
        return order;
    }

}
