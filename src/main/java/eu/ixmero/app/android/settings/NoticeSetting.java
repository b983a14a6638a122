/*
 * Row for one third-party licence notice, titled with the notice name and summarized with its
 * description and licence name on a second line. Tapping shows a dialog with the description, a
 * blank line and the full licence text, with only an OK button.
 */
package eu.ixmero.app.android.settings;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.util.licenses.Notice;

public final class NoticeSetting extends SettingsItem {

    /**
     * Supplies the name, the description and the licence name and text for every part of the row
     * and dialog.
     */
    private final Notice notice;

    public NoticeSetting(Context context, Notice notice) {
        super(context);
        this.notice = notice;
    }

    @Override
    public int getIconResource() {
        return R.raw.information_outline;
    }

    @Override
    public String getSummary() {
        return notice.description + "\n" + notice.license.name;
    }

    @Override
    public String getTitleString() {
        return notice.name;
    }

    @Override
    public void onClick(View view) {
        new AnalogDialog.AnalogDialogBuilder(getContext())
                .title(notice.name)
                .content(notice.description + "\n\n" + notice.license.text)
                .positiveText(R.string.ok)
                .show();
    }
}
