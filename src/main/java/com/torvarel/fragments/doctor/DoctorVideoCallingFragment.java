/*
 * Runs the doctor's side of an OpenTok video or audio call with the patient of an appointment
 * taken from the fragment arguments. Each onCreateView connects a session with the appointment's
 * Tokbox credentials, builds a muted publisher, loops a ringtone and posts a start-call request to
 * the server. When the patient's stream arrives, the screen flips from the dialing layout to the
 * in-call layout, the microphone is unmuted and a call timer starts. Buttons switch speaker,
 * microphone, local video and camera, and end the call; a local "drop_call" broadcast or the
 * patient's stream dropping also leaves the screen. onStop sends an end-call request if the call
 * was answered and not ended by the in-call button, then tears down the session, publisher,
 * subscriber, ringtone and timer.
 */
package com.torvarel.fragments.doctor;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.doctor.DoctorHomeActivity;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.model.AppointmentRequestD;
import com.torvarel.model.Doctor;
import com.torvarel.model.LoginDetails;
import com.torvarel.utils.Helper;
import com.opentok.android.AudioDeviceManager;
import com.opentok.android.BaseAudioDevice;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * {@link DoctorVideoCallingFragment} is the Doctor Video and Audio Calling Screen.
 */
public class DoctorVideoCallingFragment extends DoctorBaseFragment implements
        Session.SessionListener,
        PublisherKit.PublisherListener,
        SubscriberKit.SubscriberListener,
        SubscriberKit.VideoListener,
        View.OnClickListener,
        Session.ConnectionListener {

    // TAG(class name) for logging information.
    public static String TAG = DoctorVideoCallingFragment.class.getSimpleName();

    private Session sessionR;

    private Toolbar toolbar;
    private Helper helper;

    private FrameLayout flInitiateCall;
    private FrameLayout flHookUpCall;
    private FrameLayout flPublisherViewContainer;
    private FrameLayout flSubscriberViewContainer;
    private FrameLayout flAudioCall;

    private RippleBackground rbInitiateCall;

    private TextView tvCallTo;
    private TextView tvCallToHeader;
    private TextView tvTimer;

    private Button btnEndCall;
    private Button btnSpeaker;
    private Button btnMic;
    private Button btnVideo;
    private Button btnEndCallAfterHookUp;

    private ImageButton ibSwitchCamera;

    /**
     * The session, publisher and subscriber are created anew on each onCreateView and are
     * destroyed and set to null in killSession. The subscriber stays null until the first patient
     * stream arrives, and later streams are ignored while it is set.
     */
    private Session session;
    private Publisher publisher;
    private Subscriber subscriber;

    private MediaPlayer mediaPlayer;

    /**
     * "1" selects a video call and "2" an audio-only call. Any other value leaves the containers
     * as the inflated layout had them and leaves the video flags unchanged.
     */
    private String callType;

    /**
     * Copied from the appointment by onSessionConnectionDataReady and read by initializeSession to
     * build and connect the session.
     */
    private String apiKey;
    private String sessionId;
    private String token;

    private AppointmentRequestD appointmentRequestD;

    /**
     * Becomes true in callingView(false), once the patient's stream is subscribed. It decides
     * whether the reject receiver shows its toast, whether onStop sends an end-call request, and
     * whether killSession stops the ringtone or the timer.
     */
    private boolean isSubscriberConnected;
    private boolean isMicOn;
    private boolean isSpeakerOn, isPublisherVideoOn, isSubscriberVideoOn;
    /**
     * Set only by the in-call end button. When true, onStop sends no second end-call request, and
     * endCall goes on to open the pharmacy screen.
     */
    private boolean isBtnEndCallAfterHookUpClicked;

    /**
     * Posts the timer runnable on the looper of the thread that created the fragment, which is the
     * main thread for fragments.
     */
    private Handler myHandler = new Handler();
    /**
     * startTime is the uptime when the patient answered and timeInMillies is the time since then.
     * timeSwap holds totals folded in by earlier killSession runs, and finalTime is their sum as
     * shown on screen.
     */
    private long startTime = 0L;
    long timeInMillies = 0L;
    long timeSwap = 0L;
    long finalTime = 0L;


    /**
     * Redraws the elapsed time as minutes:seconds and reposts itself with no delay, so it runs
     * again on each pass of the handler queue until killSession removes it. For example, timeSwap
     * 0 and 125000 ms since startTime give 125 seconds, that is 2 minutes and 5 seconds, shown as
     * "2:05". Minutes are never folded into hours.
     */
    private Runnable updateTimerMethod = new Runnable() {
        @Override
        public void run() {

            timeInMillies = SystemClock.uptimeMillis() - startTime;
            finalTime = timeSwap + timeInMillies;

            int seconds = (int) (finalTime / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;

            tvTimer.setText(minutes + ":" + String.format("%02d", seconds));
            myHandler.postDelayed(this, 0);

        }
    };

    /**
     * Handles the local "drop_call" broadcast registered in onStart. If the patient had not
     * answered yet, it reports a rejection. In either case it pops the back stack, and the
     * fragment stopping then leads to onStop tearing the call down.
     */
    private BroadcastReceiver rejectCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Once the call is connected, no toast is shown here; the screen is simply left.
            if ( ! isSubscriberConnected )
                helper.showToast("Call is rejected by " + appointmentRequestD.getPatientName());
            getActivity().getSupportFragmentManager().popBackStack();
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     * newInstance adds no arguments, so the appointment and the call type come from arguments the
     * caller sets.
     */
    public DoctorVideoCallingFragment() {
    }

    public static DoctorVideoCallingFragment newInstance() {
        return new DoctorVideoCallingFragment();
    }

    /**
     * Reads the parcelable under "appointment_request_d" and the "callType" string. Without
     * arguments, both stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( getArguments() != null ) {
            this.appointmentRequestD = getArguments().getParcelable("appointment_request_d");
            this.callType = getArguments().getString("callType");
        }
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.DOCTOR_VIDEO_CALLING_FRAGMENT;
    }

    /**
     * Runs on every view creation, so each return to this fragment resets the call flags and
     * starts a new session, publisher, ringtone and start-call request. The flags must be set
     * before onSessionConnectionDataReady, because initializePublisher reads isMicOn (false here,
     * so the doctor is muted while ringing) and isPublisherVideoOn.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState ) {

        // root is kept across view recreation, so views and the toolbar are set up only once.
        // The "drop_call" receiver is registered in onStart and unregistered in onStop.
        if ( root == null ) {
            // keeps screen turned on
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            root = (ViewGroup) inflater.inflate(R.layout.fragment_doctor_video_calling, container, false);
            initInstances();
        }

        if ( appointmentRequestD != null ) {

            // For a patient named "Ann", the dialing text reads "Calling Ann..." and the in-call
            // header reads "Ann".
            String strCallTo = "Calling " + appointmentRequestD.getPatientName() + "...";
            tvCallTo.setText(strCallTo);
            tvCallToHeader.setText(appointmentRequestD.getPatientName());

            // Video call: both video containers and the camera switch are shown, and both the
            // local and remote video flags start on.
            if ( callType != null && callType.equals("1") ) {
                flPublisherViewContainer.setVisibility(View.VISIBLE);
                flSubscriberViewContainer.setVisibility(View.VISIBLE);
                flAudioCall.setVisibility(View.GONE);
                ibSwitchCamera.setVisibility(View.VISIBLE);
                btnVideo.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_av_videocam_30_dp), null, null);
                isPublisherVideoOn = true;
                isSubscriberVideoOn = true;
            } else if ( callType != null && callType.equals("2") ) {
                flPublisherViewContainer.setVisibility(View.GONE);
                flSubscriberViewContainer.setVisibility(View.GONE);
                flAudioCall.setVisibility(View.VISIBLE);
                ibSwitchCamera.setVisibility(View.GONE);
                btnVideo.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_av_videocam_off_30_dp), null, null);
                isPublisherVideoOn = false;
                isSubscriberVideoOn = false;
            }

        }

        isMicOn = false;
        isSpeakerOn = true;
        isSubscriberConnected = false;
        isBtnEndCallAfterHookUpClicked = false;

        // The views from initInstances must already exist, because initializePublisher adds the
        // preview to its container.
        onSessionConnectionDataReady(appointmentRequestD.getTokboxApiKey(), appointmentRequestD.getTokboxSessionId(),
                appointmentRequestD.getTokboxToken());

        // The dialing layout and ringtone start before the start-call request is sent.
        callingView(true);
        startCall();

        return root;
    }

    /**
     * Looks up the views and makes this fragment's toolbar the activity's action bar, with an up
     * arrow in place of the drawer indicator and an empty title. The ripple animation starts at
     * once. This runs only once per retained root.
     */
    private void initInstances() {

        helper = new Helper(getActivity());

        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((DoctorHomeActivity) getActivity()).setSupportActionBar(toolbar);
        DoctorHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled (true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((DoctorHomeActivity) getActivity()).getSupportActionBar().setTitle("");

        flInitiateCall = (FrameLayout) root.findViewById(R.id.fl_initiate_call);
        flHookUpCall = (FrameLayout) root.findViewById(R.id.fl_hook_up_call);
        flPublisherViewContainer = (FrameLayout) root.findViewById(R.id.fl_publisher_container);
        flSubscriberViewContainer = (FrameLayout) root.findViewById(R.id.fl_subscriber_container);
        flAudioCall = (FrameLayout) root.findViewById(R.id.fl_audio_call);

        rbInitiateCall = (RippleBackground) root.findViewById(R.id.rb_initiate_call);
        rbInitiateCall.startRippleAnimation();

        tvCallTo = (TextView) root.findViewById(R.id.tv_call_to);
        tvCallToHeader = (TextView) root.findViewById(R.id.tv_call_to_header);
        tvTimer = (TextView) root.findViewById(R.id.tv_timer);

        btnEndCall = (Button) root.findViewById(R.id.btn_end_call);
        btnSpeaker = (Button) root.findViewById(R.id.btn_speaker);
        btnMic = (Button) root.findViewById(R.id.btn_mic);
        btnVideo = (Button) root.findViewById(R.id.btn_video);
        btnEndCallAfterHookUp = (Button) root.findViewById(R.id.btn_end_call_after_hook_up);

        ibSwitchCamera = (ImageButton) root.findViewById(R.id.ib_switch_camera);

    }

    /**
     * Listeners are attached here, after onCreateView has filled the view fields. All six buttons
     * are routed to this fragment's onClick.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        btnEndCall.setOnClickListener(this);
        btnSpeaker.setOnClickListener(this);
        btnMic.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
        btnEndCallAfterHookUp.setOnClickListener(this);
        ibSwitchCamera.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_doctor_video_calling, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The up arrow leaves the screen by popping the back stack, like the dialing end button. Other
     * items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal;

        int itemId = item.getItemId();
        switch (itemId) {

            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                retVal = true;
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The receiver is registered only between onStart and onStop, so a "drop_call" broadcast
        // sent while the screen is stopped is not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(rejectCallReceiver,
                new IntentFilter("drop_call"));
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(rejectCallReceiver);

        // if subscriber is connected means call has been started
        // then in case if activity is stopped by "Home Button", "Recent Button" Or "Lock Button"
        // then call should be dropped
        if ( isSubscriberConnected && ! isBtnEndCallAfterHookUpClicked ) {
            endCall();
        }

        // Runs on every stop, answered or not, so the session, publisher, ringtone and timer are
        // released whenever the screen stops.
        killSession();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Ends an answered call. The flag is set first so that endCall opens the pharmacy
            // screen and onStop skips a second end-call request.
            case R.id.btn_end_call_after_hook_up:
                isBtnEndCallAfterHookUpClicked = true;
                endCall();
                break;

            // Switches OpenTok audio output between the earpiece (Handset) and the loudspeaker
            // (SpeakerPhone), with the icon matching the new state.
            case R.id.btn_speaker:
                if ( isSpeakerOn ) {
                    btnSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_av_volume_off_30_dp), null, null);
                    isSpeakerOn = false;

                    AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.Handset);
                } else {
                    btnSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_av_volume_on_30_dp), null, null);
                    isSpeakerOn = true;

                    AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
                }
                break;

            // Mutes or unmutes the published audio. When no publisher exists, only the flag and
            // the icon change.
            case R.id.btn_mic:
                if ( isMicOn ) {
                    btnMic.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_av_mic_off_30_dp), null, null);
                    isMicOn = false;

                    if ( publisher != null )
                        publisher.setPublishAudio(isMicOn);

                } else {
                    btnMic.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_av_mic_30_dp), null, null);
                    isMicOn = true;

                    if ( publisher != null )
                        publisher.setPublishAudio(isMicOn);

                    // make sure camera and microphone permissions are granted
                    requestCameraAndMicPermissions();

                }
                break;

            // Switches local video. The flag and icon change even when no publisher exists.
            case R.id.btn_video:
                if ( isPublisherVideoOn ) {
                    btnVideo.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_av_videocam_off_30_dp), null, null);
                    isPublisherVideoOn = false;

                    if ( publisher != null )
                        publisher.setPublishVideo(isPublisherVideoOn);

                    // Turning local video off removes the preview. If remote video is on and the
                    // patient has answered, its view is reattached to its container.
                    flPublisherViewContainer.removeAllViews();
                    flPublisherViewContainer.setVisibility(View.GONE);

                    if ( isSubscriberVideoOn && subscriber != null ) {

                        flSubscriberViewContainer.removeAllViews();
                        flSubscriberViewContainer.addView(subscriber.getView());
                    }

                } else {
                    btnVideo.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_av_videocam_30_dp), null, null);
                    isPublisherVideoOn = true;

                    // Turning video back on replaces whatever was in the preview container with
                    // the publisher's view, scaled to fill it. The container is shown even when
                    // there is no publisher.
                    if ( publisher != null ) {
                        publisher.setPublishVideo(isPublisherVideoOn);
                        flPublisherViewContainer.removeAllViews();
                        publisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
                        flPublisherViewContainer.addView(publisher.getView());
                    }

                    flPublisherViewContainer.setVisibility(View.VISIBLE);

                    // make sure camera and microphone permissions are granted
                    requestCameraAndMicPermissions();
                }
                break;

            // Moves to the device's next camera, and does nothing when there is no publisher.
            case R.id.ib_switch_camera:
                if ( publisher != null )
                    publisher.cycleCamera();
                break;

            // End button of the dialing layout. Leaving the screen triggers onStop; with
            // isSubscriberConnected still false, onStop skips the end-call request and only tears
            // down the session and ringtone.
            case R.id.btn_end_call:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Log.i(TAG, "Publisher Stream Created");
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        Log.i(TAG, "Publisher Stream Destroyed");
    }

    /**
     * Publisher, session and subscriber errors are only logged; the call goes on or ends through
     * the other callbacks.
     */
    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        logOpenTokError(opentokError);
    }

    /**
     * Attaches the connection listener and publishes on the session field, which is the session
     * connected in initializeSession. Publishing happens only if a publisher exists. Output is set
     * to the speakerphone, matching the initial value of isSpeakerOn.
     */
    @Override
    public void onConnected(Session session) {
        Log.i(TAG, "Session Connected");
        sessionR = session;
        session.setConnectionListener(this);

        if ( publisher != null )
            this.session.publish(publisher);

        AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);

    }

    @Override
    public void onDisconnected(Session session) {
        Log.i(TAG, "Session Disconnected");
    }

    /**
     * Subscribes only to the first remote stream, and does nothing once the fragment is detached.
     * Subscribing runs callingView(false), which flips the screen and starts the timer. It then
     * sends a signal with a null type and data "resetTimer" to that stream's connection only.
     */
    @Override
    public void onStreamReceived(Session session, Stream stream) {

        Log.i(TAG, "Stream Received");

        if ( subscriber == null && stream != null && getActivity() != null ) {

            subscriber = new Subscriber(getActivity(), stream);
            subscriber.setSubscriberListener(this);
            subscriber.setVideoListener(this);
            subscriber.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
            session.subscribe(subscriber);

            flSubscriberViewContainer.addView(subscriber.getView());

            callingView(false);

            session.sendSignal(null, "resetTimer", stream.getConnection());
        }
    }

    /**
     * Clears the subscriber field and its view, so a later stream could be subscribed again.
     */
    @Override
    public void onStreamDropped(Session session, Stream stream) {

        Log.i(TAG, "Stream Dropped");

        if ( subscriber != null ) {
            subscriber = null;
            flSubscriberViewContainer.removeAllViews();
        }

        // While attached, it reports the drop and asks the interaction listener to open the
        // send-to-pharmacy screen for this appointment, with no further data.
        if ( getActivity() != null ) {
            helper.showToast("Call is dropped by " + appointmentRequestD.getPatientName());
            interactionListener.launchDoctorSendToPharmacyFragment(appointmentRequestD, null, null);
        }
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        logOpenTokError(opentokError);
    }

    @Override
    public void onConnected(SubscriberKit subscriberKit) {
        Log.i(TAG, "Subscriber Connected");
    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        Log.i(TAG, "Subscriber Disconnected");
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        logOpenTokError(opentokError);
    }

    @Override
    public void onVideoDataReceived(SubscriberKit subscriberKit) {

    }

    /**
     * Remote video stopped: the audio layout takes the place of the emptied remote container, and
     * the camera switch button is hidden along with it.
     */
    @Override
    public void onVideoDisabled(SubscriberKit subscriberKit, String s) {
        flSubscriberViewContainer.setVisibility(View.GONE);
        flAudioCall.setVisibility(View.VISIBLE);
        flSubscriberViewContainer.removeAllViews();

        isSubscriberVideoOn = false;
        ibSwitchCamera.setVisibility(View.GONE);
    }

    /**
     * Remote video resumed: the subscriber's view is re-added to its emptied container, the audio
     * layout hides and the camera switch reappears.
     */
    @Override
    public void onVideoEnabled(SubscriberKit subscriberKit, String s) {
        flSubscriberViewContainer.setVisibility(View.VISIBLE);
        flAudioCall.setVisibility(View.GONE);
        flSubscriberViewContainer.removeAllViews();
        flSubscriberViewContainer.addView(subscriber.getView());

        isSubscriberVideoOn = true;
        ibSwitchCamera.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVideoDisableWarning(SubscriberKit subscriberKit) {

    }

    @Override
    public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {

    }

    @Override
    public void onConnectionCreated(Session session, Connection connection) {

    }

    @Override
    public void onConnectionDestroyed(Session session, Connection connection) {

    }

    /**
     * Logs only the names of the error's domain and code.
     */
    private void logOpenTokError(OpentokError opentokError) {
        Log.e(TAG, "Error Domain: " + opentokError.getErrorDomain().name());
        Log.e(TAG, "Error Code: " + opentokError.getErrorCode().name());
    }

    /**
     * With true, it shows the dialing layouts and starts the ringtone. With false, it runs once
     * the patient answers: it flips the dialing layout out and the in-call layout in, disables the
     * dialing end button, stops and releases the ringtone, marks the call connected, unmutes the
     * publisher and starts the timer from now.
     */
    private void callingView(boolean blnCalling) {

        if ( blnCalling ) {

            flInitiateCall.setVisibility(View.VISIBLE);
            flHookUpCall.setVisibility(View.VISIBLE);

            playDialerTone();

        } else {

            AnimatorSet setRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.flip_right_out);
            AnimatorSet setLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.flip_left_in);

            setRightOut.setTarget(flInitiateCall);
            setLeftIn.setTarget(flHookUpCall);

            setRightOut.start();
            setLeftIn.start();

            // After the call is answered, only the in-call end button can end it.
            btnEndCall.setClickable(false);
            btnEndCall.setEnabled(false);

            // The player is released but its field is not cleared. killSession does not touch it
            // again, because isSubscriberConnected is true from the next step on.
            if ( mediaPlayer != null ) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }

            isSubscriberConnected = true;
            isMicOn = true;

            if ( publisher != null )
                publisher.setPublishAudio(isMicOn);

            // timeSwap is not reset here, so a total kept by an earlier killSession is added to
            // this run's display.
            startTime = SystemClock.uptimeMillis();
            myHandler.postDelayed(updateTimerMethod, 0);

        }

    }

    /**
     * Turns the system speakerphone on and loops the bundled ringtone. The player is kept in
     * mediaPlayer so that callingView(false) or killSession can stop and release it.
     */
    private void playDialerTone() {

        AudioManager audioManager;
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);

        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.regular_ringtone);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    /**
     * Stores the credentials, then starts connecting and builds the publisher. Connecting
     * completes later through onConnected, which is where the publisher is published.
     */
    public void onSessionConnectionDataReady(String apiKey, String sessionId, String token) {
        this.apiKey = apiKey;
        this.sessionId = sessionId;
        this.token = token;

        initializeSession();
        initializePublisher();
    }

    private void initializeSession() {
        session = new Session(getActivity(), apiKey, sessionId);
        session.setSessionListener(this);
        session.connect(token);
    }

    /**
     * Names the stream by user type and ID, for example "doctor_" followed by the doctor's ID; any
     * other user type leaves the name unset. A video call adds the filled preview to its
     * container, while an audio call publishes no video. Audio follows isMicOn, which onCreateView
     * has just set to false.
     */
    private void initializePublisher() {
        publisher = new Publisher(getActivity());
        publisher.setPublisherListener(this);

        LoginDetails loginDetails = LoginManager.getInstance(getActivity()).getLoginDetails();
        if ( loginDetails.getUserType().equals("Doctor") ) {
            publisher.setName("doctor_" + LoginManager.getInstance(getActivity()).getLoginDetails().getDoctor().getDoctorID());
        } else if ( loginDetails.getUserType().equals("Patient") ) {
            publisher.setName("patient_" + LoginManager.getInstance(getActivity()).getLoginDetails().getPatient().getPatientID());

        }

        if ( callType != null && callType.equals("1") ) {

            publisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
            flPublisherViewContainer.addView(publisher.getView());
            publisher.setPublishVideo(isPublisherVideoOn);
        } else if ( callType != null && callType.equals("2") ) {

            publisher.setPublishVideo(isPublisherVideoOn);
        }

        if ( publisher != null )
            publisher.setPublishAudio(isMicOn);
    }

    /**
     * Tells the server that a call is starting, but only when a doctor is logged in and an
     * appointment is set. Otherwise, or when the doctor has no ID, a Snackbar shows a generic
     * error. The body carries the patient and doctor IDs, the doctor name, the three Tokbox
     * values, the device ID from Configurations, the appointment ID and callType.
     */
    private void startCall() {

        try {

            if ( LoginManager.getInstance(getActivity()).isUserLoggedIn() &&
                    LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Doctor") &&
                    appointmentRequestD != null ) {

                // get currently logged-in user
                Doctor currDoctor = LoginManager.getInstance(getActivity()).getLoginDetails().getDoctor();

                if ( currDoctor != null && currDoctor.getDoctorID() != null ) {

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("PatientID", appointmentRequestD.getPatientid());
                    jsonObject.addProperty("DoctorID", currDoctor.getDoctorID());
                    jsonObject.addProperty("DoctorName", appointmentRequestD.getDoctorName() );
                    jsonObject.addProperty("tokboxApiKey", appointmentRequestD.getTokboxApiKey() );
                    jsonObject.addProperty("tokboxSession", appointmentRequestD.getTokboxSessionId() );
                    jsonObject.addProperty("tokboxToken", appointmentRequestD.getTokboxToken() );
                    jsonObject.addProperty("DeviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId() );
                    jsonObject.addProperty("AppointmentID", appointmentRequestD.getAppointmentId() );
                    jsonObject.addProperty("callType", callType);

                    Call<JsonObject> call = RestClient.getDoctorBaseApiServiceInstance().doctorStartCall(jsonObject);
                    call.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                            // A reply may arrive after the fragment is detached. Returning early
                            // avoids getString, which needs an attached fragment. The body of a
                            // successful reply is not read.
                            if ( getActivity() == null )
                                return;

                            if ( response == null || ! response.isSuccessful() ) {
                                helper.showToast(getString(R.string.something_went_wrong));
                            }

                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            if ( getActivity() == null )
                                return;
                            Log.d(TAG, "onFailure: " + t.getMessage().toString());
                            helper.showToast(getString(R.string.something_went_wrong));
                        }
                    });
                } else {
                    Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Exceptions while building or sending the request are only logged.
            Log.d(TAG, "Error: " + e.getMessage().toString());
        }
    }

    /**
     * Tells the server the call ended, sending only the patient and doctor IDs, under the same
     * login and appointment checks as startCall. It does not wait for the reply. When the in-call
     * end button started it, the pharmacy screen opens right after the request is queued; when
     * onStop started it, nothing more happens here.
     */
    private void endCall() {

        try {

            if ( LoginManager.getInstance(getActivity()).isUserLoggedIn() &&
                    LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Doctor") &&
                    appointmentRequestD != null ) {

                // get currently logged-in user
                Doctor currDoctor = LoginManager.getInstance(getActivity()).getLoginDetails().getDoctor();

                if ( currDoctor != null && currDoctor.getDoctorID() != null ) {

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("PatientID", appointmentRequestD.getPatientid());
                    jsonObject.addProperty("DoctorID", currDoctor.getDoctorID());

                    Call<JsonObject> call = RestClient.getDoctorBaseApiServiceInstance().doctorEndCall(jsonObject);
                    call.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                            // Shows the error toast only while the fragment is attached and the
                            // reply is missing or unsuccessful.
                            if ( ( response == null || ! response.isSuccessful() || getActivity() == null ) && getActivity() != null ) {
                                helper.showToast(getString(R.string.something_went_wrong));
                            }

                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {

                            if ( getActivity() != null ) {
                                Log.d(TAG, "onFailure: " + t.getMessage().toString());
                                helper.showToast(getString(R.string.something_went_wrong));
                            }
                        }
                    });

                    if ( isBtnEndCallAfterHookUpClicked )
                        interactionListener.launchDoctorSendToPharmacyFragment(appointmentRequestD, null, null);
                } else {
                    Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.d(TAG, "Error: " + e.getMessage().toString());
        }

    }

    /**
     * From Android 6.0 on, camera and microphone are checked separately. A missing permission
     * whose rationale flag is false, as before the first request, is requested directly; both can
     * go in one request with code 12. Below Android 6.0 nothing is done, since permissions are
     * granted at install there.
     */
    private void requestCameraAndMicPermissions() {

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {

            boolean blnShouldRequest = true;

            String cameraPermission = Manifest.permission.CAMERA;
            String recordAudioPermission = Manifest.permission.RECORD_AUDIO;
            int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(), cameraPermission);
            int hasMicrophonePermission = ContextCompat.checkSelfPermission(getActivity(), recordAudioPermission);
            List<String> permissions = new ArrayList<>();

            // check camera permission
            if ( hasCameraPermission != PackageManager.PERMISSION_GRANTED ) {
                if ( ! ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA) ) {
                    permissions.add(cameraPermission);
                }
            }

            // check microphone permission
            if ( hasMicrophonePermission != PackageManager.PERMISSION_GRANTED ) {
                if ( ! ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO) ) {
                    permissions.add(recordAudioPermission);
                }
            }

            // If nothing was requested directly, a missing permission whose rationale flag is true
            // gets a Snackbar whose Ok asks for just that permission. Camera is checked first, so
            // at most one Snackbar shows. For example, with the camera refused once and the
            // microphone never asked, only the microphone is requested now, and the camera
            // Snackbar can appear when the result triggers the next check.
            if ( ! permissions.isEmpty() ) {

                String[] params = permissions.toArray(new String[permissions.size()]);
                final int REQUEST_CODE_ACCESS_PERMISSION = 12;
                requestPermissions(params, REQUEST_CODE_ACCESS_PERMISSION);
            } else if ( hasCameraPermission != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA) ) {

                Snackbar.make(toolbar, "For video calling, Please enable camera permission.", Snackbar.LENGTH_LONG)
                        .setAction("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, 12);
                            }
                        }).show();
            } else if ( hasMicrophonePermission != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO) ) {

                if ( blnShouldRequest ) {

                    Snackbar.make(toolbar, "For calling, Please enable microphone permission.", Snackbar.LENGTH_LONG)
                            .setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 12);
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * Every result for code 12 reruns the check, so after one permission is settled, the next
     * missing one is requested or explained. Results with other codes are ignored here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 12:
                requestCameraAndMicPermissions();
                break;

            default:
                break;
        }
    }

    /**
     * Disconnects the session, then destroys the subscriber and publisher and clears their fields.
     * If the call was never answered, it stops the ringtone; if it was answered, it folds the
     * elapsed time into timeSwap and stops the timer. Exceptions are swallowed so that they do not
     * escape onStop.
     */
    private void killSession() {

        try {

            if ( session != null )
                session.disconnect();

            if ( subscriber != null ) {
                subscriber.destroy();
                subscriber = null;
            }

            if ( publisher != null ) {
                publisher.destroy();
                publisher = null;
            }

            if ( ! isSubscriberConnected && mediaPlayer != null ) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }

            if ( isSubscriberConnected ) {

                if ( myHandler != null ) {
                    // For example, a 90000 ms call adds 90000 to timeSwap, so a later run of the
                    // timer starts its display at "1:30".
                    timeSwap += timeInMillies;
                    myHandler.removeCallbacks(updateTimerMethod);
                }
            }
        }catch (Exception ex){

        }
    }
}
