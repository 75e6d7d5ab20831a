package chat;

import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;

import org.apache.commons.lang3.concurrent.TimedSemaphore;
import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * target must match the type its action casts to: 0 chat activity, 1 ImageLoadListener, 2
 * HotelInfoInformationActivity, 3 HotelInfoServicesActivity. Any other action value expects a
 * TimedSemaphore.
 */
public final class DispatchRunnable2 implements Runnable {
    public final int action;
    public final Object target;

    public DispatchRunnable2(final Object target, final int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:

                CustomHolderMessagesActivity.hideSpinner(((CustomHolderMessagesActivity) target));
                break;

            case 2:
                ((HotelInfoInformationActivity) target).autoScrollImages();
                break;

            case 3:
                HotelInfoServicesActivity.hideSpinner(((HotelInfoServicesActivity) target));
                break;

            case 1:
                ImageLoadListener.startLoading(((ImageLoadListener) target));
                break;

            default:
                // endOfPeriod is protected: the semaphore's own timer task calls it
                Failable.run(() -> MethodUtils.invokeMethod(target, true, "endOfPeriod"));
        }
    }
}
