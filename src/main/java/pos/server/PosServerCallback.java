package pos.server;

import com.telvebex.core.domain.waiter.WaitingConfirmDesk;
import com.telvebex.fwyzl.model.WaiterLoginResp;

import java.util.List;

import app.server.StoreInfo;

/**
 * POS 与 Server 回调接口
 */
public interface PosServerCallback {

    /**
     * 检查Server连接状态 回调
     *
     * @param isConnected 是否已连接
     * @param redisIp     读取的Redis地址
     * @param redisPort   访问Redis的端口
     * @param serverId    服务器ID
     * @param node        服务器信息
     */
    void checkServerStatusCallback(boolean isConnected, String redisIp, String redisPort, String serverId, StoreInfo node);

    /**
     * 连接到Server端 回调
     *
     * @param isSuccess 是否连接成功
     * @param ip        Server端IP地址
     * @param port      Server端的端口号
     * @param serverId  Server端的服务器ID
     */
    void connectToClientCallback(boolean isSuccess, String ip, String port, String serverId, String msg);

    /**
     * 获取需要确定的餐桌列表 回调
     *
     * @param connectSuccess 是否连接成功
     * @param status         请求的结果
     * @param isFinished     数据是否已经完结
     * @param deskList       等待确认的餐桌列表
     */
    void getUnConfirmDeskListCallback(boolean connectSuccess, String status, boolean isFinished, List<WaitingConfirmDesk> deskList);


    /**
     * 用户端 Saas登录 回调
     */
    void saasLoginCallback(boolean isSuccess, String msg, int status, WaiterLoginResp data);


}
