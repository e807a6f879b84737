/*
 * Calls the network helper's raw post and get directly against a backend started for each test,
 * and reads back the JSON that the backend builds from its store. The post helper parses whichever
 * body came back, so a refused request with an error status can still be checked by its code
 * field. The last test checks only the HTTP client's cookie jar: a cookie saved for the login URL
 * is sent with a request to another path under the same base URL.
 */
package com.solratra.auction.net;

import com.solratra.auction.utils.SysConstant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NetHelperTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    private JSONObject post(String url, Map<String, ?> params) throws Exception {
        retrofit2.Response<okhttp3.ResponseBody> r = NetHelper.rawPost(url, params).execute();
        // Retrofit leaves body null on a non-2xx status, so the error body is read instead; in
        // these tests both carry JSON with a code field, 1 on success and 0 on refusal.
        return new JSONObject((r.body() != null ? r.body() : r.errorBody()).string());
    }

    @Test
    public void aPostReachesTheStandInWhichAnswersFromItsState() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", "13800138000");
        params.put("password", "123456");
        JSONObject login = post("api/member/login", params);
        assertEquals(1, login.getInt("code"));
        // The returned token must equal the one the store holds for that member, so the answer is
        // taken from backend state.
        assertEquals(backend.store.byPhone("13800138000").token, login.getJSONObject("data").getString("token"));

        params.put("password", "654321");
        assertEquals(0, post("api/member/login", params).getInt("code"));
    }

    @Test
    public void aGetCarriesItsQueryAndAnUnknownPathIsRefused() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        JSONObject goods = new JSONObject(NetHelper.rawGet("api/auctionList/goodsList", params).execute().body().string());
        // Only auctions that have not ended are listed, counted from the same store the backend
        // answers from.
        assertEquals(backend.store.auctions.stream().filter(a -> !a.ended()).count(), goods.getJSONArray("data").length());
        assertEquals(0, post("api/no/such", params).getInt("code"));
    }

    @Test
    public void aSessionCookieSetByTheLoginGoesWithRequestsToOtherEndpoints() {
        CookieJar jar = RetrofitFactory.newHttpClient().cookieJar();
        HttpUrl login = HttpUrl.get(SysConstant.base_url + "api/member/login");
        // Path "/" makes the cookie match every path on the host, which is why the later info
        // request receives it.
        Cookie session = Cookie.parse(login, "PHPSESSID=abc123; path=/");
        jar.saveFromResponse(login, Collections.singletonList(session));
        assertEquals(Collections.singletonList(session),
                jar.loadForRequest(HttpUrl.get(SysConstant.base_url + "api/member/info")));
    }
}
