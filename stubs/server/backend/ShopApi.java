/*
 * Stand-in for the app's backend: the shop tabs (auction coupons, points exchange), the points shop
 * and the orders bought from them.
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.solratra.auction.utils.SysConstant;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static backend.Backend.fail;
import static backend.Backend.num;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.page;

class ShopApi {

    static void register(Backend b) {
        b.on("api/Securities/securitiesList", (s, p) -> ok("获取成功", page(s.coupons, p)));
        b.on("api/exchange/exchangeList", (s, p) -> ok("获取成功", page(s.exchanges, p)));
        b.on("api/supermarket/getMarketAllCategory", (s, p) -> ok("获取成功", s.marketCategories));
        b.on("api/supermarket/marketlist", (s, p) -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject g : s.market) {
                if (p.get("cid") != null && !p.get("cid").equals(g.getString("cid"))) continue;
                list.add(obj("market_id", g.get("market_id"), "title", g.get("title"), "thumb", g.get("thumb"),
                        "score", g.get("score"), "price", g.get("price")));
            }
            return ok("获取成功", page(list, p));
        });
        b.on("api/supermarket/getMarketDetails", (s, p) -> {
            JSONObject g = find(s.market, "market_id", p.get("market_id"));
            if (g == null) return fail("商品不存在");
            String thumb = SysConstant.base_url + g.getString("thumb");
            return ok("获取成功", obj("market_id", g.get("market_id"), "title", g.get("title"), "score", g.get("score"),
                    "price", g.get("price"), "content", g.get("content"), "rules", s.marketRules,
                    "thumbs", Arrays.asList(thumb, thumb.replace(".png", "_2.png"))));
        });
        //id 为竞买券、兑换项或积分商品的编号，按 order_type 查
        b.on("api/order/createOrder", (s, p) -> {
            Store.Member m = s.byId(String.valueOf(p.get("member_id")));
            if (m == null) return fail("请先登录");
            String type = String.valueOf(p.get("order_type")), id = p.get("id");
            Store.Order o;
            if (type.equals("securities_order")) {
                JSONObject c = find(s.coupons, "id", id);
                if (c == null) return fail("竞买券不存在");
                o = s.order(m.member_id, type, id, c.getString("title"), "uploads/coupon" + id + ".png",
                        new BigDecimal(c.getString("price")));
                o.coin = c.getIntValue("coin");
            } else if (type.equals("exchange_order")) {
                JSONObject e = find(s.exchanges, "id", id);
                if (e == null) return fail("兑换项不存在");
                o = s.order(m.member_id, type, id, e.getString("coin") + s.texts.getString("virtual_name"),
                        "uploads/exchange" + id + ".png", BigDecimal.ZERO);
                o.score = e.getIntValue("score");
                o.coin = e.getIntValue("coin");
            } else if (type.equals("supermarket_order")) {
                JSONObject g = find(s.market, "market_id", id);
                if (g == null) return fail("商品不存在");
                o = s.order(m.member_id, type, id, g.getString("title"), g.getString("thumb"), new BigDecimal(g.getString("price")));
                o.score = g.getIntValue("score");
            } else {
                return fail("订单类型不正确");
            }
            o.num = num(p.get("num"), 1);
            return ok("下单成功", obj("order_id", o.order_id));
        });
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) {
            if (o.getString(key).equals(value)) return o;
        }
        return null;
    }
}
