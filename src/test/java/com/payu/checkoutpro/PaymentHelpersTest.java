/*
 * Checks two helpers built from payment parameters. HashParamsFactory turns a command name into a
 * map with hashName, hashString and sometimes postSalt. The map is empty when a value the command
 * needs is missing, and the string joins key, command and value with pipes.
 * SavedCardOptionConverter turns a QuickPaySavedOption into a SavedCardOption by splitting the
 * gateway title into a bank name and card digits. Each test builds fresh params through params()
 * and changes only what it checks.
 */
package com.payu.checkoutpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.payu.base.models.CardScheme;
import com.payu.base.models.CardType;
import com.payu.base.models.PayUPaymentParams;
import com.payu.base.models.PayUSIParams;
import com.payu.base.models.PayuBillingLimit;
import com.payu.base.models.PayuBillingRule;
import com.payu.base.models.SavedCardOption;
import com.payu.checkoutpro.RECoverter.SavedCardOptionConverter;
import com.payu.checkoutpro.factory.HashParamsFactory;
import com.payu.india.Model.QuickPay.QuickPaySavedOption;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PaymentHelpersTest {

    /**
     * Base parameters shared by every hash test; only udf1 is set in the additional params, and
     * tests add keys to that same map.
     */
    private static PayUPaymentParams params() {
        PayUPaymentParams params = new PayUPaymentParams();
        params.setKey("key1");
        params.setTransactionId("txn1");
        params.setAmount("10.0");
        params.setProductInfo("book");
        params.setFirstName("Asha");
        params.setEmail("asha@example.com");
        HashMap<String, Object> additional = new HashMap<>();
        additional.put("udf1", "u1");
        params.setAdditionalParams(additional);
        return params;
    }

    /**
     * SI settings whose limit and rule show up in the SI JSON only in one of the cases below.
     */
    private static PayUSIParams siParams() {
        PayUSIParams si = new PayUSIParams();
        si.setBillingAmount("10.0");
        si.setBillingCycle("MONTHLY");
        si.setBillingInterval(1);
        si.setBillingLimit(PayuBillingLimit.ON);
        si.setBillingRule(PayuBillingRule.MAX);
        return si;
    }

    @Test
    public void paymentSourceHashesTheFieldsInOrderAndSplitsGoToPostSalt() {
        PayUPaymentParams params = params();
        Map<String, String> hash = new HashParamsFactory(params).buildHashParams("payment_source");
        // Fields are joined in a fixed order, starting with key, txn, amount, product, first name,
        // email and udf1; the absent values after udf1 come out as the text null, followed by
        // empty slots and a trailing pipe.
        assertEquals("key1|txn1|10.0|book|Asha|asha@example.com|u1|null|null|null|null||||||", hash.get("hashString"));
        assertEquals("payment_source", hash.get("hashName"));
        // postSalt appears only when split payment details are set, and then it is a pipe followed
        // by the JSON.
        assertFalse(hash.containsKey("postSalt"));

        params.setSplitPaymentDetails("{\"type\":\"absolute\"}");
        assertEquals("|{\"type\":\"absolute\"}", new HashParamsFactory(params).buildHashParams("payment_source").get("postSalt"));
        params.setAdditionalParams(null);
        // With no additional params, payment_source gets an empty map instead of a hash.
        assertTrue(new HashParamsFactory(params).buildHashParams("payment_source").isEmpty());
    }

    @Test
    public void siPaymentSourceAddsTheSiJsonAndFallsBackToTheAmount() {
        PayUPaymentParams params = params();
        // si_payment_source with no SI params gives an empty map.
        assertTrue(new HashParamsFactory(params).buildHashParams("si_payment_source").isEmpty());

        PayUSIParams si = siParams();
        si.setFreeTrial(true);
        params.setPayUSIParams(si);
        // An empty enach_amount falls back to the amount, so 10.0 stays in the third slot.
        params.getAdditionalParams().put("enach_amount", "");
        params.getAdditionalParams().put("isUPISI", "true");
        String hash = new HashParamsFactory(params).buildHashParams("si_payment_source").get("hashString");
        // With isUPISI given as the string "true", the SI JSON holds only billingAmount,
        // billingCycle and billingInterval.
        assertEquals("key1|txn1|10.0|book|Asha|asha@example.com|u1|null|null|null|null||||||"
                + "{\"billingAmount\":\"10.0\",\"billingCycle\":\"MONTHLY\",\"billingInterval\":1}|1|", hash);

        params.getAdditionalParams().put("enach_amount", "2.0");
        // isUPISI is now a Boolean, which adds billingLimit and billingRule to the JSON, and the
        // non-empty enach_amount 2.0 replaces the amount.
        params.getAdditionalParams().put("isUPISI", true);
        hash = new HashParamsFactory(params).buildHashParams("si_payment_source").get("hashString");
        assertTrue(hash, hash.startsWith("key1|txn1|2.0|"));
        assertTrue(hash, hash.contains("\"billingLimit\":\"ON\",\"billingRule\":\"MAX\""));
    }

    @Test
    public void everyCommandHashesKeyNameAndItsValue() {
        PayUPaymentParams params = params();
        // Each pair gives a command and the additional-params key its value is read from; the test
        // stores "v-" plus the command under that key.
        String[][] fromAdditionalParams = {
            {"get_eligible_payment_options", "get_eligible_payment_options"}, {"check_isDomestic", "card_bin"},
            {"validateVPA", "validateVPA"}, {"check_balance", "check_balance_var1"},
            {"check_offer_details", "offerKeys"}, {"getBinInfo", "var1"},
            {"get_checkout_details", "get_checkout_details_var1"}, {"lookup_api_hash", "lookup_post_data"},
        };
        for (String[] command : fromAdditionalParams) {
            params.getAdditionalParams().put(command[1], "v-" + command[0]);
        }
        // These commands take no value from the params: they use "default", "GET", or the amount
        // 10.0.
        String[][] fixed = {
            {"delete_payment_instrument", "default"}, {"payment_related_details_for_mobile_sdk", "default"},
            {"eligibleBinsForEMI", "default"}, {"vas_for_mobile_sdk", "default"},
            {"get_sdk_configuration", "GET"}, {"getEmiAmountAccordingToInterest", "10.0"},
        };
        for (String[][] commands : new String[][][] {fromAdditionalParams, fixed}) {
            for (String[] command : commands) {
                String value = commands == fixed ? command[1] : "v-" + command[0];
                Map<String, String> hash = new HashParamsFactory(params).buildHashParams(command[0]);
                // Every command hashes "key|command|value|", except lookup_api_hash, whose hash
                // string is the value alone.
                assertEquals(command[0].equals("lookup_api_hash") ? value : "key1|" + command[0] + "|" + value + "|",
                        hash.get("hashString"));
                assertEquals(command[0], hash.get("hashName"));
            }
        }
        // Once a user credential is set, delete_payment_instrument uses it instead of "default".
        params.setUserCredential("key1:asha");
        assertEquals("key1|delete_payment_instrument|key1:asha|",
                new HashParamsFactory(params).buildHashParams("delete_payment_instrument").get("hashString"));

        HashParamsFactory factory = new HashParamsFactory(params);
        factory.setHashData("raw-v2");
        // A V2 hash passes the hash data through unchanged with hashType V2; a TreeMap sorts the
        // keys so toString has a fixed order.
        assertEquals("{hashName=payment, hashString=raw-v2, hashType=V2}",
                new java.util.TreeMap<>(factory.buildV2HashParams("payment")).toString());
    }

    @Test
    public void checkoutDetailsPreferCheckEligibilityAndNeedAValue() {
        PayUPaymentParams params = params();
        // get_checkout_details needs a value, and an empty map comes back without one.
        assertTrue(new HashParamsFactory(params).buildHashParams("get_checkout_details").isEmpty());
        params.getAdditionalParams().put("get_checkout_details_var1", "details");
        params.getAdditionalParams().put("check_eligibility_var1", "eligibility");
        // When both keys are present, check_eligibility_var1 wins over get_checkout_details_var1.
        assertEquals("key1|get_checkout_details|eligibility|",
                new HashParamsFactory(params).buildHashParams("get_checkout_details").get("hashString"));
        params.setAdditionalParams(null);
        assertTrue(new HashParamsFactory(params).buildHashParams("check_balance").isEmpty());
    }

    /**
     * A saved card with its gateway up, scheme code MAST and token "token-1"; only the title and
     * payment type vary between tests.
     */
    private static QuickPaySavedOption savedCard(String pgTitle, String paymentType) {
        QuickPaySavedOption option = new QuickPaySavedOption();
        option.setPgTitle(pgTitle);
        option.setPgUP(true);
        option.setPaymentType(paymentType);
        option.setIbiboCode("MAST");
        option.setPgDetails("token-1");
        option.setTokenTxn(true);
        option.setUserCredential("key1:asha");
        return option;
    }

    @Test
    public void savedCardIsConvertedToOneSavedCardOption() {
        // "HDFC-1234" splits at the dash into bank "HDFC" and digits "1234"; payment type "cc"
        // maps to CardType.CC.
        SavedCardOption card = (SavedCardOption) SavedCardOptionConverter.INSTANCE.convert(savedCard("HDFC-1234", "cc")).get(0);
        assertEquals("HDFC", card.getBankName());
        assertEquals("1234", card.getCardNumber());
        assertEquals(CardType.CC, card.getCardBinInfo().getCardType());
        assertEquals(CardScheme.MAST, card.getCardBinInfo().getCardScheme());
        assertEquals("token-1", card.getCardToken());
        // The gateway is up, so the bank is not down.
        assertTrue(!card.getBankDown() && card.isTokenTxn());
        // The bank name is also copied into the option's other params.
        assertEquals("HDFC", ((Map<?, ?>) card.getOtherParams()).get("bankName"));

        // A title with three dash-separated parts yields neither a bank name nor digits.
        card = (SavedCardOption) SavedCardOptionConverter.INSTANCE.convert(savedCard("HDFC-CARD-1234", "dc")).get(0);
        assertNull(card.getBankName());
        assertNull(card.getCardNumber());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownPaymentTypeThrows() {
        // A payment type with no card type, here "upi", fails the conversion.
        SavedCardOptionConverter.INSTANCE.convert(savedCard("HDFC-1234", "upi"));
    }
}
