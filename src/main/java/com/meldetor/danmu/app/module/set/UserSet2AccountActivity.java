/*
 * Shows the signed-in user's avatar, name, gender, birthday and signature, and lets each one be
 * edited. onResume fills the rows from the account cached on DanmuApp. Gender and birthday are
 * picked in place and sent through AccountService. Name and signature open their own screens, and
 * the refresh on return shows their changes. A new avatar is chosen by camera or album, cropped to
 * a square, previewed, uploaded to OSS, and its resulting URL is then saved to the user. Each
 * successful server call writes the change back into the cached account and redraws the rows.
 */
package com.meldetor.danmu.app.module.set;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.base.BaseSwipeBackActivity;
import com.meldetor.danmu.app.entity.AccountBean;
import com.meldetor.danmu.app.net.AccountService;
import com.meldetor.danmu.app.net.OSSClientService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.util.AppTextUtil;
import com.meldetor.danmu.app.util.CropImageUtil;
import com.meldetor.danmu.app.util.DateUtil;
import com.meldetor.danmu.app.util.StringUtil;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.IconKeyValueItemView;
import com.meldetor.danmu.app.view.NavView;
import com.meldetor.danmu.app.widget.HeadIconLoadingImageView;
import com.meldetor.danmu.app.window.ListBottomPushMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 个人中心
 */
public class UserSet2AccountActivity extends BaseSwipeBackActivity implements View.OnClickListener{

    /**
     * Passed as the tag argument of every AccountService call made here.
     */
    private final String TAG = UserSet2AccountActivity.class.getSimpleName();

    /**
     * Rows bound once in initView; updateView and the pickers write their displayed values.
     */
    private View headerItem;
    private HeadIconLoadingImageView headerIcon;
    private IconKeyValueItemView nameItem;
    private IconKeyValueItemView genderItem;
    private IconKeyValueItemView birthdayItem;
    private IconKeyValueItemView signatureItem;

    /**
     * Both pickers are built lazily on first use and reused afterwards, so their listeners are set
     * up only once.
     */
    private TimePickerView birthPicker;
    private OptionsPickerView genderPicker;
    /**
     * Camera/album menu, also created on first use and reused.
     */
    private ListBottomPushMenu mPickImageMenu;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run after setContentView, because it looks up views in that layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set_2_account);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType type) {
                if (type == NavView.NavBtnType.LeftBtnIcon) {
                    finish();
                }
            }
        });
        headerItem = findViewById(R.id.Item_header);
        headerItem.setOnClickListener(this);
        headerIcon = findViewById(R.id.ImageView_header);
        // A radius of 0 makes the avatar preview square, matching the 1:1 crop used for uploads.
        headerIcon.setRadius(0);
        // Tapping the avatar itself and tapping its row both open the same permission-gated image
        // menu.
        headerIcon.setOnHeadClickListener(new HeadIconLoadingImageView.HeadClickListener() {
            @Override
            public void onClick() {
                showPickImage();
            }
        });
        nameItem = findViewById(R.id.Item_name);
        nameItem.setOnClickListener(this);
        genderItem = findViewById(R.id.Item_gender);
        genderItem.setOnClickListener(this);
        birthdayItem = findViewById(R.id.Item_birthday);
        birthdayItem.setOnClickListener(this);
        signatureItem = findViewById(R.id.Item_signature);
        signatureItem.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume shows edits made in Update2NameActivity or
        // Update2SignatureActivity, which change the cached account, when the user comes back
        // here.
        updateView(DanmuApp.getInstance().account);
    }


    /**
     * Name and signature are edited on separate screens; gender, birthday and avatar are edited
     * here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Item_header:
                showPickImage();

                break;

            case R.id.Item_name:
                Update2NameActivity.toActivity(mActivity);
                break;

            case R.id.Item_gender:
                showGenderPicker();
                break;

            case R.id.Item_birthday:
                showBirthPicker();
                break;

            case R.id.Item_signature:
                Update2SignatureActivity.toActivity(mActivity);
                break;
            default:
                break;
        }
    }
    /**
     * A null account leaves the rows untouched; it is reached from onResume and after every
     * successful update.
     */
    private void updateView(AccountBean account) {
        if (account == null) return;
        headerIcon.getImageView().setHeadIcon(account.getIcon(), "", false);
        nameItem.setValue(account.getName());
        // Sex 1 shows 男, any other non-null value shows 女, and null shows 未知.
        genderItem.setValue(account.getSex() == null ? "未知" : (account.getSex() == 1 ? "男" :"女"));
        birthdayItem.setValue(account.getBirth());
        signatureItem.setValue(account.getPersonalitySignature());
    }


    /**
     * 显示性别选择器
     */
    public void showGenderPicker() {
        // The option list is fixed, so the picker only needs setPicker on first creation.
        if (genderPicker == null) {
            final List<String> items = new ArrayList<>();
            items.add("男");
            items.add("女");
            genderPicker = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    int gender = (options1 == 0 ? 1 : 0);
                    // Index 0 (男) becomes sex 1 and index 1 (女) becomes 0, the same coding
                    // updateView reads. The row is updated at once, before the server confirms.
                    genderItem.setValue(items.get(options1));
                    updateGender2User(gender);
                }
            }).setSubCalSize(16)
                    .setSubmitColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                    .setCancelColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                    .setContentTextSize(16)
                    .build();
            // Only one level of options is set, so only options1 is meaningful in the listener.
            genderPicker.setPicker(items);
        }

        genderPicker.show();
    }

    /**
     * 显示生日选择器
     */
    private void showBirthPicker() {
        // The picker opens on the stored birthday if one exists and parses as yyyy-MM-dd;
        // otherwise it opens on today.
        AccountBean accountBean = DanmuApp.getInstance().account;
        Calendar selectedDate = Calendar.getInstance();
        if (accountBean != null && !StringUtil.isEmpty(accountBean.getBirth())){
            selectedDate.setTime(DateUtil.getDate(accountBean.getBirth(), "yyyy-MM-dd"));
        }
        // Used as the upper bound of the range, so dates after today cannot be picked; the null
        // start leaves the lower bound to the picker's default.
        Calendar endDate = Calendar.getInstance();
        // Built only once, but setDate below runs on every call, so a reopened picker reflects the
        // latest saved birthday.
        if (birthPicker == null) {
            birthPicker = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // The chosen date goes to the server in the same yyyy-MM-dd form that is
                    // parsed above. Only year, month and day are shown, per setType.
                    String dateStr = DateUtil.getDate(date, "yyyy-MM-dd");
                    updateBirth2User(dateStr);
                }
            }).setType(new boolean[]{true, true, true, false, false, false})
                    .isCyclic(false)
                    .setSubmitColor(getResources().getColor(R.color.black))
                    .setCancelColor(getResources().getColor(R.color.black))
                    .setRangDate(null, endDate)
                    .build();
        }
        // Must run after the picker exists, since the first call builds it just above.
        birthPicker.setDate(selectedDate);
        birthPicker.show();
    }

    /**
     * 显示选择头像菜单
     */
    private void showPickImage() {
        // Camera and both storage permissions are requested together; the menu opens only if all
        // are granted, and a denial does nothing further.
        RxPermissions rxPermissions = new RxPermissions(UserSet2AccountActivity.this);
        rxPermissions
                .request(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ).subscribe(granted -> {
                    if (granted) {
                        showPickImageMenu();
                    }
                });
    }

    private void showPickImageMenu() {
        // Items and listener are set only on the first call.
        if (mPickImageMenu == null) {
            mPickImageMenu = new ListBottomPushMenu(mContext);
            mPickImageMenu.updateItems(new String[]{"拍摄", "从手机相册添加"});
            mPickImageMenu.setOnBottomPushMenuListener(new ListBottomPushMenu.OnBottomPushMenuListener() {
                @Override
                public void onItem(int position) {
                    // The menu is dismissed before the capture or gallery screen starts, so it is
                    // not left open behind it.
                    mPickImageMenu.dismiss();
                    if (position == 0) {
                        showImagePicker2Camera();
                    } else {
                        showImagePicker2Album();
                    }
                }

                @Override
                public void onCancel() {
                    mPickImageMenu.dismiss();
                }
            });
        }
        // The cast assumes mContext is this Activity.
        mPickImageMenu.show((Activity) mContext);
    }

    /**
     * Camera capture and album pick use the same request code, so onActivityResult handles both
     * through one branch.
     */
    private void showImagePicker2Camera() {
        Intent intent = CropImageUtil.getCaptureImageIntent(mContext);
        startActivityForResult(intent, CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    private void showImagePicker2Album() {
        Intent intent = CropImage.getPickImageChooserIntent(mContext);
        startActivityForResult(intent, CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stage one: a picked or captured image is sent to the crop screen, which returns with
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            // Crop settings: a 1:1 rectangle at least 120x120 pixels, quality 100, with rotation
            // and flipping turned off.
            CropImage.activity(imageUri)
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setMinCropResultSize(120,120)
                    .setAutoZoomEnabled(true)
                    .setOutputCompressQuality(100)
                    .setAspectRatio(1,1)
                    .setAllowRotation(false)
                    .setAllowFlipping(false)
                    .start(this);
        }
        // 图片裁剪结果获取uri
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
              // Stage two: the crop result is read before resultCode is checked. A cancelled crop
              // matches neither branch and is silently ignored.
              CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                //裁剪后得到的Uri
                Uri resultUri = result.getUri();
                //显示到图像上
                updateHeaderImage2Local(resultUri);
                //上传
                updateHeaderImage2Service(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Only the crop library's own error code produces a toast.
                ToastUtil.toast(mContext, R.string.msg_crop_img_error);
            }
        }
    }

    /**
     * Previews the cropped local file at once, before the upload has finished.
     */
    private void updateHeaderImage2Local(Uri imageUri) {
        if (imageUri != null) {
            String path = imageUri.getPath();
            headerIcon.getImageView().setHeadIcon(path, "" , false);
        }
    }

    private void updateHeaderImage2Service(Uri imageUri) {
        // The key is generated once and captured by the callback, so the saved URL points to the
        // object that was actually uploaded.
        final String fileKey = AppTextUtil.getFileKey();
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("barrageapp", fileKey, imageUri.getPath());
        // The progress fraction runs from 0 to 1; for example 30 KB of 120 KB gives 0.25.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                float progress = (float)currentSize/(float)totalSize;
                // OSS calls back on its own thread; the view changes on the main thread.
                runOnUiThread(() -> headerIcon.setProgress(progress));
            }
        });
        // If no OSS client is available, the method toasts and returns. The local preview set
        // earlier stays, and the server avatar is not changed.
        OSS oss = OSSClientService.getInstance().getOss();
        if (oss == null) {
            ToastUtil.toast(mContext, "服务器出现异常");
            return;
        }
        // The upload is asynchronous. Only a successful upload goes on to save the new URL to the
        // user profile.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The public path is built from the same fileKey used in the request.
                String resUrl = OSSClientService.getResPath(fileKey);
                updateIcon2User(resUrl);
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    ToastUtil.toast(mContext, getResources().getString(R.string.msg_exception));
                }
                // The client and service exceptions are checked separately, so either toast, or
                // both, can appear for one failure.
                if (serviceException != null) {
                    // 服务异常
                    ToastUtil.toast(mContext, serviceException.getRawMessage());
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * The three update methods share one pattern. Success needs Code_Success and an "obj" key in
     * the reply; then the cached account is changed, saved through setAccount, and the rows are
     * redrawn.
     */
    private void updateIcon2User(String icon) {
        try {
            AccountService.getInstance().setUserIcon(mContext, TAG, icon, new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();

                }

                @Override
                public void successCallback(int statusCode, String reasonPhrase, JSONObject jsonObject) {
                    super.successCallback(statusCode, reasonPhrase, jsonObject);
                    // A success status without "obj" is treated as a failure and only shows the
                    // generic exception message.
                    if (statusCode == NetManager.Code_Success && jsonObject.containsKey("obj")) {
                        ToastUtil.toast(mContext, mContext.getResources().getString(R.string.msg_success, "修改用户头像"));
                        AccountBean accountBean = DanmuApp.getInstance().account;
                        // If no account is cached, nothing is stored, and updateView returns
                        // without redrawing.
                        if (accountBean != null) {
                            accountBean.setIcon(icon);
                            DanmuApp.getInstance().setAccount(accountBean);
                        }
                        updateView(accountBean);
                    } else {
                        ToastUtil.toast(mContext, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                }
            });
        } catch (com.meldetor.danmu.app.net.exception.ServiceException e) {
            // This catches the app's own ServiceException raised by the AccountService call
            // itself, which is a different type from the OSS ServiceException imported above.
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * The gender argument uses the 1/0 coding chosen in showGenderPicker.
     */
    private void updateGender2User(Integer gender) {
        try {
            AccountService.getInstance().setUserSex(mContext, TAG, gender, new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();

                }

                @Override
                public void successCallback(int statusCode, String reasonPhrase, JSONObject jsonObject) {
                    super.successCallback(statusCode, reasonPhrase, jsonObject);
                    if (statusCode == NetManager.Code_Success && jsonObject.containsKey("obj")) {
                        ToastUtil.toast(mContext, mContext.getResources().getString(R.string.msg_success, "修改用户信息"));
                        AccountBean accountBean = DanmuApp.getInstance().account;
                        if (accountBean != null) {
                            // The cached sex is changed only after the server accepts it; the row
                            // text was already set when the option was picked.
                            accountBean.setSex(gender);
                            DanmuApp.getInstance().setAccount(accountBean);
                        }
                        updateView(accountBean);
                    } else {
                        ToastUtil.toast(mContext, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                }
            });
        } catch (com.meldetor.danmu.app.net.exception.ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * The birth argument is a yyyy-MM-dd string, and it is stored in the cache exactly as it was
     * sent.
     */
    private void updateBirth2User(String birth) {
        try {
            AccountService.getInstance().setUserBirth(mContext, TAG, birth, new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();

                }

                @Override
                public void successCallback(int statusCode, String reasonPhrase, JSONObject jsonObject) {
                    super.successCallback(statusCode, reasonPhrase, jsonObject);
                    if (statusCode == NetManager.Code_Success && jsonObject.containsKey("obj")) {
                        ToastUtil.toast(mContext, mContext.getResources().getString(R.string.msg_success, "修改用户生日"));
                        AccountBean accountBean = DanmuApp.getInstance().account;
                        if (accountBean != null) {
                            // Once it is cached, the next showBirthPicker call opens on this date.
                            accountBean.setBirth(birth);
                            DanmuApp.getInstance().setAccount(accountBean);
                        }
                        updateView(accountBean);
                    } else {
                        ToastUtil.toast(mContext, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                }
            });
        } catch (com.meldetor.danmu.app.net.exception.ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * Starts this screen with no extras, since all of its data comes from the cached account.
     */
    public static void toActivity(Activity activity) {
        Intent intent = new Intent(activity, UserSet2AccountActivity.class);
        activity.startActivity(intent);
    }
}
