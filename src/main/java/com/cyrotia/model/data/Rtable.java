/*
 * Turns an Rcond tree and a list of Rorder entries into text for a relational condition and an
 * ordering clause. The table's Rtfield list maps each request field name to a column name and
 * type. makeRelConds wraps the recursive _makeRelConds, which appends to a single StringBuffer and
 * fills a shared map of Rparam objects keyed by placeholder number, so the caller binds them in
 * key order. Both builders can also record, in an optional map, the external table named by each
 * field they use, and getNextNum keeps the numbering going past keys already in the map.
 */
package com.cyrotia.model.data;

import com.cyrotia.model.data.Rcond.OPERATIONS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Rtable {
    public enum DBTYPE {
        rel,
        nos
    }
    
    private String               name;
    private DBTYPE               type;
    private ArrayList<Rtfield>   fields;

    /**
     * Appends one parenthesised group per node. Every recursive call shares the same buffer,
     * params map and nextnum, so placeholder numbers follow the depth-first order in which the
     * markers are written.
     */
    private static void _makeRelConds(Rcond cond, Rtable dbtab, StringBuffer strCond, Map<Integer, Rparam> params, int nextnum, Map<String, String> dbtabs_out) {
        // A node without a type, or an and/or node with no children, adds nothing, not even
        // parentheses.
        if( cond == null || cond.getType() == null)                                           return;
        if( (cond.getType() == OPERATIONS.and || cond.getType() == OPERATIONS.or) && 
           (cond.getConds() == null || cond.getConds().size() == 0) )                         return;
        // make logical conds
        strCond.append("(");
        if( cond.getType() == OPERATIONS.and || cond.getType() == OPERATIONS.or) {
            // oper between conds
            for (int i = 0; i < cond.getConds().size(); i++) {
                Rcond cj = cond.getConds().get(i);
                // Joins the children with the node's own operator name. For example, an or node
                // with children A and B yields (<A> or <B>), with each child in its own
                // parentheses.
                if( i > 0 )            
                    strCond.append(" " + cond.getType().name() + " ");
                // nextnum is passed on unchanged; getNextNum moves past the keys already in
                // params, so later children get higher numbers.
                _makeRelConds(cj, dbtab, strCond, params, nextnum, dbtabs_out);
            }
        }
        // make relation conds
        else {
            String cond_value = "";
            // Precondition: cond.getName() must match the name of a field in dbtab.
            Rtfield dbfield = getField(dbtab, cond.getName());
            // When dbtabs_out is given, the field's table name is stored as a key with an empty
            // value, so the caller learns which tables the condition draws on.
            if( dbfield.getDbtable() != null ) // field from external select

                if( dbtabs_out != null )
                    dbtabs_out.put(dbfield.getDbtable(), "");
            
            if (dbfield.getDbtype() != Rtfield.DBTYPES.intg) {

                if( cond.getType() == OPERATIONS.eq || cond.getType() == OPERATIONS.in ) {
                    // Values of every type but intg are bound: one as "= ?"; several become "in
                    // (?,?,...)" with one Rparam each, in marker order.
                    if( cond.getValues().size() == 1){ 
                        strCond.append(dbfield.getDbfield() + " = ? ");  
                        Rparam cond_param = new Rparam();
                        cond_param.setType(dbfield.getDbtype());
                        cond_param.setOperation(OPERATIONS.eq);
                        cond_param.setValue(cond.getValues().get(0));
                     
                        // With an empty params map and num 3, the first value gets key 3 and each
                        // later value gets the highest key plus one.
                        params.put(getNextNum(nextnum, params.keySet()), cond_param);
                    } else {
                        for (int i = 0; i < cond.getValues().size(); i++) {
                            if( i > 0)          cond_value = cond_value + ",";
                            cond_value = cond_value + "?";
                                
                            Rparam cond_param = new Rparam();
                            cond_param.setType(dbfield.getDbtype());
                            cond_param.setOperation(OPERATIONS.eq);
                            cond_param.setValue(cond.getValues().get(i));
                            params.put(getNextNum(nextnum, params.keySet()), cond_param);
                        }
                      
                        strCond.append(dbfield.getDbfield() + " in (" + cond_value + ") ");
                    }
                } else
                if( cond.getType() == OPERATIONS.like ) {
                    // Several like values become an or-chain. For example, two values give ( col
                    // like ? or col like ? ), and each value gets its own Rparam marked like.
                    for (int i = 0; i < cond.getValues().size(); i++) {
                        if( i > 0)          cond_value = cond_value + " or ";
                            cond_value = cond_value + dbfield.getDbfield() + " like ? ";
                                
                            Rparam cond_param = new Rparam();
                            cond_param.setType(dbfield.getDbtype());
                            cond_param.setOperation(OPERATIONS.like);
                            cond_param.setValue(cond.getValues().get(i));
                            params.put(getNextNum(nextnum, params.keySet()), cond_param);
                    }
                    strCond.append(" (" + cond_value + ") ");
                }

            } else
            
            if (dbfield.getDbtype() == Rtfield.DBTYPES.intg) {
                // intg values are not bound: each is parsed with Integer.parseInt and written into
                // the text. A non-numeric value throws NumberFormatException, and this branch adds
                // no Rparam.
                if( cond.getType() == OPERATIONS.eq || cond.getType() == OPERATIONS.in ) {
                    if( cond.getValues().size() == 1){ 
                        // For example, values ["5"] give col=5 and ["1","2"] give col in (1,2).
                        strCond.append(dbfield.getDbfield() + "=" + Integer.parseInt(cond.getValues().get(0)) + " ");  
                    } else {
                        for (int i = 0; i < cond.getValues().size(); i++) {
                            if( i > 0)          cond_value = cond_value + ",";
                            cond_value = cond_value + Integer.parseInt(cond.getValues().get(i));
                        }
                      
                        strCond.append(dbfield.getDbfield() + " in (" + cond_value + ") ");
                    }
                }
            }
        }        
        strCond.append(")");
    }

    /**
     * Linear search by exact, case-sensitive name that returns the first match. Returns null for
     * null arguments, an empty field list or no match.
     */
    public static Rtfield getField(Rtable dbtab, String field) {
        if (dbtab == null || field == null)         return null;
        if (dbtab.getFields() == null ||  dbtab.getFields().size() == 0)  return null;
        
        for (Rtfield fi : dbtab.getFields()) {
            if( fi.getName().equals(field) ) return fi;
        }
        return null;
    }
    /**
     * Uses nextnum only if it is positive and above every key in use; otherwise it returns the
     * highest key plus one, or 1 when there is none.
     */
    private static int getNextNum(int nextnum, Set<Integer> keyset) {

        int idMax = keyset.size() > 0 ? Collections.max(keyset) : 0;

        // For example, keys {} with nextnum 3 give 3; keys {3} with nextnum 3 give 4; keys {1,2}
        // with nextnum 1 give 3.
        if (nextnum > idMax && nextnum > 0)
            return nextnum;
        else if (idMax == 0)
            return 1;
        else
            return idMax + 1;
    }
    public static StringBuffer makeRelConds(Rcond cond, Rtable dbtab, Map<Integer, Rparam> params, int num) {
        return makeRelConds(cond, dbtab, params, num, null);
    }
    /**
     * Returns an empty buffer when cond is null or has no type. params must be a mutable map,
     * because it is filled in place.
     */
    public static StringBuffer makeRelConds(Rcond cond, Rtable dbtab, Map<Integer, Rparam> params, int num, Map<String, String> dbtabs_out) {
        StringBuffer condStr = new StringBuffer();
        // Starting numbers below 1 are raised to 1, so placeholders start at 1 at the lowest.
        num = num <= 0 ? 1 : num;
        _makeRelConds(cond, dbtab, condStr, params, num, dbtabs_out);
        return condStr;
    }
    public static StringBuffer makeRelOrder(List<Rorder> orders, Rtable dbtab) {
        return makeRelOrder(orders, dbtab, null);
    }
    public static StringBuffer makeRelOrder(List<Rorder> orders, Rtable dbtab, Map<String, String> dbtabs_out) {
        // without order
        if( orders == null || orders.size() == 0)        return null;

        // A null or empty order list returns null, but a list whose names all fail to match
        // returns an empty buffer, because unknown names are skipped.
        StringBuffer order_str = new StringBuffer();
        for (Rorder or : orders) {
            Rtfield dbfield = getField(dbtab, or.getName());
            if( dbfield == null)                continue;
            if( order_str.length() > 0)         order_str.append(",");                
                
            // For example, entries a desc and b (default asc) give "<a's column> desc,<b's column>
            // asc".
            order_str.append(dbfield.getDbfield()+" "+or.getOrder().name());
            if( dbtabs_out != null && dbfield.getDbtable() != null)
                dbtabs_out.put(dbfield.getDbtable(), "");            
        }
        return order_str;
    }

    public ArrayList<Rtfield> getFields() {
        // The list is created on first read, so callers can add fields directly; after
        // setFields(null) it is created again.
        if (fields == null)  fields = new ArrayList<>();
        return  fields;
    }

    public String getName() {
        return name;
    }

    public DBTYPE getType() {
        return type;
    }

    public void setFields(ArrayList<Rtfield> fields) {
        this.fields = fields;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(DBTYPE type) {
        this.type = type;
    }
}
