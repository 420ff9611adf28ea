package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK 3.x WebDialog, whose web pages and servers can't be had here. A
 * plain dialog shows what the game sends. The request dialog ("apprequests") takes the friends to
 * invite as ids, comma separated, and Send completes with one to[i] value a friend; the feed
 * dialog's Share completes with a post_id and logs the story. Cancel or back completes with a
 * FacebookOperationCanceledException.
 */
public class WebDialog extends Dialog {
	private static final String TAG = "WebDialog";
	private static int lastPostId = 0;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final Bundle params;
	private final OnCompleteListener listener;
	private EditText friends;

	private WebDialog(Context context, String action, Bundle params, OnCompleteListener listener) {
		super(context);
		this.params = params;
		this.listener = listener;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (String key : params.keySet()) {
			TextView field = new TextView(context);
			field.setText(key + ": " + params.get(key));
			layout.addView(field);
		}
		if ("apprequests".equals(action)) {
			friends = new EditText(context);
			friends.setHint("Friend ids, comma separated");
			layout.addView(friends);
		}
		Button done = new Button(context);
		done.setText("feed".equals(action) ? "Share" : "Send");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				complete(values(), null);
			}
		});
		layout.addView(done);
		Button cancel = new Button(context);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancel();
			}
		});
		layout.addView(cancel);
		setContentView(layout);

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				complete(null, new FacebookOperationCanceledException("User canceled the dialog"));
			}
		});
	}

	private Bundle values() {
		Bundle values = new Bundle();
		if (friends != null) {
			int i = 0;
			// Only to[i] values come back here, while the SDK's request dialog also returns the
			// new request's id under request.
			for (String id : friends.getText().toString().split(",")) {
				if (id.trim().length() > 0)
					values.putString("to[" + i++ + "]", id.trim());
			}
		} else {
			String postId = String.valueOf(++lastPostId);
			values.putString("post_id", postId);
			Log.i(TAG, "posted story " + postId + ": " + params);
		}
		return values;
	}

	private void complete(Bundle values, FacebookException error) {
		if (listener != null)
			listener.onComplete(values, error);
	}

	public static class Builder {
		private final Context context;
		private final String action;
		private final Bundle params;
		private OnCompleteListener listener;

		public Builder(Context context, Session session, String action, Bundle parameters) {
			// The session is ignored here, so a null or closed one is accepted, while the SDK
			// rejects a session that is not open.
			this.context = context;
			this.action = action;
			this.params = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, action, params, listener);
		}
	}

	public static class FeedDialogBuilder extends Builder {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, "feed", parameters);
		}
	}
}
