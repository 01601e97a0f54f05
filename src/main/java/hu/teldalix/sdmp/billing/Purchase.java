package hu.teldalix.sdmp.billing;

/**
 * An owned in-app product, known by its SKU.
 */
public class Purchase {

    String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
