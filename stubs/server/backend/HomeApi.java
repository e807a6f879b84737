/*
 * Stand-in for the app's backend: the start screen's settings and banners.
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.solratra.auction.utils.SysConstant;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.obj;
import static backend.Backend.ok;

class HomeApi {

    static void register(Backend b) {
        b.on("api/config/text", (s, p) -> ok("获取成功", s.texts));
        b.on("api/Config/index", (s, p) -> ok("获取成功", obj("app_name", s.appName)));
        b.on("api/wx/getwxconfig", (s, p) -> ok("获取成功", obj("app_id", s.wxAppId, "app_secret", s.wxAppSecret)));
        b.on("api/banner/index", (s, p) -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : s.banners) {
                if (o.getString("type").equals(p.get("type"))) {
                    list.add(obj("id", o.get("id"), "title", o.get("title"), "img", o.get("img"), "img_url", SysConstant.base_url));
                }
            }
            return ok("获取成功", list);
        });
    }
}
