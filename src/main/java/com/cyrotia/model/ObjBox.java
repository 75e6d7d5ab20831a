/*
 * Wraps one domain object for transfer with its id, type name, stamp, status, group, error and
 * command. Static helpers dispatch on the object's exact runtime class, compared with ==, to read
 * its id, destination id, title, description or time; a subclass or unlisted class gets null.
 * classByType and typeByClass convert between the type name and the class. getObject and setObject
 * use that name to route Journal, Comment and UserVotes to their own fields and any other object
 * to payload.
 */
package com.cyrotia.model;

import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.model.ads.AdsCampaign;
import com.cyrotia.model.ads.AdsNode;
import com.cyrotia.model.user.User;
import com.cyrotia.model.user.UserAct;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.misc.UserCoupon;
import com.cyrotia.mtg.model.misc.UserVotes;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import app.wifi.ApiSession;
import app.wifi.WiTicket;

public class ObjBox {
	private String       id;
	/**
	 * Holds the wrapped object for every type except Journal, Comment and UserVotes, which have
	 * their own fields.
	 */
	private Object       payload;
    private long stamp;
    private int status;
    /**
     * The name that getObject and setObject switch on; it should match typeByClass output such as
     * "Journal".
     */
    private String type;

    private String extId;
    private String groupId;
    private ObjGr.GROUP  group;
    private String     prnId;
    private String     prnType;
    private String error;
    private ObjRq.CMD cmd;
	
    private UserVotes userVotes;
    private Journal   journal;
    private Comment   comment;
    
    /**
     * Status codes as plain ints; setStatus accepts any int without checking it against these.
     */
    public final static int objst_new = 1;
    public final static int objst_upd = 2;
    public final static int objst_del = 3;
    public final static int objst_off = 4;
    public final static int objst_wit = 5;

    
    /**
     * Returns the id of the destination the object belongs to, a Destination's own id, or null for
     * other classes.
     */
    public static String getDestinationId(Object obj) {
        if (obj == null) {
            return null;
        }
        
        Class clazz = obj.getClass();
        String ret = null;
        
        if (clazz == SPoi.class) {
        	SPoi poi = (SPoi) obj;
        	ret = poi.getDestinationId();
        } else if (clazz == Destination.class) {
        	Destination dst = (Destination) obj;
        	ret = dst.getId();
        } else if (clazz == Business.class) {
        	Business busn = (Business) obj;
        	ret = busn.getDestinationId();
        } else if (clazz == Journal.class) {
        	Journal jou = (Journal) obj;
            ret = jou.getDestinationId();
        } else if (clazz == Contact.class) {
        	Contact con = (Contact) obj;
        	ret = con.getDestinationId();
        }  else if (clazz == NodeTree.class) {
        	// Parses the tree id by its colon-separated parts: for "x:DST:d42" the second part
        	// names GROUP DST and the third part "d42" is returned. For "x:USR:u1" the result is
        	// null. A null id, too few parts or an unknown group name throws, and the catch turns
        	// that into null.
        	NodeTree tree = (NodeTree) obj;
        	String id = tree.getId();
        	try {
        		String[] ary = id.split(":");
        		ObjGr.GROUP grFromId = ObjGr.GROUP.valueOf(ary[1]);
        		if (grFromId == ObjGr.GROUP.DST) {
        			ret = ary[2];
        		}
        	} catch (Exception e) {
        		ret = null;	
        	}
        } else if (clazz == WiTicket.class) {
        	WiTicket wt = (WiTicket) obj;
        	ret = wt.destinationId;
        } else if (clazz == UserCoupon.class) {
        	UserCoupon uc = (UserCoupon) obj;
        	ret = uc.getDestinationId();
        } else if (clazz == AdsCampaign.class) {
        	AdsCampaign ac = (AdsCampaign) obj;
        	ret = ac.getDestinationId();
        }
        
        return ret;	
    }
    
    /**
     * Reads each supported class's id as a String; classes not listed give null.
     */
    public static String getIdAsStr(Object obj) {
        if (obj == null) {
            return null;
        }
        
        Class clazz = obj.getClass();
        String ret = null;
        
        if (clazz == User.class) {
        	User user = (User) obj;
        	ret = user.getId();
        } else if (clazz == SPoi.class) {
        	SPoi poi = (SPoi) obj;
        	ret = poi.getId();
        } else if (clazz == Destination.class) {
        	Destination dst = (Destination) obj;
        	ret = dst.getId();
        } else if (clazz == Business.class) {
        	Business busn = (Business) obj;
        	ret = busn.getId();
        } else if (clazz == Journal.class) {
        	Journal jou = (Journal) obj;
            ret = jou.getId();
        } else if (clazz == Comment.class) {
        	Comment comm = (Comment) obj;
            ret = comm.getId();
        } else if (clazz == Contact.class) {
        	Contact con = (Contact) obj;
        	ret = con.getId();
        } else if (clazz == NodeTree.class) {
        	NodeTree tree = (NodeTree) obj;
        	ret = tree.getId();
        } else if (clazz == StructureNode.class) {
        	StructureNode node = (StructureNode) obj;
        	ret = node.getId();
        } else if (clazz == UserVotes.class) {
        	UserVotes uv = (UserVotes) obj;
        	// A numeric id of 0 counts as absent and gives null; id 7 gives "7".
        	ret = uv.getId() != 0 ? (uv.getId() + "") : null; 
        } else if (clazz == WiTicket.class) {
        	WiTicket wt = (WiTicket) obj;
        	ret = wt.id;
        } else if (clazz == ApiSession.class) {
        	ApiSession session = (ApiSession) obj;
        } else if (clazz == UserCoupon.class) {
        	UserCoupon uc = (UserCoupon) obj;
        	ret = uc.getId();
        } else if (clazz == AdsCampaign.class) {
        	AdsCampaign ac = (AdsCampaign) obj;
        	ret = ac.getId() + "";
        } else if (clazz == AdsNode.class) {
        	AdsNode an = (AdsNode) obj;
        	ret = an.getId();
        } else if (clazz == AdsAction.class) {
        	AdsAction an = (AdsAction) obj;
        	ret = an.getId();
        } else if (clazz == UserAct.class) {
        	UserAct ua = (UserAct) obj;
        	ret = ua.getId();
        }
        
        return ret;	
    }
    
    /**
     * Maps a type name to its class, case-sensitively, over the same 17 names typeByClass
     * produces, so typeByClass(classByType(t)) returns t for each. A new type has to be added to
     * both methods and to the id helpers; any unknown name gives null.
     */
    public static Class classByType(String type) {
    	if (type == null) {
    		return null;
    	}
    	
    	Class ret = null;
    	
    	if (type.equals("User")) {
    		ret = User.class;
    	} else if (type.equals("SPoi")) {
    		ret = SPoi.class;
    	} else if (type.equals("Destination")) {
    		ret = Destination.class;
    	} else if (type.equals("Business")) {
    		ret = Business.class;
    	} else if (type.equals("Journal")) {
    		ret = Journal.class;
    	} else if (type.equals("Comment")) {
    		ret = Comment.class;
    	} else if (type.equals("Contact")) {
    		ret = Contact.class;
    	} else if (type.equals("NodeTree")) {
    		ret = NodeTree.class;
    	} else if (type.equals("StructureNode")) {
    		ret = StructureNode.class;
    	} else if (type.equals("UserVotes")) {
    		ret = UserVotes.class;
    	} else if (type.equals(WiTicket.class.getSimpleName())){
    		ret = WiTicket.class;
    	} else if (type.equals(ApiSession.class.getSimpleName())){
    		ret = ApiSession.class;
    	} else if (type.equals("UserCoupon")){
    		ret = UserCoupon.class;
    	} else if (type.equals("AdsCampaign")){
    		ret = AdsCampaign.class;
    	} else if (type.equals("AdsNode")){
    		ret = AdsNode.class;
    	} else if (type.equals("AdsAction")){
    		ret = AdsAction.class;
    	} else if (type.equals("UserAct")){
    		ret = UserAct.class;
    	}  
    	
    	return ret;		
    }
    
    /**
     * Uses English; only SPoi and StructureNode have a description, and any other class gives
     * null.
     */
    public static String getDescription(Object obj) {
    	return getDescription(obj, Language.en);
    }
    
    public static String getDescription(Object obj, Language locale) {
        if (obj == null) {
            return null;
        }
        
        Class clazz = obj.getClass();
        String ret = null;
        
        if (clazz == SPoi.class) {
        	SPoi poi = (SPoi) obj;
        	ret = SPoi.getBody(poi, locale);
        } else if (clazz == StructureNode.class) {
        	StructureNode sn = (StructureNode) obj;
        	ret = StructureNode.getDescription(sn, locale);
        }
        
        return ret;	
    }      

    /**
     * The cast is unchecked, so a payload of the wrong type fails with ClassCastException where
     * the caller assigns it; the box must not be null.
     */
    public static <K> K getPayload(ObjBox box) {
        return (K) box.getPayload();
    }

    /**
     * Only a Journal has a time, its date; any other object gives null.
     */
    public static Long getTime(Object obj) {
        if (obj == null) {
            return null;
        }
        
        Class clazz = obj.getClass();
        Long ret = null;
        
        if (clazz == Journal.class) {
        	Journal jrn = (Journal) obj;
            ret = jrn.getDate();
        }
        
        return ret;	
    }

    public static String getTitle(Object obj) {
    	return getTitle(obj, Language.en);
    }
    
    /**
     * Only SPoi, Destination and StructureNode are looked up by language; a Journal title and an
     * AdsCampaign name are used as stored.
     */
    public static String getTitle(Object obj, Language locale) {
        if (obj == null) {
            return null;
        }
        
        Class clazz = obj.getClass();
        String ret = null;
        
        if (clazz == SPoi.class) {
        	SPoi poi = (SPoi) obj;
            ret = SPoi.getTitle(poi, locale);
        } else if (clazz == Destination.class) {
        	Destination dst = (Destination) obj;
        	ret = Destination.getTitle(dst, locale);
        } else if (clazz == Journal.class) {
        	Journal jou = (Journal) obj;
            ret = jou.getTitle();
        } else if (clazz == StructureNode.class) {
        	StructureNode node = (StructureNode) obj;
        	ret = StructureNode.getName(node, locale);
        } else if (clazz == ApiSession.class) {
            ApiSession session = (ApiSession) obj;
        } else if (clazz == AdsCampaign.class) {
        	AdsCampaign adsC = (AdsCampaign) obj;
        	ret = adsC.getName();
        } 
        
        return ret;	
    }
    
    /**
     * Reads from the field that matches the type name; any other name, including one of the 17
     * names such as "User", reads payload.
     */
    public static Object getObject(ObjBox box) {
        if (box == null || box.getType() == null) {
            return null;
        }

        String type = box.getType();
        
        Object ret = null;
        if (type.equals("Journal")) {
            ret = box.getJournal();
        } else if (type.equals("Comment")) {
            ret = box.getComment();
        } else if (type.equals("UserVotes")) {
            ret = box.getUserVotes();
        } else {
            ret = box.getPayload();
        }

        return ret;
    }

    /**
     * The type must be set first: with a null type the object is dropped, and a type of Journal,
     * Comment or UserVotes needs an object of that class or the cast throws.
     */
    public static void setObject(ObjBox box, Object obj) {
        if (box == null || box.getType() == null) {
            return;
        }

        String type = box.getType();
        
        if (type.equals("Journal")) {
            box.setJournal((Journal) obj);
        } else if (type.equals("Comment")) {
            box.setComment((Comment) obj);
        } else if (type.equals("UserVotes")) {
            box.setUserVotes((UserVotes) obj);
        } else {
            box.setPayload(obj);
        }
    }
    
    /**
     * Inverse of classByType; WiTicket and ApiSession use getSimpleName, so their names follow
     * those class names.
     */
    public static String typeByClass(Class clazz) {
    	if (clazz == null) {
    		return null;
    	}
    	
    	String ret = null;
    	
    	if (clazz == User.class) {
    		ret = "User";
    	} else if (clazz == SPoi.class) {
    		ret = "SPoi";
    	} else if (clazz == Destination.class) {
    		ret = "Destination";
    	} else if (clazz == Business.class) {
    		ret = "Business";
    	} else if (clazz == Journal.class) {
    		ret = "Journal";
    	} else if (clazz == Comment.class) {
    		ret = "Comment";
    	} else if (clazz == Contact.class) {
    		ret = "Contact";
    	} else if (clazz == NodeTree.class) {
    		ret = "NodeTree";
    	} else if (clazz == StructureNode.class) {
    		ret = "StructureNode";
    	} else if (clazz == UserVotes.class) {
    		ret = "UserVotes";
    	} else if (clazz == WiTicket.class){
    		ret = WiTicket.class.getSimpleName();
    	} else if (clazz == ApiSession.class){
    		ret = ApiSession.class.getSimpleName();
    	} else if (clazz == UserCoupon.class){
    		ret = "UserCoupon";
    	} else if (clazz == AdsCampaign.class){
    		ret = "AdsCampaign";
    	} else if (clazz == AdsNode.class){
    		ret = "AdsNode";
    	} else if (clazz == AdsAction.class){
    		ret = "AdsAction";
    	} else if (clazz == UserAct.class){
    		ret = "UserAct";
    	}  
    	
    	return ret;		
    }


	public ObjRq.CMD getCmd() {
		return cmd;
	}

	public Comment getComment() {
		return comment;
	}

	public String getError() {
		return error;
	}

	public String getExtId() {
		return extId;
	}

	public ObjGr.GROUP getGroup() {
		return group;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getId() {
		return id;
	}

	public Journal getJournal() {
		return journal;
	}

	public Object getPayload() {
		return payload;
	}

	public String getPrnId() {
		return prnId;
	}
	
    public String getPrnType() {
		return prnType;
	}

	public long getStamp() {
		return stamp;
	}

	public int getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}
	
	public UserVotes getUserVotes() {
		return userVotes;
	}

	public void setCmd(ObjRq.CMD cmd) {
		this.cmd = cmd;
	}
	
	public void setComment(Comment comment) {
		this.comment = comment;
	}
	
	public void setError(String error) {
		this.error = error;
	}

	public void setExtId(String extId) {
		this.extId = extId;
	}

	public void setGroup(ObjGr.GROUP group) {
		this.group = group;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setJournal(Journal journal) {
		this.journal = journal;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public void setPrnId(String prnId) {
		this.prnId = prnId;
	}
	 
	public void setPrnType(String prnType) {
		this.prnType = prnType;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserVotes(UserVotes userVotes) {
		this.userVotes = userVotes;
	}
	
}
