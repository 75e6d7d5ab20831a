/*
 * Gson model for an error payload. When the JSON has no errors field, the list set by the
 * no-argument constructor stays empty.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import com.cyrotia.model.chat.ChatMessage;

import java.util.Collections;
import java.util.List;

public class ErrorResponse {

    @SerializedName("errors")
    public final List<ChatMessage> errors;

    public ErrorResponse() {
        errors = Collections.emptyList();
    }
}
