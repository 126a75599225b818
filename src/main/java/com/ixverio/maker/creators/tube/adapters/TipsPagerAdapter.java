/*
 * Supplies five fixed tip pages to a ViewPager. instantiateItem inflates saving_video_single_page,
 * sets the image from imageResources, and picks the caption and text strings by position. It then
 * adds the page to the pager and returns the page view itself as its key; isViewFromObject
 * compares against that key, and destroyItem removes it. Every array index and switch case assumes
 * positions 0 to 4, matching getCount.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;

public class TipsPagerAdapter extends PagerAdapter{

    Context context;
    /**
     * Indexed directly by page position, so it needs at least as many entries as getCount returns.
     */
    int[] imageResources = {R.drawable.tipgraphic,
            R.drawable.tipgraphic2,
            R.drawable.tipgraphic3,
            R.drawable.tipgraphic5,
            R.drawable.tipgraphic4};
    int[] titleResources = {R.string.saving_slide_music_title,
            R.string.saving_slide_music_title,
            R.string.saving_slide_music_title,
            R.string.saving_slide_music_title,
            R.string.saving_slide_music_title};
    int[] descriptionResources = {R.string.saving_slide_music_description,
            R.string.saving_slide_music_description,
            R.string.saving_slide_music_description,
            R.string.saving_slide_music_description,
            R.string.saving_slide_music_description};
    LayoutInflater inflater;

    public TipsPagerAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        Log.d("viepagerexample","getcount: ");
        // Fixed page count; raising it without adding images makes instantiateItem throw
        // ArrayIndexOutOfBoundsException.
        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        Log.d("viepagerexample","isViewFromObject: ");
        // The object is the page view returned by instantiateItem, and the cast requires that
        // layout's root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("viepagerexample","instanitaeitem ");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated unattached, because the page is added to the pager by hand below and the page
        // view itself must be returned as the key.
        View viewLayout = inflater.inflate(R.layout.saving_video_single_page, container,false);
        TextView title = (TextView) viewLayout.findViewById(R.id.saving_pager_caption);
        TextView description;
        ImageView backgroundImage = (ImageView)viewLayout.findViewById(R.id.saving_pager_img);
        backgroundImage.setTag(position);
        title.setTypeface(DZDazzleApplication.getLibraryTypeface());
        backgroundImage.setImageResource(imageResources[position]);
        description = (TextView)viewLayout.findViewById(R.id.saving_pager_description);
        description.setTypeface(DZDazzleApplication.getAppTypeface());

        // The caption and text come from per-slide strings chosen here, not from titleResources or
        // descriptionResources.
        switch (position){
            case 0:
                title.setText(context.getResources().getString(R.string.slide_one_caption));
                description.setText(context.getResources().getString(R.string.slide_one_text));
                break;
            case 1:
                title.setText(context.getResources().getString(R.string.slide_two_caption));
                description.setText(context.getResources().getString(R.string.slide_two_text));
                break;
            case 2:
                title.setText(context.getResources().getString(R.string.slide_three_caption));
                description.setText(context.getResources().getString(R.string.slide_three_text));
                break;
            case 3:
                title.setText(context.getResources().getString(R.string.slide_four_caption));
                description.setText(context.getResources().getString(R.string.slide_four_text));
                break;
            case 4:
                title.setText(context.getResources().getString(R.string.slide_five_caption));
                description.setText(context.getResources().getString(R.string.slide_five_text));
                break;
            default:
                break;
        }
        ((ViewPager) container).addView(viewLayout);
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d("viepagerexample","destroy");
        ((ViewPager) container).removeView((LinearLayout) object);
    }
}
