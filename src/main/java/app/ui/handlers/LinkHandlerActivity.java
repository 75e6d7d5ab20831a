/*
 * Routes service slugs, content nodes, URLs and POIs to the screens that show them. openService
 * turns a slug into a built-in screen, an external app, or a destination node found by a stored
 * search pattern, and hands node-backed slugs to openNode. openNode picks an activity name from
 * the node's type and link, collects parameters, resolves the name to a class and starts it with
 * those parameters as extras; openActivity and the deep-link branch call back into openNode, and
 * that branch can also call openService. The last opened service is shared state, kept both in
 * AppData and on an AGActionBarActivity parent, and it makes a second open of the same service
 * hide the service list instead.
 */
package app.ui.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AdvFilter;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.IFilter;
import com.cyrotia.audioguide.data.PoiFilter;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.AboutActivity;
import com.cyrotia.audioguide.ui.activities.CurrencyConverterActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity2;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIHtmlOfflineActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartHealthActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.mtg.model.hotel.ActivityClassName;
import com.cyrotia.mtg.model.hotel.IHotelNode.NODE_TYPE;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiViewType;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.guide.PoiItem;
import app.media.GeneralUtils;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.speech.TextToSpeechHelper;
import app.bus.RouteController;
import audio.playback.PlaybackController;
import audio.playback.PlaybackQueue;
import dialogs.AlertDialogBuilder;
import base.BaseActivity;
import logging.Logger2;
import events.MusicEvent;

/**
 * Handles clicks in links.
 */
public class LinkHandlerActivity extends BaseActivity {

	public static final int DEFAULT_FLAG = 0;

	/**
	 * Returns true when the slug was handled in some visible way: a screen started, the service
	 * list hidden, a toast shown or a dialog shown. Returns false when parent is null, when the
	 * outer catch runs, or when a slug needing a destination matches nothing. Node-backed user
	 * slugs return true even when no node is found.
	 */
	public boolean openService(String slug, final Activity parent) {
		Node node = null;
		try {
			// Both resets run first on every call, even when parent is null. The deep-link branch
			// in openNode calls this method before it stores "startedFromLink", so the reset here
			// cannot erase that new value.
			AppData.getInstance().setLastOpenedService(null);
			AppPreferences.instance.preferences.edit().putString("startedFromLink", null).commit();
			if (parent == null) {
				return false;
			}
			Intent intent;
			if (slug.equals("currencyconverter")) {
				if(parent instanceof AGActionBarActivity) {
					// Toggle rule used by every branch: if the parent already shows this service,
					// a second open only hides the service list and returns true; otherwise the
					// slug is recorded as the last opened service and the screen opens.
					if (((AGActionBarActivity) parent).lastOpenedService != null && ((AGActionBarActivity) parent).lastOpenedService.equals("currencyconverter")) {
						((AGActionBarActivity) parent).hideServiceList();
						return true;
					} else {
						AppData.getInstance().setLastOpenedService("currencyconverter");
					}
				}
				intent = new Intent(parent, CurrencyConverterActivity.class);
			} else if (slug.equals("translator")) {
				try {
					// getPackageInfo throws NameNotFoundException when the translation app is
					// missing, which leads to the install dialog in the catch below.
					parent.getPackageManager().getPackageInfo("com.google.android.apps.translate", 0);
					Intent lh = parent.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.translate");
					// An installed package with no launch intent gets an error toast instead of a
					// start.
					if (lh != null) {
						parent.startActivity(lh);
					} else {
						AGActionBarActivity.showToast(parent.getResources().getString(R.string.something_went_wrong));
					}
				} catch ( PackageManager.NameNotFoundException e) {
					// The dialog's confirm listener gets the parent activity, and cancel and
					// dismiss use shared no-op listeners.
					Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(
							this, "", getString(R.string.go_to_google_play_translation_app), getString(R.string.dialog_ok),
							getString(R.string.cancel), new TranslateInstallListener(parent), EmptyClickListener.secondInstance, R.layout.alert_dialog);
					dialog.setOnDismissListener(EmptyDismissListener.INSTANCE);
					dialog.show();
				}
				// The translator branch returns true whether the app launched, the toast showed or
				// the install dialog opened.
				return true;
			} else if (slug.equals("travellog")) {
				if(parent instanceof AGActionBarActivity) {
					if (((AGActionBarActivity) parent).lastOpenedService != null && ((AGActionBarActivity) parent).lastOpenedService.equals("travellog")) {
						((AGActionBarActivity) parent).hideServiceList();
						return true;
					} else {
						AppData.getInstance().setLastOpenedService("travellog");
					}
				}
				AGActionBarActivity.gridDataValid = false;
				intent = new Intent(parent, HotelInfoPOIGridActivity.class);
			} else if (slug.equals("contacttracing")) {
				if(parent instanceof AGActionBarActivity) {
					if (((AGActionBarActivity) parent).lastOpenedService != null && ((AGActionBarActivity) parent).lastOpenedService.equals("contacttracing")) {
						((AGActionBarActivity) parent).hideServiceList();
						return true;
					} else {
						AppData.getInstance().setLastOpenedService("contacttracing");
					}
				}
				intent = new Intent(parent, HotelInfoStartHealthActivity.class);
			} else {
				// Every remaining slug needs a selected destination. A null id, that one fixed id,
				// or a call made from the start page shows the "select city" toast and counts as
				// handled.
				String destinationId = AppPreferences.instance.getDestinationId();
				if (destinationId == null || destinationId.equals("6013cb190c0ab3a3829adfdc")) {
					AGActionBarActivity.showToast(parent.getResources().getString(R.string.select_city));
					return true;
				} else if (parent instanceof HotelInfoStartPageActivity) {
					AGActionBarActivity.showToast(parent.getResources().getString(R.string.select_city));
					return true;
				}
				Node searchNode = null;
				// Each case builds a LIKE fragment that matches a node by its stored JSON. The
				// near* cases match a POI_GRID link whose first filter is the given category, and
				// "atm" shares the "nearatm" pattern. "emergency" and "weather" match by slug
				// prefix. Any other slug leaves searchNode null.
				switch (slug) {
					case "nearpharmacies":
						searchNode = AppData.getInstance().getDestinationNodeByLikeParameter("\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:medical:pharmacy\"");
						break;
					case "neartoilets":
						searchNode = AppData.getInstance().getDestinationNodeByLikeParameter("\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:wc\"");
						break;
					case "neardrinkingwater":
						searchNode = AppData.getInstance().getDestinationNodeByLikeParameter("\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:drinking_water\"");
						break;
					case "neargasolinestation":
						searchNode = AppData.getInstance().getDestinationNodeByLikeParameter("\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:transport:gasoline_station\"");
						break;
					case "nearatm":
					case "atm":
						searchNode = AppData.getInstance().getDestinationNodeByLikeParameter("\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:bank:atm\"");
						break;
					case "neardefibrillators":
						searchNode = AppData.getInstance().getDestinationNodeByLikeParameter("\"link\":{\"activity\":\"POI_GRID\",\"filters\":[\":s:medical:defibrillators\"");
						break;
					case "emergency":
						searchNode = AppData.getInstance().getDestinationNodeByLikeParameter("\"slug\":\"emergency");
						break;
					case "weather":
						searchNode = AppData.getInstance().getDestinationNodeByLikeParameter("\"slug\":\"weather");
						break;
				}
				// The three user slugs map to fixed node ids and skip the search pattern.
				if (slug.equals("userplanning") || slug.equals("userroutes") || slug.equals("usernotes")) {
					switch (slug) {
						case "userplanning":
							node = AppData.getInstance().getNodeById("my_points");
							break;
						case "userroutes":
							node = AppData.getInstance().getNodeById("my_city_routes");
							break;
						case "usernotes":
							node = AppData.getInstance().getNodeById("city_services_plans");
							break;
					}
					// This path is taken only when the node opens the map activity.
					if (node != null && node.getActivityClassName() != null && node.getActivityClassName().equals(".FastMapActivity")) {
						// The speech-engine install prompt appears only when speech is not ready,
						// the engine package is absent and mobile data is connected. The dialog is
						// not awaited, so the map still opens under it.
						if (!TextToSpeechHelper.InstanceHolder.instance.isReady() && !AppState.instance.isPackageInstalled("com.google.android.tts") && AppState.isMobileDataConnected()) {
							AlertDialogBuilder.Holder.AlertDialogFactory.createDialogFromFourResIds(parent, R.string.attention, R.string.tts_install_text,
									R.string.dialog_ok, android.R.string.no, new DialogInterface.OnClickListener() {
										public void onClick(final DialogInterface dialog, final int which) {
											try {
												Intent i = new Intent(Intent.ACTION_VIEW);
												i.setData(Uri.parse("market://details?id=" + "com.google.android.tts"));
												// Opens the store page for the speech engine with
												// request code 103; a device with no store to handle
												// the URI is only logged.
												startActivityForResult(i, 103);
											} catch (final ActivityNotFoundException anfe) {
												Logger2.error("RemoteStartActionBarActivity", "Failed ti install Google TTS from Google Play", anfe);
											}
										}
									}, null).show();
						}
						// Playback is cleared and the current item skipped before the map opens.
						PlaybackQueue.getInstance().clear();
						PlaybackController.getInstance().skip();
						if (parent instanceof AGActionBarActivity) {
							if (((AGActionBarActivity) parent).lastOpenedService != null && ((AGActionBarActivity) parent).lastOpenedService.equals(node.getId())) {
								((AGActionBarActivity) parent).hideServiceList();
								return true;
							} else {
								AppData.getInstance().setLastOpenedService(node.getId());
							}
						}
						// When the parent is already the map and the slug is userplanning, the
						// favorites are shown in place instead of starting a new activity. The
						// parent's nodeId and lastOpenedService are set directly, and the help
						// toast appears when both favorite lists are empty.
						if (parent instanceof FastMapActivity && slug.contains("userplanning")) {
							String id = ((AGActionBarActivity) parent).lastOpenedService;
							if (id != null && node.getId().equals(((AGActionBarActivity) parent).lastOpenedService)) {
								((AGActionBarActivity) parent).hideServiceList();
								return true;
							}
							((FastMapActivity) parent).setupToolbar(node.getName());
							((FastMapActivity) parent).addPois(FavoritesHelper.getFavoritePois().values());
							if (FavoritesHelper.getFavoritePoiIds().isEmpty() && FavoritesHelper.getUserFavoritePois().isEmpty()) {
								AGActionBarActivity.showToast(getString(R.string.my_favorites_help));
							}
							((FastMapActivity) parent).hideServiceList();
							((FastMapActivity) parent).nodeId = node.getId();
							((FastMapActivity) parent).hideList();
							((AGActionBarActivity) parent).lastOpenedService = node.getId();
							((FastMapActivity) parent).enableFavoritesMode(true);
							return true;
						}
						// After the map node opens, a MusicEvent(false) is dispatched on the route
						// controller.
						openNode(node);
						RouteController.getInstance().dispatch(new MusicEvent(false));
						return true;
					} else if (node != null) {
						if (parent instanceof AGActionBarActivity) {
							if (((AGActionBarActivity) parent).lastOpenedService != null && ((AGActionBarActivity) parent).lastOpenedService.equals(node.getId())) {
								((AGActionBarActivity) parent).hideServiceList();
								return true;
							} else {
								AppData.getInstance().setLastOpenedService(node.getId());
							}
						}
						openNode(node);
					}
					return true;
				} else {
					if (searchNode != null) {
						try {
							// Only search nodes that carry a location become the current
							// subdestination.
							if(searchNode.getLocation() != null){
								AppData.getInstance().setCurrentSubdestinationId(searchNode.getId());
							}
							// On the map, "near" slugs and "atm" replace the displayed POIs in
							// place. The POIs are looked up by the node's POI ids and pushed to
							// both the map and its list, and the service list is hidden.
							// "emergency" and "weather" fall through to a normal open.
							if (parent instanceof FastMapActivity && (slug.contains("near") || slug.equals("atm"))) {
								if (((AGActionBarActivity) parent).lastOpenedService != null && searchNode.getId().equals(((AGActionBarActivity) parent).lastOpenedService)) {
									((AGActionBarActivity) parent).hideServiceList();
									return true;
								}
								((FastMapActivity) parent).setupToolbar(searchNode.getName());
								List<PoiItem> adv = AppData.getInstance().getPOIs(searchNode.getPoiIds());
								((FastMapActivity) parent).setDisplayedPois(adv);
								((FastMapActivity) parent).showPoiList(adv);
								((FastMapActivity) parent).hideServiceList();
								((FastMapActivity) parent).nodeId = searchNode.getId();
								((FastMapActivity) parent).hideList();
								((AGActionBarActivity) parent).lastOpenedService = searchNode.getId();
								return true;
							}
							if (parent instanceof AGActionBarActivity) {
								if (((AGActionBarActivity) parent).lastOpenedService != null && ((AGActionBarActivity) parent).lastOpenedService.equals(searchNode.getId())) {
									((AGActionBarActivity) parent).hideServiceList();
									return true;
								} else {
									AppData.getInstance().setLastOpenedService(searchNode.getId());
								}
							}
							openNode(searchNode);
							return true;
						} catch (Exception ex) {
							Logger2.error("RemoteStartActionBarActivity", "Exception!!!", ex);
							AGActionBarActivity.showToast(parent.getResources().getString(R.string.something_went_wrong));
							return true;
						}
					}
				}
				// Reached when a slug needing a destination matched neither a user node nor a
				// search node.
				return false;
			}
			// Only the currency converter, travel log and contact tracing branches reach this
			// start.
			parent.startActivity(intent);
		} catch (Exception e) {
			Logger2.error("GoToService", "Exception!!!", e);
			AGActionBarActivity.showToast(parent.getResources().getString(R.string.something_went_wrong));
			return false;
		}
		return true;
	}

	/**
	 * Picks the target activity from the node type, starting from the services screen as the
	 * default, and then starts it with the merged parameters as extras. Returns false for a null
	 * node, for a deep link with no query or no usable parameters, and when a link needs a network
	 * that is not connected. Deep-link branches return true right after showing a dialog or
	 * handing off, before the user has chosen anything.
	 */
	@SuppressWarnings("unchecked")
	public boolean openNode(Node node) {
		Intent intent;
		String activity;
		Map<String, Object> params = new HashMap<String, Object>();
		if (node == null)
			return false;

		activity = ".hotels.HotelInfoServicesActivity";
		if (NODE_TYPE.REQUEST.name().equals(node.getType())) {
			activity = ".hotels.HotelInfoRequestActivity";
		} else if (NODE_TYPE.INFO.name().equals(node.getType()) || NODE_TYPE.LOCATION.name().equals(node.getType())) {
			activity = ".hotels.HotelInfoInformationActivity";
			if (NODE_TYPE.INFO.name().equals(node.getType())) {
				// An INFO node built from attachments opens its first document, number "0",
				// through openActivity, which calls back in here as an ACTIVITY node.
				if (node.isFromAttachment() && node.getAttachments() != null && node.getAttachments().size() > 0) {
					Map<String, Object> paramsForActivity = new HashMap<String, Object>();
					paramsForActivity.put("nodeId", node.getId());
					paramsForActivity.put("documentNumber", "0");
					paramsForActivity.put("activityTitle", node.getName());
					openActivity(".hotels.HotelInfoInformationActivity", paramsForActivity);
					return true;
				}
			}
		} else if (NODE_TYPE.LINK.name().equals(node.getType())) {

			if (node.getLink() != null && node.getLink().getActivity()!= null) {
				if (node.getLink().getActivity().equals("HREF")) { //Open Url
					// An HREF link marked "weather" opens the offline weather screen when mobile
					// data is off, passing its href as "url".
					if (node.getLink().getParams() != null && node.getLink().getParams().get("weather") != null && !AppState.isMobileDataConnected()) {//Weather while offline
						activity = ".hotels.HotelInfoWeatherActivity";
						params.put("url", node.getLink().getParams().get("href").toString());
					} else { // or web page
						// A link whose "currencyconverter" param is true starts the converter
						// directly with only the node id as an extra.
						if (node.getLink().getParams() != null && node.getLink().getParams().get("currencyconverter") != null
								&& (boolean) node.getLink().getParams().get("currencyconverter")) {
							intent = new Intent(this, CurrencyConverterActivity.class);
							Bundle extras = new Bundle();
							extras.putString("nodeId", node.getId());
							intent.putExtras(extras);
							startActivity(intent);
							return true;
						}
						if (node.getLink().getParams() != null) {
							String url = null;
							// When "mgc_href" is present it is treated as an in-app deep link and
							// takes priority over "href".
							Object planObject = node.getLink().getParams().get("href");
							Object mgcObject = node.getLink().getParams().get("mgc_href");
							if (planObject != null)
								url = planObject.toString();
							String mgc_url = null;
							if (mgcObject != null)
								mgc_url = mgcObject.toString();
							// handle external link here
							if (mgc_url != null) {
								// The query after the first '?' carries the link data. Every
								// "dash" in it becomes "-" before it is split on "_" into a map,
								// so a link with no '?' is rejected.
								String[] urlParts = mgc_url.split("\\?");
								if (urlParts.length == 1)
									return false;
								String dashSubstring = urlParts[1].replace("dash", "-");
								Map<String, String> additional = GeneralUtils.splitToMap(dashSubstring, "_");
								// These are substring tests on the raw query, so the parameter
								// names only need to appear somewhere in it.
								if (urlParts[1].contains("destination") && urlParts[1].contains("node")) {
									if (additional == null) {
										return false;
									}

									String destination = additional.get("destination");
									String nodeId = additional.get("node");
									String lat = additional.get("lat");
									String lon = additional.get("lng");
									String zoom = additional.get("zoom");
									Node extNode = AppData.getInstance().getNodeById(nodeId);
									// For the current destination, nodeId is first tried as a
									// service slug. If that fails, the node opens, with lat and
									// lng stored as floats when both are present. Zoom and the
									// link text are stored only when a zoom is also given.
									if (destination.equals(AppPreferences.instance.getDestinationIdOrEmpty())) {
										if (!openService(nodeId, this)) {
											if (extNode != null) {
												if (lat != null && lon != null) {
													AppPreferences.instance.setStoredLatitude(Float.parseFloat(lat));
													AppPreferences.instance.setStoredLongitude(Float.parseFloat(lon));
													if (zoom != null) {
														AppPreferences.instance.preferences.edit().putInt("stored_zoom", Integer.parseInt(zoom)).commit();
														AppPreferences.instance.preferences.edit().putString("startedFromLink", dashSubstring).commit();
													}
												}
												openNode(extNode);
											} else {
												return false;
											}
										}
									} else {
										// Switching to another destination needs mobile data,
										// because the start page loads that city.
										if (!AppState.isMobileDataConnected()) {
											AGActionBarActivity.showToast(getResources().getString(R.string.network_unavailable));
											return false;
										}
										String destinationName = "";
										City city = AppData.getInstance().getCityInfoById(destination);
										// When the city is not in memory, the cached places file
										// is parsed under the cities lock and the lookup is
										// retried. If it is still not found, the dialog shows an
										// empty city name.
										if (city == null) {
											synchronized (AppData.CITIES_MONITOR) {
												File cached = new File(AppState.getStoragePath() + File.separator + "placesCache.json");
												if (cached.exists()) {
													try {
														FileInputStream stream = new FileInputStream(cached);
														AppData.getInstance().setCitiesInfo(ResourceProvider.getInstance().parseJson(stream, CitiesContainer.class));
														city = AppData.getInstance().getCityInfoById(destination);
													} catch (Exception e) {
														Logger2.error("RemoteStartActionBarActivity", "Exception!!!", e);
													}
												}
											}
										}
										if (city != null) {
											destinationName = city.getName();
										}
										final String cityLink = mgc_url;
										// Confirming sets the splash flag and starts the start
										// page with the deep link as its data. The dialog cannot
										// be dismissed by an outside touch, and the method returns
										// true before the user answers.
										Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this, null,
                                                getString(R.string.city_will_be_changed, destinationName), getString(R.string.going_on),
                                                getString(R.string.cancel), (d, which) -> {
                                                    AppData.getInstance().setSplashForMainPage(true);
                                                    Intent cityPageIntent = new Intent(this, HotelInfoStartPageActivity.class);
                                                    cityPageIntent.setData(GeneralUtils.parseUri(cityLink));
                                                    startActivity(cityPageIntent);
                                                }, HotelEnterClickListener.firstInstance, R.layout.alert_dialog_3);
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
									}
								} else if (urlParts[1].contains("destination") && urlParts[1].contains("poi")) {
									if (additional == null) {
										return false;
									}

									String destination = additional.get("destination");
									PoiItem poiItem = AppData.getInstance().getPoiById(additional.get("poi"));
									// A POI opens in place only when it belongs to the current
									// destination and is already loaded. Otherwise the whole link
									// goes to the start page.
									if (destination.equals(AppPreferences.instance.getDestinationIdOrEmpty()) && (poiItem != null)) {
										openPoi(poiItem);
									} else {
										Intent injectPageIntent = new Intent(this, HotelInfoStartPageActivity.class);
										Uri data = GeneralUtils.parseUri(mgc_url);
										injectPageIntent.setData(data);
										startActivity(injectPageIntent);
									}
								} else {
									return false;
								}
								return true;
							} else if (AppState.isMobileDataConnected()) {
								// With no mgc_href, href must be present; a missing one throws
								// NullPointerException from here to the caller.
								Objects.requireNonNull(url);
								openUrl(url);
								return true;
							} else {
								AGActionBarActivity.showToast(getResources().getString(R.string.network_unavailable));
								return false;
							}
						} else {
							return false;
						}
					}
				} else { // Start Activity Mode

					// Reads the ActivityClassName constant named by the link's activity through
					// reflection. Only the advertisement grid switches to AdvFilter, and a failed
					// lookup is logged while PoiFilter is kept.
					String activityStr = node.getLink().getActivity();
					IFilter filter = new PoiFilter();
					try {
						Field field = ActivityClassName.class.getField(activityStr);
						String activityClassName = field.get(null).toString();
						if (activityClassName.equals(".hotels.HotelInfoAdvertisementsGridActivity")) {
							filter = new AdvFilter();
						}
					} catch (Exception e) {
						Logger2.error("RemoteStartActionBarActivity", "Exception!!!", e);
					}
					// The filter receives the link's activity, filters and params, and supplies
					// the activity name and parameter map used from here on.
					Map<String, Object> filterMap = new HashMap<String, Object>();
					filterMap.put("activity", node.getLink().getActivity());
					filterMap.put("filters", node.getLink().getFilters());
					filterMap.put("params", node.getLink().getParams());
					filter.apply(filterMap);
					activity = filter.getActivityToStart();
					params = filter.getParams();
					params.put("activityTitle", node.getName());
					// When this activity is already the map and the display mode is MAP, a static
					// grid with "mapGrid" opens instead of a second map.
					if (activity.equals(".FastMapActivity") && (getClass().getName().contains(activity)) && params.get("poiGridDisplay") != null
							&& params.get("poiGridDisplay").equals("MAP")) {
						activity = ".hotels.HotelInfoPOIStaticGridActivity";
						params.put("mapGrid", true);
					}
					// A grid whose display mode is MAPONLY opens as the map instead.
					if ((activity.equals(".hotels.HotelInfoPOIStaticGridActivity") || activity.equals(".hotels.HotelInfoPOIGridActivity"))
							&& params.get("poiGridDisplay") != null && params.get("poiGridDisplay").equals("MAPONLY")) {
						activity = ".FastMapActivity";
					}
					if (node.getLink().getActivity().equals("POI_GRID") && activity.equals(".FastMapActivity")) {
						if (params.get("poiGridDisplay") != null
								&& (params.get("poiGridDisplay").equals("MAP") || params.get("poiGridDisplay").equals(
										"MAPONLY"))) {
							// Offline, a POI_GRID map falls back to the static grid unless the
							// destination's stored view mode is "100". For example, with
							// citiesViewMode {"d1":"100"} destination d1 keeps the map, while a
							// missing or different entry switches to the grid.
							if (!AppState.isMobileDataConnected()) {
								String destinationId = AppPreferences.instance.getDestinationId();
								if (destinationId != null) {
									Map<String, String> citiesViewModes = AppPreferences.instance.getJsonMap("citiesViewMode");
									if (citiesViewModes.get(destinationId) == null) {
										activity = ".hotels.HotelInfoPOIStaticGridActivity";
									} else if (!citiesViewModes.get(destinationId).equals("100")) {
										activity = ".hotels.HotelInfoPOIStaticGridActivity";
									}
								}
							}
						}
					}
				}
			} else {
				// A link node without a link activity uses its href map. An "href" entry opens as
				// a URL when online, or shows a centered toast and returns false offline. Any
				// other map goes through PoiFilter, and a null map keeps the default screen.
				Map href = node.getHref();
				if (href != null) {
					if (href.get("href") != null) {
						if (AppState.isMobileDataConnected()) {
							openUrl(href.get("href").toString());
							return true;
						}
						Toast toast = Toast.makeText(getBaseContext(), R.string.network_unavailable, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return false;
					}
					IFilter filter = new PoiFilter();
					filter.apply(href);
					activity = filter.getActivityToStart();
					params = filter.getParams();
				}
			}

		} else if (NODE_TYPE.ACTIVITY.name().equals(node.getType())) {
			// ACTIVITY nodes name their own class and params. The offline my_points map uses the
			// same view-mode fallback as POI grids.
			activity = node.getActivityClassName();
			params = node.getParams();
			if (activity.equals(".FastMapActivity") && ((params.get("my_points_key") != null) && (params.get("my_points_key").equals(true)))
					&& !AppState.isMobileDataConnected()) {
				String destinationId = AppPreferences.instance.getDestinationId();
				if (destinationId != null) {
					Map<String, String> citiesViewModes = AppPreferences.instance.getJsonMap("citiesViewMode");
					if (citiesViewModes.get(destinationId) == null) {
						activity = ".hotels.HotelInfoPOIStaticGridActivity";
					} else if (!citiesViewModes.get(destinationId).equals("100")) {
						activity = ".hotels.HotelInfoPOIStaticGridActivity";
					}
				}
			}
		} else if (NODE_TYPE.NEWS.name().equals(node.getType())) {
			// NEWS nodes keep the default screen and only add the "News" flag.
			params.put("News", true);
		} else if (NODE_TYPE.FEEDBACK.name().equals(node.getType())) {
			activity = ".hotels.HotelInfoQuestionnaireActivity";
		}
		if (node instanceof NodeDocWrapper && ((NodeDocWrapper) node).getMapClustering()) {
			params.put("map_clustering_key", true);
		}
		Class<?> clazz = AboutActivity.class;
		try {
			// Activity names are suffixes of this package. For example,
			// ".hotels.HotelInfoRequestActivity" resolves to
			// com.cyrotia.audioguide.ui.activities.hotels.HotelInfoRequestActivity. Any name that
			// does not resolve keeps AboutActivity.
			clazz = Class.forName("com.cyrotia.audioguide.ui.activities" + activity);
		} catch (ClassNotFoundException e) {
			// falls back to AboutActivity
		}
		intent = new Intent(this, clazz);
		Bundle extras = new Bundle();
		extras.putString("nodeId", node.getId());
		// The "show_on_map" node is started with a null nodeId extra.
		if (node.getId() != null && node.getId().equals("show_on_map")) {
			extras.putString("nodeId", null);
		}
		if (node.getLview() != null) {
			params.put("listViewType", node.getLview());
		}
		// Node params are merged last, so they override same-named keys produced by a filter.
		if(node.getParams() != null && !node.getParams().isEmpty()) {
			params.putAll(node.getParams());
		}
		// Only Boolean, Integer, String and ArrayList values become extras, and other types are
		// dropped silently; for example, a Long value is not passed. ArrayList values are put as
		// string lists.
		if (params != null) {
			Iterator<?> it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next().toString();
				Object param = params.get(key);
				if (param instanceof Boolean) {
					extras.putBoolean(key, (Boolean) param);
				} else if (param instanceof Integer) {
					extras.putInt(key, (Integer) param);
				} else if (param instanceof String) {
					extras.putString(key, (String) param);
				} else if (param instanceof ArrayList) {
					extras.putStringArrayList(key, (ArrayList<String>) param);
				}
			}
		}
		if (NODE_TYPE.FEEDBACK.name().equals(node.getType())) {
		}
		// The journal node also gets the current destination and the single-city flag.
		if (node.getId() != null && node.getId().equals("city_services_jourlal")) {
			extras.putString("destinationId", AppPreferences.instance.getDestinationIdOrEmpty());
			extras.putBoolean("showSingleCity", true);
		}
		intent.putExtras(extras);
		startActivity(intent);
		overridePendingTransition(R.anim.move_in, R.anim.move_out);
		return true;
	}

	/**
	 * Works only once the application is initialized, and then super is called. The shared factory
	 * dialog is rebuilt from its stored title, message, buttons, listeners and layout when the
	 * saved state says it was showing.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (AGApplication.initialized) {
			super.onRestoreInstanceState(savedInstanceState);
			AlertDialogBuilder instance = AlertDialogBuilder.Holder.AlertDialogFactory;
			if (instance.dialog != null && savedInstanceState.getBoolean("dialogState", false)) {
				instance.buildDialog(this, instance.title, instance.message, instance.buttonTexts, instance.listeners, instance.layoutId).show();
			}
		}
	}

	/**
	 * Records whether the shared factory dialog is showing and then cancels it, so
	 * onRestoreInstanceState can rebuild it after recreation. Nothing is saved, not even by super,
	 * before initialization.
	 */
	public void onSaveInstanceState(Bundle outState) {
		if (AGApplication.initialized) {
			super.onSaveInstanceState(outState);

			AlertDialogBuilder dialog = AlertDialogBuilder.Holder.AlertDialogFactory;
			if (dialog.dialog != null) {
				outState.putBoolean("dialogState", dialog.dialog.isShowing());
				dialog.dialog.cancel();
			}
		}
	}

	public void openUrl(String url) {
		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			url = "http://" + url;
		}

		// Only that exact tour address gets the "from=app" query appended.
		if(url.equals("https://tours.example")) {
			url += "?from=app";
		}

		Intent intent;
		// AppData decides per URL whether the embedded web screen or an external viewer opens it.
		if (AppData.useEmbededBrowser(url)) {
			intent = new Intent(this, WebActivity2.class);
			intent.putExtra("key_url", url);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, GeneralUtils.parseUri(url));
		}
		startActivity(intent);
		overridePendingTransition(R.anim.move_in, R.anim.move_out);
	}

	/**
	 * Wraps the activity name and params in an ACTIVITY node so openNode applies the same class
	 * resolution, offline fallback, extras and transition.
	 */
	public void openActivity(String activity, Map<String, Object> params) {
		Node node = new Node();
		node.setType(NODE_TYPE.ACTIVITY.name());
		node.setActivityClassName(activity);
		node.setParams(params);
		openNode(node);
	}

	/**
	 * The POI's view type chooses the business, offline HTML or default POI screen, and a null
	 * view type gets the default. The "poiId" extra is read from AppData's link POI id rather than
	 * from poi, and that id is cleared after the start so a later open does not reuse it. A null
	 * poi does nothing.
	 */
	public void openPoi(PoiItem poi) {
		if (poi != null) {
			Intent intent;
			Bundle extras = new Bundle();
			String poiId = AppData.getInstance().getPoiIdFromLink();
			PoiViewType viewType = poi.getViewType();
			if (viewType != null && viewType.equals(PoiViewType.business)) {
				intent = new Intent(this, HotelInfoPOIBusinessActivity.class);
			} else if (viewType != null && viewType.equals(PoiViewType.web)) {
				intent = new Intent(this, HotelInfoPOIHtmlOfflineActivity.class);
			} else { // default view type
				intent = new Intent(this, HotelInfoPOIActivity.class);
			}

			extras.putString("poiId", poiId);
			// The background node id is passed only when this activity is an AGActionBarActivity.
			if (this instanceof AGActionBarActivity) {
				extras.putString("backgroundNodeId", ((AGActionBarActivity) this).backgroundNodeId);
			}
			intent.putExtras(extras);
			startActivity(intent);
			overridePendingTransition(R.anim.move_in, R.anim.move_out);
			AppData.getInstance().setPoiIdFromLink(null);
		}
	}

}
