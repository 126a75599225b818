/*
 * Callback contract for reporting a chosen flavour or its removal.
 */
package com.ixverio.maker.creators.tube.fragments;

import java.util.HashMap;

public interface FlavourSelectionCallback {

	void onSelectingFlavour(HashMap<String, Object> hashMap);

	void onRemoveFlavour();

}
