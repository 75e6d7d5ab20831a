/*
 * Holds one int command code; the CDO enum gives named actions fixed ids 1 to 8, but nothing in
 * this class links cdo to a CDO constant.
 */
package com.cyrotia.model;

public class ObjCmd {
    private int cdo;
   
    public int getCdo() {
		return cdo;
	}

	public void setCdo(int cdo) {
		this.cdo = cdo;
	}

	public static enum CDO {
    	ADD_POI_2BUZ(1),
    	ADD_CONTACT_2BUZ(2),
    	ADD_CONTACT_2PRTNER(3),
    	ADD_CONTACT_2POI(4),
    	ADD_WIFIPRV_2BUZ(5),
    	
    	// AD
    	ADD_POI_2ADSCMP(6),
    	ADD_ADSNODE_2ADSCMP(7),
    	ADD_ADSACT_2ADSCMP(8);
 
      public final int id;

      CDO(int id) {
         this.id = id;
      }
    }
}
