/*
 * Reads card details from recognized text: matchCardNumber keeps a Luhn-valid run of 16 to 19
 * digits in the given PUCardRecognizer, parseExpiry returns the first real, unexpired month and
 * year around a slash, and buildExpiryPair turns month/year keys with counts into month and year
 * recognizers. matchCardNumber works across repeated calls: one call stores a number at LOW
 * confidence, and a later call finding the same digits raises it to HIGH and returns true.
 */
package app.card.scan

import com.payu.cardscanner.model.PUCardRecognizer
import com.payu.cardscanner.model.PUTextConfidence
import com.payu.cardscanner.model.PUTextRecognizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CardInputParser {

    val instance: CardInputParser get() = this

    /**
     * Device-clock two-digit year and month, read once at object initialization and never
     * refreshed; a null in either makes parseExpiry throw at its expiry check.
     */
    var currentYear: Int? = SimpleDateFormat("yy", Locale.US).format(Date()).toInt()
    var currentMonth: Int? = SimpleDateFormat("MM", Locale.US).format(Date()).toInt()

    fun matchCardNumber(text: String, selectedCardRecognizer: PUCardRecognizer): Boolean {
        // With spaces and hyphens removed, the [ -]*? part of the pattern never matches, so each
        // try needs plain consecutive digits.
        val cardText = text.replace(" ", "").replace("-", "")

        // Lengths are tried from 16 up: a run that fails Luhn passes on to the next length, and the
        // first valid run ends the loop.
        for (i in 16..19) {
            // Only the leftmost run of i digits is checked at each length.
            val pattern = Regex("(?:\\d[ -]*?){$i}")
            val result = pattern.find(cardText, 0)?.value ?: continue

            // Card number must satisfy the Luhn algorithm
            var sum = 0
            var alternate = false
            // Walking from the last digit, every second one is doubled: for 4111111111111111,
            // seven doubled 1s give 14, the doubled 4 gives 8, eight plain 1s give 8, and the sum
            // of 30 passes.
            for (j in result.length - 1 downTo 0) {
                var n = result.substring(j, j + 1).toInt()
                if (alternate) {
                    n *= 2
                    if (n > 9) {
                        n = (n % 10) + 1
                    }
                }
                sum += n
                alternate = !alternate
            }

            if (sum % 10 != 0) {
                // Invalid card number at this length
                continue
            }

            // The same number read twice in a row is treated as confirmed
            val number = selectedCardRecognizer.getNumber()
            if (number != null && number.getText() == result) {
                number.setConfidence(PUTextConfidence.HIGH)
                return true
            }
            // A different valid run replaces the stored number at LOW confidence and returns
            // false, so true needs a second matching call.
            selectedCardRecognizer.setNumber(
                PUTextRecognizer(
                    result,
                    PUTextConfidence.LOW
                )
            )
            break
        }

        return false
    }

    fun parseExpiry(textString: String): Pair<Int, Int>? {
        var extractedMonthInt: Int
        var extractedYearInt: Int
        var index = textString.indexOf("/", 0)
        while (index >= 0) {
            try {
                val strBuilder = StringBuilder()
                // Takes the two characters before the slash, then the slash and the two after it.
                // A slash near either end throws here, and the scan moves on to the next slash.
                strBuilder.append(textString.substring(index - 2, index))
                strBuilder.append(textString.substring(index, index + 3))
                val cardText = strBuilder.toString()

                val pattern = Regex("(\\d{2})\\/\\d{2}$")
                // The window is always five characters, so a match needs digits on both sides,
                // e.g. "a12/27b" gives "12/27"; a miss becomes the text "null".
                val result = pattern.find(cardText, 0)?.value.toString()

                if (result != "null") {
                    val splitResult = result.split("/")
                    val extractedMonth = splitResult[0]
                    val extractedYear = splitResult[1]
                    if (extractedYear == "null" || extractedMonth == "null") {
                        index = textString.indexOf("/", index + 1)
                        continue
                    }
                    extractedMonthInt = Integer.parseInt(extractedMonth)
                    extractedYearInt = Integer.parseInt(extractedYear)

                    // Skip impossible months and dates that have already expired
                    if (extractedMonthInt !in 1..12 || extractedYearInt <= currentYear!! && (extractedYearInt != currentYear || extractedMonthInt < currentMonth!!)) {
                        index = textString.indexOf("/", index + 1)
                        continue
                    }
                    return Pair(extractedMonthInt, extractedYearInt)
                }
                index = textString.indexOf("/", index + 1)
                continue
            } catch (ignored: IndexOutOfBoundsException) {
            }
            // Only reached after an out-of-range window, since every other path returns or
            // advances and continues.
            index = textString.indexOf("/", index + 1)
        }
        return null
    }

    fun buildExpiryPair(map: HashMap<String, Int>): Pair<PUTextRecognizer, PUTextRecognizer>? {
        var pair: Pair<PUTextRecognizer, PUTextRecognizer>? = null
        // The first key and the first two counts are taken in DateKeyComparator's order.
        val sortedMap = map.toSortedMap(DateKeyComparator())

        if (sortedMap.values.toIntArray().isNotEmpty()) {
            var mostFrequentOccurrenceCount = sortedMap.values.toIntArray()[0]
            val secondMostFrequentOccurrenceCount =
                if (sortedMap.values.toIntArray().size > 1) sortedMap.values.toIntArray()[1] else -1
            val mostFrequentMonthYearString = sortedMap.keys.first()

            // A tie between the first two counts forces LOW confidence below.
            if (secondMostFrequentOccurrenceCount != -1 && mostFrequentOccurrenceCount == secondMostFrequentOccurrenceCount) {
                mostFrequentOccurrenceCount = 1
            }

            var monthText: String
            var yearText: String
            val split = mostFrequentMonthYearString.split("/")
            try {
                val month = split[0].toInt()
                val year = split[1].toInt()
                // Key "3/27" gives "03" and "/27".
                monthText = if (month < 10) "0$month" else month.toString()
                yearText = "/$year"
            } catch (exception: Exception) {
                // A key without a slash or with a non-numeric part returns null, as does an empty
                // map.
                return pair
            }

            val recognitionConfidence =
                if (mostFrequentOccurrenceCount - 1 == 0) PUTextConfidence.LOW else PUTextConfidence.HIGH
            pair = Pair(
                PUTextRecognizer(monthText, recognitionConfidence),
                PUTextRecognizer(
                    yearText,
                    recognitionConfidence
                )
            )
        }
        return pair
    }

}
