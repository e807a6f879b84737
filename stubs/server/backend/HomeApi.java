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
        //微信服务不在这里，所以没有 app_id
        b.on("api/wx/getwxconfig", (s, p) -> ok("获取成功", obj("app_id", "", "app_secret", "")));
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
