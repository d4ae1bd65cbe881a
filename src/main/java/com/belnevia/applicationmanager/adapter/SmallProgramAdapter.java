/*
 * Binds SmallProgramInfo entries to the item_small_program row layout, one row per entry.
 */
package com.belnevia.applicationmanager.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belnevia.applicationmanager.R;
import com.belnevia.applicationmanager.bean.SmallProgramInfo;

import java.util.ArrayList;

public class SmallProgramAdapter extends BaseQuickAdapter<SmallProgramInfo, BaseViewHolder> {

    public SmallProgramAdapter(ArrayList<SmallProgramInfo> data) {
        super(R.layout.item_small_program, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SmallProgramInfo item) {
        // The icon is set as a drawable resource id, so getIcon must return a valid resource;
        // title and description fill the two text views.
        helper.setImageResource(R.id.imageView,item.getIcon());
        helper.setText(R.id.textView1,item.getTitle());
        helper.setText(R.id.textView2,item.getDescription());
    }
}
