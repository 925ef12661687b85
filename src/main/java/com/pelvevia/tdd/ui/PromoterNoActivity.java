/*
 * Shows the promoter's card. The name, avatar and promoter number are first filled from the cached
 * UserData in Prefs. A QR request, parameterised by the current building and location, then
 * supplies fresh values. The response overwrites those fields, and its data string is rendered by
 * QrCodeTask into a QR bitmap off the main thread. The progress dialog is dismissed both when the
 * request finishes and after the bitmap is set.
 */
package com.pelvevia.tdd.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bertsir.zbar.QRUtils;

import com.pelvevia.tdd.R;
import com.pelvevia.tdd.data.MyQrCode;
import com.pelvevia.tdd.data.UserData;
import com.pelvevia.tdd.ui.base.BaseActivity;
import com.pelvevia.tdd.util.ImageLoader2;
import com.pelvevia.tdd.util.MapNavigator;
import com.pelvevia.tdd.util.Prefs;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.GetRequest;
import com.pelvevia.tdd.util.http.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class PromoterNoActivity extends BaseActivity {

  private TextView nameText;
  private ImageView avatarImage;
  private TextView idText;
  private ImageView qrImage;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_promoter_no);

    setToolbarTitle(getString(R.string.promoter_no));

    avatarImage = findViewById(R.id.iv_avatar);
    nameText = findViewById(R.id.tv_name);
    idText = findViewById(R.id.tv_id);
    qrImage = findViewById(R.id.iv_qrcode);

    // The request is sent before the cached values are drawn; when its response arrives, its
    // fields replace them.
    loadQrCode();

    UserData userData = Prefs.loadUserData();
    ImageLoader2.loadCircleImage(this, userData.getAvatar(), R.mipmap.ic_avatar_default,
        avatarImage);
    nameText.setText(userData.getName());
    idText.setText("ID:" + userData.getPromoterNo());
  }

  private void loadQrCode() {
    Map<String, String> params = new HashMap<String, String>();
    // The building id is sent only when non-empty, while longitude and latitude are always sent.
    if (!TextUtils.isEmpty(MapNavigator.buildingId)) {
      params.put("id", MapNavigator.buildingId);
    }
    params.put("longitude", MapNavigator.longitude);
    params.put("latitude", MapNavigator.latitude);

    String url = GetRequest.buildUrl("https://api.shop.example/api/v1/promoter/myQR", params);
    GetRequest getRequest = new GetRequest(this, url, new ApiCallback<String>(this) {

      @Override public void onFinish() {
        super.onFinish();
        dismissProgressDialog();
      }

      @Override protected void onSuccess(String status, String response) {
        super.onSuccess(status, response);
        JsonParser jsonParser = new JsonParser(MyQrCode.class);
        MyQrCode myQrCode = (MyQrCode) jsonParser.parse(response, "data");
        ImageLoader2.loadCircleImage(PromoterNoActivity.this, myQrCode.getAvatar(),
            R.mipmap.ic_avatar_default, avatarImage);
        nameText.setText(myQrCode.getName());
        idText.setText("ID:" + myQrCode.getPromoterNo());

        // QR rendering runs in doInBackground; onPostExecute then applies the bitmap on the main
        // thread.
        QrCodeTask task = new QrCodeTask();
        task.execute(myQrCode.getData());
      }
    });

    addRequest(getRequest);
  }

  /**
   * An inner class, so that it can reach qrImage and dismissProgressDialog on the activity.
   */
  class QrCodeTask extends AsyncTask<String, Integer, Bitmap> {

    @Override protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override protected Bitmap doInBackground(String... params) {
      return createQrBitmap(params);
    }

    @Override protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
    }

    protected Bitmap createQrBitmap(String... params) {
      // Only the first argument is used; execute is called with exactly one string.
      String data = params[0];

      Bitmap bitmap = null;
      try {
        bitmap = QRUtils.getInstance().createQRCode(data);
      } catch (Exception e) {
        e.printStackTrace();
      }

      return bitmap;
    }

    @Override protected void onPostExecute(Bitmap bitmap) {
      super.onPostExecute(bitmap);
      showQrBitmap(bitmap);
    }

    protected void showQrBitmap(Bitmap bitmap) {
      qrImage.setImageBitmap(bitmap);
      // The dialog is dismissed again here, once the bitmap has been applied.
      dismissProgressDialog();
    }
  }
}
