/*
 * Stand-in for the app's backend: the member's profile, image uploads, WeChat binding, real-name
 * check and team.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;

class MemberApi {

    static void register(Backend b) {
        b.on("api/member/updateMemberInfo", (s, p) -> {
            Store.Member m = s.byId(p.get("member_id"));
            if (m == null) return fail("会员不存在");
            if ("".equals(p.get("name"))) return fail("请输入昵称");
            if (p.containsKey("thumb") && !s.uploads.containsKey(p.get("thumb"))) return fail("头像不存在");
            if (p.containsKey("name")) m.name = p.get("name");
            //性别传 1（男）或 2（女），存为文字，info 原样返回
            if (p.containsKey("sex")) m.sex = "1".equals(p.get("sex")) ? "男" : "女";
            if (p.containsKey("thumb")) m.thumb = p.get("thumb");
            return ok("修改成功", null);
        });
        b.on("api/upload/index", MemberApi::upload);
        b.on("api/wx/bindwx", MemberApi::bindWx);
        b.on("api/realname/index", MemberApi::realName);
        b.on("api/team/team", (s, p) -> {
            List<JSONObject> list = new ArrayList<>();
            for (Store.Member m : s.members) {
                if (m.inviter.equals(p.get("member_id"))) {
                    list.add(obj("thumb", m.thumb, "name", m.name, "time", Backend.time(m.joined)));
                }
            }
            return ok("获取成功", list);
        });
    }

    /** 收下一张 Base64 图片，存在 uploads/ 下，答其路径 */
    private static JSONObject upload(Store s, Map<String, String> p) {
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(String.valueOf(p.get("img")));
            if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) return fail("图片格式不正确");
        } catch (IllegalArgumentException | IOException e) {
            return fail("图片格式不正确");
        }
        String path = "uploads/img" + (s.uploads.size() + 1) + ".png";
        s.uploads.put(path, bytes);
        return ok("上传成功", obj("img_url", path));
    }

    /** 把微信账号绑到已注册的手机号上（须密码相符），然后登录 */
    private static JSONObject bindWx(Store s, Map<String, String> p) {
        String phone = p.get("phone"), openid = p.get("openid");
        if (phone == null || !phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
        if (openid == null || openid.isEmpty()) return fail("微信信息有误");
        Store.Member m = s.byPhone(phone);
        if (m == null) return fail("该手机号未注册");
        if (!m.password.equals(p.get("password"))) return fail("密码错误");
        if (!m.openid.isEmpty() && !m.openid.equals(openid)) return fail("该手机号已绑定其他微信");
        m.openid = openid;
        m.token = UUID.randomUUID().toString().replace("-", "");
        return ok("绑定成功", obj("token", m.token, "info", obj("member_id", m.member_id, "name", m.name,
                "phone", m.phone, "coin", m.coin, "free_coin", m.free_coin, "score", m.score, "thumb", m.thumb)));
    }

    /** 收下实名资料，置为审核中（is_real 2） */
    private static JSONObject realName(Store s, Map<String, String> p) {
        Store.Member m = s.signedIn(p);
        if (m == null) return fail("请先登录");
        if (m.is_real == 1) return fail("已通过实名认证");
        if (m.is_real == 2) return fail("实名认证审核中");
        String name = p.get("real_name"), card = p.get("id_card");
        if (name == null || name.isEmpty()) return fail("请输入真实姓名");
        if (card == null || !card.matches("\\d{17}[\\dXx]")) return fail("身份证号格式不正确");
        if (!s.uploads.containsKey(p.get("card_img1")) || !s.uploads.containsKey(p.get("card_img2"))) {
            return fail("请上传身份证照片");
        }
        m.real_name = name;
        m.id_card = card;
        m.card_img1 = p.get("card_img1");
        m.card_img2 = p.get("card_img2");
        m.is_real = 2;
        return ok("提交成功", null);
    }
}
