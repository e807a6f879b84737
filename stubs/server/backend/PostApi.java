/*
 * Stand-in for the app's backend: show-off posts (晒单) of received orders, with their score, remark and photos.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static backend.Backend.fail;
import static backend.Backend.money;
import static backend.Backend.num;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.time;

class PostApi {

    static void register(Backend b) {
        //is_sunburn 1：会员的晒单；0：会员已收货、还没晒单的订单（新的在前）
        b.on("api/Sunburn/sunburnList", (s, p) -> {
            String member_id = String.valueOf(p.get("member_id"));
            if (!"0".equals(p.get("is_sunburn"))) return ok("获取成功", page(posts(s, o -> o.member_id.equals(member_id)), p));
            List<JSONObject> list = new ArrayList<>();
            for (int i = s.orders.size() - 1; i >= 0; i--) {
                Store.Order o = s.orders.get(i);
                if (o.member_id.equals(member_id) && refusal(o) == null) {
                    list.add(obj("order_id", o.order_id, "order_type", o.order_type, "title", o.title, "thumb", o.thumb,
                            "pay_amount", money(o.amount()), "pay_status", o.pay_status, "process", o.process, "is_sunburn", 0));
                }
            }
            return ok("获取成功", page(list, p));
        });
        b.on("api/Sunburn/getSunburn", (s, p) -> {
            Store.Order o = s.orderById(p.get("order_id"));
            if (refusal(o) != null) return fail(refusal(o));
            return ok("获取成功", obj("thumb", o.thumb, "title", o.title, "pay_amount", money(o.amount())));
        });
        b.on("api/Sunburn/addSunburn", (s, p) -> {
            Store.Order o = s.orderById(p.get("order_id"));
            if (refusal(o) != null) return fail(refusal(o));
            int score = num(p.get("score"), 0);
            String remark = p.getOrDefault("remark", "").trim();
            List<String> thumbs;
            try {
                thumbs = JSON.parseArray(p.getOrDefault("thumbs", "[]"), String.class);
            } catch (JSONException e) {
                return fail("图片有误");
            }
            if (score < 1 || score > 5) return fail("请选择1到5星");
            if (remark.isEmpty()) return fail("请添加评价");
            if (thumbs == null || thumbs.isEmpty()) return fail("请上传晒单图片");
            if (thumbs.size() > 5) return fail("最多上传5张图片");
            if (!s.uploads.keySet().containsAll(thumbs)) return fail("图片不存在");
            Store.Member m = s.byId(o.member_id);
            s.posts.add(obj("order_id", o.order_id, "name", m.name, "head", m.thumb, "time", time(System.currentTimeMillis()),
                    "score", score, "remark", remark, "title", o.title, "thumbs", thumbs));
            o.is_sunburn = 1;
            return ok("发布成功", "");
        });
        //拍品各期拍得者的晒单
        b.on("api/Sunburn/getAuctionSunburn", (s, p) -> ok("获取成功",
                page(posts(s, o -> o.auction != null && o.auction.auction_id.equals(p.get("auction_id"))), p)));
        //积分商城商品的晒单：其 supermarket_order 的 goods_id 即 market_id
        b.on("api/Sunburn/getSupperMarketSunburn", (s, p) -> ok("获取成功",
                posts(s, o -> "supermarket_order".equals(o.order_type) && o.goods_id.equals(p.get("market_id")))));
    }

    /** 订单不能晒单的缘由：不存在、未收货或已晒单；能晒单时为 null */
    private static String refusal(Store.Order o) {
        if (o == null) return "订单不存在";
        if (o.process != 2) return "订单未收货，不能晒单";
        return o.is_sunburn == 1 ? "该订单已晒单" : null;
    }

    /** 订单合乎条件的晒单，新的在前 */
    private static List<JSONObject> posts(Store s, Predicate<Store.Order> which) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = s.posts.size() - 1; i >= 0; i--) {
            JSONObject t = s.posts.get(i);
            if (which.test(s.orderById(t.getString("order_id")))) list.add(t);
        }
        return list;
    }
}
