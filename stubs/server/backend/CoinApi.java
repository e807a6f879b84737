/*
 * Stand-in for the app's backend: a member's coin, free-coin and points logs, commission, and claiming the new
 * member's free coins.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.page;

class CoinApi {

    static void register(Backend b) {
        b.on("api/freecoin/coinLog", (s, p) -> {
            Store.Member m = s.byId(p.get("member_id"));
            return m == null ? fail("会员不存在") : ok("获取成功", page(m.coinLog, p));
        });
        b.on("api/freecoin/logs", (s, p) -> {
            Store.Member m = s.byId(p.get("member_id"));
            return m == null ? fail("会员不存在") : ok("获取成功", page(m.freeCoinLog, p));
        });
        b.on("api/freecoin/scoreLog", (s, p) -> {
            Store.Member m = s.byId(p.get("member_id"));
            return m == null ? fail("会员不存在") : ok("获取成功", page(m.scoreLog, p));
        });
        //收入（不带 type）或支出（type=out）的积分
        b.on("api/score/detail", (s, p) -> {
            Store.Member m = s.byId(p.get("member_id"));
            if (m == null) return fail("会员不存在");
            boolean out = "out".equals(p.get("type"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : m.scoreLog) {
                if (o.getString("num").startsWith("-") == out) {
                    list.add(obj("title", o.get("title"), "time", o.get("time"), "score", o.get("num")));
                }
            }
            return ok("获取成功", list);
        });
        b.on("api/team/freeCoinDetail", (s, p) -> {
            Store.Member m = s.byId(p.get("member_id"));
            return m == null ? fail("会员不存在") : ok("获取成功", m.commissions);
        });
        b.on("api/freecoin/receiveFreeCoin", (s, p) -> {
            Store.Member m = s.byId(p.get("member_id"));
            if (m == null) return fail("会员不存在");
            if (m.gift <= 0) return fail("您已领取过赠币");
            int n = m.gift;
            m.gift = 0;
            m.addFreeCoin(n, "新人赠币");
            return ok("领取成功", obj("free_coin", n));
        });
    }
}
