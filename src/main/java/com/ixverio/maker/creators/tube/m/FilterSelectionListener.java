/*
 * Listener for filter and flavour choices. Each choice arrives as a map of attributes. It extends
 * DownloadController, so implementers must also provide that interface's methods.
 */
package com.ixverio.maker.creators.tube.m;

import com.ixverio.maker.creators.tube.adapters.DownloadController;

import java.util.HashMap;

public interface FilterSelectionListener extends DownloadController {
     void onFilterSelected(  HashMap<String, Object> filter);
     void onSelectingFlavour(  HashMap<String, Object> Flavour);

}
