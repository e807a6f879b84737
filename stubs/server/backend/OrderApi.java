/*
 * Stand-in for the app's backend: the member's orders, their delivery address, payment and logistics.
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.solratra.auction.utils.SysConstant;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.money;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.page;

class OrderApi {

    static void register(Backend b) {
        //type：0 全部，1 待付款，2 待发货，3 待收货；新的在前
        b.on("api/order/orderList", (s, p) -> {
            s.settle();
            String type = p.get("type") == null ? "0" : p.get("type");
            List<JSONObject> list = new ArrayList<>();
            for (int i = s.orders.size() - 1; i >= 0; i--) {
                Store.Order o = s.orders.get(i);
                if (!o.member_id.equals(p.get("member_id")) || !type.equals("0") && !type.equals(tab(o))) continue;
                list.add(obj("order_id", o.order_id, "order_type", o.order_type, "title", o.title, "thumb", o.thumb,
                        "pay_amount", money(o.amount()), "pay_status", o.pay_status, "process", o.process,
                        "is_sunburn", o.is_sunburn));
            }
            return ok("获取成功", page(list, p));
        });
        b.on("api/order/cancelOrder", (s, p) -> {
            Store.Order o = s.orderById(p.get("order_id"));
            if (o == null || o.pay_status != 0 || o.process == -1) return fail("订单不能取消");
            o.process = -1;
            return ok("取消成功", "");
        });
        b.on("api/order/confirmOrder", (s, p) -> {
            Store.Order o = s.orderById(p.get("order_id"));
            if (o == null || o.process != 1) return fail("订单未发货");
            o.process = 2;
            return ok("收货成功", "");
        });
        b.on("api/order/orderDetails", (s, p) -> {
            Store.Order o = s.orderById(p.get("order_id"));
            if (o == null) return fail("订单不存在");
            return ok("获取成功", obj("order_id", o.order_id, "order_sn", o.order_sn, "order_type", o.order_type,
                    "title", o.title, "thumb", SysConstant.base_url + o.thumb, "price", money(o.price), "num", o.num,
                    "score", o.score, "pay_amount", money(o.amount()), "pay_type", o.pay_type, "pay_status", o.pay_status,
                    "process", o.process, "address_id", o.address_id, "name", o.name, "phone", o.phone,
                    "address_details", o.address, "courier_name", o.courier_name, "courier_number", o.courier_number));
        });
        b.on("api/order/courier", (s, p) -> {
            Store.Order o = s.orderById(p.get("order_id"));
            if (o == null) return fail("订单不存在");
            String process = o.process == -1 ? "已取消" : o.pay_status == 0 ? "待付款"
                    : new String[]{"未发货", "已发货", "已收货"}[o.process];
            return ok("获取成功", obj("courier_name", o.courier_name, "courier_number", o.courier_number,
                    "process", process, "thumb", o.thumb, "img_url", SysConstant.base_url, "add_id", o.address_id,
                    "add_name", o.name, "add_phone", o.phone, "add_information", o.address));
        });
        b.on("api/order/payOrder", (s, p) -> {
            Store.Order o = unpaid(s, p);
            if (o == null) return fail("订单不能支付");
            return ok("获取成功", obj("title", o.title, "price", money(o.price), "score", o.score,
                    "total_score", o.score * o.num, "num", o.num));
        });
        b.on("pay/scorepay", (s, p) -> {
            Store.Member m = s.signedIn(p);
            if (m == null) return fail("请先登录");
            Store.Order o = unpaid(s, p);
            if (o == null || !o.member_id.equals(m.member_id)) return fail("订单不能支付");
            if (m.score < o.score * o.num) return fail("积分不足");
            m.addScore(-o.score * o.num, o.title);
            o.pay_status = 1;
            o.pay_type = "积分支付";
            if ("exchange_order".equals(o.order_type)) {
                m.addCoin(o.coin * o.num, o.title);
                o.process = 2;
            }
            return ok("兑换成功", "");
        });
        //发货前可改订单的收货地址
        b.on("api/address/orderAddress", (s, p) -> {
            Store.Order o = s.orderById(p.get("order_id"));
            Store.Address d = s.addressById(p.get("address_id"));
            if (o == null || d == null || !d.member_id.equals(o.member_id)) return fail("收货地址不存在");
            if (o.process != 0) return fail("订单已发货，不能修改收货地址");
            o.address_id = d.address_id;
            o.name = d.name;
            o.phone = d.phone;
            o.address = d.full();
            return ok("设置成功", "");
        });
        //支付宝的服务不在这里：订单串交给 PayTask，后者答未支付
        b.on("pay/alipay/orderstr", (s, p) -> {
            Store.Order o = unpaid(s, p);
            if (o == null) return fail("订单不能支付");
            return ok("获取成功", obj("order_str", "out_trade_no=" + o.order_sn + "&subject=" + o.title
                    + "&total_amount=" + money(o.amount())));
        });
        //微信支付的服务也不在这里：预支付单在此按订单编出，交给真 SDK，后者答没有微信
        b.on("pay/wxpay/orderStr", (s, p) -> {
            Store.Order o = unpaid(s, p);
            if (o == null) return fail("订单不能支付");
            JSONObject pay = obj("appid", s.wxAppId, "noncestr", Long.toHexString(System.nanoTime()),
                    "package", "Sign=WXPay", "partnerid", "1900000000", "prepayid", "wx" + o.order_sn,
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder signed = new StringBuilder();
            pay.forEach((k, v) -> signed.append(k).append('=').append(v).append('&'));
            pay.put("sign", md5(signed + "key=" + s.wxAppSecret));
            return ok("获取成功", pay);
        });
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 订单列表的页签：1 待付款，2 待发货，3 待收货，其余为 "" */
    private static String tab(Store.Order o) {
        if (o.process == -1) return "";
        if (o.pay_status == 0) return "1";
        return o.process == 0 ? "2" : o.process == 1 ? "3" : "";
    }

    /** 未付款、未取消的订单，否则为 null */
    private static Store.Order unpaid(Store s, Map<String, String> p) {
        Store.Order o = s.orderById(p.get("order_id"));
        return o == null || o.pay_status != 0 || o.process == -1 ? null : o;
    }
}
