/*
 * Follows the active media sessions only while the view is attached. The sessions listener picks a
 * controller, and the controller callback redraws the title and the play/pause label on playback
 * or metadata changes. setController is the one place that swaps controllers, moving the callback
 * from the old one to the new one before refreshing the views. Clicks go to the current
 * controller's transport controls and are ignored while there is none.
 */
package com.rallenex.controlpad;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallenex.common.CustomLog;
import com.steroid.launcher.R;

import java.util.List;

/**
 * Music controls of the control pad: shows the track of the first active media session and sends
 * previous, play/pause and next to it. Reading other apps' sessions needs MEDIA_CONTENT_CONTROL,
 * so QuickDrawer only inflates this view when that permission is granted.
 */
public class MusicControlView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "MusicControlView";

    /**
     * Fetched on each attach; null only if the view was never attached.
     */
    private MediaSessionManager mSessionManager;
    /**
     * The first active session, or null when none is active or sessions cannot be read.
     */
    private MediaController mController;
    private TextView mTitleView;
    private Button mPlayPauseButton;

    private final MediaSessionManager.OnActiveSessionsChangedListener mSessionsListener =
            new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(List<MediaController> controllers) {
                    setController(controllers);
                }
            };

    private final MediaController.Callback mControllerCallback = new MediaController.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            updateViews();
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            updateViews();
        }

        @Override
        public void onSessionDestroyed() {
            // The session is gone, so the view falls back to the nothing-playing state until the
            // next active-sessions change picks a new one.
            setController(null);
        }
    };

    public MusicControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleView = (TextView) findViewById(R.id.music_title);
        mPlayPauseButton = (Button) findViewById(R.id.music_play_pause);
        mPlayPauseButton.setOnClickListener(this);
        findViewById(R.id.music_previous).setOnClickListener(this);
        findViewById(R.id.music_next).setOnClickListener(this);
        // mController is still null here, so the view starts with the nothing-playing text and the
        // play label.
        updateViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mSessionManager = (MediaSessionManager) getContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
        try {
            // A null notification listener component means the app itself must hold
            // MEDIA_CONTENT_CONTROL. Without it the call throws SecurityException, which is logged
            // and leaves the view empty.
            mSessionManager.addOnActiveSessionsChangedListener(mSessionsListener, null);
            setController(mSessionManager.getActiveSessions(null));
        } catch (SecurityException se) {
            CustomLog.d(TAG, "Media sessions not accessible = " + se);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mSessionManager != null) {
            mSessionManager.removeOnActiveSessionsChangedListener(mSessionsListener);
        }
        // Unregisters the controller callback so that session events stop reaching a detached
        // view.
        setController(null);
        super.onDetachedFromWindow();
    }

    private void setController(List<MediaController> controllers) {
        // The old controller must be unregistered before the field is overwritten, or it could no
        // longer be reached to remove the callback.
        if (mController != null) {
            mController.unregisterCallback(mControllerCallback);
        }
        // Only the head of the list is used. For example, sessions [A, B] show and control A.
        mController = (controllers == null || controllers.isEmpty()) ? null : controllers.get(0);
        if (mController != null) {
            mController.registerCallback(mControllerCallback);
        }
        updateViews();
    }

    private boolean isPlaying() {
        PlaybackState state = mController != null ? mController.getPlaybackState() : null;
        // A missing state counts as not playing, as do paused and buffering, so the button then
        // offers play.
        return state != null && state.getState() == PlaybackState.STATE_PLAYING;
    }

    private void updateViews() {
        // The views exist only after onFinishInflate, so any earlier call has nothing to draw.
        if (mTitleView == null) {
            return;
        }
        MediaMetadata metadata = mController != null ? mController.getMetadata() : null;
        CharSequence title = metadata != null ? metadata.getDescription().getTitle() : null;
        // A session with no metadata, or an empty title, still shows the nothing-playing text.
        if (title == null || title.length() == 0) {
            mTitleView.setText(R.string.music_nothing_playing);
        } else {
            mTitleView.setText(title);
        }
        mPlayPauseButton.setText(isPlaying() ? R.string.music_pause : R.string.music_play);
    }

    @Override
    public void onClick(View v) {
        if (mController == null) {
            return;
        }
        MediaController.TransportControls controls = mController.getTransportControls();
        int id = v.getId();
        if (id == R.id.music_previous) {
            controls.skipToPrevious();
        } else if (id == R.id.music_next) {
            controls.skipToNext();
        } else if (id == R.id.music_play_pause) {
            // The state is read at click time, so play/pause pauses only when the state is exactly
            // STATE_PLAYING.
            if (isPlaying()) {
                controls.pause();
            } else {
                controls.play();
            }
        }
    }
}
