package com.tencent.mtt.base.event.ui;

/** An event of the UI (e.g. the input method shown or hidden). */
public class UiEvent {
    public final int type;
    public final Object data;

    public UiEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
