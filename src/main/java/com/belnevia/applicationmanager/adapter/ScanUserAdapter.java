/*
 * Lists Wi-Fi Direct peer devices in the item_scan_user row layout, one row per WifiP2pDevice.
 */
package com.belnevia.applicationmanager.adapter;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belnevia.applicationmanager.R;

import java.util.ArrayList;

public class ScanUserAdapter extends BaseQuickAdapter<WifiP2pDevice, BaseViewHolder> {
    Context context;

    public ScanUserAdapter(ArrayList<WifiP2pDevice> data, Context context) {
        super(R.layout.item_scan_user, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, WifiP2pDevice item) {
        // Puts the device name in the first text view and the device address in the second, read
        // from WifiP2pDevice's public fields.
        helper.setText(R.id.textView1, item.deviceName);
        helper.setText(R.id.textView2, item.deviceAddress);
    }
}
