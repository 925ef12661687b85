/*
 * Shows a QR code image whose address comes from the "qrcodeUrl" intent extra, and lets the user
 * save it to external storage or print it on a Bluetooth printer. onCreate builds the printer
 * facade with printerListener and connects to the first paired device at once, showing the
 * inherited progressDialog that the listener later dismisses. The download button goes through a
 * storage permission request and, once it is granted, a SaveQrcodeTask that fetches the bitmap off
 * the main thread, writes it as a JPEG and reports the result with a toast. The print button loads
 * the same image on a plain thread and passes it to printer.printBitmap.
 */
package com.pelvevia.tdd.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syrovia.barcode2.PrinterFacade;
import com.syrovia.bluetooth.PrinterManager;
import com.pelvevia.tdd.R;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ShopQrcodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView qrcodeView;
    private Button downloadButton;
    private Button printButton;
    private PrinterFacade printer;
    private String qrcodeUrl;

    /**
     * Gives up with a toast when the device has no Bluetooth adapter or when the adapter is turned
     * off. In either case no connection is attempted, and nothing in this class tries again.
     */
    private void connectPrinter() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            showToast(getString(R.string.unsupportedbluetooth));
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            showToast(getString(R.string.unenablebluetooth));
            return;
        }

        // A null result from printer.getFirstPairedDevice() means there is no address to connect
        // to. The progress dialog shown here is dismissed by printerListener when the connection
        // state changes.
        if (printer.getFirstPairedDevice() != null) {
            showProgressDialog("正在连接打印机...");
            printer.connect(printer.getFirstPairedDevice());
        } else {
            showToast("获取打印机地址失败");
        }
    }

    /**
     * Runs the storage permission flow through the permission library and, on grant, starts a
     * SaveQrcodeTask for url. The context argument is used for the dialogs and the permission
     * request, while the task itself is always built with this activity.
     */
    public void downloadQrcode(final Context context, final String url) {
        // Rationale dialog shown before asking again. "设置" calls request.execute() to go on with the
        // request, and "关闭" calls request.cancel() instead.
        Rationale rationale = new Rationale() {
            @Override
            public void showRationale(Context ct, List<String> permissions, final RequestExecutor request) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setMessage("请打开系统设置中“读写权限”,允许“糖多多”使用您的设备存储功能");
                dialogBuilder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        request.execute();
                    }
                });
                dialogBuilder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        request.cancel();
                    }
                });
                dialogBuilder.show();
            }
        };

        // Nothing is requested until start() at the end of the chain, after the rationale, grant
        // and denial callbacks are registered.
        com.yanzhenjie.permission.AndPermission.with(context)
                .permission(Permission.Group.STORAGE)
                .rationale(rationale)
                .onGranted(new com.yanzhenjie.permission.Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // A new task is built on every grant, because an AsyncTask instance can be
                        // executed only once.
                        new SaveQrcodeTask(ShopQrcodeActivity.this).execute(url);
                    }
                })
                .onDenied(new com.yanzhenjie.permission.Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // The settings dialog appears only when the denial is the kind the
                        // permission library reports through AndPermission.hasAlwaysDeniedPermission(context, permissions). For any
                        // other denial nothing is shown, and the download is dropped without a
                        // message.
                        if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                            // execute() hands over to the library's settings screen and cancel()
                            // ends the flow. A later tap on the download button starts the whole
                            // request again.
                            final SettingService setSetting = com.yanzhenjie.permission.AndPermission.permissionSetting(context);
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                            dialogBuilder.setMessage("请打开系统设置中“读写权限”,允许“糖多多”使用您的设备存储功能");
                            dialogBuilder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setSetting.execute();
                                }
                            });
                            dialogBuilder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setSetting.cancel();
                                }
                            });
                            dialogBuilder.show();
                        }
                    }
                })
                .start();
    }

    @Override public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_download:
                downloadQrcode(this,qrcodeUrl);
                break;
            case R.id.btn_print:
                // Glide's submit(...).get() blocks until the image is decoded, so the load runs on
                // a new thread and not on the main thread. The bitmap is requested at 380 by 380
                // pixels.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bitmap = Glide.with(ShopQrcodeActivity.this)
                                    .asBitmap()
                                    .load(qrcodeUrl)
                                    .submit(380, 380)
                                    .get();
                            // printBitmap is called on this worker thread with null as its second
                            // argument. A failure in the load or the print is only written to the
                            // log, and the user sees nothing.
                            printer.printBitmap(bitmap, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_qrcode);
        setToolbarTitle("店铺收款码");
        qrcodeView = findViewById(R.id.img_qrcode);
        downloadButton = findViewById(R.id.btn_download);
        printButton = findViewById(R.id.btn_print);

        // progressDialog is created before connectPrinter runs, since that method may show it
        // straight away.
        progressDialog = new ProgressDialog(this);

        downloadButton.setOnClickListener(this);
        printButton.setOnClickListener(this);

        // The printer must exist before connectPrinter, which reads its address and connects.
        printer = PrinterFacade.Factory.create(printerListener);
        connectPrinter();

        // qrcodeUrl is read after connectPrinter, but the printer connect does not use it. A null
        // extra would reach both the image loader and the download and print paths.
        qrcodeUrl = getIntent().getStringExtra("qrcodeUrl");

        Glide.with(this)
            .load(qrcodeUrl)
            .into(qrcodeView);


    }

    @Override protected void onDestroy() {
        super.onDestroy();
        printer.quit();
    }

    /**
     * Hides the shared progress dialog whether the connect or the download opened it. It is not
     * shown again on resume.
     */
    @Override protected void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only connection state changes are acted on. Each UI action is posted with runOnUiThread, so
     * it runs on the main thread whichever thread reports the state.
     */
    private final PrinterFacade.Listener printerListener = new PrinterFacade.Listener() {

        @Override
        public void onPrinterDiscovery(PrinterManager.PrinterAddress address, PrinterManager.PrinterNfcInfo info) {
        }

        @Override
        public void onStateChange(final PrinterManager.PrinterAddress address, final PrinterManager.ConnectionState state) {
            switch (state) {
                // Connected only closes the dialog, while Connected2 also tells the user that the
                // printer is connected.
                case Connected:
                    ShopQrcodeActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                    break;
                case Connected2:
                    // 打印机连接成功
                    ShopQrcodeActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            dismissProgressDialog();
                            showToast("打印机连接成功");
                        }
                    });
                    break;
                // The same failure toast is used whether the first connect fails or an established
                // link drops.
                case Disconnected:
                    // 打印机已断开连接
                    ShopQrcodeActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            dismissProgressDialog();
                            showToast("打印机连接失败");
                        }
                    });
                    break;
                default:
                    break;
            }

        }

        // Adapter progress, discovery and print progress are not handled, so no callback here
        // reports that a print has finished.
        @Override
        public void onProgressInfo(final PrinterManager.AdapterState state, Object data) {
        }

        @Override
        public void onPrintProgress(PrinterManager.PrinterAddress address, Object task, PrinterManager.CopyState progress, Object data) {
        }
    };

    /**
     * Inner task that uses the activity's progressDialog and showToast. The String parameter is
     * the image address, no progress is published, and the Boolean result tells whether the file
     * was written.
     */
    class SaveQrcodeTask extends AsyncTask<String, Integer, Boolean> {
        private Context context;

        public SaveQrcodeTask(Context context) {
            this.context = context;
            // Sets the message on the shared progressDialog, which may still carry the printer
            // connect text.
            progressDialog.setMessage("下载中...");
        }

        @Override protected Boolean doInBackground(String... params) {
            return saveImage(params);
        }


        /**
         * Only params[0] is read. The bitmap is fetched at 320 by 320 pixels, smaller than the 380
         * used for printing, and goes into a "Kiskis" folder at the root of external storage,
         * which mkdirs creates when it is absent.
         */
        protected Boolean saveImage(String... params) {
            boolean isSuccess = false;
            String imageurl = params[0];
            try {
                Bitmap bitmap = Glide.with(this.context)
                        .asBitmap()
                        .load(imageurl)
                        .submit(320, 320)
                        .get();
                String sdCard = Environment.getExternalStorageDirectory().getPath();
                File file = new File(sdCard + "/" + "Kiskis");

                if (!file.exists()) {
                    file.mkdirs();
                }
                // 文件名取imageUrl最后一个“/”后面的字符串
                String fileName = imageurl.substring(imageurl.lastIndexOf("/") + 1, imageurl.length());
                // For example, "codes/shop.png" gives "shop.png". When there is no '/',
                // lastIndexOf returns -1, so the whole string is used. The bytes written are JPEG
                // whatever extension the name has.
                File imageFile = new File(file.getPath() + "/" + fileName);
                FileOutputStream out = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                // Asks the media scanner to index the new file, so that gallery apps can list it.
                this.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
                // Reached only after every step above has succeeded. Any of the three caught
                // exceptions leaves the result false.
                isSuccess = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return isSuccess;
        }

        @Override protected void onPostExecute(Boolean aBoolean) {
            showResult(aBoolean);
        }

        protected void showResult(Boolean isSuccess) {
            progressDialog.dismiss();
            if (isSuccess) {
                showToast("下载成功");
            } else {
                showToast("下载失败");
            }
        }

        /**
         * Runs on the main thread before doInBackground. The isShowing check avoids a second show
         * while the connect dialog is still up, which then shows the download message instead.
         */
        @Override protected void onPreExecute() {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

}
