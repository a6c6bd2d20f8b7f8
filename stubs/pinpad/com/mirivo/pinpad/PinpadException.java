/*
 * STAND-IN for the pinpad SDK's exception (the device and its SDK are not here).
 * Error code 8: nothing came in time (no card, no key).
 */
package com.mirivo.pinpad;

public class PinpadException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public PinpadException(int errorCode) {
		super("Pinpad error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
