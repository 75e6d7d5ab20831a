/*
 * Plain field holder for three integer ad settings; unset fields stay 0.
 */
package com.cyrotia.audioguide.json;

public class AdsSettings {
	public int adsFrequency;
	public int adsMoratorium;
	public int adsViewTime;

}
