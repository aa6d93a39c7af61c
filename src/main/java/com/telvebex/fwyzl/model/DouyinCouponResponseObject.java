package com.telvebex.fwyzl.model;

/**
 * A missing base counts as expired auth, the same as gateway_code 200104.
 */
public class DouyinCouponResponseObject {

    /** 请求 auth 标识过期的错误码 */
    private static final int GATEWAY_CODE = 200104;

    /** 结果码相关信息 */
    public DouyinBaseInfo base;

    /**
     * 授权信息是否过期
     * @return true 过期，false 未过期
     */
    public boolean isAuthExpired(){
        if(base == null){
            return true;
        }
        return (base != null) && (base.gateway_code == GATEWAY_CODE);
    }
}
