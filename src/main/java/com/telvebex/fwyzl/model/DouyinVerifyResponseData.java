/*
 * Holds the list of per-certificate results from a verify response.
 */
package com.telvebex.fwyzl.model;

import java.util.List;

public class DouyinVerifyResponseData {

    /** 结果信息 */
    public List<DouyinVerifyResults> verify_results;
}
