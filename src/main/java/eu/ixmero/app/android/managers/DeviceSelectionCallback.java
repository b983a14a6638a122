/*
 * Applies the result of a multi-choice device dialog. Selected entries that are also in the wanted
 * set are saved as bundles to external storage, entries left unselected have their file deleted
 * and their config removed, and then the app restarts. Dialog indexes are positions in names, and
 * those names are the keys into devices and files.
 */
package eu.ixmero.app.android.managers;

import android.content.Context;
import android.os.Environment;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.support.AppRestarter;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.bundle.Bundle2;
import eu.ixmero.util.AppLog;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

final class DeviceSelectionCallback implements MaterialDialog.ListCallbackMultiChoice
{

	private final Set<String> wanted;
	private final List<String> names;
	private final Map<String, Bundle2> devices;
	private final Map<String, File> files;
	private final Context context;

	DeviceSelectionCallback(Set<String> wanted,
							List<String> names,
							Map<String, Bundle2> devices,
							Map<String, File> files,
							Context context)
	{
		this.wanted = wanted;
		this.names = names;
		this.devices = devices;
		this.files = files;
		this.context = context;
	}

	@Override
	public final boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text)
	{


		Set<String> wanted = this.wanted;
		List<String> names = this.names;
		Map<String, Bundle2> devices = this.devices;
		Map<String, File> files = this.files;
		Context context = this.context;


		for (Integer i : which) {
			// Every selected name that is also wanted must have a bundle in devices.
			if (wanted.contains(names.get(i))) {
				// Saved as <name>.ihb in the Ixmero folder of external storage, e.g.
				// "Ixmero/Home.ihb".
				File destinationFile = new File(Environment.getExternalStorageDirectory(),
					"Ixmero/" + names.get(i) + ".ihb");
				devices.get(names.get(i)).save(destinationFile.getAbsolutePath());
			}
		}


		for (int i = 0; i < names.size(); i++) {


			// which holds boxed Integers, so contains compares the boxed index by equals; with 3
			// names and which {0, 2}, only index 1 is removed.
			if (!ArrayUtils.contains(which, i)) {


				if (files.get(names.get(i)) != null) {
					AppLog.info("Deleting " + files.get(names.get(i)).getAbsolutePath());
					files.get(names.get(i)).delete();
				}


				ConfigUtils.removeConfig(names.get(i));
			}
		}


		// Runs after all saves and removals, so the restarted app sees the new set of configs.
		AppRestarter.restartApp(context);

		return true;
	}
}
