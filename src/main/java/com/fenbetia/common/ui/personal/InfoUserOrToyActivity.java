/*
 * Shows and edits the profile of either the signed-in user or a child, depending on the "is_child"
 * intent extra. On creation it requests the stored profile and fills the rows from the reply. Taps
 * open a dialog, popup or date picker that only change the on-screen text. Saving reads that text
 * back and sends it to the server in one request. An avatar comes from the camera or the gallery:
 * the file path is resolved, compressed and uploaded. All three requests go through one shared
 * callback that tells them apart by tag string, and onDestroy cancels them by the same tags.
 */
package com.fenbetia.common.ui.personal;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;
import com.fenbetia.common.dialog.MsgDialog;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.ResponseBean;
import com.fenbetia.common.model.UserInfo;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.ImageLoaderUtils;
import com.fenbetia.common.util.ImageUtil;
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.common.util.SimpleUtils;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;
import com.google.gson.Gson;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * The activity is the click listener for its own rows (initView registers it), so onClick picks
 * the action from the tapped view's id.
 */
public class InfoUserOrToyActivity extends BaseActivity {

    private ImageView mSex_iv;
    private TextView mName_tv;
    private TextView mToy_name_tv;
    private TextView mToy_edit_sex__tv;
    private TextView mToy_time__tv;
    private TextView mToy_address__tv;
    private TextView mEnsure_tv;
    /**
     * Avatar view. It shows a placeholder drawable, the server image URL, or the image URL
     * returned after an upload.
     */
    private ZQImageViewRoundOval mTouxiang;
    private AlertDialog mAlertDialog;
    private View mView;
    private EditText mNick_et;
    /**
     * Birthday parts kept as strings. In child mode they start as today's date, are replaced by
     * the server birthday when it splits into three parts, and by every date picked.
     * initDatePicker reads them to preselect a date.
     */
    private String mYear;
    private String mMon;
    private String mDay;
    /**
     * One loading dialog, created lazily and shared by the compression start and the get and
     * upload request callbacks, so showing and dismissing always target the same instance.
     */
    private Object mLoadingDialog;
    private UserInfo mUserInfo;
    /**
     * Read once in onCreate. It decides the labels, which row is hidden, the "2"/"1" type code
     * sent with uploads and updates, and which preference keys are written.
     */
    private boolean mIsChild;
    private RelativeLayout top_layout;
    private TextView name_title, sex_title, birthday_title;
    private Resources resources;
    /**
     * These tags start the requests, cancel them in onDestroy and route replies in okCallBack, so
     * each must stay distinct.
     */
    private static final String GETUSERINFOORTOY = "getUserInfoOrToy";
    private static final String UPLOADFILE = "uploadFile";
    private static final String UPDATEUSREINFO = "updateUsreInfo";
    private MsgDialog mMsgDialogCAMERA;
    private MsgDialog mMsgDialogStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e("定位", this.getClass().getSimpleName() + "");
        setContentView(R.layout.activity_info_user_or_toy);
        // Must be read before initView, which hides the address or birthday row based on it.
        mIsChild = getIntent().getBooleanExtra("is_child", false);
        setBack();
        initView();
        resources = getResources();
        if (mIsChild) {
            setTitle(resources.getString(R.string.baby_info));
            name_title.setText(R.string.baby_nick_name);
            sex_title.setText(R.string.baby_sex);
            birthday_title.setText(R.string.baby_birthday);
            mTouxiang.setImageResource(R.drawable.girl);
            // Calendar.MONTH is zero-based, so March yields 2 and is stored as "3", matching the
            // one-based month the picker uses.
            Calendar calendar = Calendar.getInstance();
            mYear = calendar.get(Calendar.YEAR) + "";
            mMon = calendar.get(Calendar.MONTH) + 1 + "";
            mDay = calendar.get(Calendar.DAY_OF_MONTH) + "";
        } else {
            setTitle(resources.getString(R.string.my_info));
        }
        initData();
    }

    /**
     * Created in initData, so it already exists when onActivityResult posts its error toasts.
     */
    private Handler mHandler;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any of the three requests still pending, using the tags they were started with.
        OkHttpUtils2.getInstance().cancelTag(GETUSERINFOORTOY);
        OkHttpUtils2.getInstance().cancelTag(UPLOADFILE);
        OkHttpUtils2.getInstance().cancelTag(UPDATEUSREINFO);
    }

    private void initData() {
        mHandler = new Handler();
        // The reply arrives in okCallBack under GETUSERINFOORTOY. onBefore shows the loading
        // dialog for it and onAfter hides it.
        HttpUtils2.getUserInfoOrToy(this, GETUSERINFOORTOY, okCallBack);
    }

    private void initView() {
        mSex_iv = findViewById(R.id.toy_sex_iv);
        mName_tv = findViewById(R.id.name_tv);
        mToy_name_tv = findViewById(R.id.toy_name_tv);
        mToy_edit_sex__tv = findViewById(R.id.toy_edit_sex__tv);
        mToy_time__tv = findViewById(R.id.toy_time__tv);
        mToy_address__tv = findViewById(R.id.toy_address__tv);
        mEnsure_tv = findViewById(R.id.ensure_tv);
        mEnsure_tv.setOnClickListener(this);
        mTouxiang = findViewById(R.id.toy_touxiang_iv);
        top_layout = findViewById(R.id.top_layout);
        top_layout.setOnClickListener(this);
        name_title = findViewById(R.id.name_title);
        sex_title = findViewById(R.id.sex_title);
        birthday_title = findViewById(R.id.birthday_title);

        findViewById(R.id.toy_name_ll).setOnClickListener(this);
        findViewById(R.id.toy_sex_ll).setOnClickListener(this);
        View toy_time_ll = findViewById(R.id.toy_time_ll);
        toy_time_ll.setOnClickListener(this);
        View toy_address_ll = findViewById(R.id.toy_address_ll);
        toy_address_ll.setOnClickListener(this);
        // A child has a birthday but no address, and an adult the reverse; updateInfo matches this
        // by sending an empty address for a child.
        if (mIsChild) {
            toy_address_ll.setVisibility(View.GONE);
        } else {
            toy_time_ll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ensure_tv://保存
                // The on-screen text is the source of every saved value; mUserInfo is not
                // consulted when saving.
                String trim = mToy_name_tv.getText().toString().trim();
                if (TextUtils.isEmpty(trim)) {
                    MessageUtil.showMessage(this, R.string.nick_name_no_null);  //(宝贝)昵称不能为空
                    return;
                }
                // The button shows a saving label until the reply. An error or a non-success reply
                // restores R.string.la_save, and success finishes the activity.
                mEnsure_tv.setText(getString(R.string.save_looding));
                String time = mToy_time__tv.getText().toString().trim();
                String address = mToy_address__tv.getText().toString().trim();
                // The sex code is "0" only when the shown text equals the female label for the
                // current mode; any other text, including an empty one, gives "1". For example, an
                // adult row showing R.string.woman sends "0".
                String sex = resources.getString(mIsChild ? R.string.baby_woman : R.string.woman).equals(mToy_edit_sex__tv.getText().toString().trim()) ? "0" : "1";
                updateInfo(trim, sex, time, address);
                break;
            case R.id.toy_address_ll:  //地址
                initAddressDialog();
                // Built once by initAddressDialog and reused, so the text field keeps its last
                // input between openings.
                mAddressDialog.show();
                break;
            case R.id.toy_name_ll:  //昵称
                initNickDialog();
                mAlertDialog.show();
                break;
            case R.id.toy_sex_ll:  //性别
                // isSex must be set before updateSexPopup, which reads it both when labelling the
                // two buttons and when they are clicked.
                isSex = true;
                updateSexPopup(v);
                break;
            case R.id.top_layout:  //头像
                isSex = false;
                updateSexPopup(v);
                break;
            case R.id.toy_time_ll:  //日期
                // A new picker is built on every tap, so it always reflects the current mYear,
                // mMon and mDay.
                initDatePicker();
                break;
        }
    }

    private AlertDialog mAddressDialog;
    private EditText mAddressNick_et;
    private View mAddressView;

    /**
     * Reuses the nickname layout but relabels its title and hint. Confirming only copies the
     * trimmed text into the address row; nothing is sent until the save button.
     */
    private void initAddressDialog() {
        if (mAddressDialog == null) {
            mAddressDialog = new AlertDialog.Builder(this).create();
            mAddressView = View.inflate(this, R.layout.nick_name_dialog, null);
            mAddressNick_et = mAddressView.findViewById(R.id.nick_et);
            TextView dialog_name_tv = mAddressView.findViewById(R.id.dialog_name_tv);
            dialog_name_tv.setText(resources.getString(R.string.your_address));
            TextView dialog_name_nick_tv = mAddressView.findViewById(R.id.dialog_name_nick_tv);
            dialog_name_nick_tv.setText(resources.getString(R.string.import_your_address));
            mAddressView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAddressDialog.dismiss();
                }
            });
            mAddressView.findViewById(R.id.ensure_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String trim = mAddressNick_et.getText().toString().trim();
                    mToy_address__tv.setText(trim);
                    mAddressDialog.dismiss();
                }
            });
            mAddressDialog.setView(mAddressView, 0, 0, 0, 0);
        }
    }

    /**
     * Confirming writes the trimmed text to both the nickname row and the header name. An empty
     * name is accepted here but rejected when saving.
     */
    private void initNickDialog() {
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(this).create();
            mView = View.inflate(this, R.layout.nick_name_dialog, null);
            mNick_et = mView.findViewById(R.id.nick_et);
            mView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                }
            });
            mView.findViewById(R.id.ensure_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String trim = mNick_et.getText().toString().trim();
                    mToy_name_tv.setText(trim);
                    mName_tv.setText(mNick_et.getText().toString().trim());
                    mAlertDialog.dismiss();
                }
            });
            mAlertDialog.setView(mView, 0, 0, 0, 0);
        }
    }

    private DatePicker mDateTimePicker;

    /**
     * The selectable range runs from 2000-01-01 to 31 December of the current year.
     */
    private void initDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        mDateTimePicker = new DatePicker(this);
        mDateTimePicker.setRangeStart(2000, 1, 1);//起始日期
        mDateTimePicker.setRangeEnd(year, 12, 31);//终止日期
        mDateTimePicker.setLabel("年", "月", "日");
        mDateTimePicker.setCycleDisable(false);//不禁用循环
        mDateTimePicker.setTextSize(20);
        mDateTimePicker.setOffset(2);
        // Any exception from parsing the stored parts or from selecting them is swallowed, so the
        // picker still opens.
        try {
            int yss = DataUtils.parseInt(mYear);
            int ms = DataUtils.parseInt(mMon);
            int ds = DataUtils.parseInt(mDay);
            mDateTimePicker.setSelectedItem(yss, ms, ds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDateTimePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                mYear = year;
                mMon = month;
                mDay = day;
                // Joined with '-', the same separator onResponse splits cbirthday on, and this
                // text is what onClick sends as the birthday.
                mToy_time__tv.setText(mYear + "-" + mMon + "-" + mDay);
            }
        });
        mDateTimePicker.show();
    }

    /**
     * 更新/设置性别
     */
    PopupWindow mSexPopBottom;
    private Boolean isSex = true;

    /**
     * Builds a new bottom popup on each call. Its two buttons serve two purposes: male/female when
     * isSex is true, or camera/album for the avatar when false. In adult sex mode the layout's own
     * labels are kept.
     */
    private void updateSexPopup(View v) {
        View popUpView = LayoutInflater.from(this).inflate(R.layout.userinfo_update_sex, null);
        TextView tvMan = (TextView) popUpView.findViewById(R.id.tvMan);
        TextView tvWoman = (TextView) popUpView.findViewById(R.id.tvWoman);
        if (isSex) {//选择性别
            if (mIsChild) {
                tvMan.setText(R.string.baby_man);
                tvWoman.setText(R.string.baby_woman);
            }
        } else {//选择相册
            tvMan.setText(R.string.camera_title);
            tvWoman.setText(R.string.photo_title);
        }

        TextView tvCancel = (TextView) popUpView.findViewById(R.id.tvCancel);
        mSexPopBottom = new PopupWindow(popUpView);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSexPopBottom.dismiss();
            }
        });
        // A touch anywhere on the full-screen background closes the popup and is consumed.
        popUpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSexPopBottom.dismiss();
                return true;
            }
        });
        tvMan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isSex is read at click time. Because each opening sets it first, it matches the
                // labels shown.
                if (isSex) {
                    mSex_iv.setImageResource(R.drawable.man);
                    mToy_edit_sex__tv.setText(resources.getString(mIsChild ? R.string.baby_man : R.string.man));
                } else {//拍照
                    // The camera path checks storage and camera permissions before capturing.
                    showDialogCAMERA();
                }
                mSexPopBottom.dismiss();
            }
        });
        tvWoman.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isSex) {
                    mSex_iv.setImageResource(R.drawable.woman);
                    mToy_edit_sex__tv.setText(resources.getString(mIsChild ? R.string.baby_woman : R.string.woman));
                } else {//相册
                    // The album path checks storage permission before opening the gallery.
                    showDialogStorege();
                }
                mSexPopBottom.dismiss();
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvCancel.getLayoutParams();
        mSexPopBottom.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mSexPopBottom.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mSexPopBottom.setTouchable(true);
        mSexPopBottom.setFocusable(true);
        mSexPopBottom.setOutsideTouchable(true);
        // With setOutsideTouchable, a non-null background lets touches outside the popup close it.
        mSexPopBottom.setBackgroundDrawable(new BitmapDrawable());
        mSexPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        mSexPopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Captures without an output target and uses REQUEST_CAMERA_1, not the code openCamera_2 uses.
     */
    private void openCamera_1() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA_1);
    }

    /**
     * Probes the default camera by opening it and writing its own parameters back. Any exception
     * there gives false. The camera is released when it was opened, and a failed release still
     * returns the value already computed.
     */
    public boolean cameraIsCanUse() {
        boolean isCanUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            isCanUse = false;
        }

        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
                return isCanUse;
            }
        }
        return isCanUse;
    }

    /**
     * 拍照打开相机
     */
    private void openCamera_2() {
        // With EXTRA_OUTPUT the full-size photo goes to the temp file. onActivityResult rebuilds
        // the same path for REQUEST_CAMERA_2 instead of reading the returned intent, so the two
        // must agree.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 下面这句指定调用相机拍照后的照片存储的路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
        startActivityForResult(intent, REQUEST_CAMERA_2);
    }

    private Uri getImageUri() {
        // File(parent, child) resolves "/temp.jpg" under the external storage root. The parent is
        // created if missing, so the camera can write there.
        File dir = new File(Environment.getExternalStorageDirectory(), "/temp.jpg");
        if (!dir.getParentFile().exists()) {//判断目录是否存在，不存在则创建
            dir.getParentFile().mkdirs();
        }
        dir.getPath();
        return SimpleUtils.getFileUrl(dir);
    }

    /**
     * 照相 /相册
     */
    private static final int REQUEST_CAMERA_1 = 0x002; // 照相
    private static final int REQUEST_CAMERA_2 = 0x003; // 照相
    /**
     * 相册
     */
    private static final int ALBUM_REQUEST_CODE = 0x001;// 相册

    private void openGallary() {
        Intent intent;
        // One device brand is sent ACTION_GET_CONTENT instead of ACTION_PICK. Both target the
        // external image media store.
        if ("Meizu".equals(Build.BRAND)) {
            intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, ALBUM_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ALBUM_REQUEST_CODE://相册
                Log.i("wjx", "--相册 返回--[ " + data + " ]");
                if (resultCode == RESULT_OK) {  //打开相册
                    // An OK result with no intent is dropped silently, with no toast.
                    if (data == null) {
                        Log.i("wjx", "--相册 data is null return.");
                        return;
                    }
                    Uri selectedImage = data.getData();
                    Log.e("wjx", "--uri路径--" + selectedImage);
                    if (selectedImage != null) {
                        mPhotoPath = "";
                        // A content Uri is first resolved by querying its _data column. If that
                        // gives null, the document-id lookup is tried. A file Uri uses its path
                        // directly. Any other scheme leaves the empty string, which fails the
                        // extension check below.
                        if (selectedImage.getScheme().equals("content")) {
                            //content://...形式的Uri调用ContentProvider进行解析
                            mPhotoPath = getDataColumn(this, selectedImage, null, null);
                            if (mPhotoPath == null) {
                                mPhotoPath = getDataColumn2(this, selectedImage);
                            }
                        } else if (selectedImage.getScheme().equals("file")) {
                            //file:///...形式的Uri直接获取文件路径
                            mPhotoPath = selectedImage.getPath();
                        }
                        LogUtils.e("wjx", "--相册返回路径--" + mPhotoPath);
                        // Posted through mHandler and followed by a return, so no compression or
                        // upload starts without a path.
                        if (mPhotoPath == null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showError(StringMatchesUtils.getString(R.string.select_head_erroe));
                                }
                            });
                            return;
                        }
                        // Takes the text after the last dot. It must contain jpg, png or bmp in
                        // all lower or all upper case. "a.png" passes, while "a.jpeg" and "a.Jpg"
                        // fail. An empty path gives lastIndexOf -1, substring "" and the error
                        // toast.
                        int pos = mPhotoPath.lastIndexOf('.');
                        String substring = mPhotoPath.substring(pos + 1, mPhotoPath.length());
                        LogUtils.e("wjx", "--路径截取后缀名--" + substring);
                        if (!substring.contains("jpg")
                                && !substring.contains("JPG")
                                && !substring.contains("png")
                                && !substring.contains("PNG")
                                && !substring.contains("bmp")
                                && !substring.contains("BMP")) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showError(StringMatchesUtils.getString(R.string.select_head_erroe));
                                }
                            });
                            return;
                        }
                    } else {
                        // Reached when the intent carries no Uri. The "data" extra bitmap is only
                        // shown as a preview. mPhotoPath is not changed here, so the compression
                        // below uses whatever path it already holds.
                        LogUtils.e("wjx", "mBitMap");
                        mBitmap = data.getParcelableExtra("data");
                        mTouxiang.setImageBitmap(mBitmap);
                    }
                    lubanCompress();
                } else if (resultCode == RESULT_CANCELED) {  //取消
                    Log.e("wjx", "--相册返回 取消了");
                }
                break;
            case REQUEST_CAMERA_2://照相
                if (resultCode == RESULT_OK) {
                    // Rebuilds the exact path getImageUri gave the camera.
                    String path = Environment.getExternalStorageDirectory().getPath();
                    mPhotoPath = path + "/temp.jpg";
                    lubanCompress();
                } else if (resultCode == RESULT_CANCELED) {
                    Log.i("wjx", "--照相 返回--[ " + data + " ]");
                    Log.e("wjx", "--照相返回 取消了");
                } else {
                    Log.e("wjx", "resultCode==" + resultCode);
                }
                break;
        }
    }

    /**
     * Luban leaves files under 100 KB as they are (ignoreBy is in KB). onSuccess swaps mPhotoPath
     * for the compressed file, and onError uploads the original path, so an upload follows in both
     * cases. The loading dialog shown in onStart is shown again in onBefore and hidden in onAfter
     * of the upload.
     */
    public void lubanCompress() {
        Luban.with(this).load(mPhotoPath).ignoreBy(100)
                .setCompressListener(new OnCompressListener() { // 设置回调
                    @Override
                    public void onStart() {
                        if (mLoadingDialog == null)
                            mLoadingDialog = DialogUtil.CreateLoadingDialog(InfoUserOrToyActivity.this);
                        DialogUtil.ShowLoadingDialog_text(mLoadingDialog, null);
                    }

                    @Override
                    public void onSuccess(File file) {
                        mPhotoPath = file.getAbsolutePath();
                        uploadingImage();
                    }

                    @Override
                    public void onError(Throwable e) {
                        uploadingImage();
                    }
                }).launch();
    }

    private void uploadingImage() {
        // Type code "2" for a child and "1" for an adult, the same codes updateInfo sends.
        HttpUtils2.uploadFile(mPhotoPath, mIsChild ? "2" : "1", this, UPLOADFILE, okCallBack);
    }

    private FileInputStream mInputStream = null;
    private BitmapFactory.Options newOpts = new BitmapFactory.Options();
    private Bitmap mBitmap;
    /**
     * Set by onActivityResult, replaced by the compressed file path, then read by uploadingImage.
     */
    private String mPhotoPath;

    /**
     * Opens the gallery at once when read-storage is granted. Otherwise it shows an explanation
     * dialog, and only its confirm button requests the permission.
     */
    void showDialogStorege() {
        boolean granted = SoulPermission.getInstance().checkSinglePermission(Manifest.permission.READ_EXTERNAL_STORAGE).isGranted();
        if (granted) {
            openGallary();
            return;
        }
        // A dialog is built only when none exists or the last one is closed, so repeated taps do
        // not stack dialogs.
        if (mMsgDialogStorage == null || !mMsgDialogStorage.isShowing()) {
            mMsgDialogStorage = new MsgDialog(this);
            mMsgDialogStorage.setOnEnsureOrCancelListener(new Base2Dialog.onEnsureOrCancelListener() {
                @Override
                public void ensure() {
                    mMsgDialogStorage.dismiss();
                    setPermissionsStorege();
                }

                @Override
                public void cancel() {
                    mMsgDialogStorage.dismiss();
                }
            });
            mMsgDialogStorage.show();
            mMsgDialogStorage.setCAMERA3();
        }
    }

    private void setPermissionsStorege() {
        // Initialised with the application object on every request, before
        // checkAndRequestPermissions.
        SoulPermission.init(WifiApplication.getInstance());
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(Manifest.permission.READ_EXTERNAL_STORAGE),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        openGallary();
                        LogUtils.w("定位", "权限onAllPermissionOk=" + allPermissions[0].toString());
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                        LogUtils.w("定位", "权限onPermissionDenied=" + refusedPermissions[0].toString());
                        ToastUtils.showError("缺少存储权限,无法访问图片");
                    }
                });
    }

    /**
     * Capturing needs both read-storage and camera. If either is missing, the explanation dialog
     * runs first.
     */
    void showDialogCAMERA() {
        boolean granted_RE = SoulPermission.getInstance().checkSinglePermission(Manifest.permission.READ_EXTERNAL_STORAGE).isGranted();
        boolean granted_CA = SoulPermission.getInstance().checkSinglePermission(Manifest.permission.CAMERA).isGranted();
        if (granted_RE && granted_CA) {
            openCamera_2();
            return;
        }
        if (mMsgDialogCAMERA == null || !mMsgDialogCAMERA.isShowing()) {
            mMsgDialogCAMERA = new MsgDialog(this);
            mMsgDialogCAMERA.setOnEnsureOrCancelListener(new Base2Dialog.onEnsureOrCancelListener() {
                @Override
                public void ensure() {
                    mMsgDialogCAMERA.dismiss();
                    setPermissions();
                }

                @Override
                public void cancel() {
                    mMsgDialogCAMERA.dismiss();
                }
            });
            mMsgDialogCAMERA.show();
            mMsgDialogCAMERA.setCAMERA2();
        }
    }

    /**
     * 检测存储、相机权限
     */
    private void setPermissions() {
        SoulPermission.init(WifiApplication.getInstance());
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        openCamera_2();
                        LogUtils.w("定位", "权限onAllPermissionOk=" + allPermissions[0].toString());
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                        LogUtils.w("定位", "权限onPermissionDenied=" + refusedPermissions[0].toString());
                        // Only the first refused permission is reported, so when both are refused
                        // just one toast appears.
                        if (refusedPermissions[0].permissionName.equals(Manifest.permission.CAMERA)) {
                            ToastUtils.showError("缺少相机权限,无法拍照");
                        } else if (refusedPermissions[0].permissionName.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            ToastUtils.showError("缺少存储权限,无法访问图片");
                        }
                    }
                });
    }

    /**
     * The birthday text is sent in both modes. For an adult it is whatever the hidden birthday row
     * holds, and the address is sent only for an adult.
     */
    private void updateInfo(String trim, String sex, String time, String address) {
        if (mIsChild) {
            HttpUtils2.updateUsreInfo("2", trim, sex, time, "", this, UPDATEUSREINFO, okCallBack);
        } else {
            HttpUtils2.updateUsreInfo("1", trim, sex, time, address, this, UPDATEUSREINFO, okCallBack);
        }
    }

    /**
     * Reads the rotation from the file, then sets inSampleSize to the file size in 100 KB units,
     * with a minimum of 1. For example, a 300 KB file gives 3, which BitmapFactory rounds down to
     * 2, so the bitmap is decoded at half width and height. It is then rotated and shown as the
     * avatar.
     */
    private void file2Image(File file) {
        int degree = ImageUtil.getBitmapDegree(file.getAbsolutePath());
        try {
            mInputStream = new FileInputStream(file);
            if (null != mInputStream) {
                try {
                    int length = mInputStream.available() / (1024 * 100);
                    newOpts.inSampleSize = length;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (newOpts.inSampleSize < 1) {
                    newOpts.inSampleSize = 1;
                }
                mBitmap = BitmapFactory.decodeStream(mInputStream, null, newOpts);
                Bitmap bitmap = mBitmap = ImageUtil.rotateBitmapByDegree(mBitmap, degree);//旋转bitmap
                mTouxiang.setImageBitmap(bitmap);
                Log.e("wjx", "--设置图片");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback for document Uris. A media document id such as "image:42" is split at the colon,
     * and "42" is matched against _ID in the image media store. A downloads id must be numeric and
     * is appended to the public-downloads content URI. Any other authority, or a missing id, gives
     * null.
     */
    private String getDataColumn2(Context context, Uri uri) {
        LogUtils.e("使用第二种方法");
        String documentId = getDocumentId(uri);// 数据表里指定的行
        if (null == documentId) return null;

        if (isMediaDocument(uri)) {
            // Split at colon, use second item in the array
            String[] split = documentId.split(":");
            String[] selectionArgs = {split[1]};
            String selection = MediaStore.Images.Media._ID + "=?";// 查询条件
            return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
        } else if (isDownloadsDocument(uri)) {
            // A downloads document id that is not a plain number cannot be resolved here and
            // gives null.
            Uri contentUri;
            try {
                contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
            } catch (NumberFormatException e) {
                return null;
            }
            return getDataColumn(context, contentUri, null, null);
        }
        return null;
    }

    /**
     * Example: path segments document, image:42 give "image:42", and tree, t, document, x give
     * "x". Anything else gives null.
     */
    public static String getDocumentId(Uri documentuRi) {
        final List<String> paths = documentuRi.getPathSegments();
        if (paths.size() >= 2 && "document".equals(paths.get(0))) {// document id is the second segment
            return paths.get(1);
        }
        if (paths.size() >= 4 && "tree".equals(paths.get(0)) && "document".equals(paths.get(2))) {// document id is the fourth segment
            return paths.get(3);
        }
        return null;// nothing we care about
    }

    /**
     * Uri authority of the platform media documents provider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Uri authority of the platform downloads documents provider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * 通过uri获取文件的绝对路径
     */
    private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Log.i("wjx", "--getDataColumn");
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                LogUtils.e("成功返回");
                final int index = cursor.getColumnIndexOrThrow(column);
                LogUtils.e(index + "====");
                LogUtils.e("filepath=" + cursor.getString(cursor.getColumnIndex(projection[0])));
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return null;
    }

    private static final String TAG = "TAG";
    /**
     * One callback serves all three requests and switches on the tag. The loading dialog covers
     * only the get and upload requests, because saving shows progress on the button text instead.
     */
    private OkHttpUtils2.OkCallBack okCallBack = new OkHttpUtils2.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
            Log.i(TAG, "loginLog  onBefore:" + tag.toString());
            if (tag.toString().equals(GETUSERINFOORTOY) || tag.toString().equals(UPLOADFILE)) {
                if (mLoadingDialog == null) {
                    mLoadingDialog = DialogUtil.CreateLoadingDialog(InfoUserOrToyActivity.this);
                }
                DialogUtil.ShowLoadingDialog_text(mLoadingDialog, null);
            }
        }

        @Override
        public void onAfter(Object tag) {
            Log.i(TAG, "loginLog onAfter:" + tag.toString());
            if (tag.toString().equals(GETUSERINFOORTOY) || tag.toString().equals(UPLOADFILE)) {
                DialogUtil.DismissLoadingDialog(mLoadingDialog);
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            Log.i(TAG, "loginLog onError:" + tag.toString());
            // A failed update restores the save label. Update and upload failures show the generic
            // error, while a failed profile load is only logged.
            if (UPDATEUSREINFO.equals(tag.toString())) {
                mEnsure_tv.setText(getString(R.string.la_save));
            }
            if (UPDATEUSREINFO.equals(tag.toString()) || UPLOADFILE.equals(tag.toString())) {
                MessageUtil.showMessage(InfoUserOrToyActivity.this, R.string.request_error);
            }
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (response != null) {
                LogUtils.e(TAG, "loginLog onResponse:" + response.toString());
                if (tag.toString().equals(GETUSERINFOORTOY)) {
                    ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    // Only a parsed reply with code "success" fills the views. Otherwise
                    // showMessage shows the server message, or the generic error if parsing gave
                    // null.
                    if (responseBean != null && responseBean.getCode().equals("success")) {//获取用户信息成功
                        try {
                            // Re-parses the raw JSON to hand just its "data" object to Gson. A
                            // JSONException is printed and leaves the views unchanged.
                            JSONObject jsonObject = new JSONObject(response.toString());
                            JSONObject data = jsonObject.getJSONObject("data");
                            mUserInfo = new Gson().fromJson(data.toString(), UserInfo.class);
                            if (mIsChild) {//儿童
                                // The child avatar is loaded and cached under "childimg" only when
                                // a URL exists. Otherwise the placeholder set in onCreate stays.
                                if (!TextUtils.isEmpty(mUserInfo.childimg)) {
                                    ImageLoaderUtils.getInstance().getImgFromNetByUrl(mUserInfo.childimg, mTouxiang, R.drawable.girl);
                                    PreferenceUtil.setString(WifiApplication.getInstance(), "childimg", mUserInfo.childimg);
                                }
                                mToy_name_tv.setText(mUserInfo.cnickname);
                                mName_tv.setText(mUserInfo.cnickname);
                                String cbirthday = mUserInfo.cbirthday;
                                if (cbirthday != null) {
                                    // Example: "2015-06-09" gives mYear "2015", mMon "06" and mDay
                                    // "09" for the picker. Fewer than three parts keep today's
                                    // values.
                                    String[] split = cbirthday.split("-");
                                    if (split != null && split.length > 2) {
                                        mYear = split[0];
                                        mMon = split[1];
                                        mDay = split[2];
                                    }
                                }
                                mToy_time__tv.setText(cbirthday);
                                // Only an exact match with the literal "女" selects the female icon
                                // and label; any other value, including null, selects male.
                                if ("女".equals(mUserInfo.childsex)) {
                                    mSex_iv.setImageResource(R.drawable.woman);
                                    mToy_edit_sex__tv.setText(R.string.baby_woman);
                                } else {
                                    mSex_iv.setImageResource(R.drawable.man);
                                    mToy_edit_sex__tv.setText(R.string.baby_man);
                                }
                            } else {  //非儿童
                                if (!TextUtils.isEmpty(mUserInfo.userimg)) {
                                    ImageLoaderUtils.getInstance().getImgFromNetByUrl(mUserInfo.userimg, mTouxiang, R.drawable.default_icon);
                                    PreferenceUtil.setString(WifiApplication.getInstance(), "userimg", mUserInfo.userimg);
                                } else {
                                    mTouxiang.setImageResource(R.drawable.default_icon);
                                }
                                if (!TextUtils.isEmpty(mUserInfo.unickname))
                                    PreferenceUtil.setString(WifiApplication.getInstance(), "unickname", mUserInfo.unickname);
                                mToy_name_tv.setText(mUserInfo.unickname);
                                mName_tv.setText(mUserInfo.unickname);
                                // The adult sex row shows the server value as is, and onClick
                                // later compares that text with R.string.woman.
                                mToy_edit_sex__tv.setText(mUserInfo.usex);
                                if ("女".equals(mUserInfo.usex)) {
                                    mSex_iv.setImageResource(R.drawable.woman);
                                } else {
                                    mSex_iv.setImageResource(R.drawable.man);
                                }
                                mToy_address__tv.setText(mUserInfo.userarea);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(responseBean);
                    }
                } else if (UPLOADFILE.equals(tag.toString())) {
                    ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    if (responseBean != null && responseBean.getCode().equals("success")) {//上传头像成功
                        // Only the adult avatar URL is cached. The view reloads from the returned
                        // URL in both modes.
                        if (!mIsChild) {
                            PreferenceUtil.setString(WifiApplication.getInstance(), "userimg", responseBean.url);
                        }
                        ImageLoaderUtils.getInstance().getImgFromNetByUrl(responseBean.url, mTouxiang, R.drawable.default_to);
                        MessageUtil.showMessage(InfoUserOrToyActivity.this, R.string.avatar_upload_success);
                    } else {
                        showMessage(responseBean);
                    }
                } else if (UPDATEUSREINFO.equals(tag.toString())) {
                    ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    if (responseBean != null && responseBean.getCode().equals("success")) {
                        // On success an adult's trimmed nickname is cached before the activity
                        // finishes. A failure restores the save label and shows the reply message.
                        if (!mIsChild) {
                            PreferenceUtil.setString(WifiApplication.getInstance(), "unickname", mToy_name_tv.getText().toString().trim());
                        }
                        MessageUtil.showMessage(InfoUserOrToyActivity.this, R.string.save_successfully);  //保存成功
                        finish();
                    } else {
                        mEnsure_tv.setText(getString(R.string.la_save));
                        showMessage(responseBean);
                    }
                }
            }
        }

        @Override
        public void onResponse(Call call, Response response, Object tag) {

        }
    };

    private Cursor mCursor;

    /**
     * 展示后台返回对错误码
     */
    private void showMessage(Object object) {
        BaseResponseBean bb = (BaseResponseBean) object;
        if (bb == null) {
            MessageUtil.showMessage(this, R.string.request_error);
        } else {
            MessageUtil.showMessage(this, bb.getMessage());
        }
    }
}
