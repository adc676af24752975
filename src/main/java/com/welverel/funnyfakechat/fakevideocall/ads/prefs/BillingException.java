/*
 * Checked exception carrying a BillingResult: the int-and-string constructors build the result,
 * and every constructor ends in the last one, which takes the exception message from the result
 * and keeps the result for getResponse.
 */
package com.welverel.funnyfakechat.fakevideocall.ads.prefs;

public class BillingException extends Exception {
  BillingResult response;
  public BillingException(int i, String s) {
    this(new BillingResult(i, s));
  }


  public BillingException(int i, String s, Exception exception) {
    this(new BillingResult(i, s), exception);
  }

  public BillingException(BillingResult result) {
    this(result, null);
  }

  public BillingException(BillingResult result, Exception exception) {
      super(result.getMessage(), exception);
      response = result;
  }

  public BillingResult getResponse () {
    return response;
  }

}
