package com.ixverio.maker.creators.tube.InApp.store;

import java.util.ArrayList;

public interface GateKeeper {
    /**
     * Returns a new list: the products with this internal id and the packs that contain one.
     */
    ArrayList<StoreProduct> getProductsForIdentifier(int internalId);
}
