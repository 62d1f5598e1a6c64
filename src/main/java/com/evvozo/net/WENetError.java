/*
 * Maps each numeric error code the server returns to a string resource and shows that text as a
 * toast. fromId turns a raw code into a constant by scanning the constants in declaration order,
 * and returns null for a code that none of them carries. showErrorToast skips null, so an unknown
 * code shows nothing. isEqual compares a raw code with one constant without a lookup.
 */
package com.evvozo.net;

import com.evvozo.angleclass.R;
import com.evvozo.util.ToastUtil;

/**
 * 通知请求中遇到的错误码以提示
 */
public enum WENetError {
    // 本地请求就错误
    /**
     * 本地发送指令错误
     */
    CSC_SEND_ERROR(-1, R.string.CSC_SEND_ERROR),
    /**
     * 请求成功
     */
    CSC_SUCCESS(1, R.string.CSC_SUCCESS),
    // 服务器通用错误
    /**
     * 服务器内部错误
     */
    S_SERVER_ERROR(2, R.string.S_SERVER_ERROR),
    /**
     * token错误
     */
    S_TOKEN_ERROR(3, R.string.S_TOKEN_ERROR),
    /**
     * 功能未开放
     */
    S_NOT_IMPLEMENT(10, R.string.S_NOT_IMPLEMENT),
    /**
     * 参数内容非法
     */
    S_ARGS_ERROR(11, R.string.S_ARGS_ERROR),
    /**
     * 手机号已被注册
     */
    S_PHONE_EXIST(12, R.string.S_PHONE_EXIST),
    /**
     * 验证码错误
     */
    S_PHV_CODE_ERROR(13, R.string.S_PHV_CODE_ERROR),
    // 人相关的错误
    /**
     * 用户不存在
     */
    S_USER_NOT_EXIST(10001, R.string.S_USER_NOT_EXIST),
    /**
     * 密码错误
     */
    S_PASSWORD_ERROR(10002, R.string.S_PASSWORD_ERROR),
    /**
     * 课程不存在
     */
    S_CLASS_NOT_EXIST(10003, R.string.S_CLASS_NOT_EXIST),
    /**
     * 注册容联错误
     */
    S_RLU_SDK_ERROR(10004, R.string.S_RLU_SDK_ERROR),
    /**
     * 不是同一个用户
     */
    S_USER_ERROR(10005, R.string.S_USER_ERROR),
    /**
     * 课程状态错误
     */
    S_CLASS_STATUS_ERROR(10006, R.string.S_CLASS_STATUS_ERROR),
    /**
     * 用户身份错误
     */
    S_USER_ROLE_ERROR(10007, R.string.S_USER_ROLE_ERROR),
    /**
     * 用户已经提交
     */
    S_USER_ALREADY_SUBMIT(10008, R.string.S_USER_ALREADY_SUBMIT),
    /**
     * 用户还未提交
     */
    S_USER_NOT_SUBMIT(10009, R.string.S_USER_NOT_SUBMIT),
    // 课堂、课堂时间相关
    /**
     * 角币不足
     */
    S_USER_WBEAN_NOT_ENOUGH(20001, R.string.S_USER_WBEAN_NOT_ENOUGH),
    /**
     * 触打券已使用
     */
    S_USER_INVITE_USED(20002, R.string.S_USER_INVITE_USED),
    /**
     * 触打券不存在
     */
    S_USER_INVITE_NOT_EXIST(20003, R.string.S_USER_INVITE_NOT_EXIST),
    // IM 错误
    /**
     * 非预定不可评论
     */
    S_CLASS_COMMENT_ONLY(10100, R.string.S_CLASS_COMMENT_ONLY),
    /**
     * 无效的消息ID
     */
    S_NO_SUCH_MSG(30001, R.string.S_NO_SUCH_MSG),
    /**
     * 没有更多的提问了,即所有的问题都没有回答
     */
    S_NO_MORE_QUESTION(30002, R.string.S_NO_MORE_QUESTION),
    // 问答
    /**
     * 课程没在正常状态
     */
    S_QUESTI_INVITE_ERROR_1(40001, R.string.S_QUESTI_INVITE_ERROR_1),
    /**
     * 不存在的提问
     */
    S_NO_QUESTION(40002, R.string.S_NO_QUESTION),
    /**
     * 该用户没有回答过
     */
    S_NO_ANSWER(40003, R.string.S_NO_ANSWER),;
    /**
     * TAG 标记
     */
    public static final String TAG = WENetError.class.getSimpleName();
    /**
     * 服务器返回的错误吗
     */
    private final int errorCode;
    /**
     * 错误码对应的信息定义
     */
    private final int errorMsg;

    /**
     * 根据错误码定义错误信息
     *
     * @param errorCode
     * @param errorMsg
     */
    WENetError(int errorCode, int errorMsg) {
        // Codes are unique across all constants, and fromId relies on that to return a single
        // match.
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * 错误码
     *
     * @return 返回错误码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 错误信息
     *
     * @return 返回错误信息
     */
    public int getErrorMsg() {
        // Returns a string resource id, not the text itself; it has to be resolved through a
        // Context or handed to ToastUtil.
        return errorMsg;
    }

    /**
     * 弹出错误对应的提示信息
     *
     * @param weNetError 错误码定义
     */
    public static void showErrorToast(WENetError weNetError) {
        // The guard lets a caller pass the result of fromId straight in: for an unmatched code
        // such as 99, no toast is shown.
        if (weNetError != null) {
            ToastUtil.showMessage(weNetError.errorMsg);
        }
    }

    public boolean isEqual(int id) {
        return id == this.errorCode;
    }

    /**
     * 根据服务端定义的错误码定义，进行触发错误信息反馈
     *
     * @param id 服务其返回的错误码
     * @return 返回相应的错误码信息
     */
    public static WENetError fromId(int id) {
        // values() yields a fresh array on every call, so each lookup is a linear scan over the 26
        // constants. fromId(1) returns CSC_SUCCESS, so a success code also resolves to a constant.
        WENetError[] values = values();
        for (WENetError stat : values) {
            if (stat.errorCode == id) return stat;
        }
        // Reached for any code that is not listed, for example 0 or 10010.
        return null;
    }
}
