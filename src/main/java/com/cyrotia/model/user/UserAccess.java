/*
 * Reduces a user's AccessRights into three role buckets (admin, member and sales), each a
 * RoleAccess holding destination, partner and country ids, and answers permission questions
 * against them. fromAccessRights fills the buckets in one pass, and the has… methods then read
 * them. Buckets are created lazily by their getters, so hasAdmin, hasMember and hasSales report
 * whether anything ever touched that bucket. The query methods call a getter only after that check
 * passes, so a query never creates a bucket.
 */
package com.cyrotia.model.user;

public class UserAccess {

	/**
	 * A global ADMIN role short-circuits: the city and country maps are never read. Otherwise each
	 * city lands in exactly one bucket, its partners split into admin or member, and only ADMIN
	 * countries are recorded. Example: a city with role WRITER and one ADMIN partner yields a
	 * member destination plus an admin partner, so hasAdmin() is true even though no admin city
	 * exists.
	 */
	public static UserAccess fromAccessRights(AccessRights accessRights) {
		UserAccess ua = new UserAccess();

		if ( accessRights.getRole() == User.Role.ADMIN ) {
			ua.getAdmin().setGlobal();

		} else {

			if ( !accessRights.getCities().isEmpty() ) {
				for ( CityRole cityRole : accessRights.getCities().values() ) {
					if ( cityRole.getRole() == User.Role.ADMIN ) {
						ua.getAdmin().addDestinationId(cityRole.getCityId());
					} else if ( cityRole.getRole() == User.Role.SALES ) {
						ua.getSales().addDestinationId(cityRole.getCityId());
					} else {
						ua.getMember().addDestinationId(cityRole.getCityId());
					}

					for ( PartnerRole pr : cityRole.getPartners().values() ) {
						if ( pr.getRole() == User.Role.ADMIN ) {
							ua.getAdmin().addPartnerId(pr.getPartnerId());
						} else {
							ua.getMember().addPartnerId(pr.getPartnerId());
						}
					}
				}
			}

			if ( !accessRights.getCountries().isEmpty() ) {
				for ( CountryRole countryRole : accessRights.getCountries().values() ) {
					if ( countryRole.getRole() == User.Role.ADMIN ) {
						ua.getAdmin().addCountryId(countryRole.getCountryId());
					}
				}
			}
		}

		return ua;
	}

	private RoleAccess admin;
	private RoleAccess member;
	private RoleAccess sales;

	/**
	 * Treats null, empty and whitespace-only ids as absent, so hasAdmin(boolean, …) skips the
	 * lookup for a blank destination or partner id.
	 */
	private boolean isEmpty(String str) {
		return str == null || "".equals(str.trim());
	}

	public RoleAccess getAdmin() {
		if ( admin == null ) {
			admin = new RoleAccess();
		}
		return admin;
	}

	public RoleAccess getMember() {
		if ( member == null ) {
			member = new RoleAccess();
		}
		return member;
	}

	public RoleAccess getSales() {
		if ( sales == null ) {
			sales = new RoleAccess();
		}
		return sales;
	}

	public boolean hasAdmin() {
		return admin != null;
	}

	/**
	 * True when the admin bucket exists and any requested check passes. Example: hasAdmin(false,
	 * "d1", null) is true only if d1 was added as an admin destination; a global admin still gets
	 * false here, because setGlobal adds no destination ids.
	 */
	public boolean hasAdmin(boolean global, String destinationId, String partnerId) {
		return admin != null && (
				(global && isGlobalAdmin()) ||
				(!isEmpty(destinationId) && hasAdminDestination(destinationId)) ||
				(!isEmpty(partnerId) && hasAdminPartner(partnerId)));
	}

	/**
	 * Returns false for a null id before touching the bucket; the destination, partner and sales
	 * checks below follow the same order.
	 */
	public boolean hasAdminCountry(String countryId) {
		return countryId != null && hasAdmin() && getAdmin().hasCountryIds() && getAdmin().getCountryIds().contains(countryId);
	}

	public boolean hasAdminDestination(String destinationId) {
		return destinationId != null && hasAdmin() && getAdmin().hasDestinationIds() && getAdmin().getDestinationIds().contains(destinationId);
	}

	public boolean hasAdminPartner(String partnerId) {
		return partnerId != null && hasAdmin() && getAdmin().hasPartnerIds() && getAdmin().getPartnerIds().contains(partnerId);
	}

	public boolean hasMember() {
		return member != null;
	}

	public boolean hasSales() {
		return sales != null;
	}

	public boolean hasSalesDestination(String destinationId) {
		return destinationId != null && hasSales() && getSales().hasDestinationIds() && getSales().getDestinationIds().contains(destinationId);
	}

	/**
	 * Reads the field directly instead of calling getAdmin, so asking this never creates an admin
	 * bucket.
	 */
	public boolean isGlobalAdmin() {
		return admin != null && admin.isGlobal();
	}

}
