package com.obtelin.wbnet;

/**
 * Posts the SOAP 1.1 ResetPassword request as AmsAuthenticate posts its own. The listener gets
 * the result text ("1" on success), never null.
 */
public class AmsResetPassword extends AmsAuthenticate {

    AmsResetPassword(WsdlManager listener) {
        super(listener);
        operation = "ResetPassword";
    }

    void SetparamsData(String BrandId, String BrandWebsite, String BrandPasswordSite, String Username) {
        SetBrandParams(BrandId, BrandWebsite, BrandPasswordSite, Username);
    }
}
