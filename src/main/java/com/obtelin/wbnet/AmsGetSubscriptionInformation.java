package com.obtelin.wbnet;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Posts the SOAP 1.1 GetSubscriptionInformation request as AmsAuthenticate posts its own. The
 * listener gets a HashMap of the result's AccountId, SubscriptionId and WbidAccountId, empty when
 * the call failed; a 200 answer with no result values fails too.
 */
public class AmsGetSubscriptionInformation extends AmsAuthenticate {

    HashMap<String, String> result = new HashMap<String, String>();

    AmsGetSubscriptionInformation(WsdlManager listener) {
        super(listener);
        operation = "GetSubscriptionInformation";
    }

    void SetparamsData(String BrandId, String BrandWebsite, String BrandPasswordSite, String Username, String Password) {
        SetBrandParams(BrandId, BrandWebsite, BrandPasswordSite, Username);
        Parm.put("Password", Password);
    }

    @Override
    public String unenvelope11(InputStream is) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
            Node item = root.getElementsByTagName(operation + "Result").item(0).getFirstChild();
            for (; item != null; item = item.getNextSibling()) {
                if (item instanceof Element) {
                    result.put(item.getNodeName(), item.getTextContent());
                }
            }
            return result.isEmpty() ? null : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    void respond(String response, boolean success) {
        // result is filled only by a 200 answer, so it is empty when the call failed
        listener.handleResponse(result, success);
    }
}
