/*
 * Acts as the static entry point of the SDK and keeps all of its state in static fields. init
 * stores the game and attribution ids and sets up the floating ball. login runs a version check,
 * shows a login web page, then keeps polling the server on a Handler to keep the session alive and
 * to refresh the floating-ball menu configuration. Purchases create a server transaction and then
 * either open a confirmation web page or, when the server answers with status "Rewarded", play a
 * rewarded ad and confirm the transaction once the reward is earned. Web pages report back through
 * ResultListener callbacks passed to WebViewActivity as intent extras.
 */
package com.bravivio.androidsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.Gson;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.CreateTransactionResult;
import com.bravivio.androidsdk.dataclasses.GetSdkConfigsResult;
import com.bravivio.androidsdk.dataclasses.KeepOnlineStatusResult;
import com.bravivio.androidsdk.dataclasses.PaymentItem;
import com.bravivio.androidsdk.dataclasses.PurchaseRequest;
import com.bravivio.androidsdk.dataclasses.PurchaseResult;
import com.bravivio.androidsdk.dataclasses.Session;
import com.bravivio.androidsdk.dataclasses.TransactionStatus;
import com.bravivio.androidsdk.dataclasses.VersionCheckResult;
import com.bravivio.androidsdk.floatballwidget.FloatBallManager;
import com.bravivio.androidsdk.floatballwidget.floatball.FloatBallCfg;
import com.bravivio.androidsdk.floatballwidget.menu.FloatMenu;
import com.bravivio.androidsdk.floatballwidget.menu.MenuLayout;
import com.bravivio.androidsdk.floatballwidget.utils.DensityUtil;
import com.bravivio.androidsdk.floatballwidget.utils.SPUtils;
import com.bravivio.androidsdk.networking.JGGPath;
import com.bravivio.androidsdk.networking.results.JGGError;
import com.bravivio.androidsdk.networking.tasks.ConfirmRewardTransactionTask;
import com.bravivio.androidsdk.networking.tasks.CreateTransactionTask;
import com.bravivio.androidsdk.networking.tasks.CreateTransactionTaskZ;
import com.bravivio.androidsdk.networking.tasks.GetSdkConfigsTask;
import com.bravivio.androidsdk.networking.tasks.KeepOnlineStatusTask;
import com.bravivio.androidsdk.networking.tasks.VerifyPurchaseTask;
import com.bravivio.androidsdk.networking.tasks.VersionCheckTask;
import com.bravivio.androidsdk.storage.SessionStorage;

public class JGGSDK  {
  private static final String VERSION = "1.1.3";

  /**
   * Guards both init overloads: a second call only logs an error and returns, leaving every field
   * as the first call set it.
   */
  private static boolean initialized = false;
  public static Context mApplicationContext;
  public static String attributionId;
  public static String gameId;
  /**
   * Ad unit id used each time loadRewardedAd creates a new RewardedAd.
   */
  private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";

  private static RewardedAd rewardedAd ;
  private static ResultListener<Session> sessionResultListener;
  private static Context cachedContext;
  private static final String TAG = "JGGSDK";
  private static String _accessToken;
  /**
   * Interval between keep-online checks: 280000 ms is 280 seconds, or 4 minutes 40 seconds.
   */
  private static long delayMillis = 280000;
  /**
   * Delay before the next config poll; starts at 30 s and is replaced after each successful fetch
   * by chatSleep seconds times 1000, so chatSleep 15 gives 15000 ms.
   */
  private static long configDelayMillis = 30000;
  /**
   * The no-argument Handler binds to the Looper of the thread that first loads this class, so
   * every posted runnable runs on that thread, and that thread must have a Looper.
   */
  private static Handler timePostHandler = new Handler();
  private static Activity mActivity;
  /**
   * 1 routes the support menu item to showCustomerSupport and any other value to
   * showCustomerSupport2; each config result overwrites it.
   */
  private static int customerType=1;

  /**
   * Sends the stored access token to the server. It posts itself again after delayMillis on
   * success and on any non-401 error, so each cycle leaves one pending post. A 401 removes pending
   * posts and ends the whole process with System.exit(0).
   */
  private static Runnable checkATRunnable= new Runnable() {
    @Override
    public void run() {
      Log.e("JGGSDK", "提交服务器，查询accesstoken是否存在，存在，保持登录状态，不保存，直接退出");
      //每隔一段时间要提交的任务
      ResultListener<KeepOnlineStatusResult> onSuccess = new ResultListener<KeepOnlineStatusResult>() {
        @Override
        public void callback(KeepOnlineStatusResult kOSRes) {
          Log.d(TAG, kOSRes.debugString());
          timePostHandler.postDelayed(checkATRunnable, delayMillis);
        }
      };
      ResultListener<JGGError> onError = new ResultListener<JGGError>() {
        @Override
        public void callback(JGGError err) {
          if(err.statusCode==401)
          {
            Log.d(TAG, err.debugString());
            timePostHandler.removeCallbacks(checkATRunnable);
            System.exit(0);
          }
          else {
            timePostHandler.postDelayed(checkATRunnable, delayMillis);
          }
        }
      };
      // _accessToken is set in the login page callback, which is also the only place that first
      // schedules this runnable.
      keepOnlineStatus(_accessToken,onSuccess,onError);
    }
  };
  /**
   * Delegates to getConfig, which schedules this runnable again itself.
   */
  private static Runnable configRunnable= new Runnable() {
    @Override
    public void run() {
      getConfig();
    }
  };
  /**
   * Fetches SDK configs with the stored token and applies them to the float ball. It stores the
   * links, rebinds the click listener, then reposts configRunnable after configDelayMillis. Errors
   * also repost. A null result returns before any repost, so no further config poll is scheduled
   * from that call.
   */
  private static void getConfig() {
    ResultListener<GetSdkConfigsResult> onSuccess = new ResultListener<GetSdkConfigsResult>() {
      @Override
      public void callback(GetSdkConfigsResult result) {
        if(result == null)
          return;
        if(result.showSdkBtn.android)
        {
          FloatBallManager.getInstance().show();
        }else
        {
          FloatBallManager.getInstance().hide();

        }

        //聊天、公告是否显示
        int []isShow = result.isShow;
        FloatBallManager.getInstance().setChatItemVisibility(result.chatMessage >= 0);

        // isShow slots follow the per-item setters below: 0 support, 1 account, 2 credit, 3 chat,
        // 4 apk, 5 notice. Reading slots 3 and 5 needs at least six entries.
        isChatItemShow = isShow[3]==1;
        if(result.chatMessage>0 && isChatItemShow){
          FloatBallManager.getInstance().setChatItemRedDot(true);
          // Unread flags are persisted in SPUtils so the click handler can later check whether the
          // other item still has unread content.
          SPUtils.put(mActivity.getApplicationContext(),MenuLayout.SP_IS_SHOW_CHAT_RED,true);
        }

        isNoticeItemShow = isShow[5]==1;
        if(result.noticeMessage>0 && isNoticeItemShow){
          FloatBallManager.getInstance().setNoticeItemRedDot(true);
          SPUtils.put(mActivity.getApplicationContext(),MenuLayout.SP_IS_SHOW_NOTICE_RED,true);
        }
        if(isShow.length>6) {//全部显示/隐藏
          FloatBallManager.getInstance().setSupportItemVisibility(isShow[0] == 1);
          FloatBallManager.getInstance().setAccountItemVisibility(isShow[1] == 1);
          FloatBallManager.getInstance().setCreditItemVisibility(isShow[2] == 1);
          FloatBallManager.getInstance().setChatItemVisibility(isShow[3] == 1);
          FloatBallManager.getInstance().setAPKItemVisibility(isShow[4] == 1);
          FloatBallManager.getInstance().setNoticeItemVisibility(isShow[5] == 1);
        }
        //定义轮询时间，秒
        configDelayMillis = result.chatSleep * 1000;
        //设置客服类型
        customerType = result.customerService.customerType;
        //o~~~~o~~~~ 如果消息盒子显示消息，颜色变成红色~~~~o~~~~
        FloatBallManager.getInstance()
                .showRedPoint((result.chatMessage > 0 && isChatItemShow) || (result.noticeMessage>0 && isNoticeItemShow) );


        //聊天链接
        chatUrl = result.chatLinks.url;
        // These link fields stay null until the first successful fetch, and
        // openLinkInApp/openLinkOutApp return without doing anything on an empty url.
        chatOpenInApp = result.chatLinks.inApp;
        //下载APP链接
        downloadUrl = result.apkDownload.url;
        downloadOpenInApp = result.apkDownload.inApp;
        //客服链接
        customerServiceInApp = result.customerService.inApp;
        //公告链接
        noticeUrl = result.noticeLinks.url;
        noticeInApp = result.noticeLinks.inApp;
        //配置点击事件
        setFloatBallItemClick();

        timePostHandler.postDelayed(configRunnable, configDelayMillis);
      }
    };
    ResultListener<JGGError> onError = new ResultListener<JGGError>() {
      @Override
      public void callback(JGGError err) {
        timePostHandler.postDelayed(configRunnable, configDelayMillis);
      }
    };
    getSdkConfigs(_accessToken,onSuccess,onError);
  }
  private static boolean chatOpenInApp;
  private static String chatUrl;
  private static boolean noticeInApp;
  private static String noticeUrl;
  private static boolean downloadOpenInApp;
  private static String downloadUrl;
  private static boolean customerServiceInApp;
  private static boolean isChatItemShow;
  private static boolean isNoticeItemShow;


  /**
   * Maps each menu item type to its action; types not listed in the switch do nothing.
   */
  private static void setFloatBallItemClick() {
    FloatBallManager.getInstance().setOnFloatBallClickListener(new FloatBallManager.OnFloatBallItemClickListener() {
      @Override
      public void onClick(View view, int itemType) {

        switch (itemType) {
          case FloatMenu.MENU_SUPPORT://客服
            // customerType comes from the last config result; it defaults to 1 before the first
            // fetch.
            if(customerType==1){
              showCustomerSupport(mActivity);
            }else{
              showCustomerSupport2(mActivity);
            }
            break;
          case FloatMenu.MENU_CHAT://聊天
            if(chatOpenInApp) {
              openLinkInApp(chatUrl);
            }
            else {
              openLinkOutApp(chatUrl);
            }
            //如果公告没有未读红点，去掉悬浮球红点
            FloatBallManager.getInstance().setChatItemRedDot(false);
            // The ball dot is cleared only when the notice item is hidden or no unread notice flag
            // is stored. If a notice is shown and still unread, the ball stays red after the chat
            // is opened.
            if(!isNoticeItemShow || ! (boolean) SPUtils.get(mActivity.getApplicationContext(),MenuLayout.SP_IS_SHOW_NOTICE_RED,false))
              FloatBallManager.getInstance().showRedPoint( false);
            break;
          case FloatMenu.MENU_CREDIT://充值
            // Builds a fixed one-item request and sends it through makeCredit with isSdkCallback
            // false. The results go to empty listeners, so nothing is reported back to the caller.
            PurchaseRequest req = new PurchaseRequest();
            req.callbackUrl = "https://callback.example/dev/jgg/dummyPurchaseCallback";
            PaymentItem item = new PaymentItem("CHEAP_STONE","50 JGG Item",0,1,"https://via.placeholder.com/420x320/ff7f7f/333333?text=Cheap Stone","Very cheap piece of stone");
            req.products.add(item);
            makeCredit(req, new ResultListener<PurchaseResult>() {
                    @Override
                    public void callback(PurchaseResult purchaseResult) {
                    }
                  }, new ResultListener<JGGError>() {
                    @Override
                    public void callback(JGGError jggError) {
                    }
                  },
                mActivity,false
            );
            break;
          // Same request as the credit item, but true selects the SDK callback page and adds a
          // return button to the url.
          case FloatMenu.MENU_ACCOUNT://充值，带返回按钮
            PurchaseRequest req2 = new PurchaseRequest();
            req2.callbackUrl = "https://callback.example/dev/jgg/dummyPurchaseCallback";
            PaymentItem item2 = new PaymentItem("CHEAP_STONE","50 JGG Item",0,1,"https://via.placeholder.com/420x320/ff7f7f/333333?text=Cheap Stone","Very cheap piece of stone");
            req2.products.add(item2);
            makeCredit(req2, new ResultListener<PurchaseResult>() {
                      @Override
                      public void callback(PurchaseResult purchaseResult) {
                      }
                    }, new ResultListener<JGGError>() {
                      @Override
                      public void callback(JGGError jggError) {
                      }
                    },
                    mActivity,true
            );
            break;
          case FloatMenu.MENU_NOTICE://公告
            if(noticeInApp) {
              openLinkInApp(noticeUrl);
            }
            else {
              openLinkOutApp(noticeUrl);
            }
            //如果聊天没有未读红点，去掉悬浮球红点
            FloatBallManager.getInstance().setNoticeItemRedDot(false);
            // Mirror of the chat case: the ball dot stays only if the chat item is shown and its
            // unread flag is still stored.
            if(!isChatItemShow || !(boolean) SPUtils.get(mActivity.getApplicationContext(),MenuLayout.SP_IS_SHOW_CHAT_RED,false))
              FloatBallManager.getInstance().showRedPoint( false);
            break;
          case FloatMenu.MENU_APK://下载APP
            if(downloadOpenInApp) {
              openLinkInApp(downloadUrl);
            }
            else {
              openLinkOutApp(downloadUrl);
            }
            break;
        }
      }
    } );
  }

  /**
   * Clears rewardCompleted on every call, including early returns. A new ad is created and loaded
   * only when no load is running and no loaded ad is held. A successful load shows the ad at once
   * if a purchase is waiting on it. A failed load with a waiting purchase clears the wait flag and
   * the id, then reports the error code to the purchase error listener.
   */
  private static void loadRewardedAd() {
    rewardCompleted=false;
    if (rewardLoading|| (rewardedAd!=null && rewardedAd.isLoaded())) return;
    rewardLoading=true;

    // adContext comes from the second init overload or from the latest makePurchase/makeCredit
    // call.
    rewardedAd = new RewardedAd(adContext,
            AD_UNIT_ID);
    rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
      @Override
      public void onRewardedAdLoaded() {
        if(showRewardVideo) showRewardedVideo();
        rewardLoading = false;
      }
      @Override
      public void onRewardedAdFailedToLoad(int errorCode) {
        rewardLoading = false;
        if (showRewardVideo) {
          showRewardVideo = false;
          rewardTransactionId = "";
          purchaseResultListenerOnError.callback(new JGGError(errorCode, "rewarded ad failed to load"));
        }
      }
    });
  }

  /**
   * The leading loadRewardedAd call resets rewardCompleted. If no ad is loaded, it also starts a
   * load whose callback calls back here because showRewardVideo is still true. The ad is shown
   * only when it is already loaded.
   */
  private static void showRewardedVideo() {
    loadRewardedAd(); // load video

    // Show video
    if (rewardedAd.isLoaded()) {
      rewardLoading = false;
      // Clearing the wait flag here keeps a later load callback from showing a second ad for the
      // same purchase.
      showRewardVideo = false;
      RewardedAdCallback adCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
          // Ad opened.
        }

        @Override
        public void onRewardedAdClosed() {

          // onUserEarnedReward must have fired for the transaction to be confirmed with the stored
          // token and id. Otherwise the success listener gets success false with message 'user
          // cancelled', parsed by Gson's lenient reader, which accepts the = separators and single
          // quotes.
          if (rewardCompleted) {
            new ConfirmRewardTransactionTask(rewardAccessToken,rewardTransactionId,purchaseResultListener,purchaseResultListenerOnError).execute();
          }
          else{
            PurchaseResult result = new Gson().fromJson("{ "
                    +"success = false "
                    +", transactionId = 'null' "
                    +", status = 'null' "
                    +", message = 'user cancelled'"
                    +"}", PurchaseResult.class);
            // The listener is copied and the field nulled before the call, so a new purchase
            // started inside the callback keeps its own listener.
            ResultListener<PurchaseResult> tmpListener =purchaseResultListener;
            purchaseResultListener=null;
            purchaseContext = null;
            tmpListener.callback(result);
          }

          // Clearing the id releases the purchase throttle, and the reload prepares an ad for the
          // next rewarded purchase.
          rewardTransactionId="";
          rewardLoading = false;
          loadRewardedAd();
        }

        @Override
        public void onUserEarnedReward(RewardItem item) {
          rewardCompleted = true;
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
          rewardTransactionId = "";
          // Only the id is cleared here, not rewardLoading or the preload, and the success
          // listener stays set.
          purchaseResultListenerOnError.callback(new JGGError(errorCode, "rewarded ad failed to show"));
        }
      };
      // adContext must be an Activity at this point, or the cast throws ClassCastException.
      rewardedAd.show((Activity) adContext, adCallback);
    }

  }




  /**
   * Shared by makePurchase, makeCredit and the ad callbacks, so only one purchase flow is tracked
   * at a time and a newer call overwrites the listeners of an older one.
   */
  static ResultListener<PurchaseResult> purchaseResultListener;
  static ResultListener<JGGError> purchaseResultListenerOnError;
  private static Context purchaseContext;


  /**
   * Holds the server transaction id while a rewarded flow is pending; the purchase throttle tests
   * it against the "" literal that every reset assigns.
   */
  private static String rewardTransactionId = "";
  private static String rewardAccessToken = "";
  /**
   * Set only by onUserEarnedReward and read when the ad closes, to choose between confirming and
   * reporting a cancel.
   */
  private static Boolean rewardCompleted = false;

  private static Boolean showRewardVideo = false;

  /**
   * Without an ad context nothing is preloaded; adContext stays unset until the first purchase
   * call.
   */
  public static void init(String gameId_, String attributionId_, Environment env, Activity activity) {
    if (initialized) {
      Log.e(TAG, "The SDK should not be initialized twice!");
      return;
    }
    attributionId = attributionId_;
    gameId = gameId_;
    JGGPath.setEnvironment(env);
    initialized = true;
    mActivity = activity;

    // initFloatBall clears all SPUtils data, including stored unread flags.
    initFloatBall(activity,false,false);
  }

  private static Context adContext;
  private static Context creditContext;
  /**
   * Starts 10 s in the past, so the first purchase passes the throttle: 10000 is not under 1000,
   * the id is "", and the whole condition is false.
   */
  private static     long   clickTimer = System.currentTimeMillis()-10000;
  private static     Boolean   rewardLoading = false;
  private static     Boolean   issdkcallback = false;
  /**
   * Stores the ad context and starts preloading a rewarded ad before marking the SDK initialized.
   */
  public static void init(String gameId_, String attributionId_, Environment env,Activity activity, Context context) {
    if (initialized) {
      Log.e(TAG, "The SDK should not be initialized twice!");
      return;
    }
    attributionId = attributionId_;
    gameId = gameId_;
    JGGPath.setEnvironment(env);
    adContext = context;
    mActivity = activity;
    loadRewardedAd();
    initialized = true;


    initFloatBall(activity,false,false);
  }

  public static void login(ResultListener<Session> onSuccess, ResultListener<JGGError> onError, final Context context) {
    sessionResultListener = onSuccess;
    cachedContext = context;
    mApplicationContext = context.getApplicationContext();

    // Pending polls are removed so a repeated login does not add a second keep-online or config
    // chain.
    timePostHandler.removeCallbacks(checkATRunnable);
    timePostHandler.removeCallbacks(configRunnable);
    ResultListener<VersionCheckResult> onVersionChecked = new ResultListener<VersionCheckResult>() {
      @Override
      public void callback(VersionCheckResult verRes) {
        Log.d(TAG, verRes.debugString());
        // When an update is required, the update url opens externally and cachedContext is
        // finished, which requires it to be an Activity; the login page is not shown.
        if(verRes.requireUpdate)
        {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(verRes.updateUrl));
          cachedContext.startActivity(intent);
          ((Activity)cachedContext).finish();
        }
        else
        {
          Intent intent = new Intent(cachedContext, WebViewActivity.class);

          Session session = SessionStorage.getSession(cachedContext);
          // Example: gameId g1 and attributionId a1 give loginPage()/?gameId=g1&attributionId=a1,
          // with &accessToken= appended when a session is stored.
          String url = JGGPath.loginPage() + String.format("/?%s=%s&%s=%s",
                  "gameId",gameId,"attributionId",attributionId);
          if (session != null){
            url += "&accessToken=" + session.accessToken;
          }
          intent.putExtra("uri", url);

          // WebViewActivity calls this with a JSON session. Its token feeds both polls, config is
          // fetched at once, and the session is persisted. The login listener is called once and
          // then cleared.
          intent.putExtra("callback", new ResultListener<String>() {
            @Override
            public void callback(String data) {
              Session session2 = new Gson().fromJson(data, Session.class);
              _accessToken=session2.accessToken;
              getConfig();
              timePostHandler.postDelayed(checkATRunnable, delayMillis);
              timePostHandler.postDelayed(configRunnable, configDelayMillis);
              SessionStorage.putSession(session2,mApplicationContext);
              if(sessionResultListener!=null) {
                sessionResultListener.callback(session2);
              }
              sessionResultListener = null;
              cachedContext=null;
            }
          });
          cachedContext.startActivity(intent);

        }
      }
    };
    // A failed version check goes to onError, and the login page is never opened.
    JGGSDK.checkVersion(cachedContext, onVersionChecked, onError);
  }

  public static void makePurchase(PurchaseRequest request,
                                  ResultListener<PurchaseResult> onSuccess,
                                  ResultListener<JGGError> onError,
                                  Context context) {
      // Calls are dropped within 1 s of the previous one, or while a reward id is pending, but
      // only during the first 20 s. Example: 500 ms later, dropped; 5 s later with a pending id,
      // dropped; 25 s later, always accepted.
      if((System.currentTimeMillis()-clickTimer<1000 || rewardTransactionId !="") && System.currentTimeMillis()-clickTimer<20000) return;
    clickTimer = System.currentTimeMillis();
    purchaseResultListener = onSuccess;
    purchaseResultListenerOnError  = onError;
    purchaseContext = context;
    // The ad is shown on the purchasing context, replacing any context given at init.
    adContext = context;
    Session parsedSession = SessionStorage.getSession(context);
    // With no stored session an empty token is sent, and the confirmation url then carries no
    // accessToken parameter.
    String accessToken = parsedSession == null ? "":parsedSession.accessToken;
    new CreateTransactionTask(accessToken, request, new ResultListener<CreateTransactionResult>() {
      @Override
      public void callback(CreateTransactionResult createTransResult) {
        // Kept for ConfirmRewardTransactionTask, which runs later when the ad closes.
        rewardAccessToken=accessToken;
        Log.d(TAG, createTransResult.debugString());
        if(createTransResult.status!=null && createTransResult.status.equals("Rewarded")){
          showRewardVideo=true;
          rewardTransactionId=createTransResult.transactionId;
          showRewardedVideo();
        }
        else {
          Intent intent = new Intent(purchaseContext, WebViewActivity.class);
          String url = JGGPath.purchaseConfirmPage() + String.format("/?%s=%s&%s=%s",
                  "gameId",gameId,"attributionId",attributionId);
          if (accessToken != null && !accessToken.isEmpty()) {
            url += "&accessToken=" + accessToken;
          }
          url += "&transactionId=" + createTransResult.transactionId;
          intent.putExtra("uri", url);

          intent.putExtra("callback", new ResultListener<String>() {
            @Override
            public void callback(String data) {
              PurchaseResult result = new Gson().fromJson(data, PurchaseResult.class);
              // Same copy-then-null order as the ad cancel path, so the listener fires once per
              // purchase.
              ResultListener<PurchaseResult> tmpListener =purchaseResultListener;
              purchaseResultListener=null;
              purchaseContext = null;
              tmpListener.callback(result);
            }
          });
          purchaseContext.startActivity(intent);
        }
      }
    }, onError).execute();
  }
  /**
   * Same flow as makePurchase, but with CreateTransactionTaskZ and its own context field.
   * isSdkCallback true switches to the SDK callback page and appends showReturnBtn=1. Example:
   * sdkcallbackPage()/?gameId=g1&attributionId=a1&accessToken=t&transactionId=x&showReturnBtn=1.
   */
  private static void makeCredit(PurchaseRequest request,
                                 ResultListener<PurchaseResult> onSuccess,
                                 ResultListener<JGGError> onError,
                                 Context context,Boolean isSdkCallback) {
    if((System.currentTimeMillis()-clickTimer<1000 || rewardTransactionId !="") && System.currentTimeMillis()-clickTimer<20000) return;
    clickTimer = System.currentTimeMillis();
    purchaseResultListener = onSuccess;
    purchaseResultListenerOnError  = onError;
    creditContext = context;
    issdkcallback = isSdkCallback;
    adContext = context;
    Session parsedSession = SessionStorage.getSession(context);
    String accessToken = parsedSession == null ? "":parsedSession.accessToken;
    new CreateTransactionTaskZ(accessToken, request, new ResultListener<CreateTransactionResult>() {
      @Override
      public void callback(CreateTransactionResult createTransResult) {
        rewardAccessToken=accessToken;
        Log.d(TAG, createTransResult.debugString());
        if(createTransResult.status!=null && createTransResult.status.equals("Rewarded")){
          showRewardVideo=true;
          rewardTransactionId=createTransResult.transactionId;
          showRewardedVideo();
        }
        else {
          Intent intent = new Intent(creditContext, WebViewActivity.class);
          String url = JGGPath.purchaseConfirmPage() ;
          // issdkcallback is static and read only when the transaction result arrives, so a later
          // makeCredit call that passes the throttle can change it before then.
          if(issdkcallback ){
            url = JGGPath.sdkcallbackPage();
          }

          url += String.format("/?%s=%s&%s=%s","gameId",gameId,"attributionId",attributionId);


          if (accessToken != null && !accessToken.isEmpty()) {
            url += "&accessToken=" + accessToken;
          }
          url += "&transactionId=" + createTransResult.transactionId;


          if(issdkcallback )
          {
            url += "&showReturnBtn=1";
          }

          intent.putExtra("uri", url);

          intent.putExtra("callback", new ResultListener<String>() {
            @Override
            public void callback(String data) {
              PurchaseResult result = new Gson().fromJson(data, PurchaseResult.class);
              ResultListener<PurchaseResult> tmpListener =purchaseResultListener;
              purchaseResultListener=null;
              creditContext = null;
              tmpListener.callback(result);
            }
          });
          creditContext.startActivity(intent);
        }
      }
    }, onError).execute();
  }


  public static void verifyPurchase(String transactionId,
                                    ResultListener<TransactionStatus> onSuccess,
                                    ResultListener<JGGError> onError) {
    new VerifyPurchaseTask(transactionId, onSuccess, onError).execute();
  }

  /**
   * Stops both polls and deletes the stored session and all SPUtils data; the float ball itself is
   * left as it is.
   */
  public static void logout( Context context) {
    timePostHandler.removeCallbacks(checkATRunnable);
    timePostHandler.removeCallbacks(configRunnable);
    SessionStorage.deleteSession(context);
    SPUtils.clear(context);
  }

  public static void checkVersion(Context context,
                                  ResultListener<VersionCheckResult> onSuccess,
                                  ResultListener<JGGError> onError) {
    new VersionCheckTask(context, onSuccess, onError).execute();
  }

  //向服务器保持在线状态
  public static void keepOnlineStatus(String accessToken, ResultListener<KeepOnlineStatusResult> onSuccess,
                                          ResultListener<JGGError> onError)
  {
    new KeepOnlineStatusTask(accessToken, onSuccess, onError).execute();
  }
  public static void getSdkConfigs(String accessToken, ResultListener<GetSdkConfigsResult> onSuccess, ResultListener<JGGError> onError) {
    new GetSdkConfigsTask(accessToken, onSuccess, onError).execute();
  }
  /**
   * Builds customerSupportPage()/?gameId=... plus the stored token. customerServiceInApp, from the
   * last config, picks WebViewActivity or an external view; either way the intent starts from the
   * given context.
   */
  public static void showCustomerSupport(Context context) {
    String url = JGGPath.customerSupportPage();
    Session parsedSession = SessionStorage.getSession(context);
    url +=  String.format("/?%s=%s","gameId",gameId);
    if (parsedSession != null) {
      url += "&accessToken=" + parsedSession.accessToken;
    }
    Intent intent;
    if(customerServiceInApp) {
      intent = new Intent(mActivity, WebViewActivity.class);
      intent.putExtra("uri", url);
    }
    else
    {
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
    context.startActivity(intent);
  }
  /**
   * Same as showCustomerSupport but on customerSupportPage2; the menu picks it when customerType
   * is not 1.
   */
  public static void showCustomerSupport2(Context context) {
    String url = JGGPath.customerSupportPage2();
    Session parsedSession = SessionStorage.getSession(context);
    url +=  String.format("/?%s=%s","gameId",gameId);
    if (parsedSession != null) {
      url += "&accessToken=" + parsedSession.accessToken;
    }
    Intent intent;
    if(customerServiceInApp) {
      intent = new Intent(mActivity, WebViewActivity.class);
      intent.putExtra("uri", url);
    }
    else
    {
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
    context.startActivity(intent);
  }

  /**
   * A 50 dp edge is converted to pixels for the current density, and the ball is anchored
   * left-center.
   */
  public static void initFloatBall(Activity activity,boolean isShowRed,boolean isShowChat) {
    SPUtils.clear(activity);
    //o~~~~o~~~~ 获取屏幕边缘距离 ~~~~o~~~~
    int edge = DensityUtil.dip2px(activity, 50);
    FloatBallCfg ballCfg = new FloatBallCfg(edge, isShowRed, isShowChat, FloatBallCfg.Gravity.LEFT_CENTER);
    FloatBallManager.getInstance().init(activity, ballCfg);
  }

  /**
   * 在应用内打开
   */
  private static void openLinkInApp(String url) {
    // Returns without doing anything before init sets mActivity or when the url is null or empty.
    if (mActivity == null || TextUtils.isEmpty(url)) return;

    Intent intent = new Intent(mActivity, WebViewActivity.class);
    intent.putExtra("uri", url);
    Log.d(TAG, url);
    mActivity.startActivity(intent);
  }

  /**
   * 在外部APP中打开
   */
  private static void openLinkOutApp(String url) {
    if (mActivity == null || TextUtils.isEmpty(url)) return;
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    mActivity.startActivity(intent);
  }
  public static boolean isShowFloatBall(){

    return FloatBallManager.getInstance().isShow();
  }
  /**
   * The next successful config poll sets visibility again from showSdkBtn.android, overriding this
   * call.
   */
  public static void showFloatBall()
  {
    FloatBallManager.getInstance().show();
  }
  public static void showFloatBallFromAttach()
  {
    FloatBallManager.getInstance().showFromAttach();
  }

  public static void hideFloatBall()
  {
    FloatBallManager.getInstance().hide();
  }
  public static void hideFloatBallFromAttach()
  {
    FloatBallManager.getInstance().hideFromAttach(true);
  }
  public static void showRedPointFloatBall(boolean  isShow){
    FloatBallManager.getInstance().showRedPoint(isShow);

  }
  /**
   * A later config poll resets chat visibility from chatMessage and isShow.
   */
  public static void setChatItemVisibility(boolean visib) {
    FloatBallManager.getInstance().setChatItemVisibility(visib);
  }

  private static void toast(Context context, String text) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
  }

  /**
   * Returns the fixed VERSION string of this class.
   */
  public static String getVersionCode() {
    return VERSION;
  }


}
