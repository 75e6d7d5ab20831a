/*
 * Callable that StayConfirmer runs on a background scheduler; it posts the owner's params map to
 * the stay-confirmation endpoint and returns the ResponseData from the HTTP helper.
 */
package app.hotels.tasks;

import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.concurrent.Callable;

public final class StayConfirmCall implements Callable<ResponseData> {
    @Override
    public final ResponseData call() {
        return HttpRequestHelper.sendPostRequest("https://backend.example/rest/user/confirmUserStay", owner.params);
    }

    public final StayConfirmer owner;

    public StayConfirmCall(StayConfirmer stayConfirmer) {
        owner = stayConfirmer;
    }
}
