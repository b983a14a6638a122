/*
 * A settings entry with an icon and a subtitle; the icon id is added to the ids the entry refers
 * to.
 */
package eu.ixmero.info;

import java.util.Collection;
import java.util.LinkedHashSet;

public class SettingsItemInfo extends NamedInfo {
    public String icon;
    public String subtitle;

    public SettingsItemInfo(String name) {
        super(name);
    }

    @Override
    public final Collection<String> getReferencedIds() {
        // The LinkedHashSet keeps the inherited order and ignores the icon if it is already in the
        // set. A null icon is added as null.
        Collection<String> result = new LinkedHashSet<>(super.getReferencedIds());
        result.add(icon);

        return result;
    }
}
