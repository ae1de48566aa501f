/*
 * Shows a member-invitation screen for the device. The stored pincode is drawn as a QR code,
 * either plain or encrypted with the server time depending on ControlUtils, and part of it is
 * shown as text. A family-info request fills in a MAC address once its reply arrives in
 * okCallBack. When sharing is enabled, a tap checks the write-storage permission. With permission
 * granted, shareQR builds a QR code with the user's avatar as logo, draws it into a card with the
 * nickname and hint, saves that card as an image and hands its Uri to SimpleUtils.shareImage.
 */
package com.fenbetia.common.ui.device;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;
import com.fenbetia.common.dialog.MsgDialog;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.FamilyInfoBean;
import com.fenbetia.common.model.ResponseBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.common.util.QRCode;
import com.fenbetia.common.util.SimpleUtils;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.aes.AESOperator;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.io.UnsupportedEncodingException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 邀请成员
 */
public class InvitingMembersActivity extends BaseActivity {

    /**
     * This tag is sent with the request and compared in onResponse, so only the family-info reply
     * is parsed.
     */
    private static final String GETFAMILYINFO = "getfamilyinfo";//获取家庭信息
    private ImageView mQR_code;
    private TextView mPinCodeTv;
    private String PINCODE_ID;
    private TextView mMac_tv;
    /**
     * Kept as a field so showDialog can tell whether an explanation dialog is already on screen.
     */
    private MsgDialog mMsgDialogCAMERA;
    private TextView mTvShare;
    private TextView mQRHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inviting_members);
        LogUtils.e("定位", "邀请成员" + getClass().getSimpleName());
        setTitle(StringMatchesUtils.getString(R.string.member_invite));
        setBack();
        mQR_code = (ImageView) findViewById(R.id.qr_code);
        mPinCodeTv = (TextView) findViewById(R.id.pin_code_tv);
        PINCODE_ID = Sp.getString("pincode", null);
        mMac_tv = (TextView) findViewById(R.id.mac_tv);
        // The QR code and pin text are set only for a pincode that is non-null, not "0" and not
        // empty; otherwise the views keep their layout defaults.
        if (PINCODE_ID != null && !"0".equals(PINCODE_ID) && !PINCODE_ID.equals("")) {
            // The same flag also controls the share button and the validity hint below, so an
            // encrypted, time-stamped code always comes with them.
            if (ControlUtils.getInstance().isShowShareQr()) {
                String encrypt1 = AESOperator.getInstance().encrypt(PINCODE_ID);
                String encrypt2 = AESOperator.getInstance().encrypt((QRCode.getServiceTime() / 1000) + "");
                mQR_code.setImageBitmap(encodeAsBitmap("小鸡序列号:" + encrypt1 + "*" + encrypt2));//邀请二维码
            } else {
                mQR_code.setImageBitmap(encodeAsBitmap("小鸡序列号:" + PINCODE_ID));//邀请二维码
            }
            // Only the characters from index 15 onward are shown, so a 20-character pincode shows
            // its last 5.
            mPinCodeTv.setText(StringMatchesUtils.getString(R.string.device_mark) + PINCODE_ID.substring(15));//小鸡序列号
        }
        // The request is made even when no valid pincode is stored.
        loadData();

        mTvShare = (TextView) findViewById(R.id.tv_share_qr);
        mTvShare.setVisibility(ControlUtils.getInstance().isShowShareQr() ? View.VISIBLE : View.GONE);
        mTvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        mQRHint = (TextView) findViewById(R.id.qr_hint);
        if (ControlUtils.getInstance().isShowShareQr()) {
            mQRHint.setVisibility(View.VISIBLE);
            // The hint is the stored "qrhint" text, or the 30-minute default, then a comma and the
            // scan-to-chat string.
            mQRHint.setText(PreferenceUtil.getString(WifiApplication.getInstance(), "qrhint", "该二维码30分钟内有效")+","+StringMatchesUtils.getString(R.string.scan_qr_code_add_chat));
        } else {
            mQRHint.setVisibility(View.GONE);
        }
    }

    /**
     * Shares at once if write storage access is granted. Otherwise it shows an explanation dialog
     * and builds a new one only when none is showing, so repeated taps do not stack dialogs.
     */
    void showDialog() {
        if (SoulPermission.getInstance().checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).isGranted()) {
            shareQR();
        } else if (mMsgDialogCAMERA == null || !mMsgDialogCAMERA.isShowing()) {
            mMsgDialogCAMERA = new MsgDialog(this);
            mMsgDialogCAMERA.setOnEnsureOrCancelListener(new Base2Dialog.onEnsureOrCancelListener() {
                @Override
                public void ensure() {
                    mMsgDialogCAMERA.dismiss();
                    // The permission listener does nothing in either callback, so granting does
                    // not start a share; a later tap finds the permission granted and calls
                    // shareQR.
                    setPermissions();
                }

                @Override
                public void cancel() {
                    mMsgDialogCAMERA.dismiss();
                }
            });
            mMsgDialogCAMERA.show();
            mMsgDialogCAMERA.setFile();
        }
    }

    private void setPermissions() {
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(Manifest.permission.WRITE_EXTERNAL_STORAGE), new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                    }
                });
    }

    /**
     * 联网 加载数据
     */
    private void loadData() {
        // The reply comes back through okCallBack with GETFAMILYINFO as its tag.
        HttpUtils2.getFamilyInfo(WifiApplication.getInstance(), GETFAMILYINFO, okCallBack);
    }

    /**
     * Only onResponse(Object, Object) updates the screen; the other callbacks only log or do
     * nothing.
     */
    private OkHttpUtils2.OkCallBack okCallBack = new OkHttpUtils2.OkCallBack() {
        @Override
        public void onResponse(Call call, Response response, Object TAG) {
        }

        @Override
        public void onBefore(Request request, Object TAG) {
            Log.i("TAG", "loginLog  onBefore:" + TAG.toString());
        }

        @Override
        public void onAfter(Object TAG) {
            Log.i("TAG", "loginLog onAfter:" + TAG.toString());
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object TAG) {
            Log.i("TAG", "loginLog onError:" + TAG.toString());
        }

        @Override
        public void onResponse(Object response, Object TAG) {
            if (response != null) {
                LogUtils.e("TAG", "loginLog onResponse:" + response.toString());
                if (TAG.toString().equals(GETFAMILYINFO)) {
                    // The same text is parsed twice: first as ResponseBean to read the code, then
                    // as FamilyInfoBean to read the mac field.
                    ResponseBean bean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    // Any code other than "success", or a reply that fails to parse, goes to
                    // showMessage instead of updating the MAC text.
                    if (bean != null && bean.getCode().equals("success")) {
                        FamilyInfoBean familyInfoBean = JsonParseUtil.json2Object(response.toString(), FamilyInfoBean.class);
                        if (familyInfoBean != null) {
                            mMac_tv.setText(StringMatchesUtils.getString(R.string.mac_address) + familyInfoBean.mac);//MAC地址
                        }
                    } else {
                        showMessage(bean);
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and it closes the screen.
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    /**
     * 将字符串转成bitmap类型
     */
    public Bitmap encodeAsBitmap(String str) {
        int width = getWindowManager().getDefaultDisplay().getWidth() / 2;
        DisplayMetrics metrics = new DisplayMetrics();
        MultiFormatWriter writer = new MultiFormatWriter();
        Bitmap bitmap = null;
        BitMatrix result = null;
        try {
            // No hints are passed here, so the library's default character set and margin apply,
            // unlike the dialog version.
            result = writer.encode(new String(str.getBytes("UTF-8"), "ISO-8859-1"), BarcodeFormat.QR_CODE, width,
                    width);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                // Set pixels become black and clear ones white, row by row, starting at offset
                // y*w.
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 提示信息
     * @param object 返回的对象
     */
    private void showMessage(Object object){
        // A null bean means the reply could not be parsed, so the generic request_error text is
        // shown; otherwise the server's own message is shown.
        BaseResponseBean bean = (BaseResponseBean) object;
        if(bean == null){
            MessageUtil.showMessage(this,R.string.request_error);
        }else{
            MessageUtil.showMessage(this,bean.getMessage());
        }
    }


    /**
     * Builds the logo QR code first, then draws it into the share card and sends that card.
     */
    private void shareQR() {
        Bitmap logoQr = getlogoQr();
        gotoShareQr(logoQr);
    }

    private Bitmap getlogoQr() {
        Bitmap bitmap;
        // The avatar comes from the "userimg" preference. An empty value, or an image that fails
        // to load, falls back to default_icon.
        String userimg = PreferenceUtil.getString(WifiApplication.getInstance(), "userimg");

        if (TextUtils.isEmpty(userimg)) {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.default_icon);
        } else {
            // loadImageSync blocks until the image is loaded or fails, and here it runs from the
            // click handler.
            bitmap = ImageLoader.getInstance().loadImageSync(userimg);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.default_icon);
            }
        }
        int width = getWindowManager().getDefaultDisplay().getWidth() / 2;
        // The shared code always uses the encrypted pincode with the server time, since sharing is
        // only offered when that flag is on.
        return QRCode.createQRCodeWithLogo("小鸡序列号:" + AESOperator.getInstance().encrypt(PINCODE_ID) + "*" + AESOperator.getInstance().encrypt(QRCode.getServiceTime() / 1000 + ""), width, bitmap);
    }

    protected void gotoShareQr(Bitmap bitmap) {
        // The view is inflated without a parent, so it must be measured and laid out by hand
        // before it can be drawn.
        View view = getLayoutInflater().inflate(R.layout.share_qr, null);
        ImageView iv_qr = (ImageView) view.findViewById(R.id.iv_qr);
        TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
        TextView tv_qr_hint = (TextView) view.findViewById(R.id.tv_qr_hint);
        tv_qr_hint.setText(PreferenceUtil.getString(WifiApplication.getInstance(), "qrhint", "该二维码30分钟内有效")+","+StringMatchesUtils.getString(R.string.scan_qr_code_add_chat));
        String cnickname = PreferenceUtil.getString(InvitingMembersActivity.this, "cnickname");
        tv_username.setText(TextUtils.isEmpty(cnickname) ? StringMatchesUtils.getString(R.string.xiaobei) : cnickname);

        // These fix the card at exactly 283×190 dp, converted to pixels for this screen.
        int mMeasureSpecsWidth = View.MeasureSpec.makeMeasureSpec(SimpleUtils.dip2px(this, 283.0F), View.MeasureSpec.EXACTLY);
        int mMeasureSpecsHeight = View.MeasureSpec.makeMeasureSpec(SimpleUtils.dip2px(this, 190.0F), View.MeasureSpec.EXACTLY);
        iv_qr.setImageBitmap(bitmap);
        SimpleUtils.layoutView(view, mMeasureSpecsHeight, mMeasureSpecsWidth);

        // Draws the laid-out card into a bitmap, then saves it; a null Uri from saving shows a
        // failure message instead of sharing.
        Bitmap bmp = SimpleUtils.getCacheBitmapFromView(view);

        Uri outputFileUri = SimpleUtils.saveBitmapToSdCard6(this, bmp, "我的设备");
        if (outputFileUri != null) {
            SimpleUtils.shareImage(this, outputFileUri, "设备二维码");
        } else {
            MessageUtil.showMessage(this, "分享失败");
        }

    }
}
