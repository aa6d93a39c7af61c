/*
 * Builds a store description from a server reply. The dog number, server version and app serial id
 * come from attributes of the ParaList element, and the database version is the text of
 * ReturnValue. parseStoreInfo does all of this in one pass, and the setters let callers build or
 * adjust an instance by hand.
 */
package app.server;

import app.util2.XmlHelper;

/*
** 门店信息
*/
public class StoreInfo
{
    private String dogNo;
    private String serverVer;
    private String dbVer;
    private String appSerialId;

    public StoreInfo()
    {
    }

    public static StoreInfo parseStoreInfo(String xmlStr)
    {
        StoreInfo storeInfo = new StoreInfo();
        XmlHelper xmlHelper = new XmlHelper();
        // init gets the text alone here, without the encoding argument that
        // ServerResult.parseResult passes.
        xmlHelper.init(xmlStr);
        String dogNo = xmlHelper.getNodeAttrValByXPath("/ServerResult/ParaList", "ServerDogNo");
        String serverVer = xmlHelper.getNodeAttrValByXPath("/ServerResult/ParaList", "ServerVer");
        String appSerialId = xmlHelper.getNodeAttrValByXPath("/ServerResult/ParaList", "AppSerialId");
        // The database version is element text, not a ParaList attribute like the other three
        // values.
        String dbver = xmlHelper.getElementTextByXPath("/ServerResult/ReturnValue");

        storeInfo.setDogNo(dogNo);
        storeInfo.setServerVer(serverVer);
        storeInfo.setAppSerialId(appSerialId);
        storeInfo.setDbVer(dbver);

        return storeInfo;
    }

    public String getAppSerialId()
    {
        return appSerialId;
    }

    public String getDbVer()
    {
        return dbVer;
    }

    public String getDogNo()
    {
        return dogNo;
    }

    public String getServerVer()
    {
        return serverVer;
    }

    public void setAppSerialId(String appSerialId)
    {
        this.appSerialId = appSerialId;
    }

    public void setDbVer(String dbVer)
    {
        this.dbVer = dbVer;
    }

    public void setDogNo(String dogNo)
    {
        this.dogNo = dogNo;
    }

    public void setServerVer(String serverVer)
    {
        this.serverVer = serverVer;
    }
}
