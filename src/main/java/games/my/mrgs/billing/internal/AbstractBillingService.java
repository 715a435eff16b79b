/*
 * Base for a store's billing: each instance registers itself by name in a static map, keeps the
 * products it loaded by SKU, and sends every result to the current listener through the UI thread.
 * Subclasses supply createRequest, which builds the receipt request, and consumePurchase;
 * onReceiptChecked takes the server's verdict, failing the purchase on refusal and consuming it
 * otherwise. Listener methods default to doing nothing, so a listener overrides only the events it
 * needs.
 */
package games.my.mrgs.billing.internal;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.billing.MRGSBillingProduct;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * A store's billing: its name, the products it loaded, and the caller's listener, which hears each
 * result on the UI thread.
 */
public abstract class AbstractBillingService<P extends MRGSBillingProduct, T> {
    /**
     * HuaweiBillingProxyActivity looks up its billing here under "huawei".
     */
    private static final Map<String, AbstractBillingService<?, ?>> services = new ConcurrentHashMap<>();

    private final String name;
    private final Map<String, P> products = new ConcurrentHashMap<>();
    private volatile Listener<P, T> listener;

    protected AbstractBillingService(String name) {
        this.name = name;
        // Registration runs in this constructor, so the service is in the map before the subclass
        // constructor finishes.
        services.put(name, this);
    }

    /**
     * The service last created under this name.
     */
    public static AbstractBillingService<?, ?> get(String name) {
        return services.get(name);
    }

    public void setListener(Listener<P, T> listener) {
        this.listener = listener;
    }

    public P findProduct(String sku) {
        // A null SKU gives null rather than reaching ConcurrentHashMap.get, which throws on a null
        // key.
        return sku == null ? null : products.get(sku);
    }

    void onProductsLoaded(List<P> loaded, List<String> unknownSkus) {
        for (P product : loaded) {
            products.put(product.getSku(), product);
        }
        notifyListener(l -> l.onProductsLoaded(loaded, unknownSkus));
    }

    void notifyPurchasesLoaded(List<T> purchases) {
        notifyListener(l -> l.onPurchasesLoaded(purchases));
    }

    protected void notifyPurchaseFailed(MRGSError error, MRGSBillingProduct product, T purchase, ConsumeCallback callback) {
        notifyListener(l -> l.onPurchaseFailed(error, product, purchase));
        // The listener is reached through runOnUiThread, while the consume callback is called
        // directly on the current thread.
        if (callback != null) {
            callback.onConsumeFinished(false);
        }
    }

    protected void notifyPurchasePending(MRGSBillingProduct product, T purchase) {
        notifyListener(l -> l.onPurchasePending(product, purchase));
    }

    protected void notifyPurchaseCanceled(MRGSBillingProduct product, T purchase) {
        notifyListener(l -> l.onPurchaseCanceled(product, purchase));
    }

    protected void completePurchase(P product, T purchase, ConsumeCallback callback) {
        notifyListener(l -> l.onPurchaseCompleted(product, purchase));
        if (callback != null) {
            callback.onConsumeFinished(true);
        }
    }

    /**
     * The server's answer to the purchase's receipt: accepted, the purchase is consumed.
     */
    void onReceiptChecked(P product, T purchase, boolean accepted) {
        if (!accepted) {
            // A refusal passes no consume callback, so only the listener hears it, with error code
            // 4.
            notifyPurchaseFailed(MRGSBillingError.create(4, "The server refused the receipt."), product, purchase, null);
            return;
        }
        // Consuming runs on the UI thread; its callback here only writes a debug line with the
        // outcome.
        MRGSThreadUtil.runOnUiThread(() -> consumePurchase(product, purchase,
            consumed -> MRGSLog.d("MRGSBilling " + name + " finished " + product.getSku() + ", consumed: " + consumed)));
    }

    private void notifyListener(Consumer<Listener<P, T>> event) {
        MRGSThreadUtil.runOnUiThread(() -> {
            // The listener is read when the event runs, not when it was posted, so a listener set
            // in between gets it and a null one drops it.
            Listener<P, T> current = listener;
            if (current != null) {
                event.accept(current);
            }
        });
    }

    public abstract HttpRequest createRequest(P product, T purchase) throws Exception;

    public abstract void consumePurchase(P product, T purchase, ConsumeCallback callback);

    public interface Listener<P, T> {
        default void onProductsLoaded(List<P> products, List<String> unknownSkus) {
        }

        default void onPurchaseCompleted(P product, T purchase) {
        }

        default void onPurchaseFailed(MRGSError error, MRGSBillingProduct product, T purchase) {
        }

        default void onPurchaseCanceled(MRGSBillingProduct product, T purchase) {
        }

        default void onPurchasePending(MRGSBillingProduct product, T purchase) {
        }

        default void onPurchasesLoaded(List<T> purchases) {
        }
    }
}
