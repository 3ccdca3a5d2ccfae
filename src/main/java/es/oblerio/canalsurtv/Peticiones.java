/*
 * Process-wide holder for one Volley RequestQueue. getInstance creates the single instance on its
 * first call. addToRequestQueue gives every request a shared policy, a 10-second timeout with no
 * retries, before queueing it.
 */
package es.oblerio.canalsurtv;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

public class Peticiones {
    private static Peticiones mInstance;
    private RequestQueue mRequestQueue;
    private Context mCtx;
    private RetryPolicy retryPolicy;

    /**
     * Runs only from getInstance, so the context passed to any later getInstance call is ignored.
     */
    private Peticiones(Context context) {
        mCtx = context;
        mRequestQueue = getRequestQueue();

        retryPolicy = new RetryPolicy() {

            @Override
            public int getCurrentTimeout() {
                // The value is in milliseconds, so each request gets 10 s before it fails with a
                // timeout error.
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // No retries: the error goes to the request's error listener.
                throw error;
            }

        };
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two instances.
     */
    public static synchronized Peticiones getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Peticiones(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Uses the application context so the queue does not hold on to an Activity.
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Overwrites any retry policy the caller had set on the request.
        req.setRetryPolicy(retryPolicy);

        getRequestQueue().add(req);
    }
}
