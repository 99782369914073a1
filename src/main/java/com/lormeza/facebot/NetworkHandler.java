/*
 * Posts a pair of base64 JPEG strings as one JSON verification request to url + "/verify" through
 * a Volley queue. The raw reply or error text is passed to every IRESPONSE in a static list. A
 * request starts either by executing the AsyncTask, which uses the img1 and img2 given to the
 * constructor, or by calling postNewComment directly; both build the same body, headers and retry
 * policy. The queue and listener list are static, so a listener added once hears the outcome of
 * every request until it is removed, and it must be added before the reply arrives.
 */
package com.lormeza.facebot;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHandler extends AsyncTask<String, String, String> {
    /**
     * Read once, when the class loads, from the facebot.url system property, falling back to the
     * default. Setting the property later has no effect on requests.
     */
    public final static String url = System.getProperty("facebot.url", "https://api.example");
    /**
     * Shared by every instance and by postNewComment. Adding the same listener twice makes it
     * receive each reply twice.
     */
    static List<IRESPONSE> iresponsesList = new ArrayList<>();
    /** One queue, and so one set of Volley threads, serves every request. */
    static RequestQueue queue;
    /**
     * Used only to build the queue on the first request. Once the queue exists, contexts from
     * later instances are ignored.
     */
    Context context;
    String img1, img2;

    public NetworkHandler(Context con, String img1, String img2) {
        this.context = con;
        this.img1 = img1;
        this.img2 = img2;
    }

    /**
     * Builds and enqueues the request, then returns null at once. The network call runs on
     * Volley's threads, so the task finishes before any reply and its result carries nothing. The
     * varargs passed to execute are not read. An empty img1 or img2 skips the request entirely,
     * and no listener is told.
     */
    @Override
    protected String doInBackground(String... strings) {
        if (!img1.equalsIgnoreCase("") && !img2.equalsIgnoreCase("")) {
            if (queue == null) queue = Volley.newRequestQueue(context);

            // The body has the form
            // {"model_name":"OpenFace","img":[{"img1":"data:image/jpeg;base64,...","img2":"..."}]}.
            // Each image is wrapped as a data URI around the caller's base64 text, so that text
            // must not carry a prefix of its own.
            JSONObject jsonBody = new JSONObject();
            final String requestBody;
            try {
                jsonBody.put("model_name", "OpenFace");
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("img1", "data:image/jpeg;base64," + img1);
                jsonObject.put("img2", "data:image/jpeg;base64," + img2);
                jsonArray.put(jsonObject);
                jsonBody.put("img", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Assigned once and final, so the anonymous request subclass below can read it in
            // getBody.
            requestBody = jsonBody.toString();
            StringRequest volleyRequest = new StringRequest(Request.Method.POST, //The Request url
                    url + "/verify",
                    //Listener response
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("VOLLY", "Success" + response);
                            // Listeners get the raw reply text before any parsing, so a reply
                            // without pair_1 only logs a JSONException below and never stops their
                            // callbacks. A listener must not add or remove itself inside the
                            // callback, because changing the ArrayList mid-loop makes its iterator
                            // throw ConcurrentModificationException.
                            for (IRESPONSE iresponse : iresponsesList) {
                                iresponse.onReceived(response);
                            }
                            try {
                                // Reads distance, similarity_metric and verified from pair_1. A
                                // missing key throws JSONException, which lands in the catch.
                                JSONObject jObj = new JSONObject(response);
                                jObj = jObj.getJSONObject("pair_1");
                                String distance = jObj.getString("distance");
                                String similarity_metric = jObj.getString("similarity_metric");
                                String verified = jObj.getString("verified");


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    //Error Listener
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Listeners receive only the VolleyError's toString text, not the
                            // error object or its status code.
                            for (IRESPONSE iresponse : iresponsesList) {
                                iresponse.onError(error.toString());
                            }
                            Log.d("VOLLY", "onErrorResponse" + error);
                        }
                    }
            ) {
                @Override
                public String getBodyContentType() {
                    return "data:image/jpeg; base64";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // UTF-8 support is required on every Java platform, so getBytes does not
                        // throw here.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Returns a fresh map on each call holding only Content-Type, so no other
                    // headers are added from here.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json");
                    return params;
                }
            };
            Log.d("VOLLY", volleyRequest.toString());
            try {
                Log.d("VOLLY", volleyRequest.getBody().toString());
            } catch (AuthFailureError authFailureError) {
                authFailureError.printStackTrace();
            }
            // Volley reads the timeout in milliseconds, so the one attempt may wait up to 50000 ms.
            // retry rethrows, so a timeout or auth failure goes to the error listener.
            volleyRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });
            // Volley sends the request on its own thread and delivers onResponse or
            // onErrorResponse on the main thread.
            queue.add(volleyRequest);
        }
        return null;
    }

    /**
     * Sends the same request as doInBackground, but directly on the caller's thread without an
     * AsyncTask. It only builds and enqueues, so it returns before any reply and does not block. A
     * null img1 or img2 throws NullPointerException from equalsIgnoreCase.
     */
    public static void postNewComment(Context context, String img1, String img2) {
        if (!img1.equalsIgnoreCase("") && !img2.equalsIgnoreCase("")) {
            if (queue == null) queue = Volley.newRequestQueue(context);

            JSONObject jsonBody = new JSONObject();
            final String requestBody;
            try {
                jsonBody.put("model_name", "OpenFace");
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("img1", "data:image/jpeg;base64," + img1);
                jsonObject.put("img2", "data:image/jpeg;base64," + img2);
                jsonArray.put(jsonObject);
                jsonBody.put("img", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestBody = jsonBody.toString();
            StringRequest volleyRequest = new StringRequest(Request.Method.POST, //The Request url
                    url + "/verify",
                    //Listener response
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("VOLLY", "Success" + response);
                            for (IRESPONSE iresponse : iresponsesList) {
                                iresponse.onReceived(response);
                            }
                            try {
                                JSONObject jObj = new JSONObject(response);
                                jObj = jObj.getJSONObject("pair_1");
                                String distance = jObj.getString("distance");
                                String similarity_metric = jObj.getString("similarity_metric");
                                String verified = jObj.getString("verified");


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    //Error Listener
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            for (IRESPONSE iresponse : iresponsesList) {
                                iresponse.onError(error.toString());
                            }
                            Log.d("VOLLY", "onErrorResponse" + error);
                        }
                    }
            ) {
                @Override
                public String getBodyContentType() {
                    return "data:image/jpeg; base64";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json");
                    return params;
                }
            };
            Log.d("VOLLY", volleyRequest.toString());
            try {
                Log.d("VOLLY", volleyRequest.getBody().toString());
            } catch (AuthFailureError authFailureError) {
                authFailureError.printStackTrace();
            }
            // Same single-attempt policy as in doInBackground.
            volleyRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });
            queue.add(volleyRequest);
        }
    }

    /**
     * The list keeps a strong reference, so a registered object stays reachable and keeps
     * receiving every reply until it is removed.
     */
    public static void addToResponsesList(IRESPONSE iresponse) {
        iresponsesList.add(iresponse);
    }

    /**
     * Removes only the first equal entry, so a listener added twice must be removed twice.
     * Removing an absent listener does nothing.
     */
    public static void removeToResponsesList(IRESPONSE iresponse) {
        iresponsesList.remove(iresponse);
    }

    /**
     * Implement this to get the raw reply text in onReceived or the error's toString text in
     * onError; each request ends in one of the two.
     */
    public interface IRESPONSE {
        void onReceived(String response);

        void onError(String response);
    }

}
