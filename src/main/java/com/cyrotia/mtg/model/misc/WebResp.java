package com.cyrotia.mtg.model.misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Response map. The keys "rez", "messages" and "ferr" are reserved and are filled only through the
 * methods below.
 */
public class WebResp extends HashMap<String,Object>{
    private static final long serialVersionUID = 1L;
    //режимы получения данных
    public static final int GETMODE_NEW=1;		//новый объект
    public static final int GETMODE_VIEW=2;		//просмотр уже созданного объекта
    public static final int GETMODE_EDIT=3;		//редактирование объекта
    //флаг результата
    public static final int REZ_OK=1;		//нет явных ошибок
    public static final int REZ_ERR=0;		//есть ошибки
    /**
     * Counts only error-type messages added through addCommonMessage; field errors are counted
     * from the size of "ferr".
     */
    private int errMsgCount=0;
    private int getFieldErrCount(){
        // Anything other than a map stored under "ferr" with a direct put fails with
        // ClassCastException here; putVal refuses that key.
        Map<String,WebMessage> ferr=(Map<String,WebMessage>) get("ferr");
        if (ferr==null) return 0;
        return ferr.size();
    }
    /**
     * создать WebResp
     */
    public static WebResp getResp() {
        return new WebResp();
    }
    /**
     * создать WebResp с флагом результата
     */
    public static WebResp getResp(int rez) {
        return new WebResp().setRez(rez);
    }


    public WebResp addCommonMessage(String type, String msg, Map<String,String> params){
        // A null message is dropped without being counted.
        if (msg==null) return this;
        List<WebMessage> messages=(List<WebMessage>)get("messages");
        if (messages==null){
            messages=new ArrayList<>();
            put("messages",messages);
        }
        WebMessage m=new WebMessage(type);
        m.setMessage(msg);
        if (params!=null) m.setParams(params);
        messages.add(m);
        // The type must not be null at this point. An error message raises the count but leaves
        // "rez" unchanged, unlike addFieldError.
        if (m.getType().equals(WebMessage.TYPE_ERROR)) errMsgCount++;
        return this;
    }
    /**
     * Добавить сообщение об ошибке
     */
    public WebResp addError(String msg) {
        return addCommonMessage(WebMessage.TYPE_ERROR, msg, null);
    }
    /**
     * Добавить сообщение об ошибке с доп. параметрами
     */
    public WebResp addError(String msg,String obj) {
        Map<String,String> _mp=new HashMap<>();
        // A null obj is still stored as a null value under "obj".
        _mp.put("obj", obj);
        return addCommonMessage(WebMessage.TYPE_ERROR, msg, _mp);
    }
    /**
     * Добавить сообщение об ошибке с доп. параметрами
     */
    public WebResp addError(String msg,String obj,String val) {
        Map<String,String> _mp=new HashMap<>();
        _mp.put("obj", obj);
        _mp.put("val", val);
        return addCommonMessage(WebMessage.TYPE_ERROR, msg, _mp);
    }
    /**
     * Добавить сообщение о ошибке поля(и выставить флаг ошибки)
     */
    public void addFieldError(String fieldName, String msg) {
        addFieldError(fieldName,msg,null,null);
    }
    /**
     * Добавить сообщение о ошибке поля c обект.ошибки(и выставить флаг ошибки)
     */
    public void addFieldError(String fieldName, String msg, String obj) {
        addFieldError(fieldName,msg,obj,null);
    }
    /**
     * Добавить сообщение о ошибке поля c обект.ошибки+значение... (и выставить флаг неудачи)
     */
    public void addFieldError(String fieldName, String msg, String obj, String val) {
        Map<String,WebMessage> ferr=(Map<String,WebMessage>) get("ferr");
        if (ferr==null) {
            ferr=new HashMap<>();
            put("ferr",ferr);
        }
        WebMessage m=new WebMessage(WebMessage.TYPE_ERROR);
        m.setMessage(msg);
        // val is only kept when obj is non-null.
        if (obj!=null) {
            Map<String,String> mp=new HashMap<>();
            mp.put("obj", obj);
            if (val!=null) mp.put("val", val);
            m.setParams(mp);
        }
        // A second error on the same field replaces the first, so the count grows by fields, not
        // by calls.
        ferr.put(fieldName, m);
        put("rez",REZ_ERR);	//автоматически выставить результат неудачи
    }
    /**
     * Добавить сообщение-уведомление
     */
    public WebResp addMessage(String msg) {
        return addCommonMessage(WebMessage.TYPE_MESSAGE, msg, null);
    }
    /**
     * Добавить сообщение-уведомление с доп. параметрами
     */
    public WebResp addMessage(String msg,String obj) {
        Map<String,String> _mp=new HashMap<>();
        _mp.put("obj", obj);
        return addCommonMessage(WebMessage.TYPE_MESSAGE, msg, _mp);
    }
    /**
     * Добавить сообщение-уведомление с доп. параметрами
     */
    public WebResp addMessage(String msg,String obj,String val) {
        Map<String,String> _mp=new HashMap<>();
        _mp.put("obj", obj);
        _mp.put("val", val);
        return addCommonMessage(WebMessage.TYPE_MESSAGE, msg, _mp);
    }

    /**
     * Example: two addError calls plus three field errors on two fields gives 2 + 2 = 4.
     */
    public int getErrCount() {
        return errMsgCount+getFieldErrCount();
    }

    public WebResp putVal(String name, Object val) {
        // Writes to reserved keys are ignored silently. A null name is stored as a null key.
        if (name!=null && (name.equals("rez") || name.equals("messages") || name.equals("ferr"))) return this;//не перетираем зарезервированные знач.
        this.put(name, val);
        return this;
    }
    /**
     * Overwrites any REZ_ERR set by addFieldError, so calling it after field errors hides the
     * failure flag.
     */
    public WebResp setRez(int rez) {
        put("rez", rez);
        return this;
    }
}
