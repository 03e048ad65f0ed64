/*
 * Mutable route record: steps made of point polylines, plus distance, duration and end address.
 */
package com.renladex.bike.map;

import java.util.ArrayList;
import java.util.List;

public class LLYWalkPath {
    public LLYLatLng start; //起点经纬度
    public LLYLatLng end; //终点经纬度
    public List<LLYWarkStep> steps; //路径步骤
    public double distance; //总距离
    public long duration; //时间
    public String endAddress;

    public LLYWalkPath() {
        // Starts with an empty list, so callers can add steps without checking for null.
        this.steps = new ArrayList<LLYWarkStep>();
    }

    public static class LLYWarkStep {
        public List<LLYLatLng> polyline; //路径坐标点
    }
}
