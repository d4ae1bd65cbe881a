/*
 * onCreate sets up three cooperating paths: a permission-gated peer search whose results and
 * connection changes arrive through p2pReceiver, a background serve thread listening on PORT, and
 * the send menu that picks an exported package and hands it to sendFile. peerHost is the state
 * they share: the receiver sets it on the group member side, serve sets it on the owner side when
 * a handshake arrives, and sending is refused until it is set. Reception runs on the serve thread
 * and reaches the UI only through runOnUiThread. onDestroy closes the server socket, which ends
 * the serve loop.
 */
package com.belnevia.applicationmanager.ui.smallprogram;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnevia.applicationmanager.R;
import com.belnevia.applicationmanager.adapter.ScanUserAdapter;
import com.belnevia.applicationmanager.dialog.TipAlertDialog;
import com.belnevia.applicationmanager.impl.OnFileReceiveListener;
import com.belnevia.applicationmanager.transfer.DataService;
import com.belnevia.applicationmanager.utils.OtherUtils;
import com.belnevia.dbutils.toast.DBToast;
import com.belnevia.uitools.base.BaseAppCompatActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.permissionx.guolindev.PermissionX;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Finds Wi-Fi Direct peers and connects to one, receives packages on PORT while open, and sends an
 * extracted package to the peer. A connection that starts with "ysy" is DataService's handshake and
 * tells the owner the client's address; one that starts with FILE_MARKER carries a file as
 * writeUTF(name), writeLong(length) and the bytes, answered by one byte 1 once it is saved.
 */
public class FileTransferActivity extends BaseAppCompatActivity {

    public static final int PORT = 8988;
    /**
     * The byte 'F' (70) that opens a file connection; serve compares the first byte read against
     * it, so it must differ from the handshake's 'y'.
     */
    static final int FILE_MARKER = 'F';

    Context context;
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private ScanUserAdapter scanUserAdapter;
    private ServerSocket serverSocket;
    /**
     * volatile because p2pReceiver on the main thread and serve on its own thread both write it
     * and the menu reads it, with no lock.
     */
    volatile String peerHost;           //对方地址,未连接时为null

    /**
     * Its methods touch dialogs and toasts, so receiveFile calls them only through runOnUiThread.
     */
    private final OnFileReceiveListener receiveListener = new OnFileReceiveListener() {
        @Override
        public void start() {
            TipAlertDialog.getInstance(context).showTipLayout("正在接收...");
        }

        @Override
        public void progress(int progress) {
            TipAlertDialog.getInstance(context).showTipLayout("正在接收... " + progress + "%");
        }

        @Override
        public void end() {
            TipAlertDialog.getInstance(context).hideTipLayout();
            DBToast.showText(context, "接收完成!", true);
        }
    };

    private final BroadcastReceiver p2pReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(intent.getAction())) {
                WifiP2pDeviceList list = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                if (list != null) {
                    scanUserAdapter.setList(list.getDeviceList());
                }
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(intent.getAction())) {
                WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                // 组员把组长作为对方,并握手让组长得知自己的地址;组长从握手中得知对方地址
                if (info != null && info.groupFormed && !info.isGroupOwner) {
                    peerHost = info.groupOwnerAddress.getHostAddress();
                    // DataService connects to the owner on the same PORT, and the opening 'y' it
                    // sends is what the owner's serve loop takes as the handshake that reveals
                    // this member's address.
                    startService(new Intent(context, DataService.class).setAction(DataService.ACTION_SEND_DATA)
                            .putExtra(DataService.SOCKET_HOST, peerHost)
                            .putExtra(DataService.SOCKET_PORT, PORT));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_transfer);
        context = FileTransferActivity.this;
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        TipAlertDialog.init(context);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        scanUserAdapter = new ScanUserAdapter(new ArrayList<>(), context);
        recyclerView.setAdapter(scanUserAdapter);

        manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // Android 10起搜索设备需要定位权限
        PermissionX.init(this).permissions(Manifest.permission.ACCESS_FINE_LOCATION).request((allGranted, grantedList, deniedList) -> {
            if (!allGranted) {
                DBToast.showText(context, "无定位权限，不能搜索设备。", false);
                return;
            }
            // 没有可用的WLAN直连通道时discoverPeers会抛出异常,此时只能接收
            try {
                channel = manager.initialize(context, getMainLooper(), null);
                manager.discoverPeers(channel, failureTip("搜索设备失败"));
            } catch (RuntimeException e) {
                e.printStackTrace();
                DBToast.showYellowToast(context, "搜索设备失败");
            }
        });
        scanUserAdapter.setOnItemClickListener((adapter, view, position) -> {
            WifiP2pConfig config = new WifiP2pConfig();
            // The tapped row's device address picks the peer; the outcome arrives later as
            // WIFI_P2P_CONNECTION_CHANGED_ACTION in p2pReceiver, not through this listener.
            config.deviceAddress = ((WifiP2pDevice) adapter.getData().get(position)).deviceAddress;
            manager.connect(channel, config, failureTip("连接失败"));
        });

        IntentFilter filter = new IntentFilter(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        registerReceiver(p2pReceiver, filter);

        try {
            serverSocket = new ServerSocket();
            // Lets the port be bound again soon after an earlier listener closed instead of
            // failing while the old socket lingers; it has to be set before bind, which is why the
            // socket is created unbound.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(PORT));
            new Thread(this::serve).start();
        } catch (IOException e) {
            e.printStackTrace();
            // Sending still uses its own socket, but without the listener nothing can be received
            // and the owner side never learns a peer from a handshake.
            DBToast.showText(context, "端口 " + PORT + " 被占用,无法接收!", false);
        }
    }

    private WifiP2pManager.ActionListener failureTip(String tip) {
        return new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
                DBToast.showYellowToast(context, tip);
            }
        };
    }

    // 逐个处理连接,直到onDestroy关闭serverSocket
    private void serve() {
        // close() from onDestroy makes the blocked accept throw, the catch logs it, and this check
        // then ends the loop.
        while (!serverSocket.isClosed()) {
            // Connections are handled one at a time, so a second sender waits until the current
            // file is done; try-with-resources closes each socket, so every file or handshake
            // needs a new connection.
            try (Socket socket = serverSocket.accept()) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                // Only the first byte is read: for a handshake the rest is ignored and the socket
                // closed, and -1 from an immediately closed connection or any other byte is
                // dropped.
                int first = in.read();
                if (first == FILE_MARKER) {
                    receiveFile(in, socket.getOutputStream());
                } else if (first == 'y') {
                    // The sender's address as seen by this socket becomes the peer, so the latest
                    // handshake wins.
                    peerHost = socket.getInetAddress().getHostAddress();//握手
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void receiveFile(DataInputStream in, OutputStream reply) throws IOException {
        // Only the last part of the sent name is kept, so the file cannot land outside the folder.
        File out = new File(OtherUtils.getReceiveFileDirectory(context), new File(in.readUTF()).getName());
        // Name and then length must be read in the same order sendFile writes them, before any
        // file bytes.
        long length = in.readLong();
        runOnUiThread(receiveListener::start);
        long done = 0;
        try (OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            int last = -1;
            // Never asks for more than length bytes, and stops on -1 if the sender closes early;
            // for length 20000 the reads request at most 8192, 8192, then 3616.
            while (done < length && (n = in.read(buffer, 0, (int) Math.min(buffer.length, length - done))) != -1) {
                os.write(buffer, 0, n);
                done += n;
                // done * 100 is long arithmetic, so large files do not overflow; the percent
                // truncates, so 8192 of 20000 gives 40, and with length 0 the loop never runs, so
                // there is no division by zero.
                int progress = (int) (done * 100 / length);
                if (progress != last) {
                    last = progress;
                    runOnUiThread(() -> receiveListener.progress(progress));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A short copy deletes the partial file and sends no reply byte, so the sender reads -1
        // and reports failure.
        if (done < length) {
            out.delete();
            runOnUiThread(() -> {
                TipAlertDialog.getInstance(context).hideTipLayout();
                DBToast.showText(context, "接收失败!", false);
            });
            return;
        }
        // This byte 1 is the acknowledgement sendFile waits for, sent only after the whole file is
        // written and closed.
        reply.write(1);
        reply.flush();
        runOnUiThread(receiveListener::end);
    }

    void sendFile(File file) {
        // Copied on the calling thread so the worker uses the address that was current when the
        // user chose the file.
        String host = peerHost;
        new Thread(() -> {
            boolean ok = false;
            try (Socket socket = new Socket(); InputStream fis = new FileInputStream(file)) {
                socket.connect(new InetSocketAddress(host, PORT), 5000);
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                out.write(FILE_MARKER);
                out.writeUTF(file.getName());
                out.writeLong(file.length());
                byte[] buffer = new byte[8192];
                int n;
                while ((n = fis.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // Required because the buffered stream may still hold the tail; without it the
                // receiver never reaches length while the read below waits for an answer.
                out.flush();
                // Blocks until the receiver answers: 1 means saved, and -1 from a closed
                // connection or any other value counts as failure.
                ok = socket.getInputStream().read() == 1;
            } catch (IOException e) {
                e.printStackTrace();
            }
            boolean success = ok;
            runOnUiThread(() -> DBToast.showText(context, success ? "发送成功!" : "发送失败!", success));
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.send) {
            // Sending needs a known peer; peerHost stays null until a connection or handshake sets
            // it, and nothing here resets it.
            if (peerHost == null) {
                DBToast.showYellowToast(context, "未连接设备");
                return true;
            }
            File dir = OtherUtils.getExportDirectory(context);
            // Only names ending in .apk in the export folder are offered; list returns null if the
            // folder cannot be read, and that is handled like an empty folder.
            String[] names = dir.list((d, name) -> name.endsWith(".apk"));
            if (names == null || names.length == 0) {
                DBToast.showYellowToast(context, "没有已提取的安装包!");
                return true;
            }
            new MaterialAlertDialogBuilder(context, R.style.DBTheme_Dialog_RoundTheme)
                    .setTitle("选择要发送的安装包")
                    .setItems(names, (di, which) -> sendFile(new File(dir, names[which])))
                    .setNeutralButton("取消", null)
                    .show().getWindow().setWindowAnimations(R.style.DBAnim_Transitions_Via);
            return true;
        } else if (id == R.id.receivedFiles) {
            startActivity(new Intent(context, ReceiveFileActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file_transfer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Closing the socket here is what stops the serve thread, which otherwise keeps waiting in
        // accept after the activity is gone.
        super.onDestroy();
        unregisterReceiver(p2pReceiver);
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        TipAlertDialog.destroyTipLayout();
    }
}
