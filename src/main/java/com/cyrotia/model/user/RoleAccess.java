/*
 * Collects access ids in separate lists. Each list stays null until its first add, so the get
 * methods may return null, while the has methods treat null and empty alike. Lists keep duplicates
 * and insertion order. The global flag starts false and can only be switched on, never off again.
 */
package com.cyrotia.model.user;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @class RoleAccess Object holding ids of related objects (partners,
 *        destinations, countries) used for checking access, plus a global flag.
 */
public class RoleAccess {
	private List<String> partnerIds;
	private List<String> destinationIds;
	private List<String> countryIds;
	private boolean global;

	public void addCountryId( String id ) {
		if( this.countryIds == null ) this.countryIds = new ArrayList<>() ;
		this.countryIds.add( id );
	}

	public void addDestinationId( String id ) {
		if( this.destinationIds == null ) this.destinationIds = new ArrayList<>() ;
		this.destinationIds.add( id );
	}

	public void addPartnerId( String id ) {
		if( this.partnerIds == null ) this.partnerIds = new ArrayList<>();
		this.partnerIds.add( id );
	}

	public void addPartnerIds( Collection<String> ids ) {
		if( this.partnerIds == null ) this.partnerIds = new ArrayList<>();
		// ArrayList.addAll throws NullPointerException for a null collection, and it adds nothing
		// for an empty one.
		this.partnerIds.addAll( ids );
	}

	public List<String> getCountryIds() {
		return this.countryIds;
	}

	public List<String> getDestinationIds() {
		return this.destinationIds;
	}

	public List<String> getPartnerIds() {
		return this.partnerIds;
	}

	public boolean hasCountryIds() {
		return this.countryIds != null && !this.countryIds.isEmpty();
	}

	public boolean hasDestinationIds() {
		return this.destinationIds != null && !this.destinationIds.isEmpty();
	}

	public boolean hasPartnerIds() {
		return this.partnerIds != null && !this.partnerIds.isEmpty();
	}

	public boolean isGlobal() {
		return this.global;
	}

	/**
	 * Takes no argument and has no counterpart that clears the flag, so once set the object stays
	 * global.
	 */
	public void setGlobal() {
		this.global = true;
	}

}
