/*
 * Stand-in for the app's backend: the state it keeps in memory, seeded with a few items.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.obj;

public class Store {

    public static class Member {
        public String member_id, phone, password, name, thumb = "", sex = "", token = "";
        public int coin, free_coin, score, is_real;
        public int gift; //新人赠币，未领取时大于0
        public String history_reward = "0.00", today_reward = "0.00";
    }

    public static class Bid {
        public final String member_id;
        public final BigDecimal price;
        public final long time;

        public Bid(String member_id, BigDecimal price, long time) {
            this.member_id = member_id;
            this.price = price;
            this.time = time;
        }
    }

    public static class Auction {
        public String auction_id, title, thumb;
        public List<String> images;
        public int cid, for_new, period = 1, per_countdown = 10;
        public BigDecimal start_price, per_price, market_price;
        public long start_time, end_time; //毫秒
        public boolean paid;
        public final List<Bid> bids = new ArrayList<>();

        public Bid last() {
            return bids.isEmpty() ? null : bids.get(bids.size() - 1);
        }

        public BigDecimal price() {
            return bids.isEmpty() ? start_price : last().price;
        }

        public boolean ended() {
            return System.currentTimeMillis() >= end_time;
        }

        public int bidsOf(String member_id) {
            int n = 0;
            for (Bid b : bids) {
                if (b.member_id.equals(member_id)) n++;
            }
            return n;
        }
    }

    public final List<Member> members = new ArrayList<>();
    public final Map<String, String> smsCodes = new HashMap<>(); //手机号 -> 验证码
    public final Set<String> verified = new HashSet<>(); //已通过验证码、可设置密码的手机号
    public final List<JSONObject> categories = new ArrayList<>();
    public final List<Auction> auctions = new ArrayList<>();
    public final List<JSONObject> banners = new ArrayList<>();
    public final List<JSONObject> coupons = new ArrayList<>();
    public final List<JSONObject> exchanges = new ArrayList<>();
    public String appName = "欢乐竞拍";
    public final JSONObject texts = obj("virtual_name", "拍币", "virtual_coin_name", "赠币", "score_exchange_name", "积分兑换");

    Store() {
        Member a = member("13800138000", "123456", "竞拍达人");
        a.coin = 50;
        a.free_coin = 20;
        a.score = 1200;
        a.sex = "男";
        member("13900139000", "123456", "小李").coin = 30;

        categories.add(obj("cid", 1, "name", "数码"));
        categories.add(obj("cid", 2, "name", "家电"));
        categories.add(obj("cid", 3, "name", "生活"));

        long now = System.currentTimeMillis(), hour = 3600000L;
        Auction e = auction("蓝牙耳机", 1, 0, "299.00", now + 24 * hour);
        e.bids.add(new Bid("2", new BigDecimal("0.10"), now - 300000));
        e.bids.add(new Bid("1", new BigDecimal("0.20"), now - 200000));
        auction("智能手表", 1, 1, "599.00", now + 24 * hour);
        auction("电饭煲", 2, 0, "399.00", now + 48 * hour);
        auction("保温杯", 3, 0, "99.00", now + 12 * hour);
        Auction r = auction("扫地机器人", 2, 0, "1299.00", now - hour);
        r.bids.add(new Bid("2", new BigDecimal("0.10"), now - 2 * hour));
        r.bids.add(new Bid("1", new BigDecimal("0.20"), now - 2 * hour + 5000));
        Auction f = auction("空气炸锅", 2, 0, "459.00", now - 2 * hour);
        f.bids.add(new Bid("1", new BigDecimal("0.10"), now - 3 * hour));
        f.bids.add(new Bid("2", new BigDecimal("0.20"), now - 3 * hour + 5000));

        banners.add(obj("id", 1, "type", "index", "title", "新人专享", "img", "uploads/banner1.png"));
        banners.add(obj("id", 2, "type", "index", "title", "每日竞拍", "img", "uploads/banner2.png"));
        banners.add(obj("id", 3, "type", "score", "title", "积分好礼", "img", "uploads/banner3.png"));

        coupons.add(obj("id", "1", "title", "10元竞买券", "price", "10.00", "coin", "10", "effective_time", "30天"));
        coupons.add(obj("id", "2", "title", "50元竞买券", "price", "50.00", "coin", "55", "effective_time", "30天"));
        coupons.add(obj("id", "3", "title", "100元竞买券", "price", "100.00", "coin", "120", "effective_time", "90天"));

        exchanges.add(obj("id", "1", "score", "500", "coin", "5", "end_time", "2030-12-31"));
        exchanges.add(obj("id", "2", "score", "1000", "coin", "12", "end_time", "2030-12-31"));
    }

    private Member member(String phone, String password, String name) {
        Member m = new Member();
        m.member_id = String.valueOf(members.size() + 1);
        m.phone = phone;
        m.password = password;
        m.name = name;
        m.gift = 10;
        members.add(m);
        return m;
    }

    private Auction auction(String title, int cid, int for_new, String market_price, long end_time) {
        Auction a = new Auction();
        a.auction_id = String.valueOf(auctions.size() + 1);
        a.title = title;
        a.thumb = "uploads/goods" + a.auction_id + ".png";
        a.images = Arrays.asList(a.thumb, "uploads/goods" + a.auction_id + "_2.png");
        a.cid = cid;
        a.for_new = for_new;
        a.start_price = new BigDecimal("0.00");
        a.per_price = new BigDecimal("0.10");
        a.market_price = new BigDecimal(market_price);
        a.start_time = end_time - 72 * 3600000L;
        a.end_time = end_time;
        auctions.add(a);
        return a;
    }

    /** 注册一个新会员 */
    public Member register(String phone, String password) {
        return member(phone, password, "用户" + phone.substring(phone.length() - 4));
    }

    public Member byPhone(String phone) {
        for (Member m : members) {
            if (m.phone.equals(phone)) return m;
        }
        return null;
    }

    public Member byId(String member_id) {
        for (Member m : members) {
            if (m.member_id.equals(member_id)) return m;
        }
        return null;
    }

    /** 按 member_id 与 token 认出已登录的会员，对不上时为 null */
    public Member signedIn(Map<String, String> p) {
        Member m = byId(String.valueOf(p.get("member_id")));
        return m != null && !m.token.isEmpty() && m.token.equals(p.get("token")) ? m : null;
    }
}
