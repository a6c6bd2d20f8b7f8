/*
 * Checks that Card.setCardType looks up a six-digit BIN through the context and sets the card
 * type, the PIN flag and the cash flag from the first entry that holds it. For an unmatched BIN, a
 * new card keeps its defaults. It also checks that getCardType labels a PAN by its first digit, in
 * both the functions classes and their twins in the second package.
 */
package functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void setCardTypeTakesTypePinAndCashFromTheFirstEntryThatHoldsTheBin() {
        // One Card is reused, so each later call must overwrite all three fields set by the
        // earlier one.
        Card card = new Card();
        card.setCardType(context, "411111");
        assertEquals(CardType.VISADB, card.getCardType());
        assertEquals(1, card.getPin());
        assertTrue(card.isAllowCash());

        card.setCardType(context, "453201");
        assertEquals(CardType.VISACR, card.getCardType());
        assertEquals(0, card.getPin());
        assertFalse(card.isAllowCash());

        // 508500-508999 (RuPay) comes before 500000-509999 (Maestro)
        card.setCardType(context, "508600");
        assertEquals(CardType.RUPAY, card.getCardType());
        card.setCardType(context, "501800");
        assertEquals(CardType.MAESTRO, card.getCardType());

        // The twin is checked only on the first BIN, for type and cash.
        velneza.functions.Card twin = new velneza.functions.Card();
        twin.setCardType(context, "411111");
        assertEquals(CardType.VISADB, twin.getCardType());
        assertTrue(twin.isAllowCash());
    }

    @Test
    public void unknownBinSetsNothing() {
        Card card = new Card();
        card.setCardType(context, "100000");
        // A new Card whose BIN matches no entry keeps a null type, a PIN flag of 0 and no cash.
        assertNull(card.getCardType());
        assertEquals(0, card.getPin());
        assertFalse(card.isAllowCash());
    }

    @Test
    public void getCardTypeGoesByTheFirstDigit() {
        // Only the first digit counts: 4, 5, 3 and 6 each map to one label, and both classes must
        // give the same label.
        String[] pans = {"4111", "5123", "3782", "6011"};
        String[] types = {"CARD TYPE: VISA", "CARD TYPE: MASTER", "CARD TYPE: AMEX", "CARD TYPE: MAESTRO"};
        for (int i = 0; i < pans.length; i++) {
            assertEquals(types[i], BasicFunctions.getCardType(pans[i]));
            assertEquals(types[i], velneza.functions.BasicFunctions.getCardType(pans[i]));
        }
    }
}
