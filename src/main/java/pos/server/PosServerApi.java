package pos.server;

import app.version.BasePresenter;

/**
 * POS 与 Server 交互接口
 */
public interface PosServerApi extends BasePresenter {

    /**
     * 检查服务的连接性
     *
     * @param serverNo       餐厅或组织编号
     * @param onlyInsideAddr 是否只是用内网
     * @param insideAddr     内网地址
     * @param outsideAddr    外网地址
     * @param posNo          POS终端号
     */
    void checkServerStatus(String serverNo, boolean onlyInsideAddr, String insideAddr, String outsideAddr, String posNo);

    /**
     * 连接到指定的Server端
     *
     * @param serverNo       餐厅号
     * @param onlyInsideAddr 只用内网连接
     * @param insideAddr     内网地址
     * @param outsideAddr    外网地址
     * @param posNo          POS终端号
     * @param dogNo          加密狗编号
     */
    void connectToClient(String serverNo, boolean onlyInsideAddr, String insideAddr, String outsideAddr, String posNo, String dogNo);

    /**
     * 获取待确定人数的餐桌列表
     *
     * @param serverNo    餐厅编号
     * @param posNo       POS终端编号
     * @param departmCode 部门编号
     */
    void getUnConfirmDeskList(String serverNo, String posNo, String departmCode);

    /**
     * Same signature as the BasePresenter method, restated so it is listed with the server calls.
     * The request methods here all return void, so none of them reports a result through its
     * return value.
     */
    @Override
    void onDestroy();

    /**
     * 用户端Saas接口登录
     *
     * @param phone       电话号码
     * @param code        验证码
     * @param departmCode 部门编号
     * @param posId       终端编号
     */
    void saasLogin(String phone, String code, String departmCode, int posId);
}
