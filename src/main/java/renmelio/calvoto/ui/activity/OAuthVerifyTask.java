/*
 * Finishes an OAuth login from the callback URI on a background thread, behind a progress dialog
 * that cannot be cancelled. It trades the verifier for an access token through AuthorizeActivity's
 * static provider and consumer, looks up the user's name, and saves the credentials only when none
 * are stored yet. The result is 1 on success and 0 on failure. On 1 the activity hands over to
 * BlogShareActivity, on 0 it shows a failure toast, and either way it finishes.
 */
package renmelio.calvoto.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.SortedSet;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import com.calvoto.util.AppPreferences;
import com.calvoto.util.AppUtils;

import renmelio.calvoto.R;

final class OAuthVerifyTask extends AsyncTask<Uri, Void, Integer> {
	private AuthorizeActivity activity;
	private Dialog progressDialog;


	OAuthVerifyTask(AuthorizeActivity activity) {
		this.activity = activity;
	}

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }


    @Override
    protected final void onPostExecute(Integer result) {
        progressDialog.cancel();
        if(result==0){
            AppUtils.showToastWithDuration(this.activity,activity.getString(R.string.fail) ,Toast.LENGTH_SHORT);
            this.activity.finish();
        }
        if(result==1){
            this.activity.finish();
            Intent intent = new Intent();
            intent.setClass(this.activity, BlogShareActivity.class);
            this.activity.startActivity(intent);
            this.activity.finish();
        }
        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        // The last two arguments make the dialog indeterminate and not cancelable.
        progressDialog = ProgressDialog.show(this.activity, null,
                this.activity.getResources()
                        .getString(R.string.dealwith), true, false);
        super.onPreExecute();
    }

    // 验证授权
	@Override
	protected final Integer doInBackground(Uri... params) {
        Integer res = 0;
        // A missing callback URI, verifier, user_id, token or secret each yields 0.
        if (params[0] == null) {
            res = 0;
        } else {
            String verifier = params[0]
                    .getQueryParameter("oauth_verifier");

            AuthorizeActivity.provider.isOAuth10a();
            try {
                if (verifier != null) {
                    AuthorizeActivity.provider.retrieveAccessToken(AuthorizeActivity.consumer,
                            verifier);
                }else{

                    return 0;
                }
            } catch (OAuthMessageSignerException e) {
                e.printStackTrace();
            } catch (OAuthNotAuthorizedException e) {
                e.printStackTrace();
            } catch (OAuthExpectationFailedException e) {
                e.printStackTrace();
            } catch (OAuthCommunicationException e) {
                e.printStackTrace();
            }
            String userId = null;
            SortedSet<String> userIds = null;
            // user_id comes from the parameters of the access-token response; when there are
            // several, the first in sorted order is used.
            if ((userIds = AuthorizeActivity.provider.getResponseParameters().get("user_id")) == null) {
                return res;
            }
            userId = userIds.first();
            this.activity.userId = userId;
            String token = AuthorizeActivity.consumer.getToken();
            String secret = AuthorizeActivity.consumer.getTokenSecret();
            if (token == null || secret == null) {
                return 0;
            }
            activity.userName = activity.fetchUserName(token, secret);
            AppPreferences pref = AppPreferences.getInstance();
            String key = pref.getPreference(activity, "userKey");
            // Credentials are written only on first login; when a userKey already exists, the
            // stored key, secret and name are left unchanged.
            if (key == null) {
                pref = AppPreferences.getInstance();
                pref.savePreference(activity, "userKey", token);
                pref = AppPreferences.getInstance();
                pref.savePreference(activity, "userSecret", secret);
                pref = AppPreferences.getInstance();
                pref.savePreference(activity, "userName", activity.userName);
            }
            // A name lookup that returns null counts as failure even though a token was obtained.
            if(this.activity.userName==null){
                res=0;
            }else{
                res=1;
            }
        }
        return res;
    }
}
