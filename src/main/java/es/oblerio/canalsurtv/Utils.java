package es.oblerio.canalsurtv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;

/**
 * Helpers shared by the screens: HTML text, launching another app and sharing an episode URL.
 */
public class Utils {

    /**
     * Text with its HTML rendered, ready for setText.
     */
    @SuppressWarnings("deprecation")
    public static Spanned HTML(String html) {
        return Html.fromHtml(html);
    }

    /**
     * Opens the installed app, or its store page when it is not installed.
     */
    public static void lanzaAplicacion(Activity activity, String paquete) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(paquete);
        if (intent == null)
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + paquete));
        activity.startActivity(intent);
    }

    public static void shareURLFacebook(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url))));
    }

    public static void shareURLTwitter(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://twitter.com/intent/tweet?url=" + Uri.encode(url))));
    }

    /**
     * Hands the URL to the system share sheet.
     */
    public static void shareURL(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent, "Compartir"));
    }
}
