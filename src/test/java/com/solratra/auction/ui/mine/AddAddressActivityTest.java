/*
 * Tests the add/edit address screen in three roles, checking the backend's stored addresses after
 * each save. It is opened from the address list, opened with an address_id to edit, and reached
 * from the pay screen through the list. fill() types the three text fields and pickRegion()
 * chooses a region in the picker popup. The pay flow is driven by hand: the intents each screen
 * starts are used to build the next screen, and the final one is delivered to the pay screen with
 * newIntent.
 */
package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.ui.PayProductActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

import static com.solratra.auction.ui.mine.MineAddressActivityTest.row;
import static com.solratra.auction.ui.mine.MineAddressActivityTest.rows;
import static com.solratra.auction.ui.mine.MineAddressActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddAddressActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /**
     * Passing empty strings leaves a field blank, which the refusal test uses.
     */
    static void fill(AddAddressActivity add, String name, String phone, String street) {
        ((EditText) add.findViewById(R.id.name_edit)).setText(name);
        ((EditText) add.findViewById(R.id.phone_edit)).setText(phone);
        ((EditText) add.findViewById(R.id.street_edit)).setText(street);
    }

    /** Picks province, city and district by their places in the picker that the area row opens. */
    static void pickRegion(AddAddressActivity add, int... places) {
        add.findViewById(R.id.area_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is a fragment tagged "address" on the platform fragment manager, not the
        // support one. The clicks choose by position in the province, city and district lists in
        // that order: 2, 0, 1 gives 浙江省杭州市西湖区, and 3, 1, 2 gives 广东省深圳市南山区.
        View pop = add.getFragmentManager().findFragmentByTag("address").getView();
        int[] lists = {R.id.province_list, R.id.city_list, R.id.area_list};
        for (int i = 0; i < 3; i++) {
            ((ListView) pop.findViewById(lists[i])).performItemClick(null, places[i], 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the latest toast after a save tap, so each call in a row must raise a toast
     * different from the one before to prove something.
     */
    private static String toastAfterSave(AddAddressActivity add) {
        add.findViewById(R.id.save_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addingFromTheListShowsTheNewAddressThere() {
        // This member has no addresses yet, so the list shows its empty view first.
        Member.logIn("13900139000", "123456");
        MineAddressActivity list = Robolectric.buildActivity(MineAddressActivity.class).setup().get();
        Wait.until("the empty list", () -> list.findViewById(R.id.toast_view).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.txt_add).performClick();
        // The same intent is used to build the add screen and later to deliver its result back to
        // the list.
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();

        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, open.intent).setup().get();
        assertEquals("新增收货地址", text(add.findViewById(R.id.action_title)));
        fill(add, "小李", "13900139000", "天目山路5号");
        pickRegion(add, 2, 0, 1);
        assertEquals("浙江省杭州市西湖区", text(add.findViewById(R.id.area_edit)));
        add.findViewById(R.id.save_tv).performClick();
        Wait.until("the save", add::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // Feeds the add screen's result code back to the list with no data; the list then reloads
        // and shows the one new row.
        shadowOf(list).receiveResult(open.intent, shadowOf(add).getResultCode(), null);
        Wait.until("the new row", () -> rows(list) == 1);
        assertEquals("浙江省杭州市西湖区天目山路5号", text(row(list, 0, R.id.address_tv)));
        // Index 1 is the new address, after the seeded one of member 1. Joining the fields lets
        // one assert check the member id, the three region codes, the street and the default flag.
        Store.Address d = backend.store.addresses.get(1);
        assertEquals("2 330000 330100 330106 天目山路5号 1",
                String.join(" ", d.member_id, d.province, d.city, d.county, d.address, "" + d.is_default));
    }

    @Test
    public void editingShowsTheStoredAddressAndSavesIt() {
        Member.logIn("13800138000", "123456");
        // An address_id extra puts the screen in edit mode, which loads that stored address into
        // the fields and the title.
        Intent intent = new Intent().putExtra("address_id", "1");
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
        TextView area = add.findViewById(R.id.area_edit);
        Wait.until("the region", () -> "浙江省杭州市西湖区".equals(text(area)));
        assertEquals("编辑收货地址", text(add.findViewById(R.id.action_title)));
        assertEquals("竞拍达人", text(add.findViewById(R.id.name_edit)));
        assertEquals("文三路90号", text(add.findViewById(R.id.street_edit)));
        assertTrue(add.findViewById(R.id.set_normal).isSelected());

        ((EditText) add.findViewById(R.id.street_edit)).setText("文二路8号");
        add.findViewById(R.id.save_tv).performClick();
        Wait.until("the save", add::isFinishing);
        assertEquals(50, shadowOf(add).getResultCode());
        Store.Address d = backend.store.addressById("1");
        assertEquals("浙江省杭州市西湖区文二路8号", d.full());
        // Still one address, so saving an edit updated address 1 in place instead of adding one.
        assertEquals(1, backend.store.addresses.size());
    }

    @Test
    public void addingWhilePayingTakesTheNewDefaultBackToThePayScreen() throws Exception {
        Member.logIn("13800138000", "123456");
        // The controller is kept so that the screen's return intent can later be delivered through
        // newIntent.
        ActivityController<PayProductActivity> payer = Robolectric.buildActivity(PayProductActivity.class).setup();
        PayProductActivity pay = payer.get();
        TextView shown = pay.findViewById(R.id.address_tv);
        Wait.until("the default address", () -> text(shown).contains("文三路90号"));
        pay.findViewById(R.id.address_view).performClick();
        Intent pick = shadowOf(pay).getNextStartedActivityForResult().intent;
        shadowOf(pay).clearNextStartedActivities(); //the pick stays in the plain queue too; the save's screen is awaited there
        MineAddressActivity list = Robolectric.buildActivity(MineAddressActivity.class, pick).setup().get();
        // The list was built from the pay screen's pick intent. Its add button starts a plain
        // activity here, not one for a result, and the save button reads 保存并使用.
        list.findViewById(R.id.txt_add).performClick();

        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("保存并使用", text(add.findViewById(R.id.save_tv)));
        fill(add, "王五", "13700137000", "科技园1号");
        pickRegion(add, 3, 1, 2);
        add.findViewById(R.id.set_normal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.save_tv).performClick();
        Wait.until("the save", () -> shadowOf(add).peekNextStartedActivity() != null);

        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals(PayProductActivity.class.getName(), back.getComponent().getClassName());
        // The add screen goes back by starting the pay screen with CLEAR_TOP and SINGLE_TOP, so
        // the existing pay screen receives the intent; payer.newIntent delivers it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        // The new address is the second stored one, so its id is "2" in the address JSON extra.
        assertEquals("2", new JSONObject(back.getStringExtra("address")).getString("address_id"));
        payer.newIntent(back);
        assertEquals("收件人：王五", text(pay.findViewById(R.id.name_tv)));
        assertEquals("收货地址：广东省深圳市南山区科技园1号", text(shown));
        // Saving with set_normal selected moves the default flag from address 1 to the new
        // address.
        assertEquals(1, backend.store.addressById("2").is_default);
        assertEquals(0, backend.store.addressById("1").is_default);
    }

    @Test
    public void emptyFieldsAreRefusedInTheScreensOrder() {
        Member.logIn("13900139000", "123456");
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        assertEquals("请填写收货人姓名", toastAfterSave(add));
        fill(add, "小李", "", "");
        assertEquals("请填写收货人联系方式", toastAfterSave(add));
        fill(add, "小李", "13900139000", " ");
        assertEquals("请填写街道，楼牌号等", toastAfterSave(add));
        fill(add, "小李", "13900139000", "天目山路5号");
        assertEquals("请选择地区", toastAfterSave(add));
        assertEquals(1, backend.store.addresses.size());
    }
}
