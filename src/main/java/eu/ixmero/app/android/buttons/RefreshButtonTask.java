/*
 * Runnable that sets a SchemaButtonView's text to its device state, formatted by the device.
 */
package eu.ixmero.app.android.buttons;

final class RefreshButtonTask implements Runnable {

    private final SchemaButtonView button;

    private RefreshButtonTask(SchemaButtonView button) {
        this.button = button;
    }

    public static Runnable create(SchemaButtonView button) {
        return new RefreshButtonTask(button);
    }

    @Override
    public final void run() {
        // Synchronizing on the button uses the same monitor as the button's synchronized refresh
        // method.
        synchronized (button) {
            if (button.source == null) {
                return;
            }
            button.setText(button.source.getFormattedState());
        }
    }

}
