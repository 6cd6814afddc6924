/*
 * Downloads APK files into a folder on external storage and reports progress through one
 * status-bar notification. downloadFromUrl turns a URL into a file name and passes it to
 * startDownloadFile. startDownloadFile stores the context, URL, name and length on the instance,
 * then startDownload picks the folder. If the file already exists, the installer opens at once and
 * the URL's record is removed from jarr. Otherwise a DownloadRunnable thread starts. Fields such
 * as progress, downloading, jarr and packageNames are static, so every instance reads and writes
 * the same state.
 */
package com.dradalio.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

final class DownloadManager
{
  private String sdRootPath;
  private String relativeDir;
  long fileLength;
  String filePath;
  RandomAccessFile randomAccessFile = null;
  URL url = null;
  private int state = 0;
  
  protected boolean cancelled = false;
  /**
   * Static, so one flag covers all instances. It is set when a download thread starts and cleared
   * by cancelDownload or after an existing file is sent to the installer.
   */
  protected static boolean downloading = false;
  /**
   * Holds records whose "durl" string is compared with the download URL. Matching entries are
   * dropped once that URL's file is found already on disk.
   */
  protected static JSONArray jarr = null;
  protected static List<String> packageNames = null;
  private String downloadUrl;
  String fileName;
  long downloadedBytes;
  /**
   * Progress text in "done/total" form. It is reset to "0/100" for each download and set to
   * "100/100" when the file already exists.
   */
  protected static String progress = "0/100";
  protected static NotificationManager notificationManager;
  protected static String completedPackage;
  protected static String currentFileName = "";

  protected Context context;
  public String title;

  int bufferSize = 8192;

  Intent intent;
  private Notification notification;

  private String packageName;

  ApkRecordStore recordStore = null;

  /**
   * new Handler() binds to the Looper of the thread that constructs this object, so posted toasts
   * run on that thread.
   */
  Handler handler = new Handler();

  HttpURLConnection connection = null;

  DecimalFormat df = null;

  int retryCount;

  private PendingIntent pendingIntent;

  /**
   * jarr and packageNames are created only when still null, so later instances share the first
   * lists. The context passed here reaches only the record store. this.context stays null until
   * startDownloadFile sets it, so notifications and startDownload must come after that call.
   */
  protected DownloadManager(Context context)
  {
    state = 0;
    if (jarr == null)
    {
      jarr = new JSONArray();
    }
    if (packageNames == null)
    {
      packageNames = new ArrayList<String>();
    }
    if (recordStore == null)
    {
      recordStore = new ApkRecordStore(context);
    }
    if (df == null)
    {
      df = new DecimalFormat("##0.00");
    }
  }

  /**
   * Builds the intent that later notifications open, with the URL as "urlStr". It then tries the
   * JuZiDownloads folder first and falls back to JuZiDownloads1 if that cannot be created.
   */
  private void startDownload(String downloadFileName)
  {
    int i = 0;
    intent = new Intent();
    intent.setClass(context, DownManagement.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("urlStr", downloadUrl);
    sdRootPath = StorageUtils.getSdCardPath();
    boolean isReadWriteSuccess = true;
    if (StorageUtils.getSdCardPath() != "null")
    {
      relativeDir = "/JuZiDownloads/" + AppConfig.folderName + "/";
      filePath = sdRootPath + relativeDir + downloadFileName;
      isReadWriteSuccess = createDir(sdRootPath + relativeDir);
      if (!isReadWriteSuccess)
      {
        relativeDir = "/JuZiDownloads1/" + AppConfig.folderName + "/";
        filePath = sdRootPath + relativeDir + downloadFileName;
        isReadWriteSuccess = createDir(sdRootPath + relativeDir);
      }
      // Rejects a name that resolves outside the chosen folder, such as one containing "../". The
      // method then returns with no notification or toast.
      if (isReadWriteSuccess && !isInsideDir(sdRootPath + relativeDir, filePath))
      {
        return;
      }
      if (isReadWriteSuccess)
      {
        try
        {
          String path = sdRootPath + relativeDir + downloadFileName;
          // An existing file counts as already downloaded. It is not fetched again and goes
          // straight to the installer.
          if (new File(path).exists())
          {
            try
            {
              progress = "100/100";
              addPackageName(filePath);
              AppConnect.register();
              Intent installIntent = new Intent(Intent.ACTION_VIEW);
              installIntent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
              context.startActivity(installIntent);
              // 删除下载完成的记录
              if (jarr != null)
              {
                JSONArray jarr1 = new JSONArray();
                // Copies every record whose "durl" differs from this URL into a new array, so all
                // entries for this URL are dropped. i was set to 0 at the top of the method.
                for (; i < jarr.length(); i++)
                {
                  if (!downloadUrl.equals(jarr.getJSONObject(i).getString("durl")))
                  {
                    jarr1.put(jarr.getJSONObject(i));
                  }
                }
                jarr = jarr1;
              }
            }
            catch (Exception e)
            {
              LogUtils.logException(e);
            }
            finally
            {
              // Runs even if the installer launch or the record filtering throws.
              downloading = false;
            }
          }
          else
          {
            showNotification("读取数据", "正在获取下载数据", "");
            // Set before the thread starts, so anyone reading downloading sees true as soon as the
            // worker exists.
            downloading = true;
            currentFileName = downloadFileName;
            Thread downLoadThread = new Thread(new DownloadRunnable(this, filePath, downloadUrl, downloadFileName));
            downLoadThread.start();
          }
        }
        catch (Exception e)
        {
          LogUtils.logException(e);
        }
      }
      else
      {
        // Both folders failed, so an error toast is posted through handler.
        handler.post(new ErrorToastRunnable(this));
      }
    }
  }

  /**
   * 状态栏通知
   */
  final void showNotification(String tickerText, String contentTitle, String contentText)
  {
    // A null text becomes empty, so the contains check below cannot throw.
    if (contentText == null)
    {
      contentText = "";
    }
    if (notificationManager == null)
    {
      notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    // Rebuilt from intent on every call with FLAG_CANCEL_CURRENT, which cancels the previous
    // pending intent. intent must already have been set by startDownload.
    pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    if (notification == null)
    {
      notification = new Notification();
    }
    // The completion, paused and poor-network texts get the done icon. Any other text gets the
    // in-progress icon, and only the poor-network text adds the default sound.
    if ("已完成下载,点击安装".equals(contentText) || contentText.contains("暂停中") || "网络环境不佳 下载停止 请点击查看".equals(contentText))
    {
      notification.icon = android.R.drawable.stat_sys_download_done;
    }
    else
    {
      notification.icon = android.R.drawable.stat_sys_download;
    }
    notification.tickerText = tickerText;
    if ("网络环境不佳 下载停止 请点击查看".equals(contentText))
    {
      notification.defaults = Notification.DEFAULT_SOUND;
    }
    else
    {
      notification.defaults = 0;
    }
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    // The fields set above only feed this builder, and the result replaces the old object. Because
    // notify always uses id 0, each call replaces the previous status-bar entry.
    notification = new Notification.Builder(context).setSmallIcon(notification.icon).setTicker(notification.tickerText).setDefaults(notification.defaults).setAutoCancel(true).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(pendingIntent).build();
    notificationManager.notify(0, notification);
    if ("已完成下载,点击安装".equals(contentText))
    {
      // packageName is set only by addPackageName, so it stays null here unless that method ran on
      // this instance.
      completedPackage = packageName;
    }
  }

  /**
   * Returns true when no hash is stored or the stored value is "0". A matching hash is deleted and
   * gives true, a mismatch gives false, and an exception keeps the default true.
   */
  private boolean checkApkMd5(String name, String filePath)
  {
    boolean flag = true;
    try
    {
      new StringBuilder("name = ").append(name);
      LogUtils.verbose();
      new StringBuilder("rms.loadApkMd5(name) = ").append(recordStore.loadApkMd5(name));
      LogUtils.verbose();
      if (recordStore.loadApkMd5(name) == null || "0".equals(recordStore.loadApkMd5(name)))
      {
        return true;
      }
      else
      {
        if (FileMd5Utils.getFileMd5(filePath).equals(recordStore.loadApkMd5(name)))
        {
          recordStore.deleteApkMd5(name);
          flag = true;
        }
        else
        {
          flag = false;
        }
      }
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
    return flag;
  }

  protected static String getProgress()
  {
    return progress;
  }

  /**
   * Compares canonical paths, so ".." segments and symbolic links are resolved first. The added
   * separator stops a sibling such as "/a/bc" from matching "/a/b". An IOException counts as
   * outside.
   */
  private static boolean isInsideDir(String dirPath, String targetPath)
  {
    try
    {
      String dir = new File(dirPath).getCanonicalPath();
      String target = new File(targetPath).getCanonicalPath();
      return target.startsWith(dir + File.separator);
    }
    catch (IOException e)
    {
      return false;
    }
  }

  /**
   * Returns true if the folder already exists or mkdirs creates it. It returns false only when
   * creation fails.
   */
  private static boolean createDir(String dirPath)
  {
    File f = new File(dirPath);
    boolean haveFile = true;
    new StringBuilder("createSDDir = ").append(dirPath);
    LogUtils.debug();
    if (!f.exists())
    {
      haveFile = false;
      if (f.mkdirs())
      {
        haveFile = true;
      }
    }
    else
    {
      haveFile = true;
    }
    return haveFile;
  }

  @SuppressWarnings("deprecation")
  public static long getAvailableSize()
  {
    // Free bytes equal available blocks times block size; for example, 1000 blocks of 4096 bytes
    // give 4,096,000.
    StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
    long blockSize = sf.getBlockSize(); // 获取SD卡的Block的大小
    long availCount = sf.getAvailableBlocks();// 获取可供程序使用的Block数量
    return availCount * blockSize;
  }

  /**
   * Reads the package name from the archive without installing it. A file that cannot be parsed
   * leaves packageName unchanged and adds nothing. Names are not de-duplicated.
   */
  final void addPackageName(String filePath)
  {
    try
    {
      PackageInfo apk = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
      if (apk != null)
      {
        packageName = apk.applicationInfo.packageName;
        packageNames.add(packageName);
        new StringBuilder("packageName = ").append(packageName);
        LogUtils.debug();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Clears the shared state first, then disconnects connection if one is set.
   */
  protected final void cancelDownload()
  {
    downloading = false;
    currentFileName = "";
    if (connection != null)
    {
      connection.disconnect();
    }
  }

  protected final void startDownloadTask(Context mContext, String path)
  {
    // Runs PackageSyncRunnable on a new thread, so the caller returns at once.
    Thread t = new Thread(new PackageSyncRunnable(this, path, mContext));
    t.start();
  }

  protected final void startDownloadFile(Context context, String url, String fileName, long fileLength)
  {
    new StringBuilder("downFileName=").append(fileName);
    LogUtils.info();
    new StringBuilder("downFileLength =").append(fileLength);
    LogUtils.info();
    new StringBuilder("downFileUrl=").append(url);
    LogUtils.verbose();
    if (recordStore == null)
    {
      recordStore = new ApkRecordStore(context);
    }
    // Each call resets the shared progress and replaces this instance's context, length, URL and
    // name, so one instance tracks one download at a time.
    progress = "0/100";
    this.context = context;
    this.fileLength = fileLength;
    downloadUrl = url;
    this.fileName = fileName;
    if (StorageUtils.getSdCardPath() != "null")
    {
      startDownload(fileName);
    }
    else
    {
      Toast.makeText(context.getApplicationContext(), "请插入SD卡", 1000).show();
    }
  }

  protected final void downloadFromUrl(Context ct, String url)
  {
    AppConnect.getInstance(ct);
    // Keeps the last path segment up to its last "apk" and drops what follows; "apk" is added back
    // below. For example, ".../Game.apk?v=2" becomes "Game." and then "Game.apk". A segment with
    // no "apk", such as "file", becomes "fileapk".
    String fileName = url.substring(url.lastIndexOf("/") + 1).replaceFirst("(.*)apk.*", "$1");
    // Decoding turns %-escapes back into characters, and getName drops any path part the decoded
    // text contains.
    String downloadFileName = new File(URLDecoder.decode(fileName + "apk")).getName();// 中文乱码解码
    startDownloadFile(ct, url, downloadFileName, 0L);
  }
}
