/*
 * Turns the integer direction, instruction and VCODE codes from HtmlInstructionsStringsAndCodes
 * into enum constants and their names. Each of the three enums fills a static code-to-constant
 * HashMap in its static initializer. Each also offers valueOf(int), which screens out-of-range
 * codes before the map lookup, and the *2string helpers return name() of that result. ICodes takes
 * its upper bound from the length of the icodes array, so the array and the enum must grow
 * together.
 */
package com.cyrotia.mtg.codec;

import java.util.HashMap;
import java.util.Map;

public class HtmlInstructionsCodecHelper implements HtmlInstructionsStringsAndCodes{

	private static final String TAG = "AStaticHtmlInstructionsCodec";

	/**
	 * Public static collaborators fetched once from LoggerObtainer at class load; icode2string
	 * reports through logger.
	 */
	public static IDaHtmlCleaner cleaner = LoggerObtainer.getCleaner();
	public static IDaLogger logger = LoggerObtainer.getLogger();

	public enum DCodes { 
	    DCODE_NOINSTRUCTION	(HtmlInstructionsStringsAndCodes.DCODE_NOINSTRUCTION), 
	    DCODE_EAST			(HtmlInstructionsStringsAndCodes.DCODE_EAST),
	    DCODE_NORTH			(HtmlInstructionsStringsAndCodes.DCODE_NORTH),
	    DCODE_SOUTH			(HtmlInstructionsStringsAndCodes.DCODE_SOUTH),
	    DCODE_WEST			(HtmlInstructionsStringsAndCodes.DCODE_WEST),
	    DCODE_NORTHEAST		(HtmlInstructionsStringsAndCodes.DCODE_NORTHEAST),
	    DCODE_SOUTHEAST		(HtmlInstructionsStringsAndCodes.DCODE_SOUTHEAST),
	    DCODE_NORTHWEST		(HtmlInstructionsStringsAndCodes.DCODE_NORTHWEST),
	    DCODE_SOUTHWEST		(HtmlInstructionsStringsAndCodes.DCODE_SOUTHWEST),
	    DCODE_RIGHT			(HtmlInstructionsStringsAndCodes.DCODE_RIGHT),
	    DCODE_LEFT			(HtmlInstructionsStringsAndCodes.DCODE_LEFT)
	    ;

	    private int dcode;

	    /**
	     * DCODE_LEFT is 32|16 = 48, the highest code, so valueOf maps anything above 48 or below 0
	     * to DCODE_NOINSTRUCTION. An in-range code with no constant, such as 7, finds nothing in
	     * the map and returns null.
	     */
	    private static final int MAX_SCODE = HtmlInstructionsStringsAndCodes.DCODE_LEFT;
	    private static Map<Integer, DCodes> map = new HashMap<Integer, DCodes>();

	    static  {
	        for (DCodes cardinal_board : DCodes.values()) 
	            map.put(cardinal_board.dcode, cardinal_board);

	    }

	    private DCodes(int cb) {
	        this.dcode = cb;
	    }

	    public static DCodes valueOf(int  dcode) {
	        if (dcode<0 || dcode> MAX_SCODE)
	        	return DCODE_NOINSTRUCTION;
	        
	        return map.get(dcode);
	    }

	}
	
	public static String dcode2string (int dcode){
	    return DCodes.valueOf(dcode).name();
	}

	public enum VCodes { 
	    VCODE_NOINSTRUCTION	(HtmlInstructionsStringsAndCodes.VCODE_NOINSTRUCTION), 
	    VCODE_ON			(HtmlInstructionsStringsAndCodes.VCODE_ON),
	    VCODE_TOWARD		(HtmlInstructionsStringsAndCodes.VCODE_TOWARD),
	    VCODE_ON_TOWARD		(HtmlInstructionsStringsAndCodes.VCODE_ON_TOWARD),
	    VCODE_ONTO			(HtmlInstructionsStringsAndCodes.VCODE_ONTO),
	    VCODE_AT			(HtmlInstructionsStringsAndCodes.VCODE_AT),
	    VCODE_TOSTAYON      (HtmlInstructionsStringsAndCodes.VCODE_TOSTAYON),
	    ;
	    
	    private int vcode;

	    /**
	     * Codes 0 to 6 are contiguous, so every code within this bound has a constant; -1 or 7
	     * give VCODE_NOINSTRUCTION.
	     */
	    private static final int MAX_VCODE = HtmlInstructionsStringsAndCodes.VCODE_TOSTAYON;
	    private static Map<Integer, VCodes> map = new HashMap<Integer, VCodes>();

	    static  {
	        for (VCodes v : VCodes.values()) 
	            map.put(v.vcode, v);

	    }

	    private VCodes(int cb) {
	        this.vcode = cb;
	    }

	    public static VCodes valueOf(int  vcode) {
	        if (vcode<0 || vcode> MAX_VCODE)
	        	return VCODE_NOINSTRUCTION;
	        
	        return map.get(vcode);
	    }

	}


	public static String vcode2string (int vcode){
	    return VCodes.valueOf(vcode).name();
	}


	/**
	 * True for 1 to 31, the range holding the compass codes 1, 2, 4, 8 and their pairs 3, 5, 6,
	 * 12. False for 0 and for RIGHT (32) and LEFT (48).
	 */
	public static boolean isSideOfTheWorld(int code) {
		return code>0 && code<32;
	}
	
	
	/**
	 * Its length, 6, sets ICodes.MAX_ICODE to 5, so a new instruction code must be added here as
	 * well as in ICodes.
	 */
	public static final int[] icodes = new int[]{
	    ICODE_UNEXPECTED,
	    ICODE_HEAD,
	    ICODE_TURN,
	    ICODE_SHARP,
	    ICODE_SLIGHT,
	    ICODE_CONTINUE,
	};


	public enum ICodes { 
		ICODE_UNEXPECTED(HtmlInstructionsStringsAndCodes.ICODE_UNEXPECTED), 
		ICODE_HEAD(HtmlInstructionsStringsAndCodes.ICODE_HEAD),
		ICODE_TURN(HtmlInstructionsStringsAndCodes.ICODE_TURN),
		ICODE_SHARP(HtmlInstructionsStringsAndCodes.ICODE_SHARP),
		ICODE_SLIGHT(HtmlInstructionsStringsAndCodes.ICODE_SLIGHT),
		ICODE_CONTINUE(HtmlInstructionsStringsAndCodes.ICODE_CONTINUE);

		private int icode;

		private static final int MAX_ICODE = icodes.length-1;
		private static Map<Integer, ICodes> map = new HashMap<Integer, ICodes>();

		static  {
			for (ICodes cardinal_board : ICodes.values()) 
				map.put(cardinal_board.icode, cardinal_board);

		}

		private ICodes(int cb) {
			this.icode = cb;
		}

		/**
		 * Codes 1 to 5 map directly; 0, negatives and codes above 5 fall back to the constant
		 * stored under ICODE_UNEXPECTED (0), so valueOf(9) gives ICODE_UNEXPECTED.
		 */
		public static ICodes valueOf(int  icode) {
			if (icode>0 && icode<=MAX_ICODE)
				return map.get(icode);

			return map.get(HtmlInstructionsStringsAndCodes.ICODE_UNEXPECTED);
		}

	}

	/**
	 * For example, 3 gives "ICODE_SHARP"; a NullPointerException from the lookup is logged under
	 * TAG and returned as "UNEXPECTED".
	 */
	public static String icode2string (int icode){
		try {
			return ICodes.valueOf(icode).name();
		} catch (NullPointerException e) {
			logger.e(TAG, "icode2string: UNEXPECTED icode: "+icode ,e);
			return "UNEXPECTED";
		}
	}

}
