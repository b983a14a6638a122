/*
 * Finds Climatix PLC web servers on the device's local networks by sending an HTTP GET to many
 * host:port candidates at once and reading each reply page. scanForPlcs fills the shared
 * pendingAddresses set and starts one probe per entry. Each probe's callback advances the progress
 * dialog, records matches in foundPlcs, may add hub ports to the pending set, and then removes its
 * own address. showScanResults blocks in awaitResults on the pendingAddresses monitor until the
 * set is empty, then hands the sorted, de-duplicated list to the UI thread unless cancelScan set
 * the cancelled flag.
 */
package eu.ixmero.app.android.managers;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.support.DeviceNetworkUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.cloudaccess.Http;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.functional.Consumer;
import eu.ixmero.util.AppLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.log4j.Level;

public class ClimatixHelper {
    /**
     * Ports probed in addition on any host whose page identifies it as a hub.
     */
    private  static final List<Integer> hubPorts = Arrays.asList(8081);

    /**
     * Ports tried on every candidate host; a user port is appended only when it is not already one
     * of these.
     */
    static final List<Integer> defaultPorts = Arrays.asList(80, 8080);

    /**
     * Probed on every candidate port in addition to the local subnets, so a device at one of these
     * addresses is tried even when it lies outside the device's own networks.
     */
    static final List<String> fixedAddresses = Arrays.asList( "192.168.0.17",  "192.168.1.17", "192.168.17.1");

    /**
     * Optional extra ports; null means no port is added to the scan.
     */
    static Integer userPort1;
    static Integer userPort2;


    /**
     * Volatile because cancelScan writes it from the UI thread while showScanResults reads it on
     * the scan thread.
     */
    static volatile boolean cancelled;
    static MaterialDialog progressDialog;
    /**
     * Shared by all probes; each call is tagged with the class's simple name so cancelScan can
     * cancel them all together.
     */
    static OkHttpClient httpClient = Http.createClient(false, true, true, false, false, 5000, 5000);
    /**
     * Addresses whose probe has not finished; it is also the monitor for wait and notify between
     * the callbacks and awaitResults, so any emptiness check followed by an action must hold its
     * lock.
     */
    static Set<PlcAddress> pendingAddresses = Collections.newSetFromMap(new ConcurrentHashMap<PlcAddress, Boolean>());
    /**
     * Matches are appended from OkHttp callback threads under this list's own lock.
     */
    static List<PlcAddress> foundPlcs = new ArrayList<PlcAddress>();

    // Requests the web root of the address and classifies the device by the returned page
    static void probe(final PlcAddress address) {
        final Request request = new Request.Builder()
                .tag(ClimatixHelper.class.getSimpleName())
                .url("http://" + address.address()).build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Both callbacks advance progress exactly once per probe, matching the maximum
                // that was set from the pending count.
                synchronized (progressDialog) {
                    progressDialog.incrementProgress(1);
                }
                releasePending();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    synchronized (progressDialog) {
                        progressDialog.incrementProgress(1);
                    }
                    if (response != null) {
                        // string() reads the whole body; the finally block closes the response
                        // whatever happens here.
                        String res = response.body().string();
                        // The page text alone decides the outcome: the Climatix banner records the
                        // address, a hub banner triggers more probes, and anything else is
                        // ignored.
                        if (res.contains("Siemens Building Technologies Climatix WEB Server")) {
                            AppLog.info("PLC " + address + " available");
                            synchronized (foundPlcs) {
                                foundPlcs.add(address);
                                ToastUtils.showToast(progressDialog.getView(), address.toString() );
                            }
                        } else if (res.contains("Ixmero Cloud AP") || res.contains("Ixmero Hub")) {
                            AppLog.info("Hub " + address + " available");

                            // A hub was found: its PLC ports are probed as well
                            synchronized (progressDialog) {
                                // Raising the maximum keeps the bar from reaching its end while
                                // the extra hub-port probes are still running.
                                progressDialog.setMaxProgress(progressDialog.getMaxProgress() + hubPorts.size());
                            }
                            // Each new address enters the pending set before its probe starts and
                            // before this probe releases its own address below, so the set cannot
                            // become empty in between and wake the waiter too early.
                            synchronized (pendingAddresses) {
                                for (int port : hubPorts) {
                                    pendingAddresses.add(new PlcAddress(address.host, port));
                                    probe(new PlcAddress(address.host, port));
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    // A read or parse failure is only logged; the probe still counts as done
                    // through releasePending.
                    AppLog.warn("PLC " + address + " failed to parse", e);
                } finally {
                    if (response != null)
                        response.close();
                }
                releasePending();
            }

            // Wakes up awaitResults() once the last pending probe has finished
            private void releasePending() {
                synchronized (pendingAddresses) {
                    pendingAddresses.remove(address);
                    // notify wakes the single scan thread that waits on this monitor; both wait
                    // and notify require the lock to be held.
                    if (pendingAddresses.isEmpty())
                        pendingAddresses.notify();
                }
            }
        });

    }

    /**
     * Blocks until every probe has released its address; an interrupt is logged and the wait
     * resumes, so this returns only once the pending set is empty.
     */
    static Collection<PlcAddress> awaitResults() {
        synchronized (pendingAddresses) {
            while (!pendingAddresses.isEmpty()) {
                try {
                    pendingAddresses.wait();
                } catch (InterruptedException e) {
                    AppLog.log(Level.WARN, "Interupted while waiting for PLC detector results");
                }
            }
        }
        Collections.sort(foundPlcs);
        // LinkedHashSet keeps that order and drops duplicate host and port pairs; the caller
        // receives a read-only view.
        Set<PlcAddress> addresses = new LinkedHashSet<>(foundPlcs);
        AppLog.info("Found " + addresses.size() +  " PLCs: " + GlobalContext.gson.toJson(addresses));
        return Collections.unmodifiableCollection(addresses);
    }

    public static void bindSelectAction(Context context, View view, Consumer<PlcAddress> action) {
        // Does nothing when either the view or the action is null.
        if (view != null &&  action != null) {
            view.setOnClickListener(ContextClickListener.create(context, action));
        }
    }

    // Starts a probe of every candidate address behind a progress dialog, and a thread that shows
    // the result when the probes are done
    static void scanForPlcs(Context context, Consumer<PlcAddress> action) {
        // The progress maximum starts at 0 and is set once the number of candidates is known.
        progressDialog = new AnalogDialog.AnalogDialogBuilder(context).title(R.string.wait_please).progress(false, 0, true)
                .negativeText(R.string.cancel)
                .onNegative(DialogDismissCallback.getInstance())
                .cancelable(false).show();
        try {
            Set<String> localIps = DeviceNetworkUtils.getLocalIpAddresses(context);
            // Holding the pending lock while filling the set and starting probes makes any early
            // callback's releasePending wait until this block ends, so it cannot see a half-filled
            // set.
            synchronized (pendingAddresses) {
                cancelled = false;
                // With no local IP nothing is probed, so awaitResults returns at once with an
                // empty result.
                if (localIps.isEmpty()) {
                    AppLog.log(Level.WARN, "No IP address detected");
                    pendingAddresses.clear();
                    foundPlcs.clear();
                } else {
                    AppLog.info("Detected IPs: " + StringUtils.join(localIps, ", "));
                    // Copied so that user ports can be appended without touching the shared
                    // fixed-size default list.
                    List<Integer> ports = new ArrayList<>(defaultPorts);
                    if (userPort1 != null && !defaultPorts.contains(userPort1)) {
                        ports.add(userPort1);
                        AppLog.info("User port 1: " + userPort1);
                    }
                    if (userPort2 != null && !defaultPorts.contains(userPort2)) {
                        ports.add(userPort2);
                        AppLog.info("User port 2: " + userPort2);
                    }
                    // Every host of each local /24 network on every candidate port
                    for (int host = 1; host < 255; host++) {
                        for (int port : ports) {
                            for (String ip : localIps) {
                                pendingAddresses.add(new PlcAddress(ip.substring(0, ip.lastIndexOf('.') + 1) + host, port));
                            }
                        }
                    }
                    for (int port : ports) {
                        for (String fixedAddress : fixedAddresses) {
                            pendingAddresses.add(new PlcAddress(fixedAddress, port));
                        }
                    }
                    AppLog.info("Testing " + pendingAddresses.size() + " IP:port combinations");
                    synchronized (progressDialog) {
                        progressDialog.setMaxProgress(pendingAddresses.size());
                    }
                    // A fresh list for this scan, created before any probe is started below.
                    foundPlcs = new ArrayList<>();
                    for (PlcAddress address : pendingAddresses) {
                        probe(address);
                    }
                }
            }
        } catch (Exception e) {
            // Setting cancelled makes showScanResults skip the result UI; the thread below is
            // started either way.
            AppLog.warn("PLC Detector failed to start", e);
            cancelled = true;
        }
        new Thread(ContextRunnable.create(context, action)).start();
    }

    // The progress dialog's cancel button. Sets the flag before cancelling, so the waiter sees it
    // once the cancelled calls drain the pending set.
    static void cancelScan() {
        cancelled = true;
        Http.cancelCalls(httpClient, ClimatixHelper.class.getSimpleName(), true);
    }

    // Runs on the scan's own thread: waits for every probe, then shows the result on the UI
    // thread unless the scan was cancelled
    static void showScanResults(Context context, Consumer<PlcAddress> action) {
        // Blocks here until every probe is done; the copy gives the chooser a modifiable,
        // indexable list.
        List<PlcAddress> plcs = new ArrayList<>(awaitResults());
        if (cancelled) {
            AppLog.info("PLC detection cancelled, not showing UI");
            return;
        }
        progressDialog.dismiss();
        UiThread.runOnUiThread(ListContextRunnable.create(plcs, context, action));
    }

    static void showControllerChooser(List<PlcAddress> plcs, Context context, Consumer<PlcAddress> action) {
        try {
            if (plcs != null && !plcs.isEmpty()) {
                // A single result skips the dialog and goes straight to the action.
                if (plcs.size() != 1) {
                    Collection<String> names = CollectionUtils.collect(plcs, CastingTransformer.getInstance());
                    // Names are built from plcs in list order, so an item index maps to the same
                    // index in plcs; -1 leaves no item preselected.
                    new AnalogDialog.AnalogDialogBuilder(context).title(R.string.select_your_plc)
                            .items(names.toArray(new String[0]))
                            .itemsCallbackSingleChoice(-1, new ItemSelectionListener(action, plcs))
                            .cancelable(false).negativeText(R.string.cancel).positiveText(R.string.ok)
                            .show();
                    return;
                }
                action.accept(plcs.get(0));
            } else {
                new AnalogDialog.AnalogDialogBuilder(context).title(R.string.no_plcs_found)
                        .content(R.string.only_plcs_that_are_in_the_same___).positiveText(R.string.ok).show();
            }
        } catch (Exception e) {
            // Any failure while building the dialogs is logged and not rethrown.
            AppLog.error("Cannot show PLC detector UI", e);
        }
    }

    // Hands the chosen PLC on; true lets the dialog take the choice
    static boolean setSelectedController(Consumer<PlcAddress> action, List<PlcAddress> plcs, int which) {
        // which must be a valid index into plcs, or get throws.
        action.accept(plcs.get(which));
        return true;
    }

    /**
     * Identity is host plus port in equals and hashCode, which is what removes duplicates from the
     * pending set and the results; host and port must not change while an instance is held in a
     * set.
     */
    public static final class PlcAddress implements Comparable {
        public String host;
        public int port;

        public PlcAddress(String host, int port) {
            this.host = host;
            this.port = port;

        }

        @Override
        public final String toString() {
            return host + ':' + port;
        }

        /**
         * Used as the authority part of the probe URL.
         */
        public final String address() {
            return host + ':' + port;
        }

        @Override
        public final boolean equals(final Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj.getClass() != this.getClass()) {
                return false;
            }
            final PlcAddress other = (PlcAddress) obj;
            return new EqualsBuilder().append(this.host, other.host).append(this.port, other.port).isEquals();
        }

        @Override
        public final int hashCode() {
            return new HashCodeBuilder().append(this.host).append(this.port).toHashCode();
        }

        @Override
        public final int compareTo(final Object obj) {
            // The cast throws ClassCastException for an argument of any other type.
            final PlcAddress other = (PlcAddress) obj;
            return this.address().compareTo(other.address());
        }
    }


}
