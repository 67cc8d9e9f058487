/*
 * Implements the favorites service: adding and deleting favorites through server requests,
 * checking locally whether a URL is saved, and driving the edit toolbar of the favorites page.
 * Adding needs network and a logged-in account; without login the user is sent to the login
 * screen, and the add runs once login succeeds. Every request uses this object as its callback,
 * and the object bound to a request decides whether a response is treated as an add, a delete or a
 * list page. After a successful add or delete, the local table is cleared and refilled page by
 * page from the server, with lastFavTime, totalCount and fetchedCount tracking that sync.
 */
package com.tencent.mtt.favnew.inhost;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.common.http.Apn;
import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.db.DbMaster;
import com.tencent.mtt.browser.db.user.FavNewBean;
import com.tencent.mtt.browser.db.user.FavNewBeanDao;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.common.dao.query.QueryCondition;
import com.tencent.mtt.external.favnew.facade.IFavService;
import com.tencent.mtt.favnew.inhost.MTT.AddFavReq;
import com.tencent.mtt.favnew.inhost.MTT.FavInfo;
import com.tencent.mtt.favnew.inhost.MTT.GetFavRsp;
import com.tencent.mtt.multiproc.QBSharedPreferences;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.ToastWidget;
import com.tencent.xiafan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ServiceImpl(service = IFavService.class, createMethod = CreateMethod.GET)
public class FavImpl
  implements View.OnClickListener, IWUPRequestCallBack, IFavService
{
  /**
   * Created lazily by getInstance; the private constructor leaves getInstance as the only way to
   * get one.
   */
  private static FavImpl instance = null;
  /**
   * Static and set only while negative, so after the first list page it keeps its value for the
   * life of the process; resetSyncState does not touch it.
   */
  private static int pageSize = -1;
  /**
   * Time of the last item in the most recent list page, sent as the cursor for the next page
   * request; 0 starts from the beginning.
   */
  private long lastFavTime = 0L;
  /**
   * Overwritten by each list page, while fetchedCount accumulates; paging stops once fetchedCount
   * reaches it.
   */
  private int totalCount = 0;
  private int fetchedCount = 0;
  /**
   * Together with editMode, decides whether the select-all button sends select-all or
   * cancel-select-all.
   */
  private boolean allSelected = false;
  public boolean editMode = false;
  /**
   * Starts true, so the delete button works before any updateSelection call has run.
   */
  boolean hasSelection = true;

  private FavImpl()
  {
  }

  public static synchronized FavImpl getInstance()
  {
    if (instance == null)
      instance = new FavImpl();


    return instance;
  }

  @Override
  public void addFavorite(String url, String title, int type)
  {
    // Convenience form with no icon, no source, no tip listener and listeners that ignore both
    // outcomes.
    addFavorite(url, title, type, null, null, new IFavService.AddFavListener()
    {
      @Override
      public void onAddSuccess(JSONObject result)
      {
      }

      @Override
      public void onAddFailed(JSONObject result)
      {
      }
    }
    , null);
  }

  @Override
  public void addFavorite(final String url, final String title, final int type, final String iconUrl, final String source, final IFavService.AddFavListener addListener, final IFavService.FavTipListener tipListener)
  {
    // Offline only shows a toast; no listener is called.
    if (!Apn.isNetworkAvailable())
    {
      MttToaster.show(ResourceUtils.getString(R.string.network_unavailable), 2000);
    }
    else if (QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfo().isLogined())
      doAddFavorite(url, title, type, iconUrl, source, addListener, tipListener);
    else
    {
      // The bundle gives the login screen its key_from_where value and a custom title.
      final Bundle loginBundle = new Bundle();
      loginBundle.putInt("key_from_where", 20);
      loginBundle.putString("LOGIN_CUSTOM_TITLE", "\u767b\u5f55\u540e\u7acb\u5373\u6536\u85cf");
      BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable()
      {
        @Override
        public void run()
        {
          QBContext.getInstance().getService(IAccountService.class).callUserLogin(ActivityHandler.getInstance().getRecordActivity(), loginBundle, new AccountUIListener()
          {
            @Override
            public void onLoginSuccess()
            {
              // Login state is checked again before adding; if it is still false, addListener
              // hears nothing.
              if (QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfo().isLogined())
              {
                FavImpl.this.doAddFavorite(url, title, type, iconUrl, source, addListener, tipListener);
                StatManager.getInstance().stat("BWSCADR6");
              }
            }

            @Override
            public void onLoginFailed(int errorCode, String message)
            {
              // addListener may be null here; when set, it gets an empty JSON object.
              if (addListener != null)
                addListener.onAddFailed(new JSONObject());

            }
          });
          StatManager.getInstance().stat("BWSCADR5");
        }
      });
    }
  }

  @Override
  public void deleteFavorite(final String url, final IFavService.DelFavListener delListener)
  {
    // The query and the request run on a background thread; delListener is called only later, from
    // onWUPTaskSuccess or onWUPTaskFail.
    BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable()
    {
      @Override
      public void doRun()
      {
        ArrayList<String> favIds = new ArrayList<String>();
        // Every local row with this exact URL is collected, so duplicate rows for one URL are all
        // deleted in a single request.
        List favList = DbMaster.getUserDao(FavNewBeanDao.class).queryBuilder().where(FavNewBeanDao.Properties.Url.eq(url), new QueryCondition[0]).list();

        // A null result sends nothing and delListener is never called; an empty list still sends a
        // request with an empty id list.
        if (favList != null)
        {
          for (FavNewBean bean : (List<FavNewBean>) favList)
          {
            favIds.add(bean.favId);
            StatManager.getInstance().stat("BWSCADR010");
            // One statistic per type value; other values only count the general statistic above.
            switch (bean.type)
            {
            case 0:
              StatManager.getInstance().stat("BWSCADR013");
              break;
            case 1:
              StatManager.getInstance().stat("BWSCADR011");
              break;
            case 2:
              StatManager.getInstance().stat("BWSCADR012");
              break;
            case 3:
              StatManager.getInstance().stat("BWSCADR015");
              break;
            case 4:
              StatManager.getInstance().stat("BWSCADR014");
              break;
            default:
              break;
            }
          }

          // Only delListener is set, so a successful response takes the delete branch in
          // onWUPTaskSuccess.
          FavCallbackHolder holder = new FavCallbackHolder();
          holder.delListener = delListener;
          FavRequestManager.getInstance().deleteFavorite(favIds, FavImpl.this, holder);
        }
      }
    });
  }

  private void doAddFavorite(final String url, final String title, final int type, final String iconUrl, final String source, final IFavService.AddFavListener addListener, final IFavService.FavTipListener tipListener)
  {
    // The request is sent off the caller's thread; addListener and tipListener travel with it and
    // are used when the response arrives.
    BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable()
    {
      @Override
      public void doRun()
      {
        FavRequestManager.getInstance().addFavorite(url, title, type, iconUrl, source, FavImpl.this, addListener, tipListener);
      }
    });
  }

  // Shows a first-time guide dialog once, afterwards a toast with a button that opens the favorites page.
  private void showAddSuccessTip(JSONObject result, final IFavService.FavTipListener tipListener)
  {
    try
    {
      // optInt returns 0 when "type" is missing, so such a result is counted under type 0.
      switch (result.optInt("type"))
      {
      case 0:
        StatManager.getInstance().stat("BWSCADR17");
        break;
      case 1:
        StatManager.getInstance().stat("BWSCADR15");
        break;
      case 2:
        StatManager.getInstance().stat("BWSCADR16");
        break;
      default:
        break;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // The flag lives in the "fav_new" preferences; if they can't be obtained, the toast branch
    // runs.
    SharedPreferences preferences = QBSharedPreferences.getSharedPreferences(ContextHolder.getAppContext(), "fav_new", 0);

    if ((preferences != null) && (preferences.getBoolean("first_add_fav", true)))
    {
      BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            // Built with the current activity; any exception while creating or showing it is only
            // printed.
            FirstAddDialog dialog = new FirstAddDialog(ActivityHandler.getInstance().getCurrentActivity(), tipListener);
            dialog.show();
            StatManager.getInstance().stat("BWSCADR302");
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }

      });
      // The flag is committed right after the dialog is posted, not after it shows, so a dialog
      // that throws still counts as the first one.
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean("first_add_fav", false);
      editor.commit();
    }
    else
    {
      BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable()
      {
        @Override
        public void run()
        {
          // Success text plus a full-width comma, with a view button, shown for 2000 ms.
          ToastWidget toast = new ToastWidget(new StringBuilder().append(ResourceUtils.getString(R.string.fav_add_success)).append("\uff0c").toString(), ResourceUtils.getString(R.string.fav_view_button), 2000);
          toast.setButtonClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View view)
            {
              if (tipListener != null)
                tipListener.onViewFav();

              StatManager.getInstance().stat("BWSCADR4");
              // The startViewFav event is received by startViewFav below, which opens the
              // favorites page.
              EventEmiter.getDefault().emit(new EventMessage("startViewFav"));
              ToastWidget.hide();
            }
          });
          StatManager.getInstance().stat("BWSCADR3");
          toast.show();
        }
      });
    }
  }

  @Override
  public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response)
  {
    LogUtils.d("FavImpl", "task success");
    // A null return code is only logged; no listener is told anything.
    Integer returnCode = response.getReturnCode();

    if (returnCode == null)
    {
      LogUtils.d("FavImpl", "no rsp code");
      return;
    }

    LogUtils.d("FavImpl", "rspCode \uff1a " + returnCode);

    if (returnCode.intValue() == 0)
    {
      // Branch order matters: a holder with addListener wins over one with delListener, and only a
      // response with neither is checked for a GetFavRsp list payload.
      FavCallbackHolder holder = (FavCallbackHolder)request.getBindObject();
      LogUtils.d("FavImpl", "listeners \uff1a " + holder);
      Object rspObject = response.get("rsp");

      if ((holder != null) && (holder.addListener != null))
      {
        JSONObject result = new JSONObject();

        try
        {
          // The type is read from the first request parameter, cast to AddFavReq; a JSONException
          // only leaves "type" out of the result.
          result.put("type", ((AddFavReq)request.getRequestParams().get(0)).type);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }

        // Order: refresh the edit controller, show the tip, then notify the caller; after that the
        // local copy is rebuilt from the server.
        FavEditController.getInstance().notifyDataChanged();
        showAddSuccessTip(result, holder.tipListener);
        holder.addListener.onAddSuccess(result);

        try
        {
          // Clearing the table and resetting the counters before asking for the first 30 items
          // makes the server list fully replace the local rows.
          DbMaster.getUserDao(FavNewBeanDao.class).deleteAll();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }

        resetSyncState();
        FavRequestManager.getInstance().getFavoriteList(this.lastFavTime, 30, this);
      }
      else if ((holder != null) && (holder.delListener != null))
      {
        // Mirrors the add branch: toast, listener, refresh, then the same wipe and first-page
        // request.
        MttToaster.show(R.string.fav_delete_success, 0);
        StatManager.getInstance().stat("BWSCADR301");
        holder.delListener.onDelSuccess();
        FavEditController.getInstance().notifyDataChanged();

        try
        {
          DbMaster.getUserDao(FavNewBeanDao.class).deleteAll();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }

        resetSyncState();
        FavRequestManager.getInstance().getFavoriteList(this.lastFavTime, 30, this);
      }
      else if ((rspObject instanceof GetFavRsp))
      {
        LogUtils.d("FavImpl", "GetFavRsp:" + rspObject);
        // A list page from getFavoriteList; it carries no listeners, so it falls through to here.
        ArrayList<FavInfo> favInfos = ((GetFavRsp)rspObject).favList;
        this.totalCount = ((GetFavRsp)rspObject).totalCount;

        if (favInfos != null)
        {
          this.fetchedCount += favInfos.size();
          ArrayList beans = new ArrayList();

          for (FavInfo favInfo : favInfos)
          {
            // After the loop this holds the last item's time, which becomes the cursor for the
            // next page.
            this.lastFavTime = favInfo.time;
            FavNewBean bean = new FavNewBean();
            bean.favId = favInfo.favId;
            bean.iconUrl = favInfo.iconUrl;
            bean.url = favInfo.url;
            bean.title = favInfo.title;
            bean.source = favInfo.source;
            bean.time = favInfo.time;
            bean.type = favInfo.type;
            bean.extra = favInfo.extra;
            beans.add(bean);
          }

          try
          {
            // The whole page is inserted or replaced in one transaction; a failure is only
            // printed, and paging still continues.
            DbMaster.getUserDao(FavNewBeanDao.class).insertOrReplaceInTx(beans, false);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }

          // The page size is fixed on the first response to a quarter of the remaining items, but at least 30.
          if (pageSize < 0)
            pageSize = (int)(0.25D * (this.totalCount - this.fetchedCount));

          // Worked example: totalCount 100 with 30 fetched gives 0.25 × 70 = 17, raised here to
          // 30; totalCount 200 gives 0.25 × 170 = 42, which is kept.
          if (pageSize < 30)
            pageSize = 30;

          // Stops when every item is fetched or a page comes back empty, so a total the server
          // never delivers does not keep requesting.
          if ((this.fetchedCount < this.totalCount) && (favInfos.size() > 0))
            FavRequestManager.getInstance().getFavoriteList(this.lastFavTime, pageSize, this);
        }

      }

    }
    else
    {
      // A non-zero return code: add or delete callers are told it failed, and a list page is
      // dropped.
      FavCallbackHolder holder = (FavCallbackHolder)request.getBindObject();

      if ((holder != null) && (holder.addListener != null))
        holder.addListener.onAddFailed(new JSONObject());
      else if ((holder != null) && (holder.delListener != null))
        holder.delListener.onDelFailed();

    }
  }

  /**
   * Restarts the page cursor and counts; pageSize is static and stays as first computed.
   */
  private void resetSyncState()
  {
    this.lastFavTime = 0L;
    this.totalCount = 0;
    this.fetchedCount = 0;
  }

  @Override
  public void onWUPTaskFail(WUPRequestBase request)
  {
    LogUtils.d("FavImpl", "onWUPTaskFail");
    LogUtils.d("FavImpl", "request : " + request);

    // Transport failure; an exception from the cast or a listener is printed and not passed on.
    if (request != null)
      try
      {
        FavCallbackHolder holder = (FavCallbackHolder)request.getBindObject();

        if ((holder != null) && (holder.addListener != null))
          holder.addListener.onAddFailed(new JSONObject());
        else if ((holder != null) && (holder.delListener != null))
          holder.delListener.onDelFailed();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
  }

  public void enterEditMode()
  {
    // The check and the toolbar switch run on the main thread, but the statistic below is recorded
    // on every call, even when edit mode is already on.
    BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable()
    {
      @Override
      public void run()
      {
        if (FavImpl.this.editMode != true)
        {
          FavImpl.this.editMode = true;
          FavEditController.getInstance().editBar.showAltMode();
          FavEditController.getInstance().setToolbarVisibility(0);
        }
      }
    });
    StatManager.getInstance().stat("BWSCADR10");
  }

  public void updateSelection(final int selectedCount, final int totalItems)
  {
    BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable()
    {
      @Override
      public void run()
      {
        // Outside edit mode nothing changes; inside it, delete is enabled exactly when at least
        // one item is selected.
        if ((selectedCount <= 0) && (true == FavImpl.this.editMode))
        {
          FavImpl.this.hasSelection = false;
          FavEditController.getInstance().setDeleteEnabled(FavImpl.this.hasSelection);
        }
        else if ((selectedCount > 0) && (true == FavImpl.this.editMode))
        {
          FavImpl.this.hasSelection = true;
          FavEditController.getInstance().setDeleteEnabled(FavImpl.this.hasSelection);
        }

        // Equal counts mean all selected, so 0 of 0 items also sets allSelected and the left hint.
        if ((selectedCount == totalItems) && (true == FavImpl.this.editMode))
        {
          FavImpl.this.allSelected = true;
          FavEditController.getInstance().editBar.setLeftHint();
        }
        else if ((selectedCount < totalItems) && (true == FavImpl.this.editMode))
        {
          FavImpl.this.allSelected = false;
          FavEditController.getInstance().editBar.resetLeftText();
        }
      }
    });
  }

  @EventReceiver(eventName="startViewFav", createMethod=CreateMethod.GET)
  public void startViewFav(EventMessage message)
  {
    // Opens the favorites page URL, which FavNewPageExt serves, in a new window.
    new WindowRequest("qb://favnew").setNewWindow(true).load();
  }

  @Override
  public void checkFavorite(final String url, final int type, final ValueCallback<Integer> callback)
  {
    // Runs on the database executor and calls back on that thread: 1 when any row has this URL, 0
    // for none or a null result, -1 when the query throws.
    BrowserExecutorSupplier.postForDbTasks(new BrowserExecutorSupplier.BackgroundRunable()
    {
      @Override
      public void doRun()
      {
        try
        {
          List favList = DbMaster.getUserDao(FavNewBeanDao.class).queryBuilder().where(FavNewBeanDao.Properties.Url.eq(url), new QueryCondition[0]).list();

          if ((favList != null) && (favList.size() > 0))
            callback.onReceiveValue(Integer.valueOf(1));
          else
            callback.onReceiveValue(Integer.valueOf(0));
        }
        catch (Exception e)
        {
          e.printStackTrace();
          callback.onReceiveValue(Integer.valueOf(-1));
        }
      }
    });
  }

  /**
   * Same reset, wipe and first-page request as after an add or delete, but the table is cleared on
   * the caller's thread.
   */
  public void refreshFavorites()
  {
    resetSyncState();

    try
    {
      DbMaster.getUserDao(FavNewBeanDao.class).deleteAll();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    FavRequestManager.getInstance().getFavoriteList(this.lastFavTime, 30, this);
  }

  @Override
  public void onClick(View view)
  {
    // View ids, going by the log text: 2 is edit, 1 toggles select-all, 4 deletes, 3 finishes.
    switch (view.getId())
    {
    case 2:
      LogUtils.d("FavImpl", "edit button clicked");
      FavEditController.getInstance().sendCommand("uiRequestEditMode");
      break;
    case 1:
      // Outside edit mode neither select-all nor cancel is sent.
      if ((false == this.allSelected) && (true == this.editMode))
      {
        LogUtils.d("FavImpl", "selectAll button clicked");
        FavEditController.getInstance().sendCommand("selectAll");
        StatManager.getInstance().stat("BWSCADR14");
      }
      else
      {
        if ((true != this.allSelected) || (true != this.editMode))
          break;
        LogUtils.d("FavImpl", "cancleSelectAll button clicked");
        FavEditController.getInstance().sendCommand("cancleSelectAll");
      }

      break;
    case 4:
      LogUtils.d("FavImpl", "delete button clicked");

      // Delete needs a selection and network; offline shows a toast and leaves edit mode on.
      if (this.hasSelection)
      {
        if (!Apn.isNetworkAvailable())
        {
          MttToaster.show(R.string.network_unavailable, 2000);
          return;
        }

        // The delete command goes out before finish; visibility 8 is View.GONE, hiding the
        // toolbar.
        FavEditController.getInstance().sendCommand("delete");
        this.allSelected = false;
        this.editMode = false;
        FavEditController.getInstance().sendCommand("finish");
        FavEditController.getInstance().setToolbarVisibility(8);
        FavEditController.getInstance().editBar.showDefaultMode();
        StatManager.getInstance().stat("BWSCADR13");
      }

      break;
    case 3:
      LogUtils.d("FavImpl", "finish button clicked");
      // Leaves edit mode the same way as exitEditMode, adding a statistic.
      this.allSelected = false;
      this.editMode = false;
      FavEditController.getInstance().sendCommand("finish");
      FavEditController.getInstance().setToolbarVisibility(8);
      FavEditController.getInstance().editBar.showDefaultMode();
      StatManager.getInstance().stat("BWSCADR12");
      break;
    default:
      break;
    }
  }

  /**
   * Returns true only when edit mode was on and has now been left; false means nothing changed.
   */
  public boolean exitEditMode()
  {
    if (true == this.editMode)
    {
      this.editMode = false;
      this.allSelected = false;
      FavEditController.getInstance().sendCommand("finish");
      FavEditController.getInstance().setToolbarVisibility(8);
      FavEditController.getInstance().editBar.showDefaultMode();
      return true;
    }

    return false;
  }

  /**
   * The network check happens now, but the edit-mode check and exit run later on the main thread.
   */
  public void exitEditModeIfOffline()
  {
    if (!Apn.isNetworkAvailable())
      BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable()
      {
        @Override
        public void run()
        {
          if (true == FavImpl.this.editMode)
          {
            FavImpl.this.editMode = false;
            FavImpl.this.allSelected = false;
            FavEditController.getInstance().sendCommand("finish");
            FavEditController.getInstance().setToolbarVisibility(8);
            FavEditController.getInstance().editBar.showDefaultMode();
          }
        }
      });
  }
}
