/*
 * A full-screen video search page: a search bar on top and, below it, a stack of hot words and
 * search history, a live suggestion list and a result list. Typing feeds a main-thread Handler
 * that waits 300 ms, then sends a "get_hint" WUP request; its answer is drawn as clickable rows in
 * scrollView. Running a search (from the IME action, a suggestion row or a panel) stores the
 * keyword in the JSON history setting and sends a "verticalSearch" request. Its items become rows
 * in emptyView's adapter. WUP callbacks never touch views directly: each posts a Runnable to the
 * main thread first. Back handling peels off the result list, then the suggestion list, before
 * leaving the page.
 */
package com.tencent.mtt.browser.video.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.base.SearchEditBox;
import com.tencent.mtt.base.ui.edittext.EditTextViewBaseNew;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.browser.video.feedsvideo.view.ConcernVideosView;
import com.tencent.mtt.browser.video.search.MTT.OneRes;
import com.tencent.mtt.browser.video.search.MTT.ReqStruct;
import com.tencent.mtt.browser.video.search.MTT.ResStruct;
import com.tencent.mtt.browser.video.search.MTT.SearchHotTagsReq;
import com.tencent.mtt.browser.video.search.MTT.SearchHotTagsRsp;
import com.tencent.mtt.browser.video.search.MTT.SmartBox_VerticalPageItem;
import com.tencent.mtt.browser.video.search.ShortVideoRecall.Header;
import com.tencent.mtt.browser.video.search.ShortVideoRecall.SearchReq;
import com.tencent.mtt.browser.video.search.ShortVideoRecall.SearchRsp;
import com.tencent.mtt.browser.video.search.ShortVideoRecall.SearchRspItem;
import com.tencent.mtt.browser.video.search.ShortVideoRecall.SearchWord;
import com.tencent.mtt.browser.video.mycenter.videolist.MyCenterVideoItem;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.operation.event.EventLogger;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollNotifyFrameLayout;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.xiafan.R;

/**
 * Acts as its own Handler.Callback, for the debounced suggestion requests, and as the TextWatcher
 * of the search box's edit text.
 */
public class SearchPage extends NativePage implements Handler.Callback, TextWatcher
{
    private SearchEditBox searchBox;
    private QBFrameLayout contentLayout;
    /**
     * Vertical column under the search bar that holds the hot-word panel at index 0 and the
     * history panel after it; both are removed and re-added on every refresh.
     */
    private QBLinearLayout resultContainer;
    /**
     * Suggestion list. It is hidden while the query is empty and holds one QBTextView row per hint
     * returned by the server.
     */
    private ScrollNotifyFrameLayout scrollView;
    /**
     * Despite its name, this is the search result list. It is added last to contentLayout, so
     * while visible it sits above both the suggestions and the panels; its watermark marks an
     * empty result.
     */
    private EditableRecyclerView emptyView;
    private SearchResultAdapter resultAdapter;

    private SearchHistoryView historyView;
    private HotwordPanel hotWordsView;

    /**
     * Set only by the cancel button; once true, canGoBack stops claiming back presses for the
     * suggestion and result overlays.
     */
    public boolean cancelled = false;

    /**
     * Builds the views before the handler exists, so no text-change callback can reach
     * onQueryChanged through a null handler during construction.
     */
    public SearchPage(Context ctx, TempLayerContainer tempLayerContainer)
    {
        super(ctx, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT), tempLayerContainer);

        buildSearchBar(ctx);
        buildResultArea(ctx);
        handler = new Handler(Looper.getMainLooper(), this);

        // Shows the hot words cached in settings at once; loadHotWords then fetches fresh ones and
        // redraws the panel when they arrive.
        refreshHotWords();
        loadHotWords();

        // Runs after refreshHotWords, so history is added after the hot-word panel in
        // resultContainer.
        refreshHistory();
    }

    /**
     * Bound to the main looper, so handleMessage and every view change it causes run on the UI
     * thread, whatever thread posted the message.
     */
    private Handler handler;

    /**
     * Only what 0 is handled, and it is always consumed (returns true). It sends one suggestion
     * request for the query stored in msg.obj.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
                Log.d("searchvideo","real send");
                // msg.obj is the CharSequence passed to onQueryChanged; toString() turns it into
                // plain text for the request.
                CharSequence query = (CharSequence) msg.obj;

                final ReqStruct req = new ReqStruct();
                req.query = query.toString();
                req.lang = "1";

                EventLogger.recordEvent("SEARCH", "联想词-"+req.query, "请求","", "devuser", 1);
                // Service "svsmart", function "get_hint"; the request struct goes under key "req"
                // and the answer is read from key "res_list".
                RawWupRequest request = new RawWupRequest("svsmart", "get_hint", new IWUPRequestCallBack()
                {
                    @Override
                    public void onWUPTaskSuccess(WUPRequestBase wupRequestBase, WUPResponseBase response)
                    {
                        EventLogger.recordEvent("SEARCH", "联想词-"+req.query, "WUP成功","", "devuser", 1);
                        Integer code = response.getReturnCode();

                        // A null or nonzero return code, or a missing res_list, is only logged:
                        // the suggestion list keeps whatever it shows, which after onQueryChanged
                        // is nothing.
                        if (code != null && code.intValue() == 0)
                        {
                            final ResStruct struct = (ResStruct) response.get("res_list");
                            if (struct != null)
                            {
                                EventLogger.recordEvent("SEARCH", "联想词-"+req.query, "回来数据","", "devuser", 1);
                                // The callback may run off the UI thread, so the rows are built in
                                // a Runnable on the main thread.
                                BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        EventLogger.recordEvent("SEARCH", "联想词-"+req.query, "上屏","", "devuser", 1);
                                        Log.d("searchvideo","show");
                                        // Clears old rows first, so each reply replaces the list
                                        // instead of adding to it.
                                        scrollView.removeAllViews();
                                        for (final OneRes res : struct.results)
                                        {
                                            // Each row draws a one-pixel line along its bottom
                                            // edge. The line starts at the same left offset as the
                                            // text padding and is drawn before the text.
                                            QBTextView itemTextView = new QBTextView(getContext())
                                            {
                                                private Paint paint = new Paint();
                                                private int margin = ResourceUtils.getDimensionPixelOffset(R.dimen.itemPaddingLeft);

                                                @Override
                                                protected void onDraw(Canvas c)
                                                {
                                                    // bottom divider line, indented like the text
                                                    paint.setColor(0xffd0d8e4);
                                                    c.drawLine(margin, getHeight() - 1, getWidth() - 1, getHeight() - 1, paint);

                                                    super.onDraw(c);
                                                }
                                            };

                                            // Tapping a suggestion runs a full search with that
                                            // hint's title.
                                            itemTextView.setOnClickListener(new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View view)
                                                {
                                                    doSearch(res.title);
                                                }
                                            });
                                            itemTextView.setBackgroundNormalPressIntIds(0, R.color.suggestionItemBackground, 0, R.color.suggestionItemPressedBackground);
                                            itemTextView.setPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.itemPaddingLeft), 0, 0, 0);
                                            itemTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                            itemTextView.setText(res.title);
                                            itemTextView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textSizeMedium));
                                            itemTextView.setTextColor(0xff242424);

                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ResourceUtils.getDimensionPixelSize(R.dimen.suggestionItemHeight));
                                            scrollView.addView(itemTextView, params);
                                        }
                                    }
                                });
                            }
                            else {
                                EventLogger.recordEvent("SEARCH", "联想词-"+req.query, "WUP返回错误，rsp为空","", "devuser", 1);
                            }
                        }
                        else {
                            EventLogger.recordEvent("SEARCH", "联想词-"+req.query, "WUP返回错误"+code,"", "devuser", 1);
                        }
                    }

                    @Override
                    public void onWUPTaskFail(WUPRequestBase wupRequestBase)
                    {
                        EventLogger.recordEvent("SEARCH", "联想词-"+req.query, "WUP失败","", "devuser", -1);
                        Log.d("devtag","onWUPTaskFail");
                    }
                });
                // The class loader is set so the response can be decoded into this package's
                // ResStruct type.
                request.put("req", req);
                request.setClassLoader(SearchPage.class.getClassLoader());
                WUPTaskProxy.send(request);
                break;
        }
        return true;
    }

    /**
     * Builds the top bar: a weighted search box (icon plus edit box) that takes the free width,
     * and a fixed-width cancel button on the right.
     */
    private void buildSearchBar(final Context ctx)
    {
        final QBLinearLayout searchBar = new QBLinearLayout(ctx, false);
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        searchBar.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.titleBarHeight));
        params.gravity = Gravity.TOP;
        addView(searchBar, params);

        QBLinearLayout searchBoxContainer = new QBLinearLayout(ctx);
        searchBoxContainer.setOrientation(LinearLayout.HORIZONTAL);
        searchBoxContainer.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.searchBoxBackground));
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.searchBoxHeight));
        params1.gravity = Gravity.CENTER_VERTICAL;
        params1.weight = 1;
        params1.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.searchBoxMarginLeft);
        searchBar.addView(searchBoxContainer, params1);

        QBImageView icon = new QBImageView(ctx);
        icon.setPadding(ResourceUtils.dip2px(11), 0, 0, 0);
        icon.setImageNormalIds(R.drawable.searchIcon);
        searchBoxContainer.addView(icon, new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.searchBoxHeight), ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        searchBox = new SearchEditBox(ctx);
        // The IME search action is handled only when the trimmed text is not empty; doSearch gets
        // the untrimmed text. In every other case it returns false, so the editor keeps its
        // default behaviour.
        searchBox.getEditText().setOnEditorActionListener(new EditTextViewBaseNew.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(EditTextViewBaseNew view, int actionId, KeyEvent event)
            {
                // 3 is the IME "search" action
                if ((actionId == 3) && !TextUtils.isEmpty(searchBox.getEditText().getText().toString().trim()))
                {
                    doSearch(searchBox.getEditText().getText().toString());
                    return true;
                }
                return false;
            }
        });
        searchBox.setSingleLineMode(true);
        // Asks the keyboard for the same action id that the listener above checks for.
        searchBox.setImeOptions(3);
        // Every edit now reaches onTextChanged, which drives the suggestion list.
        searchBox.getEditText().addTextChangedListener(this);


        searchBox.setFocusable(true);
        searchBox.setFocusableInTouchMode(true);


        searchBox.getEditText().setTextColor(0xff000000);
        searchBox.getEditText().setTextSize(ResourceUtils.dip2px(16));

        searchBox.getEditText().setHintTextColor(0xff9b9b9b);
        searchBox.getEditText().setHint((CharSequence) ("请输入搜索内容"));
        searchBox.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        searchBoxContainer.addView(searchBox, params2);


        // Cancel hides the keyboard and sets cancelled before the framework message is sent, so
        // canGoBack reads the flag during whatever that message starts.
        QBTextView cancel = new QBTextView(ctx);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(SearchPage.this.getWindowToken(), 0);
                cancelled = true;
                QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(5, 0, 0, null, 0L);
            }
        });
        cancel.setGravity(Gravity.CENTER);
        cancel.setText("取消");
        cancel.setTextColorNormalPressIds(R.color.cancelTextColor, R.color.cancelTextPressedColor);
        cancel.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textSizeMedium));

        searchBar.addView(cancel, new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelOffset(R.dimen.cancelButtonWidth), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Stacks three full-size layers in contentLayout under the title bar: resultContainer at the
     * bottom, then scrollView, then emptyView. Only the last two are toggled.
     */
    private void buildResultArea(final Context ctx)
    {
        contentLayout = new QBFrameLayout(ctx);
        contentLayout.setBackgroundColor(0xfff2f5fa);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        params.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.titleBarHeight);
        addView(contentLayout, params);

        resultContainer = new QBLinearLayout(ctx);
        resultContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(resultContainer, params2);

        // Any scroll of the suggestion list hides the soft keyboard.
        scrollView = new ScrollNotifyFrameLayout(ctx)
        {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt)
            {
                super.onScrollChanged(l, t, oldl, oldt);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        };
        scrollView.setBackgroundColor(0xfff2f5fa);
        // Starts hidden; onQueryChanged shows it once the query is not empty.
        scrollView.setVisibility(GONE);
        scrollView.setScrollMode((byte) 1);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(scrollView, params3);

        emptyView = new EditableRecyclerView(ctx);
        // Puts the watermark 38% of the way down the area below the page header; for a 1920 px
        // screen and a 200 px header, (1920 - 200) * 0.38 = 653.6, cast to 653.
        int offsetY = (int) ((ScreenUtils.getScreenHeight() - ResourceUtils.getDimensionPixelOffset(R.dimen.pageHeaderHeight)) * 0.38f);
        emptyView.setWaterMarkTopStartPadding(offsetY);
        emptyView.setUserDefineWaterMarkBitmapColorId(R.color.watermarkIconColor);
        emptyView.setUserDefineWaterMarkStringColorId(R.color.watermarkTextColor);
        emptyView.setNeedWaterMark(true);
        emptyView.setWaterMark(ResourceUtils.getBitmap(R.drawable.emptyWatermark), "没有找到你想要的内容");
        emptyView.setVisibility(GONE);
        emptyView.setBackgroundColor(0xfff2f5fa);

        // The adapter gets the view it belongs to; the page then fills it only through clearData,
        // appendData and notifyDataSetChanged.
        resultAdapter = new SearchResultAdapter(emptyView);
        emptyView.setAdapter(resultAdapter);

        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(emptyView, params4);
    }

    /**
     * Fetches hot search tags from the "videoApp" service, keyed by device guid, QUA string and
     * current user id. Failures are ignored, so the cached list stays on screen.
     */
    public void loadHotWords()
    {
        SearchHotTagsReq req = new SearchHotTagsReq();
        req.guid = GuidManager.getInstance().getGuidHex();
        req.qua = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
        req.channel = QBContext.getInstance().getService(IAccountService.class).getCurrentUserQBID();
        req.version = "1";

        RawWupRequest request = new RawWupRequest("videoApp", "getSearchHotTags", new IWUPRequestCallBack()
        {
            @Override
            public void onWUPTaskSuccess(WUPRequestBase wupRequestBase, WUPResponseBase response)
            {
                Integer code = response.getReturnCode();

                if (code != null && code.intValue() == 0)
                {
                    SearchHotTagsRsp rsp = (SearchHotTagsRsp) response.get("rsp");
                    // Both the transport return code and the response's own resultCode must be 0
                    // before the tags are used.
                    if (rsp != null && rsp.resultCode == 0)
                    {
                        // The tags are stored and drawn on the main thread: first saved to the
                        // SEARCH_HOTWORDS setting as a JSON string array, then read back by
                        // refreshHotWords.
                        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                JSONArray jsonArray = new JSONArray();

                                for (String s : rsp.tags)
                                {
                                    jsonArray.put(s);
                                }

                                PublicSettingManager2.getInstance().setString("SEARCH_HOTWORDS", jsonArray.toString());

                                refreshHotWords();
                            }
                        });
                    }
                }
            }

            @Override
            public void onWUPTaskFail(WUPRequestBase wupRequestBase)
            {

            }
        });
        request.put("req", req);
        request.setClassLoader(SearchPage.class.getClassLoader());
        // The boolean from send is only logged; a request that fails to start leaves the cached
        // words as they are.
        Log.d("t", "" + WUPTaskProxy.send(request));
    }

    /**
     * Rebuilds the hot-word panel from the SEARCH_HOTWORDS setting. A missing setting reads as
     * "[]" and yields no items.
     */
    public void refreshHotWords()
    {
        ArrayList<SmartBox_VerticalPageItem> hotwords = new ArrayList<>();
        String value = PublicSettingManager2.getInstance().getString("SEARCH_HOTWORDS", new JSONArray().toString());
        try
        {
            // On malformed JSON the exception is caught, and any words parsed before the failure
            // are still shown.
            JSONArray jsonArray = new JSONArray(value);
            for (int i = 0, c = jsonArray.length(); i < c; i++)
            {
                String word = (String) jsonArray.get(i);
                SmartBox_VerticalPageItem item = new SmartBox_VerticalPageItem();
                item.title = word;
                hotwords.add(item);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The old panel is removed before a new one is built, so repeated refreshes never stack
        // duplicate panels.
        if (hotWordsView != null)
        {
            resultContainer.removeView(hotWordsView);
        }

        // Inserted at index 0, so hot words stay above history however often either is refreshed.
        hotWordsView = new HotwordPanel(getContext(), this, hotwords, 7).setTitle("猜你喜欢");
        resultContainer.addView(hotWordsView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An empty list keeps the panel in the layout but GONE, so it takes no space and shows no
        // title.
        if (hotwords.size() == 0)
        {
            hotWordsView.setVisibility(View.GONE);
        }
        else
        {
            hotWordsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the history panel from SEARCH_HISTORY_JSON in stored order, oldest first, since
     * doSearch appends each new keyword at the end.
     */
    public void refreshHistory()
    {
        ArrayList<SmartBox_VerticalPageItem> items = new ArrayList<>();
        String value = PublicSettingManager2.getInstance().getString("SEARCH_HISTORY_JSON", new JSONArray().toString());
        try
        {
            JSONArray jsonArray = new JSONArray(value);
            for (int i = 0, c = jsonArray.length(); i < c; i++)
            {
                String word = (String) jsonArray.get(i);
                SmartBox_VerticalPageItem item = new SmartBox_VerticalPageItem();
                item.title = word;
                items.add(item);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (historyView != null)
        {
            resultContainer.removeView(historyView);
        }

        // Appended without an index, so it goes after the hot-word panel; the clear button is
        // shown on the history panel only.
        historyView = new SearchHistoryView(getContext(), this, items, 7).setTitle("搜索历史").showClearButton();
        resultContainer.addView(historyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (items.size() == 0)
        {
            historyView.setVisibility(View.GONE);
        }
        else
        {
            historyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drives the suggestion list. Empty text hides and clears it and cancels any pending request;
     * any other text clears old rows at once and schedules a new request.
     */
    private void onQueryChanged(CharSequence s)
    {
        if (TextUtils.isEmpty(s))
        {
            scrollView.setVisibility(GONE);
            scrollView.removeAllViews();
            // Dropping the queued message stops a stale request from firing after the box has been
            // cleared.
            handler.removeMessages(0);
        }
        else
        {
            // Old rows are cleared right away, so hints for an earlier query never show next to
            // the new text while the new request is waiting.
            scrollView.removeAllViews();
            scrollView.setVisibility(VISIBLE);

            Log.d("searchvideo","send");
            // debounce: only the last input within 300 ms triggers a suggestion request
            handler.removeMessages(0);
            Message msg = handler.obtainMessage(0);
            msg.obj = s;
            handler.sendMessageDelayed(msg, 300);
        }
    }

    /**
     * Runs a search. It puts the keyword in the box, shows an empty result list, moves the keyword
     * to the end of the history and sends the request; every outcome except a nonzero return code
     * ends in showSearchResults.
     */
    public void doSearch(final String key)
    {
        // An empty or null key does nothing: no history entry, no request.
        if (TextUtils.isEmpty(key))
        {
            return;
        }

        // Puts the cursor at the end of the new text, so a tapped suggestion or history word can
        // be edited further.
        searchBox.setText(key);
        searchBox.getEditText().setSelection(searchBox.getEditText().length());

        // The list is cleared and shown with its watermark turned off, so the "nothing found" mark
        // does not appear while the request is pending.
        resultAdapter.clearData();
        resultAdapter.notifyDataSetChanged();
        emptyView.setNeedWaterMark(false);
        emptyView.setVisibility(VISIBLE);

        // History rebuild: the stored list is copied without the key and without empty entries,
        // then the key is added last. For ["a","b","c"] and key "b" the result is ["a","c","b"].
        String value = PublicSettingManager2.getInstance().getString("SEARCH_HISTORY_JSON", new JSONArray().toString());
        try
        {
            // move the keyword to the end of the history, without duplicates
            JSONArray jsonArray = new JSONArray();
            JSONArray old = new JSONArray(value);
            for (int i = 0, c = old.length(); i < c; i++)
            {
                String word = old.getString(i);
                if (!TextUtils.isEmpty(word) && (!word.equals(key)))
                {
                    jsonArray.put(word);
                }
            }
            jsonArray.put(key);
            PublicSettingManager2.getInstance().setString("SEARCH_HISTORY_JSON", jsonArray.toString());


        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Redraws the history panel from the list just saved, so the new keyword shows up when the
        // user returns to it.
        refreshHistory();

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);

        EventLogger.recordEvent("SEARCH", "搜索结果" + key, "请求", "", "devuser", 1);
        // The header carries the device guid as traceId, the QUA string as sessionId and the
        // platform string; the keyword goes in the nested SearchWord.
        SearchReq req = new SearchReq();
        req.header = new Header();
        req.header.traceId = GuidManager.getInstance().getGuidHex();
        req.header.sessionId = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
        req.header.platform = "shortvideo";

        req.word = new SearchWord();
        req.word.keyword = key;

        // Service "svsearch", function "verticalSearch"; the request goes under "stReq" and the
        // answer is read from "stRsp".
        RawWupRequest request = new RawWupRequest("svsearch", "verticalSearch", new IWUPRequestCallBack()
        {
            @Override
            public void onWUPTaskSuccess(WUPRequestBase wupRequestBase, WUPResponseBase response)
            {
                EventLogger.recordEvent("SEARCH", "搜索结果" + key, "WUP成功", "", "devuser", 1);
                Integer code = response.getReturnCode();

                if (code != null && code.intValue() == 0)
                {
                    final SearchRsp rsp = (SearchRsp) response.get("stRsp");
                    // The transport return code and rsp.status.code must both be 0; then the
                    // results are drawn if there are any, and the empty state is shown otherwise.
                    if (rsp != null && rsp.status.code == 0)
                    {
                        EventLogger.recordEvent("SEARCH", "搜索结果" + key, "数据正确", "", "devuser", 1);
                        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                            @Override
                            public void run()
                            {
                                EventLogger.recordEvent("SEARCH", "搜索结果" + key, "上屏", "", "devuser", 1);
                                if (rsp.items.size() > 0)
                                {
                                    showSearchResults(rsp.items);
                                }
                                else
                                {
                                    showEmptyResults();
                                }
                            }
                        });
                    }
                    else
                    {
                        // A missing or failed response logs the status code and message when they
                        // exist, then shows the empty state.
                        EventLogger.recordEvent("SEARCH", "搜索结果" + key, "WUP返回数据错误" + (rsp != null ? rsp.status.code + "|" + rsp.status.message : "null"), "", "devuser", 1);
                        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                showEmptyResults();
                            }
                        });
                    }
                }
                else
                {
                    // A nonzero transport return code is only logged; the list stays cleared with
                    // its watermark off.
                    EventLogger.recordEvent("SEARCH", "搜索结果" + key, "WUP错误" + code, "", "devuser", -1);
                }
            }

            @Override
            public void onWUPTaskFail(WUPRequestBase wupRequestBase)
            {
                // A failed task and a request that could not be sent both end in the empty state,
                // each posted to the main thread.
                EventLogger.recordEvent("SEARCH", "搜索结果" + key, "WUP失败", "", "devuser", 1);
                BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        showEmptyResults();
                    }
                });
            }
        });
        request.put("stReq", req);
        request.setClassLoader(SearchPage.class.getClassLoader());
        if (!WUPTaskProxy.send(request))
        {
            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                @Override
                public void run() {
                    showEmptyResults();
                }
            });
        }
    }

    /**
     * Returns the third field of an underscore-separated string only when there are exactly three.
     * "a_b_c" gives "c"; "a_b" and "a_b_c_d" give "". A trailing underscore, as in "a_b_", also
     * gives "", since split drops trailing empty strings.
     */
    private String extractLastSegment(String key)
    {
        String parts[] = key.split("_");

        if ((parts != null) && (parts.length == 3))
        {
            return parts[2];
        }

        return "";
    }

    /**
     * Turns response items into video rows and replaces the adapter's data with them. The
     * watermark is turned back on, so an empty row list shows it.
     */
    private void showSearchResults(ArrayList<SearchRspItem> data)
    {
        emptyView.setNeedWaterMark(true);

        ArrayList<EditableRecyclerData.EditableRecyclerItem> items = new ArrayList<>();

        for (SearchRspItem r : data)
        {
            EditableRecyclerData.EditableRecyclerItem item = new EditableRecyclerData.EditableRecyclerItem();

            // The video id comes from the item's title field, and every other detail comes from a
            // JSON object stored in its url field.
            String video_id = extractLastSegment(r.title);
            String thumb_url = "";
            String video_name = "";
            String play_count = "";
            String up_date = "";
            String video_length = "";
            try
            {
                // Any missing key throws JSONException and stops parsing at that point. Fields
                // read before it keep their values, and later ones stay empty, so the check below
                // skips the item.
                JSONObject jsonObject = new JSONObject(r.url);
                video_name = jsonObject.getString("name");
                thumb_url = jsonObject.getString("icon");

                play_count = jsonObject.getString("click");

                // A create_time that does not match "yyyy-MM-dd HH:mm:ss" leaves up_date empty.
                // The item is still kept, because up_date is not among the required fields.
                String dateString = jsonObject.getString("create_time");
                try
                {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = formatter.parse(dateString);
                    up_date = TimeFormatter.formatTimeAgo(date);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }

                // the click field holds "|"-separated counts that are summed up
                int count = 0;
                String[] sects = play_count.split("\\|");
                for (int j = 0; j < sects.length; j++)
                {
                    try
                    {
                        count += Integer.parseInt(sects[j]);
                    }
                    catch (Exception e)
                    {
                        // non-numeric segments are skipped
                    }
                }

                // Counts above 100000000 are shown in units of 亿 and counts above 10000 in units
                // of 万, with one decimal place; smaller counts are shown whole. For example, 25000
                // gives "2.5万观看", 150000000 gives "1.5亿观看", and exactly 10000 gives "10000观看".
                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                String playCount = null;
                if (count > 100000000)
                {
                    playCount = decimalFormat.format((float) count / 100000000) + "亿观看";
                }
                else if (count > 10000)
                {
                    playCount = decimalFormat.format((float) count / 10000) + "万观看";
                }
                else
                {
                    playCount = "" + count + "观看";
                }
                // From here play_count holds the formatted label, which is never empty. Even a
                // click value with no numbers in it gives "0观看".
                play_count = playCount;

                // A missing or non-numeric run_time throws here, leaving video_length empty so the
                // item is dropped.
                video_length = ConcernVideosView.formatDuration(jsonObject.getLong("run_time"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // An item is shown only when it has an id, thumbnail, name, play count and duration;
            // the upload date may be missing.
            if (TextUtils.isEmpty(video_id)
                    || TextUtils.isEmpty(thumb_url)
                    || TextUtils.isEmpty(video_name)
                    || TextUtils.isEmpty(play_count)
                    || TextUtils.isEmpty(video_length))
            {
                continue;
            }
            // The second line of the row is "<count label> <time ago>"; when the date failed to
            // parse it ends with a space.
            String infoLine = play_count + " " + up_date;
            item.payItem = new MyCenterVideoItem(video_id, thumb_url, video_name, infoLine, video_length);
            item.itemHeight = ResourceUtils.getDimensionPixelOffset(R.dimen.videoItemHeight);
            items.add(item);
        }

        // Replaces the adapter's data rather than adding to it, so each search shows only its own
        // results.
        resultAdapter.clearData();
        resultAdapter.appendData(items);
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Shows an empty result list by passing no items, which clears the adapter and turns the
     * watermark on.
     */
    private void showEmptyResults()
    {
        ArrayList<SearchRspItem> items = new ArrayList<>();
        showSearchResults(items);
    }

    @Override
    public void destroy()
    {

    }

    @Override
    public String getPageTitle()
    {
        return "搜索";
    }

    /**
     * True until the page first becomes active, so the edit box takes focus once, on first
     * display, and not on later activations.
     */
    private boolean pendingFocus = true;

    @Override
    public void active() {
        super.active();
        if(pendingFocus)
        {
            searchBox.requestEditFocus();
            pendingFocus = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    /**
     * Any edit hides and empties the result list before updating suggestions, so old results never
     * stay on screen under a changed query.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        emptyView.setVisibility(View.GONE);
        resultAdapter.clearData();
        resultAdapter.notifyDataSetChanged();
        onQueryChanged(s);
    }


    @Override
    public void afterTextChanged(Editable s)
    {

    }

    /**
     * Each back press closes one layer: first the result list, then the suggestion list, and only
     * then the page itself. The keyboard is hidden in every case.
     */
    @Override
    public void back(boolean capture)
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);

        // The result list is checked first because it is stacked above the suggestions and may be
        // visible together with them.
        if (emptyView.getVisibility() == VISIBLE)
        {
            emptyView.setVisibility(GONE);
            resultAdapter.clearData();
            resultAdapter.notifyDataSetChanged();
        }
        else if (scrollView.getVisibility() == VISIBLE)
        {
            scrollView.setVisibility(GONE);
            scrollView.removeAllViews();
        }
        else
        {
            super.back(capture);
        }
    }

    /**
     * Reports true while either overlay is visible, so the back press reaches back() and closes
     * it. Once cancel has been pressed, the overlays are ignored and the base class decides.
     */
    @Override
    public boolean canGoBack()
    {
        if (cancelled)
        {
            return super.canGoBack();
        }
        else
        {
            if ((emptyView.getVisibility() == VISIBLE) || (scrollView.getVisibility() == VISIBLE))
            {
                return true;
            }
            else
            {
                return super.canGoBack();
            }
        }
    }
}
