/*
 * Shows scanned package files in the item_scan_app row layout, with the same position-keyed
 * multi-select mode as the installed-app list. Each row is built from the file at the item's path,
 * so its name and size reflect the file on disk at bind time. setSelect must be called before any
 * check method because it creates the selection array. The select-all, clear and inverse helpers
 * rewrite that array and call notifyDataSetChanged, so convert redraws the checkboxes.
 */
package com.belnevia.applicationmanager.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belnevia.applicationmanager.R;
import com.belnevia.applicationmanager.bean.AppScanBaseInfo;
import com.belnevia.dbutils.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

import me.zhanghai.android.appiconloader.AppIconLoader;

public class AppScanAdapter extends BaseQuickAdapter<AppScanBaseInfo, BaseViewHolder> {
    Context context;
    PackageManager pm;
    private SparseBooleanArray mSelectedPositions;
    private boolean isSelect;

    public SparseBooleanArray getSelectedPositions() {
        return mSelectedPositions;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Resets selections only from the off state, so a repeat call while selecting keeps existing
     * checks.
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

    public void setCheckView(int positions, boolean isCheck) {
        CheckBox checkBox = (CheckBox) getViewByPosition(positions, R.id.checkBox);
        if (checkBox != null) {
            checkBox.setChecked(isCheck);
        }
    }

    /**
     * Walks positions 0 to size-1 and returns the items whose flag is true, in list order.
     */
    public ArrayList<AppScanBaseInfo> getCheckAppInfos() {
        ArrayList<AppScanBaseInfo> checkData = new ArrayList<>();
        for (int i = 0; i < getData().size(); i++) {
            if (getSelectedPositions().get(i) == true) {
                checkData.add(getData().get(i));
            }
        }
        return checkData;
    }

    /**
     * Totals the on-disk sizes of the selected files as FileUtils.getFileSize reports them; an
     * empty selection gives 0.
     */
    public long getCheckAppSize() {
        long size = 0;
        for (AppScanBaseInfo info : getCheckAppInfos()) {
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
     * Rows without a view are skipped here and updated by the rebind that follows.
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
     * Negates each position's flag; positions never set read as false and become true.
     */
    public void inverseSelectAllCheckBox() {
        for (int i = 0; i < getData().size(); i++) {
            mSelectedPositions.put(i, !mSelectedPositions.get(i));
        }
        notifyDataSetChanged();
    }

    private final AppIconLoader appIconLoader;

    /**
     * Keeps the context and its PackageManager and builds an AppIconLoader with size 130; the row
     * icon itself comes from item.getIcon in convert.
     */
    public AppScanAdapter(ArrayList<AppScanBaseInfo> data, Context context) {
        super(R.layout.item_scan_app, data);
        this.context = context;
        pm = context.getPackageManager();
        appIconLoader = new AppIconLoader(130, true, context);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppScanBaseInfo item) {
        File file = new File(item.getPath());
        // The title is the last path segment, so a path of /sdcard/a/b.apk shows b.apk.
        helper.setText(R.id.textView1, file.getName());
        helper.setText(R.id.textView2, FileUtils.getFileSizeToString(file));
        helper.setText(R.id.textView3, item.isInstall());
        helper.setImageDrawable(R.id.imageView, item.getIcon());
        if (isSelect) {
            helper.setVisible(R.id.checkBox, true);
            CheckBox checkBox = helper.getView(R.id.checkBox);
            // The checkbox state is always redrawn from mSelectedPositions, so direct view changes
            // are overwritten on rebind.
            checkBox.setChecked(mSelectedPositions.get(helper.getAdapterPosition()));
        } else {
            helper.setVisible(R.id.checkBox, false);
        }
    }
}
