/*
 * Unrelated static one-liners that forward to the platform, a protobuf size helper, a
 * particle-value scaler, lists, futures and maps. None keeps state, and each result comes straight
 * from a single expression.
 */
package util;

import android.widget.TextView;

import app.guide.ui.WeatherGridAdapter;

import com.badlogic.gdx.graphics.g3d.particles.values.ScaledNumericValue;
import com.google.protobuf.CodedOutputStream;


import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/** Small static helpers. */
public final class MiscUtils {

    /** Sets the text color from a color resource. */
    public final static void setTextColorRes ( int resId,
        TextView text ) {
        // The resource is read through a static activity reference, so that reference must be set
        // before this call.
        text.setTextColor(
            WeatherGridAdapter.activity.getResources().getColor( resId ) );
    }

    public final static float sumDividedBy ( float a1, float all, float allLeft,
        float number ) {
        // Example: (1 + 2 + 3) / 2 = 3.0; a zero divisor gives infinity or NaN under float rules,
        // not an exception.
        return ( a1 + all + allLeft ) / number;
    }

    public final static float scaledAt ( ScaledNumericValue in,
        float percent, float scale, float total ) {
        return ( in.getScale( percent ) * scale ) + total;
    }

    public final static int int32SizePlus ( Integer offset,
        int capacity, int maximumWeightedCapacity ) {
        // Argument order matters: capacity is passed as the field number and the boxed offset as
        // the value, so a null offset throws NullPointerException on unboxing.
        return CodedOutputStream.computeInt32Size( capacity, offset ) + maximumWeightedCapacity;
    }

    /** Reads the element at {@code index} counted from the end of the list. */
    public final static Object getFromEnd ( List list,
        int index ) {
        // -1 gives the last element; an index of 0 or more throws IndexOutOfBoundsException.
        return list.get( list.size() + index );
    }

    public final static CompletableFuture thenAcceptAsync (
        CompletableFuture future, Consumer consumer, Executor executor ) {
        return future.thenAcceptAsync(
            consumer, executor );
    }

    public static void putFour ( char property1, HashMap map,
        String value1, char count, String value2, char capacity, String value3, char mb, String value4 ) {
        // Keys are boxed as Character, so a repeated char key keeps only the later value.
        map.put( property1, value1 );
        map.put( count, value2 );
        map.put( capacity, value3 );
        map.put( mb, value4 );
    }
}
