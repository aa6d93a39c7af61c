/*
 * Parses a server reply in XML into its return code, value, messages, update stamp and list, plus
 * any attributes the caller asks for by name and XPath. Byte input is decoded to a string, as
 * GB2312 unless another encoding is given, and every overload ends in the string version of
 * parseResult. A decoding failure or blank input instead sets code -1 and a message through fail.
 * Each parse that gets past the blank check also copies the update stamp into the static
 * lastHkSvrUpDate, and the static support checks read that field, so they reflect the last reply
 * parsed anywhere in the process. genErrorResultString builds a reply in the same shape for local
 * errors.
 */
package app.server;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import app.util2.StringUtils;
import app.util2.XmlHelper;

/*
** 服务器返回结果
 */
//<?xml version="1.0" encoding="utf-8"?>
//<ServerResult>
//    <ReturnCode>0</ReturnCode>
//<ReturnValue></ReturnValue>
//<ReturnMsg></ReturnMsg>
//<ReturnMsgExt></ReturnMsgExt>
//<HkSvrUpDate></HkSvrUpDate>
//<ReturnList></ReturnList>
//</ServerResult>
public class ServerResult
{
    /**
     * Shared by all instances and written by every setHkSvrUpDate call. A value of 0 means no
     * stamp has been seen, and the support checks treat that as unsupported.
     */
    public static int lastHkSvrUpDate = 0;
    private String returnCode;
    private String returnValue;
    private String returnMsg;
    private String returnMsgExt;
    private int hkSvrUpDate;
    private String returnList;
    private String paraList;

    /**
     * Maps attribute names to values and is filled by parseResult from the caller's name-to-XPath
     * table. It stays null until a parse or a setAttrValues call.
     */
    private Hashtable attrValues;

    private void fail(String err)
    {
        setReturnCode("-1");
        setReturnMsg(err);
    }

    private static String escapeXml(String s)
    {
        if(s == null)
            return null;
        // The ampersand is replaced first so that the ampersands added by the later entity
        // replacements are not escaped a second time. For example, a<b becomes a&lt;b.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static String genErrorResultString(String error)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ServerResult>" +
                "<ReturnCode>-1</ReturnCode>" +
                "<ReturnValue/>" +
                "<ReturnMsg>" + escapeXml(error) + "</ReturnMsg></ServerResult>";
    }

    public static boolean supportMtDyCoupon()
    {
        // A missing or unparsable stamp is stored as 0, so that case is ruled out before the
        // threshold comparison.
        if(lastHkSvrUpDate == 0)
            return false;
        if(lastHkSvrUpDate >= 20231206)
            return true;
        return false;
    }

    public static boolean supportNewKaiTai()
    {
        if(lastHkSvrUpDate == 0)
            return false;
        if(lastHkSvrUpDate >= 20240510)
            return true;
        return false;
    }

    public String getAttrValue(String name)
    {
        if(attrValues == null)
            return StringUtils.emptyString();
        // With no table this returns the empty string, while a name that was never requested gets
        // null from the table lookup.
        return (String)attrValues.get(name);
    }

    public int getHkSvrUpDate()
    {
        return hkSvrUpDate;
    }

    public String getParaList()
    {
        return paraList;
    }

    public String getReturnCode()
    {
        return returnCode;
    }

    public String getReturnList()
    {
        return returnList;
    }

    public String getReturnMsg()
    {
        return returnMsg;
    }

    public String getReturnMsgExt()
    {
        return returnMsgExt;
    }

    public String getReturnValue()
    {
        return returnValue;
    }

    public boolean isSuccess()
    {
        return "0".equals(returnCode);
    }

    public void parseResult(byte[] b)
    {
        parseResult(b, "GB2312", null);
    }

    public void parseResult(String s)
    {
        parseResult(s, null);
    }

    public void parseResult(byte[] b, Hashtable<String, String> attrNodePaths)
    {
        parseResult(b, "GB2312", attrNodePaths);
    }

    public void parseResult(byte[] b,String encode, Hashtable<String, String> attrNodePaths)
    {
        try
        {
            // An unknown encoding name ends in the catch below, which sets code -1 and keeps the
            // exception text in the message.
            String _r = new String(b, encode);
            parseResult(_r, attrNodePaths);
        }
        catch (UnsupportedEncodingException ex)
        {
            fail("返回编码失败(" + ex.getLocalizedMessage() + ")");
        }
    }

    public void parseResult(String s, Hashtable<String, String> attrNodePaths)
    {
        // Null or blank text sets code -1 and leaves the earlier value, list and attribute table
        // as they were.
        if(StringUtils.isNullOrTrimEmpty(s))
        {
            fail("返回为空");
            return;
        }
        XmlHelper xmlHelper = new XmlHelper();
        xmlHelper.init(s, XmlHelper.getEncoding(s));
        String code = xmlHelper.getElementTextByXPath("/ServerResult/ReturnCode");
        String value = xmlHelper.getElementTextByXPath("/ServerResult/ReturnValue");
        String msg = xmlHelper.getElementTextByXPath("/ServerResult/ReturnMsg");
        String msgExt = xmlHelper.getElementTextByXPath("/ServerResult/ReturnMsgExt");
        String _hkSvrUpDate = xmlHelper.getElementTextByXPath("/ServerResult/HkSvrUpDate");
        String returnList = xmlHelper.getElementXmlByXPath("/ServerResult/ReturnList");

        setReturnCode(code);
        setReturnValue(value);
        setReturnMsg(msg);
        setReturnMsgExt(msgExt);
        // A missing or non-numeric stamp is stored as 0 through the parse fallback, and this call
        // also overwrites the static lastHkSvrUpDate.
        setHkSvrUpDate(StringUtils.parseToInt(_hkSvrUpDate, 0));
        setReturnList(returnList);

        // A fresh table replaces any earlier one, so attributes from a previous parse do not carry
        // over. With a null path table it stays empty, and getAttrValue then returns null for
        // every name.
        attrValues = new Hashtable();
        if(attrNodePaths != null){
            Set<Map.Entry<String, String>> entrys = attrNodePaths.entrySet();
            for(Map.Entry<String, String> entry : entrys){
                String attr = entry.getKey();
                String xpath = entry.getValue();
                String _value = xmlHelper.getNodeAttrValByXPath(xpath, attr);
                attrValues.put(attr, _value);
            }
        }
    }

    public void setAttrValues(Hashtable<String, String> attrValues)
    {
        this.attrValues = attrValues;
    }

    public void setHkSvrUpDate(int hkSvrUpDate)
    {
        this.hkSvrUpDate = hkSvrUpDate;
        lastHkSvrUpDate = hkSvrUpDate;
    }

    public void setParaList(String paraList)
    {
        this.paraList = paraList;
    }

    public void setReturnCode(String returnCode)
    {
        this.returnCode = returnCode;
    }

    public void setReturnList(String returnList)
    {
        this.returnList = returnList;
    }

    public void setReturnMsg(String returnMsg)
    {
        this.returnMsg = returnMsg;
    }

    public void setReturnMsgExt(String returnMsgExt)
    {
        this.returnMsgExt = returnMsgExt;
    }

    public void setReturnValue(String returnValue)
    {
        this.returnValue = returnValue;
    }
}
