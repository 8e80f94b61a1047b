package app.ratings

import kotlin.math.roundToInt

/**
 * Turns the server's distribution rows, pairs of [tier, count], into the stored distribution: pairs
 * of [value, share] in ascending order, as the distribution chart draws them.
 */
class RatingCalculator {

    /**
     * For rating rows, whose tiers are already ratings (e.g. 1200 for the 1200-1249 bucket).
     */
    fun calculate(rows: List<IntArray>): Array<IntArray> = normalize(toBuckets(rows))

    /**
     * Sorts the rows by tier and adds up the counts of rows with the same tier.
     */
    fun toBuckets(rows: List<IntArray>): Array<IntArray> {
        val counts = sortedMapOf<Int, Int>()
        for (row in rows) counts[row[0]] = (counts[row[0]] ?: 0) + row[1]
        return counts.map { intArrayOf(it.key, it.value) }.toTypedArray()
    }

    /**
     * Counts become shares per thousand of the total, rounded.
     */
    fun normalize(buckets: Array<IntArray>): Array<IntArray> {
        val total = buckets.sumOf { it[1] }
        if (total <= 0) return buckets
        return buckets.map { intArrayOf(it[0], (it[1] * 1000.0 / total).roundToInt()) }.toTypedArray()
    }

    /**
     * Multiplies each tier by factor, rounded, to give it in the units of the score it stands for.
     */
    fun scale(buckets: Array<IntArray>, factor: Double): Array<IntArray> =
        buckets.map { intArrayOf((it[0] * factor).roundToInt(), it[1]) }.toTypedArray()
}
