/*
 * Shows the toolbox screen as a two-column grid of tool cards, each built from a title, a
 * subtitle, an icon and the activity it opens. Tapping a card starts its activity through
 * ActivityUtils. The exception is the third card, which has no activity and instead starts a QR
 * code scanner with request code 201. The scan result comes back through onActivityResult, where
 * only app-store links are opened.
 */
package com.belnevia.applicationmanager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnevia.applicationmanager.R;
import com.belnevia.applicationmanager.adapter.SmallProgramAdapter;
import com.belnevia.applicationmanager.bean.SmallProgramInfo;
import com.belnevia.applicationmanager.databinding.ActivitySmallProgramBinding;
import com.belnevia.applicationmanager.ui.smallprogram.AddShellShortcutActivity;
import com.belnevia.applicationmanager.ui.smallprogram.BatchRenameActivity;
import com.belnevia.applicationmanager.ui.smallprogram.FileTransferActivity;
import com.belnevia.applicationmanager.ui.smallprogram.FreezerActivity;
import com.belnevia.applicationmanager.ui.smallprogram.ScanInstallationPackageActivity;
import com.belnevia.dbutils.qrcode.QRCodeUtils;
import com.belnevia.dbutils.toast.DBToast;
import com.belnevia.dbutils.utils.BelneviaUtils;
import com.belnevia.dbutils.utils.component.ActivityUtils;
import com.belnevia.uitools.base.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.Objects;

public class SmallProgramActivity extends BaseAppCompatActivity {


    /**
     * View binding inflated in onCreate; its recyclerView holds the grid.
     */
    ActivitySmallProgramBinding aspd;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aspd = ActivitySmallProgramBinding.inflate(getLayoutInflater());
        setContentView(aspd.getRoot());

        context = this;


        ActionBar supportActionBar = getSupportActionBar();
        // Throws if the theme provides no action bar; otherwise it enables the up arrow that
        // onOptionsItemSelected handles.
        Objects.requireNonNull(supportActionBar).setDisplayHomeAsUpEnabled(true);

        aspd.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        initSmallProgramList();

    }


    /**
     * Builds a fixed list of six entries in display order. The click handler relies on this order,
     * so inserting a card before the scanner entry would move the scanner away from the position
     * it checks.
     */
    public void initSmallProgramList() {
        ArrayList<SmallProgramInfo> list = new ArrayList<>();
        list.add(new SmallProgramInfo("扫描软件包", "管理外部储存的安装包", R.drawable.ic_round_android_24, ScanInstallationPackageActivity.class));
        list.add(new SmallProgramInfo("冷藏室", "被停用的应用都在这里", R.drawable.ic_outline_not_interested_24, FreezerActivity.class));
        // Has no target class because the click handler starts the scanner for this card instead.
        list.add(new SmallProgramInfo("扫描应用码", "扫描应用商店跳转链接", R.drawable.ic_outline_qr_code_scanner_24, null));
        list.add(new SmallProgramInfo("应用传输", "通过局域网技术,实现内网互传", R.drawable.ic_outline_wifi_tethering_24, FileTransferActivity.class));
        list.add(new SmallProgramInfo("批量重命名", "把文件夹内的安装包按照规则重命名", R.drawable.ic_baseline_list_alt_24, BatchRenameActivity.class));
        list.add(new SmallProgramInfo("shell快捷方式", "把shell命令发送到桌面", R.drawable.ic_baseline_code_24, AddShellShortcutActivity.class));

        SmallProgramAdapter smallProgramAdapter = new SmallProgramAdapter(list);
        smallProgramAdapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn);
        aspd.recyclerView.setAdapter(smallProgramAdapter);

        // Positions are zero-based, so position + 1 == 3 matches index 2, the scanner card. Every
        // other card opens the class stored in the adapter's data at that position.
        smallProgramAdapter.setOnItemClickListener((adapter, view, position) -> {
            //跳转到对应的activity
            if (position + 1 == 3) {
                //扫应用码
                QRCodeUtils.startQrCodeScanner(this, 201);
                return;
            }
            ActivityUtils.startActivity(context, ((SmallProgramInfo) adapter.getData().get(position)).getTagClass());
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful scan for request code 201 that returned data; cancelled scans
        // are silently ignored.
        if (resultCode == RESULT_OK && requestCode == 201 && data != null) {
            String result = QRCodeUtils.getQrCodeScannerResult(data);
            if (result.startsWith("market://")) {
                BelneviaUtils.openLink(context, result);
            } else {
                DBToast.showYellowToast(context, "未扫描到应用商店链接!");
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow arrives as android.R.id.home and closes this screen; other items go
        // to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
