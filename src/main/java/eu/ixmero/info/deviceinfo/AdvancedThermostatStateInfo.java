/*
 * An enum state that also carries a target uid and a multianalog flag. setTargetUid notifies
 * listeners on every call, even when the value is unchanged, and duplicate copies both extra
 * fields on top of what the EnumStateInfo copy takes over.
 */
package eu.ixmero.info.deviceinfo;

public class AdvancedThermostatStateInfo extends EnumStateInfo {
	
	private static final long serialVersionUID = -6225472948859138892L;
	
	public String targetUid;
	public Boolean showInMultianalog;

	public final void setTargetUid(String targetUid) {
		this.targetUid = targetUid;
		notifyListeners();
	}
	
	@Override
	public final EnumStateInfo duplicate() {
		return new AdvancedThermostatStateInfo(this);
	}
	
	private AdvancedThermostatStateInfo(AdvancedThermostatStateInfo original) {
		super(original);
		targetUid = original.targetUid;
		showInMultianalog = original.showInMultianalog;
	}
}
