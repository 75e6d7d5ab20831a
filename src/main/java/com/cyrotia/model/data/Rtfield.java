/*
 * Describes one field of an Rtable: the request name that getField matches, plus the column and
 * optional external table written into condition and order text. Its column type decides whether
 * Rtable binds the values or writes them in as integers. It also holds display settings: input
 * type, visibility, title, length and options.
 */
package com.cyrotia.model.data;

import java.util.List;

public class Rtfield {	
	public enum FTYPES{
		stri, check, date,
	}
	public enum DBTYPES{
		stri,
		// int 
		intg,
		text,
		tstamp,
		// double
		dble,
	}
    public enum VSTAT{
		visible, hidden, no
	}
	/**
	 * Defaults: string input, string column and visibility no.
	 */
	private FTYPES		ftype = FTYPES.stri;
	private DBTYPES		dbtype = DBTYPES.stri;
	private VSTAT		visible = VSTAT.no;
	private String		name;
	/**
	 * Column text copied verbatim into the built condition and order strings.
	 */
	private String		dbfield;
	private String		title;
	private int			length;
	/**
	 * When set, Rtable records this name in dbtabs_out each time the field is used in a condition
	 * or an ordering.
	 */
	private String		dbtable;
	private List<Rtoption>	options;
	
	public String getDbfield() {
		return dbfield;
	}
	public String getDbtable() {
		return dbtable;
	}
	public DBTYPES getDbtype() {
		return dbtype;
	}
	public FTYPES getFtype() {
		return ftype;
	}
	public int getLength() {
		return length;
	}
	public String getName() {
		return name;
	}
	public List<Rtoption> getOptions() {
		return options;
	}
	public String getTitle() {
		return title;
	}
	public VSTAT getVisible() {
		return visible;
	}
	public void setDbfield(String dbfield) {
		this.dbfield = dbfield;
	}
	public void setDbtable(String dbtable) {
		this.dbtable = dbtable;
	}
	public void setDbtype(DBTYPES dbtype) {
		this.dbtype = dbtype;
	}
	public void setFtype(FTYPES ftype) {
		this.ftype = ftype;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOptions(List<Rtoption> options) {
		this.options = options;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setVisible(VSTAT visible) {
		this.visible = visible;
	}
}
