/*
 * Checks login input and turns server status codes into user feedback. loginValidate toasts the
 * first failing rule. ifError reads a StatusModel, shows a re-login dialog for session codes 1001
 * and 1002, toasts the server's description for other nonzero codes, and returns whether the
 * caller should treat the response as failed. errorInfoMap maps codes to messages and is rebuilt
 * by initErrorInfoMap when it is null or empty.
 */
package com.rensavel.vip.util;

import android.content.Context;
import android.text.TextUtils;

import com.rensavel.vip.R;
import com.rensavel.vip.activity.BaseActivity;
import com.rensavel.vip.model.StatusModel;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证常用参数
 */
@SuppressWarnings("serial")
public class ExceptionToastTools {
    /**
     * Public and mutable, so any caller can replace or clear it; ifError refills it only when it
     * is null or empty.
     */
    public static Map<String, String> errorInfoMap = new HashMap<String, String>() {
        {
            put("1", "没有此接口");
            put("2", "数据校验失败");
            put("3", "参数格式错误");
            put("4", "接口错误");
            put("5", "权限验证失败");
            put("6", "无此帐号");
            put("7", "密码错误");
            put("8", "支付密码错误");
            put("9", "无此商家");
            put("10", "请输入付款金额");
            put("11", "请输入消费次数");
            put("12", "消费类型错误");
            put("13", "没有此订单");
            put("601", "卡号验证错误");
            put("602", "无此会员");
            put("1001", "您的登陆授权已过期,请您重新登录");
            put("1002", "您的登陆授权已过期,请您重新登录");
        }
    };

    /**
     * Checks run in order and stop at the first failure: empty name, empty password, name length 4
     * to 18, then password length 6 to 18; e.g. name "abc" with password "secret1" fails the name
     * length rule, and name "abcd" with password "12345" fails the password rule.
     */
    public static boolean loginValidate(String name, String pwd, Context context) {
        String errorMsgString = "";
        // 参数校验完成标志
        boolean result = false;
        // 登陆参数为空校验
        if (TextUtils.isEmpty(name)) {
            errorMsgString = context.getString(R.string.exception_no_account);
        } else if (TextUtils.isEmpty(pwd)) {
            errorMsgString = context.getString(R.string.exception_no_pwd);
        } else {
            if (!(name.length() >= 4 && name.length() <= 18)) {
                errorMsgString = context
                        .getString(R.string.exception_account_len_warn);
            } else if (!(pwd.length() >= 6 && pwd.length() <= 18)) {
                errorMsgString = context
                        .getString(R.string.exception_pwd_len_warn);
            } else {
                result = true;
            }
        }

        // Only the first failing message is shown; success shows nothing.
        if (!result) {
            Tools.toastStr(context, errorMsgString);
        }
        return result;
    }

    public static void initErrorInfoMap() {
        // Its 1001 and 1002 messages differ from those in the field initializer.
        errorInfoMap = new HashMap<String, String>() {
            {
                put("1", "没有此接口");
                put("2", "数据校验失败");
                put("3", "参数格式错误");
                put("4", "接口错误");
                put("5", "权限验证失败");
                put("6", "无此帐号");
                put("7", "密码错误");
                put("8", "支付密码错误");
                put("9", "无此商家");
                put("10", "请输入付款金额");
                put("11", "请输入消费次数");
                put("12", "消费类型错误");
                put("13", "没有此订单");
                put("601", "卡号验证错误");
                put("602", "无此会员");
                put("1001", "Session已过期,请重新登录");
                put("1002", "无此Session记录,请重新登录");
            }
        };
    }

    public static boolean ifError(StatusModel status, Context context) {
        boolean result = true;
        // A missing status or an empty code counts as an error, so callers get true.
        if (status == null || TextUtils.isEmpty(status.getError_code())) {
            return result;
        }
        if (errorInfoMap == null || errorInfoMap.size() == 0) {
            initErrorInfoMap();
        }
        // Any code other than "0", whether listed in the map or not, is treated as an error.
        if (!"0".equals(status.getError_code())) {// 0:没有错误,消除异常
            String errorMessage = "";
            if (errorInfoMap.containsKey(status.getError_code())) {
                errorMessage = errorInfoMap.get(status.getError_code());
            }
            if ("1001".equals(status.getError_code())
                    || "1002".equals(status.getError_code())) {// session过期
                // The dialog needs context to be a BaseActivity, because its fragment manager is
                // taken by cast; request code 1002 identifies this dialog's button callbacks, and
                // it cannot be cancelled, so the user must pick a button.
                SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment
                        .createBuilder(context,
                                ((BaseActivity) context)
                                        .getSupportFragmentManager());
                builder.setTitle("提示").setMessage("登陆状态已过期,是否重新登录？")
                        .setPositiveButtonText(R.string.button_ok)
                        .setNegativeButtonText(R.string.button_logout)
                        .setRequestCode(1002).setTag("custom-tag")
                        .setCancelable(false).show();
            } else {
                // Other codes show the server's error_desc, not the text from errorInfoMap.
                Tools.toastStr(context, status.getError_desc());// 文字内容取消，统一都弹
            }
        } else {
            // Only code "0" makes this return false.
            result = false;
        }

        return result;
    }
}
