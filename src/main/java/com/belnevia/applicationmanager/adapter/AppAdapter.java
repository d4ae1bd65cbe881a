/*
 * Binds installed-app entries to the item_app row layout, with a multi-select mode and fast-scroll
 * popup labels. Selection is kept in a SparseBooleanArray keyed by list position, not by app, so
 * it only matches the right items while the data order stays the same. setSelect must run before
 * any check method, because the array is created only there. The check helpers read the array for
 * positions 0 to size-1, and convert redraws each visible checkbox from it after
 * notifyDataSetChanged.
 */
package com.belnevia.applicationmanager.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belnevia.applicationmanager.R;
import com.belnevia.applicationmanager.bean.AppBaseInfo;
import com.belnevia.applicationmanager.utils.OtherUtils;
import com.belnevia.dbutils.utils.DateUtils;
import com.belnevia.dbutils.utils.FileUtils;
import com.github.promeg.pinyinhelper.Pinyin;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import me.zhanghai.android.fastscroll.PopupTextProvider;

public class AppAdapter extends BaseQuickAdapter<AppBaseInfo, BaseViewHolder> implements PopupTextProvider {
    /**
     * Maps position to checked flag; missing keys read as false, so rows never set count as
     * unchecked.
     */
    private SparseBooleanArray mSelectedPositions;
    private boolean isSelect;

    public SparseBooleanArray getSelectedPositions() {
        return mSelectedPositions;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * A new empty array is made only while selection mode is off, so entering the mode starts with
     * nothing checked, while a repeat call during the mode keeps current checks.
     */
    public void setSelect(boolean select) {
        if (!isSelect) {
            mSelectedPositions = new SparseBooleanArray();
        }
        isSelect = select;
    }

    public void setCheckData(int positions, boolean isCheck) {
        mSelectedPositions.put(positions, isCheck);
    }

    /**
     * Touches the checkbox only if the row has a view right now; other rows take their state from
     * mSelectedPositions when convert binds them.
     */
    public void setCheckView(int positions, boolean isCheck) {
        CheckBox checkBox = (CheckBox) getViewByPosition(positions, R.id.checkBox);
        if (checkBox != null) {
            checkBox.setChecked(isCheck);
        }
    }

    public ArrayList<AppBaseInfo> getCheckAppInfos() {
        ArrayList<AppBaseInfo> checkData = new ArrayList<>();
        for (int i = 0; i < getData().size(); i++) {
            if (getSelectedPositions().get(i) == true) {
                checkData.add(getData().get(i));
            }
        }
        return checkData;
    }

    /**
     * Sums the sizes FileUtils reads from each selected item's file path, not the stored getSize
     * value; an empty selection gives 0.
     */
    public long getCheckAppSize() {
        long size = 0;
        for (AppBaseInfo info : getCheckAppInfos()) {
            size += FileUtils.getFileSize(new File(info.getPath()));
        }
        return size;
    }

    public ArrayList<Integer> getCheckData() {
        ArrayList<Integer> checkData = new ArrayList<>();
        for (int i = 0; i < getData().size(); i++) {
            if (mSelectedPositions.get(i) == true) {
                checkData.add(i);
            }
        }
        return checkData;
    }

    public int getCheckDataSize() {
        return getCheckData().size();
    }

    /**
     * Changes only rows that have a view; the notifyDataSetChanged that follows rebinds every row,
     * and convert then sets visibility from isSelect and the check from mSelectedPositions.
     */
    public void showAllCheckBox() {
        for (int i = 0; i < getData().size(); i++) {
            CheckBox checkBox = (CheckBox) getViewByPosition(i, R.id.checkBox);
            if (checkBox != null) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    public void hideAllCheckBox() {
        for (int i = 0; i < getData().size(); i++) {
            CheckBox checkBox = (CheckBox) getViewByPosition(i, R.id.checkBox);
            if (checkBox != null) {
                checkBox.setVisibility(View.GONE);
            }
        }
        notifyDataSetChanged();
    }

    public void selectAllCheckBox() {
        for (int i = 0; i < getData().size(); i++) {
            mSelectedPositions.put(i, true);
        }
        notifyDataSetChanged();

    }

    public void cancelSelectAllCheckBox() {
        for (int i = 0; i < getData().size(); i++) {
            mSelectedPositions.put(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Positions never set read as false and so become true; with 3 rows and only row 1 checked,
     * rows 0 and 2 end checked.
     */
    public void inverseSelectAllCheckBox() {
        for (int i = 0; i < getData().size(); i++) {
            mSelectedPositions.put(i, !mSelectedPositions.get(i));
        }
        notifyDataSetChanged();
    }

    public AppAdapter(ArrayList<AppBaseInfo> data) {
        super(R.layout.item_app, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppBaseInfo item) {
        helper.setText(R.id.textView1, item.getName());
        helper.setText(R.id.textView2, item.getVersion() + "(" + item.getVersionCode() + ")");
        helper.setText(R.id.textView4, FileUtils.formatFileSizeToString(item.getSize()));
        helper.setImageBitmap(R.id.imageView, item.getIcon());
        if (isSelect) {
            helper.setVisible(R.id.checkBox, true);
            CheckBox checkBox = helper.getView(R.id.checkBox);
            // Uses the holder's adapter position as the key, matching the indexes the check
            // helpers loop over.
            checkBox.setChecked(mSelectedPositions.get(helper.getAdapterPosition()));
        } else {
            helper.setVisible(R.id.checkBox, false);
        }
    }

    @Override
    public String getPopupText(int position) {
        switch (OtherUtils.getSortWay(getContext())) {
            case 1:
                // Needs a non-empty sort name; only its first character is turned into pinyin for
                // the label.
                return Pinyin.toPinyin(getItem(position).getNameSort().charAt(0));
            case 2:
                return DateUtils.humanInterval(new Date(getItem(position).getLastUpdate()));
            case 3:
                long size = getItem(position).getSize();
                // Tests are strict greater-than on bytes, with 1073741824 as 1024^3 and the rest
                // as N*1024*1024; 62914560 bytes (60 MiB) fails the 100M test and returns ">50M",
                // while exactly 52428800 falls through to ">30M".
                if (size > 1073741824) {
                    return ">1G";
                }
                if (size > 524288000) {
                    return ">500M";
                }
                if (size > 104857600) {
                    return ">100M";
                }
                if (size > 52428800) {
                    return ">50M";
                }
                if (size > 30 * 1024 * 1024) {
                    return ">30M";
                }
                if (size > 10 * 1024 * 1024) {
                    return ">10M";
                }
                if (size > 1 * 1024 * 1024) {
                    return ">1M";
                }
                return "<1M";
            case 4:
                return "Target API " + getItem(position).getTargetApi();
            // An unknown sort setting gives an empty label.
            default:
                return "";
        }
    }
}
