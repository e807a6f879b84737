/*
 * Stand-in for the app's backend: help articles for new users, and the texts and service details
 * the app asks for by title (客服中心, 关于我们, 用户协议).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.page;

class HelpApi {

    static void register(Backend b) {
        //带 help_id 时给出那篇文章，否则给出一页文章标题
        b.on("api/help/helpList", (s, p) -> {
            String id = p.get("help_id");
            if (id == null) {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject o : page(s.helps, p)) {
                    list.add(obj("id", o.get("id"), "title", o.get("title")));
                }
                return ok("获取成功", list);
            }
            for (JSONObject o : s.helps) {
                if (o.getString("id").equals(id)) {
                    return ok("获取成功", o);
                }
            }
            return fail("帮助文章不存在");
        });
        b.on("api/help/help", (s, p) -> {
            JSONObject o = s.helpPages.getJSONObject(String.valueOf(p.get("type")));
            return o == null ? fail("内容不存在") : ok("获取成功", o);
        });
    }
}
