/*
 * Loads an XML document into a DOM and answers XPath queries about its elements, attributes and
 * text. One of the init overloads must succeed first, because it sets loaded, and every query
 * method returns an empty string or null until then. Query methods compile their expressions
 * through compileXPath, which caches them per instance. parseNodeListByXPath builds on
 * getNodeListByXPath to run an action on each match. getEncoding and getValueFromMap are static
 * and need no loaded document.
 */
package app.util2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import telvebex.model.system.ActionWith;

public class XmlHelper {
	private DocumentBuilder builder;
	private Document document;
	private Element root;
	private boolean loaded;
	private XPath xpath;
	/**
	 * Maps expression text to its compiled XPathExpression; created on the first compile.
	 */
	private Dictionary expressionCache;
	
	// 将XPath编译为XPathExpression，并对其进行缓存
	private XPathExpression compileXPath(String xpathExpr) {
		if (this.expressionCache == null) {
			this.expressionCache = new Hashtable();
		}
		
		XPathExpression expr = (XPathExpression) this.expressionCache.get(xpathExpr);
		if (expr == null) {
			try {
				expr = this.xpath.compile(xpathExpr);
			} catch (XPathExpressionException e) {
				expr = null;
			}
			
			// A bad expression returns null and is not cached, so it is compiled again on every
			// call.
			if (expr != null) {
				this.expressionCache.put(xpathExpr, expr);
			}
		}
		
		return expr;
	}
	
	/**
	 * Reads the encoding from a leading XML declaration; for example, <?xml version="1.0"
	 * encoding="UTF-8"?> splits into <?xml, version, 1.0, encoding, UTF-8 and returns UTF-8.
	 */
	public static String getEncoding(String xml) {
		String result = null;
		String xmldecl = xml.trim();
		if (xmldecl.startsWith("<?xml")) {
			int end = xmldecl.indexOf("?>");
			// An unterminated declaration gives null, as does input with no declaration or a
			// declaration with no encoding value.
			if (end < 0) {
				return null;
			}
			xmldecl = xmldecl.substring(0, end);
			// Quotes are delimiters, so the value comes out without them.
			StringTokenizer tokens = new StringTokenizer(xmldecl, " =\"\'");
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken();
				if ( "encoding".equals( token ) ) {
					if ( tokens.hasMoreTokens() ) {
						result = tokens.nextToken();
					}
					break;
				}
			}
		}
		
		return result;
	}
	
	public static String getValueFromMap(NamedNodeMap nodemap, String name) {
		Node node = nodemap.getNamedItem(name);
		if (node == null) {
			// A missing attribute gives an empty string rather than null.
			return StringUtils.emptyString();
		}
		else {
			return node.getNodeValue();
		}
	}
	
	public String getElementTextByXPath(String xpathExpr) {
		if (!this.loaded) {
			return StringUtils.emptyString();
		}
	
		XPathExpression expr = compileXPath(xpathExpr);
		if (expr == null) {
			return StringUtils.emptyString();		
		}
		
		try {
			// Only the first matching node is used, and its text content includes all descendant
			// text.
			Object rs = expr.evaluate(this.document, XPathConstants.NODE);
			if ( rs instanceof Node ) {
				return ((Node)rs).getTextContent();
			}
			
			// Reached only when the node lookup returned no node; the same expression is then
			// evaluated as a string.
			rs = expr.evaluate(this.document, XPathConstants.STRING);
			if ( rs != null ) {
				return (String)rs;
			}
		} catch (XPathExpressionException e) {
			return StringUtils.emptyString();
		}
		
		return StringUtils.emptyString();
	}
	
	public String getElementXmlByXPath(String xpathExpr) {
		if (!this.loaded) {
			return StringUtils.emptyString();
		}
		
		XPathExpression expr = compileXPath(xpathExpr);
		if (expr == null) {
			return StringUtils.emptyString();		
		}
		
		try {
			Object rs = expr.evaluate(this.document, XPathConstants.NODE);
			if ( rs instanceof Node ) {
				Node node = (Node)rs;
				
				// A new transformer is built on each call; its output leaves out the XML
				// declaration and is indented.
				Transformer transFormer = TransformerFactory.newInstance().newTransformer();
				transFormer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			    transFormer.setOutputProperty(OutputKeys.INDENT, "yes");
			    
			    StringWriter buffer = new StringWriter();
			    transFormer.transform(new DOMSource(node), new StreamResult(buffer));
				return buffer.toString();
			}
		} catch (XPathExpressionException e) {
			return StringUtils.emptyString();
		} catch (TransformerException e) {
			return StringUtils.emptyString();
		}
		
		// An expression that matches no node gives an empty string.
		return StringUtils.emptyString();
	}
	
	public String getNodeAttrVal(Node currentNode, String attrName) {
		if (!this.loaded) {
			return StringUtils.emptyString();
		}
		
		if (currentNode == null) {
			return StringUtils.emptyString();
		}
		
		NamedNodeMap attr = currentNode.getAttributes();
		if (attr != null) {
			Node target = attr.getNamedItem(attrName);
			if (target != null) {
				return target.getNodeValue();
			}			
		}
		
		return StringUtils.emptyString();
	}
	
	public String getNodeAttrValByXPath(String xpathExpr, String attrName) {
		if (!this.loaded) {
			return StringUtils.emptyString();
		}
		
		// Builds an attribute path; for example, //item and id give //item/@id, and this path and
		// the plain one are cached separately.
		String xattrExpr = xpathExpr + "/@" + attrName;
		XPathExpression expr = compileXPath(xattrExpr);
		if (expr == null) {
			return StringUtils.emptyString();		
		}
		
		try {
			String rs = (String)expr.evaluate(this.document, XPathConstants.STRING);
			// A blank string value falls back to reading the attribute from the first node matched
			// by the plain path.
			if ( StringUtils.isNullOrTrimEmpty( rs ) ) {
				expr = compileXPath(xpathExpr);
				if (expr == null) {
					return StringUtils.emptyString();		
				}
				
				Object rx = expr.evaluate(this.document, XPathConstants.NODE);
				if ( rx instanceof Node ) {
					NamedNodeMap attr = ((Node)rx).getAttributes();
					if (attr != null) {
						Node target = attr.getNamedItem(attrName);
						if (target != null) {
							return target.getNodeValue();
						}					
					}
				}
			}
			
			// Otherwise returns the string value, which may be that blank result when the fallback
			// also found nothing.
			return rs;
		} catch (XPathExpressionException e) {
			return StringUtils.emptyString();
		}
	}
	
	public NodeList getNodeListByXPath(String xpathExpr) {
		if (!this.loaded) {
			return null;
		}
		
		XPathExpression expr = compileXPath(xpathExpr);
		// Null stands for not loaded, an uncompilable expression or an evaluation error alike.
		if (expr == null) {
			return null;		
		}
		
		Object rs = null;
		try {
			rs = expr.evaluate(this.document, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			return null;
		}
		
		if (rs == null) {
			return null;
		}
		else {
			return (NodeList)rs;
		}		
	}
	
	public void init(String xml) {
		// getBytes uses the platform default charset; use the encoding overload when the text
		// needs a different one.
		InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
		init(inputStream);
	}
	
	public void parseNodeListByXPath(String xpathExpr, ActionWith<Node> partial) {
		NodeList nlist = getNodeListByXPath(xpathExpr);
		if (nlist == null) {
			return;
		}
		int count = nlist.getLength();
		for (int i = 0; i < count; i++) {
			// The action runs once for each matched node in list order, and not at all when the
			// lookup returns null.
			partial.doAction(nlist.item(i));
		}
	}

	public void init(String xml, String encoding) {
		// An unsupported encoding skips parsing, so loaded stays as it was.
		try {
			InputStream inputStream = new ByteArrayInputStream(xml.getBytes(encoding));
			init(inputStream);
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	public void init(InputStream inputStream) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持这些特性时保持默认设置
		}
		try {
			this.builder = factory.newDocumentBuilder();
			// If parse throws, document, root and loaded keep their earlier values, so only a
			// successful parse moves the helper to new content.
			this.document = this.builder.parse(inputStream);
			this.root = this.document.getDocumentElement();
			
			XPathFactory xpathFactory = XPathFactory.newInstance();
			this.xpath = xpathFactory.newXPath();
			
			// Set last, so loaded being true means document and xpath are both ready.
			this.loaded = true;
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		}				
	}
}
