/*
 * Downloads an M3U8 playlist for a cache task, keeps its bytes in memory and in a cache file,
 * parses it into segment entries for the task, and serves the raw bytes to a reader.
 * startDownloadM3U8File builds a downloader whose attach object is a byte buffer; a cache checker
 * can fill that buffer from a saved file, and onDownloadProgress appends network bytes to it.
 * onDownloadCompleted saves and parses the bytes: a variant playlist selects a child URI and
 * restarts the download, while a playlist with an end tag becomes the task's segment list.
 * Callbacks and the cache checker lock on the task object, which is the shared lock for this
 * state, and fillbuffer yields 0 until a parse has succeeded.
 */
package com.tencent.mtt.video.internal.wc;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.wc.m3u8.Element;
import com.tencent.mtt.video.internal.wc.m3u8.ParseException;
import com.tencent.mtt.video.internal.wc.m3u8.PlayList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the downloader's listener, so network events reach this object through the
 * overridden callbacks below.
 */
public class M3U8LocalFileMgr implements IHttpDownloader.IHttpDownloaderListener
{
    public static final String TAG = "M3U8LocalFileMgr";
     
    /**
     * Replaced by onConnected when the server redirects and by parseM3U8 when a variant is chosen;
     * parseM3U8Segments derives the host for file: segments from it.
     */
    private URI mM3U8BaseURI;
    /**
     * Whole playlist as received, set in onDownloadCompleted; null before that and after
     * clearCache.
     */
    private byte[] mM3u8Data;
    /**
     * Read position for fillbuffer; cancel, resetCache and clearCache put it back to 0.
     */
    private int mM3u8DataReadOffset;
    private M3U8WonderCacheTask mTask;
    private String mCachePath;
    /**
     * MD5 of the base URI plus ".m3u8", so the same playlist URL maps to the same cache file
     * across runs.
     */
    private String mM3u8FileName;
    /**
     * Set only after a playlist with an end tag is parsed into segments; fillbuffer checks it
     * before touching mM3u8Data.
     */
    private boolean m3u8IsDownloaded;
   
    /**
     * Removed at construction and at every download start, so each attempt begins without it.
     */
    private String mTempM3u8FileName = "temp.m3u8";
    /**
     * The active downloader; cancel and clearCache stop it and drop the reference.
     */
    private IHttpDownloader downloader;

    public M3U8LocalFileMgr(M3U8WonderCacheTask task , URI m3u8BaseUri , String cachePath)
    {
        mTask = task;
        mM3U8BaseURI = m3u8BaseUri;
        mCachePath = cachePath;
        mM3u8FileName = Md5Utils.getMD5(mM3U8BaseURI.toString()) + ".m3u8";
        m3u8IsDownloaded = false;
     
        // Clears a temp file left over from an earlier task using the same cache folder.
        deleteTempFile();
    }
    
    /**
     * Stops the download and forgets the parsed state, but unlike clearCache it keeps mM3u8Data
     * and the saved playlist file.
     */
    public void cancel()
    {
        LogUtils.d(TAG, "cancel");
        if (downloader != null)
        {
            downloader.stop();
            downloader = null;
        }
        mM3u8DataReadOffset = 0;
        m3u8IsDownloaded = false;
    }
    
    /**
     * Only rewinds the reader, so the next fillbuffer call replays the playlist from byte 0.
     */
    public void resetCache()
    {
        LogUtils.d(TAG, "resetCache");
        mM3u8DataReadOffset = 0;
    }
    
    /**
     * Full reset: drops the in-memory bytes, stops any download and deletes the saved playlist so
     * the next start must fetch it again.
     */
    public void clearCache()
    {
        LogUtils.d(TAG, "clear m3u8 Cache");
        
        mM3u8DataReadOffset = 0;
        m3u8IsDownloaded = false;
        mM3u8Data=null;
        
        if (downloader != null)
        {
            downloader.stop();
            downloader=null;
        }
        
        LogUtils.d(TAG, "mCachePath=" + mCachePath + ";mM3u8FileName=" + mM3u8FileName);
        
         File m3u8File = new File(mCachePath, mM3u8FileName);    
         if (m3u8File.exists())
         {
             LogUtils.d(TAG, "delete m3u8File");    
             m3u8File.delete();
         }
         File file=new File(mM3u8FileName);
         if(file.exists())
        	 file.delete();
    }

    private void deleteTempFile()
    {
        File tempM3u8File = new File(mCachePath, mTempM3u8FileName);
        if (tempM3u8File.exists())
            tempM3u8File.delete();
    }
    
    public void startDownloadM3U8File()
    {
        LogUtils.d(TAG, "startDownloadM3U8 url:" + mM3U8BaseURI);
        
        deleteTempFile();

        String url = mM3U8BaseURI.toString();
        IWonderCacheTaskOwner master = mTask.master;

        String masterJumpUrl = null;
        if(master != null){
            masterJumpUrl = master.getJumpUrl(url);
        }
        
        // The task's own jump URL takes precedence; the owner's value is used only when the task
        // has none.
        String jumpUrl= mTask.getJumpUrl() != null? mTask.getJumpUrl():masterJumpUrl;
        
        downloader = mTask.mQBContext.createDownloader(url,jumpUrl, 0L, -1L);
        downloader.setHttpHeaders(mTask.mRequestHeader);
        
        // 100 KB starting capacity; the stream grows past it as needed.
        ByteArrayOutputStream m3u8DataBuff = new ByteArrayOutputStream(1024 * 100);
        downloader.setAttachObject(m3u8DataBuff);
        
        // If a non-empty saved playlist exists, copies it into the same buffer network data would
        // use and returns true; a missing, empty or unreadable file returns false.
        downloader.setDownloaderCacheChecker(new IHttpDownloader.IDownloaderCacheChecker() 
        {
            @Override
            public boolean checkCached()
            {
                // Same lock as the listener callbacks, so cached bytes and network bytes cannot be
                // written to the buffer at once.
                synchronized(mTask)
                {
                    ByteArrayOutputStream m3u8DataBuff = (ByteArrayOutputStream)downloader.getAttachObject();
                    File file = new File(mCachePath, mM3u8FileName);
                    if (file.exists() && file.length() > 0)
                    {
                        FileInputStream input = null;
                        try
                        {
                            input = new FileInputStream(file);
                            byte[] buff = new byte[1024];
                            int len ;
                            // Reads 1 KB chunks until read returns -1 at end of file.
                            do
                            {
                                len = input.read(buff);
                                if ( len > 0 )
                                {
                                    m3u8DataBuff.write(buff,0,len);
                                }
                            } while (len > 0) ;
                           
                            LogUtils.d(TAG, "m3u8 file[" + file.getAbsolutePath() + "] is cached for url:" + url);
                            return true;
                        }
                        catch (IOException e)
                        {
                        }
                        finally
                        {
                            FileUtils.closeQuietly(input);
                        }
                    }
                    return false;
                }
            }
        });
        
        downloader.setListener(this);
        downloader.setDownloaderTagHolder(mTask);
        // Gives the task a handle on the current downloader, which is replaced each time this
        // method runs.
        mTask.setHttpDownloader(downloader);

        downloader.startDownload();
    }
    
    /**
     * Returns 0 while not yet parsed, -1 once every byte was delivered, otherwise min(remaining,
     * len). Example: 250 bytes read with len 100 gives 100, 100, 50, then -1.
     */
    public int fillbuffer(byte[] buffer,int offset,int len)
    {
        if (!m3u8IsDownloaded)
            return 0;
        
        int remaingSize = mM3u8Data.length - mM3u8DataReadOffset;
        if (remaingSize == 0)
            return -1; 
        else
        {
            if (remaingSize >= len)
            {
                remaingSize = len;
            }
            System.arraycopy(mM3u8Data, mM3u8DataReadOffset, buffer, offset, remaingSize);
            mM3u8DataReadOffset += remaingSize;
    
            return remaingSize;
        }
    }
      
    /**
     * An IOException or ParseException from PlayList.parse propagates to onDownloadCompleted,
     * which maps it to an error code.
     */
    private void parseM3U8(InputStream input) throws IOException , ParseException
    {
        LogUtils.d(TAG, "begin parseM3U8");
        
        PlayList m3u8PlayList = PlayList.parse(input);
        
        List<Element> elements = m3u8PlayList.getElements();
        if(elements == null || elements.isEmpty())
        {
            LogUtils.d(TAG, "parseM3U8 error, no element found");
            mTask.onCacheGetM3u8FileError(-21014, "");
            return;
        }
        
        // The first element decides the playlist kind: a positive bandwidth marks a master
        // playlist listing variant streams.
        Element ele = elements.get(0);

        //嵌套m3u8
        if (ele.playlistInfo != null && ele.playlistInfo.bandWidth > 0){
            
         
            LogUtils.d(TAG, "处理嵌套m3u8");


            Element selEle = PlayList.choiceM3U8BandWidth(elements, 0);
            if(selEle == null || selEle.playlistInfo == null) {
                LogUtils.d(TAG, "没有选择到有效的子m3u8");
                mTask.onCacheGetM3u8FileError(-21015,"");
                return;
            }
            
            LogUtils.d(TAG, "选择的子m3u8的bandwidth=" + selEle.playlistInfo.bandWidth);

            URI uri = mM3U8BaseURI.resolve(selEle.uri);
            LogUtils.d(TAG, "选择的子m3u8的URI=" + uri);

            
          
            mTask.mM3U8BaseURI = uri;
            mTask.setJumpUrl(uri.toString());
            mM3U8BaseURI = uri;
            // A new file name keeps the child playlist's cache separate from the master's.
            mM3u8FileName = Md5Utils.getMD5(mM3U8BaseURI.toString()) + ".m3u8";
            LogUtils.d(TAG, "redownloader m3u8:" + mM3U8BaseURI);

            //重新请求
            startDownloadM3U8File();
            // m3u8IsDownloaded stays false here; it is set only once the child playlist itself is
            // parsed.
            return;
        }

        //没有EXT-X-ENDLIST的m3u8视为失败
        if(m3u8PlayList.endSet == false){
        	// A playlist without an end tag is treated as unsupported, so the whole task is marked
        	// failed, not just this fetch.
        	mTask.setState(IWonderCacheTaskInter.TaskState.State_Failed);
        	mTask.onCacheGetM3u8FileError(-21016, "");
        	return;
        }
        
        ArrayList<M3U8CacheSegment> ar = parseM3U8Segments(mCachePath,mTempM3u8FileName,m3u8PlayList);
        mTask.setM3U8Segment(m3u8PlayList, ar);
        //标记M3U8已经下载完毕
        m3u8IsDownloaded = true;

        LogUtils.d(TAG, "parseM3U8 done");
    }
    
    /**
     * Turns each playlist element into a segment entry, inserting a key entry after any encrypted
     * segment; the list order follows the playlist.
     */
    public ArrayList<M3U8CacheSegment> parseM3U8Segments(String tsFolderPath,String m3u8FileName,PlayList m3u8PlayList)
    {
        LogUtils.d(TAG, "parseM3U8Segments:" + mM3U8BaseURI);
        
        List<Element> elements = m3u8PlayList.getElements();
        
        String URIStr = mM3U8BaseURI.toString();
        String host;
        int domainPos = URIStr.indexOf("://");
        if (domainPos > 0)
        {
            int secondPos = URIStr.indexOf("/", domainPos + 3);
            if (secondPos > domainPos)
            {
                host = URIStr.substring(0, secondPos + 1);
            }
            else
            {
                 host = URIStr.trim();
            }
        }
        else
        {
             host = URIStr.trim();
        }
        
        // Counts playlist elements only, so segment files are 0.ts, 1.ts and so on, and key
        // entries do not consume a number.
        int sectionId=0;
        ArrayList <M3U8CacheSegment> ar = new ArrayList <M3U8CacheSegment>();
        for (Element element : elements)
        {
            String segmentUrl = element.uri;
            if (segmentUrl.startsWith("file:/"))
            {
                String prefix = "file:/";
                if (segmentUrl.startsWith("file:///"))
                {
                    prefix = "file:///";
                }
                
                String filename = segmentUrl.substring(prefix.length());
                segmentUrl = host + filename;
            }

            //-10是因为加密的情况会在下载列表里安插加密key的文件，所以这里为了不与该文件的序列号冲突，统一给小10  
            M3U8CacheSegment segment = new M3U8CacheSegment(!mTask.isUseFileCache(),segmentUrl, sectionId+".ts", tsFolderPath, 
                    element.duration , element.durationStr, sectionId, element.discontinuity, element.getEncryptionInfo());
            ar.add(segment);
            //处理是否有加密key的文件
            if (segment.mEncrypInfo != null)
            {
                // Key entry named after its segment with zero duration; for section 3 the id is
                // -3-10 = -13 and the file is "3.key".
                M3U8CacheSegment keySegment =  new M3U8CacheSegment(!mTask.isUseFileCache(),segment.mEncrypInfo.getURI().toString(), segment.mSectionId+".key", tsFolderPath, 0,"",-sectionId-10,false,segment.mEncrypInfo);
                ar.add(keySegment);
            }
            sectionId++;
        }

        LogUtils.d(TAG, "parseM3U8Segments end: segment size:" + ar.size());

        return ar;
    }

    /**
     * Reports only when the downloader is not yet stopped, so a second error after stopping is not
     * passed to the task again.
     */
    @Override
    public void onError(IHttpDownloader downloader, int errorCode, String msg)
    {
        LogUtils.d(TAG, "m3u8 file downloader error:"+errorCode+", msg="+msg+", cacheFile:"+mCachePath);
        
        synchronized (mTask)
        {
            IHttpDownloader.DownloaderState state = downloader.getDownloadState();
            if ( state!= IHttpDownloader.DownloaderState.STOPPED)
            {
                downloader.stop();
                
                mTask.onCacheGetM3u8FileError(errorCode, msg);  
            }
        }
    }
    
    /**
     * Returning -1 tells the downloader to stop taking data; otherwise the full len is reported as
     * consumed.
     */
    @Override
    public int onDownloadProgress(IHttpDownloader downloader, byte[] buff, int offset, int len,long contentOffset) throws IOException
    {
        synchronized (mTask)
        {
            if (downloader.getDownloadState() == IHttpDownloader.DownloaderState.STOPPED)
                return -1;
            
            ByteArrayOutputStream m3u8DataBuff = (ByteArrayOutputStream)downloader.getAttachObject();
            // The size check runs before the write, so the buffer can pass 4194304 bytes by one
            // chunk before the error fires on the next call.
            if(m3u8DataBuff.size()>4194304){
                onError(downloader,-21013, "");
                return -1;
            }
            
            m3u8DataBuff.write(buff,offset,len);
            // Only positive lengths count toward the task's received-data total.
            if (len > 0)
            {
                mTask.notifyDataReceived(len);
            }
    
        }

        return len;
    }
    
    @Override
    public void onDownloadCompleted(IHttpDownloader downloader)
    {
        LogUtils.d(TAG, "M3U8FileDownloadListener onDownloadCompleted:" + mM3U8BaseURI);
        
        synchronized(mTask)
        {
            // A completion arriving after the task was stopped or paused is ignored, leaving
            // mM3u8Data as it was.
            IWonderCacheTaskInter.TaskState state = mTask.getState();
            if (state == IWonderCacheTaskInter.TaskState.State_Stop || state == IWonderCacheTaskInter.TaskState.State_Pause)
            {
                LogUtils.d(TAG, "M3U8FileDownloadListener onDownloadCompleted State_Stop return!");
                return;
            }
        
            ByteArrayOutputStream m3u8DataBuff = (ByteArrayOutputStream)downloader.getAttachObject();
            mM3u8Data = m3u8DataBuff.toByteArray();
            
            try
            {
                // A failed save is only printed; parsing still goes ahead from the in-memory copy.
                CommonUtils.saveM3U8(mCachePath, mM3u8FileName, mM3u8Data);
            } catch (IOException e2)
            {
                e2.printStackTrace();
            }
            
            try
            {
                // Parses from memory rather than the saved file, so the result does not depend on
                // the save succeeding.
                InputStream input = new ByteArrayInputStream(mM3u8Data);
                
                parseM3U8(input);
            }
            catch (IOException e)
            {
                LogUtils.e(TAG, e);
                mTask.onCacheGetM3u8FileError(-21017,CommonUtils.getErrorDes(e));
            }
            catch (ParseException pe)
            {
                LogUtils.e(TAG, pe);
                mTask.onCacheGetM3u8FileError(-21012,CommonUtils.getErrorDes(pe));
            }
        
        }
    }
    
    @Override
    public void onConnected(IHttpDownloader downloader,long elapsedTime,String netType)
    {
        synchronized(mTask)
        {
            // The time is recorded even for -2, but only other values move the task to downloading
            // and apply the redirect.
            mTask.mLastestConnectTime = elapsedTime;         
            
            if (elapsedTime != -2)
            {
                mTask.setState(IWonderCacheTaskInter.TaskState.State_Downloading);
                mTask.setHttpStatus(downloader.getHttpCode());
                mTask.jumpUrl=downloader.getJumpUrl();
                // When the final URL differs from the requested one, the base URI switches to it
                // so relative child and segment URIs resolve against where the playlist actually
                // came from.
                if(!TextUtils.isEmpty(mTask.jumpUrl)&&!mTask.url.equals(mTask.jumpUrl))
                {
                	try{
                		mM3U8BaseURI=URI.create(mTask.jumpUrl);
	                    mTask.mM3U8BaseURI=mM3U8BaseURI;
                	}
                	catch(IllegalArgumentException e)
                	{
                		try{
                		   // URI.create rejects characters such as spaces; percent-encoding them
                		   // gives a second chance before the task is marked failed.
                		   String reEncodeStr=encodeSpacialChar(mTask.jumpUrl);
                		   mM3U8BaseURI=URI.create(reEncodeStr);
                		   mTask.mM3U8BaseURI=mM3U8BaseURI;
                		}catch(Exception ef){
                		   //任务失败
                		   LogUtils.e(TAG,ef);
	                       // Keeps mM3U8BaseURI non-null after both attempts fail, since later
	                       // code calls methods on it.
	                       mM3U8BaseURI=URI.create("wrong%20url");
	                       mTask.setState(IWonderCacheTaskInter.TaskState.State_Failed);
	                    }
                	}
                	
                    
                }
                // Runs for every connection whose time is not -2, including one where the task was
                // just marked failed.
                mTask.onCacheInfo();
            }
        }
    }

    /**
     * 将url中的特殊字符转义
     * @param orgUrl 原始url
     * @return 转义后的url
     */
    public static String encodeSpacialChar(String orgUrl)
    {
      // Letters, digits and these delimiters pass through; "%" is kept so sequences already
      // percent-encoded are not encoded twice.
      String excluedChars = ":/=?&%.";
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < orgUrl.length(); i++)
      {
        char ch = orgUrl.charAt(i);
        if ((ch >= '0') && (ch <= '9') || (ch >= 'a') && (ch <= 'z') || (ch >= 'A') && (ch <= 'Z') || excluedChars
              .indexOf(ch) >= 0)
        {
          sb.append(ch);
        } else {
          String tempStr = "" + ch;
          try
          {
            // Each other char is encoded as UTF-8 on its own: a space becomes "+", and "é" becomes
            // "%C3%A9".
            String tempRes = URLEncoder.encode(tempStr, "utf-8");
            sb.append(tempRes);
          }
          catch (UnsupportedEncodingException e)
          {
          	sb.append(ch);
          }
        } 
      } 
      return sb.toString();
    }

    /**
     * Does no preprocessing and returns -1 for every call.
     */
    @Override
    public int onPreProcessData(IHttpDownloader bwDownloader, byte[] buff, int offset, int len, long contentOffset)
            throws IOException
    {
        return -1;
    }

    @Override
    public void onCacheStatusInfo(int statusType, String msg, Bundle args){
        mTask.notifyCacheStatusInfo(statusType, msg, args);
    }

    /**
     * Always returns false, never asking the downloader to abort its retries.
     */
    @Override
    public boolean abortRetry(){return false;}
}
