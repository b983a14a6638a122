/*
 * Row that opens the EULA. Its title is the translated theme-store EULA description, and it has no
 * summary. Tapping looks up the theme store's EULA resource in the ResourceCache for the app files
 * directory and the current config id. If the resource is found, PdfActivity starts with the
 * cached file path in the "file" extra.
 */
package eu.ixmero.app.android.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.PdfActivity;
import eu.ixmero.cloudaccess.api2.CloudResource;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.resourcemanagment.ResourceCache;
import eu.ixmero.translation.TranslationManager;

public final class EulaSetting extends SettingsItem {

    public EulaSetting(Context context) {
        super(context);
    }

    @Override
    public int getIconResource() {
        return R.raw.information_outline;
    }

    @Override
    public String getSummary() {
        return null;
    }

    @Override
    public String getTitleString() {
        return TranslationManager.translate(GlobalContext.themeStore.eulaDescription);
    }

    @Override
    public void onClick(View view) {
        ResourceCache cache = ResourceCache.getInstance(getContext().getFilesDir(), GlobalContext.configId);
        CloudResource eulaResource = cache.getResource(GlobalContext.themeStore.eulaResource);
        // When the resource is not in the cache, the tap does nothing and shows no message.
        if (eulaResource != null) {
            Intent intent = new Intent(getContext(), PdfActivity.class);
            intent.putExtra("file", cache.getResourcePath(eulaResource.id));
            getContext().startActivity(intent);
        }
    }
}
