/*
 * Feeds an expandable menu from a list of group titles and a map from each title to its child
 * labels. Group and child ids are their positions. getChildView decides for each position whether
 * a row shows a toggle switch and whether it can be clicked. Clickable rows get listeners that
 * call back into handleItemClick, which opens CommunityActivity for group 1 and, for any other
 * group, tries to launch the app package named there.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.CommunityActivity;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;

import java.util.HashMap;
import java.util.List;

public class ExpandableMenuAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    /**
     * Must hold a list for every title in groups; getChild and getChildrenCount throw
     * NullPointerException for a title with no entry.
     */
    private HashMap<String, List<String>> children;

    public ExpandableMenuAdapter(Context context, List<String> groups,
                                 HashMap<String, List<String>> children) {


        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    /**
     * Acts on the group position only, and childPosition is not read. Group 1 starts
     * CommunityActivity with a URL extra. Any other group asks the package manager for that
     * package's launch intent and does nothing when none exists.
     */
    public void handleItemClick(int groupPosition,int childPosition){

        if(groupPosition ==1) {
            Intent i = new Intent(context, CommunityActivity.class);
            i.putExtra("URL", "http://dev.example/android/test-android-url/banner.html");
            context.startActivity(i);
        }else{
            Intent i = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            if (i != null)
                context.startActivity(i);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are plain positions, so they shift when items move; hasStableIds returns false to match.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        Log.d("group","getChildView: "+groupPosition+"**:**"+childPosition);
        final String child = (String) getChild(groupPosition, childPosition);

        // Rows are recycled, so each branch below must reset the switch visibility and the click
        // handling. In groups 0 and 1, every child after the first hides the switch.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }
        Switch toggleSwitch = (Switch)convertView.findViewById(R.id.toggle_switch);
        //show the switch only for the first child of the first two groups
        if(groupPosition ==0 || groupPosition ==1) {
            if (childPosition == 0) {
                Log.d("group","childposition:0 ");
                toggleSwitch.setVisibility(View.VISIBLE);
            }else{
                Log.d("group","childposition:not 0 ");
                toggleSwitch.setVisibility(View.GONE);
            }
        }else{
            Log.d("group","childposition:not 0 ");
            toggleSwitch.setVisibility(View.GONE);
        }
        // Group 1 children 1 and 2 and every child of group 2 get a listener, and other rows are
        // made non-clickable. Both listener types pass the same two positions to handleItemClick.
        if(groupPosition == 1){
            if(childPosition == 1 || childPosition ==2)
                convertView.setOnClickListener(new ExpandableChildClickListener(this,groupPosition,childPosition));
            else
                convertView.setClickable(false);
        }
        else if(groupPosition ==2){
            convertView.setOnClickListener(new ExpandableGroupClickListener(this,groupPosition,childPosition));
        }
       else{
            convertView.setClickable(false);
        }
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListItem);
        lblListHeader.setTypeface(DZDazzleApplication.getAppTypeface());
        lblListHeader.setText(child);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        String group = (String) getGroup(groupPosition);
        // Reuses convertView when one is given, so only the title text and typeface are set on
        // each call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_group, null);
        }
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(DZDazzleApplication.getLibraryTypeface());
        lblListHeader.setText(group);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
