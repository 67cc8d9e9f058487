package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.STCommonAppInfo;

import com.taf.JceUtil;
import com.tencent.common.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Writes one StatRecord to a stat cache file in a fixed field order. A reader must use the same
 * order: version, id, time, then three counted lists of length-prefixed JCE bytes.
 */
class StatCacheWriter implements Runnable
{
    StatRecord record = null;
    
    protected StatCacheWriter(StatRecord record)
    {
        this.record = record;
    }
    
    @Override
    public void run() 
    {
        // The file slot is id modulo 5, so records with indexes that differ by 5 share a
        // file.
        File statCacheFile = StatDataManager.getStatFile(record.id % 5);
        if (statCacheFile == null)
        {
            return;
        }
        DataOutputStream os = null;
        try {
            if (!statCacheFile.exists())
            {
                statCacheFile.createNewFile();
            }
            
            os = new DataOutputStream(new BufferedOutputStream(FileUtils.openOutputStream(statCacheFile)));
            
            os.writeUTF(record.version);//1
            
            os.writeInt(record.id);//2
            os.writeLong(record.time); //3
            
            // Counts and buffer lengths go through writeShort, which keeps only the low 16 bits of
            // each value.
            int _infoCount = 0;
            for (STCommonAppInfo _oneInfo : record.appInfos)
            {
                if (_oneInfo != null)
                {
                    _infoCount++;
                }
            }
            os.writeShort(_infoCount);//4
            for (STCommonAppInfo _oneInfo : record.appInfos)//4
            {
                // Null app infos add no bytes, and they are left out of the count written
                // above.
                if(_oneInfo == null)
                {
                    continue;
                }
                else
                {
                    byte[] buffer = JceUtil.jce2Bytes(_oneInfo);
                    os.writeShort(buffer.length);
                    os.write(buffer, 0, buffer.length);
                }
            }
                        
            os.writeShort(record.contentPvs.size());//5
            for (CommContentPV value : record.contentPvs.values())//5
            {
                byte[] buffer = JceUtil.jce2Bytes(value);
                os.writeShort(buffer.length);
                os.write(buffer, 0, buffer.length);
            }
            
            os.writeShort(record.statDatas.size());//6
            for (CommStatData value : record.statDatas.values())//6
            {
                byte[] buffer = JceUtil.jce2Bytes(value);
                os.writeShort(buffer.length);
                os.write(buffer, 0, buffer.length);
            }
            
            os.flush();
            
        } catch (Throwable t) 
        {
            t.printStackTrace();
        }
        finally
        {
            if (os != null)
            {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
