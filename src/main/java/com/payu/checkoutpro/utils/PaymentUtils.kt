/*
 * Lookups for building saved payment options. getCardScheme uppercases the code with Locale.ROOT
 * and returns the first CardScheme whose name equals it, so "mast" gives MAST, while null or an
 * unknown code gives null.
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.CardScheme
import java.util.Locale

object PaymentUtils {

    /**
     * The card network that an ibibo code such as "VISA" or "MAST" names, or null for any other code.
     */
    fun getCardScheme(ibiboCode: String?): CardScheme? =
        CardScheme.values().firstOrNull { it.name == ibiboCode?.uppercase(Locale.ROOT) }

    /**
     * The extra parameters a payment option carries: its category ("cc" for cards) and, when known,
     * its bank's name.
     */
    fun getOtherParams(category: String, bankName: String?): HashMap<String, Any?> {
        val otherParams = HashMap<String, Any?>()
        otherParams["category"] = category
        // bankName is left out when it is null rather than stored as a null value, so containsKey
        // tells whether a bank name was given.
        if (bankName != null) otherParams["bankName"] = bankName
        return otherParams
    }
}
