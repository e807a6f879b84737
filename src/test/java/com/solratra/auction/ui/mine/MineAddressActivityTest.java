/*
 * Tests the address list: setting the default, deleting with a confirm dialog, opening edit, and
 * picking an address for the pay screen. office() adds a second address for member 1 directly in
 * the store, and row() and text() read the list's rows. The other address test uses these helpers
 * too. When the list is opened from the pay screen, a tap on a row finishes it with result code
 * 50, which the test delivers back to the pay screen.
 */
package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.ui.PayProductActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineAddressActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        Member.logIn("13800138000", "123456");
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /** A second, not default, address of member 1 beside the seeded default one. */
    private Store.Address office() {
        // The fields are set after newAddress returns and before any screen loads, so the list
        // shows this address with the region text 广东省深圳市南山区.
        Store.Address d = backend.store.newAddress("1");
        d.name = "王五";
        d.phone = "13700137000";
        d.province = "440000";
        d.city = "440300";
        d.county = "440305";
        d.region = "广东省深圳市南山区";
        d.address = "科技园1号";
        return d;
    }

    /**
     * An id of 0 returns the whole row, which the pick test taps.
     */
    static View row(MineAddressActivity list, int position, int id) {
        View row = ((RecyclerView) list.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static int rows(MineAddressActivity list) {
        return ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    @Test
    public void listSetsTheDefaultDeletesAndOpensEdit() {
        Store.Address home = backend.store.addressById("1"), office = office();
        MineAddressActivity list = Robolectric.buildActivity(MineAddressActivity.class).setup().get();
        Wait.until("the addresses", () -> rows(list) == 2);
        assertEquals("浙江省杭州市西湖区文三路90号", text(row(list, 0, R.id.address_tv)));
        assertTrue(row(list, 0, R.id.default_view).isSelected());

        // Making the second address default moves it to the top, which the wait on row 0's name
        // checks together with the toast.
        row(list, 1, R.id.default_view).performClick();
        Wait.until("the new default", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast())
                && "王五".equals(text(row(list, 0, R.id.name_tv))));
        assertEquals(1, office.is_default);
        assertEquals(0, home.is_default);

        // Row 1 is now the old default, address 1, which is deleted once the dialog's positive
        // button is tapped.
        row(list, 1, R.id.del_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until("the delete", () -> rows(list) == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(null, backend.store.addressById("1"));

        // Edit is started for a result with request code 100 and passes the address_id.
        row(list, 0, R.id.edit_tv).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AddAddressActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(office.address_id, edit.intent.getStringExtra("address_id"));
        assertEquals(100, edit.requestCode);
    }

    @Test
    public void pickingAnAddressWhilePayingShowsItThere() {
        office();
        PayProductActivity pay = Robolectric.buildActivity(PayProductActivity.class).setup().get();
        TextView shown = pay.findViewById(R.id.address_tv);
        Wait.until("the default address", () -> text(shown).equals("收货地址：浙江省杭州市西湖区文三路90号"));

        pay.findViewById(R.id.address_view).performClick();
        Intent pick = shadowOf(pay).getNextStartedActivityForResult().intent;
        // The pay screen passes its class name as "className", so the list knows it was opened to
        // pick an address.
        assertEquals(PayProductActivity.class.getName(), pick.getStringExtra("className"));
        MineAddressActivity list = Robolectric.buildActivity(MineAddressActivity.class, pick).setup().get();
        Wait.until("the addresses", () -> rows(list) == 2);
        row(list, 1, 0).performClick();
        assertTrue(list.isFinishing());
        assertEquals(50, shadowOf(list).getResultCode());

        // Hands the list's result code and intent to the pay screen, which then shows the picked
        // address's name and full address.
        shadowOf(pay).receiveResult(pick, 50, shadowOf(list).getResultIntent());
        assertEquals("收件人：王五", text(pay.findViewById(R.id.name_tv)));
        assertEquals("收货地址：广东省深圳市南山区科技园1号", text(shown));
    }
}
