/*
 * Wraps one dom4j document for reading values out of an XML string. init parses the text and
 * stores the document and its root element, which every instance lookup then reads, so init must
 * succeed before any of them is called. Some lookups match only direct children of the root, while
 * others run an XPath search over the whole document. When nothing matches, the lookups that check
 * for a missing node return StringUtil.emptyString(). The two static helpers read from an element
 * the caller passes in and keep no state.
 */
package com.telvebex.core.utils;

import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class XmlUtil {
    /**
     * Shared instance returned by getDefaultUtil. It holds its own doc and root, so anything
     * parsed into it is seen by every caller that uses it.
     */
    private static XmlUtil utils = new XmlUtil();

    /**
     * Both fields start as null and are set only by init. When parsing fails, they keep their
     * previous values.
     */
    private Document doc = null;
    private Element root = null;

    public XmlUtil() {

    }

    public XmlUtil getDefaultUtil() {
        return utils;
    }

    /**
     * On a DocumentException, the stack trace is printed and doc and root are left unchanged.
     * Before any successful init, the instance lookups throw a NullPointerException.
     */
    public void init(String xml) {
        try {
            doc = DocumentHelper.parseText(xml);
            root = doc.getRootElement();
        }
        catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * root.element(name) looks only at direct children of the root and takes the first one with
     * that name.
     */
    public String getElementText(String name) {
        String text = StringUtil.emptyString();
        Element ele = root.element(name);
        if (ele == null) {
            return text;
        }
        // For <r><a>hi</a></r>, "a" returns hi. For <r><a><b/></a></r>, it returns the serialized
        // child, tags included: <a><b/></a>.
        if (ele.isTextOnly()) {
            text = ele.getText();
        }
        else {
            text = ele.asXML();
        }
        return text;
    }

    /**
     * 获取某一个节点的属性值，默认节点唯一
     * 
     * @param nodeName
     * @param attrName
     * @return
     */
    public String getNodeAttrVal(String nodeName, String attrName) {
        String text = StringUtil.emptyString();
        Element ele = root.element(nodeName);
        if (ele == null) {
            return text;
        }
        Attribute attribute = ele.attribute(attrName);
        if (attribute == null) {
            return text;
        }
        else {
            text = attribute.getText();
        }
        return text;
    }

    /**
     * 获取节点的文本值，默认节点唯一
     * 
     * @param nodeName
     * @return
     */
    public String getNodeText(String nodeName) {
        // The leading "//" searches descendants at any depth from the document root, and
        // selectSingleNode takes the first match in document order.
        Node n = root.selectSingleNode("//" + nodeName);
        if (n == null) {
            return StringUtil.emptyString();
        }
        return n.getText();
    }

    public List<Node> getNodeList(String nodeName) {
        return root.selectNodes("//" + nodeName);
    }

    /**
     * 获取节点的属性值，默认节点唯一
     * 
     * @param nodeName
     *            节点名称
     * @param attrName
     *            属性名称
     * @return
     */
    public String getNodeAttribute(String nodeName, String attrName) {
        Node node = root.selectSingleNode("//" + nodeName);
        if (node == null) {
            return StringUtil.emptyString();
        }
        // In XPath, an absent attribute yields an empty string here, so this overload returns
        // empty both when the node is missing and when the attribute is missing.
        return node.valueOf("@" + attrName);
    }

    /**
     * 获取到列表中第几个节点的某个属性
     * 
     * @param nodeName
     *            节点名
     * @param attrName
     *            属性名
     * @param index
     *            集合中的位置
     * @return
     */
    public String getNodeAttribute(String nodeName, String attrName, int index) {
        // Only nodes that carry the attribute are counted. For <i id="1"/><i/><i id="3"/>, index 1
        // returns 3. An index past the end makes List.get throw IndexOutOfBoundsException.
        java.util.List<Node> regions = root.selectNodes("//" + nodeName + "[@" + attrName + "]");
        Node region = regions.get(index);
        return region.valueOf("@" + attrName);
    }

    /**
     * 获取包含某个属性值的节点中的一个属性值
     * 
     * @param nodeName
     * @param attrName
     * @param key
     * @param value
     * @return
     */
    @SuppressWarnings("unchecked")
    public String getNodeAttribute(String nodeName, String attrName, String key, String value) {
        // The value is placed inside single quotes in the predicate, and the first matching node
        // wins. With no match, get(0) throws IndexOutOfBoundsException.
        java.util.List<Node> regions = root.selectNodes("//" + nodeName + "[@" + key + "='" + value + "']");
        Node region = regions.get(0);
        return region.valueOf("@" + attrName);

    }

    /**
     * Any exception, including one from a null element, is swallowed and the method returns
     * StringUtil.emptyString(). Like getElementText, it matches only direct children.
     */
    public static String getElementText(Element element, String nodeName) {
        try {
            Element ele = element.element(nodeName);
            if (ele != null) {
                return ele.getText();
            }
        }
        catch (Exception e) {
        }
        return StringUtil.emptyString();
    }

    public static String getElementAttributeText(Element element, String attributeName) {
        try {
            Attribute attribute = element.attribute(attributeName);
            if (attribute != null) {
                return attribute.getText();
            }
        }
        catch (Exception e) {
        }
        return StringUtil.emptyString();
    }
}
