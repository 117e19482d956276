/*
 * Runs a background job that gets a device token from a server and records it. schedule queues a
 * new instance on a single-thread executor unless two are already counted as running; run either
 * re-stores a saved token or picks one or more hosts from the package name and calls
 * registerDevice for each. registerDevice sends a sorted, signed parameter set through
 * doHttpRequest and takes the token from a JSON reply after decryption and a pattern check. A
 * reply that is not JSON is written with its headers to a private file, zipped and uploaded by
 * fetchToken with the same query, which can repeat that cycle a bounded number of times.
 * storeToken saves the token and queues a report record; the static cookie manager and lock are
 * shared by every instance.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.SdkState;
import cn.jpush.android.helpers.ReportHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs through executor.execute as a plain Runnable, so run executes on the executor's worker
 * thread and never starts a thread of its own.
 */
public final class PushTokenFetcher
  extends Thread
{
  /**
   * Shared by all instances: each constructor replaces it and installs it as the process-wide
   * default handler, and doHttpRequest only creates one when it is still null.
   */
  private static CookieManager cookieManager;
  /**
   * Filled once by the static block and read by fixed index everywhere else, for request names,
   * header values, file names and log text alike.
   */
  private static final String[] strings;
  private static ExecutorService executor;
  /**
   * Held by registerDevice around the reset of retryCount, the save-and-upload chain and the
   * deletion of the two shared files, so two fetchers never work on those files at once.
   */
  private static Object lock;
  /**
   * Counts fetchers inside run, not queued ones: run increments it at its start, and schedule
   * refuses a new job once it reaches 2.
   */
  private static AtomicInteger runningCount;
  /**
   * Set as a side effect of fetchHostByIndex and used as the URL prefix by registerDevice and
   * fetchToken, so a host must be fetched before either request.
   */
  private String host;
  /**
   * Bounds how often fetchToken resubmits a non-JSON reply; registerDevice resets it to 0 before
   * each save-and-upload chain.
   */
  private int retryCount = 0;
  private Context context;
  private String deviceId;
  private String appKey;
  private String apkName;

  static
  {
    String[] encoded = new String[] {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", ""
    };
    // Sized to match the 92 entries above, so every index used later has a slot.
    String[] arrayOfString = new String[92];
    // each string is XOR-encoded with a repeating five-value key
    for (int index = 0; index < encoded.length; index++)
    {
      char[] arrayOfChar = encoded[index].toCharArray();
      int pos = 0;
      do
      {
        int key;
        // The key cycles with the character's position, e.g. position 7 gives 7 % 5 = 2 and so key
        // 49; applying the same XOR twice gives back the input.
        switch (pos % 5)
        {
        case 0:
          key = 28;
          break;
        case 1:
          key = 112;
          break;
        case 2:
          key = 49;
          break;
        case 3:
          key = 32;
          break;
        default:
          key = 66;
          break;
        }
        arrayOfChar[pos] = (char)(key ^ arrayOfChar[pos]);
        pos++;
      }
      while (pos < arrayOfChar.length);
      // Interning makes equal decoded strings share one instance.
      arrayOfString[index] = new String(arrayOfChar).intern();
    }
    strings = arrayOfString;
    // With a single worker, queued fetchers run strictly one after another in submission order.
    executor = Executors.newSingleThreadExecutor();
    lock = new Object();
    runningCount = new AtomicInteger();
  }

  private PushTokenFetcher()
  {
  }

  /**
   * Resolves the three identifiers through CommonUtils, then installs a fresh accept-all cookie
   * manager as the JVM-wide CookieHandler, which every later HttpURLConnection in the process
   * picks up.
   */
  private PushTokenFetcher(Context paramContext)
  {
    String str1 = CommonUtils.getDeviceId(paramContext, this.deviceId);
    String str2 = CommonUtils.getAppKey(paramContext, this.appKey);
    String str3 = CommonUtils.getApkName(paramContext, this.apkName);
    cookieManager = new CookieManager();
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    CookieHandler.setDefault(cookieManager);
    this.context = paramContext;
    this.deviceId = str1;
    this.appKey = str2;
    this.apkName = str3;
  }

  /**
   * Maps a case-insensitive match against three table strings to 2, 0 or 1, and returns -1 for
   * input StringUtils treats as empty or for any other value.
   */
  public static int parseTargetType(String paramString)
  {
    int i = -1;
    if (!StringUtils.isEmpty(paramString))
    {
      if (paramString.equalsIgnoreCase(strings[48]))
        i = 2;
      else if (paramString.equalsIgnoreCase(strings[47]))
        i = 0;
      else if (paramString.equalsIgnoreCase(strings[49]))
        i = 1;
    }
    return i;
  }

  /**
   * Sends a POST to url, optionally as a multipart upload of file under fieldName, retrying up to
   * four attempts with retryDelay between them. Returns an HttpResponse for a 200 reply, null when
   * a redirect exceeds redirectsLeft, on 404 or on failure with no network, and a code -1 response
   * once every attempt has failed.
   */
  private HttpResponse doHttpRequest(Context context, String url, int redirectsLeft, long retryDelay, boolean followRedirects, File file, String fieldName)
  {
    Logger2.debug();
    new StringBuilder(strings[79]).append(url).append(strings[67])
        .append(file != null ? file.getAbsolutePath() : null).append(strings[55]).append(fieldName)
        .append(strings[64]).append(file != null ? file.getName() : null).append(strings[88])
        .append(followRedirects);
    Logger2.debug();
    // Delays outside 200 to 60000 ms fall back to 2000 ms; the redirect call below passes 0, so
    // redirected requests retry every 2000 ms.
    if (retryDelay < 200L || retryDelay > 60000L)
      retryDelay = 2000L;
    // One random boundary per call, reused by every retry of the same upload.
    String boundary = UUID.randomUUID().toString();
    String marker = strings[56];
    String separator = strings[66];
    String contentType = strings[77];
    InputStream stream = null;
    Map<String, List<String>> headers = null;
    int code = -1;
    if (cookieManager == null)
      cookieManager = new CookieManager();
    int attempt = 0;
    HttpURLConnection connection = null;
    while (true)
    {
      String body = null;
      boolean received = false;
      try
      {
        // Each attempt opens a fresh connection, which the finally block disconnects whatever the
        // outcome.
        connection = HttpUtils.openConnection(context, url);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod(strings[90]);
        connection.setRequestProperty(strings[61], strings[23]);
        connection.addRequestProperty(strings[76], strings[58]);
        // Build.VERSION.SDK is the API level as a string; only devices below level 8 get the
        // system property set.
        if (Integer.parseInt(Build.VERSION.SDK) < 8)
          System.setProperty(strings[80], strings[65]);
        // All stored cookies go out in one header, joined with an empty separator.
        if (cookieManager.getCookieStore().getCookies().size() > 0)
          connection.setRequestProperty(strings[75], TextUtils.join("", cookieManager.getCookieStore().getCookies()));
        // Both callers pass false, so a 302 reaches the code below instead of being followed by
        // the connection.
        connection.setInstanceFollowRedirects(followRedirects);
        new StringBuilder(strings[57]).append(file);
        Logger2.debug();
        // Without a file no body is written, although output is enabled for every request.
        if (file != null)
        {
          // multipart upload of the given file
          connection.setRequestProperty(strings[73], contentType + strings[63] + boundary);
          OutputStream outputStream = connection.getOutputStream();
          DataOutputStream out = new DataOutputStream(outputStream);
          // Writes the part header: marker and boundary, a line naming the field and file, a
          // second header line, then the blank line that starts the file bytes.
          out.write(new StringBuffer().append(marker).append(boundary).append(separator)
              .append(new StringBuilder(strings[68]).append(fieldName).append(strings[84])
                  .append(file.getName()).append("").append(separator).toString())
              .append(new StringBuilder(strings[78]).append(separator).toString()).append(separator)
              .toString().getBytes());
          InputStream fileStream = new FileInputStream(file);
          byte[] buffer = new byte[1024];
          int read;
          // Copies the file in 1024-byte chunks until read returns -1.
          while ((read = fileStream.read(buffer)) != -1)
            out.write(buffer, 0, read);
          fileStream.close();
          out.write(separator.getBytes());
          // The closing delimiter is marker, boundary and marker again, followed by the separator.
          out.write((marker + boundary + marker + separator).getBytes());
          out.flush();
          out.close();
        }
        code = connection.getResponseCode();
        // Cookies from every response are stored before the status code is examined, so a redirect
        // target sees them.
        storeCookies(connection.getHeaderFields());
        new StringBuilder(strings[62]).append(code);
        Logger2.debug();
        // A 302 recurses on the Location header with one fewer redirect and no file; starting from
        // 10, eleven redirects are followed and a further 302 at -1 returns null.
        if (code == 302)
        {
          String location = connection.getHeaderField(strings[69]);
          new StringBuilder(strings[83]).append(location);
          Logger2.debug();
          if (redirectsLeft >= 0)
            return doHttpRequest(context, location, redirectsLeft - 1, 0L, followRedirects, null, null);
          return null;
        }
        // Only a 200 marks the attempt as received; any other code falls through to the retry
        // checks after the finally block.
        if (code == 200)
        {
          stream = connection.getInputStream();
          headers = connection.getHeaderFields();
          body = new String(StreamUtils.toByteArray(stream), strings[23]);
          received = true;
        }
      }
      catch (SSLPeerUnverifiedException localSSLPeerUnverifiedException)
      {
        Logger2.fatal();
      }
      catch (Exception localException)
      {
        Logger2.verbose();
      }
      catch (AssertionError localAssertionError)
      {
        new StringBuilder(strings[72]).append(localAssertionError.toString());
        Logger2.fatal();
      }
      finally
      {
        if (stream != null)
        {
          try
          {
            stream.close();
          }
          catch (IOException localIOException)
          {
            localIOException.printStackTrace();
          }
        }
        if (connection != null)
          connection.disconnect();
      }
      if (received)
      {
        if (code >= 200 && code < 300)
        {
          if (body == null)
          {
            try
            {
              Logger2.verbose();
              body = strings[74];
            }
            catch (Exception localException)
            {
              Logger2.info();
              body = strings[74];
            }
          }
        }
        else if (code >= 400 && code < 500)
        {
          if (400 == code)
          {
            new StringBuilder(strings[91]).append(url);
            Logger2.error();
            body = strings[86];
          }
          else if (401 == code)
          {
            new StringBuilder(strings[82]).append(url);
            Logger2.error();
            body = strings[74];
          }
          else if (404 == code)
          {
            new StringBuilder(strings[87]).append(url);
            Logger2.error();
            body = strings[74];
          }
          else if (406 == code)
          {
            new StringBuilder(strings[70]).append(url);
            Logger2.error();
            body = strings[74];
          }
          else if (408 == code)
          {
            new StringBuilder(strings[59]).append(url);
            Logger2.error();
            body = strings[74];
          }
          else if (409 == code)
          {
            new StringBuilder(strings[85]).append(url);
            Logger2.error();
            body = strings[74];
          }
          else
          {
            body = null;
          }
        }
        else if (code >= 500 && code < 600)
        {
          new StringBuilder(strings[89]).append(code).append(strings[71]).append(url);
          Logger2.error();
          body = strings[74];
        }
        else
        {
          new StringBuilder(strings[81]).append(code).append(strings[71]).append(url);
          Logger2.error();
          body = strings[74];
        }
        // Headers and body come from the 200 reply read in this attempt.
        return new HttpResponse(code, headers, body);
      }
      // give up on 404, or on any failure while the network is unavailable
      if (code == 404 || (code != 200 && !CommonUtils.isNetworkAvailable(context)))
        return null;
      // Attempts are counted from 0, so the fourth failure breaks out after three sleeps.
      if (attempt >= 3)
        break;
      attempt++;
      try
      {
        // An interrupt only cuts the sleep short; the loop still makes its next attempt.
        Thread.sleep(retryDelay);
      }
      catch (InterruptedException localInterruptedException)
      {
      }
    }
    // Headers may be null here when no attempt got a 200 reply.
    return new HttpResponse(-1, headers, strings[60]);
  }

  private String fetchHostByIndex(int paramInt)
  {
    // Stores the host in the field as well as returning it; run reads the field afterwards.
    this.host = SdkState.getHost(this.context, paramInt);
    new StringBuilder(strings[34]).append(this.host);
    Logger2.debug();
    return this.host;
  }

  /**
   * Writes and zips the reply through saveResponse, then uploads the zip through fetchToken with
   * the same query string; returns null if saving fails.
   */
  private String handleResponse(String paramString, HttpResponse paramHttpResponse)
  {
    if (saveResponse(this.context, paramHttpResponse))
      return fetchToken(paramString);
    return null;
  }

  /**
   * TreeMap iterates keys in ascending order, so the values are joined in key order before the
   * secret key is appended, hashed and upper-cased; {a=1, b=2} hashes "12" plus the secret. An
   * empty map gives null.
   */
  private String signParams(TreeMap<String, String> paramTreeMap)
  {
    String str;
    if (paramTreeMap.size() == 0)
    {
      Logger2.warn();
      str = null;
    }
    else
    {
      Iterator<Map.Entry<String, String>> localIterator = paramTreeMap.entrySet().iterator();
      StringBuilder localStringBuilder = new StringBuilder();
      while (localIterator.hasNext())
        localStringBuilder.append(localIterator.next().getValue());
      String str1 = SdkState.getSecretKey(this.context);
      new StringBuilder(strings[6]).append(str1);
      Logger2.debug();
      str = CommonUtils.hash(localStringBuilder.toString() + str1).toUpperCase();
      new StringBuilder(strings[7]).append(localStringBuilder);
      Logger2.debug();
      new StringBuilder(strings[5]).append(str);
      Logger2.debug();
    }
    return str;
  }

  /**
   * Skips scheduling when two fetchers are already inside run; queued jobs are not counted, so
   * several can wait behind the running one.
   */
  public static void schedule(Context paramContext)
  {
    Logger2.debug();
    if (runningCount.get() >= 2)
    {
      Logger2.debug();
      return;
    }
    executor.execute(new PushTokenFetcher(paramContext));
  }

  /**
   * Only the first cookie parsed from each header value is kept, and it is stored with a null URI.
   */
  private static void storeCookies(Map<String, List<String>> paramMap)
  {
    List<String> localList = paramMap.get(strings[46]);
    if (localList != null)
    {
      Iterator<String> localIterator = localList.iterator();
      while (localIterator.hasNext())
        cookieManager.getCookieStore().add(null, HttpCookie.parse(localIterator.next()).get(0));
    }
  }

  /**
   * Writes the reply as text, each header as its key, a separator and its values joined by another
   * separator, one per line, then a marker and the body. The text goes to a private file and is
   * then zipped into a second file; returns true only when both steps succeed.
   */
  private static boolean saveResponse(Context paramContext, HttpResponse paramHttpResponse)
  {
    if (paramContext == null)
    {
      Logger2.warn();
      return false;
    }
    if (paramHttpResponse != null)
    {
      try
      {
        new StringBuilder(strings[39]).append(paramHttpResponse);
        Logger2.debug();
      }
      catch (Exception localException)
      {
        Logger2.trace();
      }
    }
    String str1 = strings[18];
    StringBuilder localStringBuilder = new StringBuilder("");
    if ((paramHttpResponse.headers != null) && (paramHttpResponse.headers.size() > 0))
    {
      for (Map.Entry<String, List<String>> localEntry : paramHttpResponse.headers.entrySet())
      {
        // In HttpURLConnection's header map the status line has a null key, so only its value is
        // written on that line.
        if (localEntry.getKey() != null)
          localStringBuilder.append(localEntry.getKey()).append(strings[45]);
        Iterator<String> localIterator2 = localEntry.getValue().iterator();
        if (localIterator2.hasNext())
        {
          localStringBuilder.append(localIterator2.next());
          while (localIterator2.hasNext())
            localStringBuilder.append(strings[40]).append(localIterator2.next());
        }
        localStringBuilder.append("\n");
      }
    }
    localStringBuilder.append(strings[44]);
    if (!TextUtils.isEmpty(paramHttpResponse.body))
      localStringBuilder.append(paramHttpResponse.body);
    FileOutputStream localFileOutputStream = null;
    try
    {
      // Deleting first makes sure the file holds only this reply.
      paramContext.deleteFile(str1);
      localFileOutputStream = paramContext.openFileOutput(str1, 0);
      localFileOutputStream.write(localStringBuilder.toString().getBytes(strings[23]));
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      new StringBuilder(strings[35]).append(str1).append(strings[37]).append(localFileNotFoundException.getMessage());
      Logger2.error();
      return false;
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      new StringBuilder(strings[43]).append(str1).append(strings[38]).append(localUnsupportedEncodingException.getMessage());
      Logger2.error();
      return false;
    }
    catch (IOException localIOException2)
    {
      new StringBuilder(strings[42]).append(str1).append(strings[38]).append(localIOException2.getMessage());
      Logger2.error();
      return false;
    }
    catch (NullPointerException localNullPointerException)
    {
      new StringBuilder(strings[36]).append(str1).append(strings[41]).append(localNullPointerException.getMessage());
      Logger2.error();
      return false;
    }
    finally
    {
      // Runs before each catch block's return as well as on success, so the stream is closed on
      // every path.
      MessageStore.close(localFileOutputStream);
    }
    try
    {
      String str2 = strings[24];
      paramContext.deleteFile(str2);
      // The zip holds just the text file written above, built from paths under the app's files
      // directory.
      String str3 = paramContext.getFilesDir() + File.separator;
      List localList = new ArrayList();
      localList.add(new File(str3 + strings[18]));
      FileUtils.zip(localList, new File(str3 + str2));
      return true;
    }
    catch (IOException localIOException1)
    {
      localIOException1.printStackTrace();
      return false;
    }
  }

  /**
   * Builds the request from deviceId, appKey and apkName, adding each only when non-empty, plus
   * channel, version and device info. The signature is computed before its own entry is added, so
   * it covers only the other entries. Returns true only when a token is obtained and stored.
   */
  private boolean registerDevice(String paramString1, String paramString2, String paramString3)
  {
    new StringBuilder(strings[13]).append(paramString1).append(strings[21]).append(paramString2).append(strings[22]).append(paramString3);
    Logger2.debug();
    TreeMap<String, String> localTreeMap = new TreeMap<>();
    if (!StringUtils.isEmpty(paramString1))
      localTreeMap.put(strings[19], paramString1);
    if (!StringUtils.isEmpty(paramString2))
      localTreeMap.put(strings[16], paramString2);
    if (!StringUtils.isEmpty(paramString3))
      localTreeMap.put(strings[14], paramString3);
    localTreeMap.put(strings[26], SdkState.getChannel(this.context));
    localTreeMap.put(strings[10], SdkState.getVersion(this.context));
    localTreeMap.put(strings[8], SystemInfo.getDeviceInfo());
    localTreeMap.put(strings[17], signParams(localTreeMap));
    String str1 = "";
    for (Map.Entry<String, String> localEntry : localTreeMap.entrySet())
    {
      try
      {
        // Keys and URL-encoded values are joined in key order with empty-string separators; an
        // entry whose encoding fails is left out.
        str1 = str1 + "" + localEntry.getKey() + "" + URLEncoder.encode(localEntry.getValue(), strings[23]);
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException)
      {
        localUnsupportedEncodingException.printStackTrace();
      }
    }
    new StringBuilder(strings[12]).append(str1);
    Logger2.debug();
    boolean bool = false;
    HttpResponse localHttpResponse;
    try
    {
      // Up to ten redirect steps, a 30000 ms retry delay, no automatic redirects and no file.
      localHttpResponse = doHttpRequest(this.context, this.host + strings[9] + str1, 10, 30000L, false, null, null);
    }
    catch (Throwable localThrowable)
    {
      return bool;
    }
    if (localHttpResponse == null)
      return false;
    new StringBuilder(strings[11]).append(localHttpResponse.code).append(strings[15]).append(localHttpResponse.body);
    Logger2.debug();
    // Covers the -1 response from exhausted retries as well as any other code.
    if (localHttpResponse.code != 200)
    {
      bool = false;
    }
    else
    {
      JSONObject localJSONObject = parseJson(localHttpResponse.body);
      String str3;
      if (localJSONObject != null)
      {
        // A JSON reply must carry 200 in its status field, otherwise registration fails before any
        // decryption.
        if (localJSONObject.optInt(strings[25], -1) != 200)
          return false;
        str3 = decryptAndValidate(localJSONObject.optString(strings[20]));
      }
      else if ((localHttpResponse.headers == null) && (TextUtils.isEmpty(localHttpResponse.body)))
      {
        str3 = null;
      }
      else
      {
        // The temporary files are deleted after the save-and-upload chain whether it produced a
        // token or threw.
        synchronized (lock)
        {
          this.retryCount = 0;
          str3 = null;
          try
          {
            str3 = handleResponse(str1, localHttpResponse);
          }
          catch (Throwable localThrowable2)
          {
          }
          this.context.deleteFile(strings[18]);
          this.context.deleteFile(strings[24]);
        }
      }
      // An empty or null token, from any branch above, makes the call return false.
      if (!TextUtils.isEmpty(str3))
      {
        storeToken(str3);
        bool = true;
      }
      else
      {
        bool = false;
      }
    }
    return bool;
  }

  /**
   * Hashes device id, app key and package name concatenated, with empty strings as defaults; a
   * null context gives an empty string.
   */
  public static String computeDeviceSignature(Context paramContext)
  {
    String str;
    if (paramContext == null)
    {
      Logger2.warn();
      str = "";
    }
    else
    {
      str = CommonUtils.hash(CommonUtils.getDeviceId(paramContext, "") + CommonUtils.getAppKey(paramContext, "") + CommonUtils.getApkName(paramContext, ""));
      new StringBuilder(strings[50]).append(str);
      Logger2.debug();
    }
    return str;
  }

  /**
   * Returns the decrypted text only when it is non-empty and fully matches Patterns.TOKEN,
   * otherwise null.
   */
  private String decryptAndValidate(String paramString)
  {
    String str2 = null;
    String str1 = decryptString(paramString);
    new StringBuilder(strings[53]).append(str1);
    Logger2.debug();
    if (StringUtils.isEmpty(str1))
      Logger2.warn();
    else if (!Patterns.TOKEN.matcher(str1).matches())
      Logger2.warn();
    else
      str2 = str1;
    return str2;
  }

  /**
   * Returns null instead of throwing when the text cannot be parsed.
   */
  private static JSONObject parseJson(String paramString)
  {
    JSONObject localJSONObject = null;
    try
    {
      return new JSONObject(paramString);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      return localJSONObject;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return localJSONObject;
  }

  /**
   * Uploads the zipped reply as a multipart field to host, path and query string, then reads the
   * token like registerDevice does. An empty query returns null without a request.
   */
  private String fetchToken(String paramString)
  {
    String str = null;
    new StringBuilder(strings[51]).append(paramString);
    Logger2.error();
    if (TextUtils.isEmpty(paramString))
    {
      Logger2.warn();
      return str;
    }
    HttpResponse localHttpResponse1;
    try
    {
      localHttpResponse1 = doHttpRequest(this.context, this.host + strings[9] + paramString, 10, 30000L, false, new File(this.context.getFilesDir() + File.separator + strings[24]), strings[52]);
    }
    catch (Throwable localThrowable1)
    {
      return str;
    }
    new StringBuilder(strings[11]).append(localHttpResponse1.code).append(strings[15]).append(localHttpResponse1.body);
    Logger2.debug();
    if (localHttpResponse1.code == 200)
    {
      JSONObject localJSONObject = parseJson(localHttpResponse1.body);
      if (localJSONObject != null)
      {
        if (localJSONObject.optInt(strings[25], -1) == 200)
          str = decryptAndValidate(localJSONObject.optString(strings[20]));
      }
      else
      {
        // A non-JSON reply is saved and uploaded again through handleResponse; retryCount starting
        // at 0 allows five resubmissions before giving up, all within the lock held by
        // registerDevice, which is reentrant.
        if ((localHttpResponse1.headers != null) || (!TextUtils.isEmpty(localHttpResponse1.body)))
        {
          // bounded resubmission of the saved response
          if (this.retryCount > 4)
            return str;
          this.retryCount = (1 + this.retryCount);
          try
          {
            return handleResponse(paramString, localHttpResponse1);
          }
          catch (Throwable localThrowable3)
          {
          }
        }
        str = null;
      }
    }
    return str;
  }

  /**
   * Saves the token through SdkState, then builds a JSON record of token and non-empty
   * identifiers, encrypts its text, wraps it with a timestamp and a fixed type value and saves it
   * as a report record. The need-report flag is cleared only when that record is saved.
   */
  private void storeToken(String paramString)
  {
    new StringBuilder(strings[27]).append(paramString);
    Logger2.debug();
    SdkState.saveToken(this.context, paramString);
    try
    {
      JSONObject localJSONObject1 = new JSONObject();
      localJSONObject1.put(strings[20], paramString);
      if (!StringUtils.isEmpty(this.deviceId))
        localJSONObject1.put(strings[19], this.deviceId);
      if (!StringUtils.isEmpty(this.apkName))
        localJSONObject1.put(strings[14], this.apkName);
      if (!StringUtils.isEmpty(this.appKey))
        localJSONObject1.put(strings[16], this.appKey);
      String str1 = localJSONObject1.toString();
      try
      {
        str1 = SdkState.encrypt(str1);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
      if (!StringUtils.isEmpty(str1))
      {
        JSONObject localJSONObject2 = new JSONObject();
        localJSONObject2.put(strings[29], str1);
        localJSONObject2.put(strings[33], SdkState.getTimestamp());
        localJSONObject2.put(strings[30], strings[32]);
        new StringBuilder(strings[28]).append(str1);
        Logger2.debug();
        new StringBuilder(strings[31]).append(localJSONObject2.toString());
        Logger2.debug();
        ReportHelper.saveRecord(this.context, localJSONObject2);
        SdkState.setNeedReport(this.context, false);
      }
    }
    catch (JSONException localJSONException)
    {
      Logger2.severe();
    }
  }

  private String decryptString(String paramString)
  {
    String str;
    try
    {
      // Uses the first 16 characters of the secret key as the AES key; a shorter or missing key
      // throws, and any exception yields null.
      str = AesUtils.decrypt(paramString, SdkState.getSecretKey(this.context).substring(0, 16));
    }
    catch (Exception localException)
    {
      new StringBuilder(strings[54]).append(localException.getMessage());
      Logger2.warn();
      str = null;
    }
    return str;
  }

  @Override
  public final void run()
  {
    int i = 1;
    int j = 0;
    // Counted on entry so schedule sees this fetcher as running.
    runningCount.incrementAndGet();
    try
    {
      // Without any identifier there is nothing to register.
      if (StringUtils.isEmpty(this.deviceId) && StringUtils.isEmpty(this.appKey) && StringUtils.isEmpty(this.apkName))
      {
        Logger2.warn();
        return;
      }
      // A saved token needs no request: it is stored and reported again.
      String str = SdkState.getSavedToken(this.context);
      if (StringUtils.isEmpty(str))
      {
        SdkState.clearRegistration();
        String name = this.apkName;
        // The package name's prefix picks a host index: the first two prefixes give 0, the fourth
        // keeps 1, the third gives 2 and anything else, or no name, gives -1.
        if (!StringUtils.isEmpty(name))
        {
          if (name.startsWith(strings[0]) || name.startsWith(strings[1]))
          {
            i = 0;
          }
          else if (!name.startsWith(strings[4]))
          {
            if (name.startsWith(strings[2]))
              i = 2;
            else
              i = -1;
          }
        }
        else
        {
          i = -1;
        }
        new StringBuilder(strings[3]).append(i);
        Logger2.debug();
        if (i == -1)
        {
          // try up to three hosts until one registration succeeds
          String str2 = "";
          while (j < 3)
          {
            fetchHostByIndex(j);
            new StringBuilder(strings[3]).append(j);
            Logger2.debug();
            j++;
            // Skips an empty host or one equal to the previous host tried; only consecutive
            // repeats are detected, since str2 holds just the last one.
            if (!StringUtils.isEmpty(this.host) && !str2.equals(this.host))
            {
              str2 = this.host;
              if (registerDevice(this.deviceId, this.appKey, this.apkName))
                break;
            }
            else
            {
              Logger2.debug();
            }
          }
        }
        else
        {
          // A known index gets one registration attempt, and its result is not checked.
          fetchHostByIndex(i);
          if (!StringUtils.isEmpty(this.host))
            registerDevice(this.deviceId, this.appKey, this.apkName);
        }
      }
      else
      {
        storeToken(str);
      }
    }
    catch (Exception localException)
    {
    }
    // Exceptions from the body are swallowed above, so this decrement still runs after a failure.
    runningCount.decrementAndGet();
  }
}
