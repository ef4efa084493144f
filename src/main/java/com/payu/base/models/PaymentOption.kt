/*
 * Payment option models. SavedCardOption extends the open PaymentOption with a saved card's
 * number, bank, token and CardBinInfo, whose CardType and CardScheme classify the card. Every
 * field is mutable and starts null or false, so a converter sets them one at a time.
 */
package com.payu.base.models

open class PaymentOption {
    var paymentType: PaymentType? = null
    var otherParams: Any? = null
}

class SavedCardOption : PaymentOption() {
    var cardNumber: String? = null
    var bankName: String? = null
    var bankDown: Boolean = false
    var cardBinInfo: CardBinInfo? = null
    var cardToken: String? = null
    var isTokenTxn: Boolean = false
    var userCredential: String? = null
}

class CardBinInfo {
    var cardType: CardType? = null
    var cardScheme: CardScheme? = null
}

/** Credit or debit card, as a saved card's payment type names it. */
enum class CardType { CC, DC }

/** Card networks, named by their ibibo codes. */
enum class CardScheme { VISA, MAST, MAES, AMEX, DINR, JCB, RUPAY }

enum class PaymentType { CARD }
