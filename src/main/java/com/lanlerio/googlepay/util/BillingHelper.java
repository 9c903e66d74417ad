/*
 * Each instance belongs to one screen until dispose. A query merges the requested ids and asks
 * MemberDao for the current user's member levels; answer then builds a ProductInventory from the
 * matching price entries plus any recorded purchases. A failed load answers with the recorded
 * purchases alone. dispose sets a flag that suppresses a late answer and makes later purchase
 * flows throw, and it unsubscribes the pending price load. The recorded purchases are static,
 * shared by every instance, and read and written only under a lock on their map.
 */
package com.lanlerio.googlepay.util;

import android.app.Activity;
import android.content.Context;

import com.lanlerio.aqsh.advertise.MemberDao;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.callback2.ListCallback;
import com.lanlerio.aqsh.data.entity.MemberPriceEntry;
import com.lanlerio.aqsh.data.entity.NewMemberEntry;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Subscription;

/**
 * Google Play billing for the member screens, as a plain stand-in: there is no Play billing
 * service, so it answers unpaid. A store query reports each product id asked for that the app's
 * price list (the server's, MemberDao) names as on sale and not owned, with only what that list
 * gives (the period as title, the price, subscription when issub is 1), or as the purchase a test
 * recorded with {@link #setTestPurchase}. A purchase flow never buys anything: it ends "billing
 * service unavailable" (or "already owned" for a recorded purchase). Membership itself stays
 * whatever the server says.
 */
public class BillingHelper {
    /**
     * Static, so purchases recorded by a test are seen by every helper. Insertion order is kept,
     * but answer looks purchases up in the order of the requested ids.
     */
    private static final Map<String, GooglePayProduct> testPurchases = new LinkedHashMap<>();

    private final Context context;
    /**
     * Handle of the most recent price load, kept so dispose can cancel it.
     */
    private Subscription priceQuery;
    /**
     * Nothing resets this once dispose sets it.
     */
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
        this.context = context;
    }

    /**
     * For tests only: records that the user owns this product, so store queries return it with its
     * purchase token.
     */
    public static void setTestPurchase(GooglePayProduct purchase) {
        synchronized (testPurchases) {
            // Keyed by product id, so recording the same id again replaces the earlier purchase.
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
     * Looks up the in-app and subscription product ids (duplicates asked once) in the app's price
     * list and answers the listener later on the main thread, unless this helper is disposed by then.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final WeakReference<InventoryListener> listener) {
        // Keeps the first occurrence of each id, in request order: items [a, b] and subscriptions
        // [b, c] give [a, b, c], so an id asked for both ways is looked up once.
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
        // Both callback branches call answer, so the listener always hears back unless the helper
        // is disposed or the listener is collected first.
        priceQuery = MemberDao.getInstance().loadMembers(AQSHApplication.getInstance().getCurrentUser(), new ListCallback() {
            @Override
            public void onListLoaded(List<NewMemberEntry> list) {
                answer(skus, list, listener);
            }

            @Override
            public void onError2(Throwable e) {
                // After a failed load the price list is empty, so only recorded purchases can come
                // back, still with RESULT_OK.
                answer(skus, new ArrayList<NewMemberEntry>(), listener);
            }
        });
    }

    private void answer(List<String> skus, List<NewMemberEntry> priceList, WeakReference<InventoryListener> listener) {
        ProductInventory inventory = new ProductInventory();
        for (NewMemberEntry level : priceList) {
            // Every price entry of every member level is checked against the requested ids.
            for (MemberPriceEntry price : level.price_list) {
                if (skus.contains(price.noid)) {
                    // months 0 takes the forever title; any other count fills in the per-month
                    // title, for example 3.
                    String title = price.months == 0 ? context.getString(R.string.member_level_forever)
                            : context.getString(R.string.member_level_1, price.months);
                    // A sell_price of 499 gives price "4.99" and micros 499 * 10000 = 4990000. The
                    // currency and the purchase token are left null, so these products read as not
                    // owned.
                    inventory.addProduct(new GooglePayProduct(price.noid, price.issub == 1 ? "subs" : "inapp", title,
                            String.format(Locale.US, "%.2f", price.sell_price / 100f), price.sell_price * 10000L, null, null));
                }
            }
        }
        // Recorded purchases are added after the price entries, in the order of the requested ids.
        synchronized (testPurchases) {
            for (String sku : skus) {
                GooglePayProduct product = testPurchases.get(sku);
                if (product != null) {
                    inventory.addProduct(product);
                }
            }
        }
        // The listener is held weakly, so a screen that was collected in the meantime is simply
        // skipped.
        InventoryListener l = listener.get();
        if (!disposed && l != null) {
            l.onInventoryQueried(new PayResult(PayResult.RESULT_OK, "Inventory refresh successful."), inventory, skus);
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
                                   String payload) throws BillingException {
        launchFlow(sku, "inapp");
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
                                               String payload) throws BillingException {
        launchFlow(sku, "subs");
    }

    /**
     * Decides the outcome without any purchase screen: a recorded purchase of the id gives already
     * owned, anything else gives billing unavailable. The result is only logged; it is neither
     * returned nor sent to a listener.
     */
    private void launchFlow(String sku, String type) throws BillingException {
        if (disposed) {
            // Thrown before any lookup, so callers must handle BillingException whatever the id.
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
        // Cancels the most recent price load; the disposed flag covers an answer that still
        // arrives.
        if (priceQuery != null) {
            priceQuery.unsubscribe();
        }
    }
}
