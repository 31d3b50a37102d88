/*
 * Lists the members of a group passed in as a JSON string, showing each member's avatar, distance
 * and riding mileage in kilometres. Tapping a row opens that member's page. When the caller marks
 * the group as its own, rows can be swiped for removal. The adapter refuses the user's own row and
 * asks for confirmation otherwise, and it removes a member from the list only after the server
 * confirms the kick. RiderAdapter holds the rows and acts as adapter, click listener and remove
 * listener for the same list view.
 */
package com.welvedex.ac;

import android.app.Activity;
import android.content.DialogInterface;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.User;
import com.welvedex.ac.network.MobileApi;
import com.welvedex.ac.view.HandgonTypeface;
import com.welvedex.ac.view.SlideCutListView;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.TSAlertDialog;
import me.valvanix.framework.util.Tool;

import org.json.JSONArray;

public class WelveDexMembersActivity extends BaseActivity implements
        View.OnClickListener {
    private Button mBack;
    private RiderAdapter mMemberAdapter;
    private SlideCutListView mMemberListView;
    /**
     * True when the caller opened the list for its own group; it enables swiping rows out.
     */
    private boolean isMine = false;
    /**
     * Group id sent with each kick request.
     */
    private String mGid;

    public WelveDexMembersActivity() {
    }

    /**
     * All data travels as intent extras; membersJSONArrayString is parsed in onCreate.
     */
    public static void start(Activity pre,
                             String membersJSONArrayString,
                             boolean isMine,
                             String gid) {
        Intent intent = new Intent(pre, WelveDexMembersActivity.class);
        intent.putExtra("Members", membersJSONArrayString);
        intent.putExtra("isMine", isMine);
        intent.putExtra("GroupId", gid);
        pre.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rider_group_members);

        List<User> users = new LinkedList<User>();
        // A missing or malformed string throws and leaves the list empty; an error partway through
        // keeps the members parsed before it.
        try {
            String jsons = getIntent().getStringExtra("Members");
            JSONArray array = new JSONArray(jsons);
            for (int i = 0; i < array.length(); i++) {
                User user = new User();
                user.parseJSON(array.optJSONObject(i));
                users.add(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // finish() does not return, so the rest of onCreate still runs before the activity closes.
        if (users.size() == 0) {
            finish();
        }
        isMine = getIntent().getBooleanExtra("isMine", false);
        mGid = getIntent().getStringExtra("GroupId");
        mMemberListView = (SlideCutListView) findViewById(R.id.lv_members);
        mMemberAdapter = new RiderAdapter();
        mMemberListView.setAdapter(mMemberAdapter);
        mMemberListView
                .setOnItemClickListener(mMemberAdapter);
        mMemberListView.setRemoveListener(mMemberAdapter);
        // Swipe-to-remove is possible only for the caller's own group.
        mMemberListView.setCanSlide(isMine);

        mMemberAdapter.addRecords(users);

        mBack = (Button) findViewById(R.id.returnButton);
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (Tool.isFastDoubleClick()) {
            return;
        }
        if (v == mBack) {
            finish();
        }
    }

    /**
     * Caches a row's views in its tag, so recycled rows skip the lookups.
     */
    class RiderHolder {
        public ImageView avatar;
        public TextView distance;
        public TextView mileage;
        public TextView nickName;
    }

    class RiderAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener, SlideCutListView.RemoveListener {
        /**
         * One row per user, in the order given by the JSON.
         */
        private final List<User> mUsers = new LinkedList<User>();

        public RiderAdapter() {
        }

        public void addRecords(List<User> users) {
            mUsers.addAll(users);
            notifyDataSetChanged();
        }

        public void clearRecords() {
            mUsers.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Typefaces are set only when a row is inflated, since a recycled row keeps them; the data
         * fields are rebound on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView =
                        getLayoutInflater().inflate(
                                R.layout.around_rider_item, parent, false);
                RiderHolder riderHolder = new RiderHolder();
                riderHolder.avatar =
                        (ImageView) convertView.findViewById(R.id.iv_avatar);
                riderHolder.mileage =
                        (TextView) convertView
                                .findViewById(R.id.tv_mileage_value);
                riderHolder.nickName =
                        (TextView) convertView.findViewById(R.id.tv_nickname);
                riderHolder.distance =
                        (TextView) convertView.findViewById(R.id.tv_distance);
                setTextViewTypeface(convertView, R.id.tv_mileage_value);
                setTextViewTypeface(convertView, R.id.tv_mileage_unit);
                setTextViewTypeface(convertView, R.id.tv_distance);
                convertView.setTag(riderHolder);
            }
            User user = (User) getItem(position);
            RiderHolder riderHolder = (RiderHolder) convertView.getTag();
            ImageLoader.getInstance().displayImage(user.avatar,
                    riderHolder.avatar,
                    ImageLoadConfigFactory.Avatar);
            // Distance is stored in metres and shown in kilometres with two decimals and a suffix,
            // so 1234 becomes 1.23km; Locale.US keeps the decimal point a dot.
            riderHolder.distance.setText(new StringBuilder(String.format(
                    Locale.US,
                    "%.2f",
                    user.distance / 1000d))
                    .append("km").toString());
            // Riding distance uses the same conversion without a unit, so 15678 becomes 15.68; the
            // unit has its own text view.
            riderHolder.mileage.setText(String.format(
                    Locale.US,
                    "%.2f",
                    user.riding_distance / 1000d));
            riderHolder.nickName.setText(user.nickname);
            return convertView;
        }


        /**
         * The server answers with an array whose first element is true when the kick worked, and
         * only then is the user dropped and the list refreshed. An empty array, false or an error
         * only hides the progress indicator.
         */
        private void kickMember(final User user) {
            showProgress(null, null);
            MobileApi.getInstance().kickMember(mGid, user.uid,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            hideProgress();
                            if (response.length() > 0) {
                                if (response.optBoolean(0)) {
                                    mUsers.remove(user);
                                    mMemberAdapter.notifyDataSetChanged();
                                }
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideProgress();
                        }
                    });
        }

        /**
         * 查看会员信息
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // getItemId returns the position, so id indexes mUsers directly.
            User user = mUsers.get((int) id);
            UserCenterActivity.start(WelveDexMembersActivity.this, user.uid,
                    null);
        }

        /**
         * Called when a row is swiped away. The user's own row, matched by uid, is refused with a
         * toast. For anyone else a confirmation dialog leads to kickMember, so mUsers changes only
         * after the server confirms.
         */
        @Override
        public void removeItem(SlideCutListView.RemoveDirection direction, final int position) {
            final User user = mUsers.get(position);
            if (TextUtils.equals(user.uid, Me.getInstance().userInfo.uid)) {
                Tool.showImageToast(
                        WelveDexMembersActivity.this,
                        getString(R.string.hint_cannot_delete_urself),
                        R.drawable.ico_prompt_pop_mark);
            } else {
                new TSAlertDialog.Builder(WelveDexMembersActivity.this)
                        .setMessage(R.string.confirm_kick)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                kickMember(user);
                            }
                        }).show();
            }
        }

        /**
         * Applies the shared custom typeface to the text view with this id inside a row.
         */
        private void setTextViewTypeface(View root, int id) {
            ((TextView) root.findViewById(id)).setTypeface(HandgonTypeface.getTypeface());
        }
    }// # RiderAdapter
}
