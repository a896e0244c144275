package com.obtelin.wbnet;

/**
 * Posts the SOAP 1.1 LookupWbid request as AmsAuthenticate posts its own; unlike it, the ticket is
 * sent.
 */
public class AmsLookupWBID extends AmsAuthenticate {

    AmsLookupWBID(WsdlManager listener) {
        super(listener);
        operation = "LookupWbid";
    }

    @Override
    void SetparamsData(String consoleTicket, String realm, String consoleId, String wbemail, String password, String title, String uniqueId) {
        super.SetparamsData(consoleTicket, realm, consoleId, wbemail, password, title, uniqueId);
        Parm.put("consoleTicket", consoleTicket);
    }
}
