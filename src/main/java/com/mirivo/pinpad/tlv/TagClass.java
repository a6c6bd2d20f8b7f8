/*
 * Names the four tag classes as plain constants, with no fields or methods.
 */
package com.mirivo.pinpad.tlv;

public enum TagClass {

	UNIVERSAL,
	APPLICATION,
	CONTEXT_SPECIFIC,
	PRIVATE;

}
