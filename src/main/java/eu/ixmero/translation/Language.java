package eu.ixmero.translation;

/**
 * Languages of the app and of config translations. The order is the order of
 * LanguageManager.languageStringIds (names are looked up by ordinal). SOURCE is the config's own
 * text ("auto").
 */
public enum Language {
	SOURCE("auto"),
	HR("hr"),
	CS("cs"),
	DA("da"),
	NL("nl"),
	EN("en"),
	ET("et"),
	FI("fi"),
	FR("fr"),
	DE("de"),
	HU("hu"),
	IT("it"),
	LI("lt"),
	NO("no"),
	PL("pl"),
	RU("ru"),
	SR("sr"),
	SK("sk"),
	SL("sl"),
	ES("es"),
	SV("sv"),
	UA("uk");

	public static final Language[] values = values();

	/** Language code, as saved in the preferences and handed to LocaleUtils.toLocale. */
	public final String locale;

	Language(String locale) {
		this.locale = locale;
	}

	/** The language with the given code ("de"), or null. */
	public static Language fromLocale(String locale) {
		if (locale != null) {
			for (Language language : values) {
				if (language.locale.equalsIgnoreCase(locale)) {
					return language;
				}
			}
		}
		return null;
	}

	/** The language with the given name ("DE") or code ("de"), or null. */
	public static Language fromString(String text) {
		if (text != null) {
			for (Language language : values) {
				if (language.name().equalsIgnoreCase(text)) {
					return language;
				}
			}
		}
		return fromLocale(text);
	}

	/** Like fromString, also for a full locale tag ("de_AT", "de-AT"); null for null. */
	public static Language parse(String text) {
		if (text == null) {
			return null;
		}
		text = text.trim();
		Language language = fromString(text);
		if (language == null && text.length() > 2 && (text.charAt(2) == '_' || text.charAt(2) == '-')) {
			language = fromLocale(text.substring(0, 2));
		}
		return language;
	}
}
