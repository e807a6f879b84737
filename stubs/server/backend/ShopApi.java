/*
 * Stand-in for the app's backend: the shop tabs (auction coupons, points exchange).
 */
package backend;

import static backend.Backend.ok;
import static backend.Backend.page;

class ShopApi {

    static void register(Backend b) {
        b.on("api/Securities/securitiesList", (s, p) -> ok("获取成功", page(s.coupons, p)));
        b.on("api/exchange/exchangeList", (s, p) -> ok("获取成功", page(s.exchanges, p)));
    }
}
