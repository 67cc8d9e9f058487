package com.tencent.mtt.weixinhelp.db;

import com.tencent.mtt.common.dao.Property;

/** The columns of the WeChat browse history table. */
public class WXBrowseHistoryBeanDao {
    public static final String TABLENAME = "wxbrowsehistory";

    public static class Properties {
        public static final Property Id = new Property(0, Integer.class, "id", true, "id");
        public static final Property Title = new Property(1, String.class, "title", false, "title");
        public static final Property Url = new Property(2, String.class, "url", false, "url");
        public static final Property Des = new Property(3, String.class, "des", false, "des");
        public static final Property Img = new Property(4, String.class, "img", false, "img");
        public static final Property Read_time = new Property(5, Long.class, "read_time", false, "read_time");
        public static final Property Int_ext1 = new Property(6, Integer.class, "int_ext1", false, "int_ext1");
        public static final Property Int_ext2 = new Property(7, Integer.class, "int_ext2", false, "int_ext2");
        public static final Property Int_ext3 = new Property(8, Integer.class, "int_ext3", false, "int_ext3");
        public static final Property Int_ext4 = new Property(9, Integer.class, "int_ext4", false, "int_ext4");
        public static final Property Int_ext5 = new Property(10, Integer.class, "int_ext5", false, "int_ext5");
        public static final Property String_ext1 = new Property(11, String.class, "string_ext1", false, "string_ext1");
        public static final Property String_ext2 = new Property(12, String.class, "string_ext2", false, "string_ext2");
        public static final Property String_ext3 = new Property(13, String.class, "string_ext3", false, "string_ext3");
        public static final Property String_ext4 = new Property(14, String.class, "string_ext4", false, "string_ext4");
        public static final Property String_ext5 = new Property(15, String.class, "string_ext5", false, "string_ext5");
    }
}
