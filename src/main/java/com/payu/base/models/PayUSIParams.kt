/*
 * Mutable recurring-payment settings. Everything is null by default except isFreeTrial, which
 * starts false; billingLimit and billingRule take values from the two enums declared below.
 */
package com.payu.base.models

/**
 * Standing instruction (recurring payment) details of a payment.
 */
class PayUSIParams {
    var billingAmount: String? = null
    var billingCurrency: String? = null
    var billingCycle: String? = null
    var billingInterval: Int? = null
    var paymentStartDate: String? = null
    var paymentEndDate: String? = null
    var remarks: String? = null
    var billingLimit: PayuBillingLimit? = null
    var billingRule: PayuBillingRule? = null
    var isFreeTrial: Boolean = false
}

enum class PayuBillingLimit { ON, BEFORE, AFTER }

enum class PayuBillingRule { MAX, EXACT }
