/*
 * Stand-in for the app's backend: each member's delivery addresses and the default one.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;

class AddressApi {

    /** 与 app 同一份地区表：省含 city，市含 area，各有 code 与 name */
    private static JSONArray regions;

    static void register(Backend b) {
        b.on("api/address/getAddressList", (s, p) -> {
            List<JSONObject> list = new ArrayList<>();
            for (Store.Address d : s.addresses) {
                if (d.member_id.equals(p.get("member_id"))) list.add(row(d));
            }
            return ok("获取成功", list);
        });
        b.on("api/address/getFind", (s, p) -> {
            Store.Address d = s.addressById(p.get("address_id"));
            if (d == null) return fail("收货地址不存在");
            JSONObject o = row(d);
            o.put("address", d.address);
            return ok("获取成功", o);
        });
        b.on("api/address/addAddress", AddressApi::save);
        b.on("api/address/editDefault", (s, p) -> {
            Store.Address d = s.addressById(p.get("address_id"));
            if (d == null || !d.member_id.equals(p.get("member_id"))) return fail("收货地址不存在");
            makeDefault(s, d);
            return ok("设置成功", null);
        });
        b.on("api/address/delAddress", (s, p) -> {
            Store.Address d = s.addressById(p.get("address_id"));
            if (d == null) return fail("收货地址不存在");
            s.addresses.remove(d);
            return ok("删除成功", null);
        });
        b.on("api/address/getdefault", (s, p) -> {
            for (Store.Address d : s.addresses) {
                if (d.is_default == 1 && d.member_id.equals(p.get("member_id"))) return ok("获取成功", row(d));
            }
            return fail("暂无默认收货地址");
        });
    }

    /** 列表与默认地址里 address 是完整的收货地址，getFind 里是街道门牌 */
    private static JSONObject row(Store.Address d) {
        return obj("address_id", d.address_id, "name", d.name, "phone", d.phone, "province", d.province,
                "city", d.city, "county", d.county, "address", d.full(), "default", d.is_default);
    }

    /** 新增，或带 address_id 时修改；会员的第一个地址即为默认地址 */
    private static JSONObject save(Store s, Map<String, String> p) {
        if (s.byId(p.get("member_id")) == null) return fail("请先登录");
        for (String k : new String[]{"name", "phone", "address"}) {
            if (p.get(k) == null || p.get(k).trim().isEmpty()) return fail("请填写完整的收货地址");
        }
        String region = region(p.get("province"), p.get("city"), p.get("county"));
        if (region == null) return fail("请选择地区");
        Store.Address d;
        if (p.containsKey("address_id")) {
            d = s.addressById(p.get("address_id"));
            if (d == null || !d.member_id.equals(p.get("member_id"))) return fail("收货地址不存在");
        } else {
            d = s.newAddress(p.get("member_id"));
        }
        d.name = p.get("name");
        d.phone = p.get("phone");
        d.province = p.get("province");
        d.city = p.get("city");
        d.county = p.get("county");
        d.region = region;
        d.address = p.get("address");
        d.is_default = 0;
        boolean first = true;
        for (Store.Address o : s.addresses) {
            if (o != d && o.member_id.equals(d.member_id)) first = false;
        }
        if (first || "1".equals(p.get("default"))) makeDefault(s, d);
        return ok("保存成功", d.address_id);
    }

    /** 默认地址只有一个：设了这个，会员的其他地址就不再是默认 */
    private static void makeDefault(Store s, Store.Address d) {
        for (Store.Address o : s.addresses) {
            if (o.member_id.equals(d.member_id)) o.is_default = o == d ? 1 : 0;
        }
    }

    /** 三级代码对应的名称连在一起，如"浙江省杭州市西湖区"；有一级对不上时为 null */
    static String region(String province, String city, String county) {
        if (regions == null) {
            try {
                regions = JSON.parseArray(new String(Files.readAllBytes(Paths.get("src/main/res/raw/address.json")), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        StringBuilder names = new StringBuilder();
        JSONArray list = regions;
        for (String code : new String[]{province, city, county}) {
            JSONObject found = null;
            for (int i = 0; list != null && i < list.size(); i++) {
                if (list.getJSONObject(i).getString("code").equals(code)) found = list.getJSONObject(i);
            }
            if (found == null) return null;
            names.append(found.getString("name"));
            list = found.getJSONArray(found.containsKey("city") ? "city" : "area");
        }
        return names.toString();
    }
}
