/*
 * Gives a second name to each of the int values in ResourceIds.Color2 fields colorC01 to colorC74,
 * with one public static field per entry. Each field is assigned once, top to bottom, when this
 * class is first initialized, by reading the matching Color2 field, so the first access to any
 * alias also forces Color2 to load. The fields are not final, so each use reads the field's
 * current value at run time and any code may reassign it; a reassignment changes only the alias,
 * never the Color2 field it was copied from.
 */
package app.resources.alias;

import com.tencent.xiafan.ResourceIds.Color2;

/**
 * Has no methods and no instance state; callers read every value through the class name.
 */
public class ResourceAliasesC {
     /**
      * Each alias copies the Color2 field with the same two-digit suffix, so resAliasC01 takes
      * colorC01 and resAliasC42 takes colorC42; keep that pairing when adding entries so a reader
      * can find the source from the alias name alone.
      */
     public static  int resAliasC01 = Color2.colorC01;
     public static  int resAliasC02 = Color2.colorC02;
     public static  int resAliasC03 = Color2.colorC03;
     public static  int resAliasC04 = Color2.colorC04;
     public static  int resAliasC05 = Color2.colorC05;
     public static  int resAliasC06 = Color2.colorC06;
     public static  int resAliasC07 = Color2.colorC07;
     public static  int resAliasC08 = Color2.colorC08;
     public static  int resAliasC09 = Color2.colorC09;
     public static  int resAliasC10 = Color2.colorC10;
     public static  int resAliasC11 = Color2.colorC11;
     public static  int resAliasC12 = Color2.colorC12;
     public static  int resAliasC13 = Color2.colorC13;
     public static  int resAliasC14 = Color2.colorC14;
     public static  int resAliasC15 = Color2.colorC15;
     public static  int resAliasC16 = Color2.colorC16;
     public static  int resAliasC17 = Color2.colorC17;
     public static  int resAliasC18 = Color2.colorC18;
     public static  int resAliasC19 = Color2.colorC19;
     public static  int resAliasC20 = Color2.colorC20;
     public static  int resAliasC21 = Color2.colorC21;
     public static  int resAliasC22 = Color2.colorC22;
     public static  int resAliasC23 = Color2.colorC23;
     public static  int resAliasC24 = Color2.colorC24;
     public static  int resAliasC25 = Color2.colorC25;
     public static  int resAliasC26 = Color2.colorC26;
     public static  int resAliasC27 = Color2.colorC27;
     public static  int resAliasC28 = Color2.colorC28;
     public static  int resAliasC29 = Color2.colorC29;
     public static  int resAliasC30 = Color2.colorC30;
     public static  int resAliasC31 = Color2.colorC31;
     public static  int resAliasC32 = Color2.colorC32;
     public static  int resAliasC33 = Color2.colorC33;
     public static  int resAliasC34 = Color2.colorC34;
     /**
      * The value is a copy taken at initialization, so if colorC35 were later given a new value,
      * resAliasC35 would keep the number it read first.
      */
     public static  int resAliasC35 = Color2.colorC35;
     public static  int resAliasC36 = Color2.colorC36;
     public static  int resAliasC37 = Color2.colorC37;
     public static  int resAliasC38 = Color2.colorC38;
     public static  int resAliasC39 = Color2.colorC39;
     public static  int resAliasC40 = Color2.colorC40;
     public static  int resAliasC41 = Color2.colorC41;
     public static  int resAliasC42 = Color2.colorC42;
     public static  int resAliasC43 = Color2.colorC43;
     public static  int resAliasC44 = Color2.colorC44;
     public static  int resAliasC45 = Color2.colorC45;
     public static  int resAliasC46 = Color2.colorC46;
     public static  int resAliasC47 = Color2.colorC47;
     public static  int resAliasC48 = Color2.colorC48;
     public static  int resAliasC49 = Color2.colorC49;
     public static  int resAliasC50 = Color2.colorC50;
     public static  int resAliasC51 = Color2.colorC51;
     public static  int resAliasC52 = Color2.colorC52;
     public static  int resAliasC53 = Color2.colorC53;
     public static  int resAliasC54 = Color2.colorC54;
     public static  int resAliasC55 = Color2.colorC55;
     public static  int resAliasC56 = Color2.colorC56;
     public static  int resAliasC57 = Color2.colorC57;
     public static  int resAliasC58 = Color2.colorC58;
     public static  int resAliasC59 = Color2.colorC59;
     public static  int resAliasC60 = Color2.colorC60;
     public static  int resAliasC61 = Color2.colorC61;
     public static  int resAliasC62 = Color2.colorC62;
     public static  int resAliasC63 = Color2.colorC63;
     public static  int resAliasC64 = Color2.colorC64;
     public static  int resAliasC65 = Color2.colorC65;
     public static  int resAliasC66 = Color2.colorC66;
     public static  int resAliasC67 = Color2.colorC67;
     public static  int resAliasC68 = Color2.colorC68;
     public static  int resAliasC69 = Color2.colorC69;
     public static  int resAliasC70 = Color2.colorC70;
     public static  int resAliasC71 = Color2.colorC71;
     public static  int resAliasC72 = Color2.colorC72;
     public static  int resAliasC73 = Color2.colorC73;
     /**
      * Last entry of the range; a new Color2 field such as colorC75 gets no alias until a matching
      * line is added here, and code naming resAliasC75 fails to compile until then.
      */
     public static  int resAliasC74 = Color2.colorC74;
}
