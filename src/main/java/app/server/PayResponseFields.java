/*
 * Holds the amounts and flow numbers from a payment reply as raw strings. The constructor maps
 * each of the twelve attribute names that parse reads to the XPath of the element carrying it,
 * which is /ServerResult/ReturnValue for all of them. parse then copies each attribute's value
 * from a ServerResult into the matching public field.
 */
package app.server;

import java.util.Hashtable;

public class PayResponseFields {

	public String clientCheckPay;
	public String posFlowNo;
	public String havePaidAmt;
	public String subAmt;
	public String discAmt;
	public String smallAmt;
	public String shouldAmt;
	public String mbDiscAmt;
	public String serviceAmt;
    public String stepPayFlowNo, prePayAmt, posEndFlowNo;
    /**
     * Raw Hashtable keyed by attribute name; keys are case-sensitive and match the names parse
     * passes to getAttrValue, for example lower-case "subamt".
     */
    public Hashtable xpathByAttr;

	public PayResponseFields() {
		xpathByAttr = new Hashtable();
		xpathByAttr.put("ClientCheckPay", "/ServerResult/ReturnValue");
		xpathByAttr.put("PosFlowNo", "/ServerResult/ReturnValue");
		xpathByAttr.put("HavePaidAmt", "/ServerResult/ReturnValue");
		xpathByAttr.put("subamt", "/ServerResult/ReturnValue");
		xpathByAttr.put("discamt", "/ServerResult/ReturnValue");
		xpathByAttr.put("SmallAmt", "/ServerResult/ReturnValue");
		xpathByAttr.put("ShouldAmt", "/ServerResult/ReturnValue");
		xpathByAttr.put("MbDiscAmt", "/ServerResult/ReturnValue");
		xpathByAttr.put("ServiceAmt", "/ServerResult/ReturnValue");
        xpathByAttr.put("StepPayFlowNo", "/ServerResult/ReturnValue");
        xpathByAttr.put("PrePayAmt", "/ServerResult/ReturnValue");
        xpathByAttr.put("PosEndFlowNo", "/ServerResult/ReturnValue");
	}

	public void parse(ServerResult ret) {
		clientCheckPay = ret.getAttrValue("ClientCheckPay");
		posFlowNo = ret.getAttrValue("PosFlowNo");
		havePaidAmt = ret.getAttrValue("HavePaidAmt");
		subAmt = ret.getAttrValue("subamt");
		discAmt = ret.getAttrValue("discamt");
		smallAmt = ret.getAttrValue("SmallAmt");
		shouldAmt = ret.getAttrValue("ShouldAmt");
		mbDiscAmt = ret.getAttrValue("MbDiscAmt");
		serviceAmt = ret.getAttrValue("ServiceAmt");
		stepPayFlowNo = ret.getAttrValue("StepPayFlowNo");
        prePayAmt = ret.getAttrValue("PrePayAmt");
        posEndFlowNo = ret.getAttrValue("PosEndFlowNo");
	}
}
