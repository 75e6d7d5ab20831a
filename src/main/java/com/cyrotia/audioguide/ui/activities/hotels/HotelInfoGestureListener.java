package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;

import java.util.HashMap;

import ads.AdvertisementManager;
import dialogs.AlertDialogBuilder;
import events.FastMapEvent;
import audio.playback.PlaybackController;
import audio.playback.PlaybackQueue;
import app.bus.RouteController;
import app.settings.AppState;
import app.speech.TextToSpeechHelper;

/**
 * Handles gestures on the city-node strip: a horizontal fling pages between nodes, and a single
 * tap opens the node currently shown.
 */
public class HotelInfoGestureListener implements GestureDetector.OnGestureListener {

    private static final float SWIPE_MAX_OFF_PATH = 250.0f;
    private static final float SWIPE_MIN_DISTANCE = 120.0f;
    private static final float SWIPE_THRESHOLD_VELOCITY = 100.0f;
    private static final float BACK_IMAGE_VIEW_ALPHA = 0.6f;
    private static final float BACK_IMAGE_DRAWER_ALPHA_MAX = 1.0f;

    public final HotelInfoHotelAndCityEnterActivity activity;

    public HotelInfoGestureListener(HotelInfoHotelAndCityEnterActivity hotelInfoHotelAndCityEnterActivity) {
        this.activity = hotelInfoHotelAndCityEnterActivity;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown lets the detector go on to report the fling or tap that
        // follows.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        try {
            // A fling that drifts more than 250 px vertically is not a horizontal swipe. For
            // example, y going from 100 to 400 gives 300 > 250, so it is ignored.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;
            // A right-to-left move of more than 120 px at over 100 px/s shows the next node, and
            // the mirror case shows the previous one. Any exception in this block is swallowed,
            // and the fling is still reported as handled.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                this.activity.showNextCityNode();
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                this.activity.showPreviousCityNode();

            } else {
                // A fling that is too short or too slow is consumed without paging and leaves
                // slideManual untouched.
                return true;
            }
            // slideManual is set only after a page change has actually been requested.
            this.activity.slideManual = true;
        } catch (Exception e) {
            // ignored
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // This dims the strip as tap feedback. Only the not-found and openNode-false paths below
        // restore full opacity.
        this.activity.cityNodesSwitcher.setAlpha(0.5f);
        HotelInfoHotelAndCityEnterActivity activity = this.activity;

        // The node opened is the one at cityNodeIndex, not the one under the tap position.
        String nodeId = activity.cityNodeImages.get(activity.cityNodeIndex).nodeId;

        if (nodeId != null) {

            // Ad ids are matched first. A null id skips every branch.
            if (AdvertisementManager.getInstance().getAdById(nodeId) != null) {
                activity.openAd(nodeId);
            } else if (!nodeId.isEmpty()) {


                // The offers root goes straight to the offers screen without a node lookup.
                if (nodeId.equals(AppData.getInstance().getOffersRootNodeId())) {
                    activity.openOffers(null);
                } else {
                    // A node that is not a destination gets a second lookup through getNodeById,
                    // made only after createOffersNode has run on the offers root.
                    Node nodeById = AppData.getInstance().getDestinationNodeById(nodeId);

                    if (nodeById == null) {
                        AdvertisementManager.getInstance().createOffersNode(AppData.getInstance().getNodeById(AppData.getInstance().getOffersRootNodeId()));
                        nodeById = AppData.getInstance().getNodeById(nodeId);
                    }

                    if (nodeById == null) {
                        this.activity.cityNodesSwitcher.setAlpha(1f);
                        AGActionBarActivity.showToast(activity.getResources().getString(R.string.object_not_found));
                    } else {
                        // This runs before the openNode call below. So the offers node is rebuilt
                        // there only when the tapped node has no location and a different
                        // subdestination is current.
                        if (nodeById.getLocation() != null) {
                            AppData.getInstance().setCurrentSubdestinationId(nodeId);
                        }

                        // A null activity class name also takes this non-map branch.
                        if ((nodeById.getActivityClassName() == null || !nodeById.getActivityClassName().equals(".FastMapActivity"))) {
                            HashMap<String, Object> hashMap = new HashMap<>();
                            HashMap<String, Object> emptyParams = new HashMap<>();
                            // A node without params gets an empty map before it is opened.
                            if (nodeById.getParams() == null) {
                                nodeById.setParams(emptyParams);
                            }

                            // An INFO node from an attachment opens the information screen at
                            // document "0", titled with the node name, and bypasses openNode.
                            if (IHotelNode.NODE_TYPE.INFO.name().equals(nodeById.getType()) && nodeById.isFromAttachment()) {
                                hashMap.put("nodeId", nodeById.getId());
                                hashMap.put("documentNumber", "0");
                                hashMap.put("activityTitle", nodeById.getName());

                                activity.openActivity(".hotels.HotelInfoInformationActivity", hashMap);
                            } else {
                                activity.prepareNodeParams(nodeById);
                                // When openNode returns false, the dimmed switchers and the
                                // contain-mode back picture are restored.
                                if (!activity.openNode(
                                        nodeById.getId().equals(AppData.getInstance().getOffersRootNodeId()) &&
                                                AppData.getInstance().getCurrentSubdestinationId() != null &&
                                                !AppData.getInstance().getCurrentSubdestinationId().equals(nodeId)
                                                ?
                                                AdvertisementManager.getInstance()
                                                        .createOffersNode(nodeById)
                                                :
                                                nodeById)
                                ) {
                                    if (activity.mainImageSwitcher != null) {
                                        activity.mainImageSwitcher.setAlpha(1f);
                                    }
                                    if (activity.cityNodesSwitcher != null) {
                                        activity.cityNodesSwitcher.setAlpha(1f);
                                    }
                                    // The shadow goes back to 0.6 alpha and the image to full
                                    // alpha, each only if it is visible.
                                    if (this.activity.isContainMode) {
                                        LinearLayout linearLayout = activity.findViewById(R.id.backPictureShadowLL);
                                        if (linearLayout != null && linearLayout.getVisibility() == View.VISIBLE) {
                                            linearLayout.setAlpha(BACK_IMAGE_VIEW_ALPHA);
                                        }

                                        ImageView imageView = activity.findViewById(R.id.backPictureIV);
                                        if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
                                            imageView.setAlpha(BACK_IMAGE_DRAWER_ALPHA_MAX);
                                        }
                                    }
                                }
                            }
                        } else {
                            // offer the TTS engine install when speech is unavailable and the device is online
                            if (!TextToSpeechHelper.InstanceHolder.instance.isReady()
                                    && !AppState.instance.isPackageInstalled("com.google.android.tts")
                                    && AppState.isMobileDataConnected()) {
                                // The install dialog does not block. The map opens whether or not
                                // it is answered.
                                AlertDialogBuilder.Holder.AlertDialogFactory.createDialogFromFourResIds(activity, R.string.attention,
                                        R.string.tts_install_text, R.string.dialog_ok, android.R.string.no,
                                        new InstallTtsListener(activity), null).show();
                            }
                            // Audio is stopped and the queue emptied before the map node opens.
                            PlaybackController.getInstance().skip();
                            PlaybackQueue.getInstance().clear();
                            if (!activity.openNode(nodeById)) {
                                if (activity.mainImageSwitcher != null) {
                                    activity.mainImageSwitcher.setAlpha(1f);
                                }
                                if (activity.cityNodesSwitcher != null) {
                                    activity.cityNodesSwitcher.setAlpha(1f);
                                }
                                if (this.activity.isContainMode) {
                                    LinearLayout linearLayout = activity.findViewById(R.id.backPictureShadowLL);
                                    if (linearLayout != null && linearLayout.getVisibility() == View.VISIBLE) {
                                        linearLayout.setAlpha(BACK_IMAGE_VIEW_ALPHA);
                                    }

                                    ImageView imageView = activity.findViewById(R.id.backPictureIV);
                                    if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
                                        imageView.setAlpha(BACK_IMAGE_DRAWER_ALPHA_MAX);
                                    }
                                }
                            }
                            // This is posted after the open attempt, whatever openNode returned.
                            RouteController.getInstance().post(new FastMapEvent(false));
                        }
                    }
                }
            }


        }
        // Taps are always reported as consumed.
        return true;
    }


}
