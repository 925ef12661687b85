/*
 * Stores key-value data in SharedPreferences through App's application context, using two named
 * files. The "user_file" holds the signed-in user's profile, and the "setting_file" holds
 * settings. savePreference and getPreference pick the SharedPreferences method from the runtime
 * type of the value or default they are given. loadUserData and saveUserData map each UserData
 * field to a fixed key in the user file. Clearing the user file goes through a server logout, and
 * it is cleared only after the server answers with success or with a single specific error code.
 */
package com.pelvevia.tdd.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvevia.tdd.App;
import com.pelvevia.tdd.data.UserData;
import com.pelvevia.tdd.ui.LoginActivity;
import com.pelvevia.tdd.util.http.ApiCallback;
import com.pelvevia.tdd.util.http.ApiRequest;
import com.pelvevia.tdd.util.http.GetRequest;

/**
 * 用来存储一些简单的信息
 * 注意不要存储太大的对象
 *
 */
public class Prefs {

    /**
     * Each default fixes both the getter used and the value returned when the key is missing, so
     * it must match the type saveUserData wrote. For example, "sex" is stored as an Integer and
     * read back with the Integer default 1. "score" is a String and falls back to "0".
     */
    public static UserData loadUserData() {
        UserData userData = new UserData();
        userData.setPromoterNo((String) Prefs.getUserValue("promoterNo", ""));
        userData.setPhone((String) Prefs.getUserValue("phone", ""));
        userData.setName((String) Prefs.getUserValue("name", ""));
        userData.setAvatar((String) Prefs.getUserValue("avatar", ""));
        userData.setSex((Integer) Prefs.getUserValue("sex", 1));
        userData.setAreaCode((String) Prefs.getUserValue("areaCode", ""));
        userData.setAddress((String) Prefs.getUserValue("address", ""));
        userData.setIntroducer((String) Prefs.getUserValue("introducer", ""));
        userData.setIntroducerId((String) Prefs.getUserValue("introducerId", ""));
        userData.setToken((String) Prefs.getUserValue("token", ""));
        userData.setPromoterId((String) Prefs.getUserValue("promoterId", ""));
        userData.setLevel((Integer) Prefs.getUserValue("level", 0));
        userData.setNextLevel((Integer) Prefs.getUserValue("nextLevel", 0));
        userData.setScore((String) Prefs.getUserValue("score", "0"));
        userData.setNeedScore((Integer) Prefs.getUserValue("needScore", 0));
        userData.setIntroducerNo((String) Prefs.getUserValue("introducerNo", ""));
        userData.setBindWechat((Boolean) Prefs.getUserValue("isBindWechat", false));
        userData.setBindMobile((Boolean) Prefs.getUserValue("isBindMobile", false));
        userData.setExp((String) Prefs.getUserValue("exp", ""));
        userData.setNeedExp((String) Prefs.getUserValue("needExp", ""));
        userData.setIsVerfy((Integer) Prefs.getUserValue("isVerfy", 0));
        userData.setStatus((String) Prefs.getUserValue("status", ""));
        userData.setRob((Boolean) Prefs.getUserValue("rob", false));
        userData.setWechatNickname((String) Prefs.getUserValue("wechatNickname", ""));
        userData.setForceUpdateAddress((Boolean) Prefs.getUserValue("forceUpdateAddress", false));
        return userData;
    }

    /**
     * For "user_file" nothing is cleared here; clearing waits for the logout callback. Any other
     * file name is cleared at once, with apply writing it to disk in the background.
     */
    public static void clearPreferences(Context context, String name, boolean withDialog) {
        if (TextUtils.equals("user_file", name)) {
            logoutOnServer(context, withDialog);
        } else {
            SharedPreferences preferences = App.getInstance().getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.apply();
        }
    }

    /**
     * When withDialog is true, context must be able to host a dialog, such as an Activity. The
     * dialog is always created but shown only on request, which is why onFinish checks isShowing()
     * before dismissing. With an empty token nothing is sent, so the user file keeps its contents
     * and the dialog goes at once.
     */
    private static void logoutOnServer(Context context, boolean withDialog) {
        final ProgressDialog dialog = new ProgressDialog(context);
        if (withDialog) {
            dialog.setMessage("退出登录中...");
            dialog.setCancelable(false);
            dialog.show();
        }

        // An empty token means no session to end on the server, so no logout request is made.
        String token = (String) Prefs.getUserValue("token", "");
        if (!TextUtils.isEmpty(token)) {
            String params = ApiRequest.buildParams(null, App.getInstance());

            ApiCallback<String> callback = new ApiCallback<String>(App.getInstance()) {

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                protected void onSuccess(String methodTag, String data) {
                    super.onSuccess(methodTag, data);
                    SharedPreferences preferences = App.getInstance().getApplicationContext().getSharedPreferences("user_file", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.clear();
                    editor.apply();
                    if (App.needLogin) {
                        Intent intent = new Intent(App.getInstance(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        App.getInstance().startActivity(intent);
                    }
                }

                @Override
                protected void onError(String errMessage, String errCode) {
                    // Every error shows a toast through the caller's context. Only errCode
                    // "200001" also clears the user file and goes to login; any other code leaves
                    // the stored user data as it was.
                    Toast.makeText(context, errMessage, Toast.LENGTH_SHORT).show();
                    if (TextUtils.equals(errCode, "200001")) {
                        SharedPreferences preferences = App.getInstance().getApplicationContext().getSharedPreferences("user_file", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.clear();
                        editor.apply();
                        if (App.needLogin) {
                            Intent intent = new Intent(App.getInstance(), LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            App.getInstance().startActivity(intent);
                        }
                    }
                }
            };

            // The logout request is sent through GetRequest under the tag "logout_request".
            ApiRequest mPostRequest = new ApiRequest("https://api.shop.example/api/v1/promoter/logout", params, callback);
            GetRequest.send(App.getInstance(), mPostRequest, "logout_request");
        } else {
            dialog.dismiss();
        }
    }

    /**
     * The token is written only when it is non-empty, so saving a profile without a token keeps
     * the stored one. Any other null field removes its key. For example, a null phone is removed,
     * and loadUserData then returns "" for it.
     */
    public static void saveUserData(UserData userData) {
        Prefs.saveUserValue("promoterNo", userData.getPromoterNo());
        Prefs.saveUserValue("phone", userData.getPhone());
        Prefs.saveUserValue("name", userData.getName());
        Prefs.saveUserValue("avatar", userData.getAvatar());
        Prefs.saveUserValue("sex", userData.getSex());
        Prefs.saveUserValue("areaCode", userData.getAreaCode());
        Prefs.saveUserValue("address", userData.getAddress());
        Prefs.saveUserValue("introducer", userData.getIntroducer());
        Prefs.saveUserValue("introducerId", userData.getIntroducerId());
        if (!TextUtils.isEmpty(userData.getToken())) {
            Prefs.saveUserValue("token", userData.getToken());
        }
        Prefs.saveUserValue("promoterId", userData.getPromoterId());
        Prefs.saveUserValue("level", userData.getLevel());
        Prefs.saveUserValue("nextLevel", userData.getNextLevel());
        Prefs.saveUserValue("score", userData.getScore());
        Prefs.saveUserValue("needScore", userData.getNeedScore());
        Prefs.saveUserValue("introducerNo", userData.getIntroducerNo());
        Prefs.saveUserValue("isBindWechat", userData.isBindWechat());
        Prefs.saveUserValue("isBindMobile", userData.isBindMobile());
        Prefs.saveUserValue("exp", userData.getExp());
        Prefs.saveUserValue("needExp", userData.getNeedExp());
        Prefs.saveUserValue("isVerfy", userData.getIsVerfy());
        Prefs.saveUserValue("status", userData.getStatus());
        Prefs.saveUserValue("rob", userData.isRob());
        Prefs.saveUserValue("wechatNickname", userData.getWechatNickname());
        Prefs.saveUserValue("forceUpdateAddress", userData.isForceUpdateAddress());
    }

    /**
     * Same as savePreference with the file fixed to "user_file".
     */
    public static void saveUserValue(String key, Object object) {
        savePreference("user_file", key, object);
    }

    /**
     * The first argument names the preferences file, and the second is the entry key within it.
     * Any type other than the five handled is stored as its toString() text; for example, a Double
     * 1.5 becomes the String "1.5" and must be read back with a String default. A null value removes
     * the entry, so reading it back gives the default.
     */
    public static void savePreference(String fileName, String key, Object object) {
        // Uses App's application context whatever the caller's context is. apply commits the edit
        // in memory at once and writes it to disk in the background.
        final SharedPreferences preferences = App.getInstance().getApplicationContext()
                .getSharedPreferences(fileName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    public static Object getUserValue(String key, Object object) {
        return getPreference("user_file", key, object);
    }

    /**
     * The default's runtime type selects the getter. A null default, or any type other than
     * String, Integer, Boolean, Float or Long, returns null without reading. So a Double default
     * returns null even for a key that is present, and a value stored by toString() must be read
     * with a String default.
     */
    public static Object getPreference(String fileName, String key, Object object) {
        final SharedPreferences preferences = App.getInstance().getApplicationContext()
                .getSharedPreferences(fileName, Context.MODE_PRIVATE);

        if (object instanceof String) {
            return preferences.getString(key, (String) object);
        } else if (object instanceof Integer) {
            return preferences.getInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            return preferences.getFloat(key, (Float) object);
        } else if (object instanceof Long) {
            return preferences.getLong(key, (Long) object);
        } else {
            return null;
        }
    }

    /**
     * Same as savePreference with the file fixed to "setting_file".
     */
    public static void saveSettingValue(String key, Object object) {
        savePreference("setting_file", key, object);
    }

    /**
     * Same as getPreference on "setting_file", with the same type rules for the default.
     */
    public static Object getSettingValue(String key, Object object) {
        return getPreference("setting_file", key, object);
    }

}
