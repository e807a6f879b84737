package com.solratra.auction.widget.selectaddress.manager;

import com.solratra.auction.AuctionApp;
import com.solratra.auction.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The region table shipped in res/raw/address.json, read once: provinces, each with its "city"
 * list, each city with its "area" list; every region has a code and a name.
 */
public class AddressManager {

    private static AddressManager instance;
    private JSONArray provinces;

    private AddressManager() {
        try (InputStream in = AuctionApp.getInstance().getResources().openRawResource(R.raw.address)) {
            provinces = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Called from the main thread and from worker threads alike.
     */
    public static synchronized AddressManager newInstance() {
        if (instance == null) {
            instance = new AddressManager();
        }
        return instance;
    }

    public JSONArray getProvinces() {
        return provinces;
    }

    /**
     * The region with this code in the list, or null.
     */
    public static JSONObject find(JSONArray list, String code) {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject obj = list.optJSONObject(i);
            if (obj.optString("code").equals(code)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * The names of the three regions joined, e.g. "广东省广州市天河区"; a code not found adds nothing.
     */
    public String getAddress(String pCode, String cCode, String aCode) {
        JSONObject province = find(provinces, pCode);
        JSONObject city = province == null ? null : find(province.optJSONArray("city"), cCode);
        JSONObject area = city == null ? null : find(city.optJSONArray("area"), aCode);
        return name(province) + name(city) + name(area);
    }

    private static String name(JSONObject region) {
        return region == null ? "" : region.optString("name");
    }
}
