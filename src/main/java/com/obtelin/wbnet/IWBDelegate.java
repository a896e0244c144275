/*
 * Callbacks that report the outcomes of login, parental gate, email verification and cancel
 * actions.
 */
package com.obtelin.wbnet;

public interface IWBDelegate {
    public void loginComplete(boolean success, String criticalMessage);
    public void parentalGateSuccess();
    public void emailVerificationComplete(boolean success);
    public void cancelPressed();
}
