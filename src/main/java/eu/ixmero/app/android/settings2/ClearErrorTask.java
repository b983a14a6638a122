package eu.ixmero.app.android.settings2;

import com.google.android.material.textfield.TextInputLayout;

import org.apache.commons.net.a.a_2;

final class ClearErrorTask implements Runnable {
    private final TextInputLayout layout;
    private final a_2 state;

    private ClearErrorTask(TextInputLayout textInputLayout, a_2 state) {
        this.layout = textInputLayout;
        this.state = state;
    }

    public static Runnable create(TextInputLayout textInputLayout, a_2 state) {
        return new ClearErrorTask(textInputLayout, state);
    }

    @Override public final void run() {
        StaticIpItem.showNetmask(this.layout, this.state);
    }
}
