package com.jaldevo.library.ui.data;

/**
 * 支付地址提交表单（BaseApi.submitForm）的应答；调用方只看是否有应答体。
 */
public class ResultData {
}
