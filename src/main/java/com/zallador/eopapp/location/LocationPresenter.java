package com.zallador.eopapp.location;

import eu.inloop.viewmodel.AbstractViewModel;
import android.content.Context;

import app.logging.Logger;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * This is generic presenter capable of checking the location settings.
 * <p>
 * Usage:
 * Extend this class in your presenter and call {@link #checkLocationSettings(Context)} at the beginning.
 */
public abstract class LocationPresenter<T extends LocationView> extends AbstractViewModel<T> implements OnCompleteListener<LocationSettingsResponse> {

    private static final String TAG = LocationPresenter.class.getSimpleName();


    /**
     * A method which creates location request.
     */
    private LocationRequest createLocationRequest() {
        Logger.logDebug(TAG, "Create location request");
        LocationRequest request = new LocationRequest();
        request.setInterval(30000L);
        request.setFastestInterval(15000L);
        request.setSmallestDisplacement(10.0F);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return request;
    }

    /**
     * Checks the location settings. If they are not satisfied but can be resolved,
     * the view gets the callback onDiscoveryReady.
     */
    public void checkLocationSettings(Context context) {
        // Create the location request
        LocationRequest locationRequest = createLocationRequest();
        // Create LocationSettingsRequest object using location request

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        // Check whether location settings are satisfied
        SettingsClient settingsClient = LocationServices.getSettingsClient(context.getApplicationContext());
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());
        task.addOnCompleteListener(this);
    }

    @Override
    public void onComplete(Task<LocationSettingsResponse> task) {
        try {
            task.getResult(ApiException.class);
        } catch (ApiException exception) {
            Logger.reportException(exception, false);
            // Location settings are not satisfied, but this can be fixed
            // by showing the user a dialog.
            if (exception.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                try {
                    requestResolution((ResolvableApiException) exception);
                } catch (ClassCastException cce) {
                    // The exception cannot be resolved, nothing to do.
                }
            }
        }
    }

    private void requestResolution(ResolvableApiException e) {
        getView().onResolutionRequired(e);
    }
}
