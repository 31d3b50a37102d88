/*
 * Test base for the chat tests. It starts and ends every test with the single process-wide IM
 * client disconnected and its conversations cleared. Screens opened through run are recorded in
 * mOpened so that hangUp can pause, stop and destroy them. Helpers read the conversations list row
 * by row and find views inside the chat screen.
 */
package com.welvedex.ac;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvedex.ac.model.Me;

import java.util.ArrayList;
import java.util.List;

import me.valvanix.framework.util.PreferenceWrapper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Chat tests: the app's rider is signed in through the app; the other riders are other phones,
 * which talk to the server replacement over HTTP (the IM client is one per process).
 */
public abstract class ChatTestBase extends AppTestBase {
	/**
	 * Every screen started through run, in the order it was opened; hangUp shuts them all down
	 * after the test.
	 */
	private final List<ActivityController<?>> mOpened = new ArrayList<ActivityController<?>>();

	@Before
	public void phone() {
		// As in a fresh process: no chat connection left under way by an earlier test's screen.
		ConversationUtil.disconnect();
	}

	@After
	public void hangUp() {
		for (ActivityController<?> c : mOpened) {
			// Screens are shut down before the disconnect, so none of them is still running when
			// the connection drops.
			c.pause().stop().destroy();
		}
		ConversationUtil.disconnect();
		// Clearing the conversations keeps one test's chats from showing up in the next test's
		// list.
		ConversationUtil.clearConversation();
	}

	/** The rider logs out, as his user centre's logout does, and the next one starts the app. */
	protected LoginActivity switchTo(Rider r) throws Exception {
		// The IM client is shared, so the old rider's connection, conversations and stored token
		// are removed before the next rider connects.
		ConversationUtil.disconnect();
		ConversationUtil.clearConversation();
		PreferenceWrapper.remove("im_token");
		PreferenceWrapper.commit();
		Me.getInstance().logout(RuntimeEnvironment.getApplication());
		return startAs(r);
	}

	protected <T extends Activity> ActivityController<T> run(Intent intent, Class<T> type) {
		// setup() takes the screen through create, start, resume and a visible layout before it is
		// returned.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		mOpened.add(c);
		return c;
	}

	/** Runs the next screen the activity started. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		// Checks that the next started intent is for type, then starts that screen with the same
		// intent.
		return run(started(from, type), type).get();
	}

	/** The conversations list, opened as the main menu's message button does. */
	protected ConversationsActivity openList(Activity from) {
		// With a connection already up, startIM starts ConversationsActivity, and next() then runs
		// it.
		ConversationUtil.startIM(from, ConversationUtil.Type.List, null, null, null);
		return next(from, ConversationsActivity.class);
	}

	protected static ListView rows(ConversationsActivity list) {
		return (ListView) list.findViewById(R.id.lv_conversations);
	}

	protected static View row(ConversationsActivity list, int position) {
		ListView view = rows(list);
		// Builds a new view from the adapter rather than reading an on-screen child, so any
		// position can be read even if it is not laid out.
		return view.getAdapter().getView(position, null, view);
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	protected static void tap(ConversationsActivity list, int position) {
		ListView view = rows(list);
		// The row view passed is a new one from the adapter, but the position and id are what
		// select the item.
		view.performItemClick(row(list, position), position, position);
	}

	/** The first view of the type under root, depth first. */
	protected static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		// A null root returns null at once, and a non-group view with no match ends the search
		// with null.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
