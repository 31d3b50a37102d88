/*
 * Keeps one process-wide connection to the Rong IM service and opens chat screens once it is up.
 * Static fields hold the connection status, the token, one pending action and one progress dialog.
 * startIM caches the peer's name and avatar; if not yet connected, it shows the dialog, stores the
 * screen to open as the pending action and calls init. init sets up the SDK, takes a token from
 * memory, then preferences, then the server, and calls connect. On success the pending action runs
 * once; each failure path returns the status to Disconnect, drops the pending action and shows a
 * toast. A user-info provider and a receive listener keep peer names and avatars in preferences
 * under keys built from the user id.
 */
package com.welvedex.ac;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.User;
import com.welvedex.ac.network.MobileApi;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import me.valvanix.framework.TSProgressDialog;
import me.valvanix.framework.util.PreferenceWrapper;
import me.valvanix.framework.util.Tool;

import org.json.JSONObject;

public class ConversationUtil
{
    /**
     * Chooses the screen startIMConverstationUI opens; for Group, otherId and otherNickname are
     * handed to startGroupChat as the group's id and name.
     */
    public enum Type
    {
        List,
        P2P,
        Group

    }

    /**
     * init moves Disconnect to Connecting, onSuccess moves Connecting to Connected, and every
     * failure path and disconnect() go back to Disconnect.
     */
    public enum Status
    {
        Connected,
        Connecting,
        Disconnect
    }

    ;

    /**
     * Shared by showProgressDialog and hideProgressDialog, which are synchronized and
     * null-checked, so at most one dialog is open at a time.
     */
    private static TSProgressDialog mProgressDialog = null;

    private static Status mStatus = Status.Disconnect;
    /**
     * Only one pending action is held: a second startIM during Connecting replaces the first, so
     * only the latest requested screen opens.
     */
    private static Runnable mConnectFinishRunnable;
    /**
     * Cached in memory so init skips the preferences and the server once a token is known;
     * disconnect() clears it.
     */
    private static String mIMToken;

    public static void clearConversation()
    {
        RongIM.getInstance().getRongIMClient().clearConversations();
    }

    /**
     * Acts only while Connecting; if disconnect() ran while the token request was in flight, the
     * status is Disconnect and nothing is connected.
     */
    private static void connect()
    {
        if (mStatus == Status.Connecting)
        {
            RongIM.connect(mIMToken, new RongIMClient.ConnectCallback()
            {
                @Override
                public void onTokenIncorrect()
                {
                    // A rejected token is dropped, so the next init asks the server for a new one.
                    mIMToken = null;
                    PreferenceWrapper.remove(Constants.KEY_IM_TOKEN);
                    PreferenceWrapper.commit();
                    mStatus = Status.Disconnect;
                    mConnectFinishRunnable = null;
                    showImInitError();
                }

                @Override
                public void onSuccess(String userId)
                {
                    mStatus = Status.Connected;

                    // Null when init was called directly rather than through startIM, so a plain
                    // connection opens no screen.
                    if (mConnectFinishRunnable != null)
                    {
                        mConnectFinishRunnable.run();
                        mConnectFinishRunnable = null;
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode)
                {
                    mStatus = Status.Disconnect;
                    mConnectFinishRunnable = null;
                    showImInitError();
                }
            });
        }
    }

    /**
     * Exceptions from the SDK are swallowed so the local reset below always runs.
     */
    public static void disconnect()
    {
        try
        {
            RongIM.getInstance().disconnect();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        mIMToken = null;
        mStatus = Status.Disconnect;
        mConnectFinishRunnable = null;
    }

    private synchronized static void hideProgressDialog()
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public static void init(final Context context)
    {
        // Repeated calls during Connecting or Connected do nothing, and nickname users never
        // connect; Connecting is set before any async work because connect() checks it.
        if (!Me.getInstance().isNicknameUser() && mStatus == Status.Disconnect)
        {
            mStatus = Status.Connecting;

            RongIM.init(context);
            RongIM.getInstance().setMessageAttachedUserInfo(true);

            RongIM.setUserInfoProvider(mWelveDexUserInfoPrivider = new WelveDexUserInfoPrivider(), true);
            RongIM.setConversationBehaviorListener(new WelveDexConversationBehaviorListener());
            RongIM.setOnReceiveMessageListener(new WelveDexOnReceiveMessageListener());

            // The same two providers, image and camera, are applied to all eight conversation
            // types below.
            InputProvider.ExtendProvider[] ep = new InputProvider.ExtendProvider[] {new ImageInputProvider(RongContext.getInstance()), new CameraInputProvider(RongContext.getInstance())};

            RongIM.resetInputExtensionProvider(Conversation.ConversationType.APP_PUBLIC_SERVICE, ep);
            RongIM.resetInputExtensionProvider(Conversation.ConversationType.CHATROOM, ep);
            RongIM.resetInputExtensionProvider(Conversation.ConversationType.CUSTOMER_SERVICE, ep);
            RongIM.resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION, ep);
            RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, ep);
            RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, ep);
            RongIM.resetInputExtensionProvider(Conversation.ConversationType.PUBLIC_SERVICE, ep);
            RongIM.resetInputExtensionProvider(Conversation.ConversationType.SYSTEM, ep);

            if (TextUtils.isEmpty(mIMToken))
            {
                mIMToken = PreferenceWrapper.get(Constants.KEY_IM_TOKEN, null);
            }

            // Still empty after both lookups means no token was ever stored, so one is requested
            // from the server using the device id.
            if (TextUtils.isEmpty(mIMToken))
            {
                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                if (tm != null)
                {
                    MobileApi.getInstance().getIMToken(tm.getDeviceId(), new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            try
                            {
                                // The "ret" field holds a JSON string that is parsed again for
                                // "token"; if "ret" is missing, optString gives "", new JSONObject
                                // throws, and the catch marks the attempt failed.
                                String result = response.optString("ret");
                                mIMToken = new JSONObject(result).optString("token");

                                // Stored before connecting so later launches skip the request;
                                // onTokenIncorrect removes it again.
                                PreferenceWrapper.put(Constants.KEY_IM_TOKEN, mIMToken);
                                PreferenceWrapper.commit();

                                connect();
                            }
                            catch (Exception e)
                            {
                                mStatus = Status.Disconnect;
                                mConnectFinishRunnable = null;
                                showImInitError();
                            }
                        }
                    }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError arg0)
                        {
                            mStatus = Status.Disconnect;
                            mConnectFinishRunnable = null;
                            showImInitError();
                        }
                    });
                }
                else
                {
                    // Without a telephony service there is no device id to ask for a token with.
                    mStatus = Status.Disconnect;
                    mConnectFinishRunnable = null;
                    showImInitError();
                }
            }
            else
            {
                connect();
            }
        }
    }

    private static void showImInitError()
    {
        hideProgressDialog();

        // Uses the application context so the toast can be shown after the calling activity has
        // gone.
        Tool.showImageToast(WelveDexApplication.getInstance(), WelveDexApplication.getInstance().getString(R.string.im_failure), R.drawable.ico_prompt_pop_lose);
    }

    private synchronized static void showProgressDialog(Context context)
    {
        if (mProgressDialog == null)
        {
            mProgressDialog = TSProgressDialog.show(context, null, null);
        }
    }

    public static void startIM(final Context context, final Type type, final String otherId, final String otherNickname, final String otherAvatar)
    {
        // Cached before any connection work so the user-info provider can name this peer at once;
        // group ids are skipped because they are not user ids.
        if (type != Type.Group && !TextUtils.isEmpty(otherNickname) && !TextUtils.isEmpty(otherId))
        {
            PreferenceWrapper.put("im_user_name-" + otherId, otherNickname);
            PreferenceWrapper.put("im_user_avatar-" + otherId, otherAvatar);
            PreferenceWrapper.commit();
        }

        // During Connecting no second init starts: only the pending action is replaced, and the
        // connection already under way runs it on success.
        if (mStatus == Status.Disconnect || mStatus == Status.Connecting)
        {
            showProgressDialog(context);
            mConnectFinishRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    startIMConverstationUI(context, type, otherId, otherNickname, otherAvatar);
                }
            };

            if (mStatus == Status.Disconnect)
            {
                try
                {
                    init(context);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Leaves no state Connecting behind, so the next call starts a connection.
                    disconnect();
                    showImInitError();
                }
            }
        }
        else
        {
            // Already Connected, so the screen opens at once without a dialog.
            startIMConverstationUI(context, type, otherId, otherNickname, otherAvatar);
        }
    }

    private static void startIMConverstationUI(Context context, final Type type, final String otherId, final String otherNickname, String otherAvatar)
    {
        // Closes the dialog shown by startIM while it waited for the connection.
        hideProgressDialog();

        switch (type)
        {
            case List:
                ConversationsActivity.start(context);
                break;

            case P2P:
                RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, otherId, otherNickname);
                break;

            case Group:
                RongIM.getInstance().startGroupChat(context, otherId, otherNickname);
                break;
        }
    }

    /**
     * Requires init to have run at least once, since the provider field is assigned only there.
     */
    public static UserInfo getConversationUserInfo(String userId)
    {
        return mWelveDexUserInfoPrivider.getUserInfo(userId);
    }

    private static WelveDexUserInfoPrivider mWelveDexUserInfoPrivider;

    static class WelveDexUserInfoPrivider implements RongIM.UserInfoProvider
    {
        private WelveDexUserInfoPrivider()
        {
        }

        @Override
        public UserInfo getUserInfo(String userId)
        {
            // Returned at once even when a fetch starts below, so the first answer for an unknown
            // user has an empty name and no portrait.
            UserInfo userInfo = new UserInfo(userId, "", null);

            // The signed-in user is described from Me's profile rather than from the preference
            // cache.
            if (TextUtils.equals(userId, Me.getInstance().userInfo.uid))
            {
                userInfo.setName(Me.getInstance().userInfo.nickname);
                userInfo.setPortraitUri(Uri.parse(Me.getInstance().userInfo.avatar));
            }
            else
            {
                userInfo.setName(PreferenceWrapper.get("im_user_name-" + userId, ""));
                // A parse failure is ignored and leaves the portrait null.
                try
                {
                    userInfo.setPortraitUri(Uri.parse(PreferenceWrapper.get("im_user_avatar-" + userId, "")));
                }
                catch (Exception e)
                {
                }

                // Unknown user: fetch the profile and refresh the cache when it arrives
                if (TextUtils.isEmpty(userInfo.getName()))
                {
                    MobileApi.getInstance().getOtherUserInfo(userId, new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            // Updates the SDK's cache and the preferences, so later getUserInfo
                            // calls find the name and need no fetch; the event lets open screens
                            // redraw.
                            User user = new User();
                            user.parseJSON(response);

                            UserInfo userInfo = new UserInfo(user.uid, "", null);
                            userInfo.setName(user.nickname);
                            userInfo.setPortraitUri(Uri.parse(user.avatar));

                            RongIM.getInstance().refreshUserInfoCache(userInfo);

                            PreferenceWrapper.put("im_user_name-" + user.uid, user.nickname);
                            PreferenceWrapper.put("im_user_avatar-" + user.uid, user.avatar);
                            PreferenceWrapper.commit();

                            EventBus.getDefault().post(Constants.EVENT_NEW_USER_PROFILE_UPDATE);
                        }
                    }, new Response.ErrorListener()
                    {

                        // Failures are dropped; the name stays empty, so the next getUserInfo for
                        // this id fetches again.
                        @Override
                        public void onErrorResponse(VolleyError arg0)
                        {
                        }
                    });
                }
            }

            return userInfo;
        }
    }

    private static class WelveDexConversationBehaviorListener implements RongIM.ConversationBehaviorListener
    {
        @Override
        public boolean onMessageClick(Context context, View view, Message message)
        {
            // Returning false leaves the SDK's default handling in place.
            return false;
        }

        @Override
        public boolean onMessageLinkClick(String link)
        {
            return false;
        }

        @Override
        public boolean onMessageLongClick(Context context, View view, Message message)
        {
            return false;
        }

        @Override
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo)
        {
            // Assumes the chat view's context is an Activity; returning true marks the click as
            // handled so the SDK does nothing more.
            UserCenterActivity.start((Activity) context, userInfo.getUserId(), null);

            return true;
        }

        @Override
        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo)
        {
            return false;
        }
    }

    private static class WelveDexOnReceiveMessageListener implements RongIMClient.OnReceiveMessageListener
    {
        @Override
        public boolean onReceived(Message message, int left)
        {
            UserInfo userInfo = message.getContent().getUserInfo();

            // Attached user info is taken only when its id matches the sender, so one user's
            // message cannot rewrite another user's cached name or avatar; a null portrait is
            // stored as "".
            if (userInfo != null && TextUtils.equals(userInfo.getUserId(), message.getSenderUserId()))
            {
                RongIM.getInstance().refreshUserInfoCache(userInfo);
                PreferenceWrapper.put("im_user_name-" + userInfo.getUserId(), userInfo.getName());
                PreferenceWrapper.put("im_user_avatar-" + userInfo.getUserId(), userInfo.getPortraitUri() == null ? "" : userInfo.getPortraitUri().toString());
                PreferenceWrapper.commit();
            }

            // System messages also start a profile sync through the service.
            if (message.getConversationType() == Conversation.ConversationType.SYSTEM)
            {
                StopwatchService.startCommand(StopwatchService.ACTION_SYNC_USER_PROFILE, WelveDexApplication.getInstance());
            }

            // Posted for every received message; returning false leaves further processing to the
            // SDK.
            EventBus.getDefault().post(Constants.EVENT_NEW_MESSAGE);

            return false;
        }
    }
}
