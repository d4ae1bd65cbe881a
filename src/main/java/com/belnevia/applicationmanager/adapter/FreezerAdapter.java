/*
 * Binds FreezerAppInfo entries to the item_freezer row layout, showing each entry's name and its
 * stored bitmap icon.
 */
package com.belnevia.applicationmanager.adapter;

import android.content.Context;
import android.content.pm.PackageManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belnevia.applicationmanager.R;
import com.belnevia.applicationmanager.bean.FreezerAppInfo;

import java.util.ArrayList;

import me.zhanghai.android.appiconloader.AppIconLoader;

public class FreezerAdapter extends BaseQuickAdapter<FreezerAppInfo, BaseViewHolder> {
    Context context;
    PackageManager pm;
    private final AppIconLoader appIconLoader;

    /**
     * Stores the context, its PackageManager and an AppIconLoader with size 130; the row icon
     * comes from the item's own bitmap.
     */
    public FreezerAdapter(ArrayList<FreezerAppInfo> data, Context context) {
        super(R.layout.item_freezer, data);
        this.context = context;
        pm = context.getPackageManager();
        appIconLoader = new AppIconLoader(130, true, context);
    }

    @Override
    protected void convert(BaseViewHolder helper, FreezerAppInfo item) {
        helper.setText(R.id.textView1, item.getName());
        helper.setImageBitmap(R.id.imageView,item.getIcon());

    }
}
