/*
 * Exposes the ninety-four int values of ResourceIds.Drawable2 fields drawableE01 to drawableE94
 * under alias names, with one public static field each. All assignments run together, top to
 * bottom, the first time any field of this class is read, and that first read also forces
 * Drawable2 to be initialized. Because the fields are plain static ints rather than final
 * constants, the compiler does not fold them into callers: each use reads the field's current
 * value, and any code may overwrite it without touching Drawable2.
 */
package app.resources.alias;

import com.tencent.xiafan.ResourceIds.Drawable2;

/**
 * Reads only Drawable2, never Color2, and does not refer to ResourceAliasesC, so the two alias
 * classes are initialized independently of each other.
 */
public class ResourceAliasesE {
     /**
      * Suffix pairing is one to one: resAliasE01 copies drawableE01, resAliasE57 copies
      * drawableE57, and each of the 94 Drawable2 fields is named here exactly once.
      */
     public static  int resAliasE01 = Drawable2.drawableE01;
     public static  int resAliasE02 = Drawable2.drawableE02;
     public static  int resAliasE03 = Drawable2.drawableE03;
     public static  int resAliasE04 = Drawable2.drawableE04;
     public static  int resAliasE05 = Drawable2.drawableE05;
     public static  int resAliasE06 = Drawable2.drawableE06;
     public static  int resAliasE07 = Drawable2.drawableE07;
     public static  int resAliasE08 = Drawable2.drawableE08;
     public static  int resAliasE09 = Drawable2.drawableE09;
     public static  int resAliasE10 = Drawable2.drawableE10;
     public static  int resAliasE11 = Drawable2.drawableE11;
     public static  int resAliasE12 = Drawable2.drawableE12;
     public static  int resAliasE13 = Drawable2.drawableE13;
     public static  int resAliasE14 = Drawable2.drawableE14;
     public static  int resAliasE15 = Drawable2.drawableE15;
     public static  int resAliasE16 = Drawable2.drawableE16;
     public static  int resAliasE17 = Drawable2.drawableE17;
     public static  int resAliasE18 = Drawable2.drawableE18;
     public static  int resAliasE19 = Drawable2.drawableE19;
     public static  int resAliasE20 = Drawable2.drawableE20;
     public static  int resAliasE21 = Drawable2.drawableE21;
     public static  int resAliasE22 = Drawable2.drawableE22;
     public static  int resAliasE23 = Drawable2.drawableE23;
     public static  int resAliasE24 = Drawable2.drawableE24;
     public static  int resAliasE25 = Drawable2.drawableE25;
     public static  int resAliasE26 = Drawable2.drawableE26;
     public static  int resAliasE27 = Drawable2.drawableE27;
     public static  int resAliasE28 = Drawable2.drawableE28;
     public static  int resAliasE29 = Drawable2.drawableE29;
     /**
      * If initializing Drawable2 throws, the error escapes this class's static initialization, the
      * class is left unusable, and every later access to it throws NoClassDefFoundError.
      */
     public static  int resAliasE30 = Drawable2.drawableE30;
     public static  int resAliasE31 = Drawable2.drawableE31;
     public static  int resAliasE32 = Drawable2.drawableE32;
     public static  int resAliasE33 = Drawable2.drawableE33;
     public static  int resAliasE34 = Drawable2.drawableE34;
     public static  int resAliasE35 = Drawable2.drawableE35;
     public static  int resAliasE36 = Drawable2.drawableE36;
     public static  int resAliasE37 = Drawable2.drawableE37;
     public static  int resAliasE38 = Drawable2.drawableE38;
     public static  int resAliasE39 = Drawable2.drawableE39;
     public static  int resAliasE40 = Drawable2.drawableE40;
     public static  int resAliasE41 = Drawable2.drawableE41;
     public static  int resAliasE42 = Drawable2.drawableE42;
     public static  int resAliasE43 = Drawable2.drawableE43;
     public static  int resAliasE44 = Drawable2.drawableE44;
     public static  int resAliasE45 = Drawable2.drawableE45;
     public static  int resAliasE46 = Drawable2.drawableE46;
     public static  int resAliasE47 = Drawable2.drawableE47;
     public static  int resAliasE48 = Drawable2.drawableE48;
     public static  int resAliasE49 = Drawable2.drawableE49;
     public static  int resAliasE50 = Drawable2.drawableE50;
     public static  int resAliasE51 = Drawable2.drawableE51;
     public static  int resAliasE52 = Drawable2.drawableE52;
     /**
      * A value read from here and saved elsewhere, for example into a copy taken at startup, will
      * not follow a later reassignment of resAliasE53; only reads through the field see the new
      * value.
      */
     public static  int resAliasE53 = Drawable2.drawableE53;
     public static  int resAliasE54 = Drawable2.drawableE54;
     public static  int resAliasE55 = Drawable2.drawableE55;
     public static  int resAliasE56 = Drawable2.drawableE56;
     public static  int resAliasE57 = Drawable2.drawableE57;
     public static  int resAliasE58 = Drawable2.drawableE58;
     public static  int resAliasE59 = Drawable2.drawableE59;
     public static  int resAliasE60 = Drawable2.drawableE60;
     public static  int resAliasE61 = Drawable2.drawableE61;
     public static  int resAliasE62 = Drawable2.drawableE62;
     public static  int resAliasE63 = Drawable2.drawableE63;
     public static  int resAliasE64 = Drawable2.drawableE64;
     public static  int resAliasE65 = Drawable2.drawableE65;
     public static  int resAliasE66 = Drawable2.drawableE66;
     public static  int resAliasE67 = Drawable2.drawableE67;
     public static  int resAliasE68 = Drawable2.drawableE68;
     public static  int resAliasE69 = Drawable2.drawableE69;
     public static  int resAliasE70 = Drawable2.drawableE70;
     public static  int resAliasE71 = Drawable2.drawableE71;
     public static  int resAliasE72 = Drawable2.drawableE72;
     public static  int resAliasE73 = Drawable2.drawableE73;
     public static  int resAliasE74 = Drawable2.drawableE74;
     /**
      * Every entry reads Drawable2 and none reads another alias in this class, so no entry depends
      * on the ones above it.
      */
     public static  int resAliasE75 = Drawable2.drawableE75;
     public static  int resAliasE76 = Drawable2.drawableE76;
     public static  int resAliasE77 = Drawable2.drawableE77;
     public static  int resAliasE78 = Drawable2.drawableE78;
     public static  int resAliasE79 = Drawable2.drawableE79;
     public static  int resAliasE80 = Drawable2.drawableE80;
     public static  int resAliasE81 = Drawable2.drawableE81;
     public static  int resAliasE82 = Drawable2.drawableE82;
     public static  int resAliasE83 = Drawable2.drawableE83;
     public static  int resAliasE84 = Drawable2.drawableE84;
     public static  int resAliasE85 = Drawable2.drawableE85;
     public static  int resAliasE86 = Drawable2.drawableE86;
     public static  int resAliasE87 = Drawable2.drawableE87;
     public static  int resAliasE88 = Drawable2.drawableE88;
     public static  int resAliasE89 = Drawable2.drawableE89;
     public static  int resAliasE90 = Drawable2.drawableE90;
     public static  int resAliasE91 = Drawable2.drawableE91;
     public static  int resAliasE92 = Drawable2.drawableE92;
     public static  int resAliasE93 = Drawable2.drawableE93;
     /**
      * Closes the range at E94; adding drawableE95 to Drawable2 creates no alias until a line like
      * this one is added, and code naming resAliasE95 fails to compile rather than getting a
      * default value.
      */
     public static  int resAliasE94 = Drawable2.drawableE94;
}
