/*
 * Collects hit parameters in a name-to-value map and flattens attached promotions, products and
 * named product lists into numbered parameters when build is called. Subclasses call set from
 * their constructors and setters and receive themselves back as T, so calls can be chained.
 */
package app.analytics;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ecommerce.Product;
import app.ecommerce.Promotion;
import app.tracking.AnalyticsLog;

public class HitBuilder<T extends HitBuilder> {

    private Map<String, String> params = new HashMap<String, String>();
    private Map<String, List<Product>> productLists = new HashMap<String, List<Product>>();
    private List<Promotion> promotions = new ArrayList<Promotion>();
    private List<Product> products = new ArrayList<Product>();

    protected HitBuilder() {}

    /**
     * Copies the plain parameters first, then adds each group numbered from 1; for two products,
     * the first uses productPrefix(1) and the second productPrefix(2). A later putAll replaces any
     * earlier entry with the same key. Lists are numbered in HashMap iteration order, not in
     * insertion order.
     */
    public Map<String, String> build() {
        Map<String, String> allParams = new HashMap<String, String>(params);

        int count = 1;
        for (Promotion promotion : promotions) {
            allParams.putAll(promotion.toParams(ParamNames.promotionPrefix(count)));
            count += 1;
        }

        count = 1;
        for (Product product : products) {
            allParams.putAll(product.toParams(ParamNames.productPrefix(count)));
            count += 1;
        }

        count = 1;

        for (Map.Entry<String, List<Product>> productListEntry : productLists.entrySet()) {
            List<Product> productList = productListEntry.getValue();
            String listIndex = ParamNames.productListPrefix(count);

            int productIndex = 1;
            for (Product product : productList) {
                allParams.putAll(product.toParams(listIndex + ParamNames.productListItemPrefix(productIndex)));
                productIndex += 1;
            }
            // An empty or null list key adds items only; a non-empty key is also stored under the
            // list prefix plus "nm".
            if (!TextUtils.isEmpty(productListEntry.getKey())) {
                allParams.put(listIndex + "nm", productListEntry.getKey());
            }

            count += 1;
        }

        return allParams;
    }

    /**
     * A null name is logged and dropped; a null value is stored as given. A repeated name replaces
     * its earlier value.
     */
    @SuppressWarnings("unchecked")
    public final T set(String name, String value) {
        if (name != null) {
            params.put(name, value);
        } else {
            AnalyticsLog.warn("HitBuilder.set() called with a null paramName.");
        }
        return (T) this;
    }


}
