package com.belnevia.dbutils.dialog.adapter;

import com.belnevia.dbutils.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One line of text per item, in the order of the array.
 */
public class ListDialogAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ListDialogAdapter(String[] data) {
        super(R.layout.item_dialog_list, new ArrayList<>(Arrays.asList(data)));
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.textView, item);
    }
}
