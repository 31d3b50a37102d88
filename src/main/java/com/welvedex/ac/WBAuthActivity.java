/*
 * Runs Weibo sign-in as a screen with no content of its own. onCreate builds the AuthInfo and
 * starts SSO authorization at once, and the SDK reports the outcome through the WeiboAuthListener
 * methods. A valid token is saved to preferences and the activity returns RESULT_OK. A cancel
 * returns RESULT_CANCELED, and an invalid session or an SDK exception returns RESULT_AUTH_ERROR.
 * The static helpers write, read and clear the saved token for other code.
 */
package com.welvedex.ac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import me.valvanix.framework.util.DebugLog;
import me.valvanix.framework.util.PreferenceWrapper;

public class WBAuthActivity extends Activity implements WeiboAuthListener {

    /**
     * This differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a failed
     * sign-in from a cancelled one.
     */
    public final static int RESULT_AUTH_ERROR = 2;
    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;

    /**
     * Saves uid, token and expiry time under three preference keys, then commits. A null context
     * or token writes nothing; the context is used only in that check.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        PreferenceWrapper.put(Constants.KEY_WB_UID, token.getUid());
        PreferenceWrapper.put(Constants.KEY_WB_ACCESS_TOKEN, token.getToken());
        PreferenceWrapper.put(Constants.KEY_WB_EXPIRES_IN, token.getExpiresTime());
        PreferenceWrapper.commit();
    }

    /**
     * Builds a token from the stored values, using empty strings and expiry 0 when nothing was
     * saved. It returns null only for a null context, so callers must still check isSessionValid.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (context == null) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(PreferenceWrapper.get(Constants.KEY_WB_UID,""));
        token.setToken(PreferenceWrapper.get(Constants.KEY_WB_ACCESS_TOKEN,""));
        token.setExpiresTime(PreferenceWrapper.get(Constants.KEY_WB_EXPIRES_IN,0));
        return token;
    }

    public static void clear(Context context) {
        if (context != null) {
            PreferenceWrapper.remove(Constants.KEY_WB_ACCESS_TOKEN);
            PreferenceWrapper.remove(Constants.KEY_WB_EXPIRES_IN);
            PreferenceWrapper.remove(Constants.KEY_WB_UID);
            PreferenceWrapper.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wbauth);
        mAuthInfo = new AuthInfo(this, Constants.WEIBO_APP_KEY, "http://www.app.example/csna/weibo/callback/",
                Constants.WEIBO_SCOPE);
        mSsoHandler = new SsoHandler(this, mAuthInfo);
        // Authorization starts at once, and this activity is the listener that receives the
        // result.
        mSsoHandler.authorize(this);
    }

    @Override
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onComplete(Bundle bundle) {
        mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
        // An invalid session leaves any stored token unchanged. The bundle's "code" value is only
        // logged.
        if (mAccessToken.isSessionValid()) {
            writeAccessToken(this, mAccessToken);
            setResult(RESULT_OK);
            finish();
        } else {
            String code = bundle.getString("code");
            DebugLog.logd("Weibo ErrorCode:" + code);
            setResult(RESULT_AUTH_ERROR);
            finish();
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        setResult(RESULT_AUTH_ERROR);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            // Passes the returned activity result to the SDK so it can finish authorization and
            // call the listener methods above.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
