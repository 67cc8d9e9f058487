package com.tencent.mtt.ui.msgcenter;

/** What the debug sender page is given by its container; it needs nothing beyond its arguments. */
public class MsgCenterEnv {
}
