/*
 * Menu entry that loads a demo configuration. Customer builds use a fixed demo cloud id per
 * customer. Otherwise a single-choice dialog offers three demos, and onDemoConfigSelected maps the
 * chosen row to an id. applyDemoConfig then either loads the id in the launcher activity or opens
 * it through a deep link.
 */
package eu.ixmero.app.android.menu.items;

import android.content.Context;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.DeepLinkUtils;
import eu.ixmero.util.CustomerConfig;

public class DemoConfigIDMenuItem extends BaseMenuItem {
    public DemoConfigIDMenuItem(Context context) {
        super(context);
    }

    @Override
    public final int getTitleResId() {
        return R.string.demo;
    }

    @Override
    public final boolean onSelect() {
        // A customer not covered by the switch leaves demoCloudId null, and applyDemoConfig then
        // does nothing.
        if (CustomerConfig.isNotIxmero()) {
            String demoCloudId = null;
            switch (CustomerConfig.getCurrentCustomer()) {
                case OCHSNER:
                    demoCloudId = "C-DEMO-OCHS-NER1";
                    break;
                case OILON:
                    demoCloudId = "C-DEMO-OILO-N001";
                    break;
                case AGROEL:
                    demoCloudId = "C-DEMO-AGRO-EL01";
            }

            applyDemoConfig(demoCloudId);
        } else {
            // Row 0 is preselected, so confirming without changing anything picks the first demo.
            new AnalogDialog.AnalogDialogBuilder(context).title(R.string.demo).items("Demo Light", "Demo Dark", "Demo Siemens")
                    .itemsCallbackSingleChoice(0, new DemoConfigIdSelectCallback(this)).positiveText(R.string.ok).neutralText(R.string.cancel)
                    .show();

        }
        return true;
    }

    /**
     * Maps dialog rows 0, 1 and 2 to their demo ids in list order. Any other row returns false and
     * applies nothing.
     */
    static boolean onDemoConfigSelected(DemoConfigIDMenuItem item, int which) {
        switch (which) {
            case 0:
                item.applyDemoConfig("C-DEMO-HOUS-E002");
                break;
            case 1:
                item.applyDemoConfig("C-DEMO-HOUS-E001");
                break;
            case 2:
                item.applyDemoConfig("C-DEMO-HOUS-E003");
                break;
            default:
                return false;
        }
        return true;
    }

    final void applyDemoConfig(String demoCloudId) {
        if (demoCloudId == null) return;

        // In the launcher, a demo that is not yet initialized is removed first so it loads from
        // scratch. Its stored flag is read before removal and put back afterwards, so a stored,
        // uninitialized demo ends up removed, still marked stored, and then loaded.
        if (context instanceof LauncherActivity) {
            if (!ConfigUtils.isInitialized(demoCloudId)) {
                boolean isStored = ConfigUtils.isStored(demoCloudId);
                ConfigUtils.removeConfig(demoCloudId);
                if (isStored) ConfigUtils.setStored(demoCloudId, true);
            }
            ((LauncherActivity) context).loadConfig(demoCloudId);
        } else {
            // From any other context the id is handed to DeepLinkUtils as a config link.
            DeepLinkUtils.openConfigLink(context, demoCloudId);
        }
    }
}
