/*
 * Reads a web view's text aloud by feeding it to a TtsCallback engine one text node at a time.
 * When the engine asks for nodes, the controller asks the view on the main thread for the text at
 * currentRequestIndex. It then blocks up to 500 ms on lock until onTextReceived hands over
 * pendingText, which it wraps in a TtsNode before moving the index on. Node start events move the
 * view's focus highlight, and finish events advance readProgress until the end of the text stops
 * the engine. The int state is -1 after reset, 0 after start, 2 at the first fetch and 3 once a
 * node is delivered, and each change goes to stateListener.
 */
package com.tencent.mtt.external.wxread.tts;

import android.content.Context;
import android.widget.Toast;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.tencent.xiafan.R;

/**
 * 和本文相关的TTS播放控制类
 */
public class TtsReadController {
    private TtsCallback engine;
    /**
     * Held weakly; stop sets it to null and nothing sets it again, so every later start only shows
     * the unavailable toast.
     */
    WeakReference<IX5WebView> viewRef;
    private Object tag;

    private String pendingText;// 语音引擎需要的下个tts text
    private int currentRequestIndex = 0;// 当前请求tts的索引
    /**
     * Index of the node being spoken. A stop with a nonzero code rewinds currentRequestIndex to
     * it, so fetching resumes from the interrupted node.
     */
    private int focusedIndex = 0;
    private int skippedCount = 0;// 因没有可读字符而被跳过的节点数
    private boolean endOfText = false;
    private boolean requestPending = false;// 是否正在等待从webview 中拉取数据
    /**
     * Guards pendingText and the index counters between the engine's fetch thread and
     * onTextReceived, and carries the wait/notify hand-off.
     */
    private Object lock = new Object();
    StateListener stateListener;
    NVTTSControllerBase.ControllerListener controllerListener;
    /**
     * -1 idle, 0 started, 2 first fetch seen, 3 a node delivered.
     */
    private int state = -1;
    public interface StateListener {
        void onStateChanged(int state);
    }

    public TtsReadController(IX5WebView view, NVTTSControllerBase.ControllerListener l, StateListener listener) {
        viewRef = new WeakReference<>(view);
        controllerListener = l;
        stateListener = listener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void start(Context ctx) {
        // The engine is built once and reused. It is created even when the view is gone and start
        // returns early.
        if (engine == null) {
            engine = new TtsCallback(ctx);
        }

        if (viewRef == null || viewRef.get() == null) {
            MttToaster.show(R.string.tts_webview_unavailable, Toast.LENGTH_SHORT);
            return;
        }

        // State 3 means reading is already under way, so a second start neither re-inits nor
        // restarts the engine.
        if (state == 3) {
            return;
        }

        // 此处构建的是 与语音引擎交互的容器类，语音引擎需要的时候会调用对应函数
        engine.init(controllerListener, new TtsEvents.Listener() {
            @Override
            public void onFetchNodes(List<TtsNode> nodes) {
                // The first fetch after start moves 0 to 2 and shows the started toast once.
                if (state == 0) {
                    setState(2);
                    MttToaster.show(R.string.tts_reading_started, Toast.LENGTH_SHORT);
                }

                if (endOfText) {
                    return;
                }

                // Only one getTtsTextAsync is in flight at a time. onTextReceived clears the flag
                // so the next fetch may ask again.
                if (!requestPending) {
                    requestPending = true;
                    // 此处做个标志requestPending，防止通知太多次
                    BrowserExecutorSupplier.getInstance().getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (viewRef != null) {  
                                final IX5WebView view = viewRef.get();  
                                if (view != null) {
                                    // 通知WebView拉取当前的文本并传递索引，文本拉取完后回调onTextReceived函数，传入文本和索引
                                    view.getTtsTextAsync(currentRequestIndex);  
                                    LogUtils.d("", "ttsdev getTtsTextAsync mCurrentTTSRequestIndex=" + currentRequestIndex);
                                }
                            }
                        }
                    });
                }

                // 此处休眠等待 获取文本，获取后在onTextReceived函数赋值给pendingText，然后 notify 当前线程
                synchronized (lock) {
                    try {
                        // On timeout pendingText is still null, so this call adds no node.
                        lock.wait(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // 拿到了对应的tts text 文本，当前线程恢复，根据当前的文本添加节点
                    if (pendingText != null) {
                        // Each node carries a whole text block, so its offset is always 0.
                        int cursor = 0;
                        TtsNode node = new TtsNode(); // TtsNode 描述对象
                        node.text = pendingText;
                        node.offset = cursor;
                        node.index = currentRequestIndex;
                        pendingText = null;
                        nodes.add(node);
                        if (state == 2) {
                            setState(3);
                        }
                        // The next fetch asks for the following block. For example, after
                        // delivering index 4 the view is next asked for index 5.
                        currentRequestIndex++;
                    }
                }
            }

            @Override
            public void onNodeStart(TtsNode node) {
                if (viewRef != null) {
                    final IX5WebView view = viewRef.get();
                    if (view != null) {
                        view.focusTtsNode(node.index);
                    }
                }
                focusedIndex = node.index;
            }

            @Override
            public void onNodeFinished(TtsNode node) {
                // readProgress ends up as the highest finished index plus one.
                if (readProgress < node.index + 1)
                    readProgress = node.index + 1;
                // For example, with indexes 0 to 4 requested (currentRequestIndex 5) and one
                // skipped, the threshold is 4. Finishing node 3 sets readProgress to 4, and the
                // engine stops.
                if (endOfText && readProgress >= currentRequestIndex- skippedCount)
                    engine.stop(0);
            }

            @Override
            public void onError(String text) {
                MttToaster.show(text, Toast.LENGTH_SHORT);
                reset();
            }

            @Override
            public void onStop(int i) {
                // Code 0 is a full stop and clears everything. Any other code keeps the session
                // and rewinds fetching to the focused node.
                if (i == 0) reset();
                else {
                    currentRequestIndex = focusedIndex;
                }
            }
        });
        engine.start();
        setState(0);
    }

    /**
     * Stops and releases the engine, clears the view's focus and drops the view. reset runs only
     * if the view reference was still set.
     */
    public void stop() {
        if (engine != null) {
            engine.stop(0);
            engine.release();
        }
        if (viewRef != null) {
            IX5WebView view = viewRef.get();
            if (view != null) {
                view.focusTtsNode(-1);// 清空焦点
            }

            viewRef = null;
            reset();
        }
    }

    /**
     * Called with the text the view returned for index; empty or null text means there is no more.
     */
    public void onTextReceived(String text, int index) {
        requestPending = false;
        synchronized (lock) {
            if (text != null && text.length() > 0 ) {
                // Text with no \w match is treated as unreadable and skipped.
                Pattern p = Pattern.compile("\\w");
                Matcher m = p.matcher(text);
                if(!m.find()) {
                    // 文本中没有可读字符，跳过该节点
                    text = null;
                    // Skipping moves past the block without a node. skippedCount lowers the finish
                    // threshold in onNodeFinished to match.
                    currentRequestIndex++;
                    skippedCount++;
                }

                if (text != null) {
                    // The index reported by the view replaces the local counter.
                    currentRequestIndex = index;
                    pendingText = text;
                    LogUtils.d("", "ttsdev onGetTtsText mCurrentTTSRequestIndex=" + currentRequestIndex);
                }
            } else {
                // If every node up to index has already been read, the session ends at once.
                // Otherwise endOfText lets onNodeFinished stop it after the last node.
                if (readProgress >= index)  // 读完了
                {
                    stop();
                }
                endOfText = true; // 已没有更多文本
            }
            // 唤醒等待文本的线程
            lock.notify();
        }
    }

    int readProgress = 0;

    void setState(int state) {
        this.state = state;
        if (stateListener != null) {
            stateListener.onStateChanged(this.state);
        }
    }

    /**
     * Returns to state -1 and zeroes every counter. The focus is cleared on the main thread
     * because the view is touched there.
     */
    void reset() {
        setState(-1);
        readProgress = 0;
        requestPending = false;
        endOfText = false;
        currentRequestIndex = 0;
        skippedCount = 0;
        focusedIndex = 0;

        if (viewRef != null) {
            BrowserExecutorSupplier.getInstance().getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (viewRef != null) {
                        final IX5WebView view = viewRef.get();
                        if (view != null) {
                            view.focusTtsNode(-1);
                        }
                    }
                }
            });
        }
    }

    public TtsCallback getEngine() {
        return engine;
    }
}
