/*
 * Checks the static helpers of functions.BasicFunctions and of the same-named class imported from
 * the second package against the same inputs, so the two are held to one behaviour. The helpers
 * cover response-code text, EMV tag splitting and rewriting, hex conversion, amount formatting and
 * validation, date arithmetic, e-mail checks and network availability. Unqualified BasicFunctions
 * is the imported twin, and functions.BasicFunctions is written out in full. Robolectric supplies
 * the application context, the recorded toasts and the connectivity service.
 */
package functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import velneza.functions.BasicFunctions;

/** functions.BasicFunctions and its velneza twin (the twin where its strings are not hidden). */
@RunWith(RobolectricTestRunner.class)
public class BasicFunctionsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void responseStringComesFromTheResponseCodesOrIsTimeout() {
        assertEquals("Approved or completed successfully", functions.BasicFunctions.getResponseString(context, "00"));
        // The surrounding spaces do not stop the code from matching, so " 13 " still gets its
        // text.
        assertEquals("Invalid amount", BasicFunctions.getResponseString(context, " 13 "));
        // Both an unlisted code and the "Connection Error" string read as "Timeout".
        assertEquals("Timeout", functions.BasicFunctions.getResponseString(context, "99"));
        assertEquals("Timeout", BasicFunctions.getResponseString(context, "Connection Error"));
    }

    @Test
    public void emvTagsAreSplitAndAltered() {
        // "9A032612129C0100" splits into tag 9A, length 03, three value bytes, then tag 9C, length
        // 01, one value byte. Each map value keeps its own tag and length bytes.
        HashMap<String, String> tags = functions.BasicFunctions.getTags("9A032612129C0100");
        assertEquals(2, tags.size());
        assertEquals("9A03261212", tags.get("9A"));
        assertEquals("9C0100", tags.get("9C"));
        assertEquals(tags, BasicFunctions.getTags("9A032612129C0100"));
        // A length of 05 with only three bytes after it, a non-hex length and null input all give
        // null rather than a partial map.
        assertNull(functions.BasicFunctions.getTags("9A05261212"));
        assertNull(BasicFunctions.getTags("9AZZ"));
        assertNull(functions.BasicFunctions.getTags(null));
        // Two-byte tags are read whole: 9F02 with length 06 takes six bytes, then 5F2A with length
        // 02 takes two.
        HashMap<String, String> twoByteTags = functions.BasicFunctions.getTags("9F02060000000150005F2A020356");
        assertEquals("9F0206000000015000", twoByteTags.get("9F02"));
        assertEquals("5F2A020356", twoByteTags.get("5F2A"));
        assertEquals(twoByteTags, BasicFunctions.getTags("9F02060000000150005F2A020356"));

        // The tag is matched ignoring case ("9a"), and its value is replaced in place. A tag that
        // is absent leaves the string unchanged, as the next line shows.
        assertEquals("9C01019A03270101", functions.BasicFunctions.alterTag("9C01019A03261212", "9a", "270101"));
        assertEquals("9C0101", BasicFunctions.alterTag("9C0101", "9A", "270101"));
    }

    @Test
    public void hexAndTextRoundTrip() {
        // Bytes become lowercase hex, so -1 gives ff, and an empty array gives null, not "".
        assertEquals("00ff10", functions.BasicFunctions.byteToHex(new byte[]{0, -1, 16}));
        assertEquals("00ff10", BasicFunctions.byteToHex(new byte[]{0, -1, 16}));
        assertNull(functions.BasicFunctions.byteToHex(new byte[0]));
        assertNull(BasicFunctions.byteToHex(new byte[0]));
        assertEquals("4d504f53", functions.BasicFunctions.stringToHex("MPOS"));
        // stringToHex writes lowercase, while hexToString also reads uppercase.
        assertEquals("MPOS", functions.BasicFunctions.hexToString(BasicFunctions.stringToHex("MPOS")));
        assertEquals("MPOS", BasicFunctions.hexToString("4D504F53"));
    }

    @Test
    public void amountsAreFormatted() {
        // Amounts become twelve digits in minor units. "5.6" gives 560, "123.456" drops its third
        // decimal to give 12345, "500" gives 50000, and null gives all zeros. A twelve-digit input
        // with no point comes back unchanged.
        assertEquals("000000000560", functions.BasicFunctions.FormatAmntForS1("5.6"));
        assertEquals("000000012345", BasicFunctions.FormatAmntForS1("123.456"));
        assertEquals("000000050000", functions.BasicFunctions.FormatAmntForS1("500"));
        assertEquals("000000000000", BasicFunctions.FormatAmntForS1(null));
        assertEquals("123456789012", functions.BasicFunctions.FormatAmntForS1("123456789012"));

        // A typed digit shifts the amount one place to the left: "1.23" with '4' gives "12.34",
        // and "0.00" with '5' gives "0.05".
        assertEquals("12.34", functions.BasicFunctions.formatAmountForPOS("1.23", '4'));
        assertEquals("0.05", BasicFunctions.formatAmountForPOS("0.00", '5'));
        assertEquals("250.00", functions.BasicFunctions.formatAmountAsDecimal("250.0"));

        // formatint pads with zeros on the left but never cuts a longer input. PaddString pads on
        // the left when its flag is true and on the right when false.
        assertEquals("00042", functions.BasicFunctions.formatint("42", 5));
        assertEquals("123456", BasicFunctions.formatint("123456", 5));
        assertEquals("007", functions.BasicFunctions.PaddString("7", "0", 3, true));
        assertEquals("7  ", BasicFunctions.PaddString("7", " ", 3, false));
    }

    @Test
    public void saleAmountsAreValidated() {
        // Only "12.50" passes; empty, zero, three decimals, thirteen digits and letters all fail.
        // The assertion message names the failing amount.
        String[] amounts = {"12.50", "", "0.00", "1.234", "1234567890123", "abc"};
        boolean[] valid = {true, false, false, false, false, false};
        for (int i = 0; i < amounts.length; i++) {
            assertEquals(amounts[i], valid[i], functions.BasicFunctions.validateamntSale(amounts[i]));
            assertEquals(amounts[i], valid[i], BasicFunctions.validateamntSale(amounts[i]));
        }
    }

    @Test
    public void validateamntToastsWhatIsWrong() {
        // Each class is constructed with the context before its validateamnt is called, since
        // validateamnt shows toasts.
        new functions.BasicFunctions(context);
        assertFalse(functions.BasicFunctions.validateamnt(""));
        assertEquals("Please enter amount ", ShadowToast.getTextOfLatestToast());
        assertFalse(functions.BasicFunctions.validateamnt("1,5"));
        assertEquals("enter proper amount", ShadowToast.getTextOfLatestToast());
        new BasicFunctions(context);
        assertFalse(BasicFunctions.validateamnt("0"));
        assertEquals("Please enter amount ", ShadowToast.getTextOfLatestToast());
        assertTrue(BasicFunctions.validateamnt("10"));
        // Three toasts in all: two from the first class and one for "0". The valid "10" shows
        // none.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void checkmultipleTakesWholeAmountsOnly() {
        // Only a whole amount that divides by the multiple passes; "500.0" fails despite its
        // value.
        assertTrue(functions.BasicFunctions.checkmultiple("500", 100));
        assertFalse(functions.BasicFunctions.checkmultiple("550", 100));
        assertFalse(BasicFunctions.checkmultiple("500.0", 100));
    }

    @Test
    public void datesAndTimes() {
        // Dates are day first. From 1 Jan 10:00:00 to 3 Jan 12:30:15 gives "2|2:30:15", with
        // unpadded fields. A reversed pair gives "-1|0:0:0", and another format gives "".
        assertEquals("2|2:30:15", functions.BasicFunctions.calculate_date_difference("01/01/2026 10:00:00", "03/01/2026 12:30:15"));
        assertEquals("-1|0:0:0", BasicFunctions.calculate_date_difference("02/01/2026 10:00:00", "01/01/2026 10:00:00"));
        assertEquals("", functions.BasicFunctions.calculate_date_difference("2026-01-01", "03/01/2026 12:30:15"));

        // 1 h 2 min 3 s is 3600000 + 120000 + 3000 = 3723000 ms. Single-digit fields are read, and
        // the reverse pads each field to two digits.
        assertEquals(3723000L, functions.BasicFunctions.ConvertHHMMSSToMilliSeconds("01:02:03"));
        assertEquals(3723000L, BasicFunctions.ConvertHHMMSSToMilliSeconds("1:2:3"));
        assertEquals("01:02:03", functions.BasicFunctions.ConvertMilliSecondsToHHMMSS(3723000L));
    }

    @Test
    public void emailIsValidated() {
        // A plus sign or a dot in the local part and a multi-part domain are accepted; a domain
        // with no dot or a space is rejected.
        assertTrue(functions.BasicFunctions.validateemail("shop+pos@example.co.in"));
        assertTrue(functions.BasicFunctions.validateemail("shop.owner@example.co.in"));
        assertFalse(functions.BasicFunctions.validateemail("shop.owner@example"));
        assertFalse(functions.BasicFunctions.validateemail("shop owner@example.com"));
    }

    @Test
    public void internetIsAvailableOnlyWithAConnectedNetwork() {
        // Robolectric reports a connected network by default, and clearing the active NetworkInfo
        // makes both classes report false.
        assertTrue(functions.BasicFunctions.isInternetAvailable(context));
        assertTrue(BasicFunctions.isInternetAvailable(context));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(functions.BasicFunctions.isInternetAvailable(context));
        assertFalse(BasicFunctions.isInternetAvailable(context));
    }
}
