/*
 * Tests the help article list and detail screens against a local backend. The first test opens the
 * list from the mine tab's help entry and waits for one row per stored article. It then checks a
 * row's title, taps the row, and follows the started intent into the detail screen. The detail
 * body must equal the article's HTML content rendered as plain text. The second test clears the
 * stored articles to reach the empty view, then opens a detail for an id that is no longer there
 * and expects a refusal toast.
 */
package com.solratra.auction.ui.mine;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solratra.auction.R;
import com.solratra.auction.Wait;
import com.solratra.auction.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewPeopleHelpActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    @Test
    public void newUserHelpFromTheMineTabListsArticlesAndARowOpensItsText() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setCurrentItem(4);
        // Idles the main looper so the tab switch settles before the help entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.help_tv).performClick();
        // The intent is only recorded; each screen is built from it by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewPeopleHelpActivity.class.getName(), intent.getComponent().getClassName());

        NewPeopleHelpActivity help = Robolectric.buildActivity(NewPeopleHelpActivity.class, intent).setup().get();
        RecyclerView list = help.findViewById(R.id.recycler);
        Wait.until("the articles", () -> list.getAdapter().getItemCount() == backend.store.helps.size());
        // Idles again so the RecyclerView binds its view holders. findViewHolderForAdapterPosition
        // returns null for positions that have not been laid out.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject article = backend.store.helps.get(1);
        // The item view itself is cast to TextView, so each row is a bare TextView holding the
        // title.
        TextView row = (TextView) list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(article.getString("title"), row.getText().toString());
        assertEquals(View.GONE, help.findViewById(R.id.toast_view).getVisibility());

        row.performClick();
        Intent open = shadowOf(help).getNextStartedActivity();
        assertEquals(HelpDetailActivity.class.getName(), open.getComponent().getClassName());
        HelpDetailActivity detail = Robolectric.buildActivity(HelpDetailActivity.class, open).setup().get();
        TextView content = detail.findViewById(R.id.content_tv);
        // The expected body goes through Html.fromHtml too, so markup in the stored content is
        // compared as rendered text.
        String text = Html.fromHtml(article.getString("content")).toString();
        Wait.until("the article", () -> content.getText().toString().equals(text));
        assertEquals(article.getString("title"), ((TextView) detail.findViewById(R.id.action_title)).getText().toString());
    }

    @Test
    public void noArticlesShowTheEmptyViewAndAMissingArticleToastsTheRefusal() {
        // The list is cleared before the activity is built, so its first load returns no articles.
        backend.store.helps.clear();
        NewPeopleHelpActivity help = Robolectric.buildActivity(NewPeopleHelpActivity.class).setup().get();
        View empty = help.findViewById(R.id.toast_view);
        Wait.until("the empty view", () -> empty.getVisibility() == View.VISIBLE);

        // The extras are set by hand. Id 1 no longer exists after the clear, so the detail request
        // is refused.
        Intent open = new Intent(help, HelpDetailActivity.class).putExtra("id", "1").putExtra("title", "如何参与竞拍");
        Robolectric.buildActivity(HelpDetailActivity.class, open).setup();
        Wait.until("the refusal", () -> "帮助文章不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
