/*
 * Builds a SetEmailOptInStatus request from the brand fields, the username, the password and the
 * caller's AuthRequestParameters string, stored in the inherited parameter map.
 */
package com.obtelin.wbnet;

/**
 * Posts the SOAP 1.1 SetEmailOptInStatus request as AmsAuthenticate posts its own.
 */
public class AmsSetEmailOptInStatus extends AmsAuthenticate {

    AmsSetEmailOptInStatus(WsdlManager listener) {
        super(listener);
        operation = "SetEmailOptInStatus";
    }

    void SetparamsData(String BrandId, String BrandWebsite, String BrandPasswordSite, String Username, String Password, String AuthRequestParameters) {
        SetBrandParams(BrandId, BrandWebsite, BrandPasswordSite, Username);
        Parm.put("Password", Password);
        Parm.put("AuthRequestParameters", AuthRequestParameters);
    }
}
