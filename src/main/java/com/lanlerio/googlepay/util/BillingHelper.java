package com.lanlerio.googlepay.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanlerio.util.log.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play billing for the member screens, as a plain stand-in: there is no Play billing
 * service, so it answers unpaid. A store query returns only purchases a test recorded with
 * {@link #setTestPurchase} (none otherwise), and a purchase flow never buys anything: it ends
 * "billing service unavailable" (or "already owned" for a recorded purchase). Membership itself
 * stays whatever the server says.
 */
public class BillingHelper {
    private static final Map<String, GooglePayProduct> testPurchases = new LinkedHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    /**
     * The screen a purchase flow belongs to.
     */
    public interface PurchaseListener {
    }

    /**
     * Receives the result of {@link #queryInventoryAsync} on the main thread, with the product ids
     * that were asked for.
     */
    public interface InventoryListener {
        void onInventoryQueried(PayResult result, ProductInventory inventory, List<String> skus);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    public BillingHelper(Context context) {
    }

    /**
     * For tests only: records that the user owns this product, so store queries return it with its
     * purchase token.
     */
    public static void setTestPurchase(GooglePayProduct purchase) {
        synchronized (testPurchases) {
            testPurchases.put(purchase.getProductId(), purchase);
        }
    }

    /**
     * For tests only: forgets every purchase recorded with {@link #setTestPurchase}.
     */
    public static void clearTestPurchases() {
        synchronized (testPurchases) {
            testPurchases.clear();
        }
    }

    /**
     * Connects to the billing service for the given screen. The stand-in has no service to bind
     * and never reports a purchase to the screen.
     */
    public void startSetup(WeakReference<PurchaseListener> listener) {
    }

    public void setListener(WeakReference<PurchaseListener> listener) {
    }

    /**
     * Looks up the in-app and subscription product ids (duplicates asked once) and answers the
     * listener later on the main thread, unless this helper is disposed by then.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final WeakReference<InventoryListener> listener) {
        final List<String> skus = new ArrayList<>();
        for (String sku : moreItemSkus) {
            if (!skus.contains(sku)) {
                skus.add(sku);
            }
        }
        for (String sku : moreSubsSkus) {
            if (!skus.contains(sku)) {
                skus.add(sku);
            }
        }
        final ProductInventory inventory = new ProductInventory();
        synchronized (testPurchases) {
            for (String sku : skus) {
                GooglePayProduct product = testPurchases.get(sku);
                if (product != null) {
                    inventory.addProduct(product);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InventoryListener l = listener.get();
                if (!disposed && l != null) {
                    l.onInventoryQueried(new PayResult(PayResult.RESULT_OK, "Inventory refresh successful."), inventory, skus);
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
                                   String payload) throws BillingException {
        launchFlow(sku, "inapp");
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
                                               String payload) throws BillingException {
        launchFlow(sku, "subs");
    }

    private void launchFlow(String sku, String type) throws BillingException {
        if (disposed) {
            throw new BillingException("BillingHelper was disposed");
        }
        PayResult result;
        synchronized (testPurchases) {
            if (testPurchases.containsKey(sku)) {
                result = new PayResult(PayResult.RESULT_ITEM_ALREADY_OWNED, "Item already owned");
            } else {
                result = new PayResult(PayResult.RESULT_BILLING_UNAVAILABLE, "Billing service unavailable");
            }
        }
        LogHelper.info("Google Play " + type + " purchase of " + sku + " not made: " + result);
    }

    public void dispose() {
        disposed = true;
    }
}
