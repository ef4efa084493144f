/*
 * Sorts expiry keys for CardInputParser.buildExpiryPair by year times 100 plus month, descending.
 */
package app.card.scan

/**
 * Orders "month/year" keys latest date first. A key that does not parse sorts before every date,
 * so buildExpiryPair picks it and returns null; equal dates fall back to the keys' text.
 */
class DateKeyComparator : Comparator<String> {

    override fun compare(first: String, second: String): Int =
        compareValuesBy(second, first, { dateValue(it) }, { it })

    private fun dateValue(key: String): Int {
        val parts = key.split("/")
        val month = parts[0].toIntOrNull()
        val year = parts.getOrNull(1)?.toIntOrNull()
        // For example, "3/27" gives 2703 and "11/26" gives 2611, so 3/27 comes first; MAX_VALUE
        // puts a key that does not parse at the very front.
        return if (month == null || year == null) Int.MAX_VALUE else year * 100 + month
    }
}
