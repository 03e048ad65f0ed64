/*
 * Decides whether an ad may be shown and records each showing, so that configured limits on total
 * and per-day showings can be enforced across app runs. shouldShowAd checks expiry and city, then
 * compares the ad's configured limits with a cached counter record. It then updates that record,
 * which is held in a static per-position map and written back to the key-value store. The map must
 * be filled from the store before it is modified. detectToClearCache resets counters and evicts
 * the image of ads that have been expired long enough.
 */
package com.renladex.bike.util;

import android.net.Uri;
import android.text.TextUtils;

import com.renladex.bike.MainApplication;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.AdsForSnappy;
import com.renladex.bike.model.SpecAdsInfo;
import com.renladex.bike.model.response.Ads;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class AdShowUtil {
  /**
   * Store keys are this prefix plus the lowercased position. Every read and write passes
   * "Cache_Ads" as the third argument.
   */
  private static final String DB_KEY_ADS_CACHE_INFO_PREFIX = "db_key_ads_cache_info_";
  /**
   * Created lazily by findCacheAdFromMemory and keyed by position with its case kept. Each value
   * holds every cached ad for that position, and the whole value is saved to the store as one
   * object.
   */
  private static HashMap<String, SpecAdsInfo> mMapCacheAds;
  //过期之后的时间阈值，当超过该阈值时，清掉该数据在缓存当中的内容，要是过期周期不到该阈值，尽管过期也不做处理
  private static final int EXPIRE_PERIOD_TO_CLEAR_CACHE = 15;//单位天

  public static boolean shouldShowAd(Ads ads) {
    return shouldShowAd(ads, null);
  }

  /**
   * The Ads object supplies the configured limits, and the cached copy with the same position and
   * id supplies the counts shown so far. A true result has already been recorded as one showing,
   * so each call counts once.
   */
  public static boolean shouldShowAd(Ads ads, LocationInfo locationInfo) {
    if (ads == null) return false;
    AdsForSnappy newAd = new AdsForSnappy(ads);
    AdsForSnappy cacheAd = findCacheAd(ads);
    return processCacheAndNew(cacheAd, newAd, locationInfo);
  }

  //position is required
  private static AdsForSnappy findCacheAd(Ads ads) {
    if (ads == null) {
      DebugLog.e("缓存中找不到对应ad,因为输入ad为null");
      return null;
    }
    if (TextUtils.isEmpty(ads.position)) {
      DebugLog.e("缓存中找不到对应ad,因为输入ad的position为空");
      return null;
    }
    AdsForSnappy cacheAd = findCacheAdFromMemory(ads);
    if (cacheAd != null) {
      DebugLog.i("缓存中(memory)找到对应的ad: " + cacheAd.id);
      return cacheAd;
    }
    DebugLog.i("缓存中(memory)没找到对应的ad，尝试从db中找出来，并同时更新到memory里:" + ads.id);
    SpecAdsInfo cacheAdsInfo = SnappyDBUtil.getObject(DB_KEY_ADS_CACHE_INFO_PREFIX + ads.position.toLowerCase(), SpecAdsInfo.class, "Cache_Ads");
    if (cacheAdsInfo == null) {
      DebugLog.i("db里没有对应position的缓存:" + ads.position);
      return null;
    }
    mMapCacheAds.put(ads.position, cacheAdsInfo);
    cacheAd = findCacheAdFromMemory(ads);
    if (cacheAd != null) {
      DebugLog.i("缓存中(db)找到对应的ad: " + cacheAd.id);
      return cacheAd;
    }
    DebugLog.i("缓存中(db)没找到对应的ad: " + ads.id);
    return null;
  }

  /**
   * A match needs the stored record's position to equal the key exactly, and the ad id to match
   * with ==.
   */
  private static AdsForSnappy findCacheAdFromMemory(Ads ads) {
    if (mMapCacheAds == null) {
      mMapCacheAds = new HashMap<>();
    }
    SpecAdsInfo cacheAdsInfoBackend = mMapCacheAds.get(ads.position);
    if (cacheAdsInfoBackend != null
        && ads.position.equals(cacheAdsInfoBackend.position)
        && !ListUtil.isEmpty(cacheAdsInfoBackend.ads)) {
      for (AdsForSnappy adssp : cacheAdsInfoBackend.ads) {
        if (adssp != null && ads.id == adssp.id) {
          DebugLog.i("从memory中找到了对应ad:"+adssp.id);
          return adssp;
        }
      }
    }
    DebugLog.i("从memory中没有找到对应ad:"+ads.id);
    return null;
  }

  /**
   * The map is always non-null past the findCacheAdFromMemory call. Before this runs, findCacheAd
   * must have loaded the position from the store. Otherwise a new record holding only this ad
   * would be saved over the stored one.
   */
  private static void updateToCache(AdsForSnappy adsForSnappy) {
    if (adsForSnappy == null || TextUtils.isEmpty(adsForSnappy.position)) {
      DebugLog.e("更新到cache失败，输入非法");
      return;
    }

    Ads ads = adsForSnappy.toAds();
    AdsForSnappy cacheAd = findCacheAdFromMemory(ads);
    // A hit here means the argument is the cached object itself, already changed in place by
    // processCacheAndNew, so only the save below is needed.
    if (cacheAd == null) {
      DebugLog.i(String.format(Locale.getDefault(), "插入ad[%s, %s]到memory", adsForSnappy.position, adsForSnappy.id));
      SpecAdsInfo adsInfo = mMapCacheAds.get(adsForSnappy.position);
      if (adsInfo == null) {
        List<AdsForSnappy> ads2 = new ArrayList<>();
        ads2.add(adsForSnappy);
        adsInfo = new SpecAdsInfo(ads2, adsForSnappy.position);
        mMapCacheAds.put(adsForSnappy.position, adsInfo);
        DebugLog.i(String.format(Locale.getDefault(), "直接插入到缓存队列ad[%s, %s]，map里没有该position的情况", adsForSnappy.position, adsForSnappy.id));
      } else {
        List<AdsForSnappy> ads3 = adsInfo.ads;
        if (ads3 == null) {
          ads3 = new ArrayList<>();
          adsInfo.ads = ads3;
        }
        ads3.add(adsForSnappy);
        DebugLog.i(String.format(Locale.getDefault(), "直接插入到缓存队列ad[%s, %s]，map里有该position的情况", adsForSnappy.position, adsForSnappy.id));
      }
    } else {
      DebugLog.i(String.format(Locale.getDefault(), "更新到缓存队列ad[%s, %s]，memory里有该ad了，并且已经是更新好了的", adsForSnappy.position, adsForSnappy.id));
    }
    SnappyDBUtil.saveObject(DB_KEY_ADS_CACHE_INFO_PREFIX+adsForSnappy.position.toLowerCase(), mMapCacheAds.get(adsForSnappy.position), "Cache_Ads");
    DebugLog.i(String.format(Locale.getDefault(), "更新ad[%s, %s]到db", adsForSnappy.position, adsForSnappy.id));
  }

  /**
   * Checks run in order: expiry, city, then counts. The first two use only the new ad, so an
   * expired or non-matching ad is rejected even if nothing is cached.
   */
  private static boolean processCacheAndNew(AdsForSnappy cacheAd, AdsForSnappy newAd, LocationInfo locationInfo) {
    if (!processAvailableTo(newAd)) {
      DebugLog.w(String.format(Locale.getDefault(), "该广告[%d, %s]过期了", newAd.id, newAd.position));
      return false;
    }

    if (!processCities(newAd, locationInfo)) {
      DebugLog.w(String.format(Locale.getDefault(), "该广告[%d, %s]城市不匹配", newAd.id, newAd.position));
      return false;
    }

    // A first showing counts as one: resetAd sets both counters to 1 and the timestamp to now,
    // then the ad is inserted.
    if (cacheAd == null) {
      DebugLog.i(String.format(Locale.getDefault(), "缓存中没有该ad[%s, %d]，直接插入", newAd.position, newAd.id));
      resetAd(newAd);
      updateToCache(newAd);
      return true;

    } else {
      if (cacheAd.id != newAd.id) {
        DebugLog.e("should not happen this");
        return false;
      }
    }

    if (!processQuantity(newAd, cacheAd)) {
      DebugLog.i(String.format(Locale.getDefault(), "该ad[%s, %d]总次数条件不符合", newAd.position, newAd.id));
      return false;
    }

    // A one-element array serves as an out parameter. processDailyQuantify clears it when the last
    // showing was on an earlier date.
    boolean[] sameDay = new boolean[1];
    sameDay[0] = true;
    if (!processDailyQuantify(newAd, cacheAd, sameDay)) {
      DebugLog.i(String.format(Locale.getDefault(), "该ad[%s, %d]每日次数条件不符合", newAd.position, newAd.id));
      return false;
    }
    // Here cacheAd is the object held in the map, so these changes take effect in memory before
    // updateToCache saves them. Example: limit 3 with 2 shown passes and becomes 3; the next call
    // fails since 3 >= 3.
    cacheAd.effectiveDate = DateTime.now().toDate().getTime();//更新最近显示时间
    if (newAd.repeatTimes == 0) {//如果总次数设置为不限，则不用记，因为没用
      cacheAd.repeatTimes = 0;
    } else {
      cacheAd.repeatTimes++;//总次数+1
    }

    // Example with a daily limit of 2: last shown yesterday with count 2, sameDay is false, so the
    // count restarts at 1 instead of becoming 3.
    if (newAd.repeatTimesPerDay == 0) {//如果每日次数设置为不限，则不用记，因为没用
      cacheAd.repeatTimesPerDay = 0;
    } else if (sameDay[0]) {//如果今天已经显示过了，则+1
      cacheAd.repeatTimesPerDay++;
    } else {//否则为1次
      cacheAd.repeatTimesPerDay = 1;
    }

    DebugLog.i(String.format(Locale.getDefault(), "该ad[%s, %d]符合显示条件", newAd.position, newAd.id));
    updateToCache(cacheAd);
    return true;
  }

  /**
   * Zero or negative means no expiry. The period counts whole days from expiry to now, so an ad is
   * still shown until a full day has passed. Example: expired yesterday at 10:00 and checked today
   * at 09:00 gives 0 days, so it is shown. Before expiry the count is negative.
   */
  private static boolean processAvailableTo(AdsForSnappy adsForSnappy) {
    if (adsForSnappy == null) return false;
    if (adsForSnappy.expiryDate <= 0) {
      DebugLog.w(String.format(Locale.getDefault(), "该广告[%d, %s]无配置过期时间，可以显示", adsForSnappy.id, adsForSnappy.position));
      return true;
    }
    DateTime expiryDate = new DateTime(adsForSnappy.expiryDate);
    Period p = new Period(expiryDate, DateTime.now(), PeriodType.days());
    if (p.getDays() > 0) {
      DebugLog.w(String.format(Locale.getDefault(), "该广告[%d, %s]已过期[%d天]，不显示", adsForSnappy.id, adsForSnappy.position, p.getDays()));
      return false;
    }
    DebugLog.w(String.format(Locale.getDefault(), "该广告[%d, %s]未过期", adsForSnappy.id, adsForSnappy.position));
    return true;
  }

  /**
   * The configured limits on this object are overwritten. From here on, its repeatTimes and
   * repeatTimesPerDay are counts shown, not limits.
   */
  private static void resetAd(AdsForSnappy adsForSnappy) {
    if (adsForSnappy == null) return;
    adsForSnappy.effectiveDate = DateTime.now().toDate().getTime();
    adsForSnappy.repeatTimesPerDay = 1;
    adsForSnappy.repeatTimes = 1;
  }

  /**
   * The new ad's repeatTimes is the configured total limit, with 0 meaning unlimited, and the
   * cached repeatTimes is how many times it has been shown.
   */
  private static boolean processQuantity(AdsForSnappy newAdsForSnappy, AdsForSnappy cacheAdsForSnappy) {
    if (newAdsForSnappy == null) {
      DebugLog.e("该广告不符合总次数条件, new ad 为空");
      return false;
    }
    if (cacheAdsForSnappy == null) {
      DebugLog.e("该广告不符合总次数条件, cache ad 为空");
      return false;
    }
    int newRepeatTimes = newAdsForSnappy.repeatTimes;//总次数
    if (newRepeatTimes == 0) {//不限次数，永久显示
      DebugLog.i(String.format(Locale.getDefault(), "该广告[%d, %s]无配置总次数，符合总次数条件，可以一直显示", newAdsForSnappy.id, newAdsForSnappy.position));
      return true;
    }

    int cacheRepeatTimes = cacheAdsForSnappy.repeatTimes;
    if (cacheRepeatTimes >= newRepeatTimes) {
      DebugLog.i(String.format(Locale.getDefault(), "该广告[%d, %s]已达到总次数，不符合总次数条件，配置总次数[%d], 已显示总次数[%d]", newAdsForSnappy.id, newAdsForSnappy.position, newRepeatTimes, cacheRepeatTimes));
      return false;
    } else {
      DebugLog.i(String.format(Locale.getDefault(), "该广告[%d, %s]符合总次数条件，配置总次数[%d],已显示总次数[%d]", newAdsForSnappy.id, newAdsForSnappy.position, newRepeatTimes, cacheRepeatTimes));
      return true;
    }
  }

  /**
   * The day is judged by comparing local calendar dates, not by elapsed hours. A showing at 23:59
   * and one at 00:01 fall on different days.
   */
  private static boolean processDailyQuantify(AdsForSnappy newAdsForSnappy, AdsForSnappy cacheAdsForSnappy, boolean[] sameDay) {
    if (newAdsForSnappy == null) {
      DebugLog.e("该广告不符合每日次数条件, new ad 为空");
      return false;
    }
    if (cacheAdsForSnappy == null) {
      DebugLog.e("该广告不符合每日次数条件, cache ad 为空");
      return false;
    }
    int newRepeatTimesPerDay = newAdsForSnappy.repeatTimesPerDay;//每日次数
    if (newRepeatTimesPerDay == 0) {//无配置
      DebugLog.i(String.format(Locale.getDefault(), "该广告[%d, %s]无配置每日次数，符合每日次数条件，可以一直显示", newAdsForSnappy.id, newAdsForSnappy.position));
      return true;
    }
    DateTime effectiveDate = new DateTime(cacheAdsForSnappy.effectiveDate);//获取生效时间(上一次显示时间)
    LocalDate today = LocalDate.now();
    // A cached timestamp of 0, as set by deleteAdsCache, never equals today's date, so the daily
    // count restarts.
    if (today.compareTo(new LocalDate(effectiveDate)) != 0) {//如果生效时间和今天日期不一样，计数重新开始
      if (sameDay != null && sameDay.length > 0) sameDay[0] = false;
      DebugLog.i(String.format(Locale.getDefault(), "该广告[%d, %s]上一次显示时间为[%s],今天未显示过，符合每日次数条件, 配置每日次数[%d]", newAdsForSnappy.id, newAdsForSnappy.position, effectiveDate.toString(), newRepeatTimesPerDay));
      return true;
    }

    int cacheRepeatTimesPerDay = cacheAdsForSnappy.repeatTimesPerDay;
    if (cacheRepeatTimesPerDay >= newRepeatTimesPerDay) {
      DebugLog.i(String.format(Locale.getDefault(), "该广告[%d, %s]已达到每日总次数，不符合每日次数条件，配置每日次数[%d], 今日已显示次数[%d]", newAdsForSnappy.id, newAdsForSnappy.position, newRepeatTimesPerDay, cacheRepeatTimesPerDay));
      return false;
    } else {
      DebugLog.i(String.format(Locale.getDefault(), "该广告[%d, %s]符合每日次数条件，配置每日次数[%d], 今日已显示次数[%d]", newAdsForSnappy.id, newAdsForSnappy.position, newRepeatTimesPerDay, cacheRepeatTimesPerDay));
      return true;
    }
  }

  /**
   * A location passed by the caller takes priority. Without one, the application's service city is
   * used. Without either, any ad that has a city list is rejected.
   */
  private static boolean processCities(AdsForSnappy newAdsForSnappy, LocationInfo locationInfo) {
    if (newAdsForSnappy == null) {
      DebugLog.e("该广告不符合城市条件, new ad 为空");
      return false;
    }
    String citiesCfg = newAdsForSnappy.cities;
    if (TextUtils.isEmpty(citiesCfg)) {
      DebugLog.i(String.format(Locale.getDefault(), "该广告[%d, %s]符合城市规则，因为配置为空表示用于所有城市", newAdsForSnappy.id, newAdsForSnappy.position));
      return true;
    }

    if (locationInfo == null) {//不为空则直接用
      locationInfo = MainApplication.getApplication().getServiceCityInfo();
    }

    if (locationInfo == null || TextUtils.isEmpty(locationInfo.getCity())) {
      DebugLog.i(String.format(Locale.getDefault(), "该广告[%d, %s]不符合城市规则，因为当前服务城市信息为空", newAdsForSnappy.id, newAdsForSnappy.position));
      return false;
    }

    // split never returns null. It returns an empty array only when the text holds nothing but
    // separators, for example "|".
    String[] cities = newAdsForSnappy.cities.split("\\|");
    if (cities == null || cities.length <= 0) {
      DebugLog.w(String.format(Locale.getDefault(), "该广告[%d, %s]配置的城市格式有误，请查看[%s]", newAdsForSnappy.id, newAdsForSnappy.position, newAdsForSnappy.cities));
      return false;
    }

    String userCity = locationInfo.getCity().toLowerCase();

    boolean found = false;
    // Matching ignores case and succeeds when either string contains the other. Example: config
    // "beijing" and user city "Beijing City" match. Empty entries, as in "a||b", are skipped.
    for (String city : cities) {
      if (!TextUtils.isEmpty(city)) {
        if (userCity.contains(city.toLowerCase())
            || city.toLowerCase().contains(userCity)) {
          found = true;
          break;
        }
      }
    }

    if (found) {
      DebugLog.i(String.format(Locale.getDefault(), "该广告[%d, %s]符合城市规则，匹配成功[%s]", newAdsForSnappy.id, newAdsForSnappy.position, locationInfo.getCity()));
      return true;
    } else {
      DebugLog.i(String.format(Locale.getDefault(), "该广告[%d, %s]不符合城市规则，匹配失败[%s]", newAdsForSnappy.id, newAdsForSnappy.position, locationInfo.getCity()));
      return false;
    }
  }

  /**
   * Memory is preferred. A record read from the store here is not put into the map, although
   * deleteAdsCache may load it through findCacheAd.
   */
  public static void detectToClearCache(String position) {//销毁广告
    DebugLog.i("detectToClearCache:"+position);
    if (TextUtils.isEmpty(position)) return;
    SpecAdsInfo backendCacheAds = null;
    if (mMapCacheAds != null) {
      backendCacheAds = mMapCacheAds.get(position);
    }
    if (backendCacheAds == null) {
      DebugLog.i("memory中没找到，尝试从db去找："+position);
      backendCacheAds = SnappyDBUtil.getObject(DB_KEY_ADS_CACHE_INFO_PREFIX + position.toLowerCase(), SpecAdsInfo.class, "Cache_Ads");
    }
    if (backendCacheAds == null) {
      DebugLog.i("缓存为空，不清："+position);
      return;
    }
    if (ListUtil.isEmpty(backendCacheAds.ads)) {
      DebugLog.i("缓存列表为空，不清："+position);
      return;
    }
    // deleteAdsCache only changes fields and never adds or removes list entries, so iterating this
    // list while it runs does not change its structure.
    for (AdsForSnappy adsForSnappy : backendCacheAds.ads) {
      if (isTimeToDeleteCache(adsForSnappy)) {
        deleteAdsCache(adsForSnappy);
      }
    }
  }

  /**
   * Only exactly 0 counts as no expiry here. Example: an ad that expired 15 full days ago is
   * cleared, while one that expired 14 days ago is kept.
   */
  private static boolean isTimeToDeleteCache(AdsForSnappy adsForSnappy) {
    if (adsForSnappy == null) return false;
    if (adsForSnappy.expiryDate == 0) {
      DebugLog.w(String.format(Locale.getDefault(), "该缓存广告[%d, %s]无过期时间，不删", adsForSnappy.id, adsForSnappy.position));
      return false;
    }
    DateTime expiryDate = new DateTime(adsForSnappy.expiryDate);
    Period p = new Period(expiryDate, DateTime.now(), PeriodType.days());
    if (p.getDays() >= EXPIRE_PERIOD_TO_CLEAR_CACHE) {
      DebugLog.w(String.format(Locale.getDefault(), "该缓存广告[%d, %s]过期[%d天]，已达到指定长度[%d天]，删之", adsForSnappy.id, adsForSnappy.position, p.getDays(), EXPIRE_PERIOD_TO_CLEAR_CACHE));
      return true;
    }
    DebugLog.w(String.format(Locale.getDefault(), "该缓存广告[%d, %s]过期[%d天]，但过期时长未到指定长度[%d天]，不删", adsForSnappy.id, adsForSnappy.position, p.getDays(), EXPIRE_PERIOD_TO_CLEAR_CACHE));
    return false;
  }

  /**
   * The cached entry is kept, not removed. Its counters and timestamp are zeroed and the position
   * record is saved, so the ad counts as never shown.
   */
  private static void deleteAdsCache(AdsForSnappy adsForSnappy) {
    if (adsForSnappy == null) return;
    DebugLog.i("删除广告缓存："+adsForSnappy.id);
    if (!TextUtils.isEmpty(adsForSnappy.position)) {//删除管理记录
      AdsForSnappy cacheAd = findCacheAd(adsForSnappy.toAds());
      if (cacheAd == null) {
        DebugLog.w(String.format(Locale.getDefault(), "删除广告[%s, %d]缓存失败，因为缓存中(memory+db)没有", adsForSnappy.position, adsForSnappy.id));
      } else {//重置该广告的各种累计次数
        DebugLog.i(String.format(Locale.getDefault(), "删除或重置广告[%s, %d]缓存成功", adsForSnappy.position, adsForSnappy.id));
        cacheAd.effectiveDate = 0;
        cacheAd.repeatTimes = 0;
        cacheAd.repeatTimesPerDay = 0;
        // findCacheAd above has created the map and loaded this position, so this lookup finds the
        // record that holds cacheAd.
        SnappyDBUtil.saveObject(DB_KEY_ADS_CACHE_INFO_PREFIX+adsForSnappy.position.toLowerCase(), mMapCacheAds.get(adsForSnappy.position), "Cache_Ads");
      }
    }

    //移除广告图片
    try {
      // Eviction failures are caught, so a bad image string does not stop the rest of the clearing
      // loop.
      if (!TextUtils.isEmpty(adsForSnappy.image)) {
          Uri uri = Uri.parse(adsForSnappy.image);
          Fresco.getImagePipeline().evictFromCache(uri);
          DebugLog.i("删除广告路径1："+adsForSnappy.image);
        }
      } catch (Exception e2) {
        e2.printStackTrace();

      }
  }
}
