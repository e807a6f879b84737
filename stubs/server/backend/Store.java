/*
 * Stand-in for the app's backend: the state it keeps in memory, seeded with a few items.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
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
        public String openid = "", inviter = ""; //绑定的微信、邀请人的 member_id
        public String real_name = "", id_card = "", card_img1 = "", card_img2 = ""; //实名资料
        public long joined = System.currentTimeMillis();
        public int wheel_count; //大转盘剩余次数
        public int sign_num; //连续签到天数，到 7 天后重新计
        public String sign_day = ""; //最后签到的日期 yyyy-MM-dd
        //拍币、赠币、积分明细（title, num, time，最新的在前）；佣金（title, coin, time）；大转盘奖品（id, title, create_time）
        public final List<JSONObject> coinLog = new ArrayList<>(), freeCoinLog = new ArrayList<>(), scoreLog = new ArrayList<>();
        public final List<JSONObject> commissions = new ArrayList<>(), prizes = new ArrayList<>();

        /** 拍币、赠币或积分变动 n，并记入对应明细 */
        public void addCoin(int n, String title) {
            coin += n;
            log(coinLog, n, title);
        }

        public void addFreeCoin(int n, String title) {
            free_coin += n;
            log(freeCoinLog, n, title);
        }

        public void addScore(int n, String title) {
            score += n;
            log(scoreLog, n, title);
        }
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
        public int cid, for_new, period = 1, per_countdown = 10; //per_countdown：一次出价把倒计时重置为这些秒
        public int per_coin = 1, returns_rate = 100; //一次出价消耗的拍币；未拍得时出价拍币按此百分比返还为赠币
        public String winner = ""; //拍得者的 member_id：本期结束时由最后出价人定下，成交价为 price()
        public BigDecimal start_price, per_price, market_price;
        public long start_time, end_time; //毫秒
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

    /** 订单：order_type 为 auction_order（拍得）、securities_order（竞买券）、exchange_order（积分换拍币）、supermarket_order（积分商城） */
    public static class Order {
        public String order_id, order_sn, member_id, order_type, goods_id, title, thumb;
        public Auction auction; //拍得的那一期，其他订单为 null
        public BigDecimal price; //单价（元）
        public int num = 1, score, coin; //score 单件所需积分；coin 兑换所得拍币
        public int pay_status; //0 未付款，1 已付款
        public int process; //-1 已取消，0 未发货，1 已发货，2 已收货
        public int is_sunburn; //1 已晒单
        public String pay_type = "", address_id = "", name = "", phone = "", address = "";
        public String courier_name = "", courier_number = "";

        public BigDecimal amount() {
            return price.multiply(new BigDecimal(num));
        }
    }

    /** 收货地址：province/city/county 为地区代码，region 为其名称连在一起，address 为街道门牌 */
    public static class Address {
        public String address_id, member_id, name, phone, province, city, county, region, address;
        public int is_default;

        /** 完整的收货地址，如"浙江省杭州市西湖区文三路90号" */
        public String full() {
            return region + address;
        }
    }

    public final List<Member> members = new ArrayList<>();
    public final Map<String, String> smsCodes = new HashMap<>(); //手机号 -> 验证码
    public final Map<String, byte[]> uploads = new HashMap<>(); //上传的图片：路径 -> 内容
    public final Set<String> verified = new HashSet<>(); //已通过验证码、可设置密码的手机号
    public final List<JSONObject> categories = new ArrayList<>();
    public final List<Auction> auctions = new ArrayList<>();
    public final List<JSONObject> banners = new ArrayList<>();
    public final List<JSONObject> coupons = new ArrayList<>();
    public final List<JSONObject> exchanges = new ArrayList<>();
    public final List<JSONObject> marketCategories = new ArrayList<>(); //积分商城类别：cid, name
    public final List<JSONObject> market = new ArrayList<>(); //积分商城商品：market_id, cid, title, thumb, score（积分）, price（元）, content
    public String marketRules = "<p>积分兑换的商品不退不换，付款后三个工作日内发货。</p>";
    public final List<Address> addresses = new ArrayList<>();
    public int lastAddressId;
    public final List<Order> orders = new ArrayList<>();
    public final List<JSONObject> posts = new ArrayList<>(); //晒单：order_id 与 ShaiDanBean 的字段 name, head, time, score, remark, title, thumbs
    public String appName = "欢乐竞拍";
    public String wxAppId = "wx0000000000000000", wxAppSecret = "standin"; //假的微信配置，真 SDK 据此回答没有微信
    public final JSONObject texts = obj("virtual_name", "拍币", "virtual_coin_name", "赠币", "score_exchange_name", "积分兑换");
    public final List<Integer> signScores = Arrays.asList(5, 10, 15, 20, 25, 30, 50); //连续签到第 N 天得的积分
    public final List<JSONObject> prizes = new ArrayList<>(); //大转盘奖品：id, title, thumb, 所得赠币 free_coin, 权重 rate
    public final List<JSONObject> winners = new ArrayList<>(); //中奖名单（name, title），最新的在前
    public String wheelRules = "<p>每次抽奖用掉一次抽奖次数。</p><p>抽中的赠币即时到账。</p>";
    public final List<JSONObject> helps = new ArrayList<>(Arrays.asList( //新手帮助文章
            obj("id", "1", "title", "如何参与竞拍", "content", "<p>登录后进入商品详情，每次出价消耗拍币，价格按加价幅度上涨。</p>"),
            obj("id", "2", "title", "拍币与赠币", "content", "<p>拍币可充值获得，赠币来自新人礼包和未成交的返还。</p>")));
    public final JSONObject helpPages = obj( //api/help/help 按 type 给出的内容
            "客服中心", obj("service_time", "09:00-18:00", "qq", "800012345", "tel", "4000123456"),
            "关于我们", obj("content", "<p>欢乐竞拍：每次出价都有机会以低价拍得好物。</p>"),
            "用户协议", obj("content", "<p>注册即表示同意遵守平台竞拍规则，出价消耗的拍币不予退还。</p>"));

    Store() {
        Member a = member("13800138000", "123456", "竞拍达人");
        a.coin = 50;
        a.free_coin = 20;
        a.score = 1200;
        a.sex = "男";
        Member b = member("13900139000", "123456", "小李");
        b.coin = 30;
        b.inviter = a.member_id;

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

        marketCategories.add(obj("cid", "1", "name", "数码配件"));
        marketCategories.add(obj("cid", "2", "name", "家居日用"));
        market.add(obj("market_id", "1", "cid", "1", "title", "充电宝", "thumb", "uploads/market1.png", "score", "300",
                "price", "59.00", "content", "<p>10000毫安，双口输出。</p>"));
        market.add(obj("market_id", "2", "cid", "1", "title", "蓝牙音箱", "thumb", "uploads/market2.png", "score", "800",
                "price", "129.00", "content", "<p>便携防水，续航12小时。</p>"));
        market.add(obj("market_id", "3", "cid", "2", "title", "不锈钢锅具", "thumb", "uploads/market3.png", "score", "1500",
                "price", "199.00", "content", "<p>三件套，燃气电磁炉通用。</p>"));

        log(a.coinLog, 50, "充值");
        log(a.freeCoinLog, 20, "竞拍未成交返还");
        log(a.scoreLog, 1200, "竞拍赠送积分");
        a.commissions.add(obj("title", "好友" + b.name + "竞拍佣金", "coin", "+2", "time", Backend.time(now - hour)));
        a.sign_num = 2;
        a.sign_day = LocalDate.now().minusDays(1).toString();
        a.wheel_count = 3;
        String[] prize = {"10赠币", "谢谢参与", "50赠币", "5赠币", "100赠币", "20赠币"};
        int[] coin = {10, 0, 50, 5, 100, 20}, rate = {30, 30, 5, 25, 1, 9};
        for (int i = 0; i < prize.length; i++) {
            prizes.add(obj("id", String.valueOf(i + 1), "title", prize[i], "thumb", "uploads/prize" + (i + 1) + ".png",
                    "free_coin", coin[i], "rate", rate[i]));
        }

        Address d = newAddress(a.member_id);
        d.name = a.name;
        d.phone = a.phone;
        d.province = "330000";
        d.city = "330100";
        d.county = "330106";
        d.region = "浙江省杭州市西湖区";
        d.address = "文三路90号";
        d.is_default = 1;

        Order k = order("1", "auction_order", "", "机械键盘", "uploads/order1.png", new BigDecimal("35.60"));
        k.pay_status = 1;
        k.pay_type = "支付宝";
        k.name = a.name;
        k.phone = a.phone;
        k.address = "北京市朝阳区建国路1号";
        k.process = 1;
        k.courier_name = "顺丰速运";
        k.courier_number = "SF1234567890";
        Order t = order("1", "auction_order", "", "电动牙刷", "uploads/order2.png", new BigDecimal("12.30"));
        t.pay_status = 1;
        t.pay_type = "支付宝";
        t.process = 2;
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

    /** 明细里记一笔（最新的在前），num 带符号 */
    static void log(List<JSONObject> log, int n, String title) {
        log.add(0, obj("title", title, "num", (n > 0 ? "+" : "") + n, "time", Backend.time(System.currentTimeMillis())));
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

    /** 会员的一个新收货地址（编号不重用） */
    public Address newAddress(String member_id) {
        Address d = new Address();
        d.address_id = String.valueOf(++lastAddressId);
        d.member_id = member_id;
        addresses.add(d);
        return d;
    }

    public Address addressById(String address_id) {
        for (Address d : addresses) {
            if (d.address_id.equals(address_id)) return d;
        }
        return null;
    }

    /** 会员的新订单：未付款、未发货 */
    public Order order(String member_id, String order_type, String goods_id, String title, String thumb, BigDecimal price) {
        Order o = new Order();
        o.order_id = String.valueOf(orders.size() + 1);
        o.order_sn = "2024" + (100000 + orders.size() + 1);
        o.member_id = member_id;
        o.order_type = order_type;
        o.goods_id = goods_id;
        o.title = title;
        o.thumb = thumb;
        o.price = price;
        orders.add(o);
        return o;
    }

    public Order orderById(String order_id) {
        for (Order o : orders) {
            if (o.order_id.equals(order_id)) return o;
        }
        return null;
    }

    /** 拍品的订单：已结束且有最后出价人时，第一次问到才按成交价为其建 auction_order；否则为 null */
    public Order orderOf(Auction a) {
        for (Order o : orders) {
            if (o.auction == a) return o;
        }
        if (!a.ended() || a.last() == null) return null;
        Order o = order(a.last().member_id, "auction_order", a.auction_id, a.title, a.thumb, a.price());
        o.auction = a;
        return o;
    }

    /** 为每件已拍得的拍品建好订单 */
    public void settle() {
        for (Auction a : new ArrayList<>(auctions)) {
            orderOf(a);
        }
    }

    /** 按 member_id 与 token 认出已登录的会员，对不上时为 null */
    public Member signedIn(Map<String, String> p) {
        Member m = byId(String.valueOf(p.get("member_id")));
        return m != null && !m.token.isEmpty() && m.token.equals(p.get("token")) ? m : null;
    }
}
