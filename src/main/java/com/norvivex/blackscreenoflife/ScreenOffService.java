/*
 * A started, unbound service that listens to the proximity sensor and to the screen on/off
 * broadcasts from onCreate until onDestroy. When the sensor is covered, it posts the watch-ad
 * overlay if the app flag is set for a user who is not premium; otherwise it posts the black layer
 * after a half-second delay. When the sensor is uncovered, it removes everything and adds the
 * elapsed black-screen time to the ad gate in AppUtils. All delayed work goes through one
 * main-looper handler, and each layer's view is guarded by its own lock.
 */
package com.norvivex.blackscreenoflife;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Blacks out the screen while the proximity sensor is covered. Every sensor change, warning or
 * cancel takes a new token, so runnables posted with an older token do nothing.
 */
public class ScreenOffService extends Service implements SensorEventListener {
    /** Delay between the sensor being covered and the black layer. */
    static final long BLACK_SCREEN_DELAY_MILLIS = 500;
    /** Interval at which the warning repeats until something changes the token. */
    static final long WARNING_INTERVAL_MILLIS = 10000;

    final Object tokenLock = new Object();
    /**
     * Guarded by tokenLock and changed only through nextToken.
     */
    int currentToken;
    volatile boolean needsAd;
    /**
     * Start of the current black-screen period in System.currentTimeMillis terms, or 0 when no
     * period is being counted.
     */
    long screenOffTimeMillis;

    final Object blackLayerLock = new Object();
    LinearLayout blackLayout;
    PowerManager.WakeLock wakeLock;
    MusicWatchThread musicWatchThread;
    AudioManager audioManager;

    final Object overlayLock = new Object();
    View overlayView;
    Typeface typeface;

    SensorManager sensorManager;
    Sensor sensor;
    /**
     * All posted work goes through this one handler, so cancelPendingCallbacks can clear it with a
     * single call.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    private ScreenStateReceiver screenStateReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // While this wake lock is held, the system turns the screen off when the proximity sensor
        // reads near; endBlackScreen releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "BSoL:proximity");
        typeface = Typeface.createFromAsset(getAssets(), BSoLApplication.FONT_PATH);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        screenStateReceiver = new ScreenStateReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStateReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after killing it, so the listeners
        // are registered again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The listeners are removed first, so no new sensor event can post work after
        // endBlackScreen has cleared it.
        sensorManager.unregisterListener(this);
        unregisterReceiver(screenStateReceiver);
        endBlackScreen();
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Many proximity sensors report only 0 or their maximum range; with a range of 5, a
        // reading of 0 counts as near and a reading of 5 as far.
        boolean near = event.values[0] < sensor.getMaximumRange();
        // Every change takes a new token, so a black layer still waiting out its delay from an
        // earlier near reading never appears after a far one.
        int token = nextToken();
        if (near) {
            // Decided anew on each near reading, so a flag cleared or premium bought since the
            // last reading takes effect at once.
            needsAd = AppUtils.isAppFlagSet(this) && !AppUtils.isPremium(this);
            if (needsAd)
                handler.post(new OverlayAddRunnable(this, token));
            else
                handler.postDelayed(new BlackScreenRunnable(this, token), BLACK_SCREEN_DELAY_MILLIS);
        } else {
            endBlackScreen();
            // The black-screen period that ended counts towards the ad gate.
            if (screenOffTimeMillis > 0) {
                // For example, a period that started 90000 ms before this reading adds 90000 ms to
                // the stored total.
                AppUtils.addScreenOffTime(this, System.currentTimeMillis() - screenOffTimeMillis);
                screenOffTimeMillis = 0;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Cancels what is pending and removes both layers, the wake lock and the music watch. */
    private void endBlackScreen() {
        // Cancelling first stops queued runnables from adding a layer back after it has been
        // removed.
        cancelPendingCallbacks();
        removeBlackLayout();
        removeOverlay();
        if (wakeLock.isHeld())
            wakeLock.release();
        // The watch state is reset before the thread is interrupted, and the field is then nulled
        // so later resets skip it.
        resetMusicWatch();
        if (musicWatchThread != null) {
            musicWatchThread.interrupt();
            musicWatchThread = null;
        }
    }

    void removeBlackLayout() {
        synchronized (blackLayerLock) {
            // Nulling the field after removal makes a second call, such as from onDestroy after a
            // far reading, do nothing.
            if (blackLayout != null) {
                ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(blackLayout);
                blackLayout = null;
            }
        }
    }

    void removeOverlay() {
        synchronized (overlayLock) {
            if (overlayView != null) {
                ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlayView);
                overlayView = null;
            }
        }
    }

    void resetMusicWatch() {
        MusicWatchThread thread = musicWatchThread;
        if (thread != null) {
            thread.musicWasActive = false;
            thread.silenceStartMillis = -1;
        }
    }

    /**
     * Plays the warning sound when it is allowed, then posts the next warning, which shows unless
     * the token changes first.
     */
    void showWarning() {
        if (AppUtils.isWarningAllowed(this)) {
            AudioFocusListener focusListener = new AudioFocusListener(this);
            // Requests transient focus on the notification stream; if no player can be created,
            // the focus is abandoned at once so it is not left held.
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            MediaPlayer player = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (player != null) {
                player.setOnCompletionListener(new PlayerCompletionListener(this, focusListener));
                player.start();
            } else {
                audioManager.abandonAudioFocus(focusListener);
            }
        }
        // Posted whether or not sound is allowed, with a fresh token that also makes any older
        // pending check stale.
        handler.postDelayed(new ScreenOffCheckRunnable(this, nextToken()), WARNING_INTERVAL_MILLIS);
    }

    /** The watch-ad overlay's button opens the main screen's ad flow and removes the overlay. */
    void bindWatchAdButton() {
        // Requires overlayView to be set already; otherwise findViewById is called on null.
        overlayView.findViewById(R.id.buttonWatchAd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScreenOffService.this, MainActivity.class);
                // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(getString(R.string.intentWatchAd), true);
                startActivity(intent);
                removeOverlay();
            }
        });
    }

    void cancelPendingCallbacks() {
        // A null token removes every callback and message on this handler, and the new token also
        // makes any runnable still holding an older one do nothing.
        handler.removeCallbacksAndMessages(null);
        nextToken();
    }

    private int nextToken() {
        synchronized (tokenLock) {
            return ++currentToken;
        }
    }
}
