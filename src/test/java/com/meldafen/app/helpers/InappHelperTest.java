/*
 * Drives InappHelper purchases against IabHelper's test switch, which decides whether the
 * simulated store accepts payment. Each InappHelper is expected to call its listener exactly once
 * before its constructor returns. Ownership outlives one purchase: a paid product is later
 * restored with no payment. A consumable is consumed, so it must be paid for again.
 */
package com.meldafen.app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.meldafen.app.util.IabHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InappHelperTest {
    private final List<List<Object>> finished = new ArrayList<>();

    @Before
    public void startActivity() {
        Robolectric.buildActivity(BaseActivity.class).setup();
    }

    @After
    public void storeRefusesPayment() {
        // Returns the store to refusing payment after each test, so a paying store never carries
        // into the next one.
        IabHelper.testSetPaying(false);
    }

    private List<Object> buy(String sku, boolean consumable) {
        // Cleared so only this purchase's listener calls are counted.
        finished.clear();
        new InappHelper(sku, consumable, (success, product, action, invoiceId, token, extras) ->
                finished.add(Arrays.asList(success, product, action, invoiceId, token, extras)));
        // The constructor is expected to finish synchronously, having called the listener exactly
        // once.
        assertEquals(1, finished.size());
        return finished.get(0);
    }

    @Test
    public void unpaidPurchaseFails() {
        // A refused purchase reports failure with the product id echoed and every other field
        // null.
        assertEquals(Arrays.asList(false, "premium", null, null, null, null), buy("premium", false));
    }

    @Test
    public void paidProductIsOwnedAndRestored() throws Exception {
        IabHelper.testSetPaying(true);
        List<Object> bought = buy("pro", false);
        assertEquals(Arrays.asList(true, "pro", "inapp"), bought.subList(0, 3));
        assertNotNull(bought.get(3));
        // A paid purchase yields an invoice id and a token; the restore below must report the same
        // two.
        assertNotNull(bought.get(4));

        IabHelper.testSetPaying(false);
        List<Object> restored = buy("pro", false);
        // The store refuses payment here, so success comes only from the earlier purchase being
        // owned, reported with action "restore".
        assertEquals(Arrays.asList(true, "pro", "restore", bought.get(3), bought.get(4)), restored.subList(0, 5));
        JSONObject extras = new JSONObject((String) restored.get(5));
        // The extras are a JSON string that carries the app package, the store's purchase JSON, a
        // positive time and a signature.
        assertEquals("com.meldafen.vpnapp", extras.getString("package"));
        assertEquals("pro", new JSONObject(extras.getString("json")).getString("productId"));
        assertTrue(extras.getLong("time") > 0);
        assertTrue(extras.has("signature"));
    }

    @Test
    public void consumablePurchaseIsConsumed() {
        IabHelper.testSetPaying(true);
        List<Object> bought = buy("coins", true);
        assertEquals(Arrays.asList(true, "coins", "inapp"), bought.subList(0, 3));
        // consumed: no longer owned, so an unpaid store now refuses it
        IabHelper.testSetPaying(false);
        // The same call that succeeded while paying now fails, which shows that the first purchase
        // left nothing owned.
        assertEquals(false, buy("coins", true).get(0));
    }
}
