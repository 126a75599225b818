/*
 * Extends the download callbacks with calls for changing a mode and for adding or removing a
 * filter by position.
 */
package com.ixverio.maker.creators.tube.adapters;

import java.util.HashMap;

public interface FilterModeListener extends DownloadController{
       public void changeMode(int newMode); 
       public void onSelectingFilter(HashMap<String,Object> item);
       public void onRemoveFilter(int position);
       public void updateOnModeChanged(int currMode);
}
