/*
 * Holds the logged-in user in a static field that is backed by the "userInfo" preference as JSON,
 * and reloads it when the process starts, after initializing Fresco. Login state is just whether
 * that user is non-null. setUserInfo writes memory and the preference together, and
 * refreshUserInfo builds a UserInfo from a server Map before storing it. requestLocation takes the
 * newest last-known fix from the enabled providers, reverse-geocodes it where it can, and
 * broadcasts the result as a BDLocation.
 */
package com.quanovex.cloudtour2.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.quanovex.androidframework.utils.JsonUtils;
import com.quanovex.androidframework.utils.MapUtils;
import com.quanovex.androidframework.utils.PreferencesUtils;
import com.quanovex.cloudtour2.bean.UserInfo;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MyApplication extends Application {

    /**
     * Set in onCreate and used as the Context for preference writes, so setUserInfo relies on
     * onCreate having run.
     */
    private static MyApplication instance;
    private static UserInfo userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
        String json = PreferencesUtils.getString(this, "userInfo", null);
        // A blank or missing preference means nobody is logged in.
        userInfo = StringUtils.isBlank(json) ? null : JsonUtils.parseJson(json, UserInfo.class);
    }

    public static boolean isLogin() {
        return userInfo != null;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 保存当前用户信息
     */
    public static void setUserInfo(UserInfo info) {
        userInfo = info;
        // Memory and preference change together, so the next process start loads the same user, or
        // none after logging out.
        PreferencesUtils.setString(instance, "userInfo", info == null ? null : JsonUtils.toJson(info));
    }

    /**
     * 用服务端返回的用户信息刷新当前用户，data为null时退出登录
     */
    public static void refreshUserInfo(Context context, Map data) {
        if (data == null) {
            setUserInfo(null);
            return;
        }
        UserInfo info = new UserInfo();
        info.setUserId(MapUtils.getInt(data, "userId"));
        info.setName(MapUtils.getString(data, "name", null));
        info.setHeadPath(MapUtils.getString(data, "headPath", null));
        info.setSex(MapUtils.getString(data, "sex", null));
        // 数字经Gson解析后为Double，如25.0
        Object age = data.get("age");
        // Example: a Double 25.0 becomes "25" rather than "25.0"; any non-numeric age is read as a
        // string.
        info.setAge(age instanceof Number ? String.valueOf(((Number) age).intValue()) : MapUtils.getString(data, "age", null));
        info.setRongToken(MapUtils.getString(data, "rongToken", null));
        info.setPlatformName(MapUtils.getString(data, "platformName", null));
        info.setStarLevel(MapUtils.getInt(data, "starLevel"));
        info.setLeadStatus(MapUtils.getInt(data, "leadStatus"));
        info.setMineAttentionCount(MapUtils.getInt(data, "mineAttentionCount"));
        setUserInfo(info);
    }

    /**
     * 取设备最近一次定位，以广播com.quanovex.yunyouyou.locationBroadCast发出，定位失败时location为null
     */
    public void requestLocation() {
        BDLocation bdLocation = null;
        Location fix = null;
        try {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers. The loop keeps the fix with the
            // largest getTime(), which is the most recent one.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (fix == null || location.getTime() > fix.getTime())) {
                    fix = location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission no fix is used, and a null location is broadcast below.
            fix = null;
        }
        if (fix != null) {
            bdLocation = new BDLocation();
            bdLocation.setLatitude(fix.getLatitude());
            bdLocation.setLongitude(fix.getLongitude());
            // Empty defaults keep country, city and street non-null when geocoding gives no
            // address.
            bdLocation.setCountry("");
            bdLocation.setCity("");
            bdLocation.setStreet("");
            try {
                // Asks for at most one address. If geocoding throws or returns an empty list, only
                // the coordinates are kept.
                List<Address> addresses = new Geocoder(this).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    bdLocation.setCountry(StringUtils.defaultString(address.getCountryName()));
                    bdLocation.setCity(StringUtils.defaultString(address.getLocality()));
                    bdLocation.setDistrict(StringUtils.defaultString(address.getSubLocality()));
                    bdLocation.setStreet(StringUtils.defaultString(address.getThoroughfare()));
                    bdLocation.setAddrStr(StringUtils.defaultString(address.getAddressLine(0)));
                    bdLocation.setLocationDescribe(StringUtils.defaultString(address.getFeatureName()));
                }
            } catch (Exception e) {
                // 无地址信息时只保留经纬度
            }
        }
        // Sent in every case; a null "location" extra tells receivers that no fix was found.
        Intent intent = new Intent("com.quanovex.yunyouyou.locationBroadCast");
        intent.putExtra("location", bdLocation);
        sendBroadcast(intent);
    }
}
