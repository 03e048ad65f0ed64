/*
 * Picks the welcome-screen advertisement to show. It fetches app settings, splits their
 * advertisements into full-screen and rotating lists, and keeps each list's images on disk with a
 * metadata record in SnappyDBUtil. requestWelcomeAds hands each list to its process method, which
 * compares it with the stored record. That method either reuses the cached images or replaces the
 * record and downloads them through downloadImage and saveToLocal. These steps set the ready flags
 * that whatToShow reads, and the in-memory records are shared with the getters. reset clears the
 * flags and the download counter but not the cached records.
 */
package com.renladex.bike.util;

import android.text.TextUtils;

import com.renladex.bike.MainApplication;
import com.renladex.bike.api.okhttp3.OkClient;
import com.renladex.bike.model.AdsForSnappy;
import com.renladex.bike.model.WelcomeFlashInfo;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.AppSettings;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Single shared instance: all state lives in instance fields, and every caller reaches it through
 * getIns.
 */
public class WelcomeAdsUtil {
  private static final String DB_KEY_FLASH_INFO = "db_key_flash_info";
  private static final String DB_KEY_AUTO_FLASH_INFO = "db_key_auto_flash_info";
  private static final String WELCOME_FLASH_NAME = "_welcome_flash";
  private static final String WELCOME_AUTO_FLASH_NAME = "_welcome_auto_flash";
  private static final String WELCOME_DEFAULT_IMAGE_FORMAT = ".jpg";

  /**
   * Created eagerly when the class loads; the private constructor keeps it the only instance.
   */
  private static WelcomeAdsUtil sIns = new WelcomeAdsUtil();

  private boolean flashReady = false;//满屏广告
  private boolean autoFlashReady = false;//轮播广告，优先级高
  /**
   * Number of rotating-ad images still to be saved. Only reset sets it back to zero, and
   * saveToLocal sets autoFlashReady when it reaches zero.
   */
  private int autoFlashDownloadCount = 0;
  /**
   * Set as soon as the server lists any rotating ad, before any download, so it can hold back the
   * full-screen ad even while the rotating images are not ready.
   */
  private boolean mConfigAutoFlash = false;//后台配置轮播广告
  private WelcomeFlashInfo mLocalFlashInfo;//本地缓存的满屏
  private WelcomeFlashInfo mLocalAutoFlashInfo;//本地缓存的轮播

  public enum EnmFlashBanner {
    NONE,
    FLASH,
    AUTO_FLASH,
    GUIDE
  }

  public static WelcomeAdsUtil getIns() {
    return sIns;
  }

  private WelcomeAdsUtil() {
    reset();
  }

  /**
   * Rotating ads win whenever ready. The full-screen ad is chosen only if the server sent no
   * rotating ads this round. Example: autoFlashReady false, flashReady true, mConfigAutoFlash true
   * gives NONE. GUIDE is never returned here.
   */
  public EnmFlashBanner whatToShow() {
    if (autoFlashReady) {
      return EnmFlashBanner.AUTO_FLASH;
    }
    if (flashReady && !mConfigAutoFlash) {
      return EnmFlashBanner.FLASH;
    }
    return EnmFlashBanner.NONE;
  }

  public void reset() {
    flashReady = false;
    autoFlashReady = false;
    mConfigAutoFlash = false;
    autoFlashDownloadCount = 0;
  }

  /**
   * 请求首屏广告
   */
  public void requestWelcomeAds() {
    DebugLog.i("requestWelcomeAds~~");
    // The result is observed on a new thread, so the processing and the blocking downloads below
    // run off the caller's thread.
    com.renladex.bike.settings.AppSettings.getInstance().requetAppSettings(true).observeOn(Schedulers.newThread()).subscribe(new Action1<AppSettings>() {
      @Override public void call(AppSettings setting) {
        if (setting == null) return;
        if (setting.data == null) return;
        if (ListUtil.isEmpty(setting.data.advertisements)) return;

        List<Ads> autoFlashList = new ArrayList<Ads>();//轮播
        List<Ads> flashList = new ArrayList<Ads>();//满屏

        for (Ads ads : setting.data.advertisements) {
          if (ads == null) continue;

          // Positions are matched ignoring case; an ad with any other position is dropped.
          if ("AutoFlashbanner".equalsIgnoreCase(ads.position)) {
            autoFlashList.add(ads);
          }

          if ("Flashbanner".equalsIgnoreCase(ads.position)) {
            flashList.add(ads);
          }
        }

        // Rotating ads go first so that mConfigAutoFlash is already set when the full-screen list
        // is handled.
        processAutoFlashBanner(autoFlashList);
        processFlashBanner(flashList);
      }
    }, new Action1<Throwable>() {
      @Override public void call(Throwable throwable) {
        // A failed settings request is only logged; the ready flags keep whatever values they had.
        DebugLog.w("get welcome ads failed : " + throwable.getMessage());
      }
    });
  }

  /**
   * 满屏
   */
  private void processFlashBanner(List<Ads> flashList) {
    DebugLog.i("processFlashBanner");

    if (ListUtil.isEmpty(flashList)) {
      DebugLog.i("ads list is empty");
      return;
    }

    // Only the first full-screen ad is used; any others in the list are ignored.
    Ads ads = ListUtil.getFirst(flashList);
    if (ads == null) {
      DebugLog.i("ads is null");
      return;
    }


    boolean idChanged = false, allSame = false,
        createImageSuccess = false;

    // The stored record is reloaded on every call and replaces the in-memory copy, even when it is
    // null.
    mLocalFlashInfo = SnappyDBUtil.getObject(DB_KEY_FLASH_INFO, WelcomeFlashInfo.class, "Ads");
    if (mLocalFlashInfo != null
        && !ListUtil.isEmpty(mLocalFlashInfo.ads)) {

      AdsForSnappy localAd = ListUtil.getFirst(mLocalFlashInfo.ads);
      // A null first cached entry ends processing with nothing marked ready and nothing
      // downloaded.
      if (localAd == null) {
        DebugLog.w("local ads or id is null");
        return;
      }

      idChanged = localAd.id != ads.id;
      // Example: cached id 7 with repeatTimes 3, server id 7 with repeatTimes 5 gives idChanged
      // false and allSame false, so the branch that only refreshes counts is taken.
      allSame = !idChanged && localAd.repeatTimes == ads.repeatTimes && localAd.repeatTimesPerDay == ads.repeatTimesPerDay && localAd.imageIndex == ads.imageIndex;
    }

    if (allSame) {//id相同， 图片相同
      // Only the first stored path is checked for an existing file.
      if (!ListUtil.isEmpty(mLocalFlashInfo.localPath)) {
        String path = ListUtil.getFirst(mLocalFlashInfo.localPath);
        if (!TextUtils.isEmpty(path)) {
          File file = new File(path);
          createImageSuccess = file.exists() ? true : false;
        }
      }
    }

    if (createImageSuccess) {//本地图片存在，不需要更新
      DebugLog.i("local flash is exist");
      flashReady = true;
      return;
    }

    if (!allSame) {
      // With no cache at all, both flags stay false and mLocalFlashInfo is null, so the else
      // branch below rebuilds the record from the server ad.
      if (!idChanged && mLocalFlashInfo != null) {//ID相同，时间不同
        if (!ListUtil.isEmpty(mLocalFlashInfo.localPath)) {
          boolean downloadAgain = false;
          // Empty path entries are skipped; any single missing file forces a new download.
          for (String localPath : mLocalFlashInfo.localPath) {
            if (TextUtils.isEmpty(localPath)) continue;

            File file = new File(localPath);
            if (!file.exists()) {
              downloadAgain = true;
              break;
            }
          }

          if (!downloadAgain) {//ID相同，时间不同，本地图片存在，不需要下载
            DebugLog.i("flash do not need to download again");
            // Keeps the stored paths and copies only the counts and image index from the server.
            AdsForSnappy localAd = ListUtil.getFirst(mLocalFlashInfo.ads);
            if (localAd != null) {
              localAd.repeatTimesPerDay = ads.repeatTimesPerDay;
              localAd.repeatTimes = ads.repeatTimes;
              localAd.imageIndex = ads.imageIndex;
            }
            SnappyDBUtil.saveObject(DB_KEY_FLASH_INFO, mLocalFlashInfo, "Ads");
            flashReady = true;
            return;
          } else {//ID相同，时间不同，本地图片不存在，需要重新下载
            List<Ads> list = new ArrayList<Ads>();
            list.add(ads);
            // The rebuilt record is saved before downloading, so the store matches the server ad
            // even if the download fails.
            mLocalFlashInfo = new WelcomeFlashInfo(list, null);

            SnappyDBUtil.saveObject(DB_KEY_FLASH_INFO, mLocalFlashInfo, "Ads");
            DebugLog.i("flash need to download again, update local flash info");
          }
        } else {
          List<Ads> list = new ArrayList<Ads>();
          list.add(ads);
          mLocalFlashInfo = new WelcomeFlashInfo(list, null);

          DebugLog.i("local path is empty, update local flash info");
          SnappyDBUtil.saveObject(DB_KEY_FLASH_INFO, mLocalFlashInfo, "Ads");
        }
      } else {//如果id不同，说明是新图, 更新本地数据库
        List<Ads> list = new ArrayList<Ads>();
        list.add(ads);
        mLocalFlashInfo = new WelcomeFlashInfo(list, null);

        DebugLog.i("id different, update local flash info");
        SnappyDBUtil.saveObject(DB_KEY_FLASH_INFO, mLocalFlashInfo, "Ads");
      }
    }

    // Reaching here means mLocalFlashInfo is set: either the cache was kept with a missing image
    // or it was just rebuilt.
    AdsForSnappy localAds = ListUtil.getFirst(mLocalFlashInfo.ads);
    if (localAds == null) {
      DebugLog.w("local ads is null");
      return;
    }

    if (TextUtils.isEmpty(localAds.image)) {
      DebugLog.w("local flash ads data image url is empty");
      return;
    }
    // Runs synchronously; flashReady becomes true only if saveToLocal writes the file.
    downloadImage(localAds.id, localAds.image, false);
  }

  /**
   * 轮播
   */
  private void processAutoFlashBanner(List<Ads> pulicList) {
    DebugLog.i("processAutoFlashBanner");

    if (ListUtil.isEmpty(pulicList)) {
      DebugLog.w("ads list is empty");
      return;
    }

    // Set before any cache check, so a failed rotating download still keeps the full-screen ad
    // from being chosen.
    mConfigAutoFlash = true;

    boolean idchanged = false, allsame = false,
        createImageSuccess = false;
    mLocalAutoFlashInfo = SnappyDBUtil.getObject(DB_KEY_AUTO_FLASH_INFO, WelcomeFlashInfo.class, "Ads");
    // When the list sizes differ, a non-null cache counts as changed ids, so everything is
    // downloaded again.
    if (mLocalAutoFlashInfo != null
        && !ListUtil.isEmpty(mLocalAutoFlashInfo.ads)
        && mLocalAutoFlashInfo.ads.size() == pulicList.size()) {
      allsame = true;

      for (int i = 0; i < pulicList.size(); i++) {
        // Comparison is by position, so the same ids in a different order count as changed.
        // Example: server [1, 2] against cache [1, 3] sets idchanged at index 1.
        if (pulicList.get(i).id != mLocalAutoFlashInfo.ads.get(i).id) {
          idchanged = true;
          allsame = false;
        }

        if (pulicList.get(i).repeatTimes != mLocalAutoFlashInfo.ads.get(i).repeatTimes
            || pulicList.get(i).repeatTimesPerDay != mLocalAutoFlashInfo.ads.get(i).repeatTimesPerDay
            || pulicList.get(i).imageIndex != mLocalAutoFlashInfo.ads.get(i).imageIndex) {
          allsame = false;
        }
      }
    } else if (mLocalAutoFlashInfo != null) {
      idchanged = true;
    }

    //判断本地图片资源是否存在
    if (allsame) {
      if (!ListUtil.isEmpty(mLocalAutoFlashInfo.localPath)) {
        List<String> pathlist = mLocalAutoFlashInfo.localPath;

        if (!ListUtil.isEmpty(pathlist)) {
          boolean isSuccess = true;
          for (String string : pathlist) {
            if (TextUtils.isEmpty(string) || !new File(string).exists()) {
              isSuccess = false;
              break;
            }
          }

          createImageSuccess = isSuccess;
        }
      }
    }

    if (createImageSuccess) {
      DebugLog.i("local auto flash is exist");
      autoFlashReady = true;
      return;
    }

    if (!allsame) {
      // With no cache, idchanged stays false and mLocalAutoFlashInfo is null, so the else branch
      // rebuilds the record from the whole server list.
      if (!idchanged && mLocalAutoFlashInfo != null) {//ID相同，时间不同
        if (!ListUtil.isEmpty(mLocalAutoFlashInfo.localPath)) {
          boolean downloadAgain = false;
          for (String localPath : mLocalAutoFlashInfo.localPath) {
            if (TextUtils.isEmpty(localPath)) continue;

            File file = new File(localPath);
            if (!file.exists()) {
              downloadAgain = true;
              break;
            }
          }

          if (!downloadAgain) {//ID相同，时间不同，本地图片存在，不需要下载
            DebugLog.i("auto flash do not need to download again");

            // A size mismatch is treated as changed ids, so the sizes match here and the stored
            // counts are updated.
            if (mLocalAutoFlashInfo.ads.size() == pulicList.size()) {
              for (int i = 0; i < pulicList.size(); i++) {
                AdsForSnappy localAd = mLocalAutoFlashInfo.ads.get(i);
                Ads ads = pulicList.get(i);
                if (localAd == null || ads == null) continue;

                localAd.repeatTimes = ads.repeatTimes;
                localAd.repeatTimesPerDay = ads.repeatTimesPerDay;
                localAd.imageIndex = ads.imageIndex;
              }
            }

            SnappyDBUtil.saveObject(DB_KEY_AUTO_FLASH_INFO, mLocalAutoFlashInfo, "Ads");
            DebugLog.i("update local ads show quantity completed.");
            autoFlashReady = true;
            return;
          } else {//ID相同，时间不同，本地图片不存在，需要重新下载
            DebugLog.i("no local file, update local auto flash info");
            // The whole server list replaces the cached one, dropping its stored paths.
            mLocalAutoFlashInfo = new WelcomeFlashInfo(pulicList, null);
            SnappyDBUtil.saveObject(DB_KEY_AUTO_FLASH_INFO, mLocalAutoFlashInfo, "Ads");
          }
        } else {
          DebugLog.i("local path is empty, update local auto flash info");
          mLocalAutoFlashInfo = new WelcomeFlashInfo(pulicList, null);
          SnappyDBUtil.saveObject(DB_KEY_AUTO_FLASH_INFO, mLocalAutoFlashInfo, "Ads");
        }
      } else {//如果id不同，说明是新图, 更新本地数据库
        DebugLog.i("id different, update local auto flash info");
        mLocalAutoFlashInfo = new WelcomeFlashInfo(pulicList, null);
        SnappyDBUtil.saveObject(DB_KEY_AUTO_FLASH_INFO, mLocalAutoFlashInfo, "Ads");
      }
    }

    // Only ads with an image URL are counted, matching downloadImage, which returns at once for an
    // empty URL. The counter is added to rather than assigned.
    for (AdsForSnappy ads : mLocalAutoFlashInfo.ads) {
      if (TextUtils.isEmpty(ads.image)) continue;
      autoFlashDownloadCount++;
    }

    for (AdsForSnappy ads : mLocalAutoFlashInfo.ads) {
      // Downloads run one after another on this thread, in list order.
      downloadImage(ads.id, ads.image, true);
    }
  }

  /**
   * Executes a blocking OkHttp call. An IOException or a malformed URL rejected by the request
   * builder leaves response null, which saveToLocal logs and ignores. The body is closed in the
   * finally block after saving, whether or not saving succeeded.
   */
  private void downloadImage(long id, String url, boolean isAutoFlash) {
    DebugLog.i("download image:" + url);

    if (TextUtils.isEmpty(url)) return;

    Response response = null;
    try {
      Request request = new Request.Builder().url(url).build();
      response = OkClient.getIns().getClient().newCall(request).execute();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }

    try {
      saveToLocal(id, url, response, isAutoFlash);
    } finally {
      if (response != null && response.body() != null) {
        response.body().close();
      }
    }
  }

  /**
   * Returns before recording anything, and so before any ready flag or counter change, on a null
   * or unsuccessful response, an empty cache directory, a missing body, or a write error.
   */
  private void saveToLocal(long id, String url, Response response, boolean isAutoFlash) {
    DebugLog.i("save flash to local:" + id);

    if (response == null) {
      DebugLog.i("response is null");
      return;
    }

    if (!response.isSuccessful()) {
      DebugLog.w("response is not successful:" + response.code());
      return;
    }

    // Images are stored in the directory that DiskCacheUtil.getFrescoImageCache returns for the
    // application.
    String flashPicPath = DiskCacheUtil.getFrescoImageCache(MainApplication.getApplication());

    if (TextUtils.isEmpty(flashPicPath)) {
      DebugLog.i("local flash dir is empty");
      return;
    }

    // The MIME type is guessed from the URL's file name. For example, ".../a.png" gives
    // "image/png" and so the extension ".png". No guess or an unlisted type falls back to ".jpg".
    String imageFormat = URLConnection.guessContentTypeFromName(url);
    DebugLog.i("save to local, image format:" + imageFormat);

    if (TextUtils.isEmpty(imageFormat)) {
      imageFormat = WELCOME_DEFAULT_IMAGE_FORMAT;
    } else if ("image/jpg".equals(imageFormat.toLowerCase())) {
      imageFormat = ".jpg";
    } else if ("image/jpeg".equals(imageFormat.toLowerCase())) {
      imageFormat = ".jpeg";
    } else if ("image/png".equals(imageFormat.toLowerCase())) {
      imageFormat = ".png";
    } else if ("image/gif".equals(imageFormat.toLowerCase())) {
      imageFormat = ".gif";
    } else if ("image/bmp".equals(imageFormat.toLowerCase())) {
      imageFormat = ".bmp";
    } else {
      imageFormat = WELCOME_DEFAULT_IMAGE_FORMAT;
    }

    // Example: id 42 with a png URL for the full-screen ad gives <dir>/42_welcome_flash.png. The
    // suffix keeps the two kinds apart when ids coincide.
    String localPath = null;
    if (!isAutoFlash) {
      localPath = flashPicPath + File.separator + id + WELCOME_FLASH_NAME + imageFormat;
    } else {
      localPath = flashPicPath + File.separator + id + WELCOME_AUTO_FLASH_NAME + imageFormat;
    }

    DebugLog.i("local flash path:" + localPath);

    File file = new File(localPath);
    // Any earlier file is removed first. This happens before the body check, so a missing body
    // leaves no file at that path.
    if (file.exists()) {
      file.delete();
    }

    if (response.body() == null) {
      DebugLog.w("response body is null");
      return;
    }
    InputStream is = response.body().byteStream();
    if (is == null) {
      DebugLog.w("input stream is null");
      return;
    }
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(file);
      // Copies in 2048-byte chunks. The input stream is not closed here; downloadImage closes the
      // response body afterwards.
      byte[] buffer = new byte[2048];
      int len = 0;
      while ((len = is.read(buffer)) != -1) {
        fos.write(buffer, 0, len);
      }
      fos.flush();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return;
    } catch (IOException e) {
      e.printStackTrace();
      return;
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    if (!isAutoFlash) {
      // The path is appended to any existing list, then the record is persisted before flashReady
      // is set.
      if (ListUtil.isEmpty(mLocalFlashInfo.localPath)) {
        mLocalFlashInfo.localPath = new ArrayList<String>();
      }

      mLocalFlashInfo.localPath.add(localPath);
      DebugLog.i("final update flash info");
      SnappyDBUtil.saveObject(DB_KEY_FLASH_INFO, mLocalFlashInfo, "Ads");
      flashReady = true;
    } else {
      // The path is added for each cached ad whose id matches. Because downloads run one at a
      // time, paths are appended in list order for the images that succeed.
      for (int i = 0; i < mLocalAutoFlashInfo.ads.size(); i++) {
        if (mLocalAutoFlashInfo.ads.get(i).id == id) {
          if (mLocalAutoFlashInfo.localPath == null) {
            mLocalAutoFlashInfo.localPath = new ArrayList<String>();
          }

          mLocalAutoFlashInfo.localPath.add(localPath);
          DebugLog.i("index:" + i + ", path: " + localPath);

          DebugLog.i("update auto flash info:" + autoFlashDownloadCount);
          SnappyDBUtil.saveObject(DB_KEY_AUTO_FLASH_INFO, mLocalAutoFlashInfo, "Ads");
        }
      }

      // Decremented once per saved rotating image. Example: three ads with images start the count
      // at 3, and the third successful save brings it to 0 and sets autoFlashReady. A failed
      // download returns earlier, so the count stays above zero.
      autoFlashDownloadCount--;
      if (autoFlashDownloadCount == 0) {
        autoFlashReady = true;
        DebugLog.i("auto flash is ready");
      }
    }
  }

  /**
   * Returns the shared record, which a later request may replace.
   */
  public WelcomeFlashInfo getFlashInfo() {
    return mLocalFlashInfo;
  }

  public WelcomeFlashInfo getAutoFlashInfo() {
    return mLocalAutoFlashInfo;
  }

  /**
   * Writes display settings back to the stored full-screen record, matching by id and stopping at
   * the first match. It reads a fresh copy from the store, so mLocalFlashInfo is left unchanged.
   * It also requires ads.data to be non-null.
   */
  public void updateFlashInfo(AdsForSnappy ads) {
    if (ads == null || ads.data == null) {
      DebugLog.i("Flash更新回welcome失败，为null");
      return;
    }
    WelcomeFlashInfo flash = SnappyDBUtil.getObject(DB_KEY_FLASH_INFO, WelcomeFlashInfo.class, "Ads");
    if (flash == null) {
      DebugLog.i("Flash更新回welcome失败，无缓存");
      return;
    }
    List<AdsForSnappy> data = flash.ads;
    if (ListUtil.isEmpty(data)) {
      DebugLog.i("Flash更新回welcome失败，list为空");
      return;
    }
    boolean success = false;
    for (AdsForSnappy ad : data) {
      if (ad.id == ads.id) {
        ad.effectiveDate = ads.effectiveDate;
        ad.repeatTimes = ads.repeatTimes;
        ad.repeatTimesPerDay = ads.repeatTimesPerDay;
        success = true;
        break;
      }
    }

    if (success) {
      DebugLog.i("Flash更新回welcome成功");
      SnappyDBUtil.saveObject(DB_KEY_FLASH_INFO, flash, "Ads");
    } else {
      DebugLog.i("Flash更新回welcome失败，没找到对应ad");
    }
  }

  /**
   * Same write-back as updateFlashInfo but for the rotating record, and without the ads.data
   * check.
   */
  public void updateAutoFlashInfo(AdsForSnappy ads) {
    if (ads == null) {
      DebugLog.i("AutoFlash更新回welcome失败，为null");
      return;
    }
    WelcomeFlashInfo flash = SnappyDBUtil.getObject(DB_KEY_AUTO_FLASH_INFO, WelcomeFlashInfo.class, "Ads");
    if (flash == null) {
      DebugLog.i("AutoFlash更新回welcome失败，无缓存");
      return;
    }
    List<AdsForSnappy> data = flash.ads;
    if (ListUtil.isEmpty(data)) {
      DebugLog.i("AutoFlash更新回welcome失败，list为空");
      return;
    }
    boolean success = false;
    for (AdsForSnappy ad : data) {
      if (ad.id == ads.id) {
        ad.effectiveDate = ads.effectiveDate;
        ad.repeatTimes = ads.repeatTimes;
        ad.repeatTimesPerDay = ads.repeatTimesPerDay;
        success = true;
        break;
      }
    }

    if (success) {
      DebugLog.i("AutoFlash更新回welcome成功");
      SnappyDBUtil.saveObject(DB_KEY_AUTO_FLASH_INFO, flash, "Ads");
    } else {
      DebugLog.i("AutoFlash更新回welcome失败，没找到对应ad");
    }
  }

}
