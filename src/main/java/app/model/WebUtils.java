/*
 * Gathers unrelated helpers on one shared instance and in static methods. The instance serves as a
 * PartFactory, a NameAbbreviator and a FeatureCheck callback. The static methods cover URL query
 * parsing and encoding, a Hibernate Validator configuration, reflective creation of a generated
 * Caffeine cache class, and recursive clearing of a node tree. The encoding helpers build on each
 * other: encodeUrlComponent calls encodeUrl, and parseQuery calls decodeUrlComponent when asked to
 * decode.
 */
package app.model;

import android.text.TextUtils;

import com.github.benmanes.caffeine.cache.h;
import com.github.benmanes.caffeine.cache.k_2;
import com.github.benmanes.caffeine.cache.o;
import com.stfalcon.chatkit.R;

import defaultparts.BasicPart;

import extractors.ExtractorProvider;

import factory.PartFactory;

import features.FeatureCheck;

import guard.CrashGuard;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.validation.Validation;

import monitor.MonitorHandler;
import monitor.MonitorScheduler;

import naming.NameAbbreviator;

import nodes.ClearableNode;
import nodes.Node;
import nodes.ParentNode;

import org.hibernate.validator.HibernateValidator;
import org.hibernate.validator.HibernateValidatorConfiguration;

import parts.Part;

import sdk.SdkSettings;

public class WebUtils implements PartFactory, NameAbbreviator, FeatureCheck.Callback {

    public static final WebUtils instance = new WebUtils();
    public static final int[] siAttributes = {R.attr.siArrowPosition, R.attr.siBorderAlpha, R.attr.siBorderColor,
            R.attr.siBorderType, R.attr.siBorderWidth, R.attr.siForeground, R.attr.siRadius, R.attr.siShape,
            R.attr.siSquare, R.attr.siStrokeCap, R.attr.siStrokeJoin, R.attr.siStrokeMiter, R.attr.siTriangleHeight};

    @Override
    public String toSimpleName(String className) {
        // lastIndexOf(46) finds the last '.'. For example, "java.util.Map" gives "Map", a name
        // with no dot comes back unchanged, and "a." gives an empty string.
        int lastDot = className.lastIndexOf(46);
        if(lastDot != -1) {
            ++lastDot;
            className = className.substring(lastDot, className.length());
        }
        return className;
    }

    @Override
    public Part build() {
        // Returns a fresh BasicPart on every call; nothing is shared between callers.
        return new BasicPart();
    }

    // Enables the monitor once and schedules its task every 500 ms
    @Override
    public void startScheduler(boolean enabled) {
        // Passing false does nothing, and it never stops an enabled monitor.
        if(enabled) {
            synchronized (MonitorHandler.class) {
                if(!CrashGuard.isCrashing(MonitorHandler.class)) {
                    try {
                        // getAndSet lets only the first enabling call send reports and schedule
                        // the task. The flag stays true even if a later step throws, so later
                        // calls do not retry.
                        if(!MonitorHandler.enabled.getAndSet(true)) {
                            if(SdkSettings.isAutoLogEnabled()) {
                                MonitorHandler.sendReports();
                            }
                            if(!CrashGuard.isCrashing(MonitorScheduler.class)) {
                                try {
                                    // An initial delay of 0 runs the task at once, then at a fixed
                                    // rate every 500 ms.
                                    MonitorScheduler.executor.scheduleAtFixedRate(MonitorScheduler.task, 0L, 500, TimeUnit.MILLISECONDS);
                                } catch (Throwable e) {
                                    // Scheduling failures are reported under MonitorScheduler,
                                    // separately from MonitorHandler failures.
                                    CrashGuard.handleThrowable(e, MonitorScheduler.class);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        CrashGuard.handleThrowable(e, MonitorHandler.class);
                    }
                }
            }
        }

    }

    /**
     * Returns a raw TreeMap, so keys come back sorted; a null query gives an empty map. For
     * example, "b=2&a" gives {a="", b="2"}.
     */
    public static TreeMap parseQuery(String query, boolean decode) {
        TreeMap params = new TreeMap();
        if(query == null) {
            return params;
        } else {
            // Splitting "a&&b" yields an empty middle pair, which the empty-key check below drops.
            String[] pairs = query.split("&");
            int count = pairs.length;

            for(int index = 0; index < count; ++index) {
                String[] parts = pairs[index].split("=");
                // "=x" also has two parts and stores the value x under an empty key.
                if(parts.length == 2) {
                    String key;
                    String value;
                    if(decode) {
                        key = decodeUrlComponent(parts[0]);
                        value = decodeUrlComponent(parts[1]);
                    } else {
                        key = parts[0];
                        value = parts[1];
                    }

                    // A key that appears again overwrites the earlier value.
                    params.put(key, value);
                } else if(!TextUtils.isEmpty(parts[0])) {
                    String key;
                    if(decode) {
                        key = decodeUrlComponent(parts[0]);
                    } else {
                        key = parts[0];
                    }

                    params.put(key, "");
                }
            }

            return params;
        }
    }

    public static HibernateValidatorConfiguration createValidator() {
        // Returns a configuration that is not yet built; the caller still has to build the
        // validator factory from it.
        return (HibernateValidatorConfiguration) ((HibernateValidatorConfiguration) Validation.byProvider(HibernateValidator.class).configure()).addValueExtractor(ExtractorProvider.instance.getValueExtractor());
    }

    // URL-encodes the text, then writes '*' as "%2A", '+' as "%20" and "%7E" as '~'
    public static String encodeUrlComponent(String text) {
        if(text == null) {
            return "";
        } else {
            StringBuilder result = new StringBuilder();
            // URLEncoder output, which uses '+' for space and keeps '*' and '~'-free percent
            // escapes; for example, "a b*~" becomes "a+b*%7E" and ends as "a%20b%2A~".
            String encoded = encodeUrl(text);
            int length = encoded.length();

            for(int index = 0; index < length; index++) {
                char current = encoded.charAt(index);
                String replacement;
                if(current == '*') {
                    replacement = "%2A";
                } else if(current == '+') {
                    replacement = "%20";
                } else {
                    // Matches only the uppercase form "%7E", which is what URLEncoder writes.
                    if(current == '%') {
                        int last = index + 2;
                        if(last < length && encoded.charAt(index + 1) == '7' && encoded.charAt(last) == 'E') {
                            result.append('~');
                            // Setting index to the 'E' lets the loop increment move past the whole
                            // three-character escape.
                            index = last;
                            continue;
                        }
                    }
                    result.append(current);
                    continue;
                }

                result.append(replacement);
            }
            return result.toString();
        }
    }

    public static String decodeUrlComponent(String text) {
        if(text == null) {
            return "";
        } else {
            try {
                // Turns '+' into a space. A malformed escape such as "%zz" throws
                // IllegalArgumentException, which is not caught here and also escapes from
                // parseQuery.
                return URLDecoder.decode(text, "UTF8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    public static String encodeUrl(String text) {
        if(text == null) {
            return "";
        } else {
            try {
                // Letters, digits and '.', '-', '*', '_' stay as they are, and a space becomes
                // '+'.
                return URLEncoder.encode(text, "UTF8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    // Builds the name of the generated cache class from the builder's settings, one letter per feature
    public static h newCache(o builder, k_2 loader, boolean async) {
        StringBuilder className = new StringBuilder("com.github.benmanes.caffeine.cache.");
        if(builder.l == null) {
            className.append('S');
        } else {
            className.append('W');
        }

        if(builder.m == null) {
            className.append('S');
        } else {
            className.append('I');
        }

        if(builder.f != null) {
            className.append('L');
        }

        if(builder.d()) {
            className.append('S');
        }

        // Which field is compared depends on builder.e(): b when it is true, a otherwise. A value
        // of -1 leaves out both letters of this pair.
        if((builder.e() ? builder.b : builder.a) != -1L) {
            className.append('M');
            if(builder.e()) {
                className.append('W');
            } else {
                className.append('S');
            }
        }

        if(builder.e != -1L || builder.j != null) {
            className.append('A');
        }

        // Example: with l and m null, f non-null, d() false, both a and b at -1, fields e and d at
        // -1, j null and f() false, the name ends in "SSL".
        if(builder.d != -1L) {
            className.append('W');
        }

        if(builder.f()) {
            className.append('R');
        }

        try {
            // The class is loaded with WebUtils' own class loader and built through its
            // constructor that takes the builder, the loader and the async flag.
            return (h) WebUtils.class.getClassLoader().loadClass(className.toString())
                    .getDeclaredConstructor(o.class, k_2.class, boolean.class).newInstance(builder, loader, async);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, including a class that does not exist for this letter
            // combination, becomes an IllegalStateException whose message is the attempted class
            // name.
            throw new IllegalStateException(className.toString(), e);
        }
    }

    /**
     * Walks the sibling chain through next. It recurses into a ParentNode's children before
     * clearing the parent itself, so recursion depth equals the nesting depth.
     */
    public static void clearNodes(Node node) {
        for(; node != null; node = (Node) node.next) {
            ClearableNode clearable;
            if(node instanceof ParentNode) {
                ParentNode parent = (ParentNode) node;
                clearable = parent;
                clearNodes(parent.child);
            } else if(node instanceof ClearableNode) {
                clearable = (ClearableNode) node;
            } else {
                // Nodes that are neither parent nor clearable are skipped, but continue still runs
                // the loop update, so the walk moves on to the next sibling.
                continue;
            }
            clearable.clear();
        }

    }

}
