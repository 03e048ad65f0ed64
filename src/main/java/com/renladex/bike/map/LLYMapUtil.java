package com.renladex.bike.map;

import com.renladex.bike.gmap.GMapUtil;

public class LLYMapUtil {
    /**
     * 计算两个点之前的距离
     * @param from 起点坐标
     * @param to   终点坐标
     */
    public static double calculateLineDistance(LLYLatLng from, LLYLatLng to) {
        // Delegates to GMapUtil, so units and null handling follow it.
        return GMapUtil.calculateLineDistance(from,to);
    }
}
