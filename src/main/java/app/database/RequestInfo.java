/*
 * Plain holder pairing a key and value with a timestamp and an object.
 */
package app.database;

public class RequestInfo {

    public String key;
    public String value;
    public long timestamp = 0l;
    public Object obj;

}
