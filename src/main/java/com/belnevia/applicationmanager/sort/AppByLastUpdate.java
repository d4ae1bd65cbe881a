/*
 * Orders app entries by their last-update value, ascending by default; passing false to the
 * boolean constructor flips the order. Two instances are equal when they sort in the same
 * direction.
 */
package com.belnevia.applicationmanager.sort;

import com.belnevia.applicationmanager.bean.AppBaseInfo;

import java.util.Comparator;

public class AppByLastUpdate implements Comparator<AppBaseInfo> {
    int sign = 1;

    public AppByLastUpdate() {}

    public AppByLastUpdate(boolean sort) {
        if (!sort) sign = -1;
    }

    @Override
    public int compare(AppBaseInfo a, AppBaseInfo b) {
        // Only the sign of the difference matters, so 300 against 100 gives 200 and returns sign.
        long result = a.getLastUpdate() - b.getLastUpdate();
        if (result > 0) return sign;
        if (result == 0) return 0;
        return -sign;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppByLastUpdate && ((AppByLastUpdate) o).sign == sign;
    }

    @Override
    public int hashCode() {
        return sign;
    }
}
