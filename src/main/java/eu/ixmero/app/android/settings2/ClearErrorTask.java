/*
 * Runnable that stores a text input layout and a SubnetUtils value, so that a
 * StaticIpItem.showNetmask call with exactly those two references happens only when run is
 * invoked.
 */
package eu.ixmero.app.android.settings2;

import com.google.android.material.textfield.TextInputLayout;

import org.apache.commons.net.util.SubnetUtils;

final class ClearErrorTask implements Runnable {
    private final TextInputLayout layout;
    private final SubnetUtils state;

    private ClearErrorTask(TextInputLayout textInputLayout, SubnetUtils state) {
        this.layout = textInputLayout;
        this.state = state;
    }

    public static Runnable create(TextInputLayout textInputLayout, SubnetUtils state) {
        return new ClearErrorTask(textInputLayout, state);
    }

    @Override public final void run() {
        StaticIpItem.showNetmask(this.layout, this.state);
    }
}
