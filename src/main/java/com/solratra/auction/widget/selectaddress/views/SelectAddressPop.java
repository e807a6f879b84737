/*
 * Three ListViews each show one level of the AddressManager region table, with the chosen row
 * marked as checked. setAddress stores codes before the picker is shown, and onCreateView turns
 * them into the cities and areas arrays to display. The click listeners then replace those arrays
 * level by level and empty the lower lists when a higher level changes. The lists and the current
 * arrays are fields so that the listeners can refill them.
 */
package com.solratra.auction.widget.selectaddress.views;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solratra.auction.R;
import com.solratra.auction.widget.selectaddress.manager.AddressManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Region picker: provinces, the chosen province's cities and the chosen city's districts side by
 * side. Choosing a district hands the three codes to the listener and closes the picker.
 */
public class SelectAddressPop extends DialogFragment {

    private OnSelectAddresFinish selectAddresFinish;
    private String provinceCode;
    private String cityCode;
    private String areaCode;
    private ListView cityList;
    private ListView areaList;
    private JSONArray cities;
    private JSONArray areas;

    public interface OnSelectAddresFinish {
        void onFinish(String provinceCode, String cityCode, String areaCode);
    }

    public void setSelectAddresFinish(OnSelectAddresFinish selectAddresFinish) {
        this.selectAddresFinish = selectAddresFinish;
    }

    /**
     * Marks these codes as chosen for the next show. It loads the region table, so it may run off
     * the main thread; it touches no view.
     */
    public void setAddress(String provinceCode, String cityCode, String areaCode) {
        AddressManager.newInstance();
        this.provinceCode = provinceCode;
        this.cityCode = cityCode;
        this.areaCode = areaCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pop_select_address, container, false);
        ListView provinceList = view.findViewById(R.id.province_list);
        cityList = view.findViewById(R.id.city_list);
        areaList = view.findViewById(R.id.area_list);
        JSONArray provinces = AddressManager.newInstance().getProvinces();
        // A null or unknown province code leaves cities and areas null, so both lower lists start
        // empty. A city code that is not found empties only the area list.
        JSONObject province = AddressManager.find(provinces, provinceCode);
        cities = province == null ? null : province.optJSONArray("city");
        JSONObject city = AddressManager.find(cities, cityCode);
        areas = city == null ? null : city.optJSONArray("area");
        fill(provinceList, provinces, provinceCode);
        fill(cityList, cities, cityCode);
        fill(areaList, areas, areaCode);
        provinceList.setOnItemClickListener((parent, v, position, id) -> {
            // Only provinceCode changes here. The area list is emptied, so a city click, which
            // overwrites cityCode, must come before any area can be chosen.
            JSONObject p = provinces.optJSONObject(position);
            provinceCode = p.optString("code");
            cities = p.optJSONArray("city");
            areas = null;
            fill(cityList, cities, null);
            fill(areaList, null, null);
        });
        cityList.setOnItemClickListener((parent, v, position, id) -> {
            // cities is the array last put into cityList, so position indexes the rows the user
            // sees.
            JSONObject c = cities.optJSONObject(position);
            cityCode = c.optString("code");
            areas = c.optJSONArray("area");
            fill(areaList, areas, null);
        });
        areaList.setOnItemClickListener((parent, v, position, id) -> {
            // The codes stay in the fields after dismiss, so the same rows are marked if this
            // instance is shown again.
            areaCode = areas.optJSONObject(position).optString("code");
            if (selectAddresFinish != null) {
                selectAddresFinish.onFinish(provinceCode, cityCode, areaCode);
            }
            dismiss();
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full width in onStart, once the dialog's window exists; the height follows the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the names of the regions and marks the one with this code.
     */
    private void fill(ListView listView, JSONArray regions, String code) {
        List<String> names = new ArrayList<>();
        // Stays -1 when code is null or matches nothing, so no row is marked; if a code repeats,
        // the last match wins.
        int checked = -1;
        for (int i = 0; regions != null && i < regions.length(); i++) {
            JSONObject region = regions.optJSONObject(i);
            names.add(region.optString("name"));
            if (region.optString("code").equals(code)) {
                checked = i;
            }
        }
        // A new adapter replaces the rows on each call; null regions gives an empty list.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_activated_1, names));
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
    }
}
