/*
 * Stand-in for the app's backend: accounts (SMS codes, register, login, passwords, member info).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;

class AccountApi {

    private static final Random random = new Random();

    static void register(Backend b) {
        b.on("api/sms/send", AccountApi::sendSms);
        b.on("api/sms/checksms", (s, p) -> {
            if (!codeOk(s, p)) return fail("验证码错误");
            s.verified.add(p.get("phone"));
            return ok("验证成功", null);
        });
        b.on("api/member/register", AccountApi::registerMember);
        b.on("api/member/login", AccountApi::login);
        b.on("api/member/setpwd", (s, p) -> {
            Store.Member m = s.byPhone(p.get("phone"));
            if (m == null || !s.verified.contains(m.phone)) return fail("请先验证手机号");
            String msg = checkPassword(p);
            if (msg != null) return fail(msg);
            m.password = p.get("password");
            s.verified.remove(m.phone);
            return ok("密码设置成功", null);
        });
        b.on("api/member/resetpwd", (s, p) -> {
            Store.Member m = s.byPhone(p.get("phone"));
            if (m == null) return fail("该手机号未注册");
            if (!m.password.equals(p.get("old_password"))) return fail("原密码错误");
            String msg = checkPassword(p);
            if (msg != null) return fail(msg);
            m.password = p.get("password");
            return ok("修改密码成功", null);
        });
        b.on("api/member/info", (s, p) -> {
            Store.Member m = s.signedIn(p);
            if (m == null) return fail("请先登录");
            return ok("获取成功", obj("member_id", m.member_id, "name", m.name, "phone", m.phone, "thumb", m.thumb,
                    "sex", m.sex, "coin", m.coin, "free_coin", m.free_coin, "score", m.score, "is_real", m.is_real,
                    "history_reward", m.history_reward, "today_reward", m.today_reward));
        });
        b.on("api/freecoin/newFreeCoinNum", (s, p) -> {
            Store.Member m = s.byId(p.get("member_id"));
            if (m == null) return fail("会员不存在");
            return ok("获取成功", obj("disabled", 0, "status", m.gift > 0 ? 1 : 0, "free_coin", m.gift));
        });
    }

    private static JSONObject sendSms(Store s, Map<String, String> p) {
        String phone = p.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
        boolean known = s.byPhone(phone) != null;
        if ("register".equals(p.get("sendType")) && known) return fail("该手机号已注册");
        if ("reset_password".equals(p.get("sendType")) && !known) return fail("该手机号未注册");
        s.smsCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
        return ok("验证码已发送", null);
    }

    private static boolean codeOk(Store s, Map<String, String> p) {
        String code = s.smsCodes.get(p.get("phone"));
        return code != null && code.equals(p.get("code"));
    }

    private static JSONObject registerMember(Store s, Map<String, String> p) {
        String phone = p.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
        if (s.byPhone(phone) != null) return fail("该手机号已注册");
        if (!codeOk(s, p)) return fail("验证码错误");
        String password = p.get("password");
        if (password == null || password.isEmpty()) return fail("请输入密码");
        s.smsCodes.remove(phone);
        s.register(phone, password);
        return ok("注册成功", null);
    }

    private static JSONObject login(Store s, Map<String, String> p) {
        Store.Member m = s.byPhone(p.get("phone"));
        if (m == null) return fail("该手机号未注册");
        if (!m.password.equals(p.get("password"))) return fail("密码错误");
        m.token = UUID.randomUUID().toString().replace("-", "");
        return ok("登录成功", obj("token", m.token, "info", obj("member_id", m.member_id, "name", m.name,
                "phone", m.phone, "coin", m.coin, "free_coin", m.free_coin, "score", m.score, "thumb", m.thumb)));
    }

    private static String checkPassword(Map<String, String> p) {
        String password = p.get("password");
        if (password == null || password.isEmpty()) return "请输入密码";
        return password.equals(p.get("repassword")) ? null : "两次输入的密码不一致";
    }
}
