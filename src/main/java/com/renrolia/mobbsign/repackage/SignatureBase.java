package com.renrolia.mobbsign.repackage;

/**
 * Signature base data
 */
public abstract class SignatureBase {

  /**
   * Every signature starts as UNKNOWN until setVerdict is called.
   */
  public SignatureBase() {
    this.verdict = ForgeryVerdict.UNKNOWN;
  }

  /**
   * This enum contains the set of available values for a Signature's forgery
   * verdict
   */
  public enum ForgeryVerdict {
    UNKNOWN, GENUINE, CASUAL_FORGERY, SKILLED_FORGERY
  }

  private ForgeryVerdict verdict;

  /**
   * Retrieves forgery verdict
   *
   * @return Forgery verdict
   */
  public ForgeryVerdict getVerdict() {
    return this.verdict;
  }

  /**
   * Sets forgery verdict
   *
   * @param verdict
   *          Forgery verdict
   */
  public void setVerdict(ForgeryVerdict verdict) {
    this.verdict = verdict;
  }
}
