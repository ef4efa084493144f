/*
 * Checks CardInputParser in three parts: matchCardNumber against one shared PUCardRecognizer,
 * parseExpiry on raw text, and buildExpiryPair on a map from "month/year" keys to read counts.
 * Expiry years are built from the current two-digit year, so the expired and future cases keep
 * their meaning whatever year the test runs.
 */
package app.card.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.payu.cardscanner.model.PUCardRecognizer;
import com.payu.cardscanner.model.PUTextConfidence;
import com.payu.cardscanner.model.PUTextRecognizer;

import java.util.Calendar;
import java.util.HashMap;

import kotlin.Pair;
import org.junit.Test;

public class CardInputParserTest {

    private final CardInputParser parser = CardInputParser.INSTANCE;
    /**
     * The last two digits of the current year; year - 1 serves as expired, and year + 1 and year +
     * 2 as future.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR) % 100;

    @Test
    public void numberPassesLuhnAndIsConfirmedOnlyByASecondEqualRead() {
        PUCardRecognizer card = new PUCardRecognizer();
        // This number differs from one that passes Luhn only in its last digit, so it fails the
        // check and nothing is stored.
        assertFalse(parser.matchCardNumber("4111111111111112", card));
        assertNull(card.getNumber());

        // Dashes are ignored. The first valid read is stored at LOW, and the call returns false
        // because nothing is confirmed yet.
        assertFalse(parser.matchCardNumber("4111-1111-1111-1111", card));
        assertEquals(PUTextConfidence.LOW, card.getNumber().getConfidence());
        // A different valid number replaces the stored one and is still unconfirmed.
        assertFalse(parser.matchCardNumber("5500000000000004", card));
        assertEquals("5500000000000004", card.getNumber().getText());
        // Spaces are ignored, so this read equals the stored number, confirms it, and returns true
        // with HIGH.
        assertTrue(parser.matchCardNumber("5500 0000 0000 0004", card));
        assertEquals(PUTextConfidence.HIGH, card.getNumber().getConfidence());

        // A 19-digit number whose shorter runs fail Luhn is read whole.
        assertFalse(parser.matchCardNumber("6759 6498 2643 8454 001", card));
        assertEquals("6759649826438454001", card.getNumber().getText());
    }

    @Test
    public void expiredDatesAreSkipped() {
        // The first date is expired and is skipped; the second yields the month as an integer, 7,
        // with the two-digit year.
        Pair<Integer, Integer> expiry = parser.parseExpiry("01/" + (year - 1) + "x07/" + (year + 2));
        assertEquals(new Pair<>(7, year + 2), expiry);
        // When the only date in the text is expired, the result is null.
        assertNull(parser.parseExpiry("01/" + (year - 1)));
    }

    @Test
    public void latestExpiryIsTakenAndItsCountSetsTheConfidence() {
        HashMap<String, Integer> counts = new HashMap<>();
        // Keys are unpadded "month/year" strings; 3/(year+1) has five reads and 11/(year+2) has
        // two.
        counts.put("3/" + (year + 1), 5);
        counts.put("11/" + (year + 2), 2);
        Pair<PUTextRecognizer, PUTextRecognizer> pair = parser.buildExpiryPair(counts);
        // DateKeyComparator puts the later date first, so 11/(year+2) wins despite fewer reads;
        // the month text is two digits and the year text has a leading slash.
        assertEquals("11", pair.getFirst().getText());
        assertEquals("/" + (year + 2), pair.getSecond().getText());
        // The two counts here are 5 and 2, which the tie case below contrasts.
        assertEquals(PUTextConfidence.HIGH, pair.getFirst().getConfidence());

        // A tie of the two first counts, or a single read, gives LOW.
        counts.put("3/" + (year + 1), 2);
        assertEquals(PUTextConfidence.LOW, parser.buildExpiryPair(counts).getFirst().getConfidence());
        counts.clear();
        counts.put("3/" + (year + 1), 1);
        Pair<PUTextRecognizer, PUTextRecognizer> single = parser.buildExpiryPair(counts);
        // A one-digit month is padded, so 3 becomes "03".
        assertEquals("03", single.getFirst().getText());
        assertEquals(PUTextConfidence.LOW, single.getSecond().getConfidence());

        // "x/y" does not parse, so DateKeyComparator sorts it first and buildExpiryPair returns
        // null even though a valid key is still present.
        counts.put("x/y", 4);
        assertNull(parser.buildExpiryPair(counts));
        // An empty map also gives null.
        assertNull(parser.buildExpiryPair(new HashMap<>()));
    }
}
