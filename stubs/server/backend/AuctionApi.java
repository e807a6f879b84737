/*
 * Stand-in for the app's backend: auction lists, categories, latest deals and a member's auctions.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.mask;
import static backend.Backend.money;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.time;

class AuctionApi {

    static void register(Backend b) {
        b.on("api/auctionList/indexList", (s, p) -> {
            int forNew = "新手专区".equals(p.get("type")) ? 1 : 0;
            List<JSONObject> list = new ArrayList<>();
            for (Store.Auction a : s.auctions) {
                if (!a.ended() && a.for_new == forNew) list.add(row(s, a));
            }
            return ok("获取成功", page(list, p));
        });
        b.on("api/auctionList/allAuctionCategory", (s, p) -> ok("获取成功", s.categories));
        b.on("api/auctionList/goodsList", (s, p) -> {
            List<JSONObject> list = new ArrayList<>();
            for (Store.Auction a : s.auctions) {
                if (!a.ended() && (p.get("cid") == null || p.get("cid").equals(String.valueOf(a.cid)))) {
                    list.add(row(s, a));
                }
            }
            return ok("获取成功", page(list, p));
        });
        //最新成交：进行中的（status 0）与已结束的，按结束时间从近到远
        b.on("api/order/newOrder", (s, p) -> {
            List<Store.Auction> all = new ArrayList<>(s.auctions);
            all.sort((x, y) -> Long.compare(y.end_time, x.end_time));
            List<JSONObject> list = new ArrayList<>();
            for (Store.Auction a : page(all, p)) {
                Store.Member m = leader(s, a);
                list.add(obj("auction_id", a.auction_id, "period", a.period, "status", a.ended() ? 1 : 0,
                        "title", a.title, "thumb", a.thumb, "price", money(a.price()), "count_num", a.bids.size(),
                        "name", m == null ? "" : m.name, "time", time(a.end_time)));
            }
            return ok("获取成功", list);
        });
        b.on("api/auction/myauctions", AuctionApi::myAuctions);
    }

    /** 一件拍品，字段同 bean.ClassRightBean；时间以秒计，expire 为距结束的秒数 */
    private static JSONObject row(Store s, Store.Auction a) {
        long now = System.currentTimeMillis();
        Store.Member m = leader(s, a);
        return obj("auction_id", a.auction_id, "title", a.title, "thumb", a.thumb, "cid", a.cid,
                "period", a.period, "for_new", a.for_new, "start_price", money(a.start_price),
                "per_price", money(a.per_price), "current_price", money(a.price()),
                "market_price", money(a.market_price), "count_num", a.bids.size(),
                "per_countdown", a.per_countdown, "now_time", now / 1000, "start_time", a.start_time / 1000,
                "expire", Math.max(0, a.end_time - now) / 1000, "difference", (now - a.start_time) / 1000,
                "active_time", Math.max(0, a.start_time - now) / 1000,
                "member_id", m == null ? "" : m.member_id, "name", m == null ? "" : m.name,
                "phone", m == null ? "" : mask(m.phone));
    }

    private static Store.Member leader(Store s, Store.Auction a) {
        return a.last() == null ? null : s.byId(a.last().member_id);
    }

    /** 会员出过价的拍品：buying 进行中，buyed 已拍得并付款，nopay 已拍得未付款，nobuyed 未拍得 */
    private static JSONObject myAuctions(Store s, Map<String, String> p) {
        Store.Member me = s.signedIn(p);
        if (me == null) return fail("请先登录");
        String want = p.get("type");
        List<JSONObject> list = new ArrayList<>();
        for (Store.Auction a : s.auctions) {
            int mine = a.bidsOf(me.member_id);
            if (mine == 0) continue;
            Store.Member winner = leader(s, a);
            boolean won = winner == me;
            String type = !a.ended() ? "buying" : !won ? "nobuyed" : a.paid ? "buyed" : "nopay";
            if (want != null && !want.isEmpty() && !want.equals(type)) continue;
            BigDecimal saved = a.market_price.subtract(a.price()).multiply(new BigDecimal(100))
                    .divide(a.market_price, 0, RoundingMode.DOWN);
            list.add(obj("auction_id", a.auction_id, "order_id", "", "type", type, "title", a.title,
                    "thumb", a.thumb, "price", money(a.price()), "click_num", String.valueOf(mine),
                    "time", time(a.end_time), "discount", saved.toPlainString(),
                    "deal_price", money(a.price()), "deal_name", winner.name, "nobyed_flag", 1,
                    "return_free_coin", "nobuyed".equals(type) ? String.valueOf(mine) : "0",
                    "is_sunburn", 0, "process", 0));
        }
        return ok("获取成功", page(list, p));
    }
}
