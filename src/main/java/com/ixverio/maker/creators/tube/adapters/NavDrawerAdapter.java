/*
 * Builds navigation drawer rows from an array of titles and pairs each position with a fixed icon.
 * Each row's base layout is tagged with its position and given a NavItemClickListener, which reads
 * the tag and passes the title at that position to the NavSelectionListener.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;

public class NavDrawerAdapter extends ArrayAdapter<String> {
    private final Context context;
    final String[] titles;
NavSelectionListener listener;
    public NavDrawerAdapter(NavSelectionListener listener,Context context, String[] values) {
        // -1 is passed as the row resource, and getView below inflates its own layout instead of
        // using ArrayAdapter's rows.
        super(context, -1,values);
        this.context = context;
        this.titles= values;
        this.listener = listener;
    }

    /**
     * One icon per position. A titles array longer than these six entries makes getView throw
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] navIcons = { R.drawable.navdrawer_share,
            R.drawable.navdrawer_faq,R.drawable.navdrawer_feedback,
            R.drawable.navdrawer_restorepurchases,
            R.drawable.navdrawer_rate, R.drawable.navdrawer_about};

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row on every call and ignores convertView.
        View rowView = inflater.inflate(R.layout.navlist_layout,parent, false);
        String listitem =titles[position];
        LinearLayout layout = (LinearLayout)rowView.findViewById(R.id.nav_base);
        layout.setTag(position);
        TextView textView = (TextView) rowView.findViewById(R.id.listItem);
        ImageView navImage = (ImageView)rowView.findViewById(R.id.nav_img);
        textView.setTag(position);
        textView.setTypeface(DZDazzleApplication.getAppTypeface());
        textView.setText(listitem);
        navImage.setImageResource(navIcons[position]);
        layout.setOnClickListener(new NavItemClickListener(this));
        return rowView;
    }
}
