/*
 * One message for a web response: a type fixed at construction, the message text and a map of
 * named parameters. WebResp creates these in addCommonMessage and addFieldError and counts the
 * ones whose type equals TYPE_ERROR. The errors.* constants are message keys passed as the text.
 */
package com.cyrotia.mtg.model.misc;

import java.util.HashMap;
import java.util.Map;

public class WebMessage {
    public static final String TYPE_MESSAGE="msg";//сообщение
    public static final String TYPE_WARNING="wrn";//предупреждение
    public static final String TYPE_ERROR="err";	//ошибка

    /**
     * Final, so a message's type cannot change after construction; the constructor accepts any
     * string, not only the TYPE_ constants.
     */
    private final String type;
    private String message;				//собственно сообщение
    private Map<String,String> params;	//параметры сообщения

    //стандартные сообщения
    public static final String empty_field="errors.empty_field";
    public static final String wrong_field="errors.wrong_field";
    public static final String not_found="errors.not_found";
    public static final String wrong_param="errors.wrong_param";
    public static final String wrong_amount="errors.wrong_amount";
    public static final String no_access="errors.no_access";				//нет прав на операцию
    public static final String server_error="errors.server_error";
    public static final String empty_element="errors.empty_element"; // нет элемента по такому признаку
    public static final String empty_language="errors.empty_language"; // отсутствует язык(перевод)
    public WebMessage(String type) {
        this.type=type;
    }

    public String getMessage() {
        return message;
    }
    public Map<String, String> getParams() {
        // Creates the map on first access so callers can put parameters without a null check;
        // after setParams(null) the next call creates a fresh empty map.
        if (params==null) params=new HashMap<>();
        return params;
    }
    public String getType() {
        return type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
