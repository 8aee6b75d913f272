/*
 * Shows an incoming audio or video call from a doctor to the logged-in patient. While it rings and
 * vibrates, an OpenTok session connects in the background using credentials from the fragment
 * arguments. Camera and microphone permissions are settled first; only when nothing is left to ask
 * does requestCameraAndMicPermissions create the session and the local publisher. Accepting
 * publishes the local stream, and then either that path or onConnected, depending on which comes
 * last, flips to the in-call view, stops the ring and resets unread notification counts. Boolean
 * flags carry this ordering between the click handler, the SDK callbacks and the REST callbacks
 * that report accept or reject to the server, and onStop tears the session down.
 */
package com.torvarel.fragments.patient;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.api.RestClient;
import com.torvarel.managers.app.Configurations;
import com.torvarel.managers.app.LoginManager;
import com.torvarel.managers.patient.NotificationUnReadCountManager;
import com.torvarel.model.LoginDetails;
import com.torvarel.model.Patient;
import com.torvarel.model.UnReadCount;
import com.torvarel.utils.Helper;
import com.opentok.android.AudioDeviceManager;
import com.opentok.android.BaseAudioDevice;
import com.opentok.android.BaseVideoRenderer;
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
 * The fragment is its own listener for the session, publisher, subscriber, subscriber video and
 * button clicks, so every callback below reads and writes the same fields.
 */
public class PatientVideoCallingFragment extends PatientBaseFragment implements Session.SessionListener,
        PublisherKit.PublisherListener, SubscriberKit.SubscriberListener, SubscriberKit.VideoListener,
        View.OnClickListener {
    public static String TAG = PatientVideoCallingFragment.class.getSimpleName();
    /**
     * Static, so one value is shared by every instance of this fragment. It is cleared in
     * onCreateView and set by rejectCall after a tapped reject. While it is true, onStreamDropped
     * skips its toast, and a subscriber disconnect calls rejectCall instead of leaving.
     */
    public static boolean isBackPressed;
    private Helper helper;
    private Toolbar toolbar;
    private LinearLayout llMain;
    /**
     * The incoming and hook-up frames are flipped by callingView. The publisher and subscriber
     * frames hold the SDK video views, and the audio frame replaces them when there is no remote
     * video.
     */
    private FrameLayout flIncomingCall, flHookUpCall, flPublisherViewContainer, flSubscriberViewContainer, flAudioCall;
    private RippleBackground rbIncomingCall;
    private TextView tvCallFrom, tvCallFromHeader;
    private Button btnAcceptCall, btnRejectCall, btnSpeaker, btnMic, btnVideo;
    private Bundle bundle;
    private ImageButton ibSwitchCamera;
    /**
     * Filled by onSessionConnectionDataReady from the argument bundle just before the session is
     * built.
     */
    private String apiKey, sessionId, token;
    /**
     * session is the one this fragment creates, connects and disconnects. sessionR stays null
     * until onConnected hands over the connected session, so doPublish can publish at once only
     * after connection.
     */
    private Session session, sessionR;
    private Publisher publisher;
    private Subscriber subscriber;
    private Stream srStream;
    private NotificationUnReadCountManager notificationUnReadCountManager;
    /**
     * isSubscriberConnected turns true once callingView switches to the in-call view, and decides
     * whether killSession still has to stop the ring. isSubscriberStreamDropped stops the
     * subscriber's onDisconnected from repeating onStreamDropped's cleanup. isRejectCall marks a
     * tapped reject, so rejectCall leaves the screen.
     */
    private boolean isMicOn, isSpeakerOn, isPublishing, isSubscriberStreamDropped, isRejectCall, isSessionInitialize,
            isSessionConnected, isSubscriberConnected, isPublisherVideoOn, isSubscriberVideoOn;
    /**
     * Ring feedback started by playRingtone. It is stopped by callingView(false) when the call
     * connects, or by killSession if it never did.
     */
    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;

    public PatientVideoCallingFragment() {
        // Required empty public constructor
    }

    /**
     * The fragment is created without arguments. onCreateView starts a call only once a bundle
     * with DoctorName, DoctorID, callType and the three Tokbox keys has been set on it.
     */
    public static PatientVideoCallingFragment newInstance() {
        PatientVideoCallingFragment fragment = new PatientVideoCallingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public FragmentId getFragmentId() {
        return FragmentId.PATIENT_VIDEO_CALLING_FRAGMENT;
    }

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root survives view re-creation, so the layout is inflated, the screen kept on and the
        // views bound only the first time. The argument handling below runs again on every call.
        if (root == null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            root = (ViewGroup) inflater.inflate(R.layout.fragment_patient_video_calling, container, false);
            initInstances(); // Initialize the Instances
        }

        if (getArguments() != null) {
            bundle = getArguments();

            if (bundle != null) {
                String strName = "Incoming call from " + bundle.getString("DoctorName") + "...";
                tvCallFrom.setText(strName);
                tvCallFromHeader.setText(bundle.getString("DoctorName"));

                // callType "1" is a video call: both video frames and the switch-camera button are
                // shown, and both video flags are on. "2" is audio only: video views and the video
                // toggle are hidden. Any other value changes no views and leaves both video flags
                // as they were.
                if (bundle.getString("callType").equals("1")) {
                    flPublisherViewContainer.setVisibility(View.VISIBLE);
                    flSubscriberViewContainer.setVisibility(View.VISIBLE);
                    flAudioCall.setVisibility(View.GONE);
                    ibSwitchCamera.setVisibility(View.VISIBLE);
                    btnVideo.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_av_videocam_30_dp), null, null);
                    isPublisherVideoOn = true;
                    isSubscriberVideoOn = true;
                } else if (bundle.getString("callType").equals("2")) {
                    flPublisherViewContainer.setVisibility(View.GONE);
                    flSubscriberViewContainer.setVisibility(View.GONE);
                    flAudioCall.setVisibility(View.VISIBLE);
                    ibSwitchCamera.setVisibility(View.GONE);
                    btnVideo.setVisibility(View.GONE);
                    isPublisherVideoOn = false;
                    isSubscriberVideoOn = false;
                }

                // The call state is reset before asking for permissions. This order matters
                // because requestCameraAndMicPermissions reads isSessionInitialize to decide
                // whether to start the session, and it does so at once when every permission is
                // already granted.
                isMicOn = true;
                isSpeakerOn = true;
                isPublishing = false;
                isSubscriberStreamDropped = false;
                isBackPressed = false;
                isRejectCall = false;
                isSessionInitialize = false;
                isSessionConnected = false;
                requestCameraAndMicPermissions();
                // callingView(true) shows the incoming and hook-up frames and starts the looping
                // ringtone and repeating vibration.
                callingView(true);
            }
        }

        return root;
    }

    /**
     * Binds the layout views and puts the toolbar on the host activity, which the casts require to
     * be PatientHomeActivity. The ripple animation starts here, so the incoming screen pulses from
     * the first frame.
     */
    private void initInstances() {
        // Init 'Helper' for common functions
        helper = new Helper(getActivity());

        // Init 'Toolbar' for activity
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((PatientHomeActivity) getActivity()).setSupportActionBar(toolbar); // Setting the Support Action Bar

        // Enabling the Up / Back navigation
        PatientHomeActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((PatientHomeActivity) getActivity()).getSupportActionBar().setTitle("");

        llMain = (LinearLayout) root.findViewById(R.id.ll_main);
        flIncomingCall = (FrameLayout) root.findViewById(R.id.fl_incoming_call);
        flHookUpCall = (FrameLayout) root.findViewById(R.id.fl_hook_up_call);
        flPublisherViewContainer = (FrameLayout) root.findViewById(R.id.fl_publisher_container);
        flSubscriberViewContainer = (FrameLayout) root.findViewById(R.id.fl_subscriber_container);
        flAudioCall = (FrameLayout) root.findViewById(R.id.fl_audio_call);
        rbIncomingCall = (RippleBackground) root.findViewById(R.id.rb_incoming_call);
        rbIncomingCall.startRippleAnimation();
        tvCallFrom = (TextView) root.findViewById(R.id.tv_call_from);
        tvCallFromHeader = (TextView) root.findViewById(R.id.tv_call_from_header);
        btnAcceptCall = (Button) root.findViewById(R.id.btn_accept_call);
        btnRejectCall = (Button) root.findViewById(R.id.btn_reject_call);
        btnSpeaker = (Button) root.findViewById(R.id.btn_speaker);
        btnMic = (Button) root.findViewById(R.id.btn_mic);
        btnVideo = (Button) root.findViewById(R.id.btn_video);
        ibSwitchCamera = (ImageButton) root.findViewById(R.id.ib_switch_camera);
        // The manager is asked to refresh only when it holds no unread count yet. The instance
        // kept here is the one getPatientUnReadReset checks before storing a new count.
        notificationUnReadCountManager = NotificationUnReadCountManager.getInstance(getActivity());
        if (notificationUnReadCountManager.getUnReadCount() == null) {
            notificationUnReadCountManager.notificationUnReadChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables onCreateOptionsMenu. All six clickable views share the single onClick
        // dispatcher, which switches on the view id.
        setHasOptionsMenu(true);
        btnAcceptCall.setOnClickListener(this); // Setting the Listener on Button
        btnRejectCall.setOnClickListener(this); // Setting the Listener on Button
        btnSpeaker.setOnClickListener(this); // Setting the Listener on Button
        btnMic.setOnClickListener(this); // Setting the Listener on Button
        btnVideo.setOnClickListener(this);
        ibSwitchCamera.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_patient_video_calling, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean blnValue;

        int id = item.getItemId();

        switch (id) {
            // The Up arrow leaves the call screen by popping the back stack. That stops the
            // fragment, so onStop ends the call.
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                blnValue = true;
                break;

            default:
                blnValue = super.onOptionsItemSelected(item);
                break;
        }

        return blnValue;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen for any reason ends the call: the session is disconnected and the
        // publisher and subscriber are destroyed.
        killSession();
    }

    /**
     * OnClick listener on views
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Toggles audio output between the earpiece (Handset) and the loudspeaker. isSpeakerOn
            // starts true because onConnected routes output to SpeakerPhone.
            case R.id.btn_speaker:
                if (isSpeakerOn) {
                    btnSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_av_volume_off_30_dp), null, null);
                    isSpeakerOn = false;
                    AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.Handset);
                } else {
                    btnSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_av_volume_on_30_dp), null, null);
                    isSpeakerOn = true;
                    AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
                }
                break;

            case R.id.btn_mic:
                // Muting only changes what the publisher sends. With no publisher yet, only the
                // icon and the flag change.
                if (isMicOn) {
                    btnMic.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_av_mic_off_30_dp), null, null);
                    isMicOn = false;
                    if (publisher != null) {
                        publisher.setPublishAudio(isMicOn);
                    }
                } else {
                    btnMic.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_av_mic_30_dp), null, null);
                    isMicOn = true;
                    if (publisher != null) {
                        publisher.setPublishAudio(isMicOn);
                    }
                }
                break;

            case R.id.btn_video:
                // Turning own video off clears and hides the local preview. When remote video is
                // on, the subscriber view is detached and added again to its frame.
                if (isPublisherVideoOn) {
                    btnVideo.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_av_videocam_off_30_dp), null, null);
                    isPublisherVideoOn = false;
                    if (publisher != null) {
                        publisher.setPublishVideo(isPublisherVideoOn);
                    }
                    flPublisherViewContainer.removeAllViews();
                    flPublisherViewContainer.setVisibility(View.GONE);
                    if (isSubscriberVideoOn) {
                        flSubscriberViewContainer.removeAllViews();
                        flSubscriberViewContainer.addView(subscriber.getView());
                    }
                } else {
                    // Turning it back on re-attaches the publisher view with fill scaling. Without
                    // a publisher, only the icon, the flag and the frame visibility change.
                    btnVideo.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_av_videocam_30_dp), null, null);
                    isPublisherVideoOn = true;
                    if (publisher != null) {
                        publisher.setPublishVideo(isPublisherVideoOn);
                        flPublisherViewContainer.removeAllViews();
                        publisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
                        flPublisherViewContainer.addView(publisher.getView());
                    }
                    flPublisherViewContainer.setVisibility(View.VISIBLE);
                }
                break;

            // Moves the local camera to the next one the device offers; this needs a publisher.
            case R.id.ib_switch_camera:
                if (publisher != null) {
                    publisher.cycleCamera();
                }
                break;

            case R.id.btn_accept_call:
                acceptCall();
                break;

            // isRejectCall is set first so that rejectCall pops the screen. It also makes a later
            // subscriber disconnect skip both its toast and its own rejectCall.
            case R.id.btn_reject_call:
                isRejectCall = true;
                rejectCall();
                break;

            default:
                break;
        }
    }

    // ************************************************** Publisher Listener ********************************************************** //
    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Log.d(TAG, "Publisher Stream Created");
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        Log.d(TAG, "Publisher Stream Destroyed");
        // When the published stream ends, the publisher is unpublished from the session this
        // fragment created.
        session.unpublish(publisher);
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        logOpenTokError(opentokError);
    }

    // ************************************************** Session Listener ********************************************************** //
    @Override
    public void onConnected(Session session) {
        Log.d(TAG, "Session Connected");
        // Keeping the connected session lets a later accept publish at once through doPublish.
        sessionR = session;
        isSessionConnected = true;
        // If the patient accepted before connection, doPublish only set isPublishing. Publishing
        // and the switch to the in-call view then happen here.
        if (isPublishing && publisher != null) {
            session.publish(publisher);
            callingView(false);
        }
        // Output goes to the loudspeaker on each connection, matching isSpeakerOn starting as
        // true.
        AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
    }

    @Override
    public void onDisconnected(Session session) {
        Log.d(TAG, "Session Disconnected");
        // A session that ends from the other side goes through the same teardown as onStop.
        killSession();
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.d(TAG, "Stream Received");
        srStream = stream;
        // Only the first remote stream gets a subscriber; later streams are ignored while one
        // exists. Its view is added in the subscriber's onConnected, not here.
        if (subscriber == null) {
            subscriber = new Subscriber(getActivity(), stream);
            subscriber.setSubscriberListener(this);
            subscriber.setVideoListener(this);
            subscriber.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
            session.subscribe(subscriber);
        }
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Log.d(TAG, "Stream Dropped");
        // If the subscriber's onDisconnected runs after this, the flag makes it skip its toast and
        // its second pop.
        isSubscriberStreamDropped = true;
        if (subscriber != null) {
            subscriber = null;
            flSubscriberViewContainer.removeAllViews();
        }
        // The toast is skipped when isBackPressed is set, but the screen is popped either way.
        // With no activity the fragment is detached, so nothing is shown.
        if (getActivity() != null) {
            if (!isBackPressed) {
                helper.showToast("Call is dropped by " + bundle.getString("DoctorName"));
            }
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        logOpenTokError(opentokError);
    }

    // ************************************************** Subscriber Listener ********************************************************** //
    @Override
    public void onConnected(SubscriberKit subscriberKit) {
        Log.d(TAG, "Subscriber Connected");
        // The remote view is attached once the subscriber connects. In an audio call its frame is
        // hidden, so the view is added but not seen.
        flSubscriberViewContainer.addView(subscriber.getView());
    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        Log.d(TAG, "Subscriber Disconnected");
        // Cleanup runs only when onStreamDropped has not done it. If the remote side hangs up with
        // no back press and no reject, the patient gets a toast and the screen pops. If
        // isBackPressed is true without a tapped reject, rejectCall tells the server and, with
        // isRejectCall false, does not pop. After a tapped reject nothing more happens.
        if (!isSubscriberStreamDropped) {
            if (subscriber != null) {
                subscriber = null;
                flSubscriberViewContainer.removeAllViews();
            }
            if (getActivity() != null) {
                if (!isBackPressed && !isRejectCall) {
                    helper.showToast("Call is dropped by " + bundle.getString("DoctorName"));
                    getActivity().getSupportFragmentManager().popBackStack();
                } else if (isBackPressed && !isRejectCall) {
                    rejectCall();
                }
            }
        }
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        logOpenTokError(opentokError);
    }

    // ************************************************** Video Listener ********************************************************** //
    @Override
    public void onVideoDataReceived(SubscriberKit subscriberKit) {
        Log.d(TAG, "onVideoDataReceived");
    }

    @Override
    public void onVideoDisabled(SubscriberKit subscriberKit, String s) {
        // Remote video stopped, so the audio-call view replaces the subscriber frame and
        // switch-camera is hidden. isSubscriberVideoOn false keeps the video toggle from re-adding
        // the subscriber view.
        flSubscriberViewContainer.setVisibility(View.GONE);
        flAudioCall.setVisibility(View.VISIBLE);
        flSubscriberViewContainer.removeAllViews();
        isSubscriberVideoOn = false;
        ibSwitchCamera.setVisibility(View.GONE);
        Log.d(TAG, "onVideoDisabled");
    }

    @Override
    public void onVideoEnabled(SubscriberKit subscriberKit, String s) {
        // The frame is emptied before addView because a view that already has a parent cannot be
        // added again.
        flSubscriberViewContainer.setVisibility(View.VISIBLE);
        flAudioCall.setVisibility(View.GONE);
        flSubscriberViewContainer.removeAllViews();
        flSubscriberViewContainer.addView(subscriber.getView());
        isSubscriberVideoOn = true;
        ibSwitchCamera.setVisibility(View.VISIBLE);
        Log.d(TAG, "onVideoEnabled");
    }

    @Override
    public void onVideoDisableWarning(SubscriberKit subscriberKit) {
        Log.d(TAG, "onVideoDisableWarning");
    }

    @Override
    public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {
        Log.d(TAG, "onVideoDisableWarningLifted");
    }

    /**
     * Only the error domain and code names are logged; no error reaches the user through this
     * path.
     */
    private void logOpenTokError(OpentokError opentokError) {
        Log.e(TAG, "Error Domain: " + opentokError.getErrorDomain().name());
        Log.e(TAG, "Error Code: " + opentokError.getErrorCode().name());
    }

    /**
     * This will show calling view
     *
     * @param blnCalling true to show the incoming call view, false once the call is connected
     */
    private void callingView(boolean blnCalling) {
        try {
            if (blnCalling) {
                // Showing the 'Incoming Call' view
                flIncomingCall.setVisibility(View.VISIBLE);
                flHookUpCall.setVisibility(View.VISIBLE);
                playRingtone();
            } else {
                // Marks the call as connected, so killSession no longer stops the ring; the ring
                // is stopped and released at the end of this branch instead.
                isSubscriberConnected = true;
                // The incoming frame flips out while the hook-up frame flips in. Accept and reject
                // are then disabled, so they cannot fire during the call.
                AnimatorSet leftOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.flip_right_out);
                AnimatorSet rightInSet = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.flip_left_in);
                leftOutSet.setTarget(flIncomingCall);
                rightInSet.setTarget(flHookUpCall);
                leftOutSet.start();
                rightInSet.start();
                btnAcceptCall.setClickable(false);
                btnAcceptCall.setEnabled(false);
                btnRejectCall.setClickable(false);
                btnRejectCall.setEnabled(false);
                // The patient's unread count is reset on the server once the call is answered.
                getPatientUnReadReset();

                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
                if (vibrator != null) {
                    vibrator.cancel();
                }
            }
        } catch (Exception e) {
        }
    }

    private void playRingtone() {
        // One pattern cycle lasts 0 + 500 + 1000 = 1500 ms. It repeats until vibrator.cancel runs
        // in callingView(false) or killSession.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Start without a delay
        // vibrate for 500 milliseconds
        // sleep for 1000 milliseconds
        long[] pattern = {0, 500, 1000};
        // The '0' here means to repeat indefinitely
        // '0' is actually the index at which the pattern keeps repeating from (the start)
        // To repeat the pattern from any other point, you could increase the index, e.g. '1'
        vibrator.vibrate(pattern, 0);
        // The ringtone loops until callingView(false) or killSession stops and releases it.
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.skype_ringtone);
        mediaPlayer.setLooping(true); // Set looping
        mediaPlayer.start();
    }

    /**
     * Stores the credentials, starts connecting and builds the publisher. Within this class it is
     * reached only from requestCameraAndMicPermissions while isSessionInitialize is false, so it
     * runs once per call setup.
     */
    public void onSessionConnectionDataReady(String apiKey, String sessionId, String token) {
        this.apiKey = apiKey;
        this.sessionId = sessionId;
        this.token = token;
        initializeSession();
        initializePublisher();
    }

    private void initializeSession() {
        // connect returns before the connection exists; the result arrives in onConnected or
        // onError. isSessionInitialize is set right away, so a second permission pass does not
        // build another session.
        session = new Session(getActivity(), apiKey, sessionId);
        session.setSessionListener(this);
        session.connect(token);
        isSessionInitialize = true;
    }

    private void initializePublisher() {
        // The publisher is named by role and id, for example patient_42 for a patient with id 42.
        // Any other user type leaves it unnamed.
        publisher = new Publisher(getActivity());
        publisher.setPublisherListener(this);
        LoginDetails loginDetails = LoginManager.getInstance(getActivity()).getLoginDetails();
        if (loginDetails.getUserType().equals("Doctor")) {
            publisher.setName("doctor_" + LoginManager.getInstance(getActivity()).getLoginDetails().getDoctor().getDoctorID());
        } else if (loginDetails.getUserType().equals("Patient")) {
            publisher.setName("patient_" + LoginManager.getInstance(getActivity()).getLoginDetails().getPatient().getPatientID());
        }
        // For video, the local preview is attached now, before accepting, and video publishing is
        // on; audio calls only turn video publishing off. Nothing is sent until doPublish or
        // onConnected publishes.
        if (bundle.getString("callType").equals("1")) {
            publisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
            flPublisherViewContainer.addView(publisher.getView());
            publisher.setPublishVideo(isPublisherVideoOn);
        } else if (bundle.getString("callType").equals("2")) {
            publisher.setPublishVideo(isPublisherVideoOn);
        }
    }

    private void doPublish() {
        // Before onConnected, sessionR is null, so only isPublishing records the accept, and
        // onConnected publishes later.
        if (sessionR != null) {
            sessionR.publish(publisher);
        }
        isPublishing = true;
    }

    /**
     * This will accept call
     */
    private void acceptCall() {
        try {
            // Only a logged-in patient with an id can accept; otherwise a snackbar shows and
            // nothing is published.
            if (LoginManager.getInstance(getActivity()).isUserLoggedIn() && LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient")) {
                Patient curPatient = LoginManager.getInstance(getActivity()).getLoginDetails().getPatient();
                if (curPatient != null && curPatient.getPatientID() != null) {
                    // Publishing, or marking it, comes before the permission recheck. The recheck
                    // switches to the in-call view only when isPublishing is already true and the
                    // session has connected.
                    doPublish();
                    requestCameraAndMicPermissions();
                    // The server is told of the accept with the patient and doctor ids. A success
                    // needs no action; a failure or a non-success response only shows a toast.
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("PatientID", curPatient.getPatientID());
                    jsonObject.addProperty("DoctorID", bundle.getString("DoctorID"));
                    Call<JsonObject> call = RestClient.getPatientBaseApiServiceInstance().patientAcceptCall(jsonObject);
                    call.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            // Responses can arrive after the fragment has detached, so
                            // getActivity() is checked before getString and the toast are used.
                            if (response != null && response.isSuccessful() && getActivity() != null) {
                            } else {
                                if (getActivity() != null) {
                                    helper.showToast(getString(R.string.something_went_wrong));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            if (getActivity() != null) {
                                Log.d(TAG, "onFailure: " + t.getMessage());
                                helper.showToast(getString(R.string.something_went_wrong));
                            }
                        }
                    });
                } else {
                    Snackbar snackbar = Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } else {
                Snackbar snackbar = Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        } catch (Exception e) {
            Log.d(TAG, "Error: " + e.getMessage());
        }
    }

    /**
     * This will reject call
     */
    private void rejectCall() {
        try {

            // Sends the reject with the same ids as acceptCall. It is also reached from the
            // subscriber's onDisconnected after a back press; there isRejectCall is false and the
            // screen is not popped here.
            if (LoginManager.getInstance(getActivity()).isUserLoggedIn() && LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient")) {
                Patient curPatient = LoginManager.getInstance(getActivity()).getLoginDetails().getPatient();
                if (curPatient != null && curPatient.getPatientID() != null) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("PatientID", curPatient.getPatientID());
                    jsonObject.addProperty("DoctorID", bundle.getString("DoctorID"));
                    Call<JsonObject> call = RestClient.getPatientBaseApiServiceInstance().patientRejectCall(jsonObject);
                    call.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (response != null && response.isSuccessful() && getActivity() != null) {
                            } else {
                                if (getActivity() != null) {
                                    helper.showToast(getString(R.string.something_went_wrong));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            if (getActivity() != null) {
                                Log.d(TAG, "onFailure: " + t.getMessage());
                                helper.showToast(getString(R.string.something_went_wrong));
                            }
                        }
                    });
                    // isBackPressed is set before popping, so onStreamDropped shows no
                    // dropped-call toast for a call the patient ended.
                    if (isRejectCall) {
                        isBackPressed = true;
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } else {
                Snackbar snackbar = Snackbar.make(root, R.string.something_went_wrong, Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        } catch (Exception e) {
            Log.d(TAG, "Error: " + e.getMessage());
        }
    }

    /**
     * To reset the unread counts
     */
    private void getPatientUnReadReset() {
        // Checking if user is logged in or not
        if (LoginManager.getInstance(getActivity()).isUserLoggedIn() && LoginManager.getInstance(getActivity()).getLoginDetails().getUserType().equals("Patient")) {
            // Getting the Logged in User Details
            Patient currPatient = LoginManager.getInstance(getActivity()).getLoginDetails().getPatient();

            // ResetCount 0 asks the server to zero the unread count for this patient and device. A
            // successful body replaces the cached counts through the static setter.
            if (currPatient != null && currPatient.getPatientID() != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("DeviceAccessToken", Configurations.getInstance(getActivity()).getDeviceId());
                jsonObject.addProperty("PatientID", currPatient.getPatientID());
                jsonObject.addProperty("ResetCount", 0);

                Call<UnReadCount> call = RestClient.getPatientBaseApiServiceInstance().getPatientUnReadReset(jsonObject);
                call.enqueue(new Callback<UnReadCount>() {
                    @Override
                    public void onResponse(Call<UnReadCount> call, Response<UnReadCount> response) {
                        if (response != null && response.isSuccessful() && response.body() != null && response.body().isSuccess() && notificationUnReadCountManager != null) {
                            NotificationUnReadCountManager.setUnReadCount(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<UnReadCount> call, Throwable t) {
                        Log.d(TAG, "failure : " + t.getMessage());
                    }
                });

            }
        }
    }

    /**
     * On Android 6 and later, permissions that need no rationale are requested together with code
     * 12; this covers never asked and refused for good. A camera refusal that warrants a rationale
     * gets an explanation dialog before asking again, then the microphone likewise. With nothing
     * left to ask, call setup continues. Earlier versions grant permissions at install and go
     * straight to setup.
     */
    private void requestCameraAndMicPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean blnShouldRequest = true;
            String cameraPermission = android.Manifest.permission.CAMERA;
            String recordAudioPermission = Manifest.permission.RECORD_AUDIO;
            int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA);
            int hasMicrophonePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);

            List<String> permissions = new ArrayList<String>();

            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.CAMERA)) {
                permissions.add(cameraPermission);
            }
            if (hasMicrophonePermission != PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                permissions.add(recordAudioPermission);
            }
            if (!permissions.isEmpty()) {
                String[] params = permissions.toArray(new String[permissions.size()]);
                requestPermissions(params, 12);
            } else if (hasCameraPermission != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.message))
                        .setCancelable(false)
                        .setMessage("For video calling, Please enable camera permission.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 12);
                            }
                        }).create().show();
            } else if (hasMicrophonePermission != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO) && blnShouldRequest) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.message))
                        .setCancelable(false)
                        .setMessage("For calling, Please enable microphone permission.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 12);
                            }
                        }).create().show();
            } else {
                // The first pass starts the session. A later pass, such as the one after
                // acceptCall or a permission grant, switches to the in-call view once the session
                // has connected and the patient has accepted.
                if (!isSessionInitialize) {
                    onSessionConnectionDataReady(bundle.getString("TokboxApiKey"), bundle.getString("TokboxSession"), bundle.getString("TokboxToken"));
                } else if (isSessionConnected && isPublishing) {
                    callingView(false);
                }
            }
        } else {
            // The same setup step as the last branch above, for versions that grant permissions at
            // install.
            if (!isSessionInitialize) {
                onSessionConnectionDataReady(bundle.getString("TokboxApiKey"), bundle.getString("TokboxSession"), bundle.getString("TokboxToken"));
            } else if (isSessionConnected && isPublishing) {
                callingView(false);
            }
        }
    }

    /**
     * Every request in this fragment uses code 12. The grant results are read only to stop when a
     * permission was denied for good (no rationale is due), as asking again would be denied at
     * once; otherwise the permission state is checked again from scratch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 12:
                // Suppose the camera is granted but the microphone is denied with no rationale
                // due: the method returns and setup stops. If the microphone is denied but a
                // rationale is due, the loop finishes and the recheck shows the microphone dialog.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        return;
                    }
                }
                requestCameraAndMicPermissions();
                break;
            default:
                break;
        }
    }

    /**
     * Tears down in order: disconnect the session, then destroy the subscriber and the publisher
     * and clear their references. The ringtone and vibration are stopped here only if the call
     * never reached the in-call view, because callingView(false) has already stopped them
     * otherwise.
     */
    private void killSession() {
        try {
            if (session != null) {
                session.disconnect();
            }
            if (subscriber != null) {
                subscriber.destroy();
                subscriber = null;
            }
            if (publisher != null) {
                publisher.destroy();
                publisher = null;
            }
            if (!isSubscriberConnected) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            }
            if (vibrator != null && !isSubscriberConnected) {
                vibrator.cancel();
            }
        } catch (Exception e) {
        }
    }
}
