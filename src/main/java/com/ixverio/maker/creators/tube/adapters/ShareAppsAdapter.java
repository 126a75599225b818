/*
 * Lists apps that can receive a share as RecyclerView rows, each showing the app's label and icon.
 * The constructor prunes the given ResolveInfo list in place through filterApps, so the caller's
 * list loses the same entries. bindItem tags each row with its position and attaches an
 * AppClickListener. That listener reads apps, shareText and listener from this adapter to report
 * the tapped app.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.utils.AppUtils;

import java.util.List;

public class ShareAppsAdapter extends RecyclerView.Adapter<ShareAppViewHolder> {

    /**
     * Shared with AppClickListener, which indexes it by the row's tagged position.
     */
    List<ResolveInfo> apps;
    String shareText;
    OnAppSelectedListener listener;
    //static
    private static final String TAG = ShareAppsAdapter.class.getSimpleName();
    private PackageManager packageManager = null;

    public ShareAppsAdapter(PackageManager packageManager, List<ResolveInfo> apps, String shareText, OnAppSelectedListener listener) {
        this.apps=apps;
        this.packageManager=packageManager;
        this.shareText=shareText;
        this.listener = listener;
        filterApps();
    }

    @Override
    public ShareAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_list, parent, false);
        ShareAppViewHolder vh = new ShareAppViewHolder(v);
        return vh;
    }

    /**
     * Removes entries whose package name contains any AppUtils.excludedPackages string, or whose
     * label contains one of four words. After a removal the index steps back, so the entry shifted
     * into that slot is visited next. The word test is case sensitive: "Photo Editor" is removed
     * but "photo editor" is kept. An exception on one entry, such as a ResolveInfo without
     * activityInfo, is caught and that entry stays in the list.
     */
    void filterApps()
    {
        try {
            if (apps != null) {
                for (int i = 0; i < apps.size(); i++) {
                    ResolveInfo ri = apps.get(i);
                    try {
                        final String pkgName = ri.activityInfo.packageName;
                        for (int j = 0; j < AppUtils.excludedPackages.length; j++) {
                            if (pkgName.contains(AppUtils.excludedPackages[j])) {
                                apps.remove(i);
                                if (i >= 0) {
                                    i--;
                                }
                                break;
                            }
                        }

                        String label = apps.get(i).loadLabel(packageManager).toString();
                        if (label.contains("beautify") || label.contains("Editor") || label.contains("Video") || label.contains("Edit")) {
                            apps.remove(i);
                            if (i >= 0) {
                                i--;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Picks the row background by label. The gallery entry, recognised by having no activityInfo
     * and a matching label, gets a white frame. A second special label gets a red frame and an
     * icon enlarged to share_app_icon_bg_size, and every other app gets the default frame.
     */
    public void bindItem(final ShareAppViewHolder vh, final int position) {
        vh.parent.setTag(position);
        vh.parent.setOnClickListener(new AppClickListener(this));
        //White background for the save to gallery button
        if(apps.get(position).activityInfo == null && "Save to Gallery".equalsIgnoreCase((String) apps.get(position).loadLabel(packageManager)))
        {
            vh.background.setBackgroundResource(R.drawable.rounded_rect_white);
        }
        else if("Share on IntroCreator".equalsIgnoreCase((String) apps.get(position).loadLabel(packageManager))) {
            vh.background.setBackgroundResource(R.drawable.rounded_rect_red);
            //Set size for icon of introcreator app
            int size = (int) DZDazzleApplication.getAppContext().getResources().getDimension(R.dimen.share_app_icon_bg_size);
            vh.icon.getLayoutParams().height = size;
            vh.icon.getLayoutParams().width = size;
            vh.icon.requestLayout();
        }

        else
        {
            vh.background.setBackgroundResource(R.drawable.rounded_rect);
        }
        vh.label.setText(apps.get(position).loadLabel(packageManager));
        vh.icon.setImageDrawable(apps.get(position).loadIcon(packageManager));
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows instead of failing.
        return apps != null ? apps.size() : 0;
    }

    @Override
    public void onBindViewHolder(ShareAppViewHolder holder, int position) {
        bindItem(holder, position);
    }
}
