/*
 * Card categories that Card assigns from labels in its BIN table.
 */
package functions;

public enum CardType {
	VISACR,
	VISADB,
	MASTERCARDCR,
	MASTERCARDDB,
	MESTRO,
	RUPAYCR,
	RUPAYDB,
	RUPAY,
	MASTERCARD,
	AMEX,
	JCB,
	MAESTRO
}
