/*
 * Response without a payload; toLzyResponse copies code and msg into a raw LzyResponse and leaves
 * its data null.
 */
package com.zalnetia.milktea.net.response;

import java.io.Serializable;

public class SimpleResponse implements Serializable {
  private static final long serialVersionUID = -1477609349345966116L;

  public int code;   //错误码
  public String msg;   //错误描述

  // 转换为LzyResponse
  public LzyResponse toLzyResponse() {
    LzyResponse lzyResponse = new LzyResponse();
    lzyResponse.code = this.code;
    lzyResponse.msg = this.msg;
    return lzyResponse;
  }
}
