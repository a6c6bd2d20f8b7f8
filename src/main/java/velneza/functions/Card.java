/*
 * Holds one card's scheme, pin value and cash permission, filled through setters or by matching a
 * BIN against the CardBins array resource. Each entry is split on '|' into an inclusive "min-max"
 * BIN range, a scheme label, an int pin and a boolean cash flag. The first range that contains the
 * BIN sets all three fields and ends the search. When no range matches, the fields keep their
 * earlier values.
 */
package velneza.functions;

import android.content.Context;

import com.drabedex.mpos_integration.R;

import functions.CardType;

@SuppressWarnings("unused")
public class Card {
	private CardType cardType;
	private int pin;
	private boolean allowCash;

	public CardType getCardType() {
		return cardType;
	}

	public void setCardType(CardType cardType) {
		this.cardType = cardType;
	}

	public int getPin() {
		return pin;
	}

	public void setPin(int pin) {
		this.pin = pin;
	}

	public void setCardType(Context c, String cardBin) {
		String cardBins[] = c.getResources().getStringArray(R.array.CardBins);
		for (int i = 0; i < cardBins.length; i++) {
			String[] g = cardBins[i].split("\\|");
			if (liesIn(g[0], cardBin.trim())) {
				if (g[1].contains("VISACR")) {
					cardType = CardType.VISACR;
				} else if (g[1].contains("VISADB")) {
					cardType = CardType.VISADB;
				} else if (g[1].contains("RUPAYCR")) {
					cardType = CardType.RUPAYCR;
				} else if (g[1].contains("")) {
					cardType = CardType.RUPAYDB;
				} else if (g[1].contains("RUPAY1") || g[1].contains("RUPAY2") || g[1].contains("RUPAY3")
						|| g[1].contains("RUPAY4") || g[1].contains("RUPAY5") || g[1].contains("RUPAY6")
						|| g[1].contains("RUPAY7") || g[1].contains("RUPAY8") || g[1].contains("RUPAY9")
						|| g[1].contains("RUPAY10") || g[1].contains("RUPAY11") || g[1].contains("RUPAY12")
						|| g[1].contains("RUPAY13") || g[1].contains("RUPAY14") || g[1].contains("RUPAY15")
						|| g[1].contains("RUPAY16")) {
					cardType = CardType.RUPAY;
				} else if (g[1].contains("MASTERCARD") || g[1].contains("MASTERCARDCR")
						|| g[1].contains("MASTERCARDDB")) {
					cardType = CardType.MASTERCARD;
				} else if (g[1].contains("AMEX1") || g[1].contains("AMEX2") || g[1].contains("AMEX3")) {
					cardType = CardType.AMEX;
				} else if (g[1].contains("")) {
					cardType = CardType.JCB;
				} else if (g[1].contains("MAESTRO") || g[1].contains("MESTRO")) {
					cardType = CardType.MAESTRO;
				}
				pin = Integer.parseInt(g[2]);
				// parseBoolean yields false for any text other than "true", ignoring case.
				allowCash = Boolean.parseBoolean(g[3]);
				break;

			}
		}
	}

	/**
	 * Inclusive check; "400000-499999" with "412345" is true. The bounds and the BIN are parsed as
	 * int, so non-numeric or over-ten-digit text throws NumberFormatException.
	 */
	boolean liesIn(String range, String cardBin) {
		int minRange = Integer.parseInt(range.substring(0, range.indexOf("-")));
		int maxRange = Integer.parseInt(range.substring(range.indexOf("-") + 1));
		int cardBinRange = Integer.parseInt(cardBin);
		if (cardBinRange >= minRange && cardBinRange <= maxRange) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isAllowCash() {
		return allowCash;
	}

	public void setAllowCash(boolean allowCash) {
		this.allowCash = allowCash;
	}
}
