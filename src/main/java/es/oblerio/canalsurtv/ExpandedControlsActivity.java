/*
 * Full-screen Cast controller that hides the seek-bar controls while the remote stream is live. It
 * checks once at creation and registers a status callback that checks again on every status
 * update. onResume repeats the check and onDestroy unregisters the callback.
 */
package es.oblerio.canalsurtv;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

public class ExpandedControlsActivity extends ExpandedControllerActivity {

    View controles;
    RemoteMediaClient.Callback callback;
    RemoteMediaClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        controles = findViewById(R.id.seek_bar_controls);

        // Re-checks on every status update, since the stream and its duration can change while the
        // screen is open.
        callback = new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                super.onStatusUpdated();

                ajusteDirecto();
            }
        };

        client = getUIMediaController().getRemoteMediaClient();
        // Without a remote media client, no callback is registered and onResume and onDestroy skip
        // the client.
        if(client==null)
            return;

        ajusteDirecto();
        client.registerCallback(callback);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(client==null)
            return;

        ajusteDirecto();
    }

    // Oculta los controles de posición cuando la emisión es en directo (duración negativa)
    private void ajusteDirecto() {
        if(client.getStreamDuration() < 0)
            controles.setVisibility(View.INVISIBLE);
        else
            controles.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if(client!=null)
            client.unregisterCallback(callback);

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.expanded_controller, menu);
        // Adds the Cast button to the menu item declared in the inflated menu.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);

        return true;
    }
}
