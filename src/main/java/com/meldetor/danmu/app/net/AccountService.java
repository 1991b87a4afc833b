/*
 * Singleton client for the user account endpoints: login, registration, password changes, profile
 * updates, verification codes, third-party login and related lookups. Each request method first
 * checks its arguments in a fixed order. The first failed check throws ServiceException with a
 * numeric code and a localized message built from a field label. Only after all checks pass does
 * it build a string-to-string parameter map, call callback.preRequest() and hand the request tag,
 * endpoint and map to the shared NetManager for posting. Results arrive through the callback, not
 * the return value. userLevel is the exception: it only builds an address.
 */
package com.meldetor.danmu.app.net;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.net.base.NetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class AccountService {
    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static AccountService instance;

    private AccountService() {
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot each build an instance.
     */
    public synchronized static AccountService getInstance() {
        if (instance == null) {
            instance = new AccountService();
        }
        return instance;
    }

    /**
     * Endpoint addresses, one per request method below; each method posts to exactly one of them.
     */
    final String Url_Login = "https://app.service.example/user/login";
    final String Url_Reg = "https://app.service.example/user/reg";
    final String Url_UpdatePwd = "https://app.service.example/user/updatePwd";
    final String Url_ResetPwd = "https://app.service.example/user/resetPwd";
    final String Url_SetUserInfo = "https://app.service.example/user/setUserInfo";
    final String Url_SetUserName = "https://app.service.example/user/setUserName";
    final String Url_SetUserIcon = "https://app.service.example/user/setUserIcon";
    final String Url_SetUserSex = "https://app.service.example/user/setUserSex";
    final String Url_SetUserBirth = "https://app.service.example/user/setUserBirth";
    final String Url_SetUserPersonalitySignature = "https://app.service.example/user/setUserPersonalitySignature";
    final String Url_GetCurrentUser = "https://app.service.example/user/getCurrentUser";
    final String Url_sendCode = "https://app.service.example/user/sendCode";
    final String Url_CreateAliOssToken = "https://app.service.example/user/createAliOssToken";
    final String Url_SetDevice = "https://app.service.example/user/setDevice";
    final String Url_PlatformUserLogin = "https://app.service.example/user/platformUserLogin";
    final String Url_GetUserInfo = "https://app.service.example/user/getUserInfo";
    final String Url_BindPhone = "https://app.service.example/user/bindPhone";
    final String Url_GetManageRooms = "https://app.service.example/user/getManageRooms";

    /**
     * Error codes follow the order of the checks: a bad phone gives 1, an empty password 2 and a
     * malformed password 3. Emptiness is tested before format, so an empty password reports the
     * empty-field message rather than a format error. The phone is sent under the key uname, and
     * os is fixed to android.
     */
    public void login(final Context context, @NonNull String requestTag, String phone, String pwd, NetCallback callback) throws ServiceException {
        if (!StringUtil.isPhone(phone))
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "手机号"));
        if (StringUtil.isEmpty(pwd))
            throw new ServiceException(2, context.getResources().getString(R.string.msg_param_is_empty, "密码"));
        if (!StringUtil.isPassword(pwd))
            throw new ServiceException(3, context.getResources().getString(R.string.msg_param_format_is_error, "密码"));

        // A new map is built on each call, so separate requests never share parameters.
        Map<String, String> params = new HashMap<>();
        params.put("uname", phone);
        params.put("pwd", pwd);
        params.put("os", "android");

        // Called only after every check has passed, so a thrown ServiceException leaves the
        // callback untouched.
        callback.preRequest();
        NetManager.getInstance().post(requestTag, Url_Login, params, callback);
    }

    /**
     * Same checks as login, plus a verification code format check with code 4. Unlike login, the
     * phone is sent under the key phone and no os field is added.
     */
    public void reg(final Context context, @NonNull String requestTag, String phone, String pwd, String code, NetCallback callback) throws ServiceException {
        if (!StringUtil.isPhone(phone))
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "手机号"));
        if (StringUtil.isEmpty(pwd))
            throw new ServiceException(2, context.getResources().getString(R.string.msg_param_is_empty, "密码"));
        if (!StringUtil.isPassword(pwd))
            throw new ServiceException(3, context.getResources().getString(R.string.msg_param_format_is_error, "密码"));
        if (!StringUtil.isCode(code))
            throw new ServiceException(4, context.getResources().getString(R.string.msg_param_format_is_error, "验证码"));

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("pwd", pwd);
        params.put("code", code);

        callback.preRequest();
        NetManager.getInstance().post(requestTag, Url_Reg, params, callback);
    }

    /**
     * Checks run in the order phone, old password, new password, with each password tested for
     * emptiness before format, giving codes 1 to 5. For example, a valid old password with an
     * empty new one fails with code 4. The empty cases use msg_param_not_empty rather than the
     * msg_param_is_empty used by login.
     */
    public void updatePwd(final Context context, @NonNull String requestTag, String phone, String oldPwd, String newPwd, NetCallback callback) throws ServiceException {
        if (!StringUtil.isPhone(phone))
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "手机号"));
        if (StringUtil.isEmpty(oldPwd))
            throw new ServiceException(2, context.getResources().getString(R.string.msg_param_not_empty, "旧密码"));
        if (!StringUtil.isPassword(oldPwd))
            throw new ServiceException(3, context.getResources().getString(R.string.msg_param_format_is_error, "旧密码"));
        if (StringUtil.isEmpty(newPwd))
            throw new ServiceException(4, context.getResources().getString(R.string.msg_param_not_empty, "新密码"));
        if (!StringUtil.isPassword(newPwd))
            throw new ServiceException(5, context.getResources().getString(R.string.msg_param_format_is_error, "新密码"));

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("oldpwd", oldPwd);
        params.put("newpwd", newPwd);

        callback.preRequest();
        NetManager.getInstance().post(requestTag, Url_UpdatePwd, params, callback);
    }

    /**
     * Validation, codes and parameter keys match reg exactly; only the endpoint differs.
     */
    public void resetPwd(final Context context, @NonNull String requestTag, String phone, String pwd, String code, NetCallback callback) throws ServiceException {
        if (!StringUtil.isPhone(phone))
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "手机号"));
        if (StringUtil.isEmpty(pwd))
            throw new ServiceException(2, context.getResources().getString(R.string.msg_param_is_empty, "密码"));
        if (!StringUtil.isPassword(pwd))
            throw new ServiceException(3, context.getResources().getString(R.string.msg_param_format_is_error, "密码"));
        if (!StringUtil.isCode(code))
            throw new ServiceException(4, context.getResources().getString(R.string.msg_param_format_is_error, "验证码"));

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("pwd", pwd);
        params.put("code", code);

        callback.preRequest();
        NetManager.getInstance().post(requestTag, Url_ResetPwd, params, callback);
    }

    /**
     * Name, icon and birth must be non-empty (codes 1 to 3). personalitySignature is put into the
     * map unchecked, so it may be null or empty there.
     */
    public void setUserInfo(final Context context, @NonNull String requestTag, String name, String icon, int sex, String birth, String personalitySignature, NetCallback callback) throws ServiceException {
        if (StringUtil.isEmpty(name))
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "昵称"));
        if (StringUtil.isEmpty(icon))
            throw new ServiceException(2, context.getResources().getString(R.string.msg_param_is_empty, "头像地址"));
        if (StringUtil.isEmpty(birth))
            throw new ServiceException(3, context.getResources().getString(R.string.msg_param_is_empty, "生日"));

        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("icon", icon);
        // String.valueOf turns the primitive sex into decimal text, so 0 is sent as 0; an int has
        // no null case.
        params.put("sex", String.valueOf(sex));
        params.put("birth", birth);
        params.put("personalitySignature", personalitySignature);

        callback.preRequest();
        NetManager.getInstance().post(requestTag, Url_SetUserInfo, params, callback);
    }

    /**
     * setUserName, setUserIcon, setUserBirth and setUserPersonalitySignature each require their
     * one value to be non-empty (code 1) and post it as the only parameter.
     */
    public void setUserName(final Context context, @NonNull String requestTag, String name, NetCallback callback) throws ServiceException {
        if (StringUtil.isEmpty(name))
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "用户名称"));

        Map<String, String> params = new HashMap<>();
        params.put("name", name);

        callback.preRequest();
        NetManager.getInstance().post(requestTag, Url_SetUserName, params, callback);
    }

    public void setUserIcon(final Context context, @NonNull String requestTag, String icon, NetCallback callback) throws ServiceException {
        if (StringUtil.isEmpty(icon))
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "头像"));

        Map<String, String> params = new HashMap<>();
        params.put("icon", icon);

        callback.preRequest();
        NetManager.getInstance().post(requestTag, Url_SetUserIcon, params, callback);
    }

    public void setUserSex(final Context context, @NonNull String requestTag, Integer sex, NetCallback callback) throws ServiceException {
        Map<String, String> params = new HashMap<>();
        // Sex has no validation: a null value is sent as -1, and any other value as its decimal
        // text, so 2 becomes 2.
        params.put("sex", sex == null ? "-1" : String.valueOf(sex));

        callback.preRequest();
        NetManager.getInstance().post(requestTag, Url_SetUserSex, params, callback);
    }

    public void setUserBirth(final Context context, @NonNull String requestTag, String birth, NetCallback callback) throws ServiceException {
        if (StringUtil.isEmpty(birth))
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "生日"));

        Map<String, String> params = new HashMap<>();
        params.put("birth", birth);

        callback.preRequest();
        NetManager.getInstance().post(requestTag, Url_SetUserBirth, params, callback);
    }

    public void setUserPersonalitySignature(final Context context, @NonNull String requestTag, String personalitySignature, NetCallback callback) throws ServiceException {
        if (StringUtil.isEmpty(personalitySignature))
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "个人签名"));

        Map<String, String> params = new HashMap<>();
        params.put("personalitySignature", personalitySignature);

        callback.preRequest();
        NetManager.getInstance().post(requestTag, Url_SetUserPersonalitySignature, params, callback);
    }

    public void getCurrentUser(final Context context, @NonNull String requestTag, NetCallback callback) throws ServiceException {
        // No parameters are needed, but an empty map is still posted.
        HashMap<String, String> params = new HashMap<>();

        callback.preRequest();
        NetManager.getInstance().post(requestTag, Url_GetCurrentUser, params, callback);
    }

    /**
     * Unlike login, emptiness is checked before the phone format, so an empty phone yields code 1
     * and a malformed one code 2.
     */
    public void sendCode(final Context context, @NonNull String requestTag, String phone, NetCallback callback) throws ServiceException {
        if (StringUtil.isEmpty(phone))
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_is_empty, "手机号"));
        if (!StringUtil.isPhone(phone))
            throw new ServiceException(2, context.getResources().getString(R.string.msg_param_format_is_error, "手机号"));

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);

        callback.preRequest();
        NetManager.getInstance().post(requestTag, Url_sendCode, params, callback);
    }

    public void createAliOssToken(final Context context, @NonNull String requestTag, NetCallback callback) throws ServiceException {
        HashMap<String, String> params = new HashMap<>();

        callback.preRequest();
        NetManager.getInstance().post(requestTag, Url_CreateAliOssToken, params, callback);
    }

    /**
     * The device value is posted as given with no check, and may be null.
     */
    public void setDevice(final Context context, @NonNull String requestTag, String device, NetCallback callback) throws ServiceException {
        Map<String, String> params = new HashMap<>();
        params.put("device", device);

        callback.preRequest();
        NetManager.getInstance().post(requestTag, Url_SetDevice, params, callback);
    }

    /**
     * Only accountId and platform are required (codes 1 and 2). Name and icon are sent as given, a
     * null sex becomes -1 as in setUserSex, and os is fixed to android as in login.
     */
    public void platformUserLogin(final Context context, @NonNull String requestTag, String accountId, String platform, String name, String icon, Integer sex, NetCallback callback) throws ServiceException {
        if (StringUtil.isEmpty(accountId))
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_not_empty, "唯一ID"));
        if (StringUtil.isEmpty(platform))
            throw new ServiceException(2, context.getResources().getString(R.string.msg_param_not_empty, "三方平台"));
        Integer sex_ = sex == null ? -1 : sex;

        Map<String, String> params = new HashMap<>();
        params.put("accountid", accountId);
        params.put("platform", platform);
        params.put("name", name);
        params.put("icon", icon);
        params.put("sex", String.valueOf(sex_));
        params.put("os", "android");
        callback.preRequest();
        NetManager.getInstance().post(requestTag, Url_PlatformUserLogin, params, callback);
    }

    /**
     * Requires a non-empty uid (code 1) and posts it as the only parameter.
     */
    public void getUserInfo(final Context context, @NonNull String requestTag, String uid, NetCallback callback) throws ServiceException {
        if (StringUtil.isEmpty(uid))
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_not_empty, "uid"));

        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);

        callback.preRequest();
        NetManager.getInstance().post(requestTag, Url_GetUserInfo, params, callback);
    }

    /**
     * Only emptiness is checked here, in the order phone, code, password, with codes 1 to 3.
     * Unlike reg, no phone, code or password format rule is applied.
     */
    public void bindPhone(final Context context, @NonNull String requestTag, String phone, String code, String pwd, NetCallback callback) throws ServiceException {
        if (StringUtil.isEmpty(phone))
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_not_empty, "手机号"));
        if (StringUtil.isEmpty(code))
            throw new ServiceException(2, context.getResources().getString(R.string.msg_param_not_empty, "验证码"));
        if (StringUtil.isEmpty(pwd))
            throw new ServiceException(3, context.getResources().getString(R.string.msg_param_not_empty, "密码"));

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("pwd", pwd);

        callback.preRequest();
        NetManager.getInstance().post(requestTag, Url_BindPhone, params, callback);
    }

    /**
     * Like getCurrentUser, posts an empty parameter map.
     */
    public void getManageRooms(final Context context, @NonNull String requestTag, NetCallback callback) throws ServiceException {
        HashMap<String, String> params = new HashMap<>();

        callback.preRequest();
        NetManager.getInstance().post(requestTag, Url_GetManageRooms, params, callback);
    }

    /**
     * Level page address, read only by userLevel and, unlike the endpoints above, private.
     */
    private final String Url_uplevel = "https://app.service.example/info/level";

    /**
     * Builds the level address by appending uid as the query value, with no request and no
     * validation, so the declared ServiceException is never thrown. For uid 42 the result is the
     * level address followed by ?uid=42.
     */
    public String userLevel(String uid) throws ServiceException {
        return Url_uplevel + "?uid=" + uid;
    }

}
