/*
 * Actual connection kinds, derived from a ConnectionSelection by fromSelection.
 */
package eu.ixmero.info.controllerinfo;

public enum ConnectionType {
    SERIAL,
    DIRECT,
    CLOUD
    ;

    public static ConnectionType fromSelection(ConnectionSelection connectionSelection) {
        try {
            ConnectionType connectionType = null;

            // Switching on a null selection throws NullPointerException, which the catch turns
            // into a null result.
            switch (connectionSelection) {
                case DIRECT:
                    connectionType = DIRECT;
                    break;
                case CLOUD:
                    connectionType = CLOUD;
                    break;
                // BOTH resolves to DIRECT.
                case BOTH:
                    connectionType = DIRECT;
                    break;
                case SERIAL:
                    connectionType = SERIAL;
                    break;
            }

            return connectionType;
        } catch (Exception e) {
            return null;
        }
    }
}
