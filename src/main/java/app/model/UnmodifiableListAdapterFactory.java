/*
 * Gson factory that wraps the default adapter of every type. Writing passes through unchanged, and
 * reading post-processes only values whose declared raw type is List or a subtype of it; all other
 * values are returned exactly as the delegate read them.
 */
package app.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Type adapter factory that reads lists as unmodifiable lists and a null list as an empty one.
 */
public class UnmodifiableListAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the wrapper does not end up wrapping itself.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                T value = delegate.read(in);
                // Checked against the declared type rather than the value read, so a JSON null for
                // a list field still reaches the empty-list branch.
                if(List.class.isAssignableFrom(type.getRawType())) {
                    if(value == null) {
                        // A JSON null becomes the shared immutable empty list instead of null.
                        value = (T) Collections.emptyList();
                    } else {
                        value = (T) Collections.unmodifiableList((List)value);
                    }
                }
                return value;
            }
        };
    }
}
