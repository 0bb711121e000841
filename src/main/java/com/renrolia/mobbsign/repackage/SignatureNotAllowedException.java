/*
 * A checked exception with no fields or constructors of its own.
 */
package com.renrolia.mobbsign.repackage;

public class SignatureNotAllowedException extends Exception {
}
