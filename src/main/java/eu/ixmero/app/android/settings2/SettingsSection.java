/*
 * Shows one settings section as a page, with one read-only row for each child item and the
 * section's own name as the title. Each row reads its icon, title and subtitle from its child
 * info, and a tap does nothing.
 */
package eu.ixmero.app.android.settings2;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.settings.SettingsItem;
import eu.ixmero.info.SettingsItemInfo;
import eu.ixmero.info.SettingsSectionInfo;
import eu.ixmero.translation.TranslationManager;

import java.util.Collections;

public final class SettingsSection extends BasePage
{
    private final SettingsItemInfo item;

    public SettingsSection(Context context, SettingsItemInfo section)
    {
        super(context);
        item = section;
        // When the info is not a SettingsSectionInfo, the page has no rows but still uses the
        // item's name as its title.
        if(section instanceof SettingsSectionInfo)
        {
            // Children are wrapped in an unmodifiable view, so the loop cannot change the list.
            for(final SettingsItemInfo child : Collections.unmodifiableList(((SettingsSectionInfo) section).children))
            {
                addItems(new SettingsItem(context)
                {
                    @Override
                    public final String getIcon()
                    {
                        return child.icon;
                    }

                    @Override
                    public final int getIconResource()
                    {
                        // Returning 0 when an icon string is present means the icon from getIcon
                        // is used. An empty or null string falls back to the information icon.
                        if(child.icon != null && !child.icon.isEmpty())
                        {
                            return 0;
                        }
                        else
                        {
                            return R.raw.information_outline;
                        }
                    }

                    @Override
                    public final String getTitleString()
                    {
                        return child.name;
                    }

                    @Override
                    public final String getSummary()
                    {
                        // Only the subtitle goes through translation; the title is shown as the
                        // raw child name.
                        return TranslationManager.translate(child.subtitle);
                    }

                    @Override
                    public final void onClick(View v)
                    {
                       // NOOP
                    }
                });
            }
        }
    }

    @Override
    public String getTitleString()
    {
        return item.name;
    }
}
