package unnamed;

/**
 * Where the language code (1 english, 2 chinese, 3 hongkong, 4 nederland) is kept: preferences
 * file KEY, entry NAME.
 */
public class LanguageConfig {
    public static final String KEY = "language_config";
    public static final String NAME = "language_code";
}
