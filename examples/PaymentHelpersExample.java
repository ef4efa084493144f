/*
 * Fills a payment with one extra "udf1" value and a yearly standing instruction, then prints what
 * HashParamsFactory.buildHashParams returns for two hash names on the same params. It then
 * converts a saved credit card with SavedCardOptionConverter and prints each resulting option's
 * bank, number, bin info, token, payment type and other parameters. The test is plain JUnit and
 * needs no Android runtime.
 */
import com.payu.base.models.PayUPaymentParams;
import com.payu.base.models.PayUSIParams;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.SavedCardOption;
import com.payu.checkoutpro.RECoverter.SavedCardOptionConverter;
import com.payu.checkoutpro.factory.HashParamsFactory;
import com.payu.india.Model.QuickPay.QuickPaySavedOption;

import java.util.HashMap;

import org.junit.Test;

/** Builds the hash parameters of a payment and of its standing instruction, and converts a saved card. */
public class PaymentHelpersExample {

    @Test
    public void hashesAndSavedCard() {
        PayUPaymentParams params = new PayUPaymentParams();
        params.setKey("gtKFFx");
        params.setTransactionId("txn-1001");
        params.setAmount("499.00");
        params.setProductInfo("Annual plan");
        params.setFirstName("Asha");
        params.setEmail("asha@example.com");
        HashMap<String, Object> additional = new HashMap<>();
        additional.put("udf1", "order-77");
        // additionalParams is a Kotlin HashMap<String, Any?>, so a Java HashMap<String, Object>
        // fits it directly.
        params.setAdditionalParams(additional);
        PayUSIParams si = new PayUSIParams();
        si.setBillingAmount("499.00");
        si.setBillingCurrency("INR");
        si.setBillingCycle("YEARLY");
        si.setBillingInterval(1);
        si.setPaymentStartDate("2027-01-01");
        si.setPaymentEndDate("2030-01-01");
        // The standing instruction goes on the same params object that the factory receives, so
        // both hash names below see it.
        params.setPayUSIParams(si);
        HashParamsFactory factory = new HashParamsFactory(params);
        System.out.println("payment_source: " + factory.buildHashParams("payment_source"));
        System.out.println("si_payment_source: " + factory.buildHashParams("si_payment_source"));

        QuickPaySavedOption saved = new QuickPaySavedOption();
        // The title follows the two-part, dash-joined form that QuickPaySavedOption documents.
        saved.setPgTitle("HDFC-4111");
        // "cc" is the saved-card form of CardType.CC in the payment models.
        saved.setPaymentType("cc");
        // "VISA" equals a CardScheme name, which is what PaymentUtils.getCardScheme matches
        // against.
        saved.setIbiboCode("VISA");
        saved.setPgDetails("card-token-1");
        saved.setUserCredential("gtKFFx:asha");
        for (PaymentOption option : SavedCardOptionConverter.INSTANCE.convert(saved)) {
            // The cast treats every converted option as a SavedCardOption; any other PaymentOption
            // would throw ClassCastException.
            SavedCardOption card = (SavedCardOption) option;
            // getCardBinInfo is dereferenced directly, so a converted card without bin info ends
            // the test with a NullPointerException.
            System.out.println("saved card: " + card.getBankName() + " " + card.getCardNumber() + ", "
                    + card.getCardBinInfo().getCardType() + " " + card.getCardBinInfo().getCardScheme()
                    + ", token " + card.getCardToken() + ", " + card.getPaymentType() + " " + card.getOtherParams());
        }
    }
}
