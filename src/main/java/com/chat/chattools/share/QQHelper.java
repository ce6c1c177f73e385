/*
 * Builds a QQ share request for an image, with a fixed title, target link, summary and app name,
 * and hands it to the QQ SDK on a background thread that logs the outcome. getHelper returns one
 * shared instance. initQQApi must run before sendBmpToQQ, because it stores the activity and
 * creates the QQShare object that doShareToQQ later uses. shareType and mExtarFlag are private and
 * are only set where they are declared, so every share uses the default type and flags.
 */
package com.chat.chattools.share;

import android.app.Activity;
import android.os.Bundle;

import com.chat.chattools.utils.BaseUtil;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQHelper {

    /** qq 分享对象  */
    private QQShare mQQShare = null;
    private Activity activity;
    /** 分享的实现方法  */
    private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
    /** 默认的分享样式  */
    private int mExtarFlag = 0x00;
    /** QQauth  */
    public QQAuth mQQAuth;
    /** appid  */
    public String mAppid = "YOUR_QQ_APP_ID";
    /** QQHelper实例  */
    private static QQHelper helper;

    /**
     *
     *  单例模式的 qq工具类
     * @return helper
     */
    public static synchronized QQHelper getHelper() {
        // The instance is created lazily inside a synchronized method, so concurrent first calls
        // still get one instance.
        if (helper == null) {
            helper = new QQHelper();
        }
        return helper;
    }

    /**
     *  初始化QQ的分享设置
     * @param activity  生成分享控制器所持有的activnity
     */
    public void initQQApi(Activity activity){
        // The activity is kept because doShareToQQ passes it to shareToQQ later; until this runs,
        // mQQShare stays null.
        this.activity = activity;
        // 通过 mAppid 和上文的 context 来创建一个 QQAuth 的实例
        mQQAuth = QQAuth.createInstance(mAppid, activity);
        // 构造 QQShare 实例
        mQQShare = new QQShare(activity,mQQAuth.getQQToken());
    }

    /**
     * QQ的分享方法。
     * @param path 传入可用的网络地址（图片路径）或可用的本地地址（图片的本地路径）
     */
    public void sendBmpToQQ(String path, boolean isTimelineCb, boolean needRecycle){
        // path is the only caller value placed in the bundle; every other entry is a constant or a
        // field.
        final Bundle params = new Bundle();

        params.putString(QQShare.SHARE_TO_QQ_TITLE, "进入调戏与被调戏的世界");
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://downloads.example:8060/txdownload/Android/ChatTools.apk");
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "戴上面具\n说出一切有心没胆说的话");
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, path);
        // With the default shareType this chooses SHARE_TO_QQ_IMAGE_URL again, so path is stored
        // under the same key once more; only the image share type stores it as a local path.
        params.putString((shareType==QQShare.SHARE_TO_QQ_TYPE_IMAGE?QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL:QQShare.SHARE_TO_QQ_IMAGE_URL), path);

        params.putString(QQShare.SHARE_TO_QQ_APP_NAME ,  "tiaoxi");
        // The type and extra flags tell the SDK which share layout to use; here they are always
        // the field defaults.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
        doShareToQQ(params);
    }

    /**
     * 将数据放入分享对象中，并开启线程上传到QQ
     * @param params
     */
    private void doShareToQQ(final Bundle params) {
        // shareToQQ runs on a new thread, so sendBmpToQQ returns before sharing finishes and only
        // the listener callbacks report the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mQQShare.shareToQQ(activity, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                        // A cancel is logged only for share types other than image.
                        if(shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE){
                            BaseUtil.log("mQQShare", "onCancel: ");
                        }
                    }

                    @Override
                    public void onComplete(Object response) {
                        BaseUtil.log("mQQShare", "onComplete: " + response.toString());
                    }

                    @Override
                    public void onError(UiError e) {
                        BaseUtil.log("mQQShare", "onError: " + e.errorMessage);
                    }

                });
            }

        }).start();
    }

}
