/*
 * Decides whether an item is shown by running an ordered list of rules against a map of devices
 * keyed by id. Each Rule pairs a Condition on a target device, or on a language, with an Action
 * that shows, hides, does nothing, or moves evaluation to another list index. Rules holds that
 * list plus a default-hidden flag, and re-fires its own listeners when a rule it has subscribed to
 * fires. computeVisibility starts from the default, skips rules whose target or value is missing,
 * and lets each matching rule overwrite the result until one with terminateOnSuccess stops the
 * loop. Rule changes only reach Rules' listeners after Rules.initialize has attached the
 * forwarding listener to each rule.
 */
package eu.ixmero.info;

import eu.ixmero.bundle.AppConfig;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device.listeners.ValueComparable;
import eu.ixmero.device.listeners.ValueInput;
import eu.ixmero.generic.Observable;
import eu.ixmero.generic.ObservableBase;
import eu.ixmero.generic.ObservableUtils;
import eu.ixmero.info.deviceinfo.AnalogDeviceInfo;
import eu.ixmero.info.deviceinfo.MultiStringDeviceInfo;
import eu.ixmero.info.deviceinfo.StringDeviceInfo;
import eu.ixmero.translation.Language;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Visibility {
	
	/**
	 * SHOW and HIDE set the result, NONE leaves it as is, and each JUMP_n carries row n, which
	 * computeVisibility uses as the next list index to evaluate.
	 */
	public static enum Action {
		HIDE(null, 0, "Hide"), SHOW(null, 0, "Show"), NONE(null, 0, "None"),
		JUMP_2(2, 0, "Jump to 2"), JUMP_3(3, 1, "Jump to 3"),
		JUMP_4(4, 2, "Jump to 4"), JUMP_5(5, 3, "Jump to 5"),
		JUMP_6(6, 4, "Jump to 6"), JUMP_7(7, 5, "Jump to 7"),
		JUMP_8(8, 6, "Jump to 8"), JUMP_9(9, 7, "Jump to 9"),
		JUMP_10(10, 8, "Jump to 10"), JUMP_11(11, 9, "Jump to 11"),
		JUMP_12(12, 10, "Jump to 12"), JUMP_13(13, 11, "Jump to 13"),
		JUMP_14(14, 12, "Jump to 14"), JUMP_15(15, 13, "Jump to 15"),
		JUMP_16(16, 14, "Jump to 16"), JUMP_17(17, 15, "Jump to 17"),
		JUMP_18(18, 16, "Jump to 18"), JUMP_19(19, 17, "Jump to 19"),
		JUMP_20(20, 18, "Jump to 20"), JUMP_21(21, 19, "Jump to 21"),
		JUMP_22(22, 20, "Jump to 22"), JUMP_23(23, 21, "Jump to 23"),
		JUMP_24(24, 22, "Jump to 24"), JUMP_25(25, 23, "Jump to 25"),
		JUMP_26(26, 24, "Jump to 26"), JUMP_27(27, 25, "Jump to 27"),
		JUMP_28(28, 26, "Jump to 28"), JUMP_29(29, 27, "Jump to 29"),
		JUMP_30(30, 28, "Jump to 30"), JUMP_31(31, 29, "Jump to 31"),
		JUMP_32(32, 30, "Jump to 32"), JUMP_33(33, 31, "Jump to 33"),
		JUMP_34(34, 32, "Jump to 34"), JUMP_35(35, 33, "Jump to 35"),
		JUMP_36(36, 34, "Jump to 36"), JUMP_37(37, 35, "Jump to 37"),
		JUMP_38(38, 36, "Jump to 38"), JUMP_39(39, 37, "Jump to 39"),
		JUMP_40(40, 38, "Jump to 40"), JUMP_41(41, 39, "Jump to 41"),
		JUMP_42(42, 40, "Jump to 42"), JUMP_43(43, 41, "Jump to 43"),
		JUMP_44(44, 42, "Jump to 44"), JUMP_45(45, 43, "Jump to 45"),
		JUMP_46(46, 44, "Jump to 46"), JUMP_47(47, 45, "Jump to 47"),
		JUMP_48(48, 46, "Jump to 48"), JUMP_49(49, 47, "Jump to 49"),
		JUMP_50(50, 48, "Jump to 50"), JUMP_51(51, 49, "Jump to 51"),
		JUMP_52(52, 50, "Jump to 52"), JUMP_53(53, 51, "Jump to 53"),
		JUMP_54(54, 52, "Jump to 54"), JUMP_55(55, 53, "Jump to 55"),
		JUMP_56(56, 54, "Jump to 56"), JUMP_57(57, 55, "Jump to 57"),
		JUMP_58(58, 56, "Jump to 58"), JUMP_59(59, 57, "Jump to 59"),
		JUMP_60(60, 58, "Jump to 60"), JUMP_61(61, 59, "Jump to 61"),
		JUMP_62(62, 60, "Jump to 62"), JUMP_63(63, 61, "Jump to 63"),
		JUMP_64(64, 62, "Jump to 64"), JUMP_65(65, 63, "Jump to 65"),
		JUMP_66(66, 64, "Jump to 66"), JUMP_67(67, 65, "Jump to 67"),
		JUMP_68(68, 66, "Jump to 68"), JUMP_69(69, 67, "Jump to 69"),
		JUMP_70(70, 68, "Jump to 70"), JUMP_71(71, 69, "Jump to 71"),
		JUMP_72(72, 70, "Jump to 72"), JUMP_73(73, 71, "Jump to 73"),
		JUMP_74(74, 72, "Jump to 74"), JUMP_75(75, 73, "Jump to 75"),
		JUMP_76(76, 74, "Jump to 76"), JUMP_77(77, 75, "Jump to 77"),
		JUMP_78(78, 76, "Jump to 78"), JUMP_79(79, 77, "Jump to 79"),
		JUMP_80(80, 78, "Jump to 80"), JUMP_81(81, 79, "Jump to 81"),
		JUMP_82(82, 80, "Jump to 82"), JUMP_83(83, 81, "Jump to 83"),
		JUMP_84(84, 82, "Jump to 84"), JUMP_85(85, 83, "Jump to 85"),
		JUMP_86(86, 84, "Jump to 86"), JUMP_87(87, 85, "Jump to 87"),
		JUMP_88(88, 86, "Jump to 88"), JUMP_89(89, 87, "Jump to 89"),
		JUMP_90(90, 88, "Jump to 90"), JUMP_91(91, 89, "Jump to 91"),
		JUMP_92(92, 90, "Jump to 92"), JUMP_93(93, 91, "Jump to 93"),
		JUMP_94(94, 92, "Jump to 94"), JUMP_95(95, 93, "Jump to 95"),
		JUMP_96(96, 94, "Jump to 96"), JUMP_97(97, 95, "Jump to 97"),
		JUMP_98(98, 96, "Jump to 98"), JUMP_99(99, 97, "Jump to 99"),
		;
		
		/**
		 * Cached result of values(), so callers can index the constants without the new array that
		 * values() creates on each call.
		 */
		public final static Action[] values = values();
		
		private final String str;
		/**
		 * Null for HIDE, SHOW and NONE; computeVisibility treats any non-null row as a jump
		 * target, so a new non-jump constant needs null here.
		 */
		final Integer row;
		/**
		 * Equals row minus 2 for each jump (JUMP_2 gives 0, JUMP_99 gives 97) and 0 for the three
		 * non-jump actions.
		 */
		private final int minimalRow;
		
		private Action(final Integer row, final int minimalRow, final String str) {
			this.row = row;
			this.minimalRow = minimalRow;
			this.str = str;
		}
		
		/**
		 * returns a string representation of this action
		 */
		public final String toString() {
			return str;
		}
		
	}
	
	/**
	 * When requiresTarget is set, computeVisibility skips the rule unless its targetUid is a key
	 * in the reference map, and the condition then reads the device stored under that key.
	 * requiresValue is what Rule.needsValue returns for every condition except EQUALS and
	 * NOT_EQUALS. The two language conditions read the rule's value yet require neither target nor
	 * value, so a rule without a value still reaches them.
	 */
	public static enum Condition {
		ALWAYS_TRUE(false, "always true.", false, false),
		IS_VISIBLE(false, "is visible.", true, false),
		IS_INVISIBLE(false, "is not visible.", true, false),
		EXISTS(false, "exists.", true, false),
		DOESNT_EXIST(false, "doesn't exist.", true, false),
		KNOWN_VALUE(false, "has known value.", true, false),
		UNKNOWN_VALUE(false, "has unknown value.", true, false),
		EQUALS(true, "is equal", true, true),
		NOT_EQUALS(true, "is not equal", true, true),
		IS_GREATER_OR_EQUAL(true, "is greater or equal", true, true),
		IS_GREATER(true, "is greater", true, true),
		IS_LESS_OR_EQUAL(true, "is less or equal", true, true),
		IS_LESS(true, "is less", true, true),
		APP_LANGUAGE(true, "app language", false, false),
		CONFIG_LANGUAGE(true, "config language", false, false),
		;
		public final static Condition[] values = values();
		
		private final String str;
		public final boolean comparable;
		public final boolean requiresTarget;
		public final boolean requiresValue;
		
		private Condition(final boolean comparable, final String str, final boolean requiresTarget, final boolean requiresValue) {
			this.comparable = comparable;
			this.str = str;
			this.requiresTarget = requiresTarget;
			this.requiresValue = requiresValue;
		}
		
		/**
		 * returns a string representation of this condition.
		 */
		public final String toString() {
			return str;
		}
		
	}
	
	/**
	 * Null action and condition fields fall back to HIDE and EQUALS through the getters, so a
	 * freshly built rule hides on equality; a null terminateOnSuccess counts as false.
	 */
	public static class Rule extends ObservableBase implements Serializable {
		
		private static final Action visibilityActionDefault = Action.HIDE;
		private static final Condition visibilityConditionDefault = Condition.EQUALS;
		public String targetUid;
		private String targetValue;
		Boolean terminateOnSuccess;
		private Action visibilityAction;
		private Condition visibilityCondition;
		
		public final Action getVisibilityAction() {
			return visibilityAction == null ? visibilityActionDefault : visibilityAction;
		}
		
		public final Condition getVisibilityCondition() {
			return visibilityCondition == null ? visibilityConditionDefault : visibilityCondition;
		}
		
		public final String getTargetValue() {
			// An empty string is reported as null, so computeVisibility treats it as a missing
			// value and skips rules that need one.
			return targetValue == null || targetValue.isEmpty() ? null : targetValue;
		}

		/**
		 * For EQUALS and NOT_EQUALS the answer depends on the target. Ids in
		 * AppConfig.ID_CONSTANTS, string and multi-string infos, and automatable analog infos need
		 * no value. Unknown ids, other info types, or a missing theme store do need one. Every
		 * other condition uses its requiresValue flag, e.g. IS_GREATER gives true and EXISTS gives
		 * false.
		 */
		public final boolean needsValue() {
			if (Arrays.asList(new Condition[] {
					Condition.EQUALS, Condition.NOT_EQUALS
			}).contains(getVisibilityCondition())) {
				if (AppConfig.ID_CONSTANTS.contains(targetUid))
					return false;
				final Info info = GlobalContext.themeStore == null ? null : GlobalContext.themeStore.findInfo(targetUid);
				if (info instanceof AnalogDeviceInfo)
					return !((AnalogDeviceInfo)info).isAutomatable();
				if (info instanceof StringDeviceInfo)
					return false;
				if (info instanceof MultiStringDeviceInfo)
					return false;
				return true;
			}
			return getVisibilityCondition().requiresValue;
		};
		
		@Override
		public String toString() {
			// Renders target, condition text and value, e.g. "Pump (p1) is greater 5". The target
			// part appears only for conditions with requiresTarget, and the value part only when
			// needsValue is true; "(no target)" or "(no value)" stands in when either is absent.
			String target = "";
			if (getVisibilityCondition().requiresTarget) {
				if (GlobalContext.themeStore == null || !GlobalContext.themeStore.contains(targetUid)) {
					target = "(no target)";
				} else {
					final boolean known = GlobalContext.themeStore != null && GlobalContext.themeStore.contains(targetUid);
					final Info info = known ? GlobalContext.themeStore.findInfo(targetUid) : null;
					// a known id without info is shown by its id alone
					target = info != null
							? info.getName() + " (" + targetUid + ")"
							: known ? targetUid : "(deleted object " + targetUid + ")";
				}
				target += " ";
			}
			return target
					+ getVisibilityCondition()
					+ (!needsValue() ? "" : " " + (getTargetValue() == null ? "(no value)" : getTargetValue()));
		}
		
		@Override
		public final void addListener(final Listener newListener) {
			ObservableUtils.addListener(this, newListener);
		}
		
		@Override
		public final void addListenerAndFire(final Listener newListener, final boolean fireAsynchronously) {
			ObservableUtils.addListenerAndFire(this, newListener, true);
		}
		
		@Override
		public final void fireChanged() {
			ObservableUtils.fireListeners(this);
		}
		
	}
	
	public static class Rules extends ObservableBase implements Serializable {

		private static final long serialVersionUID = -3332224446517787424L;

		/**
		 * Rules added to this list after initialize are not watched by the forwarding listener
		 * until initialize runs again.
		 */
		public final List<Rule> rules = new ArrayList<>();
		
		private Boolean defaultHidden;
		
		/**
		 * Forwards any rule change as a change of this Rules object; being transient, it is null
		 * after deserialization, which is why initialize recreates it.
		 */
		private transient Listener listener = new Listener() {
			public final void onChanged(final Observable observable) {
				ObservableUtils.fireListeners(Rules.this);
			};
		};
		
		@Override
		public final void initialize() {
			super.initialize();
			if (listener == null) {
				listener = new Listener() {
					public final void onChanged(final Observable observable) {
						ObservableUtils.fireListeners(Rules.this);
					};
				};
			}
			// Each rule is initialized before the forwarding listener is attached to it.
			for (final Rule rule : rules) {
				rule.initialize();
				ObservableUtils.addListener(rule, listener);
			}
		}
		
		
		public final boolean isDefaultHidden() {
			// A null flag means visible by default.
			return defaultHidden == null ? false : defaultHidden;
		}
		
		public final void setDefaultHidden(final Boolean defaultHidden) {
			this.defaultHidden = defaultHidden;
			// Listeners are fired even when the new value equals the old one or is null.
			ObservableUtils.fireListeners(this);
		}
		
		@Override
		public final void addListener(final Listener newListener) {
			ObservableUtils.addListener(this, newListener);
		}
		
		@Override
		public final void addListenerAndFire(final Listener newListener, final boolean fireAsynchronously) {
			ObservableUtils.addListenerAndFire(this, newListener, true);
		}
		
		@Override
		public final void fireChanged() {
			ObservableUtils.fireListeners(this);
		}
		
	}
	
	/**
	 * Evaluates the rules in order; a matching rule shows, hides or jumps to another row.
	 */
	public static <T extends AbstractDevice> boolean computeVisibility(final String id, final Rules visibilityRules, Map<String, T> visibilityReferences) {
		boolean result = true;
		// The result starts from the default, visible unless defaultHidden is set, and is returned
		// unchanged if no rule matches.
		if (!visibilityRules.isDefaultHidden())
			result = true;
		else
			result = false;
		// A null map becomes empty, so every rule whose condition requires a target is treated as
		// invalid and skipped.
		if (visibilityReferences == null)
			visibilityReferences = Collections.emptyMap();
		// A read-only view of the same list; the index i is advanced by the loop and also moved by
		// jump actions.
		final List<Rule> rules = Collections.unmodifiableList(visibilityRules.rules);
		for (int i = 0; i < rules.size(); ++i) {
			final Rule rule = rules.get(i);
			// A rule is evaluated only if it is non-null, has its target present as a map key when
			// its condition requires one, and has a non-empty value when needsValue says so;
			// anything else falls to the else branch below.
			if (rule != null && (!rule.getVisibilityCondition().requiresTarget || (rule.targetUid != null && visibilityReferences.containsKey(rule.targetUid))) &&
					(!rule.needsValue() || rule.getTargetValue() != null)) {
				// Starts false, so a target of the wrong type makes the rule not match.
				boolean comparisonTrue = false;
				switch (rule.getVisibilityCondition()) {
				case ALWAYS_TRUE:
					comparisonTrue = true;
					break;
				case APP_LANGUAGE:
					// Compares by reference the client held in GlobalContext with the Language
					// parsed from the rule's value, which may be null here because these
					// conditions require no value.
					comparisonTrue = GlobalContext.primaryApiClient == Language.fromString(rule.getTargetValue());
					break;
				case CONFIG_LANGUAGE:
					comparisonTrue = GlobalContext.secondaryApiClient == Language.fromString(rule.getTargetValue());
					break;
				case DOESNT_EXIST:
					// Existence is read as the device being enabled, so DOESNT_EXIST is exactly
					// the negation of EXISTS.
					comparisonTrue = !(visibilityReferences.get(rule.targetUid).isEnabled());
					break;
				case EQUALS:
					// True if the target reports equality through either ValueInput or
					// ValueComparable; a target implementing neither never counts as equal.
					comparisonTrue = (visibilityReferences.get(rule.targetUid) instanceof ValueInput && ((ValueInput) visibilityReferences.get(rule.targetUid)).isEqualTo(rule.getTargetValue()))
						|| (visibilityReferences.get(rule.targetUid) instanceof ValueComparable && ((ValueComparable) visibilityReferences.get(rule.targetUid)).isEqualTo(rule.getTargetValue()));
					break;
				case EXISTS:
					comparisonTrue = visibilityReferences.get(rule.targetUid).isEnabled();
					break;
				case IS_GREATER:
					comparisonTrue = visibilityReferences.get(rule.targetUid) instanceof ValueComparable && ((ValueComparable) visibilityReferences.get(rule.targetUid)).isGreaterThan(rule.getTargetValue());
					break;
				case IS_GREATER_OR_EQUAL:
					comparisonTrue = visibilityReferences.get(rule.targetUid) instanceof ValueComparable && ((ValueComparable) visibilityReferences.get(rule.targetUid)).isGreaterOrEqualTo(rule.getTargetValue());
					break;
				case IS_INVISIBLE:
					// Negation of IS_VISIBLE: true as soon as any one of enabled, visible or
					// active is false.
					comparisonTrue = !(visibilityReferences.get(rule.targetUid).isEnabled() && visibilityReferences.get(rule.targetUid).isVisible() && visibilityReferences.get(rule.targetUid).isActive());
					break;
				case IS_LESS:
					comparisonTrue = visibilityReferences.get(rule.targetUid) instanceof ValueComparable && ((ValueComparable) visibilityReferences.get(rule.targetUid)).isLessThan(rule.getTargetValue());
					break;
				case IS_LESS_OR_EQUAL:
					comparisonTrue = visibilityReferences.get(rule.targetUid) instanceof ValueComparable && ((ValueComparable) visibilityReferences.get(rule.targetUid)).isLessOrEqualTo(rule.getTargetValue());
					break;
				case IS_VISIBLE:
					comparisonTrue = visibilityReferences.get(rule.targetUid).isEnabled() && visibilityReferences.get(rule.targetUid).isVisible() && visibilityReferences.get(rule.targetUid).isActive();
					break;
				case NOT_EQUALS:
					// A target implementing both interfaces counts as not equal when either one
					// reports a mismatch, so NOT_EQUALS is not always the negation of EQUALS; a
					// target with neither interface gives false for both.
					comparisonTrue = (visibilityReferences.get(rule.targetUid) instanceof ValueInput && !((ValueInput) visibilityReferences.get(rule.targetUid)).isEqualTo(rule.getTargetValue()))
							|| (visibilityReferences.get(rule.targetUid) instanceof ValueComparable && !((ValueComparable) visibilityReferences.get(rule.targetUid)).isEqualTo(rule.getTargetValue()));
					break;
				case KNOWN_VALUE :
					// Only BaseDevice targets expose a state here; for any other device type both
					// KNOWN_VALUE and UNKNOWN_VALUE are false.
					comparisonTrue = visibilityReferences.get(rule.targetUid) instanceof BaseDevice && ((BaseDevice)visibilityReferences.get(rule.targetUid)).getState().isKnown();
					break;
				case UNKNOWN_VALUE :
					comparisonTrue = visibilityReferences.get(rule.targetUid) instanceof BaseDevice && !((BaseDevice)visibilityReferences.get(rule.targetUid)).getState().isKnown();
					break;
				}
				// A later matching rule overwrites what an earlier one set, so the last match wins
				// unless a rule stops the loop.
				if (comparisonTrue) {
					if (rule.getVisibilityAction() == Action.SHOW)
						result = true;
					else if (rule.getVisibilityAction() == Action.HIDE)
						result = false;
					else if (rule.getVisibilityAction().row != null) {
						// Setting i to row - 1 lets the loop's ++i land on index row, e.g. JUMP_3
						// resumes at rules.get(3). An index at or past the end ends the loop, and
						// continue bypasses the terminateOnSuccess check.
						i = rule.getVisibilityAction().row - 1;
						continue;
					}
					// Reached after SHOW, HIDE or NONE; NONE changes nothing but can still stop
					// evaluation here.
					if (rule.terminateOnSuccess == null ? false : rule.terminateOnSuccess)
						break;
				}
			} else if (GlobalContext.ready) {
				// the message is built but not logged
				new StringBuilder().append(id).append(": skipping invalid rule: ").append(rule);
			}
		}
		// Either the default or the outcome of the last SHOW or HIDE that matched before the loop
		// ended.
		return result;
	}
	
}
