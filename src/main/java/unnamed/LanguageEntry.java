package unnamed;

/**
 * A language in which the help is offered: its name and its code.
 */
public final class LanguageEntry {
	public String name;
	public String code;

	public LanguageEntry(String name, String code) {
		this.name = name;
		this.code = code;
	}
}
