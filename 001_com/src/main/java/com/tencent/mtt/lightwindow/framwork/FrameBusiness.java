package com.tencent.mtt.lightwindow.framwork;

/** A business shown in a light window frame (named by the "frame_name" extra). */
public class FrameBusiness {
}
