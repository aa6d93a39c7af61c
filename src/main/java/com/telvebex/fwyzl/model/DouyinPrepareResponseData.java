/*
 * Holds the certificate list and the verify token from a prepare response.
 */
package com.telvebex.fwyzl.model;

import java.util.List;

public class DouyinPrepareResponseData {

    /** 结果信息 */
    public List<DouyinCertificate> certificates;

    /** 校验token,核销请求携带*/
    public String verify_token;
}
