/*
 * Builds two swipeable share pages, each inflated from viewpager_item with up to four platform
 * buttons. Page index p picks entry p of four parallel icon arrays and four key arrays, and an
 * empty key hides that button. Every button carries p as its tag. Its listener maps the tag back
 * to the matching key array and reports the key to the OnSocialTargetSelectedListener.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixverio.maker.creators.tube.R;

public class ShareViewPagerAdapter extends PagerAdapter {
    // Declare Variables
    Context context;
    LayoutInflater inflater;
    OnSocialTargetSelectedListener listener;
    /**
     * Icon arrays pair with the key arrays of the same ordinal. thirdIcons and fourthIcons have
     * one entry because those rows have an empty key on page 1, so that icon is never read.
     */
    int[] firstIcons = {R.drawable.facebook_icon, R.drawable.icon_wechat};
    int[] secondIcons = {R.drawable.icon_whatsapp, R.drawable.icon_mail};
    int[] thirdIcons = {R.drawable.icon_messenger};
    int[] fourthIcons = {R.drawable.icon_line};
    /**
     * These keys are what the listener receives. firstKeys and secondKeys need an entry for each
     * page, since those buttons are never hidden.
     */
    String[] firstKeys = {"facebook", "wechat"  };
    String[] secondKeys = {"whatsapp", "mail"  };
    String[] thirdKeys = {"messenger", ""  };
    String[] fourthKeys = {"line", ""  };

    public ShareViewPagerAdapter(Context context, OnSocialTargetSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Number of share pages
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the inflated root views, which must be LinearLayouts for this cast and for the
        // one in destroyItem.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Declare Variables
        View itemView;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.viewpager_item, container, false);

        // Locate the ImageView in viewpager_item.xml
        ImageView imgFlag = (ImageView) itemView.findViewById(R.id.share_icon);
        LinearLayout parent = (LinearLayout)itemView.findViewById(R.id.parent);

        ImageView iconFirst = (ImageView)itemView.findViewById(R.id.icon_1);
        LinearLayout parent1 = (LinearLayout)itemView.findViewById(R.id.parent_1);

        ImageView iconSecond = (ImageView)itemView.findViewById(R.id.icon_2);
        LinearLayout parent2 = (LinearLayout)itemView.findViewById(R.id.parent_2);

        ImageView iconThird = (ImageView)itemView.findViewById(R.id.icon_3);
        LinearLayout parent3 = (LinearLayout)itemView.findViewById(R.id.parent_3);


        imgFlag.setTag(position);
        iconFirst.setTag(position);
        iconSecond.setTag(position);
        iconThird.setTag(position);

        // View names are offset by one from the arrays: imgFlag shows firstIcons, iconFirst
        // secondIcons, iconSecond thirdIcons and iconThird fourthIcons. The listeners below follow
        // the same order.
        imgFlag.setImageResource(firstIcons[position]);
        imgFlag.setVisibility(View.VISIBLE);
        parent.setBackgroundResource(R.drawable.pink_circle);

        iconFirst.setImageResource(secondIcons[position]);
        iconFirst.setVisibility(View.VISIBLE);
        parent1.setBackgroundResource(R.drawable.pink_circle);

        // On page 1 both checks find empty keys, which hides the third and fourth buttons along
        // with their circles.
        if(thirdKeys[position].equals(""))
        {
            iconSecond.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
        }
        else {
            iconSecond.setImageResource(thirdIcons[position]);
            iconSecond.setVisibility(View.VISIBLE);
            parent2.setBackgroundResource(R.drawable.pink_circle);
        }

        if(fourthKeys[position].equals(""))
        {
            iconThird.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        }
        else {
            iconThird.setImageResource(fourthIcons[position]);
            iconThird.setVisibility(View.VISIBLE);
            parent3.setBackgroundResource(R.drawable.pink_circle);
        }


        imgFlag.setOnClickListener(new FirstIconClickListener(this));
        iconFirst.setOnClickListener(new SecondIconClickListener(this));
        iconSecond.setOnClickListener(new ThirdIconClickListener(this));
        iconThird.setOnClickListener(new FourthIconClickListener(this));

        ((ViewPager) container).addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }
}
