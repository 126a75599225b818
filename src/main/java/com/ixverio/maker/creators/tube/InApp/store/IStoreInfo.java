/*
 * Declares one accessor for the list of store products a catalogue holds.
 */
package com.ixverio.maker.creators.tube.InApp.store;

import java.util.ArrayList;

public interface IStoreInfo {
    ArrayList<StoreProduct> getStoreProducts();
}
