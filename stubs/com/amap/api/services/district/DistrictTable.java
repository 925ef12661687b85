/*
 * Part of the AMap district search stand-in: the small table it answers from, keyed by the query
 * keyword (a district's full name, or "" for the country). A known keyword answers status 1000
 * and one item with its centre and its sub-districts one level down; an unknown keyword answers
 * status 1901 and no items, as AMap's failed search does.
 */
package com.amap.api.services.district;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DistrictTable {

    static final int SUCCESS = 1000;
    static final int NOT_FOUND = 1901;

    private static final Map<String, Node> NODES = new HashMap<>();

    static {
        node("中国", 39.904989, 116.405285, "北京市", "广东省", "浙江省", "台湾省");
        node("北京市", 39.904989, 116.405285, "北京城区");
        node("北京城区", 39.904989, 116.405285, "东城区", "西城区", "朝阳区", "海淀区");
        node("东城区", 39.917544, 116.418757);
        node("西城区", 39.915309, 116.366794);
        node("朝阳区", 39.921489, 116.486409);
        node("海淀区", 39.959912, 116.298056);
        node("广东省", 23.132191, 113.266531, "广州市", "深圳市", "东莞市");
        node("广州市", 23.129110, 113.264385, "天河区", "越秀区", "海珠区");
        node("天河区", 23.124680, 113.361200);
        node("越秀区", 23.125624, 113.266841);
        node("海珠区", 23.083798, 113.317388);
        node("深圳市", 22.543099, 114.057868, "福田区", "南山区", "罗湖区");
        node("福田区", 22.541009, 114.050960);
        node("南山区", 22.531221, 113.929430);
        node("罗湖区", 22.548171, 114.131764);
        node("东莞市", 23.020536, 113.751765); // a city without districts
        node("浙江省", 30.266597, 120.152791, "杭州市");
        node("杭州市", 30.274084, 120.155070, "西湖区", "上城区");
        node("西湖区", 30.272934, 120.147376);
        node("上城区", 30.242081, 120.169482);
        node("台湾省", 25.044332, 121.509062);
        NODES.put("", NODES.get("中国"));
    }

    private DistrictTable() {
    }

    /** The answer to a search for this keyword, built fresh so callers may change it. */
    static DistrictResult answer(String keywords) {
        Node node = keywords == null ? null : NODES.get(keywords.trim());
        if (node == null) {
            return new DistrictResult(new ArrayList<DistrictItem>(), new AMapException(NOT_FOUND, "no such district: " + keywords));
        }
        DistrictItem item = node.item();
        for (String sub : node.subs) {
            item.getSubDistrict().add(NODES.get(sub).item());
        }
        List<DistrictItem> found = new ArrayList<>();
        found.add(item);
        return new DistrictResult(found, new AMapException(SUCCESS, "success"));
    }

    private static void node(String name, double lat, double lng, String... subs) {
        NODES.put(name, new Node(name, lat, lng, subs));
    }

    private static final class Node {
        final String name;
        final double lat;
        final double lng;
        final String[] subs;

        Node(String name, double lat, double lng, String[] subs) {
            this.name = name;
            this.lat = lat;
            this.lng = lng;
            this.subs = subs;
        }

        DistrictItem item() {
            return new DistrictItem(name, new LatLonPoint(lat, lng));
        }
    }
}
