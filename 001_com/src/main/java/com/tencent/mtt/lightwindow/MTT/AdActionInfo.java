/*
 * Serializes one ad action as a JCE struct: an integer action type under tag 0 and a string
 * payload under tag 1. writeTo and readFrom use the same tags, so the two must stay in step.
 */
package com.tencent.mtt.lightwindow.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class AdActionInfo extends JceStruct
{
  static int DEFAULT_VALUE = 0;
  public static int ACTION_TYPE_0 = 0;
  public static int ACTION_TYPE_1 = 1;
  public static int ACTION_TYPE_2 = 2;
  public static int ACTION_TYPE_3 = 3;
  public static int ACTION_TYPE_4 = 4;
  public static int ACTION_TYPE_5 = 5;
  public int actionType = 0;
  public String actionData = "";

  public void writeTo(JceOutputStream paramJceOutputStream)
  {
    // The int is always written, but the string is left out of the stream when it is null.
    paramJceOutputStream.write(this.actionType, 0);
    if (this.actionData != null)
      paramJceOutputStream.write(this.actionData, 1);
  }

  public void readFrom(JceInputStream paramJceInputStream)
  {
    this.actionType = paramJceInputStream.read(this.actionType, 0, false);
    this.actionData = paramJceInputStream.readString(1, false);
  }
}
