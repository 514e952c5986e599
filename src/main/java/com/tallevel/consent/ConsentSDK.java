package com.tallevel.consent;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.tallevel.eea.EeaDetector;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SDK para administrar el consentimiento GDPR
 */
public class ConsentSDK {

    /**
     * Replaced on every init(); null until init() is first called.
     */
    private static ConsentSDK instance;

    private String privacyPolicyUrl = null;
    private String publisherId = null;
    private String appName = null;
    private ConsentStatus status = ConsentStatus.UNKNOWN;
    private Boolean eeaStatus = null;
    private boolean dialogShown = false;
    private DialogType dialogType;

    /**
     * The stored status, EEA flag and dialogShown are read from preferences. The arguments only
     * set configuration and are not persisted.
     */
    private ConsentSDK(Context context, DialogType dialogType, String privacyPolicyUrl, String publisherId, String appName){
        loadPreferences(context.getApplicationContext());

        this.dialogType = dialogType;
        this.privacyPolicyUrl = privacyPolicyUrl;
        this.publisherId = publisherId;
        this.appName = appName;
    }

    /**
     * Realiza la inicializacion del objeto.
     *
     * @param context Contexto
     * @param dialogType Tipo de cuadro de dialogo
     * @param privacyPolicyUrl Url de politica de privacidad
     * @param publisherId ID de editor
     * @param appName Nombre de la aplicacion
     */
    public static void init(Context context, DialogType dialogType, String privacyPolicyUrl, String publisherId, String appName){
        instance = new ConsentSDK(context.getApplicationContext(), dialogType, privacyPolicyUrl, publisherId, appName);
    }

    /**
     * Obtiene el SDK de consentimiento GDPR
     *
     * @return SDK de consentimiento GDPR
     */
    public static ConsentSDK getInstance(){
        // Logs the problem but still returns null, so callers must have called init() first.
        if(instance == null){
            Log.e("ConsentSDK", "Please call ConsentSDK.init() before call getInstance()");
        }
        return instance;
    }

    /**
     * Obtener el consentimiento del usuario para la administración de sus datos
     * privados. Si el usuario no se encuentra en la UE o ya habia dado su consentimiento
     * previamente entonces se aborta el proceso de solicitud.
     *
     * @param activity Actividad actual
     * @param callback Listener para obtener el estado de solicitud de consentimiento (y el momento inicial y final)
     */
    public void requestConsent(final Activity activity, final DialogCallback callback){
        // A stored YES or NO ends the flow at once: onStatus is called synchronously, and onStart
        // and onFinish are not called.
        if (status != ConsentStatus.UNKNOWN) {
            if(callback != null) {
                callback.onStatus(status);
            }
            return;
        }

        final Context context = activity.getApplicationContext();
        resolveEeaStatus(context, new LoadCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onResult(boolean inEu) {
                // Outside the EEA, consent is recorded as YES without asking.
                if (!inEu) {
                    setStatus(context, ConsentStatus.USER_SAID_YES);
                    if(callback != null) {
                        callback.onStatus(ConsentStatus.USER_SAID_YES);
                    }
                } else if (callback == null || callback.shouldShowDialog()) {
                    // A null callback always gets the dialog; otherwise shouldShowDialog decides.
                    showConsentDialog(activity, new StatusCallback() {
                        @Override
                        public void onStatus(ConsentStatus status) {
                            if (callback != null) {
                                callback.onStatus(status);
                            }
                        }
                    });
                } else {
                    // Declining to show the dialog inside the EEA is stored as NO, so later calls
                    // do not ask again.
                    setStatus(context, ConsentStatus.USER_SAID_NO);
                    if(callback != null) {
                        callback.onStatus(ConsentStatus.USER_SAID_NO);
                    }
                }
            }
        });
    }

    /**
     * Resolver (de manera asincrona) si es un usuario de la UE o no
     *
     * @param context Contexto
     * @param callback Listener para obtener la respuesta (y el momento inicial y final)
     */
    private void resolveEeaStatus(final Context context, final LoadCallback callback){
        // A cached flag skips the network, and with it onStart and onFinish.
        if(eeaStatus != null) {
            if (callback != null) {
                callback.onResult(eeaStatus);
            }
            return;
        }

        fetchEeaStatus(new EeaCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onResult(Boolean inEu) {
                // A failed or unanswered request falls back to EeaDetector. The result is saved so
                // that later calls skip the fetch.
                if(inEu == null){
                    inEu = EeaDetector.detect(context);
                }
                setEeaStatus(context, inEu);
                callback.onResult(inEu);
            }
        });
    }

    /**
     * Mostrar un cuadro de dialogo para solicitar el consentimiento GDPR al usuario
     *
     * @param activity Actividad actual
     * @param callback Listener para obtener la respuesta
     */
    public void showConsentDialog(final Activity activity, final StatusCallback callback){

        // Returns without calling the callback, so status stays as it was.
        if(activity == null || activity.isFinishing()){
            return;
        }

        final ConsentDialog dialog = new ConsentDialog(activity, appName, privacyPolicyUrl, dialogType);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // setStatus ignores UNKNOWN, so a back-key dismissal stores nothing, yet the
                // callback still receives UNKNOWN.
                setStatus(activity, dialog.getStatus());
                if(callback != null) {
                    callback.onStatus(dialog.getStatus());
                }
            }
        });
        dialog.show();
        // Marked as soon as the dialog is shown, whether or not the user answers.
        markDialogShown(activity);
    }

    private void markDialogShown(Context context){
        dialogShown = true;
        savePreferences(context);
    }

    /**
     * Verificar si ya se mostro el cuadro de dialogo para solicitar el consentimiento
     * GDPR al usuario
     *
     * @return True si ya se solicito, false sino
     */
    public boolean isDialogShown(){
        return dialogShown;
    }

    private void loadPreferences(Context context) {
        SharedPreferences p = context.getApplicationContext().getSharedPreferences("GdprConsent", Context.MODE_PRIVATE);

        // Stored codes: 1 is YES and 2 is NO. A missing key or any other value reads as UNKNOWN.
        switch (p.getInt("GdprAdMobConsent", 0)) {
            case 1:
                status = ConsentStatus.USER_SAID_YES;
                break;
            case 2:
                status = ConsentStatus.USER_SAID_NO;
                break;
            default:
                status = ConsentStatus.UNKNOWN;
                break;
        }

        // Left null when never saved, which makes resolveEeaStatus fetch it.
        if(p.contains("GdprIsEeaUser")) {
            eeaStatus = p.getBoolean("GdprIsEeaUser", false);
        }

        dialogShown = p.getBoolean("GdprDialogShown", false);
    }

    private void savePreferences(Context context) {
        SharedPreferences.Editor e = context.getApplicationContext().getSharedPreferences("GdprConsent", Context.MODE_PRIVATE).edit();

        // UNKNOWN writes nothing, so a previously stored answer is kept.
        if(status == ConsentStatus.USER_SAID_YES){
            e.putInt("GdprAdMobConsent", 1);
        }else if(status == ConsentStatus.USER_SAID_NO){
            e.putInt("GdprAdMobConsent", 2);
        }

        if(eeaStatus != null) {
            e.putBoolean("GdprIsEeaUser", eeaStatus);
        }

        e.putBoolean("GdprDialogShown", dialogShown);

        // apply() writes asynchronously; the fields are already updated in memory.
        e.apply();
    }

    /**
     * Obten el estado actual del consentimiento
     *
     * @return estado del consentimiento
     */
    public ConsentStatus getStatus(){
        return status;
    }

    /**
     * UNKNOWN never overwrites a known status, in memory or on disk.
     */
    private void setStatus(Context context, ConsentStatus newStatus){
        if(newStatus == ConsentStatus.UNKNOWN){
            return;
        }

        status = newStatus;
        savePreferences(context);
    }

    public DialogType getDialogType(){
        return dialogType;
    }

    /**
     * Define si el usuario se encuentra en la EEA o no
     *
     * @param context Contexto
     * @param eea Estado de usuario 'UE' o 'No UE'
     */
    private void setEeaStatus(Context context, Boolean eea){
        if(eea != null) {
            eeaStatus = eea;
            savePreferences(context);
        }
    }

    /**
     * Buscar el estado del usuario 'UE' o 'No UE' (de manera asincrona)
     * Esta tarea se realiza por medio de un servicio web de Google.
     *
     * @param callback Listener para obtener la respuesta (y el momento inicial y final)
     */
    private void fetchEeaStatus(EeaCallback callback){
        new FetchEeaTask(publisherId, callback).execute();
    }

    public interface EeaCallback {
        void onStart();
        void onResult(Boolean inEu);
        void onFinish();
    }

    public interface LoadCallback {
        void onStart();
        void onResult(boolean inEu);
        void onFinish();
    }

    public interface DialogCallback {
        void onStart();
        void onStatus(ConsentStatus status);
        void onFinish();
        boolean shouldShowDialog();
    }

    public interface StatusCallback {
        void onStatus(ConsentStatus status);
    }

    protected static class EeaResponse {
        @SerializedName("is_request_in_eea_or_unknown")
        Boolean requestInEeaOrUnknown;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, so the callbacks and the dialog
     * creation happen there. Only the HTTP request runs in the background.
     */
    private static class FetchEeaTask extends AsyncTask<Void,Void,Boolean> {
        private String publisherId;
        private EeaCallback callback;

        public FetchEeaTask(String publisherId, EeaCallback callback){
            this.publisherId = publisherId;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(callback != null) {
                callback.onStart();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return requestEeaStatus();
        }

        @Override
        protected void onPostExecute(Boolean eeaStatus){
            super.onPostExecute(eeaStatus);
            if(callback != null){
                callback.onFinish();
            }

            // onFinish always comes before onResult.
            if(callback != null) {
                callback.onResult(eeaStatus);
            }
        }

        private Boolean requestEeaStatus() {
            Uri.Builder builder = Uri.parse("https://adservice.google.com/getconfig/pubvendors").buildUpon()
                    .appendQueryParameter("pubs", publisherId)
                    .appendQueryParameter("es", "2");

            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(builder.build().toString());
                urlConnection = (HttpURLConnection) url.openConnection();

                // Connecting and reading may each take up to 10 seconds before the request gives
                // up with null.
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);

                // Any status other than 200 yields null, which triggers the EeaDetector fallback.
                if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    String json = readStream(urlConnection.getInputStream());

                    Gson gson = new Gson();
                    // The field is null when the key is absent. If readStream returned null,
                    // fromJson returns null and the field access throws; the catch below turns
                    // that into null as well.
                    return gson.fromJson(json, EeaResponse.class).requestInEeaOrUnknown;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }

        /**
         * Reads the whole stream in 1024-byte chunks and returns null on a read error.
         */
        private String readStream(InputStream in) {
            final byte[] buff = new byte[1024];

            StringBuilder builder = new StringBuilder();
            in = new BufferedInputStream(in);

            try{
                int size;
                while((size = in.read(buff)) != -1){
                    builder.append(new String(buff, 0, size));
                }
            }catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            return builder.toString();
        }
    }
}
