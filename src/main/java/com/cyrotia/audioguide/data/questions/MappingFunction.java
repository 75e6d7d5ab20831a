/*
 * Adapts two operations to java.util.function.Function, selected by kind. Kind 0 formats one key
 * of a held Map through QuestionsHelper.formatMapEntry. Any other kind applies a held
 * Streams.ArrayCollector's finisher to a List.
 */
package com.cyrotia.audioguide.data.questions;


import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.Streams;

public final class MappingFunction implements Function {
    public final java.lang.Object subject;
    public final int kind;

    public MappingFunction(java.lang.Object subject, int kind) {
        this.kind = kind;
        this.subject = subject;
    }

    @Override
    public final java.lang.Object apply(java.lang.Object input) {
        // The input must be a String for kind 0 and a List otherwise, or the cast throws
        // ClassCastException.
        switch(this.kind) {
            case 0:
                java.lang.Object map = this.subject;
                return QuestionsHelper.formatMapEntry((java.util.Map) map, (java.lang.String) input);
            default:
                Object collector = this.subject;
                return ((Streams.ArrayCollector) collector).finisher().apply((List) input);
        }
    }

    /**
     * Both branches defer to the interface default, so composing behaves the same for every kind.
     */
    @Override // java.util.function.Function
    public Function andThen(Function function) {
        switch (this.kind) {
            case 0:
                return Function.super.andThen(function);
            default:
                return Function.super.andThen(function);
        }
    }

    @Override // java.util.function.Function
    public Function compose(Function function) {
        switch (this.kind) {
            case 0:
                return Function.super.compose(function);
            default:
                return Function.super.compose(function);
        }
    }
}
