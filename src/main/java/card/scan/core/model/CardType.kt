/*
 * Card networks a scan can name; distinct from the payment models' CardType and CardScheme.
 */
package card.scan.core.model

enum class CardType {
    VISA,
    MASTERCARD,
    AMEX,
    DISCOVER,
    DINERS,
    JCB,
    MAESTRO,
    RUPAY
}
