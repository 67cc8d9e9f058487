/*
 * Runs a small HTTP server that lets a LAN peer pair with this device, swap files and URLs, and
 * get notices through a long poll. start builds a ConnectionListener whose handle method decrypts
 * each request path with cryptKey. It then routes the request by whether its uuid query parameter
 * is registered in connections, unregistered, or absent while the caller's peerId is known. A peer
 * parks GET /comet on cometLock; send, unbind and rebind set notifyType and wake it, and the woken
 * request answers with a file offer, URL data or a disconnect. Outgoing files go through
 * serveFile, which handles byte ranges, and incoming ones through receiveFile, which can resume
 * using /check; results reach the UI as numbered Handler messages.
 */
package com.tencent.mtt.browser.share.export.lan;

import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.utils.WifiUtils;
import com.tencent.mtt.browser.share.export.ShareImpl;
import com.tencent.mtt.browser.share.export.lan.TransferInfo.TransferMessage;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanFileTransfer implements ShareController
{

  /**
   * Scheduled 4 seconds out by resetTimeout; if no comet request is parked by then, it posts
   * message 14 with false, otherwise it does nothing.
   */
  private class CometTimeoutTask implements Runnable
  {
    CometTimeoutTask()
    {
    }

    @Override
    public void run()
    {
      if (cometCount > 0)
      {
        return;
      }
      else
      {
        LogUtils.d("LANFileTransfer", "comet timeout");
        Message.obtain(handler, 14, Boolean.valueOf(false)).sendToTarget();
        return;
      }
    }
  }

  /**
   * Static monitors shared by every instance: cometLock parks long-poll requests until send,
   * unbind or rebind notifies it, and bindLock parks a /bind request until it is notified, after
   * which bindResponse is written.
   */
  static final byte[] cometLock = new byte[0];
  static final byte[] bindLock = new byte[0];
  ConnectionListener connectionListener;
  HttpServer server;

  final String tag = "LANFileTransfer";

  /**
   * Registered peers keyed by uuid, filled by registerItem; whether a request's uuid is here
   * decides which branch of handle serves it, and doSendFileInfo reads the port from the entry.
   */
  HashMap<String, ShareItem> connections;

  /**
   * Set by stopReceive and checked between 1024-byte chunks in receiveFile, so a running upload
   * ends at its next read; receiveFile clears it on entry.
   */
  boolean receiveStopped;
  Handler handler;
  /**
   * The outgoing task; serveFile serves only the file or snapshot path it names, and
   * onRequestHandled picks the follow-up message by whether it holds a file or a url.
   */
  public TransferMessage currentTask;
  public final int NOTIFY_SEND_FILE = 0;
  public final int NOTIFY_SEND_MESSAGE = 1;
  public final int NOTIFY_UNBIND = 2;
  public final int NOTIFY_REBIND = 3;
  /**
   * Written under cometLock just before notifyAll and read by the woken comet request: 0 file
   * offer, 1 URL data, 2 unbind, 3 rebind; -1, set again by doBindDevice, matches no case.
   */
  public int notifyType = -1;
  public JSONObject bindResponse = new JSONObject();
  /**
   * Number of /comet requests currently parked on cometLock; send and unbind refuse to act while
   * it is zero, and isConnected reports whether it is positive.
   */
  int cometCount = 0;
  /**
   * Last id given to onClientConnected; /init stores it in peerIds under the request's uuid, and
   * handle's last branch admits a request without a registered uuid only when this id is among
   * those values.
   */
  public String peerId = null;
  public HashMap<String, String> peerIds = new HashMap();
  CometTimeoutTask timeoutTask;
  /**
   * Replaced by start; sendMessageData builds the snapshot URL from it.
   */
  int port = 9999;
  /**
   * Null until start; while null, crypt returns its input unchanged and /getWifiInfo is not
   * routed.
   */
  String cryptKey = null;
  /**
   * Item posted with message 16 when a comet request wakes with notifyType 3.
   */
  private ShareItem rebindTarget = null;

  /**
   * Only builds state; no server runs until start.
   */
  public LanFileTransfer(Handler handler)
  {
    connections = new HashMap();
    receiveStopped = false;
    currentTask = null;
    this.handler = handler;
    timeoutTask = new CometTimeoutTask();
  }

  /**
   * Does nothing unless a server is running; otherwise it stops receiving, shuts the server and
   * clears the listener, task and comet count so a later start builds a fresh server.
   */
  public synchronized void stop()
  {
    if (server != null)
    {
      stopReceive();
      stopSend();
      server.stopServer();
      server = null;
      connectionListener = null;
      currentTask = null;
      cometCount = 0;
    }
  }

  /**
   * Takes effect only while no listener exists; later calls, even with another port or key, are
   * ignored until stop clears connectionListener.
   */
  public void start(int port, String cryptKey)
  {
    if (connectionListener == null)
    {
      this.port = port;
      this.cryptKey = cryptKey;
      LogUtils.d("LANFileTransfer", "request bind device");
      connectionListener = new ConnectionListener()
      {
        @Override
        public void onConnectionError(HttpContext httpcontext)
        {
          // Only the comet connection, tagged 1001 in handle, is watched: if it fails, any pending
          // follow-up (11 or 17) is withdrawn, 12 is posted with currentTask and the 4-second
          // timeout restarts.
          if ("1001".equals(httpcontext.getAttribute("con_id")))
          {
            handler.removeMessages(11);
            handler.removeMessages(17);
            Message.obtain(handler, 12, currentTask).sendToTarget();
            resetTimeout();
          }
        }

        @Override
        public void onRequestHandled(HttpContext httpcontext)
        {
          // Once a comet reply is delivered, the follow-up is posted 200 ms later: 11 if the task
          // holds a file, 17 if it holds only a url; the timeout restarts, so the peer has 4
          // seconds to open the next comet.
          if ("1001".equals(httpcontext.getAttribute("con_id")))
          {
            if (currentTask != null)
              if (currentTask.file != null)
                handler.sendMessageDelayed(handler.obtainMessage(11, currentTask), 200L);
              else if (currentTask.url != null)
                handler.sendMessageDelayed(handler.obtainMessage(17, currentTask), 200L);
            resetTimeout();
          }
        }

        @Override
        public void onClientConnected(String peerId)
        {
          LanFileTransfer.this.peerId = peerId;
        }

        public void handle(HttpRequest request, HttpResponse response, HttpContext context)
          throws HttpException, IOException
        {
          Uri uri = Uri.parse(request.getRequestLine().getUri());
          // Path and query arrive encrypted: the text after the leading slash is URL-decoded, run
          // through crypt and given its slash back, so a plaintext of comet?uuid=a parses as path
          // /comet with uuid a.
          Uri decrytedUri = Uri.parse("/" + crypt(UrlUtils.decode(uri.toString().substring(1)), false));
          String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
          String path = decrytedUri.getPath();
          String uuid = decrytedUri.getQueryParameter("uuid");
          LogUtils.d("LANFileTransfer", decrytedUri.toString());
          // These CORS headers go on every reply, including 401 and 501.
          response.addHeader("Access-Control-Allow-Origin", "*");
          response.addHeader("Access-Control-Max-Age", "1800");
          // Branches are tried in order: wifi info for any uuid once a key is set, then
          // unregistered uuids, then registered ones, then requests without a uuid from a known
          // peer; anything else gets 401.
          if ((uuid != null) && (cryptKey != null) && ("/getWifiInfo".equals(path)))
          {
            sendWifiInfo(response);
          }
          else if ((uuid != null) && (!connections.containsKey(uuid)))
          {
            if ("/comet".equals(path))
            {
              sendDisconnect(response, "0");
            }
            else if ("/bind".equals(path))
            {
              // The thread holds bindLock, posts the bind body through readBindRequest, then
              // waits; wait releases the monitor, and once notified the thread sends whatever
              // bindResponse holds at that moment.
              synchronized (bindLock)
              {
                try
                {
                  readBindRequest(request);
                  bindLock.wait();
                  sendBindResponse(response, uuid, bindResponse);
                }
                catch (InterruptedException e)
                {
                  e.printStackTrace();
                  LogUtils.d("LANFileTransfer", "sniffer bind err:" + e.toString());
                }
              }
            }
            else if ("/unbind".equals(path))
            {
              try
              {
                JSONObject obj = new JSONObject();
                obj.put("ret", "nobind");
                sendBindResponse(response, uuid, obj);
              }
              catch (JSONException e)
              {
                e.printStackTrace();
              }
            }
          }
          else if ((uuid != null) && (connections.containsKey(uuid)))
          {
            if (method.equals("GET"))
              if ("/init".equals(path) && 100 >= Integer.parseInt(decrytedUri.getQueryParameter("minver")))
              {
                peerIds.put(uuid, peerId);
                doBindDevice(decrytedUri.getQueryParameter("name"), uuid, response);
              }
              else if ("/check".equals(path))
              {
                checkFileStatus(response, decrytedUri);
              }
              else if ("/comet".equals(path))
              {
                // Tags the connection so onRequestHandled and onConnectionError react only to this
                // reply.
                context.setAttribute("con_id", "1001");
                LogUtils.d("LANFileTransfer", "requestComet");
                // Long poll: the request is held until a notification is posted to the peer
                synchronized (cometLock)
                {
                  // Counted before waiting, so send and unbind, which check cometCount, treat the
                  // peer as reachable while it is parked.
                  ++cometCount;
                  try
                  {
                    cometLock.wait();
                  }
                  catch (InterruptedException e)
                  {
                    e.printStackTrace();
                    String reason = e.toString();
                    sendDisconnect(response, reason);
                    LogUtils.d("LANFileTransfer", "comet err:" + e.toString());
                    // An interrupted wait answers with a disconnect carrying the exception text,
                    // posts 14 with false and skips the notifyType switch.
                    Message.obtain(handler, 14, Boolean.valueOf(false)).sendToTarget();
                    return;
                  }
                  finally
                  {
                    // The guard keeps the count from going below zero if stop reset it while this
                    // request was parked.
                    if (cometCount > 0)
                      --cometCount;
                  }
                }
                LogUtils.d("LANFileTransfer", "NOTIFY_TYPE:" + notifyType);
                // notifyType is read after leaving the lock and is not cleared, so every comet
                // woken by the same notifyAll answers the same way.
                switch (notifyType)
                {
                case 0:
                  doSendFileInfo(response, uuid);
                  break;
                case 1:
                  sendMessageData(response);
                  break;
                case 2:
                  sendDisconnect(response, "0");
                  LogUtils.d("LANFileTransfer", "unbind self");
                  Message.obtain(handler, 14, Boolean.valueOf(true)).sendToTarget();
                  break;
                // Case 3 falls into default, which only breaks.
                case 3:
                  sendDisconnect(response, "0");
                  LogUtils.d("LANFileTransfer", "rebind");
                  Message.obtain(handler, 16, rebindTarget).sendToTarget();
                default:
                  break;
                }
                LogUtils.d("LANFileTransfer", "comet end");
              }
              else if ("/disconnect".equals(path))
              {
                // Dropping the uuid from both maps sends later requests with it to the
                // unregistered branch; sendUnbindResponse also stops receiving, then 14 with true
                // is posted.
                peerIds.remove(uuid);
                connections.remove(uuid);
                sendUnbindResponse(response, "0");
                LogUtils.d("LANFileTransfer", "unbind by pc");
                Message.obtain(handler, 14, Boolean.valueOf(true)).sendToTarget();
              }
              else if ("/unbind".equals(path))
              {
                // Unlike /disconnect, this does not call stopReceive, and it posts 15 with the
                // peer's name.
                peerIds.remove(uuid);
                connections.remove(uuid);
                try
                {
                  JSONObject obj = new JSONObject();
                  obj.put("ret", "ok");
                  sendBindResponse(response, uuid, obj);
                }
                catch (JSONException e)
                {
                  e.printStackTrace();
                }
                Message.obtain(handler, 15, decrytedUri.getQueryParameter("name")).sendToTarget();
              }
              else
              {
                // Any other GET path is taken as a file path; the requested CORS methods and
                // headers are echoed back, and serveFile still refuses paths other than the
                // current task's.
                Header methodsRequest = request.getFirstHeader("Access-Control-Request-Methods");
                if (methodsRequest != null)
                  response.addHeader("Access-Control-Allow-Methods", methodsRequest.getValue());
                Header headerRequest = request.getFirstHeader("Access-Control-Request-Headers");
                if (headerRequest != null)
                  response.addHeader("Access-Control-Allow-Headers", headerRequest.getValue());
                response.addHeader("Access-Control-Expose-Headers", "Content-Length");
                serveFile(request, response, path, true);
              }
            else if (method.equals("POST"))
            {
              if ("/upload".equals(decrytedUri.getPath()))
                receiveFile(request, response, decrytedUri, uuid);
              else if ("/send".equals(path))
                receiveUrl(request, response, decrytedUri);
              else if ("/bind".equals(path))
                try
                {
                  bindResponse.put("ret", "alreadybind");
                  sendBindResponse(response, uuid, bindResponse);
                }
                catch (JSONException e)
                {
                  e.printStackTrace();
                }
              else if ("/downloadandinstall".equals(path))
                handleDownloadAndInstall(request, response, decrytedUri, uuid);
              // Runs after every POST branch, so the status is 200 whatever the sub-handler did,
              // even for an unmatched path.
              response.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS");
              response.setStatusCode(200);
            }
            else if (method.equals("OPTIONS"))
            {
              if ("/upload".equals(path))
              {
                response.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS");
                response.setStatusCode(200);
              }
              else
              {
                Header methodsRequest = request.getFirstHeader("Access-Control-Request-Methods");
                if (methodsRequest != null)
                  response.addHeader("Access-Control-Allow-Methods", methodsRequest.getValue());
                Header headerRequest = request.getFirstHeader("Access-Control-Request-Headers");
                if (headerRequest != null)
                  response.addHeader("Access-Control-Allow-Headers", headerRequest.getValue());
                response.addHeader("Access-Control-Expose-Headers", "Content-Length");
                response.setStatusCode(200);
              }
            }
            else
            {
              response.setStatusCode(501);
            }
          }
          else if ((peerId != null) && (peerIds.containsValue(peerId)) && (path != null))
          {
            if (method.equals("OPTIONS"))
            {
              if ("/upload".equals(path))
              {
                response.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS");
                response.setStatusCode(200);
              }
              else
              {

                Header methodsRequest = request.getFirstHeader("Access-Control-Request-Methods");
                if (methodsRequest != null)
                  response.addHeader("Access-Control-Allow-Methods", methodsRequest.getValue());
                Header headerRequest = request.getFirstHeader("Access-Control-Request-Headers");
                if (headerRequest != null)
                  response.addHeader("Access-Control-Allow-Headers", headerRequest.getValue());
                response.addHeader("Access-Control-Expose-Headers", "Content-Length");
                response.setStatusCode(200);
              }
            }
            else if (method.equals("HEAD"))
            {
              response.addHeader("Access-Control-Expose-Headers", "Content-Length");
              serveFile(request, response, path, false);
            }
            else if (method.equals("GET"))
            {
              // Tagged 1002, so the comet callbacks, which check for 1001, ignore this download.
              context.setAttribute("con_id", "1002");
              Header methodsRequest = request.getFirstHeader("Access-Control-Request-Methods");
              if (methodsRequest != null)
                response.addHeader("Access-Control-Allow-Methods", methodsRequest.getValue());
              Header headerRequest = request.getFirstHeader("Access-Control-Request-Headers");
              if (headerRequest != null)
                response.addHeader("Access-Control-Allow-Headers", headerRequest.getValue());
              response.addHeader("Access-Control-Expose-Headers", "Content-Length");
              serveFile(request, response, path, true);
            }
            else
            {
              response.setStatusCode(501);
            }
          }
          else
          {
            response.setStatusCode(401);
          }
        }
      };
      server = new HttpServer(connectionListener);
      server.startServer(port);
    }
  }


  /**
   * Reads the whole POST body a byte at a time, decrypts it and parses it as JSON; the reply's ret
   * is true only if that worked, and only then is 20 posted with the JSON as installInfo, the peer
   * id bound to this uuid, md5 and playSound.
   */
  void handleDownloadAndInstall(HttpRequest request, HttpResponse response, Uri decrytedUri, String uuid)
  {
    JSONObject respContent = new JSONObject();
    JSONObject contentObj = null;
    if ((request instanceof HttpEntityEnclosingRequest))
    {
      HttpEntity entity = ((HttpEntityEnclosingRequest)request).getEntity();
      InputStream in = null;

      ByteArrayOutputStream outstream = new ByteArrayOutputStream();
      try
      {
        in = entity.getContent();
        int data;
        while ((data = in.read()) != -1) {
          outstream.write(data);
        }
        String content = outstream.toString();
        contentObj = new JSONObject(crypt(content, false));
        try {
          respContent.put("ret", true);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } catch (Exception e) {
        e.printStackTrace();
        try
        {
          respContent.put("ret", false);
        }
        catch (JSONException e1)
        {
          e1.printStackTrace();
        }
      } finally {
        closeQuietly(outstream);
        closeQuietly(in);
      }
    } else {
      try {
        respContent.put("ret", false);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    try {
      // This reply is not passed through crypt, unlike the bind and comet replies.
      StringEntity se = new StringEntity(respContent.toString(), "UTF-8");
      se.setContentEncoding("UTF-8");
      response.setEntity(se);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (contentObj != null) {
      TransferMessage msg = new TransferMessage();
      msg.isApk = true;
      msg.peerId = peerIds.get(uuid);
      msg.md5 = decrytedUri.getQueryParameter("md5");

      // playSound is true when the parameter is present at all, whatever its value.
      msg.playSound = (decrytedUri.getQueryParameter("playSound") != null);
      msg.installInfo = contentObj.toString();
      Message.obtain(handler, 20, msg).sendToTarget();
    }
  }

  /**
   * Lists each scan result with ssid, BSSID, level and isConnected 1 when its BSSID equals the
   * connected one; with no results no entity is set, and any failure posts 12 with currentTask.
   */
  void sendWifiInfo(HttpResponse response)
  {
    LogUtils.d("LANFileTransfer", "getWifiInfo");
    try {
      ArrayList<ScanResult> wifis = WifiUtils.getScanResults(ContextHolder.getAppContext());
      if ((wifis != null) && (wifis.size() > 0)) {
        JSONObject wifiInfos = new JSONObject();
        String currentWifi = WifiUtils.getConnectedBssid(ContextHolder.getAppContext());
        JSONArray wifiArray = new JSONArray();
        for (ScanResult scanResult : wifis) {
          JSONObject wifi = new JSONObject();
          wifi.put("ssid", scanResult.SSID);
          wifi.put("mac", scanResult.BSSID);
          wifi.put("dbValue", scanResult.level);
          wifi.put("isConnected", scanResult.BSSID.equals(currentWifi) ? 1 : 0);
          wifiArray.put(wifi);
        }
        wifiInfos.put("wifiInfo", wifiArray);
        // Only this JSON is encrypted; the headers stay plain.
        StringEntity se = new StringEntity(crypt(wifiInfos.toString(), true), "UTF-8");
        se.setContentEncoding("UTF-8");
        response.setHeader("Content-Type", "application/json; charset=UTF-8");
        response.setEntity(se);
      }
    } catch (Exception e) {
      Message.obtain(handler, 12, currentTask).sendToTarget();
      e.printStackTrace();
    }
  }

  /**
   * Items with an empty or null uuid are ignored; a repeated uuid replaces the earlier item.
   */
  public void registerItem(ShareItem item)
  {
    if (!TextUtils.isEmpty(item.uuid))
      connections.put(item.uuid, item);
  }

  /**
   * Removing before posting keeps one pending timeout, so the 4 seconds count from the latest
   * call.
   */
  void resetTimeout()
  {
    handler.removeCallbacks(timeoutTask);
    handler.postDelayed(timeoutTask, 4000L);
  }

  /**
   * Replies with an encrypted ret, timestamp and data.ver of 100, and posts 2 with the peer's
   * name, uuid and type 1; any failure posts 3 with 1.
   */
  void doBindDevice(String name, String uuid, HttpResponse response)
  {
    try {
      JSONObject respContent = new JSONObject();
      JSONObject body = new JSONObject();
      body.put("ver", 100);
      respContent.put("ret", true);
      respContent.put("timestamp", System.currentTimeMillis());
      respContent.put("data", body);
      response.setStatusCode(200);
      StringEntity se = new StringEntity(crypt(respContent.toString(), true), "UTF-8");
      se.setContentEncoding("UTF-8");
      response.setEntity(se);
      // Reset to -1 so a comet woken without a new value matches no case.
      notifyType = -1;
      LogUtils.d("LANFileTransfer", "doBindDevice");
      JSONObject bindLog = new JSONObject();
      bindLog.put("name", name);
      bindLog.put("uuid", uuid);
      bindLog.put("type", 1);
      Message.obtain(handler, 2, bindLog).sendToTarget();
    }
    catch (Exception e) {
      e.printStackTrace();
      Message.obtain(handler, 3, Integer.valueOf(1)).sendToTarget();
    }
  }

  /**
   * Offers currentTask.file on the transfer/file channel with name, length, MIME type and a
   * download URL made from the Wi-Fi IP, the port on this uuid's ShareItem and the absolute path;
   * port 8080 and /sdcard/a.jpg give a URL ending in :8080/sdcard/a.jpg.
   */
  void doSendFileInfo(HttpResponse response, String uuid)
  {
    LogUtils.d("LANFileTransfer", "doSendFileInfo");
    try {
      File sendFile = currentTask.file;
      JSONObject objSign = new JSONObject();
      JSONObject objChannmsg = new JSONObject();
      objChannmsg.put("name", sendFile.getName());
      objChannmsg.put("len", sendFile.length());
      objChannmsg.put("type", TransferInfo.getMimeType(sendFile.getName()));
      objChannmsg.put("url", "http://" + WifiUtils.getIpAddress(ContextHolder.getAppContext()) + ":" + connections.get(uuid).port + sendFile.getAbsolutePath());

      objSign.put("channel", "transfer/file");
      objSign.put("msg", objChannmsg);

      StringEntity se = new StringEntity(crypt(objSign.toString(), true), "UTF-8");
      se.setContentEncoding("UTF-8");
      response.setHeader("Content-Type", "application/json; charset=UTF-8");
      response.setEntity(se);
    } catch (Exception e) {
      // A null task or a missing ShareItem ends here and posts 12.
      Message.obtain(handler, 12, currentTask).sendToTarget();
      e.printStackTrace();
    }
  }

  /**
   * Collects the POST body byte by byte, runs it through crypt decoding, then posts message 0 with
   * that text decoded by crypt once more; a request without an entity posts nothing.
   */
  void readBindRequest(HttpRequest request)
  {
    InputStream in = null;
    String content = null;
    if ((request instanceof HttpEntityEnclosingRequest)) {
      HttpEntity entity = ((HttpEntityEnclosingRequest)request).getEntity();
      ByteArrayOutputStream outstream = new ByteArrayOutputStream();
      try {
        in = entity.getContent();
        int data;
        while ((data = in.read()) != -1)
          outstream.write(data);
      }
      catch (IllegalStateException e) {
        // Read errors are only printed; whatever was read so far is still decoded and posted.
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        closeQuietly(outstream);
        closeQuietly(in);
      }
      String con_id = outstream.toString();

      content = crypt(con_id, false);
    }

    if (content != null)
      Message.obtain(handler, 0, crypt(content, false)).sendToTarget();
  }

  /**
   * Encrypts the given JSON as the body; the uuid argument is not used.
   */
  void sendBindResponse(HttpResponse response, String uuid, JSONObject content) {
    LogUtils.d("LANFileTransfer", "doSendSnifferBindRsp");
    try {
      StringEntity se = new StringEntity(crypt(content.toString(), true), "UTF-8");
      se.setContentEncoding("UTF-8");
      response.setHeader("Content-Type", "application/json; charset=UTF-8");
      response.setEntity(se);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Encrypted notify/disconnect message whose msg is the reason: 0 for a normal disconnect, or the
   * exception text from an interrupted comet.
   */
  void sendDisconnect(HttpResponse response, String reason)
    throws UnsupportedEncodingException
  {
    try {
      JSONObject entity = new JSONObject();
      entity.put("channel", "notify/disconnect");
      entity.put("msg", reason);
      StringEntity stringentity = new StringEntity(crypt(entity.toString(), true), "UTF-8");
      stringentity.setContentEncoding("UTF-8");
      response.setEntity(stringentity);
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Stops receiving and sending before replying with an encrypted ret of the text true and a
   * timestamp; the second argument is not used.
   */
  void sendUnbindResponse(HttpResponse response, String uuid)
    throws UnsupportedEncodingException
  {
    stopReceive();
    stopSend();
    try {
      JSONObject jsonContent = new JSONObject();
      jsonContent.put("ret", "true");
      jsonContent.put("timestamp", System.currentTimeMillis());

      StringEntity se = new StringEntity(crypt(jsonContent.toString(), true), "utf-8");
      se.setContentEncoding("UTF-8");
      response.setEntity(se);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Delivers a task by waking the parked comet: an existing file sets notifyType 0, else a url
   * sets 1. With no listener, no parked comet or no message it restarts the timeout and posts 12
   * with the message.
   */
  @Override
  public void send(TransferMessage message)
  {
    if ((connectionListener == null) || (cometCount <= 0) || (message == null))
    {
      LogUtils.d("LANFileTransfer", "no connected");
      resetTimeout();
      Message.obtain(handler, 12, message).sendToTarget();
      return;
    }
    currentTask = message;
    if ((currentTask.file != null) && (currentTask.file.exists())) {
      synchronized (cometLock) {
        notifyType = 0;
        cometLock.notifyAll();
      }
    }
    else if (message.url != null) {
      synchronized (cometLock) {
        notifyType = 1;
        cometLock.notifyAll();
      }
    }
    else {
      // A task with neither a file on disk nor a url posts 12 with no object, while currentTask
      // still holds it.
      Message.obtain(handler, 12).sendToTarget();
    }
  }

  /**
   * Writes an upload into a temp file in share cache directory 2 named by buildFileKey, from the
   * start offset; on success renames it to the sent name, made unique, and posts 7. Stops and
   * errors post 8; the plain reply carries ret, timestamp and erroString when set.
   */
  void receiveFile(HttpRequest request, HttpResponse response, Uri decrytedUri, String uuid)
  {
    boolean result = false;
    String message = null;
    LogUtils.d("LANFileTransfer", "prepare to receive file");
    receiveStopped = false;
    HttpEntity entity = null;

    if ((request instanceof HttpEntityEnclosingRequest)) {
      entity = ((HttpEntityEnclosingRequest)request).getEntity();
    }
    // Seconds since the epoch, cast to int, label every progress message of this upload.
    int taskId = (int)(System.currentTimeMillis() / 1000L);
    if (entity != null) {
      InputStream in = null;
      RandomAccessFile random = null;
      // A missing len parameter throws here, outside the try, before any reply is set.
      long fileLen = Long.parseLong(decrytedUri.getQueryParameter("len"));
      long start = 0L;
      long length = 0L;
      String fileName = buildFileKey(decrytedUri);
      fileName = fileName.trim();
      LogUtils.d("LANFileTransfer", "temp file name:" + fileName);
      File file = new File(ShareImpl.getInstance().getShareCacheDir(2), fileName);
      try {
        // Message 4 announces the upload with progress 0 before any bytes are read.
        Message.obtain(handler, 4, 0, taskId, new TransferMessage(file)).sendToTarget();
        LogUtils.d("LANFileTransfer", "file path:" + file.getAbsolutePath());
        if (!file.exists()) {
          LogUtils.d("LANFileTransfer", "create file:" + fileName);
          file.createNewFile();
        }

        if (decrytedUri.getQueryParameter("start") != null)
          start = Long.parseLong(decrytedUri.getQueryParameter("start"));
        if (request.getFirstHeader("Content-Length") != null) {
          length = Long.parseLong(request.getFirstHeader("Content-Length").getValue());
        }
        // With start 0, this also catches a len of 0 before the percent division below.
        if (start >= fileLen)
        {
          message = "start position is beyoned file lenth";
          Message.obtain(handler, 8, 100, taskId, new TransferMessage(file)).sendToTarget();
        }
        else if (length > 0L)
        {
          random = new RandomAccessFile(file, "rw");
          try {
            // Writing resumes at start and keeps the bytes before it, which is how a resumed
            // upload continues from the offset /check reported.
            random.seek(start);
          } catch (IOException e) {
            e.printStackTrace();
          }
          in = entity.getContent();

          byte[] buff = new byte[1024];
          long totalRecvLen = 0L;
          long lastupdateTime = 0L;

          while (!receiveStopped) {
            int len = in.read(buff);
            if (len == -1)
              break;
            random.write(buff, 0, len);

            totalRecvLen += len;

            TransferMessage tmpMessage = new TransferMessage(file);
            tmpMessage.name = decrytedUri.getQueryParameter("name");
            // Progress goes out at most about once a second; the percent counts only this
            // request's bytes against the full len, so 500 of 2000 bytes gives 25 even if an
            // earlier request wrote half the file.
            if (System.currentTimeMillis() - lastupdateTime > 1000L) {
              lastupdateTime = System.currentTimeMillis();
              Message.obtain(handler, 5, (int)(100L * totalRecvLen / fileLen), taskId, tmpMessage).sendToTarget();
            }
          }
          if (receiveStopped) {
            message = "user has stopped";
            Message.obtain(handler, 8, 100, taskId, new TransferMessage(file)).sendToTarget();
          }
          else {
            // The final name is the sent name's file part, changed by renameFileIfExist when that
            // name already exists in the cache directory.
            String item_name = FileUtils.renameFileIfExist(ShareImpl.getInstance().getShareCacheDir(2).getAbsolutePath(), FileUtils.getFileName(decrytedUri.getQueryParameter("name")));
            File newFile = new File(ShareImpl.getInstance().getShareCacheDir(2), item_name);
            file.renameTo(newFile);
            LogUtils.d("LANFileTransfer", "received file");
            receiveStopped = false;
            result = true;
            TransferMessage tmpMessage = new TransferMessage(newFile);

            // isApk is set when type is apk, ignoring case.
            tmpMessage.isApk = "apk".equalsIgnoreCase(decrytedUri.getQueryParameter("type"));
            tmpMessage.name = item_name;
            tmpMessage.md5 = decrytedUri.getQueryParameter("md5");
            tmpMessage.peerId = peerIds.get(uuid);
            tmpMessage.playSound = (decrytedUri.getQueryParameter("playSound") != null);
            Message.obtain(handler, 7, 100, taskId, tmpMessage).sendToTarget();
          }
        }
      }
      catch (Exception e) {
        e.printStackTrace();
        message = e.toString();
        // Failures post 8 with progress 0, while a stop or an out-of-range start posts 8 with 100.
        Message.obtain(handler, 8, 0, taskId, new TransferMessage(file)).sendToTarget();
      }
      finally
      {
        closeQuietly(random);
        closeQuietly(in);
      }
      try
      {
        JSONObject retJson = new JSONObject();
        retJson.put("ret", result);
        retJson.put("timestamp", System.currentTimeMillis());
        if (message != null)
          retJson.put("erroString", message);
        StringEntity se = new StringEntity(retJson.toString(), "UTF-8");
        se.setContentEncoding("UTF-8");
        response.setEntity(se);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Only type url reads the body; the decrypted body is posted as the URL with message 18 and the
   * name as title. A missing type throws from equals, and other types set no entity and post
   * nothing.
   */
  void receiveUrl(HttpRequest request, HttpResponse response, Uri decrytedUri)
  {
    JSONObject respContent = new JSONObject();
    String url = null;
    String type = decrytedUri.getQueryParameter("type");
    String title = decrytedUri.getQueryParameter("name");
    if (type.equals("url")) {
      InputStream in = null;
      if ((request instanceof HttpEntityEnclosingRequest)) {
        HttpEntity entity = ((HttpEntityEnclosingRequest)request).getEntity();
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();

        try
        {
          in = entity.getContent();
          int data;
          while ((data = in.read()) != -1) {
            outstream.write(data);
          }
          String content = outstream.toString();
          url = crypt(content, false);
          try {
            respContent.put("ret", true);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        } catch (Exception e) {
          e.printStackTrace();
          try
          {
            respContent.put("ret", false);
          }
          catch (JSONException e1)
          {
            e1.printStackTrace();
          }
        } finally {
          closeQuietly(outstream);
          closeQuietly(in);
        }
      } else {
        try {
          respContent.put("ret", false);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      try {
        StringEntity se = new StringEntity(respContent.toString(), "UTF-8");
        se.setContentEncoding("UTF-8");
        response.setEntity(se);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (url != null) {
      TransferMessage msg = new TransferMessage(title, url, null);
      msg.playSound = (decrytedUri.getQueryParameter("playSound") != null);

      Message.obtain(handler, 18, msg).sendToTarget();
    }
  }

  /**
   * Streams currentTask's file or snapshot and nothing else (404). For a 1000-byte file,
   * bytes=100-199 gives position 100 and 100 bytes, bytes=500- gives 500 and 500, and bytes=-200
   * gives 800 and 200.
   */
  void serveFile(HttpRequest request, HttpResponse response, String fileName, boolean downloadBody)
  {
    BufferedInputStream bufferedInput = null;
    boolean sendBody = true;
    File file = new File(fileName);
    TransferMessage task = currentTask;
    if ((task == null) || !(fileName.equals(task.snapshotPath) || ((task.file != null) && fileName.equals(task.file.getAbsolutePath())))) {
      response.setStatusCode(404);
      return;
    }
    try
    {
      long position = 0L;
      long fileLength = 0L;
      // A missing file makes FileInputStream throw FileNotFoundException, handled at the end with
      // 404 and 12 carrying the file name.
      bufferedInput = new BufferedInputStream(new FileInputStream(file));
      if (!file.exists()) {
        closeQuietly(bufferedInput);
        response.setStatusCode(404);
        Message.obtain(handler, 12, currentTask).sendToTarget();
      }
      else {
        long totalLength = file.length();
        fileLength = totalLength;
        Header downloadRange = request.getFirstHeader("Range");
        String rangeStr = null;
        if (downloadRange != null) {
          rangeStr = downloadRange.getValue();
        }
        // No Range header, a blank one or the text null serves the whole file with the default
        // status.
        if ((rangeStr == null) || (rangeStr.trim().length() <= 0) || ("null".equals(rangeStr))) {
          fileLength = totalLength;
        }
        else {
          response.setStatusCode(206);
          rangeStr = rangeStr.replaceAll("bytes=", "");

          int endIdx = rangeStr.indexOf("-");
          if (rangeStr.startsWith("-"))
          {
            endIdx = rangeStr.indexOf("-");
            String range = rangeStr.substring(endIdx + 1, rangeStr.length());
            position = totalLength - Long.parseLong(range);
            fileLength = Long.parseLong(range);
          } else if (rangeStr.endsWith("-")) {
            position = Long.parseLong(rangeStr.substring(0, endIdx));
            fileLength = totalLength - position;
          } else {
            try {
              String startIndex = rangeStr.substring(0, rangeStr.indexOf("-"));
              String endIndex = rangeStr.substring(rangeStr.indexOf("-") + 1, rangeStr.length());
              position = Long.parseLong(startIndex);
              // The end is inclusive, hence the +1; if either number fails to parse, the length
              // falls back to the whole file.
              fileLength = Long.parseLong(endIndex) - position + 1L;
            } catch (Exception e) {
              e.printStackTrace();
              fileLength = totalLength;
            }
          }
        }

        // Spans from position to the file's last byte, such as bytes 100-999/1000, and is sent
        // only when a Range header was present.
        String HTTP_CONTENT_RANGE = new StringBuffer("bytes ").append(Long.valueOf(position).toString()).append("-").append(Long.valueOf(totalLength - 1L).toString()).append("/").append(Long.valueOf(totalLength).toString()).toString();
        response.setHeader("Accept-Ranges", "bytes");
        if (downloadRange != null) {
          response.setHeader("Content-Range", HTTP_CONTENT_RANGE);
          try {
            // Moves the stream to position before the entity wraps it, so the body starts at the
            // requested byte.
            bufferedInput.skip(position);
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        String attachFileName = file.getName();
        String lastModify = formatHttpDate(file);
        response.addHeader("Content-Type", TransferInfo.getMimeType(attachFileName));
        response.addHeader("Last-Modified", lastModify);
        try {
          // Reading the UTF-8 bytes back as ISO-8859-1 lets the header carry the name's raw UTF-8
          // bytes.
          attachFileName = new String(attachFileName.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        response.setHeader("Content-Disposition", "attachment; filename=\"" + attachFileName + "\"");

        // A suffix longer than the file, like bytes=-2000 on 1000 bytes, or an inverted pair like
        // bytes=500-100, falls out of bounds and gets 416.
        if ((fileLength < 0L) || (fileLength > totalLength))
        {
          response.setStatusCode(416);
          closeQuietly(bufferedInput);
        }else{
          Header headerIfRange = request.getFirstHeader("If-Modified-Since");
          // An If-Modified-Since equal, as text, to this file's Last-Modified gives 304 with no
          // body.
          if ((headerIfRange != null) && (lastModify != null) && (lastModify.equals(headerIfRange.getValue()))) {
            sendBody = false;
            response.setStatusCode(304);
          }
          if ((downloadBody) && (sendBody)){
            // The entity takes over the stream and sends fileLength bytes from the skipped
            // position.
            InputStreamEntity ise = new InputStreamEntity(bufferedInput, fileLength);
            response.setEntity(ise);
          }
          else {
            // HEAD requests and 304 replies land here: the stream is closed and only
            // Content-Length is set.
            closeQuietly(bufferedInput);
            response.setHeader("Content-Length", String.valueOf(fileLength));
          }
          return;
        }
      }
    }
    catch (FileNotFoundException e) {
      closeQuietly(bufferedInput);
      response.setStatusCode(404);
      Message.obtain(handler, 12, file.getName()).sendToTarget();
    }
  }

  /**
   * Null is ignored and close errors are only printed, so callers can pass streams that were never
   * opened.
   */
  private void closeQuietly(Closeable obj)
  {
    if (obj != null)
      try {
        obj.close();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
  }

  /**
   * Renders the file's last-modified time in GMT in the HTTP date shape with US day and month
   * names; serveFile compares this text with If-Modified-Since.
   */
  private String formatHttpDate(File file)
  {
    long lastModify = file.lastModified();
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(lastModify);
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    return dateFormat.format(calendar.getTime());
  }

  /**
   * Reports as data.start how many bytes of the temp file for these name, len and time values
   * already exist, 0 if none, so the peer can resume /upload from that offset.
   */
  void checkFileStatus(HttpResponse response, Uri decrytedUri) {
    long startPostion = 0L;
    String fileName = buildFileKey(decrytedUri);
    File tempFile = new File(ShareImpl.getInstance().getShareCacheDir(2), fileName);
    if (tempFile.exists()) {
      startPostion = tempFile.length();
    }
    try {
      JSONObject content = new JSONObject();
      JSONObject data = new JSONObject();
      data.put("start", startPostion);
      content.put("ret", true);
      content.put("timestamp", System.currentTimeMillis());
      content.put("data", data);
      response.setStatusCode(200);
      StringEntity se = new StringEntity(crypt(content.toString(), true), "UTF-8");
      se.setContentEncoding("UTF-8");
      response.setEntity(se);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Temp name shared by /check and /upload: len 2048, time 17 and name a.txt give (204817)a.txt; a
   * missing len or time appears as the text null.
   */
  private String buildFileKey(Uri decrytedUri) {
    String fileName = decrytedUri.getQueryParameter("name");
    fileName = "(" + decrytedUri.getQueryParameter("len") + decrytedUri.getQueryParameter("time") + ")" + FileUtils.getFileName(fileName);
    return fileName;
  }

  /**
   * The notifyType 1 reply: sends currentTask.url on transfer/data with type url and an extra
   * holding the title and a snapshot URL from the Wi-Fi IP, port and snapshotPath. serveFile then
   * serves that snapshot path.
   */
  void sendMessageData(HttpResponse response)
  {
    LogUtils.d("LANFileTransfer", "doSendMessage");
    try {
      JSONObject objSign = new JSONObject();
      JSONObject objChannmsg = new JSONObject();
      JSONObject extra = new JSONObject();
      objChannmsg.put("data", currentTask.url);
      objChannmsg.put("type", "url");

      objSign.put("channel", "transfer/data");
      objSign.put("msg", objChannmsg);

      extra.put("title", currentTask.name);
      extra.put("snapshot", "http://" + WifiUtils.getIpAddress(ContextHolder.getAppContext()) + ":" + port + currentTask.snapshotPath);

      objChannmsg.put("extra", extra);
      StringEntity se = new StringEntity(crypt(objSign.toString(), true), "UTF-8");
      se.setContentEncoding("UTF-8");
      response.setHeader("Content-Type", "application/json; charset=UTF-8");
      response.setEntity(se);
    } catch (Exception e) {
      // Errors are only printed, so the comet reply may leave with no body.
      e.printStackTrace();
    }
  }

  /**
   * Only logs; outgoing transfers run through serveFile's entity and are not stopped here.
   */
  @Override
  public void stopSend()
  {
    LogUtils.d("LANFileTransfer", "stopSend");
  }

  @Override
  public void stopReceive()
  {
    // receiveFile sees the flag at its next chunk, ends the upload and posts 8.
    receiveStopped = true;
    LogUtils.d("LANFileTransfer", "stopReceive");
  }

  /**
   * With no listener or parked comet it posts 14 with false at once; otherwise it clears
   * currentTask so serveFile stops serving it, and wakes the comet with notifyType 2. isSniffer is
   * not used.
   */
  @Override
  public void unbind(boolean isSniffer)
  {
    if ((connectionListener == null) || (cometCount <= 0)) {
      LogUtils.d("LANFileTransfer", "no connected");
      Message.obtain(handler, 14, Boolean.valueOf(false)).sendToTarget();
    }
    else
    {
      currentTask = null;
      synchronized (cometLock) {
        notifyType = 2;
        cometLock.notifyAll();
      }
    }
  }

  /**
   * Needs only a listener, not a parked comet; if none is parked, the notify wakes nothing.
   */
  @Override
  public void rebind(ShareItem item) {
    if (connectionListener != null) {
      rebindTarget = item;
      synchronized (cometLock) {
        notifyType = 3;
        cometLock.notifyAll();
      }
    }
  }

  /**
   * True only while at least one /comet request is parked.
   */
  @Override
  public boolean isConnected() {
    return cometCount > 0;
  }

  /**
   * encode picks CryptoUtils.encrypt or decrypt with cryptKey; with no key, or if the call throws,
   * the input comes back unchanged, so a failed decrypt passes the raw text on.
   */
  String crypt(String content, boolean encode)
  {
    String key = cryptKey;
    try {
      if (key != null) {
        if (encode) {
          content = CryptoUtils.encrypt(content, cryptKey);
        } else {
          content = CryptoUtils.decrypt(content, cryptKey);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return content;
  }

}
