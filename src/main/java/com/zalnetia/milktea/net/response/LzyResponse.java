/*
 * Generic response envelope holding an error code, its message and a typed payload; toString puts
 * each on its own indented line for logging.
 */
package com.zalnetia.milktea.net.response;

import java.io.Serializable;

public class LzyResponse<T> implements Serializable {
    private static final long serialVersionUID = 5213230387175987834L;

    public int code;   //错误码
    public String msg;   //错误描述
    public T data;     //数据

    @Override
    public String toString() {
        return "LzyResponse{" +
                "\n\tcode=" + code +
                "\n\tmsg='" + msg + '\'' +
                "\n\tdata=" + data +
                "\n}";
    }
}
