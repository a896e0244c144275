/*
 * Builds a CreateAccount request: the constructor sets the operation name, and SetparamsData fills
 * the inherited parameter map with the new account's fields.
 */
package com.obtelin.wbnet;

/**
 * Posts the SOAP 1.1 CreateAccount request as AmsAuthenticate posts its own.
 */
public class AmsCreateAccount extends AmsAuthenticate {

    AmsCreateAccount(WsdlManager listener) {
        super(listener);
        // Assigned after super, so it replaces whatever the parent constructor left in operation.
        operation = "CreateAccount";
    }

    /**
     * This overloads rather than overrides the parent's SetparamsData, since its parameter list
     * differs.
     */
    void SetparamsData(String BrandId, String BrandWebsite, String BrandPasswordSite, String Username, String PasswordClear,
                       String FirstName, String LastName, String BirthDate, String Gender, String PrimaryLang,
                       String PrimaryPhone, String SecondaryPhone, String Address1, String Country, String City,
                       String State, String ZipCode, String Address2, String Email) {
        // The brand values and username go through the shared helper, and each remaining field is
        // stored under its own element name.
        SetBrandParams(BrandId, BrandWebsite, BrandPasswordSite, Username);
        Parm.put("PasswordClear", PasswordClear);
        Parm.put("FirstName", FirstName);
        Parm.put("LastName", LastName);
        Parm.put("BirthDate", BirthDate);
        Parm.put("Gender", Gender);
        Parm.put("PrimaryLang", PrimaryLang);
        Parm.put("PrimaryPhone", PrimaryPhone);
        Parm.put("SecondaryPhone", SecondaryPhone);
        Parm.put("Address1", Address1);
        Parm.put("Address2", Address2);
        Parm.put("Country", Country);
        Parm.put("City", City);
        Parm.put("State", State);
        Parm.put("ZipCode", ZipCode);
        Parm.put("Email", Email);
    }
}
