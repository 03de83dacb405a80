/*
 * Stand-in for the Madvertise SDK's MadvertiseView: no ad SDK or ad server is available here, so
 * once a callback listener is set, the load is reported failed, posted to the main thread.
 */
package de.madvertise.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class MadvertiseView extends View {
	public interface MadvertiseViewCallbackListener {
		void onLoaded(boolean success, MadvertiseView view);

		void onError(Exception exception);

		void onIllegalHttpStatusCode(int statusCode, String message);
	}

	public MadvertiseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMadvertiseViewCallbackListener(final MadvertiseViewCallbackListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onLoaded(false, MadvertiseView.this);
			}
		});
	}
}
