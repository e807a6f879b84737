/*
 * Tests the post screen, where a member posts photos, a star score and a remark for a received
 * order, against a local backend with a member logged in. Static helpers open the screen for an
 * order and wait until it shows the order or a toast. Others add photos through the album chooser
 * or publish and return the resulting toast, and other tests reuse them. The tests cover
 * publishing from the to-post tab and the refreshed lists, the five-photo limit with removal in
 * the full-screen pager, and a photo that cannot be decoded. They also cover posts listed under
 * their auction and points item, and the refusals for missing input or an order not received or
 * already posted.
 */
package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.solratra.auction.Member;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.ui.DetailShaiDanedFragment;
import com.solratra.auction.ui.home.MarketDanedFragment;
import com.solratra.auction.widget.StarView;
import com.solratra.auction.widget.imagepager.ImagePagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;

import backend.Backend;
import backend.Store;

import static com.solratra.auction.ui.DetailActivityTest.text;
import static com.solratra.auction.ui.RegisterActivityTest.click;
import static com.solratra.auction.ui.mine.MineInfoActivityTest.choose;
import static com.solratra.auction.ui.mine.MineShaiDanActivityTest.list;
import static com.solratra.auction.ui.mine.MineShaiDanActivityTest.post;
import static com.solratra.auction.ui.mine.MineShaiDanActivityTest.showTab;
import static com.solratra.auction.ui.mine.MineShaiDanActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShaiDanActivityTest {

    /**
     * The image slots in the order photos fill them. addPhoto(n) waits on SLOTS[n - 1], so n runs
     * from 1 to 5.
     */
    private static final int[] SLOTS = {R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5};

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        Member.logIn("13800138000", "123456");
    }

    @After
    public void tearDown() throws Exception {
        Wait.until("idle", () -> true);
        backend.stop();
    }

    /** The post screen as a to-post row opens it, with its order shown (or refused). */
    static ShaiDanActivity open(Intent intent) {
        ShaiDanActivity screen = Robolectric.buildActivity(ShaiDanActivity.class, intent).setup().get();
        // A loaded order fills the title, while a refused one shows a toast, so either ends the
        // wait. A toast left over from earlier would end it too soon, which is why refused resets
        // toasts first.
        Wait.until("the order", () -> text(screen, R.id.title_tv).length() > 0 || ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    static ShaiDanActivity open(String order_id) {
        return open(new Intent().putExtra("order_id", order_id).putExtra("position", 0));
    }

    static boolean shown(ShaiDanActivity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Adds the n-th photo from the album (TakePhoto's stand-in makes it) and waits for its upload. */
    static void addPhoto(ShaiDanActivity screen, int n) {
        // Taps whichever add button is visible. The five-photo test shows take_view for the first
        // three photos and take_view2 at exactly four.
        click(screen, shown(screen, R.id.take_view) ? R.id.take_view : R.id.take_view2);
        // Chooser index 1 is used here; the ID photo test uses index 0.
        choose(screen, 1);
        Wait.until("photo " + n, () -> shown(screen, SLOTS[n - 1]));
    }

    /** Writes the remark and publishes; returns the toast. */
    static String publish(ShaiDanActivity screen, String remark) {
        // The reset makes the wait below see only this publish's toast, not an earlier one.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.pingj_edit)).setText(remark);
        click(screen, R.id.send_tv);
        Wait.until("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void publishingAPostFromTheToPostTab() {
        MineShaiDanActivity mine = MineShaiDanActivityTest.open(0, 1);
        showTab(mine, 1);
        MineOrderActivityTest.click(list(mine, 1), 0, R.id.btn_2);
        ShadowActivity.IntentForResult started = shadowOf(mine).getNextStartedActivityForResult();
        ShaiDanActivity screen = open(started.intent);
        // Title and price are joined with a space so that one assertion checks both.
        assertEquals("电动牙刷 ￥12.30", text(screen, R.id.title_tv) + " " + text(screen, R.id.price_tv));
        addPhoto(screen, 1);
        StarView stars = screen.findViewById(R.id.star_view);
        assertEquals(5, stars.getNum());
        long now = SystemClock.uptimeMillis();
        // A touch at half the view's width, y 5, sets the score. The saved score of 3 below shows
        // that the midpoint of five stars maps to 3.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.5f, 5, 0));
        assertEquals("发布成功", publish(screen, "刷得很干净"));
        assertTrue(screen.isFinishing());

        // Publishing sets is_sunburn on order 2 to 1.
        assertEquals(1, backend.store.orderById("2").is_sunburn);
        JSONObject saved = backend.store.posts.get(0);
        // The order id is saved as a string and the score as a number; the list comparison checks
        // those types too.
        assertEquals(Arrays.asList("2", 3, "刷得很干净"), Arrays.asList(saved.get("order_id"), saved.get("score"), saved.get("remark")));
        assertEquals(1, saved.getJSONArray("thumbs").size());
        // Hands the post screen's result back to the list screen. The to-post row is gone right
        // after, with no wait, so that result removes it directly.
        shadowOf(mine).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(0, list(mine, 1).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tab(mine, 1).findViewById(R.id.toast_view).getVisibility());
        showTab(mine, 0);
        Wait.until("my posts", () -> list(mine, 0).getAdapter().getItemCount() == 1);
        assertEquals("竞拍达人 刷得很干净 电动牙刷 1", post(list(mine, 0), 0));
    }

    @Test
    public void upToFivePhotosEachOpensFullScreenAndADroppedOneIsNotPosted() {
        // Order 2 is received and not yet posted, so every step below is allowed.
        ShaiDanActivity screen = open("2");
        for (int n = 1; n <= 5; n++) {
            addPhoto(screen, n);
            // After 1 to 3 photos only take_view shows; after 4 only take_view2 shows; after 5
            // neither shows, so a sixth photo cannot be added.
            assertEquals(n == 4, shown(screen, R.id.take_view2));
            assertEquals(n < 4, shown(screen, R.id.take_view));
        }
        click(screen, R.id.img_2);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImagePagerActivity.class.getName(), started.intent.getComponent().getClassName());
        // Tapping the second slot passes index 1, and the pager's title then reads 2/5.
        assertEquals(1, started.intent.getIntExtra("image_index", -1));
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, started.intent).setup().get();
        assertEquals("2/5", text(pager.getWindow().getDecorView(), R.id.action_title));
        // The pager's more button finishes it with a result that drops the shown photo.
        pager.findViewById(R.id.more_view).performClick();
        assertTrue(pager.isFinishing());
        shadowOf(screen).receiveResult(started.intent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        // Four photos remain, so slot 5 hides and take_view2 comes back.
        assertFalse(shown(screen, R.id.img_5));
        assertTrue(shown(screen, R.id.take_view2));

        assertEquals("发布成功", publish(screen, "五星好评"));
        // Uploads are named img1 to img5 in the order they were added. Dropping the second photo
        // removes img2, and the rest keep their order.
        assertEquals(Arrays.asList("uploads/img1.png", "uploads/img3.png", "uploads/img4.png", "uploads/img5.png"),
                backend.store.posts.get(0).getJSONArray("thumbs").toJavaList(String.class));
    }

    /** Native graphics, so that a photo file that is not there decodes to nothing, as on a device. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoThatCannotBeReadEndsTheWaitWithAMessage() {
        ShaiDanActivity screen = open("2");
        // Calls takeSuccess directly with a cache path that was never written, bypassing the
        // chooser.
        screen.takeSuccess(new TResult(new TImage(new File(screen.getCacheDir(), "missing.jpg").getPath())));
        // The loading dialog also closes on failure, so the wait ends. The failure toast follows,
        // and the first slot stays hidden.
        Wait.until("the failed photo", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("上传图片失败", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(screen, R.id.img_1));
    }

    @Test
    public void publishedPostsAreListedUnderTheirAuctionAndTheirPointsItem() {
        Store.Order won, bought;
        // Both orders are changed while holding the store's monitor, so code that synchronizes on
        // the store never sees them half set.
        synchronized (backend.store) {
            // The won order belongs to the auction at index 4, whose id "5" is then queried below.
            // The bought order is a supermarket_order for item 1.
            won = backend.store.orderOf(backend.store.auctions.get(4));
            bought = backend.store.order("1", "supermarket_order", "1", "充电宝", "uploads/market1.png", new BigDecimal("0.00"));
            // Both orders are paid and at process 2, and the post screen then accepts them.
            won.pay_status = bought.pay_status = 1;
            won.process = bought.process = 2;
        }
        for (Store.Order o : new Store.Order[]{won, bought}) {
            ShaiDanActivity screen = open(o.order_id);
            addPhoto(screen, 1);
            assertEquals("发布成功", publish(screen, o.title + "不错"));
        }
        // Auction 5 and market item 1 each list the one post; auction 1 and item 2 list none.
        assertEquals("竞拍达人 扫地机器人不错 扫地机器人 1", post(hosted(DetailShaiDanedFragment.newInstance("5"), 1), 0));
        assertEquals("竞拍达人 充电宝不错 充电宝 1", post(hosted(MarketDanedFragment.newInstance("1"), 1), 0));
        hosted(DetailShaiDanedFragment.newInstance("1"), 0);
        hosted(MarketDanedFragment.newInstance("2"), 0);
    }

    /** The posts list of a fragment made as its screen makes it, once it shows rows posts (or its empty view). */
    private static RecyclerView hosted(Fragment posts, int rows) {
        // A bare FragmentActivity hosts the fragment. commitNow attaches it before returning, so
        // getView can be read right after.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, posts).commitNow();
        RecyclerView list = posts.getView().findViewById(R.id.recycler);
        View empty = posts.getView().findViewById(R.id.toast_view);
        // With rows equal to 0, the count would already match before loading, so the empty view
        // must be visible as well.
        Wait.until("the posts", () -> list.getAdapter().getItemCount() == rows && (rows > 0 || empty.getVisibility() == View.VISIBLE));
        return list;
    }

    @Test
    public void aPostNeedsARemarkAPhotoAndAReceivedOrderNotYetPosted() {
        ShaiDanActivity screen = open("2");
        // A remark of a single space counts as missing.
        assertEquals("请添加评价", publish(screen, " "));
        assertEquals("请上传晒单图片", publish(screen, "不错"));
        assertEquals(0, backend.store.posts.size());
        assertEquals(0, backend.store.orderById("2").is_sunburn);
        // Order 1 is not received; the refusal comes as soon as the screen opens, not on publish.
        assertEquals("订单未收货，不能晒单", refused("1"));
        addPhoto(screen, 1);
        assertEquals("发布成功", publish(screen, "不错"));
        // Once posted, opening order 2 again is refused.
        assertEquals("该订单已晒单", refused("2"));
    }

    /** The refusal the post screen of an order toasts; its publish button stays hidden. */
    private static String refused(String order_id) {
        // Resetting first makes open's wait end on this screen's toast rather than an older one.
        ShadowToast.reset();
        ShaiDanActivity screen = open(order_id);
        assertFalse(shown(screen, R.id.send_tv));
        return ShadowToast.getTextOfLatestToast();
    }
}
