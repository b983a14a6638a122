package eu.ixmero.app.android.settings2;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import eu.ixmero.app.R;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.topology.SettingsFragment;
import eu.ixmero.cloudaccess.Http;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.generic.BinaryFunction;
import eu.ixmero.generic.Mapper;
import eu.ixmero.hub.Hub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

/**
 * Settings page listing the hubs (local gateways) found among the hosts of the configuration's
 * controllers, plus a row to enter a hub by hand. Choosing a hub opens its network setup.
 */
public final class HubListFragment extends BasePage {
    /** When set, a hub entered by hand is handed to it with its request headers. */
    public static BinaryFunction<?, Hub.Info, Map<String, String>> passwordCallback;
    /** Set by the launcher: the hub id typed there and where a chosen hub id goes back to. */
    public static String hubId;
    public static Mapper<?, String> onHubIdSelected;

    static final OkHttpClient httpClient = Http.createClient(false, true, true, false, false, 5000, 5000);

    private final List<Hub.Info> hubs = new ArrayList<>();

    public HubListFragment(Context context) {
        super(context);
        refresh();
    }

    @Override
    public int getTitleResource() {
        return R.string.ixmero_cloud_ap;
    }

    @Override
    public void onResume() {
        super.onResume();
        new Thread(this::findHubs).start();
    }

    /**
     * Asks the root page of every controller host on the hub port; a host whose page names a hub
     * is listed.
     */
    void findHubs() {
        Set<String> hosts = new LinkedHashSet<>();
        for (Controller controller : ControllerRegistry.getAllControllers()) {
            String host = ConfigUtils.getHost(controller.getInfo().getUid());
            if (host != null) {
                hosts.add(host);
            }
        }
        List<Hub.Info> found = new ArrayList<>();
        for (String host : hosts) {
            if (isHub(host, 8080)) {
                found.add(new Hub.Info(host, host, 8080));
            }
        }
        synchronized (hubs) {
            hubs.removeAll(found);
            hubs.addAll(found);
        }
        UiThread.runOnUiThread(RefreshRunnable.create(this));
    }

    static boolean isHub(String address, int port) {
        String page = Http.readBody(Http.sendRequest("GET", "http://" + address + ":" + port + "/", null, null, httpClient));
        return page != null && page.contains("Ixmero Hub");
    }

    void addHub(Hub.Info info) {
        synchronized (hubs) {
            if (!hubs.contains(info)) {
                hubs.add(info);
            }
        }
        refresh();
    }

    void refresh() {
        clearItems();
        synchronized (hubs) {
            for (Hub.Info info : hubs) {
                addItem(new HubItem(getContext(), this, info));
            }
        }
        addItem(new ManualEntryItem(getContext(), this));
    }

    /**
     * Opens the network setup page of the hub, one level below this list.
     */
    void openNetworkSetup(Hub.Info info, Map<String, String> headers) {
        PageRegistry.putPage("hub-setup", new NetworkSetupPage(getContext(), 1, info, headers != null ? headers : new HashMap<>()));
        if (getContext() instanceof AppCompatActivity) {
            ((AppCompatActivity) getContext()).getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(R.id.content, SettingsFragment.newInstance("hub-setup"), "hub-setup")
                    .addToBackStack("hub-setup")
                    .commit();
        }
    }
}
