/*
 * Turns one `QuickPaySavedOption` into a one-element list holding a card `SavedCardOption`. The
 * bank name and masked number come from splitting `pgTitle`. Card type and scheme go into a
 * `CardBinInfo`. The token, token flag and user credential are copied across unchanged.
 */
package com.payu.checkoutpro.RECoverter

import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardType
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.checkoutpro.utils.PaymentUtils
import com.payu.india.Model.QuickPay.QuickPaySavedOption
import java.util.ArrayList
import java.util.Locale

object SavedCardOptionConverter {

    fun convert(quickPaySavedOption: QuickPaySavedOption): ArrayList<PaymentOption> {

        val savedCardOption = SavedCardOption()
        val paymentOptionsList: ArrayList<PaymentOption> = arrayListOf()

        // Only a title with exactly one dash is used, for example "A-B" gives bank "A" and number
        // "B". Any other shape leaves both fields unset.
        quickPaySavedOption.pgTitle?.split("-")?.let {
            if (it.isNotEmpty() && it.size == 2) {
                savedCardOption.cardNumber = it[1]
                savedCardOption.bankName = it[0]
            }
        }

        // The bank is marked down whenever the gateway is reported not up.
        savedCardOption.bankDown = !quickPaySavedOption.isPgUP

        val cardBinInfo = CardBinInfo()
        cardBinInfo.cardType =
            CardType.valueOf(quickPaySavedOption.paymentType.uppercase(Locale.ROOT))

        cardBinInfo.cardScheme = PaymentUtils.getCardScheme(quickPaySavedOption.ibiboCode)

        savedCardOption.cardBinInfo = cardBinInfo

        savedCardOption.cardToken = quickPaySavedOption.pgDetails
        savedCardOption.isTokenTxn = quickPaySavedOption.isTokenTxn
        savedCardOption.paymentType = PaymentType.CARD

        // `bankName` may still be null here when the title did not split into two parts.
        savedCardOption.otherParams = PaymentUtils.getOtherParams("cc", savedCardOption.bankName)
        savedCardOption.userCredential = quickPaySavedOption.userCredential
        paymentOptionsList.add(savedCardOption)

        return paymentOptionsList
    }
}
