/*
 * Stand-in for the app's backend: auction lists, categories, latest deals, a member's auctions, the auction
 * screen (detail, bid record, past periods, posts) and bidding; a period whose countdown runs out is won by
 * its last bidder and the next period of the same goods starts.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
        b.on("api/auction/detail", (s, p) -> {
            Store.Auction a = round(s, p.get("id"), p.get("period"));
            if (a == null) return fail("拍品不存在");
            JSONObject d = live(s, a);
            d.putAll(obj("title", a.title, "img_url", "", "thumbs", a.images, "market_price", money(a.market_price),
                    "start_price", money(a.start_price), "per_price", money(a.per_price),
                    "safe_price", money(a.market_price), "per_coin", a.per_coin, "per_countdown", a.per_countdown,
                    "returns_rate", a.returns_rate, "statement", "本商品为正品，拍得后按成交价付款，由平台发货。",
                    "rules", "<p>起拍价￥" + money(a.start_price) + "，每次出价加价￥" + money(a.per_price) + "，消耗"
                            + a.per_coin + "拍币，倒计时重置为" + a.per_countdown + "秒。</p><p>倒计时结束时最后出价者拍得；"
                            + "未拍得者所出拍币按" + a.returns_rate + "%返还为赠币。</p>",
                    "content", "<p>" + a.title + "</p><p>市场价￥" + money(a.market_price) + "</p>",
                    "active_time", Math.max(0, a.start_time - System.currentTimeMillis()) / 1000));
            return ok("获取成功", d);
        });
        //一期的出价记录，新的在前
        b.on("api/auction/pricelog", (s, p) -> {
            Store.Auction a = round(s, p.get("auction_id"), p.get("period"));
            List<JSONObject> list = new ArrayList<>();
            for (int i = a == null ? -1 : a.bids.size() - 1; i >= 0; i--) {
                Store.Bid x = a.bids.get(i);
                list.add(obj("name", s.byId(x.member_id).name, "price", money(x.price), "time", time(x.time)));
            }
            return ok("获取成功", page(list, p));
        });
        //同一拍品的各期，新的在前；status 0 为进行中
        b.on("api/auction/previousAuction", (s, p) -> {
            List<JSONObject> list = new ArrayList<>();
            for (int i = s.auctions.size() - 1; i >= 0; i--) {
                Store.Auction a = s.auctions.get(i);
                if (!a.auction_id.equals(p.get("auction_id"))) continue;
                Store.Member m = s.byId(a.winner);
                list.add(obj("auction_id", a.auction_id, "period", String.valueOf(a.period), "status", a.ended() ? 1 : 0,
                        "price", money(a.price()), "name", m == null ? "" : m.name, "time", time(a.end_time)));
            }
            return ok("获取成功", page(list, p));
        });
        //启动前就已结束的种子期：定下拍得者，开下一期
        for (Store.Auction a : new ArrayList<>(b.store.auctions)) {
            if (a.ended()) next(b.store, a);
        }
        b.clock.scheduleWithFixedDelay(() -> {
            synchronized (b.store) {
                close(b);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /** 拍品 auction_id 的第 period 期，period 为空时为最新一期 */
    private static Store.Auction round(Store s, String auction_id, String period) {
        Store.Auction found = null;
        for (Store.Auction a : s.auctions) {
            if (a.auction_id.equals(auction_id) && (period == null || period.isEmpty() || period.equals(String.valueOf(a.period)))) {
                found = a;
            }
        }
        return found;
    }

    /** 出价 {member_id, token, auction_id}：扣拍币，加价，记下出价人，重置倒计时；成功的回答推给所有人 */
    static JSONObject bid(Store s, Map<String, String> p) {
        Store.Member m = s.signedIn(p);
        if (m == null) return obj("code", -1, "msg", "请先登录");
        Store.Auction a = round(s, p.get("auction_id"), null);
        long now = System.currentTimeMillis();
        if (a == null) return fail("拍品不存在");
        if (now < a.start_time) return fail("本期竞拍尚未开始");
        if (a.ended()) return fail("本期竞拍已结束");
        if (m.coin < a.per_coin) return fail("拍币不足，请先充值");
        m.addCoin(-a.per_coin, "竞拍出价：" + a.title);
        a.bids.add(new Store.Bid(m.member_id, a.price().add(a.per_price), now));
        a.end_time = now + a.per_countdown * 1000L;
        return ok("出价成功", obj("auction", live(s, a)));
    }

    /** 详情与推送共有的：当前价、倒计时（秒）、出价次数、最新的三次出价 */
    private static JSONObject live(Store s, Store.Auction a) {
        List<JSONObject> bids = new ArrayList<>();
        for (int i = a.bids.size() - 1; i >= 0 && bids.size() < 3; i--) {
            Store.Bid x = a.bids.get(i);
            Store.Member m = s.byId(x.member_id);
            bids.add(obj("member_id", m.member_id, "phone", mask(m.phone), "thumb", m.thumb, "address", "",
                    "time", time(x.time), "price", money(x.price)));
        }
        return obj("auction_id", a.auction_id, "period", a.period, "current_price", money(a.price()),
                "expire", Math.max(0, a.end_time - System.currentTimeMillis()) / 1000, "count_num", a.bids.size(),
                "bids", bids);
    }

    /** 每秒：倒计时走完的最新一期由最后出价人拍得，其他出价人按返币率得回赠币，推送成交公告 */
    private static void close(Backend b) {
        Store s = b.store;
        for (Store.Auction a : new ArrayList<>(s.auctions)) {
            if (!a.ended() || round(s, a.auction_id, null) != a) continue;
            next(s, a);
            Map<String, Integer> lost = new HashMap<>();
            for (Store.Bid x : a.bids) {
                if (!x.member_id.equals(a.winner)) lost.merge(x.member_id, a.per_coin, Integer::sum);
            }
            lost.forEach((id, coin) -> s.byId(id).addFreeCoin(coin * a.returns_rate / 100, "竞拍未成交返还"));
            Store.Member w = s.byId(a.winner);
            if (w != null) {
                b.push(obj("code", 2, "msg", "恭喜" + mask(w.phone) + "以￥" + money(a.price()) + "拍得" + a.title,
                        "data", obj("auction", live(s, a))).toJSONString());
            }
        }
    }

    /** 结束的一期定下拍得者，同一拍品开下一期 */
    private static void next(Store s, Store.Auction a) {
        a.winner = a.last() == null ? "" : a.last().member_id;
        Store.Auction n = new Store.Auction();
        n.auction_id = a.auction_id;
        n.title = a.title;
        n.thumb = a.thumb;
        n.images = a.images;
        n.cid = a.cid;
        n.for_new = a.for_new;
        n.period = a.period + 1;
        n.per_countdown = a.per_countdown;
        n.per_coin = a.per_coin;
        n.returns_rate = a.returns_rate;
        n.start_price = a.start_price;
        n.per_price = a.per_price;
        n.market_price = a.market_price;
        n.start_time = System.currentTimeMillis();
        n.end_time = n.start_time + 24 * 3600000L;
        s.auctions.add(n);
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
            Store.Order o = s.orderOf(a); //拍得的订单；取消了的算未拍得
            boolean won = o != null && o.member_id.equals(me.member_id) && o.process != -1;
            String type = !a.ended() ? "buying" : !won ? "nobuyed" : o.pay_status == 1 ? "buyed" : "nopay";
            if (want != null && !want.isEmpty() && !want.equals(type)) continue;
            BigDecimal saved = a.market_price.subtract(a.price()).multiply(new BigDecimal(100))
                    .divide(a.market_price, 0, RoundingMode.DOWN);
            list.add(obj("auction_id", a.auction_id, "order_id", won ? o.order_id : "", "type", type, "title", a.title,
                    "thumb", a.thumb, "price", money(a.price()), "click_num", String.valueOf(mine),
                    "time", time(a.end_time), "discount", saved.toPlainString(),
                    "deal_price", money(a.price()), "deal_name", winner.name, "nobyed_flag", 1,
                    "return_free_coin", "nobuyed".equals(type) ? String.valueOf(mine * a.per_coin * a.returns_rate / 100) : "0",
                    "is_sunburn", won ? o.is_sunburn : 0, "process", won ? o.process : 0));
        }
        return ok("获取成功", page(list, p));
    }
}
