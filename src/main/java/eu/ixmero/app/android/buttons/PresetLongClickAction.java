/*
 * Long-click action for preset items. A writable preset opens a dialog offering to edit or delete
 * it, with Cancel as the neutral choice. Read-only presets get the same toasts as a normal click.
 * A null item gets the no-controls toast, while other gui types and non-BaseDevice items do
 * nothing.
 */
package eu.ixmero.app.android.buttons;

import android.content.Context;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Refreshable;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.Customer;

final class PresetLongClickAction implements Refreshable {
	private final AbstractDevice item;
	private final Context context;

	PresetLongClickAction(final AbstractDevice item, final Context context) {
		this.item = item;
		this.context = context;
	}

	@Override
	public final void refresh() {
		final AbstractDevice currentItem = this.item;
		final Context ctx = this.context;

		if (currentItem != null) {
			if (currentItem instanceof BaseDevice){
				final BaseDevice bd = (BaseDevice) currentItem;
				// Read-only handling repeats the click action's checks. The user gets a toast and
				// no dialog, or, when Customer.isAnyOf matches, nothing at all (the click action
				// opens its control there).
				if (bd.isReadOnly()) {
					if (bd.getDeviceInfo().isReadonly()) {
						if (!Customer.isAnyOf(Customer.OILON)) {
							ToastUtils.showToastFromContext(ctx, R.string.read_only);
							return;
						}
					} else {
						if (bd.isLocked()) {
							ToastUtils.showToastFromContext(ctx, R.string.insufficient_permissions);
							return;
						}
						AppLog.warn("Readonly setting inconsistent: " + bd.getName() + " " + bd.getInfo().getUid());

						if (!Customer.isAnyOf(Customer.OILON)) {
							ToastUtils.showToastFromContext(ctx, R.string.read_only);
							return;
						}
					}
				} else {
					// The gui type comes from the item's topology info, matching the check in
					// LongClickBinder.
					switch (currentItem.getInfo().getGuiType()) {
						case PRESET:
							if (bd.isReadOnly()) {
								if (bd.getDeviceInfo().isReadonly()) {
									if (!Customer.isAnyOf(Customer.OILON)) {
										ToastUtils.showToastFromContext(ctx, R.string.read_only);
										return;
									}
								} else {
									if (bd.isLocked()) {
										ToastUtils.showToastFromContext(ctx, R.string.insufficient_permissions);
										return;
									}
									AppLog.warn("Readonly setting inconsistent: " + bd.getName() + " " + bd.getInfo().getUid());

									if (!Customer.isAnyOf(Customer.OILON)) {
										ToastUtils.showToastFromContext(ctx, R.string.read_only);
										return;
									}
								}
							} else {
								// The preset is identified by its info name: both the edit and the
								// delete listener receive that name, and the edit listener also
								// receives the context.
								final String name = currentItem.getInfo().name;
								// show() is called on the builder directly, while the click
								// action's dialogs go through ThemeManager.
								new AnalogDialog.AnalogDialogBuilder(ctx)
										.title(name)
										.content(R.string.what_do_you_wish_to_do_)
										.neutralText(R.string.cancel)
										.positiveText(R.string.edit)
										.onPositive(new SaveNameListener(ctx, name))
										.negativeText(R.string.delete)
										.onNegative(new DeletePresetListener(name))
										.show();
							}
							break;
						default:
					}
				}
			}
		} else {
			// Only a null item reaches this toast.
			ToastUtils.showToastFromContext(ctx, R.string.no_controls_for_this_item);
		}
	}
}
