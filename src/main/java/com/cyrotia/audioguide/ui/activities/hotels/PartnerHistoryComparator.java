/*
 * Sorts partner history entries by ascending hotel load date, comparing exactly as
 * LoadDateComparator does; the stateless INSTANCE can be shared.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;

import java.util.Comparator;

/**
 * Comparator for sorting partners history data by load date
 */
public final class PartnerHistoryComparator implements Comparator<PartnerHistoryData> {
    public static final PartnerHistoryComparator INSTANCE = new PartnerHistoryComparator();

    public PartnerHistoryComparator() {}

    @Override
    public int compare(final PartnerHistoryData o1, final PartnerHistoryData o2) {
        // Long.compareTo keeps large date differences from overflowing.
        return Long.valueOf(o1.getHotelLoadDate()).compareTo(o2.getHotelLoadDate());
    }

}
