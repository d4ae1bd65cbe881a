/*
 * Orders app entries by name, ascending by default, or descending when the constructor gets false.
 * The first character of getNameSort decides first, and ties fall back to each full name's pinyin,
 * compared without case.
 */
package com.belnevia.applicationmanager.sort;

import com.belnevia.applicationmanager.bean.AppBaseInfo;
import com.github.promeg.pinyinhelper.Pinyin;

import java.util.Comparator;

public class AppByName implements Comparator<AppBaseInfo> {
    int sign = 1;

    public AppByName() {}

    public AppByName(boolean sort) {
        if (!sort) sign = -1;
    }

    @Override
    public int compare(AppBaseInfo a, AppBaseInfo b) {
        // Characters compare by code value, so 'A' against 'B' gives -1 and the method returns
        // -sign.
        long result = a.getNameSort().charAt(0) - b.getNameSort().charAt(0);
        // Names with the same first letter are ordered by the pinyin of the whole name.
        if (result == 0) result = Pinyin.toPinyin(a.getName(), "").compareToIgnoreCase(Pinyin.toPinyin(b.getName(), ""));
        if (result > 0) return sign;
        if (result == 0) return 0;
        return -sign;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppByName && ((AppByName) o).sign == sign;
    }

    @Override
    public int hashCode() {
        return sign;
    }
}
