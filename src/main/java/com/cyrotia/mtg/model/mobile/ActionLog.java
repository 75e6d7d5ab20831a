/*
 * Holds one logged user action: what was done (open, close or start), the kind of object it was
 * done to, that object's id and a long date value. The fields are private and are read and written
 * only through the paired accessors. Nothing is validated, so a null id or enum is stored as
 * given.
 */
package com.cyrotia.mtg.model.mobile;

public class ActionLog
{
    public enum ObjectAction { Open, Close, Start };

    public enum ObjectType { Application, Node, SpecialOffer };

    private long date;

    private ObjectAction objectAction;

    private String objectId;

    private ObjectType objecttype;


    public long getDate()
    {
        return date;
    }


    public ObjectAction getObjectAction()
    {
        return objectAction;
    }


    public String getObjectId()
    {
        return objectId;
    }


    public ObjectType getObjecttype()
    {
        return objecttype;
    }


    public void setDate(long date)
    {
        this.date = date;
    }


    public void setObjectAction(ObjectAction objectAction)
    {
        this.objectAction = objectAction;
    }


    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }


    public void setObjecttype(ObjectType objecttype)
    {
        this.objecttype = objecttype;
    }
}
