package com.chat.chattools.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.chat.chattools.utils.BaseUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Singleton holder for WeChat sharing. initWXAPI must run before sendBmpToWX, because api stays
 * null until then.
 */
public class MMHelper {

    /** 缩略图边长  */
    private static final int THUMB_SIZE = 150;
    /** 微信分享对象  */
    private IWXAPI api = null;
    /** appid  */
    public String mAppid = "YOUR_WX_APP_ID";
    /** MMHelper实例  */
    private static MMHelper helper;

    /**
     *
     *  单例模式的 微信工具类
     * @return helper
     */
    public static synchronized MMHelper getHelper() {
        if (helper == null) {
            helper = new MMHelper();
        }
        return helper;
    }

    /**
     *  初始化微信的分享设置：创建IWXAPI并把应用注册到微信
     * @param activity  生成分享控制器所持有的activity
     */
    public void initWXAPI(Activity activity) {
        api = WXAPIFactory.createWXAPI(activity, mAppid, true);
        api.registerApp(mAppid);
    }

    /**
     * 微信的分享方法：分享下载地址的网页
     * @param path 缩略图的本地路径
     * @param isTimelineCb 为true时分享到朋友圈，否则分享给好友
     * @param needRecycle 为true时回收读出的原图
     */
    public void sendBmpToWX(String path, boolean isTimelineCb, boolean needRecycle) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://downloads.example:8060/txdownload/Android/ChatTools.apk";

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "进入调戏与被调戏的世界";
        msg.description = "戴上面具\n说出一切有心没胆说的话";

        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            if (needRecycle && thumbBmp != bmp) {
                bmp.recycle();
            }
            msg.setThumbImage(thumbBmp);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // 未安装微信时sendReq返回false
        boolean sent = api.sendReq(req);
        BaseUtil.log("mWXShare", "sendReq: " + sent);
    }

}
