package com.belnevia.applicationmanager.sort;

import com.belnevia.applicationmanager.bean.AppBaseInfo;

import java.util.Comparator;

public class AppByName implements Comparator<AppBaseInfo> {
    int sign = 1;

    public AppByName() {}

    public AppByName(boolean sort) {
        if (!sort) sign = -1;
    }

    @Override
    public int compare(AppBaseInfo a, AppBaseInfo b) {
        long result = a.getNameSort().charAt(0) - b.getNameSort().charAt(0);
        if (result > 0) return sign;
        if (result == 0) return 0;
        return -sign;
    }

    @Override
    public boolean equals(Object o) {
        return true;
    }
}
