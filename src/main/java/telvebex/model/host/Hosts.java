/*
 * Gathers host names as string constants. They include paired test and production hosts for
 * several services, and three hosts with no test counterpart.
 */
package telvebex.model.host;

public class Hosts {

    /**
     * Values are bare host names with no scheme, port or path.
     */
    public static final String Host_51Pos = "www.storefront.example";
    public static final String Host_Posbar_Test = "test.counter.example";
    public static final String Host_Posbar = "www.counter.example";

    public static final String Host_Master_Svr_Posbar_Test = "mastertest.counter.example";
    public static final String Host_Master_Svr_Posbar = "master.counter.example";

    public static final String Host_Master_Svr_51POS_Test = "mastertest.storefront.example";
    public static final String Host_Master_Svr_51POS = "master.storefront.example";

    public static final String Host_Pay51Pos = "pay.storefront.example";
    public static final String Host_PayTest51Pos = "paytest.storefront.example";
    //外卖服务
    public static final String Host_WaiMai_Posbar = "waimai.counter.example";
    public static final String Host_TaxPos = "www.invoice.example";
}
