/*
 * Checks once per Pinger whether the API host answers before requests are sent, and switches to an
 * auxiliary host when it does not. ping resolves every IP of the default API host and pings each
 * over plain http; if all answer PONG nothing changes, otherwise it first checks general
 * connectivity when none answered, then tries auxiliary servers in random order and sets the first
 * that answers as the domain on the RequestExecutor's options. A completed run sets pingSucceeded
 * so later calls return at once; setPingSucceeded(false) forces a fresh check.
 */
package com.lanvilor.sdk.client;

import android.content.Context;
import android.util.Log;

import com.lanvilor.sdk.apis.RequestBuilder;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOExceptionWrapper;
import com.lanvilor.sdk.exceptions.RestStatusCodeExceptionWrapper;
import com.lanvilor.sdk.tagmanager.TagManagerHolder;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class Pinger {

    private final RequestExecutor requestExecutor;

    public Pinger(final RequestExecutor requestExecutor) {
        this.requestExecutor = requestExecutor;
    }

    /**
     * Set to true after a check completes or is skipped, so the work in ping runs at most once
     * until it is reset.
     */
    private boolean pingSucceeded;

    public synchronized void ping(final Context context) throws NotAllowedConnectionException {
        if (!pingSucceeded) {
            String baseDomain;
            String[] ips;
            try {
                baseDomain = Options.getBaseDomain();
                // Two specific base domains skip the check entirely and are treated as passed.
                if (baseDomain.equalsIgnoreCase("dev4shared.com") || baseDomain.equalsIgnoreCase("test4s.com")) {
                    pingSucceeded = true;
                    return;
                }
                // If the API host cannot be resolved, the check aborts with
                // NotAllowedConnectionException and pingSucceeded stays false, so the next call
                // tries again.
                ips = HttpUtils.resolveIpsByHost(RequestExecutor.getDefaultApiHost());
            } catch (UnknownHostException e) {
            	Log.e("Pinger", "Cannot resolve host: " + e.getMessage(), e);
                throw new NotAllowedConnectionException(e);
            }
            // One result per resolved address; null entries and any exception count as failure, so
            // one bad address does not stop the others from being tried.
            boolean[] successful = new boolean[ips.length];
            for (int i = 0; i < ips.length; i++) {
                String ip = ips[i];
                try {
                    if (ip != null) {
                        successful[i] = doPing(ip, true);
                        if (!successful[i]) {
                            Log.d("Pinger", "Got not PONG");
                        }
                    } else {
                        successful[i] = false;
                    }
                } catch (Exception ex) {
                    Log.e("Pinger", "Caught exception: " + ex.getMessage(), ex);
                    successful[i] = false;
                }
            }
            boolean allSuccess = true;
            boolean someSuccess = false;
            // someSuccess becomes true if any address answered, allSuccess stays true only if
            // every one did; an empty result array leaves allSuccess true.
            for (boolean s : successful) {
                someSuccess |= s;
                allSuccess &= s;
            }
            if (allSuccess) {
                Log.i("Pinger", "There is no ban by IP.");
            } else {
                if (!someSuccess) {
                    // No IP answered: the network itself may be disconnected, so check that first.
                    if (!isGoogleReachable()) {
                        Log.i("Pinger", "Network is disconnected");
                        throw new NotAllowedConnectionException(NotAllowedConnectionException.NETWORK_IS_DISCONNECTED);
                    }
                }
                // A partial ban, where only some addresses answer, also leads to host switching,
                // just like a full one.
                Log.i("Pinger", "There is ban by IP: "+(someSuccess ? "not full" : "full"));
                String newHost = chooseWorkingHost(context);
                if (newHost == null) {
                	Log.e("Pinger", "Cannot find any working host");
                    throw new NotAllowedConnectionException(NotAllowedConnectionException.CANNOT_FIND_ANY_WORKING_HOST);
                }
                Log.i("Pinger", "Updating host to: " + newHost);
                // The chosen host becomes the Options domain override that prepareURL substitutes
                // for the base domain.
                requestExecutor.getOptions().setDomain(newHost);
            }
            // Reached only when no exception was thrown, so a failed check is run again on the
            // next call.
            pingSucceeded = true;
        }
    }

    private String chooseWorkingHost(final Context context) {
        // Each host is removed from the list as it is tried, so it is pinged at most once and the
        // loop ends when the list is empty; null is returned if none answers PONG. The remove call
        // requires the returned list to be modifiable.
        final List<String> auxHosts = TagManagerHolder.getAuxServers(context);
        final Random r = new Random();
        while (!auxHosts.isEmpty()) {
            final int selectedIndex = r.nextInt(auxHosts.size());
            final String selectedHost = auxHosts.remove(selectedIndex);
            try {
                final boolean isOk = doPing(selectedHost, false);
                if (!isOk) {
                    Log.e("Pinger", "Incorrect response while pinging host: " + selectedHost);
                } else {
                    Log.i("Pinger", "Chosen host: " + selectedHost);
                    return selectedHost;
                }
            } catch (Exception ex) {
                Log.e("Pinger", "Error while pinging host: " + selectedHost, ex);
            }
        }
        return null;
    }

    private boolean doPing(final String host, boolean isIp) throws ForsharedSdkException, IOException {
        Log.i("Pinger", "Checking host: "+host);
        String url = getPingUrlByHost(host, isIp);
        Log.i("Pinger", "Using ping url: " + url);
        Sdk4Request request = new Sdk4Request(url, RequestExecutor.Method.GET, null);
        request.setPingRequest(true);
        // Ping requests are unsigned and ask for an uncompressed body, so the text can be compared
        // directly.
        request.setSignRequest(false);
        request.getHttpHeaders().put(Sdk4Request.ACCEPT_ENCODING, "identity");

        HttpResponse httpResponse = requestExecutor.execute(request);
        boolean isPong = false;
        // Only status 200 with a body exactly equal to PONG counts as success; any other status
        // returns false.
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String answer = RequestBuilder.getStringResponse(httpResponse);
            isPong = "PONG".equals(answer);
            if (!isPong) {
                Log.i("Pinger", "Ping did not return PONG, but: " + answer);
            }
        }
        return isPong;
    }

    private boolean isGoogleReachable() {
        String targetHost = "http://www.google.com";
        // Sends a HEAD request to an external public site to tell a dead network apart from a
        // blocked API host.
        Sdk4Request request = new Sdk4Request(targetHost, RequestExecutor.Method.HEAD, null);
        request.setPingRequest(true);
        request.setSignRequest(false);

        // Any HTTP answer, even an error status, means the network is reachable.
        try {
            requestExecutor.execute(request);
            return true;
        } catch (RestIOExceptionWrapper | NotAllowedConnectionException e) {
            Log.d("Pinger", "Can not reach google.com", e);
        } catch (RestStatusCodeExceptionWrapper e) {
            return true;
        } catch (NotAllowedRequestExecution e) {
        	// This exception is logged at the highest severity and treated as unreachable.
        	Log.wtf("Pinger", "WTF: NotAllowedRequestExecution", e);
        }
        return false;
    }


    private static String getPingUrlByHost(final String host, boolean isIp) {
        return (isIp ? "http://" : "https://api.") + host + '/' + RequestExecutor.PING_SUB_URL;
    }

    public void setPingSucceeded(final boolean pingSucceeded) {
        // Resetting to false makes the next ping call run the full check again.
        this.pingSucceeded = pingSucceeded;
    }
}
