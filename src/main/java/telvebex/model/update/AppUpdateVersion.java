package telvebex.model.update;

/**
 * One entry of the update file (a JSON array), matched by AppName.
 */
public class AppUpdateVersion {
    public String AppName;
    public String Title;
    public String Content;
    public String Url;
    public String Md5;
    // Version code of this entry; the login check reads VerCode, the drawer check CurrVerCode.
    public int VerCode;
    public int CurrVerCode;
    // Pattern of the dog numbers allowed to take this version; blank allows every device.
    public String UpdateList;
    public boolean ForceUpdate;
    public boolean OpenBrowser;

    public boolean forceUpdate() {
        return ForceUpdate;
    }

    public boolean openBrowser() {
        return OpenBrowser;
    }
}
