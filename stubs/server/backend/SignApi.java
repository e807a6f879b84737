/*
 * Stand-in for the app's backend: the daily sign-in, seven days in a row, each day's points as signScores says.
 */
package backend;

import java.time.LocalDate;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;

class SignApi {

    static void register(Backend b) {
        b.on("api/sign/signList", (s, p) -> ok("获取成功", s.signScores));
        //is_sign 为 0 时今天已签到（签到页这样显示）
        b.on("api/sign/signScore", (s, p) -> {
            Store.Member m = s.byId(p.get("member_id"));
            if (m == null) return fail("会员不存在");
            boolean today = m.sign_day.equals(LocalDate.now().toString());
            return ok("获取成功", obj("score", m.score, "num", today || goesOn(m) ? m.sign_num : 0, "is_sign", today ? 0 : 1));
        });
        b.on("api/sign/createSign", (s, p) -> {
            Store.Member m = s.byId(p.get("member_id"));
            if (m == null) return fail("会员不存在");
            if (m.sign_day.equals(LocalDate.now().toString())) return fail("今天已签到");
            m.sign_num = goesOn(m) ? m.sign_num + 1 : 1;
            m.sign_day = LocalDate.now().toString();
            int score = s.signScores.get(m.sign_num - 1);
            m.addScore(score, "签到第" + m.sign_num + "天");
            return ok("签到成功", obj("num", m.sign_num, "score", m.score, "sign_score", String.valueOf(score)));
        });
    }

    /** 昨天签过且未满 7 天：今天签到接着连续计 */
    private static boolean goesOn(Store.Member m) {
        return m.sign_day.equals(LocalDate.now().minusDays(1).toString()) && m.sign_num < 7;
    }
}
