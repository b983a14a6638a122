package eu.ixmero.data.member;

import eu.ixmero.climatix.json.ClimatixJSON;

/**
 * Interface for listening the member state of a controller.
 */
public interface MemberListener {

    /**
     * Called whenever a read to the controller was started
     */
    void onReadStarted();

    void onReadComplete(ClimatixJSON result);

    void onWriteStarted();

    /**
     * caller is the object passed to requestWrite; value is the value that was requested.
     */
    void onWriteComplete(String value, Object caller, ClimatixJSON result);

}
