package eu.ixmero.info.deviceinfo;

public class AlarmHistoryManagerInfo extends AlarmManagerInfo {
	
	private static final long serialVersionUID = 1764982096900836723L;
	
	/**
	 * count is ignored: the history always holds 50 items.
	 */
	public AlarmHistoryManagerInfo(String controllerId, int count) {
		// the history size is fixed to 50, count is ignored
		super("AlarmHistoryManager", controllerId, 50);
	}
	
	/**
	 * return a history list info
	 */
	@Override
	protected final AlarmListInfo createListInfo(int id) {
		// History items get no id offset, so their object ids are 1 to 50.
		return new AlarmListInfo(id, true);
	}
}
