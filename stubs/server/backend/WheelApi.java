/*
 * Stand-in for the app's backend: the lucky wheel. A spin takes one of the member's spins and draws a prize by its
 * rate; a prize's free coins are paid at once.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.time;

class WheelApi {

    private static final Random random = new Random();

    static void register(Backend b) {
        b.on("api/wheelsurf/getdata", (s, p) -> ok("获取成功", s.prizes));
        b.on("api/wheelsurf/winningRule", (s, p) -> ok("获取成功", obj("wheelsurf_rules", s.wheelRules)));
        b.on("api/wheelsurf/winningList", (s, p) -> ok("获取成功", s.winners));
        b.on("api/wheelsurf/getWheelsurfCount", (s, p) -> {
            Store.Member m = s.signedIn(p);
            return m == null ? fail("请先登录") : ok("获取成功", obj("wheelsurf_count", m.wheel_count));
        });
        b.on("api/wheelsurf/myWinningList", (s, p) -> {
            Store.Member m = s.signedIn(p);
            return m == null ? fail("请先登录") : ok("获取成功", m.prizes);
        });
        b.on("api/wheelsurf/selectWin", (s, p) -> {
            Store.Member m = s.signedIn(p);
            if (m == null) return fail("请先登录");
            if (m.wheel_count <= 0) return fail("没有抽奖次数");
            int total = 0;
            for (JSONObject o : s.prizes) {
                total += o.getIntValue("rate");
            }
            int r = random.nextInt(total);
            JSONObject prize = null;
            for (JSONObject o : s.prizes) {
                prize = o;
                r -= o.getIntValue("rate");
                if (r < 0) break;
            }
            m.wheel_count--;
            m.prizes.add(0, obj("id", prize.get("id"), "title", prize.get("title"), "create_time", time(System.currentTimeMillis())));
            s.winners.add(0, obj("name", m.name, "title", prize.get("title")));
            if (prize.getIntValue("free_coin") > 0) {
                m.addFreeCoin(prize.getIntValue("free_coin"), "大转盘中奖");
            }
            return ok("抽奖成功", obj("id", prize.get("id"), "title", prize.get("title")));
        });
    }
}
