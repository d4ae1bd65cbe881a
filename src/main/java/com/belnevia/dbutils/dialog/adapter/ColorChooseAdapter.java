package com.belnevia.dbutils.dialog.adapter;

import android.graphics.Color;

import com.belnevia.dbutils.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row shows the colour string painted in that colour. A string that does not parse leaves
 * the row unpainted; the dialog reports it on click.
 */
public class ColorChooseAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ColorChooseAdapter(List<String> data) {
        super(R.layout.item_color_choose, new ArrayList<>(data));
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.textView, item);
        int color = Color.TRANSPARENT;
        try {
            color = Color.parseColor(item);
        } catch (Exception ignored) {
        }
        helper.setBackgroundColor(R.id.textView, color);
    }
}
