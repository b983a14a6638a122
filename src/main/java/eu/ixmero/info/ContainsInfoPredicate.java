/*
 * A Commons Collections predicate that tests whether a given container Info holds one fixed Info
 * directly among its children.
 */
package eu.ixmero.info;

import eu.ixmero.info.deviceinfo.MultiAnalogDeviceInfo;

import org.apache.commons.collections4.Predicate;

public final class ContainsInfoPredicate implements Predicate
{
    private final Info info;

    private ContainsInfoPredicate(Info t)
        { this.info = t; }

    public static Predicate of(Info info)
        { return new ContainsInfoPredicate(info); }

    @Override
    public boolean evaluate(Object o)
    {
        Info group = (Info) o;
        // Only device groups and multi-analog devices count as containers, and only their direct
        // children are checked, so a deeper descendant or any other Info type gives false.
        if (group instanceof DeviceGroupInfo)
            return ((DeviceGroupInfo) group).children.contains(info);
        else if (group instanceof MultiAnalogDeviceInfo)
            return ((MultiAnalogDeviceInfo) group).getChildren().contains(info);
        return false;
    }
}
