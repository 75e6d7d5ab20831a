package format;

import java.util.regex.Pattern;

/**
 * Dropwizard's configuration-override pattern (private in BaseConfigurationFactory): an escaped
 * comma, "\,".
 */
public final class Patterns {
    public static final Pattern delimiter = Pattern.compile("\\\\,");
}
