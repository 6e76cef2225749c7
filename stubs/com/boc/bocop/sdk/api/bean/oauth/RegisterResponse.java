// Stand-in for the BOC open-platform SDK: the answer to a completed registration (never given by the
// stand-in).
package com.boc.bocop.sdk.api.bean.oauth;

import com.boc.bocop.sdk.api.bean.ResponseBean;

public class RegisterResponse extends ResponseBean {
}
