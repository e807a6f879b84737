/*
 * Stand-in for the app's backend: HTTP and websocket on one local port (utils.SysConstant.base_url),
 * state in memory (Store), each area's endpoints registered by its *Api class.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.solratra.auction.utils.SysConstant;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class Backend {

    public interface Handler {
        JSONObject handle(Store s, Map<String, String> p);
    }

    public final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();
    final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend: " + SysConstant.base_url + " , " + SysConstant.ws_url);
        Thread.currentThread().join();
    }

    /** 以全新的状态启动，监听 base_url 的端口 */
    public static Backend start() throws IOException {
        Backend b = new Backend();
        AccountApi.register(b);
        HomeApi.register(b);
        AuctionApi.register(b);
        ShopApi.register(b);
        CoinApi.register(b);
        SignApi.register(b);
        WheelApi.register(b);
        MemberApi.register(b);
        AddressApi.register(b);
        OrderApi.register(b);
        HelpApi.register(b);
        PostApi.register(b);
        b.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return b.answer(r);
            }
        });
        b.server.start(InetAddress.getByName("127.0.0.1"), HttpUrl.get(SysConstant.base_url).port());
        return b;
    }

    public void stop() throws IOException {
        clock.shutdownNow();
        server.shutdown();
    }

    void on(String path, Handler h) {
        routes.put(path, h);
    }

    /** 发给每个打开的 websocket */
    public void push(String text) {
        for (WebSocket ws : sockets) {
            ws.send(text);
        }
    }

    /** 客户端经 websocket 发来的消息：出价成功推送给所有人，被拒只回给发来的这个 */
    void onMessage(WebSocket ws, String text) {
        JSONObject answer;
        try {
            Map<String, String> m = JSON.parseObject(text, new TypeReference<Map<String, String>>() {});
            answer = "bid".equals(m.get("type")) ? AuctionApi.bid(store, m) : fail("无法识别的消息");
        } catch (JSONException e) {
            answer = fail("无法识别的消息");
        }
        if (answer.getIntValue("code") == 1) {
            push(answer.toJSONString());
        } else {
            ws.send(answer.toJSONString());
        }
    }

    private MockResponse answer(RecordedRequest r) {
        HttpUrl url = r.getRequestUrl();
        String path = url.encodedPath().substring(1);
        if (path.equals("ws")) {
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket ws, Response response) {
                    sockets.add(ws);
                }

                @Override
                public void onMessage(WebSocket ws, String text) {
                    synchronized (store) {
                        Backend.this.onMessage(ws, text);
                    }
                }

                @Override
                public void onClosing(WebSocket ws, int code, String reason) {
                    sockets.remove(ws);
                    ws.close(1000, null);
                }

                @Override
                public void onFailure(WebSocket ws, Throwable t, Response response) {
                    sockets.remove(ws);
                }
            });
        }
        if (path.startsWith("uploads/") && path.endsWith(".png")) {
            return image(path);
        }
        Handler h = routes.get(path);
        if (h == null) {
            return json(404, fail("接口不存在"));
        }
        Map<String, String> p = new HashMap<>();
        String body = r.getBody().readUtf8();
        HttpUrl form = HttpUrl.get("http://127.0.0.1/" + (body.isEmpty() ? "" : "?" + body));
        for (HttpUrl u : new HttpUrl[]{url, form}) {
            for (String name : u.queryParameterNames()) {
                p.put(name, u.queryParameter(name));
            }
        }
        synchronized (store) {
            return json(200, h.handle(store, p));
        }
    }

    private static MockResponse json(int status, JSONObject o) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(o.toJSONString());
    }

    /** 一张按路径着色的纯色图 */
    private static MockResponse image(String path) {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(path.hashCode() | 0x808080));
        g.fillRect(0, 0, 120, 120);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(out.toByteArray()));
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static JSONObject ok(String msg, Object data) {
        return obj("code", 1, "msg", msg, "data", data);
    }

    static JSONObject fail(String msg) {
        return obj("code", 0, "msg", msg);
    }

    /** 第 page 页（从 1 起，每页 10 条），越过末尾为空 */
    static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = Math.max(1, num(p.get("page"), 1));
        int from = Math.min(all.size(), (page - 1) * 10);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + 10)));
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    static String mask(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
