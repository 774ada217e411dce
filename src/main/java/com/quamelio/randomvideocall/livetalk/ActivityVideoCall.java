/*
 * Runs one WebRTC video call with a single remote user, either by placing the call or by answering
 * an offer carried in the launching intent. Once camera and microphone permissions are granted, it
 * builds the peer connection factory and the local camera and audio tracks, then registers itself
 * with ConnectionManager so that signaling messages reach onMessage. Those messages create the
 * offer, apply the answer, add ICE candidates or end the call, while the buttons handle mute,
 * camera, camera switch, report and hang-up. endCall releases every native object in a fixed order
 * and finishes; hang-up, the back-press confirmation, a rejection message and onDestroy all lead
 * to it. An AudioSwitch for headset routing is started and activated at the end of onCreate
 * whatever the permission result.
 */
package com.quamelio.randomvideocall.livetalk;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.quamelio.randomvideocall.livetalk.application.MainApplication;
import com.quamelio.randomvideocall.livetalk.config.AppConfig;
import com.quamelio.randomvideocall.livetalk.config.CipherUtils;
import com.quamelio.randomvideocall.livetalk.audio.AudioDevice;
import com.quamelio.randomvideocall.livetalk.audio.AudioSwitch;
import com.quamelio.randomvideocall.livetalk.audio.AudioSwitchStateMapping;
import com.quamelio.randomvideocall.livetalk.audio.bluetooth.HeadsetManager;
import com.quamelio.randomvideocall.livetalk.audio.wired.WiredHeadsetReceiver;
import com.quamelio.randomvideocall.livetalk.signaling.ConnectionManager;
import com.quamelio.randomvideocall.livetalk.rtc.PeerObserver;
import com.quamelio.randomvideocall.livetalk.rtc.SdpObserverBase;
import com.quamelio.randomvideocall.livetalk.i.a.IncallReportDialog;
import com.quamelio.randomvideocall.livetalk.i.a.ReportIssueListener;
import com.quamelio.randomvideocall.livetalk.j.ExceptionListener;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONException;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Activity for peer connection call setup, call waiting
 * and call view.
 */
public class ActivityVideoCall extends AppCompatActivity implements View.OnClickListener, ExceptionListener {

    /**
     * localRenderer shows the camera preview and remoteRenderer shows the first video track of the
     * remote stream; both are initialised with eglBase's context inside the permission callback
     * and released in endCall.
     */
    private SurfaceViewRenderer localRenderer;
    private SurfaceViewRenderer remoteRenderer;
    private TextView nameText;
    private TextView reportButton;
    private ImageView switchButton;
    private ImageView hangUpButton;
    private ImageView muteButton;
    private ImageView cameraButton;

    /**
     * Built only when all permissions are granted and set back to null by endCall, so every later
     * use checks it for null first.
     */
    private PeerConnectionFactory peerFactory;
    private MediaConstraints audioConstraints;
    private MediaConstraints offerConstraints;
    private VideoCapturer videoCapturer;
    private VideoSource videoSource;
    private VideoTrack videoTrack;
    private AudioSource audioSource;
    private AudioTrack audioTrack;
    /**
     * Volatile because the SDP callbacks read it on WebRTC threads while endCall may clear it on
     * the UI thread; those callbacks copy it to a local before using it.
     */
    volatile PeerConnection peerConnection;
    private EglBase eglBase;
    private SurfaceTextureHelper surfaceTextureHelper;
    /**
     * Filled with two servers in the permission callback and read by createPeerConnection, so a
     * connection built before that callback has no ICE servers.
     */
    List<PeerConnection.IceServer> iceServers;
    /**
     * Stays -1 until it is taken from the intent extras (caller) or the offer JSON (callee);
     * hangUp, sendCandidate, sendOffer and sendAnswer all address this id.
     */
    private int remoteUserId = -1;
    private boolean remoteConnected = false;
    private Chronometer callTimer;
    private boolean muted = false;
    private boolean cameraEnabled = true;
    private boolean speakerOn = true;
    private String remoteImageUrl;
    private String remoteName;
    /**
     * Kept so onDestroy can tell whether a report dialog was built during this call.
     */
    private IncallReportDialog.Builder reportDialog;
    /**
     * Comes from the offer JSON on the answering side or from the answer message on the calling
     * side; the report request sends it as "uuid".
     */
    private String callId;
    private AudioSwitch audioSwitch;

    /**
     * Ignores both arguments and returns Unit.INSTANCE; onCreate wraps it as the AudioSwitch
     * device-change listener, so a device change triggers nothing in this activity.
     */
    private static Unit deviceSelected
        (List<? extends AudioDevice> list, AudioDevice device) {

        return Unit.INSTANCE;
    }

    /**
     * Scans the device names twice, front-facing ones first and then the rest, and returns the
     * first capturer that is not null. It also stores each attempt in the videoCapturer field.
     * With names "0" (back) and "1" (front), the first loop returns the capturer for "1". It
     * returns null when no name yields a capturer, including an empty list.
     */
    private VideoCapturer findCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        for (final String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        // Front facing camera not found, try something else
        for (final String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        return null;
    }

    /**
     * Back never calls super, so the screen only closes through endCall. "Yes" tells the remote
     * side to hang up before tearing down; "No" or cancelling closes the dialog and the call goes
     * on.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVideoCall.this);
        builder.setTitle("End Call");
        builder.setMessage("Do you really want to end this call?");
        builder.setCancelable(true);
        builder.setPositiveButton(
            "Yes",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    ConnectionManager.getInstance().hangUp(remoteUserId);
                    endCall();
                }
            });

        builder.setNegativeButton(
            "No",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Mutes at the device microphone through audioSwitch, so audioTrack itself stays enabled.
     * audioSwitch must already exist; onCreate creates it before any button can be pressed.
     */
    private void setMuted(boolean uMuted) {
        audioSwitch.setMicrophoneMute(uMuted);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These flags are set before super.onCreate. FLAG_SECURE keeps the call out of screenshots
        // and non-secure displays, and the other four keep the screen on and show the call over
        // the lock screen.
        getWindow().setFlags
            (WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityvideocall);
        localRenderer = findViewById(R.id.localVideoView);
        remoteRenderer = findViewById(R.id.remoteVideoView);
        nameText = findViewById(R.id.tvName);
        hangUpButton = findViewById(R.id.ibHangUp);
        callTimer = findViewById(R.id.chronometer);
        switchButton = findViewById(R.id.ibSwitch);
        muteButton = findViewById(R.id.ibMute);
        cameraButton = findViewById(R.id.ibCameraDisable);
        reportButton = findViewById(R.id.report_user);
        // Created before the permission request because the listener adds the ICE servers to it.
        iceServers = new ArrayList<>();

        // The whole WebRTC setup runs only if both permissions are granted. If either is denied,
        // no factory, tracks or button listeners exist and no call is placed or answered, yet the
        // AudioSwitch below is still started.
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            )
            .withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    if (report.areAllPermissionsGranted()) {
                        eglBase = EglBase.create();
                        localRenderer.init(eglBase.getEglBaseContext(), null);
                        remoteRenderer.init(eglBase.getEglBaseContext(), null);
                        localRenderer.setZOrderMediaOverlay(true);
                        remoteRenderer.setZOrderMediaOverlay(true);
                        switchButton.setOnClickListener(ActivityVideoCall.this);
                        reportButton.setOnClickListener(ActivityVideoCall.this);
                        hangUpButton.setOnClickListener(ActivityVideoCall.this);
                        muteButton.setOnClickListener(ActivityVideoCall.this);
                        cameraButton.setOnClickListener(ActivityVideoCall.this);
                        //receive the signalling messages in this activity
                        ConnectionManager.getInstance().listener = ActivityVideoCall.this;
                        //initialize stun server
                        PeerConnection.IceServer iceServer = PeerConnection.IceServer.
                            builder(CipherClient.wsturi()).createIceServer();
                        // The first server is built from a URI alone; the second adds a username
                        // and password.
                        iceServers.add(iceServer);
                        //initialize turn server
                        PeerConnection.IceServer turnServer = PeerConnection.IceServer.
                            builder(CipherClient.wturi()).setUsername(CipherClient.wun()).setPassword(CipherClient.wpwd()).createIceServer();
                        iceServers.add(turnServer);
                        //initialize connection factory
                        PeerConnectionFactory.InitializationOptions initializationOptions =
                            PeerConnectionFactory.
                                InitializationOptions.builder(ActivityVideoCall.this).createInitializationOptions();
                        // initialize must run before the factory builder creates a factory.
                        PeerConnectionFactory.initialize(initializationOptions);
                        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
                        // The two flags enable the Intel VP8 encoder and H.264 High Profile; both
                        // encoder and decoder share eglBase's context for hardware coding.
                        DefaultVideoEncoderFactory defaultVideoEncoderFactory = new DefaultVideoEncoderFactory(
                            eglBase.getEglBaseContext(), true, true
                        );
                        DefaultVideoDecoderFactory defaultVideoDecoderFactory = new DefaultVideoDecoderFactory(eglBase.getEglBaseContext());
                        peerFactory = PeerConnectionFactory.builder().setOptions(options).setVideoEncoderFactory(defaultVideoEncoderFactory).
                            setVideoDecoderFactory(defaultVideoDecoderFactory).createPeerConnectionFactory();
                        audioConstraints = new MediaConstraints();
                        //create and initialize the video capturer
                        videoCapturer = findCapturer(Camera2Enumerator.isSupported(ActivityVideoCall.this) ? new Camera2Enumerator(ActivityVideoCall.this) : new Camera1Enumerator(false));
                        if (videoCapturer != null) {
                            // The capture thread delivers frames through this helper. The order
                            // matters: the source must exist before the capturer is initialised
                            // with its observer, and the track wraps the source before capture
                            // starts.
                            surfaceTextureHelper =
                                SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
                            if (peerFactory != null) {
                                videoSource = peerFactory.createVideoSource
                                    (videoCapturer.isScreencast());
                            }
                            if (videoSource != null) {
                                videoCapturer.initialize(surfaceTextureHelper, getApplicationContext(), videoSource.getCapturerObserver());
                            }
                            if (peerFactory != null) {
                                videoTrack = peerFactory.createVideoTrack("100", videoSource);
                            }
                            videoCapturer.startCapture(1080, 720, 30);
                            localRenderer.setVisibility(View.VISIBLE);
                            //adding local renderer to video track
                            if (videoTrack != null) {
                                videoTrack.addSink(localRenderer);
                            }
                            // Mirrored because findCapturer prefers the front camera; the switch
                            // handler in onClick updates this after each switch.
                            localRenderer.setMirror(true);
                        }
                        //create the audio source and track
                        if (peerFactory != null) {
                            audioSource = peerFactory.createAudioSource(audioConstraints);
                            audioTrack = peerFactory.createAudioTrack("101", audioSource);
                        }
//                      set the remote's details and start
                        if (getIntent().getBooleanExtra(CipherClient.init(), false)) {
                            remoteUserId = getIntent().getIntExtra(CipherClient.cuid(), 0);
                            remoteName = getIntent().getStringExtra(CipherClient.cuname());
                            remoteImageUrl = getIntent().getStringExtra(CipherClient.cuimg());
                            ConnectionManager.getInstance().callUser(remoteUserId);
                        } else {
                            //gets the details of the receiver call and starts
                            //call
                            String signalJson = getIntent().getStringExtra(CipherClient.rtcjsn());
                            // If parsing fails, the error is only logged and object stays null.
                            org.json.JSONObject object = null;
                            try {
                                object = new org.json.JSONObject(signalJson);
                            } catch (JSONException | NullPointerException e) {
                                e.printStackTrace();
                            }
                            try {
                                // The offer SDP is a JSON string nested under its own key. The
                                // connection is created before the offer is applied so the local
                                // stream is already attached when the answer is made.
                                org.json.JSONObject offerObject = new org.json.JSONObject(object.getString(CipherClient.ofr()));
                                remoteUserId = object.getInt(CipherClient.opuid());
                                createPeerConnection();
                                if (peerConnection != null) {
                                    peerConnection.setRemoteDescription(new SdpObserverBase(CipherClient.lsr()),
                                        new SessionDescription(SessionDescription.Type.OFFER, offerObject.getString(CipherClient.sdp())));
                                    // The answer is made here, once the offer is applied, as this
                                    // callback may come after onCreate has returned.
                                    peerConnection.createAnswer(new SdpObserverBase(CipherClient.lclans()) {
                                        @Override
                                        public void onCreateSuccess(SessionDescription sessionDescription) {
                                            super.onCreateSuccess(sessionDescription);
                                            // endCall may have closed and cleared the connection meanwhile.
                                            PeerConnection connection = peerConnection;
                                            if (connection == null) {
                                                return;
                                            }
                                            connection.setLocalDescription(new SdpObserverBase(CipherClient.lclsetlcl()), sessionDescription);
                                            org.json.JSONObject jsonAnswer = new org.json.JSONObject();
                                            try {
                                                jsonAnswer.put(CipherClient.sdp(), sessionDescription.description);
                                                ConnectionManager.getInstance().sendAnswer(sessionDescription, jsonAnswer, remoteUserId);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new MediaConstraints());
                                }
                                // These are read after the answer is requested, so a missing field
                                // here leaves the call running with remoteName null.
                                remoteImageUrl = object.getString(CipherClient.picurl());
                                remoteName = object.getString(CipherClient.onam());
                                callId = object.getString(CipherClient.callid());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Shown in both roles; in the caller role it is the name from the intent.
                        nameText.setText(remoteName);
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                               PermissionToken token) {
                    // No explanation is shown; the request simply continues, so the system prompt
                    // appears again.
                    if (token != null) {
                        token.continuePermissionRequest();
                    }
                }
            })
            .check();
        //initialize the AudioSwitch
        audioSwitch = new AudioSwitch(getApplicationContext(), (byte) 0);
        audioSwitch.setMicrophoneMute(false);
        AudioSwitch switcher = audioSwitch;
        // Adapts the static method to the Kotlin Function2 type that AudioSwitch expects for its
        // device-change listener.
        kotlin.jvm.functions.Function2<List, AudioDevice, Unit> deviceListener = (list, device) -> deviceSelected(list, device);
        switcher.audioDeviceChangeListener = deviceListener;
        // start watching bluetooth and wired headsets unless already started
        switch (AudioSwitchStateMapping.stateMapping[switcher.state - 1]) {
            case 1: {
                HeadsetManager headsetManager = switcher.bluetoothHeadsetManager;
                if (headsetManager != null) {
                    headsetManager.headsetListener = switcher.bluetoothHeadsetListener;
                    // headsetManager acts as both the profile service listener and the receiver
                    // for the connection-state and audio-state broadcasts.
                    headsetManager.bluetoothAdapter.getProfileProxy(headsetManager.context,
                        (BluetoothProfile.ServiceListener) headsetManager, BluetoothProfile.HEADSET);
                    BroadcastReceiver headsetReceiver = (BroadcastReceiver) headsetManager;
                    headsetManager.context.registerReceiver(headsetReceiver,
                        new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"));
                    headsetManager.context.registerReceiver(headsetReceiver,
                        new IntentFilter("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED"));
                }
                WiredHeadsetReceiver wiredReceiver = switcher.wiredHeadsetReceiver;
                wiredReceiver.deviceListener = switcher.wiredDeviceListener;
                wiredReceiver.context.registerReceiver((BroadcastReceiver) wiredReceiver,
                    new IntentFilter("android.intent.action.HEADSET_PLUG"));
                // Devices are enumerated after the receivers are registered, so the initial list
                // reflects what is connected now and later changes arrive through the receivers.
                AudioSwitch.enumerateDevices(switcher);
                switcher.state = AudioSwitch.State.STARTED;
                break;
            }
            default:
                switcher.logger.log("AudioSwitch", "Redundant start() invocation while already in the started or activated state");
                break;
        }
        // activate follows start so routing applies to the devices just enumerated.
        audioSwitch.activate();
        resizeLocalView();
    }

    /**
     * Builds the connection on iceServers, so it must run after the permission callback has filled
     * them. TCP candidates are not gathered, all media shares one transport with RTCP muxed, and
     * gathering continues so new candidates keep going out through onIceCandidate. If peerFactory
     * is null, peerConnection is left as it was.
     */
    private void createPeerConnection() {
        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(iceServers);
        rtcConfiguration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfiguration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfiguration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfiguration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        /* Use ECDSA encryption. */
        rtcConfiguration.keyType = PeerConnection.KeyType.ECDSA;
        if (peerFactory != null) {
            peerConnection = peerFactory.createPeerConnection(rtcConfiguration, new PeerObserver(CipherClient.lpc()) {
                @Override
                public void onAddStream(MediaStream mediaStream) {
                    super.onAddStream(mediaStream);
                    // The callback arrives on a WebRTC thread, so the renderer changes are posted
                    // to the UI thread.
                    VideoTrack remoteVideoTrack = mediaStream.videoTracks.get(0);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                remoteRenderer.setVisibility(View.VISIBLE);
                                remoteVideoTrack.addSink(remoteRenderer);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onIceCandidate(IceCandidate iceCandidate) {
                    // Each candidate is sent as JSON with three fields; onMessage on the other
                    // side rebuilds an IceCandidate from the same three keys.
                    super.onIceCandidate(iceCandidate);
                    try {
                        org.json.JSONObject candidate = new org.json.JSONObject();
                        candidate.put(CipherClient.sdp(), iceCandidate.sdp);
                        candidate.put(CipherClient.sdpind(), iceCandidate.sdpMLineIndex);
                        candidate.put(CipherClient.sdpmd(), iceCandidate.sdpMid);
                        ConnectionManager.getInstance().sendCandidate(candidate, remoteUserId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Only CONNECTED is handled: it starts the chronometer from zero by setting its
                // base to now and reveals the in-call buttons. Any other state changes nothing on
                // screen.
                @Override
                public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
                    super.onIceConnectionChange(iceConnectionState);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            switch (iceConnectionState) {
                                case CONNECTED:
                                    callTimer.setVisibility(View.VISIBLE);
                                    callTimer.setBase(SystemClock.elapsedRealtime());
                                    callTimer.start();
                                    muteButton.setVisibility(View.VISIBLE);
                                    reportButton.setVisibility(View.VISIBLE);
                                    remoteConnected = true;
                                    if (remoteConnected) {
                                        switchButton.setVisibility(View.VISIBLE);
                                        cameraButton.setVisibility(View.VISIBLE);
                                    }
                                    break;
                            }
                        }
                    });
                }
            });
        }
        // One local stream carries the audio and video tracks; it is attached to the connection
        // only when both the stream and the connection exist.
        MediaStream mediaStream = null;
        if (peerFactory != null) {
            mediaStream = peerFactory.createLocalMediaStream("102");
        }
        if (mediaStream != null) {
            mediaStream.addTrack(audioTrack);
            mediaStream.addTrack(videoTrack);
            if (peerConnection != null) {
                peerConnection.addStream(mediaStream);
            }
        }
    }

    /**
     * Makes the preview 27.5% of the screen width at a 2:3 width-to-height ratio. With 1080 px:
     * width 297.0 gives 297, and height (297.0 / 2) * 3 = 445.5 gives 445. Called from onCreate
     * and again when the answer arrives.
     */
    private void resizeLocalView() {
        //set the local renderer view width to 27.5% of screen width
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) localRenderer.getLayoutParams();
        double tempWidth = (getResources().getDisplayMetrics().widthPixels) * .275;
        params.width = (int) tempWidth;
        params.height = (int) ((tempWidth / 2) * 3);
        localRenderer.setLayoutParams(params);
    }

    /**
     * Teardown order: close the connection, stop and then dispose the capturer, dispose the texture
     * helper, the tracks, their sources and the factory, stop audio routing, release the renderers
     * and then the EGL context, unmute, and finish. Each released object is cleared, so a second
     * call (onDestroy after a hang-up) releases nothing twice. If any step throws, the rest are
     * skipped, including finish().
     */
    private void endCall() {
        try {
            if (peerFactory != null) {
                // Any AEC dump is stopped while the factory is still alive, since the factory is
                // disposed further down.
                peerFactory.stopAecDump();
            }
            if (peerConnection != null) {
                // The connection is closed first so it stops using the tracks and sources before
                // they are disposed.
                peerConnection.close();
                peerConnection = null;
            }
            if (videoCapturer != null) {
                // stopCapture waits for capture to stop and may throw InterruptedException, which
                // the outer catch takes.
                videoCapturer.stopCapture();
                videoCapturer.dispose();
                videoCapturer = null;
            }
            if (surfaceTextureHelper != null) {
                surfaceTextureHelper.dispose();
                surfaceTextureHelper = null;
            }
            if (videoTrack != null) {
                videoTrack.dispose();
                videoTrack = null;
            }
            if (videoSource != null) {
                videoSource.dispose();
                videoSource = null;
            }
            if (audioTrack != null) {
                audioTrack.dispose();
                audioTrack = null;
            }
            if (audioSource != null) {
                audioSource.dispose();
                audioSource = null;
            }
            if (peerFactory != null) {
                peerFactory.dispose();
                peerFactory = null;
            }
            if (audioSwitch != null) {
                audioSwitch.stop();
            }
            // Both renderers use eglBase's context, so they are released before it.
            localRenderer.release();
            remoteRenderer.release();
            if (eglBase != null) {
                eglBase.release();
                eglBase = null;
            }
            // audioSwitch has already been stopped at this point; this only clears the microphone
            // mute so it is not left muted after the call.
            setMuted(false);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives every signaling message routed here by ConnectionManager, and
     * dispatches on its CipherClient.typ() field. All handling runs on the UI thread, so these
     * peerConnection accesses are serialized with the button handlers.
     */
    @Override
    public void onMessage(final org.json.JSONObject json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The candidate is a JSON string nested under the same key as the type value.
                    // A candidate that arrives before createPeerConnection has run is dropped.
                    if (json.getString(CipherClient.typ()).equals(CipherClient.cdate())) {
                        try {
                            org.json.JSONObject object = new org.json.JSONObject(json.getString(CipherClient.cdate()));
                            if (peerConnection != null) {
                                peerConnection.addIceCandidate(new IceCandidate(object.getString(CipherClient.sdpmd()),
                                    object.getInt(CipherClient.sdpind()), object.getString(CipherClient.sdp())));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (json.getString(CipherClient.typ()).equals(CipherClient.ans())) {
                        try {
                            // On the calling side this is where callId is learned, for use in a
                            // later report.
                            callId = json.getString(CipherClient.callid());
                            org.json.JSONObject remoteSid = new org.json.JSONObject(json.getString(CipherClient.ofr()));
                            if (peerConnection != null) {
                                // The SDP type is taken from the message's lowercased type string,
                                // so that string must lowercase to a canonical form such as
                                // answer.
                                peerConnection.setRemoteDescription(new SdpObserverBase(CipherClient.lsr()),
                                    new SessionDescription(SessionDescription.Type.fromCanonicalForm(json.getString(CipherClient.typ()).toLowerCase()),
                                        remoteSid.getString(CipherClient.sdp())));
                            }
                            resizeLocalView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (json.getString(CipherClient.typ()).equals(CipherClient.rjc())) {
                        // The remote side ended the call, so it is torn down without sending
                        // hangUp back.
                        endCall();
                    } else if (json.getString(CipherClient.typ()).equals(CipherClient.rfc())) {
                        // Calling side: the remote accepted, so the connection is built now, and
                        // the offer is made with two mandatory constraints set to "true".
                        createPeerConnection();
                        final String name = json.getString(CipherClient.onam());
                        offerConstraints = new MediaConstraints();
                        offerConstraints.mandatory.add(
                            new MediaConstraints.KeyValuePair(CipherClient.offraudio(), "true"));
                        offerConstraints.mandatory.add(
                            new MediaConstraints.KeyValuePair(CipherClient.offrvedio(), "true"));
                        if (peerConnection != null) {
                            peerConnection.createOffer(new SdpObserverBase(CipherClient.lclofr()) {
                                @Override
                                public void onCreateSuccess(SessionDescription sessionDescription) {
                                    super.onCreateSuccess(sessionDescription);
                                    // endCall may have closed and cleared the connection meanwhile.
                                    PeerConnection connection = peerConnection;
                                    if (connection == null) {
                                        return;
                                    }
                                    connection.setLocalDescription(new SdpObserverBase(CipherClient.lclsetlcldes()), sessionDescription);
                                    org.json.JSONObject jsonOffer = new org.json.JSONObject();
                                    try {
                                        jsonOffer.put(CipherClient.sdp(), sessionDescription.description);
                                        // The offer goes out with the remote id, Boolean.TRUE and
                                        // the name from the incoming message.
                                        ConnectionManager.getInstance().sendOffer(sessionDescription, jsonOffer, remoteUserId, Boolean.TRUE, name);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, offerConstraints);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Builds the report dialog. A chosen issue posts the report with callId and then hangs
            // up.
            case R.id.report_user:
                reportDialog = new IncallReportDialog.Builder(ActivityVideoCall.this);
                reportDialog.cancelable = true;
                reportDialog.listener = new ReportIssueListener() {
                    @Override
                    public void onIssueSelected(final int issue) {
                        try {
                            // The request URL is the decrypted base URL from AppConfig with a
                            // fixed suffix appended.
                            String url = CipherUtils.decrypt(AppConfig.getInstance(ActivityVideoCall.this).getBaseUrl()) + CipherClient.ru2();
                            Volley.newRequestQueue(ActivityVideoCall.this).add(new JsonObjectRequest(url,
                                response -> Toast.makeText(MainApplication.getInstance(), "User Reported Successfully", Toast.LENGTH_SHORT).show(),
                                error -> { }) {
                                @Override
                                public Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("uuid", callId);
                                    String type = "";

                                    // Maps the dialog index to a report type: 0, 2 and 3 have
                                    // their own types, and 1 or any other index falls to the
                                    // default. For example, issue 2 sends
                                    // "VCall_HarrasNRepulsive".
                                    switch (issue) {
                                        case 0:
                                            type = "VCall_Incorrect_Info";
                                            break;
                                        case 2:
                                            type = "VCall_HarrasNRepulsive";
                                            break;
                                        case 3:
                                            type = "VCall_UnresnDemands";
                                            break;
                                        default:
                                            type = "VCall_Sexual_Content";
                                    }
                                    map.put("type", type);
                                    return map;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs right after the request is queued, without waiting for its
                        // response, so the call ends whether or not the report succeeds.
                        hangUpButton.performClick();
                    }
                };

                reportDialog.build();
                break;
            case R.id.ibSwitch:
                // Only camera capturers can switch.
                if (videoCapturer != null && videoCapturer instanceof CameraVideoCapturer) {
                    ((CameraVideoCapturer) videoCapturer).switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                        @Override
                        public void onCameraSwitchDone(boolean b) {
                            // The flag reports whether the new camera faces front, so only the
                            // front camera's preview is mirrored; switch errors are ignored.
                            if (b) {
                                localRenderer.setMirror(true);
                            } else {
                                localRenderer.setMirror(false);
                            }
                        }

                        @Override
                        public void onCameraSwitchError(String s) {
                        }
                    });
                }
                break;
            case R.id.ibHangUp:
                // The remote side is told first, then everything local is released.
                ConnectionManager.getInstance().hangUp(remoteUserId);
                endCall();
                break;
            case R.id.ibMute:
                // muted and the button background change together, so the background always shows
                // the current mute state.
                if (!muted) {
                    muteButton.setBackgroundResource(R.drawable.transparent_choosen_button);
                    muted = true;
                    setMuted(true);
                } else {
                    muteButton.setBackgroundResource(R.drawable.transparent_button);
                    muted = false;
                    setMuted(false);
                }
                break;
            case R.id.ibCameraDisable:
                // The flag flips only when a capturer exists. Stopping capture stops new frames,
                // but the track stays in the connection.
                if (cameraEnabled) {
                    if (videoCapturer != null) {
                        cameraEnabled = false;
                        cameraButton.setBackgroundResource(R.drawable.transparent_choosen_button);
                        try {
                            videoCapturer.stopCapture();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (videoCapturer != null) {
                        cameraEnabled = true;
                        cameraButton.setBackgroundResource(R.drawable.transparent_button);
                        videoCapturer.startCapture(1280, 720, 30);
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is reached through a static field, so it is dismissed only when this call
        // built a report dialog, which keeps its window from outliving the screen.
        if (reportDialog != null && IncallReportDialog.dialog != null){
            IncallReportDialog.dialog.dismiss();
        }
        // A screen destroyed without a hang-up releases the call the same way; after a hang-up
        // endCall finds everything already released.
        endCall();
        // endCall runs before super.onDestroy, while the views it releases are still attached.
        super.onDestroy();
    }
}
