/*
 * Wraps the WeChat open SDK for login and sharing. A lazily created singleton builds the static
 * IWXAPI and registers the app id once, and every send method then uses that same handle. Each
 * share wraps its payload in a WXMediaMessage, attaches a 260x260 PNG thumbnail produced by
 * bitmapToPngBytes, and sends it as a SendMessageToWX.Req. Each request carries a transaction
 * string from buildTransaction and a scene that picks where it goes.
 */
package com.pelvevia.tdd.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvevia.tdd.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享和保存图片的辅助类
 *
 */
public class ImageSaveHelper {

    /**
     * Static, and assigned only in the constructor, so it stays null until getInstance has run
     * once; sendLoginRequest and both share methods depend on it.
     */
    private static IWXAPI wxApi;
    private static ImageSaveHelper instance;
    private Context context;
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";


    private ImageSaveHelper(Context context) {
        this.context = context;
        wxApi = WXAPIFactory.createWXAPI(context, APP_ID, false);
        wxApi.registerApp(APP_ID);
    }

    /**
     * Not synchronized, and the context from the first call is kept for the life of the instance;
     * contexts passed in later calls are ignored.
     */
    public static ImageSaveHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ImageSaveHelper(context);
        }
        return instance;
    }

    /**
     * 根据类型，构造transaction
     *
     * @param type 类型
     * @return transaction
     */
    private String buildTransaction(final String type) {
        // The current millisecond count is appended to the type, so "img" at 12345 ms gives
        // "img12345"; a null type gives just "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * 将图片转为PNG格式的byte数组
     */
    public static byte[] bitmapToPngBytes(Bitmap bmp, boolean needRecycle) {
        // The PNG is encoded fully before any recycling, so recycling the bitmap afterwards does
        // not affect the bytes; once needRecycle is true, the caller must not use bmp again.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 微信登录
     *
     */
    public void sendLoginRequest() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "candy_android";
        wxApi.sendReq(req);
    }

    /**
     * 分享图片
     *
     */
    public void shareImageToWeChat(Bitmap bitmap, boolean shareToTimeLine) {
        //初始化WXImageObject对象，填写分享的图片
        WXImageObject imageObject = new WXImageObject(bitmap);
        //用 WXImageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;

        //设置缩略图
        // The caller's bitmap stays the caller's; a 260x260 one may come back as the thumbnail itself.
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 260, 260, true);
        mediaMessage.thumbData = bitmapToPngBytes(thumbnail, thumbnail != bitmap);
        //构造一个 Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");  //transaction字段用于唯一标识一个请求
        req.message = mediaMessage;
        // True sends to the timeline scene and false sends to a single chat session.
        if (shareToTimeLine) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        wxApi.sendReq(req);
    }

    public void shareMiniProgram() {

        WXMiniProgramObject wxMiniProgramObject = new WXMiniProgramObject();
        wxMiniProgramObject.webpageUrl = "http://www.shop.example/"; // 兼容低版本的网页链接

        wxMiniProgramObject.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        wxMiniProgramObject.path = "";            //小程序页面路径
        if ("https://api.shop.example/".contains("test-api")) {
            wxMiniProgramObject.miniprogramType = 2;
        } else {
            wxMiniProgramObject.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
        }

        WXMediaMessage mediaMessage = new WXMediaMessage(wxMiniProgramObject);

        mediaMessage.title = "糖多多小程序";
        mediaMessage.description = "";

        // The decoded logo is needed only to build the scaled copy, so it is recycled right away;
        // the thumbnail itself is recycled inside bitmapToPngBytes after encoding.
        Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_pic);
        Bitmap thumbnail = Bitmap.createScaledBitmap(logoBitmap, 260, 260, true);
        logoBitmap.recycle();
        mediaMessage.thumbData = bitmapToPngBytes(thumbnail, true);

        SendMessageToWX.Req sendRequest = new SendMessageToWX.Req();

        // Uses the "webpage" tag, unlike the "img" tag on image shares.
        sendRequest.transaction = buildTransaction("webpage");
        sendRequest.message = mediaMessage;
        sendRequest.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(sendRequest);
    }

}
