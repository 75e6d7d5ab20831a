/*
 * Orders partner history entries by hotel load date, oldest first. The shared INSTANCE holds no
 * state.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;

import java.util.Comparator;

/**
 * Comparator for sorting partners data by load date
 */
public final class LoadDateComparator implements Comparator<PartnerHistoryData> {
    public static final LoadDateComparator INSTANCE = new LoadDateComparator();

    public LoadDateComparator() {}

    @Override
    public int compare(final PartnerHistoryData data1, final PartnerHistoryData data2) {
        // Long.compareTo avoids the overflow that subtracting two longs could hit.
        return Long.valueOf(data1.getHotelLoadDate()).compareTo(data2.getHotelLoadDate());
    }

}
