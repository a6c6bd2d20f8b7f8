/*
 * Names whether a tag is primitive or constructed, as two plain constants.
 */
package com.mirivo.pinpad.tlv;

public enum TagType {

	PRIMITIVE,
	CONSTRUCTED;

}
