/*
 * Gathers unrelated helpers behind one class: text normalisation for spoken place names,
 * escape-sequence decoding, string-resource lookup, validation-message formatting, a few logging
 * and URI or size checks, and an unmodifiable list copy. The same object also serves as a Glide
 * Encoder that writes a ByteBuffer to a file, and as an RxJava Observer whose onNext saves a
 * ResponseHolder's payload as JSON to placesCache.json. The constructors ignore their arguments,
 * so every instance behaves the same. None of the static helpers keep state. Only the cache write
 * shares a lock, AppData.CITIES_MONITOR, with other code.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.util.ByteBufferUtil;
import com.google.gson.Gson;
import com.twitter.sdk.android.core.Twitter;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.nuremberg.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.validation.ConstraintViolation;
import javax.validation.ValidatorFactory;

import org.hibernate.validator.HibernateValidatorConfiguration;

import io.dropwizard.jersey.validation.Validators;
import io.dropwizard.validation.ValidationMethod;

import app.event.Event2;
import app.settings.AppState;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import logging.Logger2;
import app.text.HtmlCleaner;

public class HotelTextUtils implements Observer, Encoder, Event2 {
    /**
     * Holds ten attribute ids from R.attr in a fixed order.
     */
    public static final int[] panelAttrs = new int[]{R.attr.umanoAnchorPoint, R.attr.umanoClipPanel, R.attr.umanoDragView, R.attr.umanoFadeColor, R.attr.umanoFlingVelocity, R.attr.umanoInitialState, R.attr.umanoOverlay, R.attr.umanoPanelHeight, R.attr.umanoParallaxOffset, R.attr.umanoShadowHeight};

    public HotelTextUtils() {
    }

    public HotelTextUtils(int type) {
    }

    public HotelTextUtils(HotelInfoStartPageLoadMultiCityActivity activity) {
    }

    // Drops apostrophes and parenthesised text, then rewrites names and abbreviations
    public static String normalizeName(String name) {
        // HtmlCleaner runs only on non-empty input. The lazy pattern removes each parenthesised
        // group separately, so "A (x) B (y)" becomes "A  B ", and a null name fails at isEmpty.
        if (!name.isEmpty()) {
            name = HtmlCleaner.clean(name).replaceAll("\\(.*?\\)", "");
        }
        // Apostrophes are stripped before the replacements run, so the apostrophes those
        // replacements insert survive. Abbreviations expand only after a space, so " ул." becomes
        // " улица". Patterns ending in $ match only at the end of the name.
        return name.replace("'", "").replaceAll("замок", "заа'мок").replaceAll("замка", "заа'мка").replaceAll(" Полка$", " Палкаа").replaceAll("запад", "заа'пад").replaceAll("-на-Крови$", "-на-Кровии'").replaceAll("Александринский театр", "Александриинский театр").replaceAll("Белозерских", "Бело-зе'рских").replaceAll("Александровская колонна", "Алекса'ндровская колонна").replaceAll("Стрелка Васильевского Острова", "Стрелка Васии'льивского Оо'строва").replaceAll("Таврический", "Таврии'ческий").replaceAll("Меншиковский дворец", "Ме'ньшиковский дворец").replaceAll(" им\\.", " имени").replaceAll("А\\. С\\. Пушкину", "Александру Сергеевичу Пушкину").replaceAll("С\\. М\\. Кирова", "Сергея Мироновича Кирова").replaceAll(" пр\\.", " проспект").replaceAll(" ул\\.", " улица").replaceAll(" кв\\. м\\.", " квадратных метров").replaceAll(" тыс\\.", " тысяч");
    }

    @Override
    public boolean encode(Object data, File file, Options options) {
        ByteBuffer buffer = (ByteBuffer) data;
        try {
            ByteBufferUtil.toFile(buffer, file);
            return true;
        } catch (IOException e) {
            if (Log.isLoggable("ByteBufferEncoder", Log.DEBUG)) {
                Log.d("ByteBufferEncoder", "Failed to write data", e);
            }
            return false;
        }
    }

    /**
     * Decodes the character that follows a backslash. The characters in s and the backslash itself
     * are appended literally, '_' appends nothing unless s contains it, and n, r and t become
     * control characters. For s "{}" and 'x', the thrown message lists \\, \_, \{, \}, \t, \n, \r,
     * and index serves only as the reported column.
     */
    public void appendEscapedChar(String s, StringBuffer sb, char current, int index) {
        if (s.indexOf(current) >= 0 || current == '\\') {
            sb.append(current);
        } else if (current != '_') {
            if (current == 'n') {
                sb.append('\n');
            } else if (current == 'r') {
                sb.append('\r');
            } else if (current == 't') {
                sb.append('\t');
            } else {
                StringBuilder allowed = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    allowed.append(", \\");
                    allowed.append(s.charAt(i));
                }
                throw new IllegalArgumentException(new StringBuilder().append("Illegal char '").append(current).append(" at column ").append(index).append(". Only \\\\, \\_").append(allowed.toString()).append(", \\t, \\n, \\r combinations are allowed as escape characters.").toString());
            }
        }
    }

    @Override
    public void onNext(Object data) {
        ResponseHolder res = (ResponseHolder) data;
        // The file is written only when the holder has no response code and a non-null response.
        // Any other notification leaves the cache untouched.
        if (res.getResponseCode() == null && res.getResponse() != null) {
            try {
                // Serialising and writing happen under CITIES_MONITOR, so code synchronised on the
                // same monitor does not run between them. An existing file is overwritten, and any
                // exception is logged and swallowed.
                synchronized (AppData.CITIES_MONITOR) {
                    String json = new Gson().toJson(res.getResponse());
                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(new File(AppState.getStoragePath() + File.separator + "placesCache.json")));
                    try {
                        bufferedWriter.write(json);
                    } finally {
                        // The writer is closed even when the write throws, and the exception then
                        // reaches the outer catch.
                        bufferedWriter.close();
                    }
                }
            } catch (Exception e) {
                Logger2.error("HotelInfoStartPageLoadMultiCityActivity", "Exception!!!", e);
            }
        }
    }

    /**
     * The name is looked up as a string resource in the package that owns the app icon when the
     * icon id is positive, otherwise in the context's own package. A null context, null resources
     * or an unknown name yields defaultValue.
     */
    public static String getStringByName(Context context, String name, String defaultValue) {
        if (context != null && context.getResources() != null) {
            Resources res = context.getResources();
            int icon = context.getApplicationContext().getApplicationInfo().icon;
            int resId = context.getResources().getIdentifier(name, "string", icon > 0 ? context.getResources().getResourcePackageName(icon) : context.getPackageName());
            if (resId > 0) {
                return res.getString(resId);
            }
        }
        return defaultValue;
    }

    public static void logWarningIfLoggable(String tag, String message) {
        // The Twitter SDK logger's level decides whether the warning is written, not the tag's own
        // level.
        if (Twitter.getLogger().isLoggable(Log.WARN)) {
            Log.w(tag, message, null);
        }
    }

    public static String formatViolation(ConstraintViolation<?> constraintViolation) {
        // Constraints from ValidationMethod report only their message. Others are prefixed with
        // the property path, e.g. "email may not be null".
        return constraintViolation.getConstraintDescriptor().getAnnotation() instanceof ValidationMethod ? constraintViolation.getMessage() : String.format("%s %s", new Object[]{constraintViolation.getPropertyPath(), constraintViolation.getMessage()});
    }

    public static Collection<String> formatViolations(Set<? extends ConstraintViolation<?>> constraintViolations) {
        // A TreeSet returns the messages sorted and drops duplicates, so two violations with the
        // same text appear once. An empty input gives an empty collection.
        TreeSet<String> messages = new TreeSet<>();
        for (ConstraintViolation<?> constraintViolation : constraintViolations) {
            messages.add(formatViolation(constraintViolation));
        }
        return messages;
    }

    public static int indexOfSeparator(String fullyQualifiedName, int fromIndex) {
        // The char codes 46 and 36 are '.' and '$'. The nearer of the two at or after fromIndex is
        // returned, so for "a.b$c" it is 1 from index 0 and 3 from index 2.
        int firstDot = fullyQualifiedName.indexOf(46, fromIndex);
        int firstDollar = fullyQualifiedName.indexOf(36, fromIndex);
        if (firstDot == -1 && firstDollar == -1) {
            return -1;
        }
        if (firstDot == -1) {
            return firstDollar;
        }
        if (firstDollar == -1) {
            return firstDot;
        }
        return firstDot >= firstDollar ? firstDollar : firstDot;
    }

    public static boolean isMediaUri(Uri uri) {
        // A null URI gives false; otherwise both the content scheme and the media authority must
        // match exactly.
        return uri != null && "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority());
    }

    public static boolean isValidImageSize(int width, int height) {
        // Integer.MIN_VALUE in either dimension fails. The bounds 512 × 384 are inclusive and
        // there is no lower bound, so 0 × 0 passes.
        return width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384;
    }

    public static void logVerbose(String tag, String message) {
        // Both log helpers below check the level for the given tag itself.
        if (Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, message);
        }
    }

    public static void logWarning(String tag, String message) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, message);
        }
    }

    public static HibernateValidatorConfiguration createValidatorConfiguration() {
        // Each call returns a new configuration, and each createValidatorFactory call builds a new
        // factory from it.
        return Validators.newConfiguration();
    }

    public static ValidatorFactory createValidatorFactory() {
        return createValidatorConfiguration().buildValidatorFactory();
    }

    public static <T> List<T> toUnmodifiableList(Iterable<? extends T> iterable) {
        // Elements are copied into a new list before wrapping, so later changes to the source are
        // not seen. Null elements are kept.
        List<T> list = new ArrayList<>();
        for (T element : iterable) {
            list.add(element);
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Errors, subscription and completion are ignored, so an upstream failure leaves the cache
     * file as it was.
     */
    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onComplete() {
    }
}
