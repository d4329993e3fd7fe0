/*
 * Holds the SDK's process-wide state in static fields. initialize reads the app id, environment,
 * main activity name and OAuth consumer key and secret from the application meta-data. Getters
 * that need this state throw SelravanSdkNotInitializedException until it is set.
 * initializeEndpoints then fetches the remote maintenance and version config, or
 * initializeEndpointsAndUserForUnityRecovery fills defaults without a network call.
 * getBasicSecurityToken and callAutoLoginApiIfNeeded call the mobile API and cache the token and
 * the auto-login result.
 */
package com.selravan.game.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selravan.game.sdk.auth.LoginResponse;
import com.selravan.game.sdk.auth.SelravanUserInfo;
import com.selravan.game.sdk.exception.SelravanSdkInitializationException;
import com.selravan.game.sdk.exception.SelravanSdkNotInitializedException;
import com.selravan.game.sdk.mobileapi.MobileApiConfigGetRequest;
import com.selravan.game.sdk.mobileapi.MobileApiConfigGetResponse;
import com.selravan.game.sdk.mobileapi.MobileApiLoginRequest;
import com.selravan.game.sdk.mobileapi.MobileApiLoginResponse;
import com.selravan.game.sdk.mobileapi.MobileApiUserStRequest;
import com.selravan.game.sdk.mobileapi.MobileApiUserStResponse;
import com.selravan.game.sdk.mobileapi.config.MaintenanceConfig;
import com.selravan.game.sdk.mobileapi.config.OsapiEndpointConfig;
import com.selravan.game.sdk.mobileapi.config.VersionConfig;
import com.selravan.game.sdk.oauth.OAuthConsumer;
import com.selravan.game.sdk.oauth.SigningStrategy;
import com.selravan.game.sdk.osapi.SelravanApi;
import com.selravan.game.sdk.util.Log;
import com.selravan.game.sdk.util.SelravanUtil;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * This class is a static container of shared information.
 *
 * All of the attributes and methods are static to share them with all the classes in the SDK that perform operations.
 *
 * The method initialize is public and it can be called from the class extending the Application to perform the initialization.
 */
public final class SelravanSdk {

    //----- Constants -----
    public static final String SELRAVAN_SDK_VERSION = "3.0.0"; //SDK Version

    /**
     * Keys of the manifest meta-data entries read by initialize.
     */
    private static final String SDK_APP_ID = "sdk_ai";
    private static final String SDK_ENVIRONMENT = "sdk_en";
    private static final String SDK_GAME_MAIN_ACTIVITY = "sdk_ma";
    private static final String SDK_CONSUMER_KEY = "sdk_ck";
    private static final String SDK_CONSUMER_SECRET = "sdk_cs";
    /**
     * Used by getDefaultOkHttpClient for the connect, write and read timeouts, 30 seconds each.
     */
    public static final int CONNECTION_TIMEOUT_MS = 30000;
    /**
     * Shared Gson that reads and writes dates as "yyyy-MM-dd" and maps a Java field such as
     * autoLoginToken to the JSON key auto_login_token.
     */
    public static final Gson GsonHelper = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd")
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    //----- Fields shared among classes -----
    private static String _appId;
    private static String _environment;
    private static boolean _isMaintenance;
    private static boolean _areEndpointsInitialized;
    /**
     * Set only at the end of initialize. A call that throws part way leaves it false, and a later
     * call runs every check again.
     */
    private static boolean _isSdkInitialized;
    private static MaintenanceConfig _maintenanceConfig;
    private static VersionConfig _versionConfig;
    private static LoginResponse _autoLoginResponse;
    private static String _gameMainActivityClassName;
    private static Context _applicationContext;
    private static OAuthConsumer _oAuthConsumer;
    private static String _basicSecurityToken;
    /**
     * After this time getBasicSecurityToken fetches a new token; it is one day after the last
     * successful fetch.
     */
    private static Date _basicSecurityTokenExpireDate;
    private static OsapiEndpointConfig _osapiEndpointConfig;
    /**
     * Shared by callAutoLoginApiIfNeeded and the Unity recovery method, so at most one of them
     * acts, once per process.
     */
    private static boolean _autoLoginAlreadyCalled;
    private static OkHttpClient.Builder _defaultOkHttpClient;

    /**
     * Holds -1 when the package info could not be read; see setApkVersionCode.
     */
    private static long _apkVersionCode;

    public static boolean isGameRunning = false;

    //----- Constructor -----
    // This constructor is private to avoid instantiation of this class.
    private SelravanSdk(){
    }

    //----- Public static methods -----
    /**
     * Reads the properties of the sdk from the application meta-data and saves them to be used by the SDK.
     * Properties:
     * - sdk_ai : appId
     * - sdk_en : environment
     * - sdk_ma : game main activity class name
     * - sdk_ck : consumerKey
     * - sdk_cs : consumerSecret
     * This information is used for the communication with the Selravan's backend.
     */
    public static void initialize(Context context, String gameMainActivityClassName) {
        // A second call returns at once, so its context and class name arguments are ignored.
        if (SelravanSdk._isSdkInitialized) {
            return;
        }
        // These are stored before the meta-data checks below, so they stay set even when
        // initialize throws.
        SelravanSdk._applicationContext = context;
        setApkVersionCode(context);


        Bundle metaData = null;
        try {
            metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            throw new SelravanSdkInitializationException("could not read application meta-data.");
        }

        // Bundle.getInt returns 0 for a missing or non-integer entry, so 0 counts as absent. An id
        // such as 1234 is stored as the string "1234".
        int appId = metaData.getInt(SDK_APP_ID);
        if (appId == 0) {
            throw new SelravanSdkInitializationException("sdk_ai not found.");
        }
        SelravanSdk._appId = Integer.toString(appId);

        String environment = metaData.getString(SDK_ENVIRONMENT);
        // A missing environment defaults to "release"; any value other than sandbox, stage or
        // release fails initialization.
        if (SelravanUtil.isEmpty(environment)) {
            SelravanSdk._environment = "release";
        } else {
            switch (environment) {
                case "sandbox":
                case "stage":
                case "release":
                    SelravanSdk._environment = environment;
                    break;
                default:
                    throw new SelravanSdkInitializationException("sdk_en invalid");
            }
        }

        // The argument is used when given. Only when SelravanUtil.isEmpty holds for it is sdk_ma
        // read from the meta-data.
        if (SelravanUtil.isEmpty(gameMainActivityClassName)){
            gameMainActivityClassName = metaData.getString(SDK_GAME_MAIN_ACTIVITY);
            SelravanSdk._gameMainActivityClassName = gameMainActivityClassName;
            if (SelravanUtil.isEmpty(gameMainActivityClassName)) {
                throw new SelravanSdkInitializationException("sdk_ma not found");
            }
        } else {
            SelravanSdk._gameMainActivityClassName = gameMainActivityClassName;
        }

        String consumerKey = metaData.getString(SDK_CONSUMER_KEY);
        if (SelravanUtil.isEmpty(consumerKey)) {
            throw new SelravanSdkInitializationException("sdk_ck not found.");
        }
        String consumerSecret = metaData.getString(SDK_CONSUMER_SECRET);
        if (SelravanUtil.isEmpty(consumerSecret)) {
            throw new SelravanSdkInitializationException("sdk_cs not found");
        }
        // The key and secret are kept only inside this consumer; newOAuthConsumerInstance copies
        // them from here.
        SelravanSdk._oAuthConsumer = new OAuthConsumer(consumerKey, consumerSecret);
        SelravanSdk._oAuthConsumer.setSigningStrategy(new SigningStrategy());
        SelravanApi.initialize();

        SelravanSdk._isSdkInitialized = true;
    }

    private static void setApkVersionCode(Context context) {

        PackageManager packageManager = context.getPackageManager();

        PackageInfo packageInfo = null;

        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            SelravanSdk._apkVersionCode = -1;
        } else {
            // From API 28 the long version code is used, which also carries the major version in
            // its upper 32 bits. Older systems only have the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SelravanSdk._apkVersionCode = packageInfo.getLongVersionCode();

            }
            else {
                SelravanSdk._apkVersionCode = packageInfo.versionCode;

            }
        }

    }

    public static long getApkVersionCode(){
        return SelravanSdk._apkVersionCode;
    }

    public static String getGameMainActivityClassName() {
        if (SelravanSdk._gameMainActivityClassName == null)
            throw new SelravanSdkNotInitializedException();
        return SelravanSdk._gameMainActivityClassName;
    }

    public static String getEnvironment() {
        if (SelravanSdk._environment == null)
            throw new SelravanSdkNotInitializedException();
        return SelravanSdk._environment;
    }

    public static boolean isDevelopmentMode() {
        // Also true before initialize, while _environment is still null.
        return !"release".equals(_environment);
    }

    public static boolean isMaintenance() {
        return SelravanSdk._isMaintenance;
    }

    public static String getAppId() {
        return SelravanSdk._appId;
    }

    /**
     * Each call returns a new consumer with the shared key and secret and its own SigningStrategy
     * instance.
     */
    public static OAuthConsumer newOAuthConsumerInstance(){
        if (SelravanSdk._oAuthConsumer == null)
            throw new SelravanSdkNotInitializedException();
        OAuthConsumer oAuthConsumer = new OAuthConsumer(
                SelravanSdk._oAuthConsumer.getConsumerKey(),
                SelravanSdk._oAuthConsumer.getConsumerSecret());
        oAuthConsumer.setSigningStrategy(new SigningStrategy());
        return oAuthConsumer;
    }

    /**
     * Returns the basic security token for the API (st). It does not perform user authentication.
     *
     * @return Basic security token for the API.
     */
    public static String getBasicSecurityToken() throws IOException {
        // Refreshes when there is no token or the current time is past the expiry. For a token
        // fetched at time T, the first call after T plus 86,400,000 ms fetches again.
        if (SelravanSdk._basicSecurityToken == null || (new Date()).compareTo(SelravanSdk._basicSecurityTokenExpireDate) > 0) {
            MobileApiUserStRequest mobileApiUserStRequest = new MobileApiUserStRequest();
            MobileApiUserStResponse mobileApiUserStResponse = mobileApiUserStRequest.execute();
            // If the server refuses, the previous token, possibly null or expired, is returned
            // unchanged. An IOException from execute propagates to the caller.
            if (mobileApiUserStResponse.isSuccess()) {
                SelravanSdk.setBasicSecurityToken(mobileApiUserStResponse.getSt());
                Log.d("st updated");
            }
        }
        return SelravanSdk._basicSecurityToken;
    }

    /**
     * Updates the st and the expiration date of the security token (1 day).
     * @param st basic security token of the API
     */
    private static void setBasicSecurityToken(String st) {
        // The expiry is set to now plus 86400L * 1000 = 86,400,000 ms; the L suffix keeps the
        // product in long arithmetic.
        SelravanSdk._basicSecurityToken = st;
        // Basic security token lasts a day
        SelravanSdk._basicSecurityTokenExpireDate = new Date(new Date().getTime() + 86400L * 1000);
    }

    public static OkHttpClient.Builder getDefaultOkHttpClient(){
        // Built once, lazily. Later calls return the same Builder, so settings any caller adds to
        // it stay for every other caller.
        if (SelravanSdk._defaultOkHttpClient == null){
            SelravanSdk._defaultOkHttpClient = new OkHttpClient.Builder();

            // The client returned by build() is discarded; only the Builder with its three
            // 30-second timeouts is stored.
            SelravanSdk._defaultOkHttpClient
                    .connectTimeout(CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .writeTimeout(CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .build();
        }
        return SelravanSdk._defaultOkHttpClient;
    }

    public static Context getSdkContext() {
        return SelravanSdk._applicationContext;
    }

    public static OAuthConsumer getOAuthConsumer() {
        if (SelravanSdk._oAuthConsumer == null)
            throw new SelravanSdkNotInitializedException();
        return SelravanSdk._oAuthConsumer;
    }

    public static void initializeEndpoints() throws IOException {
        // The fetch runs until one call succeeds; after that, later calls return at once.
        if (SelravanSdk._areEndpointsInitialized) {
            return;
        }

        MobileApiConfigGetRequest mobileApiConfigGetRequest;
        boolean isRetry = false;
        MobileApiConfigGetResponse mobileApiConfigGetResponse = null;

        try {
            mobileApiConfigGetRequest = new MobileApiConfigGetRequest();
            mobileApiConfigGetResponse = mobileApiConfigGetRequest.execute();
        } catch (Exception ex) {
            // Any exception from the first attempt, not only IOException, triggers a single retry.
            isRetry = true;
        }

        // Retry once after a short pause if the first attempt failed
        if (isRetry) {
            try {
                SystemClock.sleep(1000);
            } catch (Exception ex) {

            }
            // The retry is not guarded, so its exception goes to the caller.
            mobileApiConfigGetRequest = new MobileApiConfigGetRequest();
            mobileApiConfigGetResponse = mobileApiConfigGetRequest.execute();
        }


        // A response that arrives but reports failure is not retried. It ends in
        // SelravanSdkNotInitializedException with the server's error message and leaves the flag
        // false.
        if (!mobileApiConfigGetResponse.isSuccess()) {
            throw new SelravanSdkNotInitializedException(mobileApiConfigGetResponse.getErrorMessage());
        }

        SelravanSdk._isMaintenance = mobileApiConfigGetResponse.isMaintenance();
        SelravanSdk._maintenanceConfig = mobileApiConfigGetResponse.getMaintenanceConfig();
        SelravanSdk._versionConfig = mobileApiConfigGetResponse.getVersionConfig();
        SelravanSdk._osapiEndpointConfig = new OsapiEndpointConfig();

        SelravanSdk._areEndpointsInitialized = true;
    }

    public static void initializeEndpointsAndUserForUnityRecovery(){
        // Fills neutral defaults without a network call: no maintenance, plus default maintenance
        // and version config.
        if (!SelravanSdk._areEndpointsInitialized)
        {
            SelravanSdk._isMaintenance = false;
            SelravanSdk._maintenanceConfig = new MaintenanceConfig();
            SelravanSdk._versionConfig = new VersionConfig();
            SelravanSdk._osapiEndpointConfig = new OsapiEndpointConfig();

            SelravanSdk._areEndpointsInitialized = true;
        }

        if (!SelravanSdk._autoLoginAlreadyCalled){
            // User info is restored from local storage instead of calling the login API. Marking
            // auto-login as done makes callAutoLoginApiIfNeeded a no-op afterwards.
            SelravanUserInfo.restoreUserInfoFromLocal();
            SelravanSdk._autoLoginAlreadyCalled = true;
        }
    }

    public static void callAutoLoginApiIfNeeded(){
        if (SelravanSdk._autoLoginAlreadyCalled){
            return;
        }
        // The flag is set before the attempt, so a failed or thrown login is not retried in this
        // process.
        SelravanSdk._autoLoginAlreadyCalled = true;
        try {
            String autoLoginToken = SelravanUserInfo.getAutoLoginToken();
            if (!SelravanUtil.isEmpty(autoLoginToken)) {
                MobileApiLoginRequest mobileApiLoginRequest = new MobileApiLoginRequest(autoLoginToken);
                MobileApiLoginResponse mobileApiLoginResponse = mobileApiLoginRequest.execute();
                if (mobileApiLoginResponse.isSuccess()) {
                    SelravanSdk._autoLoginResponse = mobileApiLoginResponse.getLoginResponse();
                    SelravanSdk._autoLoginResponse.parseResult();
                } else {
                    // A rejected token leaves _autoLoginResponse as it was.
                    Log.d("Autologin failed. Server did not accept the token");
                }
            } else {
                SelravanSdk._autoLoginResponse = null;
            }
        } catch (Exception e) {
            // Exceptions, including those from parseResult, are swallowed and only logged, so
            // callers see a null auto-login response.
            SelravanSdk._autoLoginResponse = null;
            Log.d("Exception while attempting to autologin: " + e.getMessage());
        }
    }

    public static OsapiEndpointConfig getOsapiEndpointConfig() {
        // This getter throws until initializeEndpoints or the recovery method has filled the
        // field.
        if (SelravanSdk._osapiEndpointConfig == null) {
            throw new SelravanSdkNotInitializedException();
        }

        return SelravanSdk._osapiEndpointConfig;
    }

    public static MaintenanceConfig getMaintenanceConfig() {
        if (SelravanSdk._maintenanceConfig == null) {
            throw new SelravanSdkNotInitializedException();
        }

        return SelravanSdk._maintenanceConfig;
    }

    public static VersionConfig getVersionConfig() {
        if (SelravanSdk._versionConfig == null) {
            throw new SelravanSdkNotInitializedException();
        }

        return SelravanSdk._versionConfig;
    }

    /**
     * Null unless callAutoLoginApiIfNeeded logged in successfully with a stored token.
     */
    public static LoginResponse getAutoLoginResponse() {
        return SelravanSdk._autoLoginResponse;
    }
}
