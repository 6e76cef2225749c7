// Stand-in for the BOC open-platform SDK: the base of the platform's answers.
package com.boc.bocop.sdk.api.bean;

public class ResponseBean {
}
