/*
 * Mutable payment fields, all nullable and null until set. HashParamsFactory receives the whole
 * object, and payUSIParams optionally attaches a standing instruction.
 */
package com.payu.base.models

class PayUPaymentParams {
    var key: String? = null
    var transactionId: String? = null
    var amount: String? = null
    var productInfo: String? = null
    var firstName: String? = null
    var email: String? = null
    var userCredential: String? = null
    var splitPaymentDetails: String? = null
    var additionalParams: HashMap<String, Any?>? = null
    var payUSIParams: PayUSIParams? = null
}
