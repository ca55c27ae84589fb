/*
 * Shows the signed-in user's account screen, loads their profile from the server, and lets them
 * open related pages, change their avatar or log out. User info is requested from onStart through
 * the host HomeActivity and saved into the shared StoreHelper, which also drives the
 * authentication label. An avatar change goes through a chain: an action sheet, then the camera or
 * the gallery, then a square crop, then compression to a cache file, then a multipart upload. Each
 * step hands off to the next through onActivityResult. Server replies use code 0 for success and
 * -4 to send the user back to login.
 */
package com.evtetra.finance.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.activity.AboutUsActivity;
import com.evtetra.finance.activity.AuthNameActivity;
import com.evtetra.finance.activity.ExtendActvity;
import com.evtetra.finance.activity.HomeActivity;
import com.evtetra.finance.activity.LoginPwActvity;
import com.evtetra.finance.activity.MsgActivity;
import com.evtetra.finance.activity.TradePwActvity;
import com.evtetra.finance.bean.SmsCodeBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.bean.UserInfoBean;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.okhttp.OkHttpUtils;
import com.evtetra.finance.okhttp.callback.StringCallback;
import com.evtetra.finance.tool.RequestManager;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.BitmapUtil;
import com.evtetra.finance.utils.DeviceInfo;
import com.evtetra.finance.utils.FileUtils;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.Store;
import com.evtetra.finance.utils.StoreHelper;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.utils.Utils;
import com.evtetra.finance.utils.crop.Crop;
import com.evtetra.finance.view.ActionSheetDialog;
import com.evtetra.finance.view.MyProgressDialog;
import com.evtetra.finance.view.SelectableRoundedImageView;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends Fragment implements View.OnClickListener
{
    /**
     * Request code for the camera capture intent; onActivityResult sends its result into the crop
     * step.
     */
    public static final int CAMERA_REQUEST_CODE = 0x7F;
    /**
     * Used only as a selector inside beginCropWriteArticle to mark a camera source, never as an
     * activity request code.
     */
    private static final int CROP_TYPE_SHOT = 0x80;
    /**
     * Passed to beginCropWriteArticle as the gallery-source selector when a Crop.REQUEST_PICK
     * result arrives.
     */
    public static final int IMAGE_REQUEST_CODE = 1112;
    private TextView authTv, msgTv, usTv, loginPwTv, tradePwTv;
    private StoreHelper store;
    private TextView extendTv, phoneNumTv;
    private SelectableRoundedImageView iconIv;
    private Button submitBtn;
    private LinearLayout iconLl, authLl;
    private LinearLayout loadLl;
    private User user;
    /**
     * File name of the pending camera capture inside the cache dir; it is set just before the
     * camera starts and read back when the crop begins.
     */
    private String imageName;
    /**
     * Cache file name that the cropper writes its output to; a fresh one is created for each crop.
     */
    private String photoCropTempUri = "";
    /**
     * Checked in onStart to decide whether to fetch user info; in the shown code it is only ever
     * assigned false.
     */
    private boolean isRequestSucced;/// 是否请求成功
    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With a null root, the layout's own root layout params are ignored, and the view is
        // returned for the framework to attach.
        View view = inflater.inflate(R.layout.fragment_more, null);
        // Views are bound here, before onActivityCreated runs viewListern, which would throw on
        // null fields otherwise.
        init(view);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Must run before onStart, which reads store; the fragment lifecycle calls
        // onActivityCreated first, so store is set by then.
        initData();
        viewListern();
        performTask();
    }
    
    /**
     * 描述：初始化数据
     */
    private void initData()
    {
        user = new User(getActivity());
        store = user.getStore();
    }
    
    private void performTask()
    {
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // No call in the shown code sets the flag to true, so the profile is fetched again on
        // every start.
        if (!isRequestSucced)
        {
            requestData();
            
        }
        // Sets the label from the last stored value right away, so it may show stale status until
        // the fresh response overwrites isAuth.
        if (store.getBoolean("isAuth"))
        {
            authTv.setText(getString(R.string.authenticated));
        }
        else
        {
            authTv.setText(getString(R.string.not_attestation));
        }
    }
    
    /** 
     * 描述：获取个人信息
     */
    private void requestData()
    {
        // Endpoint is the base URL followed by the user-info path; the session cookie goes as a
        // form parameter, not as a header.
        StringBuffer surl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.USER_INFO);
        String url = surl.toString();
        ApiParams mApiParams = new ApiParams().with("cookie", user.getCookie());
        
        PostRequest<UserInfoBean> request = new PostRequest<UserInfoBean>(url,
                                                                          null,
                                                                          mApiParams,
                                                                          new TypeToken<UserInfoBean>()
                                                                          { }.getType(),
                                                                          new UserInfoRequest());
        ((HomeActivity)getActivity()).executeRequest(request, true);
    }
    
    /** 
     * 描述：监听事件
     */
    private void viewListern()
    {
        // All clicks route to this fragment's onClick, which switches on the view id.
        authLl.setOnClickListener(this);
        
        msgTv.setOnClickListener(this);
        
        usTv.setOnClickListener(this);
        
        extendTv.setOnClickListener(this);
        
        iconIv.setOnClickListener(this);
        
        loginPwTv.setOnClickListener(this);
        
        tradePwTv.setOnClickListener(this);
        
        iconLl.setOnClickListener(this);
        
        submitBtn.setOnClickListener(this);
        
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    /** 
     * 描述：初始化
     * @param view
     */
    private void init(View view)
    {
        iconLl = (LinearLayout)view.findViewById(R.id.icon_ll);
        authLl = (LinearLayout)view.findViewById(R.id.auth);
        authTv = (TextView)view.findViewById(R.id.auth_status);
        msgTv = (TextView)view.findViewById(R.id.msg_center);
        usTv = (TextView)view.findViewById(R.id.about_us);
        extendTv = (TextView)view.findViewById(R.id.my_extend);
        
        iconIv = (SelectableRoundedImageView)view.findViewById(R.id.icon);
        phoneNumTv = (TextView)view.findViewById(R.id.mobil);
        loadLl = (LinearLayout)view.findViewById(R.id.loading);
        
        loginPwTv = (TextView)view.findViewById(R.id.login_pw);
        tradePwTv = (TextView)view.findViewById(R.id.trade_pw);
        
        submitBtn = (Button)view.findViewById(R.id.submit);
        
    }
    
    /**
     * The camera and gallery intents are launched through the host activity, so these results
     * arrive here only when that activity passes them on to the fragment.
     */
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case CAMERA_REQUEST_CODE:
                beginCropWriteArticle(resultCode, data, CROP_TYPE_SHOT);
                break;
            // Refetches the profile whatever the result code, so a returning screen always
            // triggers a refresh.
            case Store.REQUEST_CODE:
                requestData();
                break;
            case Crop.REQUEST_CROP:
                handleCrop(resultCode, data);
                break;
            case Crop.REQUEST_PICK:
                beginCropWriteArticle(resultCode, data, IMAGE_REQUEST_CODE);
                break;
            default:
                break;
        }
        // The superclass call runs after the dispatch for every request code, including unhandled
        // ones.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * 开始裁切图片
     * 
     * @param resultCode
     * @param data
     * @param type
     */
    private void beginCropWriteArticle(int resultCode, Intent data, int type)
    {
        // A canceled or failed pick or capture is dropped silently.
        if (resultCode == Activity.RESULT_OK)
        {
            Uri uriPortraitTemp;
            // A new UUID name is generated on each call, so repeated crops never overwrite an
            // earlier crop output.
            photoCropTempUri = getImageName();
            uriPortraitTemp =
                Uri.fromFile(new File(FileUtils.getCacheDir(getActivity()), photoCropTempUri));
            switch (type)
            {
                
                case CROP_TYPE_SHOT:
                    // imageName is set only when the camera option was chosen in this fragment
                    // instance; if it is absent, a toast is shown and the crop is skipped.
                    if (TextUtils.isEmpty(imageName))
                    {
                        ToastUtlis.makeTextShort(getActivity(), R.string.get_img_fail);
                        return;
                    }
                    Uri uriPortraitShot =
                        Uri.fromFile(new File(FileUtils.getCacheDir(getActivity()), imageName));
                    doCropWriteArticle(uriPortraitShot, uriPortraitTemp);
                    break;
                case IMAGE_REQUEST_CODE:
                    // With RESULT_OK the gallery result is expected to carry the picked image URI
                    // in its data.
                    Uri uriPortraitPick = data.getData();
                    doCropWriteArticle(uriPortraitPick, uriPortraitTemp);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Launches a square crop from source into dest through the host activity; the result returns
     * as Crop.REQUEST_CROP.
     */
    private void doCropWriteArticle(Uri uriSouce, Uri uriDest)
    {
        Crop.of(uriSouce, uriDest).asSquare().start(getActivity());
    }
    
    /**
     * Finishes the avatar flow: it takes the cropped file, shrinks it, saves a new copy and
     * uploads it, or reports a crop error.
     */
    private void handleCrop(int resultCode, Intent result)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            Uri uri = Crop.getOutput(result);
            String tmpFile = uri.getPath();
            // Decodes the cropped file bounded by 400 by 400 to keep the upload small.
            Bitmap mImageBmp = BitmapUtil.compressImageFromFile(tmpFile, 400.0f, 400.0f);
            
            String imagePath =
                new StringBuffer(FileUtils.getCacheDir(getActivity())).append(getImageName()).toString();
            // Saves the bitmap at quality 80; the upload then reads this saved file.
            BitmapUtil.saveBmpToSd(mImageBmp, imagePath, 80);
            if (!TextUtils.isEmpty(imagePath))
            {
                upLoadImage(imagePath);
            }
        }
        else if (resultCode == Crop.RESULT_ERROR)
        {
            // Shows the message of the error that the cropper put in the result intent.
            ToastUtlis.makeTextLong(getActivity(), Crop.getError(result).getMessage());
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // Each navigation case opens a plain activity with no extras; the avatar icon and its row
        // share one handler.
        switch (v.getId())
        {
        // 认证
            case R.id.auth: {
                gotoActivity(AuthNameActivity.class);
                break;
            }
            // 消息
            case R.id.msg_center: {
                gotoActivity(MsgActivity.class);
                break;
            }
            // 关于我们
            case R.id.about_us: {
                gotoActivity(AboutUsActivity.class);
                break;
            }
            // 我的推广
            case R.id.my_extend: {
                gotoActivity(ExtendActvity.class);
                break;
            }
            // 登录密码
            case R.id.login_pw: {
                gotoActivity(LoginPwActvity.class);
                break;
            }
            // 交易密码
            case R.id.trade_pw: {
                gotoActivity(TradePwActvity.class);
                break;
            }
            // 修改头像
            case R.id.icon:
            case R.id.icon_ll:
                dophone();
                break;
            // 退出登录
            case R.id.submit: {
                // Logout posts the session cookie as a form field to the logout endpoint, and the
                // reply is handled by LogoutRequest.
                StringBuffer surl =
                    new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.LOG_OUT);
                String registerUrl = surl.toString();
                Map<String, String> mParams = new HashMap<String, String>();
                mParams.put("cookie",
                            user.getCookie());
                
                PostRequest<SmsCodeBean> request =
                    new PostRequest<SmsCodeBean>(registerUrl, null, mParams, new TypeToken<SmsCodeBean>()
                    { }.getType(), new LogoutRequest());
                ((HomeActivity)getActivity()).executeRequest(request);
                
                break;
            }
            default:
                break;
        }
        
    }
    
    /**
     * 选择头像来源：拍照或相册
     */
    public void dophone()
    {
        // The sheet can be dismissed only by picking an item, since both cancel and outside-touch
        // dismissal are disabled.
        new ActionSheetDialog(getActivity()).builder().setTitle("请选择照片").setCancelable(false)
            .setCanceledOnTouchOutside(false).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    // The camera path writes its capture into the cache dir, so it is offered only
                    // when DeviceInfo reports an SD card.
                    if (DeviceInfo.hasSDCard())
                    {
                        // The name is stored in the field so that beginCropWriteArticle can find
                        // the same file after the camera returns.
                        imageName = getImageName();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(FileUtils.getCacheDir(getActivity()), imageName)));
                        // Started on the activity, so the result reaches the activity first under
                        // CAMERA_REQUEST_CODE.
                        getActivity().startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "请插入sd卡", Toast.LENGTH_LONG).show();
                    }
                    
                }
            }).addSheetItem("打开相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    // Crop's picker reports back under Crop.REQUEST_PICK, which onActivityResult
                    // routes into the crop step.
                    Crop.pickImage(getActivity());
                    
                }
            }).show();
        
    }
    
    /**
     * 获取图片的名字
     */
    private String getImageName()
    {
        // A random UUID plus .jpg, so every call gives a distinct name, for example a 36-character
        // UUID followed by the extension.
        return new StringBuffer(UUID.randomUUID().toString()).append(".jpg").toString();
    }
    
    /**
     * 上传图片
     * 
     * @param fileUrl
     */
    private void upLoadImage(String fileUrl)
    {
        File file = new File(fileUrl);
        Log.i("图片地址："+ file.getAbsolutePath());
        // Reports an error and stops if the file is missing, for example if saving the compressed
        // bitmap failed.
        if (!file.exists())
        {
            ToastUtlis.makeTextLong(getActivity(), R.string.not_exists);
            return;
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("cookie", user.getCookie());
        StringBuffer surl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.USER_PHOTO);
        String url = surl.toString();
        // Multipart POST with the image under form field mFile and the session cookie sent as a
        // header; the outcome goes to UpImageCallback.
        OkHttpUtils.post().addFile("mFile", file.getName(), file).url(url)
            .headers(headers).build().execute(new UpImageCallback());
        
    }
    
    /**
     * Handles the upload reply; its progress dialog is created in onBefore and dismissed in
     * onAfter, so both must pair for the dialog to close.
     */
    public class UpImageCallback extends StringCallback
    {
        private MyProgressDialog dialog;
        
        @Override
        public void onBefore(Request request)
        {
            super.onBefore(request);
            dialog = new MyProgressDialog(getActivity());
            dialog.show();
        }
        
        @Override
        public void onAfter()
        {
            super.onAfter();
            dialog.dismissProgress();
        }
        
        
        @Override
        public void inProgress(float progress)
        {
        }
        
        @Override
        public void onError(Request request, Exception e)
        {
            // Covers transport failures only; server-side rejections arrive in onResponse with a
            // non-zero code.
            ToastUtlis.makeTextLong(getActivity(), R.string.icon_head_upload_fail);
        }
        
        @Override
        public void onResponse(String response)
        {
            Log.i("头像上传成功： "+response);
            try
            {
                // The reply is parsed by hand; a missing code, photo or msg key throws
                // JSONException, which is reported as an upload failure.
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                switch (code)
                {
                    case 0:
                        ToastUtlis.makeTextLong(getActivity(), R.string.icon_head_upload_success);
                        String photo = jsonObject.getString("photo");
                        if (!TextUtils.isEmpty(photo))
                        {
                            // Shows the new avatar from the returned URL; unlike the profile
                            // reply, the URL is not saved to the store here.
                            iconIv.setImageUrl(photo, RequestManager.getImageLoader());
                        }
                        break;
                    // Code -4 sends the user to login through the host HomeActivity, with no null
                    // check here, unlike UserInfoRequest.
                    case -4:
                        ((HomeActivity)getActivity()).gotoLoginActivity();
                        break;
                    default:
                        String msg = jsonObject.getString("msg");
                        if (!TextUtils.isEmpty(msg))
                        {
                            ToastUtlis.makeTextLong(getActivity(), msg);
                        }
                        break;
                }
                
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                ToastUtlis.makeTextLong(getActivity(), R.string.icon_head_upload_fail);
            }
        }
    }
    
    /** 
     * 描述：跳转到页面
     * 
     * @param mClass
     */
    private void gotoActivity(Class mClass)
    {
        Intent intent = new Intent(getActivity(), mClass);
        startActivity(intent);
    }
    
    /**
     * 退出请求
     * 
     */
    class LogoutRequest extends ResponseListener<SmsCodeBean>
    {
        /**
         * Created on the first onStart and reused on later starts of the same listener.
         */
        private MyProgressDialog dialog;
        
        @Override
        public void onStart()
        {
            super.onStart();
            if (dialog == null)
            {
                dialog = new MyProgressDialog(getActivity());
            }
            dialog.show();
        }
        
        @Override
        public void onFinish()
        {
            super.onFinish();
            // onFinish assumes onStart already created the dialog.
            dialog.dismissProgress();
        }
        
        @Override
        public void onErrorResponse(VolleyError error)
        {
            super.onErrorResponse(error);
            ToastUtlis.requestFailToast(getActivity(), getString(R.string.loginout_fail));
        }
        
        @Override
        public void onResponse(SmsCodeBean response)
        {
            super.onResponse(response);
            int code = response.getCode();
            switch (code)
            {
                case 0:
                    // The local session is cleared before the broadcast, so any receiver of the
                    // exit message sees a logged-out user.
                    user.clearUserInfo();
                    ToastUtlis.makeTextShort(getActivity(), getString(R.string.exit_login_success));
                    Intent intent = new Intent();
                    // Tells listeners of the com.finance.home action that the user logged out,
                    // through the extra data equal to exit.
                    intent.setAction("com.finance.home");
                    intent.putExtra("data", "exit");
                    getActivity().sendBroadcast(intent);
                    break;
                case -4:
                    ((HomeActivity)getActivity()).gotoLoginActivity();
                    break;
                default:
                    String msg = response.getMsg();
                    if (!TextUtils.isEmpty(msg))
                    {
                        ToastUtlis.makeTextShort(getActivity(), msg);
                    }
                    break;
            }
        }
    }
    
    /** 获取用户信息
     */
    class UserInfoRequest extends ResponseListener<UserInfoBean>
    {
        /**
         * Fetching profile data shows no dialog; the layout's loading view covers the wait
         * instead.
         */
        @Override
        public void onStart()
        {
            super.onStart();
        }
        
        @Override
        public void onFinish()
        {
            super.onFinish();
            // The loading view is hidden on finish, on both success and error.
            loadLl.setVisibility(View.GONE);
        }
        
        @Override
        public void onErrorResponse(VolleyError error)
        {
            super.onErrorResponse(error);
            Log.i("获取用户信息失败："+ error.toString());
            ToastUtlis.requestFailToast(getActivity(), getString(R.string.get_data_fail));
        }
        
        @Override
        public void onResponse(UserInfoBean response)
        {
            super.onResponse(response);
            int code = response.getCode();
            switch (code)
            {
                case 0:
                    isRequestSucced = false;
                    String email = response.getEmail();
                    String mobile = response.getMobile();
                    String idNumber = response.getIdNumber();
                    String photo = response.getPhoto();
                    String realityName = response.getRealityName();
                    // This flag decides below whether the ID number and real name are saved and
                    // the label is set to authenticated.
                    boolean isAuth = response.isIsAuthentication();
                    
                    // Empty fields are not written, so earlier stored values for photo, mobile and
                    // email survive a partial reply.
                    if (!TextUtils.isEmpty(photo))
                    {
                        store.setString("photo", photo);
                        iconIv.setImageUrl(photo, RequestManager.getBitmapImageLoader());
                        
                    }
                    if (!TextUtils.isEmpty(mobile))
                    {
                        store.setString("mobile", mobile);
                    }
                    if (!TextUtils.isEmpty(email))
                    {
                        store.setString("email", email);
                    }
                    if (isAuth)
                    {
                        // Saved only when authenticated; a reply that is not authenticated leaves
                        // any older identityId and realName in the store.
                        store.setString("identityId", idNumber);
                        store.setString("realName", realityName);
                        authTv.setText(getString(R.string.authenticated));
                    }
                    // These two flags are always written on success, so onStart's label and other
                    // screens see the server's current values.
                    store.setBoolean("payPw", response.isHasPayPassword());
                    store.setBoolean("isAuth", isAuth);
                    // The mobile number is masked with Utils.replaceAsterisk using 3 and 3; this
                    // runs even when mobile was empty and not stored.
                    phoneNumTv.setText(Utils.replaceAsterisk(mobile, 3, 3));
                    break;
                case -4:
                    // The null check guards against the fragment being detached before the reply
                    // arrives.
                    if(getActivity() != null){
                        ((HomeActivity)getActivity()).gotoLoginActivity();
                    }
                    
                    break;
                // Other codes are ignored, with no message shown.
                default:
                    break;
            }
        }
    }
}
