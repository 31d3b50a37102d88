/*
 * Shows the chat conversations held by the RongIM client as a list, one row per group, private or
 * system conversation, with unread counts and a short time stamp. showConversations rebuilds the
 * whole list from the client whenever the screen resumes, and whenever EventBus posts a profile or
 * new-message event while the activity is between onStart and onStop. Group conversations whose
 * target is not the user's current group (getWelveDex) are deleted from the client during that
 * rebuild. Tapping a row opens a chat or a profile screen, chosen by conversation type and, for
 * system rows, by the latest message's extra. Swiping a row away deletes it from the client, and
 * the list is then reloaded.
 */
package com.welvedex.ac;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.User;
import com.welvedex.ac.view.HandgonTypeface;
import com.welvedex.ac.view.SlideCutListView;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import me.valvanix.framework.BaseActivity;

/**
 * Implements OnClickListener only for the back button; list clicks and swipe removals go to
 * ConversationsAdapter.
 */
public class ConversationsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts the screen with no extras, because every row comes from the RongIM client at run
     * time.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ConversationsActivity.class);
        context.startActivity(starter);
    }

    /**
     * These formatters and the calendar below are static, so every instance shares them;
     * getDisplayTime is the only code here that uses them.
     */
    private static SimpleDateFormat mHMFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static SimpleDateFormat mMDFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
    /**
     * The same-day and same-year test runs in this calendar, in the default time zone, as the
     * three formatters do.
     */
    private static Calendar mTimeFormatCalendar = Calendar.getInstance();
    private static SimpleDateFormat mYMDFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Picks the format by comparing the calendar year and day-of-year of now with those of the
     * given time. A time from 09:05 today gives "09:05", an earlier day this year gives the
     * "MM-dd" form, and any other year gives "yyyy-MM-dd". Holds the instance lock because the
     * shared calendar is reset twice per call.
     */
    public synchronized String getDisplayTime(long time) {
        // The current year and day must be read before the calendar is moved to the message time,
        // because both readings reuse one Calendar object.
        mTimeFormatCalendar.setTimeInMillis(System.currentTimeMillis());
        int nowYear = mTimeFormatCalendar.get(Calendar.YEAR);
        int nowDayOfYear = mTimeFormatCalendar.get(Calendar.DAY_OF_YEAR);
        mTimeFormatCalendar.setTimeInMillis(time);
        int year = mTimeFormatCalendar.get(Calendar.YEAR);
        int dayOfYear = mTimeFormatCalendar.get(Calendar.DAY_OF_YEAR);
        if (nowYear == year && nowDayOfYear == dayOfYear) {
            return mHMFormat.format(time);
        } else if (nowYear == year) {
            return mMDFormat.format(time);
        } else {
            return mYMDFormat.format(time);
        }
    }

    /**
     * Set in onCreate and used afterwards; the adapter is the list's click and swipe listener as
     * well as its data source.
     */
    private Button mBack;
    private SlideCutListView mListView;
    private ConversationsAdapter mAdapter;

    @Override
    public void onClick(View view) {
        if (view == mBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversations);
        mBack = (Button) findViewById(R.id.returnButton);
        mBack.setOnClickListener(this);
        mListView = (SlideCutListView) findViewById(R.id.lv_conversations);
        mAdapter = new ConversationsAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        mListView.setRemoveListener(mAdapter);
    }

    /**
     * EventBus calls this on the main thread for posted String events, and only while the activity
     * is registered, that is between onStart and onStop. Any other string is ignored.
     */
    public void onEventMainThread(String event) {
        if (Constants.EVENT_NEW_USER_PROFILE_UPDATE.equals(event)
                || Constants.EVENT_NEW_MESSAGE.equals(event)) {
            showConversations();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up changes made while the activity was stopped and EventBus events
        // were not delivered.
        showConversations();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so events reach the screen only
        // while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Clears the adapter and then refills it from the client's current conversation list. If the
     * client returns null, the list stays empty. Conversation types other than GROUP, PRIVATE and
     * SYSTEM are left out of the list but are not deleted.
     */
    private void showConversations() {
        // Clearing first matters because addRecords appends; without it each reload would add a
        // second copy of every row.
        mAdapter.clearRecords();
        List<Conversation> list = RongIM.getInstance().getRongIMClient().getConversationList();
        if (list != null) {
            List<Conversation> cs = new LinkedList<Conversation>();
            // The filtered rows are gathered into a local list and passed to the adapter in one
            // call, so the view is notified once for the whole batch.
            for (Conversation conversation: list) {
                if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                    User me = Me.getInstance().userInfo;
                    // With no rider group, every group conversation is removed. This keeps the
                    // rule getView relies on: a GROUP row exists only when getWelveDex() is
                    // non-null.
                    if (me.getWelveDex() != null && TextUtils.equals(me.getWelveDex().gid, conversation.getTargetId())) {
                        cs.add(conversation);
                    } else {
                        RongIM.getInstance().getRongIMClient().removeConversation(
                                Conversation.ConversationType.GROUP, conversation.getTargetId());
                    }
                } else if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    // Private conversations are always listed.
                    cs.add(conversation);
                } else if (conversation.getConversationType() == Conversation.ConversationType.SYSTEM) {
                    // System conversations are always listed.
                    cs.add(conversation);
                }
            }
            mAdapter.addRecords(cs);
        }
    }

    /**
     * Holds the rows shown in the list and handles row taps and swipe removals. Positions in
     * mConversations match list positions, because getItemId returns the position itself.
     */
    class ConversationsAdapter extends BaseAdapter
            implements AdapterView.OnItemClickListener, SlideCutListView.RemoveListener {

        /**
         * Changed only through addRecords and clearRecords. showConversations is the only caller
         * of both, and it always clears before it adds.
         */
        private final List<Conversation> mConversations = new LinkedList<>();

        public void addRecords(List<Conversation> conversations) {
            mConversations.addAll(conversations);
            notifyDataSetChanged();
        }

        public void clearRecords() {
            mConversations.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public Object getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern: child views are looked up once per inflated row and kept
         * in the tag. A recycled row keeps the visibility and text set for its previous
         * conversation, so every branch below sets each visibility it depends on.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_conversation_list, parent, false);
                Holder holder = new Holder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.nickName = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.count = (TextView) convertView.findViewById(R.id.tv_msg_count);
                holder.extInfo = (TextView) convertView.findViewById(R.id.tv_ext_info);
                holder.viewIcon = (ImageView) convertView.findViewById(R.id.btn_view);
                // The time and unread-count views get the custom typeface only when a row is first
                // inflated; recycled rows keep it.
                setTextViewTypeface(convertView, R.id.tv_time);
                setTextViewTypeface(convertView, R.id.tv_msg_count);
                convertView.setTag(holder);
            }
            Conversation conversation = (Conversation) getItem(position);
            Holder holder = (Holder) convertView.getTag();
            // A GROUP row can exist only for the user's current group (see showConversations), so
            // the group name comes from getWelveDex(). The avatar shows the last sender's
            // portrait, or the default image when no user info is found.
            if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                holder.nickName.setText(Me.getInstance().userInfo.getWelveDex().name);
                String senderUserId = conversation.getSenderUserId();
                UserInfo userInfo = ConversationUtil.getConversationUserInfo(senderUserId);
                if (userInfo != null) {
                    ImageLoader.getInstance().displayImage(userInfo.getPortraitUri().toString(),
                            holder.avatar, ImageLoadConfigFactory.Avatar);
                } else {
                    holder.avatar.setImageResource(R.drawable.default_avatar);
                }
                // Group and private rows never show the extra text or the view icon; both are
                // hidden so a recycled system row does not leave them showing.
                holder.extInfo.setVisibility(View.INVISIBLE);
                holder.viewIcon.setVisibility(View.INVISIBLE);
                setMessageNewCount(holder, conversation);
            } else if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                // Private rows show the other user's name and portrait, looked up by the
                // conversation's target id.
                String targetId = conversation.getTargetId();
                UserInfo info = ConversationUtil.getConversationUserInfo(targetId);
                ImageLoader.getInstance().displayImage(info.getPortraitUri().toString(),
                        holder.avatar, ImageLoadConfigFactory.Avatar);
                holder.nickName.setText(info.getName());
                holder.extInfo.setVisibility(View.INVISIBLE);
                holder.viewIcon.setVisibility(View.INVISIBLE);
                setMessageNewCount(holder, conversation);
            } else if (conversation.getConversationType() == Conversation.ConversationType.SYSTEM) {
                String targetId = conversation.getTargetId();
                UserInfo info = ConversationUtil.getConversationUserInfo(targetId);
                ImageLoader.getInstance().displayImage(info.getPortraitUri().toString(),
                        holder.avatar, ImageLoadConfigFactory.Avatar);
                holder.nickName.setText(info.getName());
                MessageContent mc = conversation.getLatestMessage();
                // Hidden first so that a latest message with no recognised extra leaves it hidden.
                // The checks run in order and the first one that matches wins: "group_apply" shows
                // a fixed request string, and the four other markers show the message text itself.
                holder.extInfo.setVisibility(View.INVISIBLE);
                if (mc instanceof TextMessage) {
                    TextMessage tm = (TextMessage) mc;
                    String ext = tm.getExtra();
                    if (ext != null && ext.indexOf("group_apply") != -1) {
                        holder.extInfo.setText(R.string.request_add_group);
                        holder.extInfo.setVisibility(View.VISIBLE);
                    } else if (ext != null && ext.indexOf("group_agree") != -1) {
                        holder.extInfo.setText(tm.getContent());
                        holder.extInfo.setVisibility(View.VISIBLE);
                    } else if (ext != null && ext.indexOf("group_refuse") != -1) {
                        holder.extInfo.setText(tm.getContent());
                        holder.extInfo.setVisibility(View.VISIBLE);
                    } else if (ext != null && ext.indexOf("group_dismiss") != -1) {
                        holder.extInfo.setText(tm.getContent());
                        holder.extInfo.setVisibility(View.VISIBLE);
                    } else if (ext != null && ext.indexOf("group_quit") != -1) {
                        holder.extInfo.setText(tm.getContent());
                        holder.extInfo.setVisibility(View.VISIBLE);
                    }
                }
                // System rows always show the view icon and never show an unread count.
                holder.viewIcon.setVisibility(View.VISIBLE);
                // 不显示未读数
                holder.count.setVisibility(View.GONE);
            }
            // Every row type gets its time label from the received time through getDisplayTime.
            holder.time.setText(getDisplayTime(conversation.getReceivedTime()));
            return convertView;
        }

        /**
         * Sets the badge and its visibility on every call, so a recycled row never keeps an old
         * count. For example, 7 unread shows "7", 150 shows "99+", and 0 hides the badge.
         */
        private void setMessageNewCount(Holder holder, Conversation conversation) {
            int unread = conversation.getUnreadMessageCount();
            if (unread > 0) {
                holder.count.setText(unread > 99 ? "99+" : String.valueOf(unread));
                holder.count.setVisibility(View.VISIBLE);
            } else {
                holder.count.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Indexing by id works only because getItemId returns the position.
            Conversation conversation = mConversations.get((int) id);
            // A group row opens the group chat, with the first saved rider group's name as the
            // title.
            if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                ConversationUtil.startIM(ConversationsActivity.this, ConversationUtil.Type.Group,
                        conversation.getTargetId(), Me.getInstance().userInfo.riderGroups.getFirst().name, null);
            } else if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                String targetId = conversation.getTargetId();
                UserInfo userInfo = ConversationUtil.getConversationUserInfo(targetId);
                ConversationUtil.startIM(ConversationsActivity.this, ConversationUtil.Type.P2P,
                        targetId, userInfo.getName(), userInfo.getPortraitUri().toString());
            } else if (conversation.getConversationType() == Conversation.ConversationType.SYSTEM) {
                String targetId = conversation.getTargetId();
                MessageContent mc = conversation.getLatestMessage();
                if (mc instanceof TextMessage) {
                    TextMessage tm = (TextMessage) mc;
                    String ext = tm.getExtra();
                    // The checks here run in a different order from getView ("group_dismiss" comes
                    // before "group_refuse"). If an extra contains more than one marker, the
                    // chosen action may not match the label shown on the row.
                    if (ext != null && ext.indexOf("group_apply") != -1) {
                        // The extra is split on commas and used only when it has exactly three
                        // fields. The first field is the group id; a "group_apply" extra of any
                        // other shape does nothing.
                        String[] exts = ext.split(",");
                        if (exts != null && exts.length == 3) {
                            String gid = exts[0];
                            UserCenterActivity.start(ConversationsActivity.this, targetId, gid);
                        }
                    } else if (ext != null && ext.indexOf("group_agree") != -1) {
                        // For "group_agree", the first field is the group id and the second is the
                        // chat title; any other shape opens the sender's profile with no group id
                        // instead.
                        String[] exts = ext.split(",");
                        if (exts != null && exts.length == 3) {
                            String gid = exts[0];
                            String name = exts[1];
                            ConversationUtil.startIM(ConversationsActivity.this, ConversationUtil.Type.Group,
                                    gid, name, null);
                        } else {
                            UserCenterActivity.start(ConversationsActivity.this, targetId, null);
                        }
                    } else if (ext != null && ext.indexOf("group_dismiss") != -1) {
                        UserCenterActivity.start(ConversationsActivity.this, targetId, null);
                    } else if (ext != null && ext.indexOf("group_refuse") != -1) {
                        // For "group_refuse", a three-field extra opens that group's page; any
                        // other shape opens the sender's profile.
                        String[] exts = ext.split(",");
                        if (exts != null && exts.length == 3) {
                            String gid = exts[0];
                            WelveDexCenterActivity.start(ConversationsActivity.this, gid);
                        } else {
                            UserCenterActivity.start(ConversationsActivity.this, targetId, null);
                        }
                    } else if (ext != null && ext.indexOf("group_quit") != -1) {
                        UserCenterActivity.start(ConversationsActivity.this, targetId, null);
                    }
                }
            }
        }

        @Override
        public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
            // The conversation is deleted in the RongIM client rather than only in this list.
            Conversation conversation= mConversations.get(position);
            RongIM.getInstance().getRongIMClient().removeConversation(
                    conversation.getConversationType(), conversation.getTargetId());
            // Reloads the whole list from the client instead of removing one row, so the rows stay
            // in step with the client's data.
            showConversations();
        }

        /**
         * The view must be a TextView, or the cast fails.
         */
        private void setTextViewTypeface(View root, int id) {
            ((TextView) root.findViewById(id)).setTypeface(HandgonTypeface.getTypeface());
        }
    }

    /**
     * Holds the child views of one inflated row; it is stored as the row's tag by getView.
     */
    class Holder {
        public ImageView avatar;
        public TextView time;
        public TextView nickName;
        public TextView count;
        public TextView extInfo;
        public ImageView viewIcon;
    }
}
