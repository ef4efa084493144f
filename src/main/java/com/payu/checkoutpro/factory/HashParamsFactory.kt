/*
 * Builds the map that tells a hash generator what string to hash for a named hash. Each hash name
 * selects which payment fields are joined with pipes into `hashString`. The map also carries
 * `hashName`, and `postSalt` for the two payment-source hashes. When a required input is missing,
 * the builder returns an empty map, so callers must check for the keys. The V2 variant skips
 * assembly and wraps `hashData`, which must be set on the factory first.
 */
package com.payu.checkoutpro.factory

import com.payu.base.models.PayUPaymentParams
import org.json.JSONObject

/**
 * A null `hashData` reaches `buildV2HashParams` as the literal text "null".
 */
class HashParamsFactory(val paymentParams: PayUPaymentParams) {

    var hashData: String? = null

    /**
     * The result holds both `hashString` and `hashName`, or neither.
     */
    fun buildHashParams(hashName: String): HashMap<String, String> {
        val hashParams = HashMap<String, String>()
        when (hashName) {
            "payment_source" -> {
                // With no additional params the map comes back empty. A missing or non-String udf
                // value is rendered as the text "null" in the template.
                val additionalParams = paymentParams.additionalParams ?: return hashParams
                val udf1 = additionalParams["udf1"] as? String
                val udf2 = additionalParams["udf2"] as? String
                val udf3 = additionalParams["udf3"] as? String
                val udf4 = additionalParams["udf4"] as? String
                val udf5 = additionalParams["udf5"] as? String

                // The string is key, transaction id, amount, product info, first name, email, udf1
                // to udf5, then six more pipe characters.
                hashParams["hashString"] = "${paymentParams.key}|${paymentParams.transactionId}|${paymentParams.amount}|${paymentParams.productInfo}|${paymentParams.firstName}|${paymentParams.email}|$udf1|$udf2|$udf3|$udf4|$udf5||||||"
                hashParams["hashName"] = hashName


                // The salt suffix begins with a pipe, followed by the split payment details'
                // string form.
                paymentParams.splitPaymentDetails?.let {
                    hashParams["postSalt"] = "|${it}"
                }
            }

            "si_payment_source" -> {
                val additionalParams = paymentParams.additionalParams
                // SI hashes need both non-empty additional params and SI params, otherwise the map
                // is empty.
                if (additionalParams.isNullOrEmpty() || paymentParams.payUSIParams == null) return hashParams
                val udf1 = additionalParams["udf1"] as? String
                val udf2 = additionalParams["udf2"] as? String
                val udf3 = additionalParams["udf3"] as? String
                val udf4 = additionalParams["udf4"] as? String
                val udf5 = additionalParams["udf5"] as? String

                val payUSIParam = paymentParams.payUSIParams

                val siInfo = JSONObject()
                // `JSONObject.put` with a null value leaves that key out, so absent SI fields do
                // not appear in the JSON.
                siInfo.put("billingAmount", payUSIParam?.billingAmount)
                siInfo.put("billingCurrency", payUSIParam?.billingCurrency)
                siInfo.put("billingCycle", payUSIParam?.billingCycle)
                siInfo.put("billingInterval", payUSIParam?.billingInterval)
                siInfo.put("paymentStartDate", payUSIParam?.paymentStartDate)
                siInfo.put("paymentEndDate", payUSIParam?.paymentEndDate)

                if (!payUSIParam?.remarks.isNullOrEmpty()) {
                    siInfo.put("remarks", payUSIParam?.remarks)
                }

                // Only a Boolean `true` matches; a string "true" does not add the limit and rule.
                if (additionalParams["isUPISI"] == true) {
                    if (!payUSIParam?.billingLimit?.name.isNullOrEmpty()) {
                        siInfo.put("billingLimit", payUSIParam?.billingLimit)
                    }
                    if (!payUSIParam?.billingRule?.name.isNullOrEmpty()) {
                        siInfo.put("billingRule", payUSIParam?.billingRule)
                    }
                }

                // Mandate amount, falling back to the sale amount when it is not passed
                var amount = (additionalParams["enach_amount"] as? String)
                // For example, an `enach_amount` of "" or one that is absent falls back to the
                // payment amount.
                if(amount.isNullOrEmpty())
                    amount = paymentParams.amount

                // The SI JSON's text form follows the six empty slots. A free trial appends "1|"
                // after it.
                hashParams["hashString"] = "${paymentParams.key}|${paymentParams.transactionId}|${amount}|${paymentParams.productInfo}|${paymentParams.firstName}|${paymentParams.email}|$udf1|$udf2|$udf3|$udf4|$udf5||||||$siInfo|${if (payUSIParam?.isFreeTrial == true) "1|" else ""}"
                hashParams["hashName"] = hashName


                paymentParams.splitPaymentDetails?.let {
                    hashParams["postSalt"] = "|${it}"
                }
            }

            "lookup_api_hash" -> {
                val additionalParams = paymentParams.additionalParams
                if (additionalParams.isNullOrEmpty()) return hashParams
                // The cast throws if `lookup_post_data` is absent or not a String.
                hashParams["hashString"] = additionalParams["lookup_post_data"] as String
                hashParams["hashName"] = hashName
            }

            else -> {
                // Each hash name below sets one of `data`, `balance`, `var1` or `userCredential`.
                // An unknown name sets none, so the map comes back empty.
                var data: String? = null
                var balance: String? = null
                val additionalParams = paymentParams.additionalParams
                var var1: String? = null
                var userCredential: String? = null
                when (hashName) {
                    "get_eligible_payment_options" -> {
                        data = when {
                            !additionalParams.isNullOrEmpty() -> {
                                // When the map is non-empty but lacks this key, the cast throws
                                // instead of yielding null.
                                additionalParams["get_eligible_payment_options"] as String
                            }
                            else -> {
                                null
                            }
                        }

                    }
                    "delete_payment_instrument" -> {
                        userCredential =
                            when {
                                // An empty or null credential is replaced by "default", so this
                                // hash always gets a value.
                                !paymentParams.userCredential.isNullOrEmpty() -> paymentParams.userCredential
                                else -> "default"
                            }

                    }
                    "check_isDomestic" -> {
                        data = when {
                            !additionalParams.isNullOrEmpty() -> {
                                additionalParams["card_bin"] as String
                            }
                            else -> {
                                null
                            }
                        }

                    }
                    "eligibleBinsForEMI" -> {
                        var1 = "default"
                    }
                    "validateVPA" -> {
                        data = when {
                            !additionalParams.isNullOrEmpty() -> {
                                additionalParams["validateVPA"] as String
                            }
                            else -> {
                                null
                            }
                        }

                    }
                    "get_checkout_details" -> {
                        // `check_eligibility_var1` wins over `get_checkout_details_var1`. If
                        // neither is non-empty, `var1` stays null and the map is returned empty.
                        var1 = when {
                            additionalParams.isNullOrEmpty() -> {
                                null
                            }

                            !additionalParams.isNullOrEmpty() -> {
                                val checkEligibilityVar1 =
                                    additionalParams["check_eligibility_var1"] as? String
                                val checkoutDetailsVar1 =
                                    additionalParams["get_checkout_details_var1"] as? String
                                when {
                                    !checkEligibilityVar1.isNullOrEmpty() -> {
                                        checkEligibilityVar1
                                    }
                                    !checkoutDetailsVar1.isNullOrEmpty() -> {
                                        checkoutDetailsVar1
                                    }
                                    else -> {
                                        null
                                    }
                                }
                            }
                            else -> {
                                null
                            }
                        }
                    }
                    "check_balance" -> {
                        balance = when {
                            !additionalParams.isNullOrEmpty() -> {
                                additionalParams["check_balance_var1"] as String
                            }
                            else -> {
                                null
                            }
                        }

                    }
                    "vas_for_mobile_sdk" -> {
                        var1 = "default"
                    }
                    "payment_related_details_for_mobile_sdk" -> {
                        userCredential =
                            when {
                                !paymentParams.userCredential.isNullOrEmpty() -> paymentParams.userCredential
                                else -> "default"
                            }
                    }
                    "get_sdk_configuration" -> {
                        var1 = "GET"
                    }
                    "check_offer_details" -> {
                        data = when {
                            !additionalParams.isNullOrEmpty() -> {
                                additionalParams["offerKeys"] as String
                            }
                            else -> {
                                null
                            }
                        }


                    }
                    "getBinInfo" -> {
                        data = when {
                            !additionalParams.isNullOrEmpty() -> {
                                additionalParams["var1"] as String
                            }
                            else -> {
                                null
                            }
                        }

                    }
                    "getEmiAmountAccordingToInterest" -> {
                        // A null amount leaves `data` null, so the result is empty.
                        data = paymentParams.amount
                    }
                }
                when {
                    var1 != null -> {
                        hashParams["hashString"] =
                            "${paymentParams.key}|${hashName}|${var1}|"

                    }
                    userCredential != null -> {
                        hashParams["hashString"] =
                            "${paymentParams.key}|${hashName}|${userCredential}|"

                    }
                    data != null -> {

                        hashParams["hashString"] =
                            "${paymentParams.key}|${hashName}|${data}|"


                    }
                    balance != null -> {
                        hashParams["hashString"] =
                            "${paymentParams.key}|${hashName}|${balance}|"
                    }
                    else -> {
                        // Returning here skips `hashName`, so the caller gets an empty map.
                        return hashParams

                    }
                }
                hashParams["hashName"] = hashName

            }

        }
        return hashParams
    }

    /**
     * Marks the map with `hashType` "V2" and passes `hashData` through unchanged as the hash
     * string.
     */
    fun buildV2HashParams(hashName: String): HashMap<String, String> {
        val hashParams = HashMap<String, String>()
        hashParams["hashString"] = hashData.toString()
        hashParams["hashName"] = hashName
        hashParams["hashType"] = "V2"
        return hashParams
    }
}
