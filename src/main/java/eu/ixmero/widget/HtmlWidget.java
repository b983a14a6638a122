/*
 * Widget that renders translated HTML source and follows the devices it references. resolveLinks
 * translates the source, falling back to an HTML-<uid> key, and drops newlines that directly
 * follow a tag. It then scans for [[uid]] markers and adds one shared listener to each output
 * device it finds, so a change to any of them notifies this widget's own listeners. dispose
 * removes those listeners and empties the map, and onItemsChanged adds the referenced devices to
 * the caller's change set.
 */
package eu.ixmero.widget;

import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.info.widgetinfo.HTMLWidgetInfo;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.util.DeviceIds;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HtmlWidget extends InfoWidget {
    public String renderedSource;
    public Map<String, BaseDevice<?>> devices = new ConcurrentHashMap<>();
    /**
     * The reluctant (.+?) keeps markers apart: in "[[a]] x [[b]]" it yields a and b rather than
     * one span from a to b.
     */
    public static final Pattern pattern = Pattern.compile("\\[\\[(.+?)]]");

    private Refreshable changeListener;

    public HtmlWidget(HTMLWidgetInfo info) {
        super(info);

        changeListener = () -> notifyListeners(ChangeEvent.CHANGE);
    }

    @Override

    public HTMLWidgetInfo getInfo() {
        return (HTMLWidgetInfo) super.getInfo();
    }

    @Override
    public void resolveLinks(DeviceGroup parent) {
        super.resolveLinks(parent);

        HTMLWidgetInfo i = getInfo();
        // A null source is replaced in the info object itself, so the fallback key stays for later
        // calls.
        if (i.source == null) {
            i.source = "HTML-" + i.getUid();
        }
        String rs = TranslationManager.translate(i.source);
        if (rs != null) {
            renderedSource = rs.replace(">\n", ">");
            // device references are written as [[uid]] in the source
            Matcher m = pattern.matcher(renderedSource);
            while (m.find()) {
                String uid = null;
                if (m.groupCount() > 0) uid = m.group(1);
                // Only marker text that passes the UUID check is looked up. Any other text is left
                // unchanged in the rendered source.
                if (DeviceIds.isUuid(uid)) {
                    BaseDevice<?> device = parent.findOutputByUid(uid);
                    if (device != null) {
                        devices.put(device.info.getUid(), device);
                        device.addListener(false, ChangeEvent.CHANGE, changeListener);
                    }
                }
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        for (StateUpdateRegistrator d : devices.values()) {
            d.removeListener(ChangeEvent.CHANGE, changeListener);
        }
        devices.clear();
    }

    @Override
    public void onItemsChanged(Collection<BaseDevice<?>> changedItems) {
        super.onItemsChanged(changedItems);

        changedItems.addAll(devices.values());
    }
}
