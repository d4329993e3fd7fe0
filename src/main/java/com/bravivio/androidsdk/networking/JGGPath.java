/*
 * Picks a reachable web and API host for the current environment and builds page and API URLs on
 * top of them. Each domain getter shuffles a fixed candidate list, and getOneOkUrl starts a
 * RunnerCheckUrl thread that probes the candidates one by one with checkUrl and writes its pick
 * into a shared slot of DNs while the caller polls that slot. Each of the six environment and
 * web-or-API combinations owns one slot and one cache field, so the first lookup per combination
 * can block for seconds and later ones return the cached host. setEnvironment only selects which
 * cache getWebDomain and getApiDomain read.
 */
package com.bravivio.androidsdk.networking;

import android.util.Log;

import com.bravivio.androidsdk.Environment;
import com.bravivio.androidsdk.JGGSDK;

import cz.msebera.android.httpclient.HttpHost;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class JGGPath {
    private static final String siteProtocol = "https";
    private static final String apiProtocol = "https";

    /**
     * Selects which set of hosts the domain getters use; any value other than the three handled
     * falls back to the sandbox hosts.
     */
    private static Environment env = Environment.SANDBOX;

    /**
     * Each cache field holds its initial empty literal until its getter resolves a host; the
     * getters probe only while the field is still that literal.
     */
    private static String devWebDN = "";
    private static String devApiDN = "";
    private static String sbWebDN = "";
    private static String sbApiDN = "";
    private static String prodWebDN = "";
    private static String prodApiDN = "";
    /**
     * Slots written by the checker threads: 0 prod web, 1 sandbox web, 2 prod API, 3 sandbox API,
     * 4 dev web, 5 dev API.
     */
    private static AtomicReferenceArray<String> DNs = new AtomicReferenceArray<>(6);

    public static void setEnvironment(Environment env) {
        JGGPath.env = env;
    }

    /**
     * Blocks the caller until the checker writes a non-empty host into slot dnIndex or until 2000
     * ms per candidate have passed, so six candidates give a 12000 ms limit; an empty list throws
     * before any thread starts.
     */
    public static String getOneOkUrl(List<String> listUrls, String protocol ,int dnIndex,int urlType) {
        // The default is the first entry after shuffling, used only if the probes overrun their timeouts.
        String goodUrl = listUrls.get(0);
        Runnable runnerCheckUrl = new RunnerCheckUrl(listUrls, protocol,dnIndex,urlType);
         Thread thread =new Thread(runnerCheckUrl);
         thread.start();

        Date start_date =new Date();
        while (true) {
            // Busy-polls the slot that the checker thread fills; a value left from an earlier call
            // is taken at once.
            if (DNs.get(dnIndex) != null) {
                if (DNs.get(dnIndex).length() != 0) {
                    goodUrl = DNs.get(dnIndex);
                    break;
                }
            }
            long timeDiff = new Date().getTime() - start_date.getTime();
            // Waits as long as probing every candidate may take, up to about 1000 ms for the
            // connect and as much for the read each; the checker fills the slot by then.
            if(timeDiff>2000L*listUrls.size())
                break;
            try {
                // Sleeping 1 ms keeps the polling loop from spinning at full speed.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return goodUrl;
    }

    /**
     * Opens a connection with the given timeout for both connect and read and treats the host as
     * usable if it answers with a status below 500.
     */
    public static Boolean checkUrl(String protocol,  String address, int timeOut) {
        try {
            URL url = new URL(protocol+"://"+address);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(timeOut);
            conn.setReadTimeout(timeOut);

            System.out.println("000="+protocol+"://"+address);
            try {
                conn.connect();
                System.out.println("999="+address);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("444="+address);
                return false;
            }
            int httpCode = conn.getResponseCode();  //如果是404或100也會進來
            conn.disconnect();
            // Codes from 100 to 499 pass, so a 404 counts as reachable; a 5xx, or -1 when the
            // reply is not valid HTTP, fails.
            if(httpCode<100 || httpCode>=500) {
                return false;
            }
            System.out.println("888= "+httpCode);
            System.out.println("888="+address);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("4444="+address);
            return false;
        }
    }
    //get_web_domain_name
    public static String getProdWebDN() {
        System.out.println("111="+prodWebDN);
        // Only the first call probes; afterwards the resolved host is returned directly, even when
        // it came from the timeout fallback.
        if (prodWebDN=="") {
            List<String> list = new ArrayList<>(6);
            list.add("cdn-prod.content-edge.example");
            list.add("web.alpha-domain.example");
            list.add("web.beta-domain.example");
            list.add("web.gamma-domain.example");
            list.add("fallback-one.example");
            list.add("fallback-two.example");

            // Shuffling spreads first probes over the candidates, and the first entry after
            // shuffling is also the fallback if probing overruns.
            shuffle(list);

            // Slot 0 with type 0, so candidates are probed at /login.
            prodWebDN = getOneOkUrl(list, siteProtocol,0,0);
        }
        System.out.println("222="+prodWebDN);
        return prodWebDN;
    }
    public static String getSbWebDN() {
        if (sbWebDN=="") {
            List<String> list = new ArrayList<>(6);
            list.add("cdn-sandbox.content-edge.example");
            list.add("web-sandbox.alpha-domain.example");
            list.add("web-sandbox.beta-domain.example");
            list.add("web-sandbox.gamma-domain.example");
            list.add("fallback-one.example");
            list.add("fallback-two.example");

            shuffle(list);

            // Slot 1 with type 0, probed at /login.
            sbWebDN = getOneOkUrl(list, siteProtocol,1,0);
        }
        return sbWebDN;
    }
    public static String getProdApiDN() {
        System.out.println("111="+prodApiDN);
        if (prodApiDN=="") {
            List<String> list = new ArrayList<>(6);
            list.add("gateway-prod.api-edge.example/prod");
            list.add("api.alpha-domain.example");
            list.add("api.beta-domain.example");
            list.add("api.gamma-domain.example");
            list.add("fallback-one.example");
            list.add("fallback-two.example");

            shuffle(list);

            // Slot 2 with type 1, so candidates are probed at /game/version-check; a candidate
            // carrying a path, such as the first one, keeps that path in the cached value.
            prodApiDN = getOneOkUrl(list, apiProtocol,2,1);
        }
        System.out.println("222="+prodApiDN);
        return prodApiDN;
    }
    public static String getSbApiDN() {
        if (sbApiDN=="") {
            List<String> list = new ArrayList<>(6);
            list.add("gateway-sandbox.api-edge.example/sandbox");
            list.add("api-sandbox.alpha-domain.example");
            list.add("api-sandbox.beta-domain.example");
            list.add("api-sandbox.gamma-domain.example");
            list.add("fallback-one.example");
            list.add("fallback-two.example");

            shuffle(list);

            // Slot 3 with type 1, probed at /game/version-check.
            sbApiDN = getOneOkUrl(list, apiProtocol,3,1);
        }
        return sbApiDN;
    }
    public static String getDevWebDN() {
        if (devWebDN=="") {
            List<String> list = new ArrayList<>(6);
            list.add("cdn-dev.content-edge.example");
            list.add("web-dev.alpha-domain.example");
            list.add("web-dev.beta-domain.example");
            list.add("web-dev.gamma-domain.example");
            list.add("fallback-one.example");
            list.add("fallback-two.example");

            shuffle(list);

            // Slot 4 with type 0, probed at /login.
            devWebDN = getOneOkUrl(list, siteProtocol,4,0);
        }
        return devWebDN;
    }
    public static String getDevApiDN() {
        if (devApiDN=="") {
            List<String> list = new ArrayList<>(6);
            list.add("gateway-dev.api-edge.example/dev");
            list.add("api-dev.alpha-domain.example");
            list.add("api-dev.beta-domain.example");
            list.add("api-dev.gamma-domain.example");
            list.add("fallback-one.example");
            list.add("fallback-two.example");

            shuffle(list);

            // Slot 5 with type 1, probed at /game/version-check.
            devApiDN = getOneOkUrl(list, apiProtocol,5,1);
        }
        return devApiDN;
    }


    // Swaps each position with a randomly chosen one.
    public static <T> void shuffle(List<T> list) {
        // Works in place, so the list must support set; a random index can equal i, leaving that
        // entry where it is.
        int size = list.size();
            Random random = new Random();
            for (int i=0; i<size; i++) {
                int randomIndex = random.nextInt(size);
                T temp = list.get(i);
                list.set(i, list.get(randomIndex));
                list.set(randomIndex, temp);
            }

    }




    public static String getWebDomain() {
        switch(env) {
            case SANDBOX: return getSbWebDN();
            case DEVELOPMENT: return getDevWebDN();
            case PRODUCTION: return getProdWebDN();
            default: return getSbWebDN();
        }
    }

    public static String getApiDomain() {
        switch(env) {
            case SANDBOX: return getSbApiDN();
            case DEVELOPMENT: return getDevApiDN();
            case PRODUCTION: return getProdApiDN();
            default: return getSbApiDN();
        }
    }

    private static String getSiteUrl(String page) {
        String url = String.format("%s://%s/%s", siteProtocol, getWebDomain(), page);
        Log.d("getSiteUrl",url);
        return url;
    }

    private static String getApiUrl(String api) {
        String url = String.format("%s://%s/%s", apiProtocol, getApiDomain(), api);
        Log.d("getApiUrl",url);
        return url;
    }

    public static String loginPage() {
        return getSiteUrl("login");
    }

    public static String sdkcallbackPage() {
        return getSiteUrl("sdk-callback");
    }

    public static String purchaseConfirmPage() {
        return getSiteUrl("confirm-purchase");
    }

    public static String customerSupportPage() {
        return getSiteUrl("game-support");
    }

    public static String customerSupportPage2() {
        return getSiteUrl("game-support2");
    }

    public static String detectDevicePage() {
        return getSiteUrl("react-detect-device-test");
    }

    /* API */

    public static String getTransactionStatusApi() {
        return getApiUrl("getTransactionStatus");
    }

    public static String checkVersionApi() {
        return getApiUrl("game/version-check");
    }

    public static String keepOnlineStatusApi() {
        return getApiUrl("game/keep-online-status");
    }

    public static String createTransactionApi() {
        return getApiUrl("transaction/create");
    }

    public static String createTransactionZApi() {
        return getApiUrl("transaction/createZ");
    }

    public static String confirmRewardTransaction() {
        return getApiUrl("transaction/confirmRewardTransaction");
    }

    public static HttpHost getApiHost() {
        return HttpHost.create(apiProtocol+"://"+getApiDomain().split("/")[0]);
    }

    public static String getSdkConfigsApi() {
        // The game id is read from JGGSDK each time the URL is built and appended as the last path
        // segment.
        return getApiUrl("getSdkConfigs/"+JGGSDK.gameId);
    }

    /**
     * Probes candidates in list order on its own thread and records its choice in DNs at index.
     */
    static class RunnerCheckUrl implements Runnable {
        private List<String> list;
        private String protocol;
        private int index;
        private  int type;

        public RunnerCheckUrl(List<String> list, String pro, int dnIndex,int type) {
            this.list = list;
            this.protocol = pro;
            this.index = dnIndex;
            this.type=type;
        }

        public void run() {
            Iterator<String> iter = list.iterator();
            String address = "";
            while (iter.hasNext()) {
                address= iter.next();
                String page="";

                // Type 0 probes the login page and type 1 the version-check API; any other type
                // probes the bare host.
                if(this.type==0){
                  page="/login";
                }
                if(this.type==1){
                    page="/game/version-check";
                }
                   /*
                   for ok url check
                   */
                if(checkUrl(protocol, address+page, 1000)){
                    break;
                }
                System.out.println("555="+address);
            }
            System.out.println("666="+address);
            // If no candidate passes, address still holds the last one tried, so the slot receives
            // a host and the polling caller returns it instead of its fallback; an empty list
            // would leave the empty string, which the caller ignores.
            DNs.set(this.index, address);
        }
    }
}
