/*
 * Fragment that shows one thermostat in a StateButtonLayout. onCreateView reads the device uid
 * from arguments stored under this class's name, looks the device up and builds the layout.
 * Lifecycle calls and collection changes are then passed on to that layout, and onDestroyView
 * drops the reference to it.
 */
package eu.ixmero.app.android.topology;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.Collection;

import org.apache.log4j.Level;

import eu.ixmero.app.android.views.widgets.StateButtonLayout;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.advanced.AdvancedThermostatControl;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device.listeners.CollectionListener;
import eu.ixmero.util.AppLog;

public class ThermostatFragment extends Fragment implements CollectionListener
{
    StateButtonLayout thermostatView;

    public ThermostatFragment()
    {
    }

    @Override public final void onItemsChanged(Collection<BaseDevice<?>> items)
    {
        thermostatView.onItemsChanged(items);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        String uid = getArguments().getString(ThermostatFragment.class.getName());

        // The device found for the uid is cast to AdvancedThermostatControl, so a device of any
        // other type makes the cast throw.
        AdvancedThermostatControl thermostat = (AdvancedThermostatControl)
                GlobalContext.sessionManager.findDeviceByUid(uid);
        thermostatView = new StateButtonLayout(getContext(), thermostat);
        return thermostatView;
    }


    @Override public void onResume()
    {
        AppLog.log(Level.WARN, "ThermostatFragment onResume");
        super.onResume();
        thermostatView.onResume();
    }

    @Override public void onPause()
    {
        AppLog.log(Level.WARN, "ThermostatFragment onPause");
        super.onPause();
        thermostatView.onPause();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed layout; the next onCreateView builds a new one.
        thermostatView = null;
    }
}
