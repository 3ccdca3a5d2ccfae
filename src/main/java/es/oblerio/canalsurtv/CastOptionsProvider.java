package es.oblerio.canalsurtv;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

/**
 * Supplies the Cast framework's session and media options, including the receiver to launch and
 * which classes handle notification taps and media intents.
 */
public class CastOptionsProvider implements OptionsProvider {


    /**
     * Tapping the notification or mini-controller opens ExpandedControlsActivity.
     * MyMediaIntentReceiver takes the media intents instead of the default receiver.
     */
    @Override
    public CastOptions getCastOptions(Context appContext) {

        // ExpandedControllerActivity is the activity launched when the controller
        // icon on mini-controller or notification is tapped
        NotificationOptions notificationOptions =
                new NotificationOptions.Builder()
                        .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                        .build();


        // CastMediaOptions is used to communicate with the media intent receiver
        // and media session.
        CastMediaOptions mediaOptions =
                new CastMediaOptions.Builder()
                        // Setup the notification options
                        .setNotificationOptions(notificationOptions)

                        // Use our own media intent receiver
                        .setMediaIntentReceiverClassName(MyMediaIntentReceiver.class.getName())
                        // ExpandedControllerActivity is the activity launched when the controller
                        // icon on notification is tapped
                        .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                        .build();


        // Sessions launch the receiver whose id is read from the receiver_app_id string resource.
        return new CastOptions.Builder()
                .setReceiverApplicationId(appContext.getString(R.string.receiver_app_id))
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context appContext) {
        // Null means no session providers beyond the Cast one.
        return null;
    }
}
