/*
 * Menu entry that opens a controller's web HMI in the browser. With exactly one registered
 * controller its URL opens directly. Otherwise a multi-choice dialog lists the initialized
 * controllers that have a URL, and onWebsSelected opens each checked one. openHmiUrl looks the
 * controller up again by id and fires an ACTION_VIEW intent for its URL.
 */
package eu.ixmero.app.android.menu.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class HmiWebMenuItem extends BaseMenuItem {
    public HmiWebMenuItem(Context context) {
        super(context);
    }

    @Override
    public final int getTitleResId() {
        return R.string.hmi_web;
    }

    @Override
    public final boolean onSelect() {
        // The single-controller shortcut skips the initialization and URL checks; openHmiUrl does
        // nothing when the URL is null.
        if (ControllerRegistry.getAllControllers().size() == 1) {
            final String controllerId = ControllerRegistry.getAllControllers().iterator().next().getId();

            openHmiUrl(controllerId);

        } else {
            // These are parallel lists: the label at index i in hmiUrls belongs to the id at index
            // i in hmiControllers.
            final List<String> hmiControllers = new ArrayList<>();
            final List<String> hmiUrls = new ArrayList<>();

            for (Controller controller : ControllerRegistry.getAllControllers()) {
                String controllerId = controller.getId();
                if (ConfigUtils.getControllerInitStatus(controllerId) == Controller.InitState.INITIALIZED && controller.getUrl() != null) {
                    hmiControllers.add(controllerId);
                    // Each label is the translated controller name, then a newline, then the URL.
                    hmiUrls.add(TranslationManager.translate(controller.getInfo().name) + "\n" + controller.getUrl());
                }
            }

            // A null preselection leaves every row unchecked. If no controller qualifies, the list
            // is empty.
            new AnalogDialog.AnalogDialogBuilder(context).title(R.string.hmi_web).items(hmiUrls).itemsCallbackMultiChoice(null, new HmiWebSelectionCallback(this, hmiControllers))
                    .neutralText(R.string.cancel).positiveText(R.string.ok).show();
        }
        return true;
    }

    /**
     * Opens one browser intent for each checked index and skips any index past the end of the id
     * list; checking rows 0 and 2 opens two URLs.
     */
    static boolean onWebsSelected(HmiWebMenuItem item, List<String> hmiControllers, Integer[] which) {
        for (Integer index : which) {
            int intValue = index;
            if (intValue < hmiControllers.size()) {
                item.openHmiUrl(hmiControllers.get(intValue));
            }
        }
        return true;
    }

    final void openHmiUrl(String controllerId) {
        String url = null;
        // Any exception, such as ActivityNotFoundException when nothing can handle the URL, is
        // logged together with the URL and then swallowed.
        try {
            url = ControllerRegistry.getController(controllerId).getUrl();
            if (url != null) {
                AppLog.info("Opening HMI@WEB " + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            }

        } catch (Exception e) {
            AppLog.error("Cannot open " + url, e);
        }
    }
}
