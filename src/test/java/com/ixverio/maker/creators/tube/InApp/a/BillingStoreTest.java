/*
 * Drives theme purchases under Robolectric against the GateKeepClass instance built on the
 * application context. Without a shadow, a purchase made through the store menu leaves the Hip-Hop
 * theme locked. With PaidBillingShadow the same tap makes the theme owned, and ownership comes
 * back from an inventory refresh after the local flags are wiped. A restore in the store activity
 * with nothing bought must change no price or owned flag. The billing callbacks are posted to the
 * main looper, so each step idles it before asserting.
 */
package com.ixverio.maker.creators.tube.InApp.a;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.InApp.store.StoreProduct;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZStoreActivity;
import com.ixverio.maker.creators.tube.n.a.StoreMenuFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingStoreTest {

    /**
     * Purchase id of the Hip-Hop theme; it is passed to the menu as PURCHASE_ID and checked with
     * isThemeOwned.
     */
    private static final int HIP_HOP_THEME = 405;

    @After
    public void unpaid() {
        // Runs after each test: disposes the helper, empties the shadow's static purchase map and
        // marks every product unpaid, so no purchase from one test reaches the next one's checks
        // or inventory query.
        gate().disposeHelper();
        PaidBillingShadow.sOwned.clear();
        for (StoreProduct product : gate().getProductList()) product.mIsPurchased = false;
    }

    private static GateKeepClass gate() {
        // Fetched from the application context on every call rather than kept in a field.
        return GateKeepClass.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Opens the purchase popup for the Hip-Hop theme, as the editor does, and taps its first row. */
    private View buyFromStoreMenu() {
        // A bare AppCompatActivity hosts the menu, and the arguments below give the fragment the
        // purchase id and the category it shows.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StoreMenuFragment menu = new StoreMenuFragment();
        Bundle args = new Bundle();
        args.putInt("PURCHASE_ID", HIP_HOP_THEME);
        args.putString("CATEGORY_TYPE", "theme");
        args.putString("CATEGORY_NAME", "Hip-Hop");
        menu.setArguments(args);
        // commitNow attaches the fragment before returning, so its view can be searched below; the
        // idle then runs whatever it posted while starting.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) menu.getView().findViewById(R.id.store_menu_list);
        // Robolectric does not size the list on its own, so it is measured and laid out at a fixed
        // 1080 by 1920 to create the holder that findViewHolderForAdapterPosition returns.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.store_item_holder).performClick();
        // Lets billing callbacks posted on the main looper, such as the shadow's purchase result,
        // run before the row is rebound.
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter is told its data changed and the list is laid out again, so the returned row
        // shows the price text as it stands after the purchase attempt.
        list.getAdapter().notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String price(View row) {
        return ((TextView) row.findViewById(R.id.store_item_price)).getText().toString();
    }

    @Test
    public void lockedThemeStaysLockedWhenBillingIsUnavailable() {
        View row = buyFromStoreMenu();
        assertFalse(gate().isThemeOwned(HIP_HOP_THEME));
        // Without the shadow the purchase does not complete: the theme stays unowned and the row's
        // price field shows the purchase_no_net string.
        assertEquals(row.getContext().getString(R.string.purchase_no_net), price(row));
    }

    @Test
    @Config(shadows = PaidBillingShadow.class, instrumentedPackages = "com.ixverio.maker.creators.tube.InApp.a")
    public void paidPurchaseMarksTheThemeOwned() {
        assertFalse(gate().isThemeOwned(HIP_HOP_THEME));
        View row = buyFromStoreMenu();
        assertTrue(gate().isThemeOwned(HIP_HOP_THEME));
        // Buying the theme must not unlock an unrelated item, here filter 510.
        assertFalse(gate().isFilterOwned(510));
        assertEquals(row.getContext().getString(R.string.purchase_text), price(row));

        // a new start knows nothing yet and opens no store screen: the start-up refresh unlocks it
        gate().disposeHelper();
        // With the helper disposed and every flag cleared, only the shadow's sOwned map still
        // records the purchase, so the next assertion shows ownership rebuilt from the inventory
        // query.
        for (StoreProduct product : gate().getProductList()) product.mIsPurchased = false;
        // The shadow posts its answers to the main looper, so the refresh takes effect only after
        // the idle below.
        gate().fetchProductInfo();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gate().isThemeOwned(HIP_HOP_THEME));
    }

    @Test
    @Config(shadows = PaidBillingShadow.class, instrumentedPackages = "com.ixverio.maker.creators.tube.InApp.a")
    public void restoreWithNothingOwnedChangesNothing() {
        // Prices are taken before the store opens, so the loop below can show its start-up restore
        // left every product's price as it was.
        ArrayList<String> prices = new ArrayList<>();
        for (StoreProduct product : gate().getProductList()) prices.add(product.getPrice());
        // The store opens with nothing in sOwned; idling lets its posted billing callbacks finish,
        // after which the progress bar must be gone.
        DZStoreActivity store = Robolectric.buildActivity(DZStoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, store.findViewById(R.id.progress_bar).getVisibility());
        ArrayList<StoreProduct> products = gate().getProductList();
        for (int k = 0; k < products.size(); k++) {
            assertFalse(products.get(k).mIsPurchased);
            assertEquals(prices.get(k), products.get(k).getPrice());
        }
        // A spread of ids across categories, among them the theme and filter checked above; none
        // may count as owned.
        for (int id : new int[]{8, 10, 6, 35, 101, HIP_HOP_THEME, 510, 512, 1005}) {
            assertFalse(gate().isVideoIAOwned(id));
        }
    }
}
