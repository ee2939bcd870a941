/*
 * Maps each numeric reply code to a fixed message; callers compare a reply's code with code(), as
 * ActivityRegistry.checkUpdate does with SUCCESS.
 */
package com.zalnetia.milktea.model.constant;

/**
 * Result codes of the web service replies ({@code LzyResponse.code}), with their messages.
 */
public enum ResultCode {
    /**
     * The leading digit groups the codes: 1 for success, then 1xxxx parameter, 2xxxx user, 4xxxx
     * system and 5xxxx data errors.
     */
    SUCCESS(1, "成功"),
    PARAM_IS_INVALID(10001, "参数无效"),
    PARAM_VERIFICATION_CODE_EXPIRED(10002, "验证码已过期"),
    PARAM_VERIFICATION_CODE_INVALID(10003, "验证码错误"),
    USER_LOGIN_ERROR(20001, "账号不存在或密码错误"),
    USER_NOT_EXIST(20002, "用户不存在"),
    USER_HAS_EXISTED(20003, "该手机号已注册"),
    USER_NICK_NAME_HAS_EXISTED(20004, "昵称已被使用"),
    USER_TOKEN_INVALID(20005, "登录信息已失效"),
    SYSTEM_INNER_ERROR(40001, "系统繁忙，请稍后重试"),
    RESULE_DATA_NONE(50001, "数据未找到");

    /**
     * code() returns this Integer; compared with an int it is unboxed.
     */
    private final Integer code;
    private final String message;

    ResultCode(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public Integer code() {
        return code;
    }

    public String message() {
        return message;
    }
}
