/*
 * Maps icon URLs to local file paths and is parcelled as one map. The no-argument constructor
 * leaves the map null, so put then ignores entries and existUrl reports false. getLocalPath goes
 * through existUrl, so it returns null both for unknown URLs and for URLs mapped to an empty path.
 */
package com.renladex.bike.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

public class BikeIconInfo implements Parcelable {
    private HashMap<String,String> mMapIcons;

    public BikeIconInfo(){

    }

    public BikeIconInfo(HashMap<String,String> icons){
        this.mMapIcons = icons;
    }

    /**
     * Always starts from a new HashMap, so an unparcelled instance never has a null map.
     */
    protected BikeIconInfo(Parcel in) {
        mMapIcons = new HashMap<String,String>();
        in.readMap(mMapIcons,HashMap.class.getClassLoader());
    }


    public void put(String key,String value){
        if(mMapIcons != null){
            mMapIcons.put(key,value);
        }
    }

    /**
     * True only when the URL maps to a non-empty string; TextUtils.isEmpty treats null and ""
     * alike.
     */
    public boolean existUrl(String url){
        if(mMapIcons == null){
            return false;
        }
        return !TextUtils.isEmpty(mMapIcons.get(url));
    }

    public String getLocalPath(String url){
        if(!existUrl(url)){
            return null;
        }
        return mMapIcons.get(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(mMapIcons);
    }

    public static final Parcelable.Creator<BikeIconInfo> CREATOR = new Creator<BikeIconInfo>() {
        @Override
        public BikeIconInfo createFromParcel(Parcel source) {
            return new BikeIconInfo(source);
        }

        @Override
        public BikeIconInfo[] newArray(int size) {
            return new BikeIconInfo[size];
        }
    };

}
