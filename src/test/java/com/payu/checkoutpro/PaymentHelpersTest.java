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
        assertEquals("key1|txn1|10.0|book|Asha|asha@example.com|u1|null|null|null|null||||||", hash.get("hashString"));
        assertEquals("payment_source", hash.get("hashName"));
        assertFalse(hash.containsKey("postSalt"));

        params.setSplitPaymentDetails("{\"type\":\"absolute\"}");
        assertEquals("|{\"type\":\"absolute\"}", new HashParamsFactory(params).buildHashParams("payment_source").get("postSalt"));
        params.setAdditionalParams(null);
        assertTrue(new HashParamsFactory(params).buildHashParams("payment_source").isEmpty());
    }

    @Test
    public void siPaymentSourceAddsTheSiJsonAndFallsBackToTheAmount() {
        PayUPaymentParams params = params();
        assertTrue(new HashParamsFactory(params).buildHashParams("si_payment_source").isEmpty());

        PayUSIParams si = siParams();
        si.setFreeTrial(true);
        params.setPayUSIParams(si);
        params.getAdditionalParams().put("enach_amount", "");
        params.getAdditionalParams().put("isUPISI", "true");
        String hash = new HashParamsFactory(params).buildHashParams("si_payment_source").get("hashString");
        assertEquals("key1|txn1|10.0|book|Asha|asha@example.com|u1|null|null|null|null||||||"
                + "{\"billingAmount\":\"10.0\",\"billingCycle\":\"MONTHLY\",\"billingInterval\":1}|1|", hash);

        params.getAdditionalParams().put("enach_amount", "2.0");
        params.getAdditionalParams().put("isUPISI", true);
        hash = new HashParamsFactory(params).buildHashParams("si_payment_source").get("hashString");
        assertTrue(hash, hash.startsWith("key1|txn1|2.0|"));
        assertTrue(hash, hash.contains("\"billingLimit\":\"ON\",\"billingRule\":\"MAX\""));
    }

    @Test
    public void everyCommandHashesKeyNameAndItsValue() {
        PayUPaymentParams params = params();
        Map<String, Object> additional = params.getAdditionalParams();
        String[][] commands = {
            {"lookup_api_hash", "lookup_post_data", "lookup-body"},
            {"get_eligible_payment_options", "get_eligible_payment_options", "key1|get_eligible_payment_options|eligible|"},
            {"check_isDomestic", "card_bin", "key1|check_isDomestic|512345|"},
            {"validateVPA", "validateVPA", "key1|validateVPA|a@upi|"},
            {"check_balance", "check_balance_var1", "key1|check_balance|bal|"},
            {"check_offer_details", "offerKeys", "key1|check_offer_details|offer1|"},
            {"getBinInfo", "var1", "key1|getBinInfo|bin|"},
            {"get_checkout_details", "get_checkout_details_var1", "key1|get_checkout_details|details|"},
        };
        for (String[] command : commands) {
            String value = command[2].startsWith("key1|") ? command[2].split("\\|")[2] : command[2];
            additional.put(command[1], value);
            assertEquals(command[2], new HashParamsFactory(params).buildHashParams(command[0]).get("hashString"));
        }
        String[][] fixed = {
            {"delete_payment_instrument", "default"}, {"payment_related_details_for_mobile_sdk", "default"},
            {"eligibleBinsForEMI", "default"}, {"vas_for_mobile_sdk", "default"},
            {"get_sdk_configuration", "GET"}, {"getEmiAmountAccordingToInterest", "10.0"},
        };
        for (String[] command : fixed) {
            Map<String, String> hash = new HashParamsFactory(params).buildHashParams(command[0]);
            assertEquals("key1|" + command[0] + "|" + command[1] + "|", hash.get("hashString"));
            assertEquals(command[0], hash.get("hashName"));
        }
        params.setUserCredential("key1:asha");
        assertEquals("key1|delete_payment_instrument|key1:asha|",
                new HashParamsFactory(params).buildHashParams("delete_payment_instrument").get("hashString"));

        HashParamsFactory factory = new HashParamsFactory(params);
        factory.setHashData("raw-v2");
        assertEquals("V2", factory.buildV2HashParams("payment").get("hashType"));
        assertEquals("raw-v2", factory.buildV2HashParams("payment").get("hashString"));
    }

    @Test
    public void checkoutDetailsPreferCheckEligibilityAndNeedAValue() {
        PayUPaymentParams params = params();
        assertTrue(new HashParamsFactory(params).buildHashParams("get_checkout_details").isEmpty());
        params.getAdditionalParams().put("get_checkout_details_var1", "details");
        params.getAdditionalParams().put("check_eligibility_var1", "eligibility");
        assertEquals("key1|get_checkout_details|eligibility|",
                new HashParamsFactory(params).buildHashParams("get_checkout_details").get("hashString"));
        params.setAdditionalParams(null);
        assertTrue(new HashParamsFactory(params).buildHashParams("check_balance").isEmpty());
    }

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
        SavedCardOption card = (SavedCardOption) SavedCardOptionConverter.INSTANCE.convert(savedCard("HDFC-1234", "cc")).get(0);
        assertEquals("HDFC", card.getBankName());
        assertEquals("1234", card.getCardNumber());
        assertEquals(CardType.CC, card.getCardBinInfo().getCardType());
        assertEquals(CardScheme.MAST, card.getCardBinInfo().getCardScheme());
        assertEquals("token-1", card.getCardToken());
        assertTrue(card.getBankDown() && card.isTokenTxn());
        assertEquals("HDFC", ((Map<?, ?>) card.getOtherParams()).get("bankName"));

        card = (SavedCardOption) SavedCardOptionConverter.INSTANCE.convert(savedCard("HDFC-CARD-1234", "dc")).get(0);
        assertNull(card.getBankName());
        assertNull(card.getCardNumber());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownPaymentTypeThrows() {
        SavedCardOptionConverter.INSTANCE.convert(savedCard("HDFC-1234", "upi"));
    }
}
