/*
 * Screen that offers another app, identified by the package name in CANALSURMAS. If that package
 * has a launch intent, the main button reads "Abrir" and opens the app; otherwise it opens the
 * store page for the package. Either button then closes the screen.
 */
package es.oblerio.canalsurtv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class NuevaAppActivity extends AppCompatActivity {
    private static final String CANALSURMAS = "com.interactvty.interactvtymobile.interactvty.canalsur";
    /**
     * Set once in onCreate and read by the click listener to choose between launching the app and
     * opening the store.
     */
    boolean canalsurmas = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nueva_app);

        Button bDescargar = (Button) findViewById(R.id.bDescargar);
        Button bCerrar = (Button) findViewById(R.id.bCerrar);

        // A null launch intent means the package is not installed or has no launchable activity.
        Intent canalsurmasApp = getPackageManager().getLaunchIntentForPackage(CANALSURMAS);
        if (canalsurmasApp != null) {
            canalsurmas = true;
            bDescargar.setText("Abrir");
        }

        bDescargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canalsurmas) {
                    Utils.lanzaAplicacion(NuevaAppActivity.this, CANALSURMAS);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + CANALSURMAS)));
                }
                // finish() runs after either action, so returning from the other app or the store
                // does not land back on this screen.
                finish();
            }
        });

        bCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
