/*
 * Packs an integer selector with two untyped objects and, when run, casts them to the types the
 * selected branch expects and performs one deferred action. The actions cover crash-report user
 * ids and non-fatal events, completing Play Services tasks, dialogs, HTTP fetches, WebRTC offers
 * and answers, microphone levels, peer-stats tagging, performance preferences, transport uploads,
 * job completion and listener notification. The three fields are fixed at construction and are not
 * shared between branches. The caller must pair kind with a target and payload of the matching
 * types, because mismatches surface only as ClassCastException when run executes.
 */
package crashlytics.dispatch;

import android.app.AlertDialog;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.metrics.AppStartTrace;

import app.bridge2.DialogClickListener;
import app.bridge2.MultiModeCallback;
import app.bridge2.TalkDetector;

import app.tasks2.DarkModeHelper;

import location.LocationProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicMarkableReference;

import app.webrtc.BeautyRenderer;
import app.webrtc.CreateAnswerObserver;
import app.webrtc.PeerBase;
import app.webrtc.RtcCallSession;
import app.webrtc.SdpCreateObserver;
import app.webrtc.SenderPeer;

import app.listeners.CallbackAdapter;
import app.listeners.CompletionCallback;
import app.listeners.HttpRequest;
import app.listeners.ListenerAdapter;
import app.listeners.MediaUtils;

import app.cache.Dispatcher;

import org.json.JSONObject;
import org.webrtc.SessionDescription;
import org.webrtc.audio.JavaAudioDeviceModule;

import vixr.bermuda.MainActivity;
import vixr.bermuda.R;

import perfdata.AppState;
import perfdata.TraceRecord;
import perfdata.TraceRecordBuilder;

import auth.AuthResponder;
import auth.TokenSource;

import analytics.AnalyticsHandle;
import config.ActionCallback;
import client.HttpClientHolder;
import metadata.EventInfo;
import metadata.EventStore;
import metadata.ValueSanitizer;
import recording.EventRecorder;
import model.WorkInfo;
import animation.core.TaskRunnable;
import concurrent.Workers;
import perf.PerfPreferences;
import send.ReportSender;
import transport.RuntimeHolder;
import transport.TransportContext;
import transport.TransportHandle;
import priority.PriorityLevel;
import tasks.TaskHolder;
import work.ExecutionListener;
import work.WorkProcessor;
import work.WorkToken;
import gauges.MetricRecorder;
import gauges.MetricRequest;

/** Runnable that performs one of several deferred actions, selected by {@code kind}. */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch of run. Each value expects its own types in target and payload, and any
     * value with no case of its own, including negatives, goes to the default branch.
     */
    public final int kind;
    /**
     * The object the selected branch acts on. It is cast without a check inside run.
     */
    public final Object target;
    /**
     * The argument for the selected branch, such as a string, a Throwable, a completion source,
     * audio samples or a JSON object.
     */
    public final Object payload;

    /**
     * General constructor. The caller must choose target and payload types that match what the
     * branch for kind casts them to.
     */
    public DispatchTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Fixes kind at 7, so run reads the URL through HttpRequest and hands the text to the
     * callback.
     */
    public DispatchTask(String url, MultiModeCallback multiModeCallback) {
        this.kind = 7;
        this.payload = url;
        this.target = multiModeCallback;
    }

    /**
     * Fixes kind at 1, so run records the Throwable as a non-fatal event through the controller's
     * reporting core.
     */
    public DispatchTask(CrashReportController crashReportController, Throwable th) {
        this.kind = 1;
        Map map = Collections.EMPTY_MAP;
        this.target = crashReportController;
        this.payload = th;
    }

    /**
     * Applies a created answer description to the peer connection and sends it as an "answer"
     * message. The closed check and both calls run while holding the peer's monitor, so they form
     * one step relative to any code that locks the same peer. A failure in setLocalDescription is
     * only logged, and the answer is still sent.
     */
    private final void setLocalAnswer() {
        CreateAnswerObserver createAnswerObserver = (CreateAnswerObserver) this.target;
        SessionDescription sessionDescription = (SessionDescription) this.payload;
        synchronized (createAnswerObserver.peer) {
            PeerBase peerBase = createAnswerObserver.peer;
            // Once the peer is closed, nothing is applied or sent.
            if (!peerBase.closed) {
                try {
                    peerBase.connection.setLocalDescription(new CallbackAdapter(peerBase, 27), sessionDescription);
                } catch (Throwable th) {
                    MediaUtils.logException(th);
                }
                PeerBase.sendMessage("answer", createAnswerObserver.peer.logger.serialize(sessionDescription));
            }
        }
    }

    /**
     * Follows the same flow as setLocalAnswer, but for an offer. The description text is first
     * filtered and rewritten, then applied to the connection and sent as "offer".
     */
    private final void setLocalOffer() {
        SessionDescription sessionDescription;
        SdpCreateObserver sdpCreateObserver = (SdpCreateObserver) this.target;
        SessionDescription sessionDescription2 = (SessionDescription) this.payload;
        synchronized (sdpCreateObserver.peer) {
            SenderPeer senderPeer = sdpCreateObserver.peer;
            if (!senderPeer.closed) {
                try {
                    String filterH264Payloads = SenderPeer.filterH264Payloads(senderPeer, sessionDescription2.description);
                    String str = sessionDescription2.type;
                    String str2 = "VP8";
                    // The calls nest, so the innermost runs first: H264 filtering, then VP8, VP9
                    // and H264, each with true and 600, then opus with false and 50. Each step
                    // takes the text produced by the previous step.
                    sessionDescription = new SessionDescription(str, SenderPeer.setFmtpBitrate(sdpCreateObserver.peer, SenderPeer.setFmtpBitrate(sdpCreateObserver.peer, SenderPeer.setFmtpBitrate(sdpCreateObserver.peer, SenderPeer.setFmtpBitrate(sdpCreateObserver.peer, filterH264Payloads, str2, true, 600), "VP9", true, 600), "H264", true, 600), "opus", false, 50));
                } catch (Throwable th) {
                    MediaUtils.logException(th);
                    // If any rewriting step throws, the unmodified description is used instead, so
                    // an offer is still applied and sent.
                    sessionDescription = sessionDescription2;
                }
                PeerBase peerBase = sdpCreateObserver.peer;
                try {
                    peerBase.connection.setLocalDescription(new CallbackAdapter(peerBase, 27), sessionDescription);
                } catch (Throwable th2) {
                    MediaUtils.logException(th2);
                }
                PeerBase.sendMessage("offer", sdpCreateObserver.peer.logger.serialize(sessionDescription));
            }
        }
    }

    /**
     * Despite the method name, this sets the local view renderer's useFaceMesh flag from the
     * Boolean payload and resets its frameCountdown to 3. Both writes happen under the renderer's
     * lock, so any reader holding that lock sees them together. A null payload throws on unboxing.
     */
    private final void setAudioEnabled() {
        BeautyRenderer beautyRenderer = ((RtcCallSession) ((ListenerAdapter) this.target).target).localView;
        boolean booleanValue = ((Boolean) this.payload).booleanValue();
        synchronized (beautyRenderer) {
            beautyRenderer.useFaceMesh = booleanValue;
            beautyRenderer.frameCountdown = 3;
        }
    }

    /**
     * Calls onExecuted with the payload and false on each registered ExecutionListener, in list
     * order. The calls run while holding the processor's lock, and the list size is read once
     * before the loop.
     */
    private final void notifyListeners() {
        WorkProcessor workProcessor = (WorkProcessor) this.target;
        WorkInfo workInfo = (WorkInfo) this.payload;
        synchronized (workProcessor.lock) {
            ArrayList listeners = workProcessor.listeners;
            int size = listeners.size();
            int index = 0;
            while (index < size) {
                Object listener = listeners.get(index);
                index++;
                ((ExecutionListener) listener).onExecuted(workInfo, false);
            }
        }
    }

    @Override
    public final void run() {
        // Each case ends with its own return, so no branch falls through into the next.
        switch (this.kind) {
            case 0:
                // Kind 0 stores a new user id value and schedules a write of it.
                CrashReportController crashReportController = (CrashReportController) this.target;
                String str = (String) this.payload;
                EventRecorder eventRecorder = crashReportController.reportingCore.userIdStore;
                // The raw value goes through ValueSanitizer with 1024 as its first argument, and
                // that result is what is compared and stored.
                String trimmed = ValueSanitizer.sanitize(1024, str);
                AtomicMarkableReference atomicMarkableReference = (AtomicMarkableReference) eventRecorder.markedValue;
                synchronized (atomicMarkableReference) {
                    // The comparison and the update happen under the reference's lock, so two
                    // tasks carrying the same value submit at most one write. An equal value
                    // returns without touching the mark or submitting anything.
                    if (Objects.equals(trimmed, (String) ((AtomicMarkableReference) eventRecorder.markedValue).getReference())) {
                        return;
                    }
                    ((AtomicMarkableReference) eventRecorder.markedValue).set(trimmed, true);
                }
                ((Workers) eventRecorder.resource).worker.submit(new TaskRunnable(eventRecorder, 15));
                return;
            case 1:
                // Kind 1 logs a non-fatal Throwable as an "error" event for the current session.
                CrashReportController crashReportController2 = (CrashReportController) this.target;
                Throwable th = (Throwable) this.payload;
                Map map = Collections.EMPTY_MAP;
                ReportingCore reportingCore = crashReportController2.reportingCore;
                // The thread and the time are captured when the task runs, not when it was
                // created.
                Thread currentThread = Thread.currentThread();
                long currentTimeMillis = System.currentTimeMillis();
                AuthManager authManager = reportingCore.authManager;
                // The whole branch is skipped while an auth manager exists and reports itself
                // active.
                if (authManager == null || !authManager.active.get()) {
                    // Integer division drops the milliseconds; for example, 12,345 ms becomes 12
                    // s.
                    long timestampSeconds = currentTimeMillis / 1000;
                    String sessionId = reportingCore.currentSessionId();
                    // Without a current session id, the event is dropped.
                    if (sessionId != null) {
                        EventInfo eventInfo = new EventInfo(sessionId, timestampSeconds, map);
                        EventRecorder eventRecorder2 = reportingCore.eventRecorder;
                        Log.isLoggable("FirebaseCrashlytics", 2);
                        eventRecorder2.persistEvent(th, currentThread, "error", eventInfo, false);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                ((LocationProvider) this.target).handleIntent((Intent) this.payload);
                return;
            case 3:
                // Kind 3 completes the source with the value returned by firebaseMessaging.a().
                // Any Exception thrown there completes the source exceptionally instead, so
                // waiters are released either way. Errors that are not Exceptions are not caught
                // and leave the source incomplete.
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.payload;
                try {
                    taskCompletionSource.setResult(firebaseMessaging.a());
                    return;
                } catch (Exception e) {
                    taskCompletionSource.setException(e);
                    return;
                }
            case 4:
                // Kind 4 follows the same pattern as kind 3, using the token returned by
                // TokenSource.
                TokenSource tokenSource = (TokenSource) this.target;
                TaskCompletionSource taskCompletionSource2 = (TaskCompletionSource) this.payload;
                try {
                    taskCompletionSource2.setResult(tokenSource.getToken());
                    return;
                } catch (Exception e2) {
                    taskCompletionSource2.setException(e2);
                    return;
                }
            case 5:
                // Kind 5 shows a dialog with the force_upgrade string, whose OK button gets a
                // DialogClickListener built from the helper and the activity.
                DarkModeHelper darkModeHelper = (DarkModeHelper) this.target;
                MainActivity mainActivity = (MainActivity) this.payload;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setMessage(mainActivity.getString(R.string.force_upgrade));
                    // Because the dialog is not cancelable, the back key and outside taps do not
                    // dismiss it.
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogClickListener(2, darkModeHelper, mainActivity));
                    builder.create().show();
                    return;
                } catch (Throwable th2) {
                    // If building or showing the dialog throws, the activity is finished rather
                    // than left running without it.
                    MediaUtils.logException(th2);
                    mainActivity.finish();
                    return;
                }
            case 6:
                // Kind 6 uses only the payload; target is ignored.
                CompletionCallback completionCallback = (CompletionCallback) this.payload;
                AuthResponder.complete(completionCallback);
                return;
            case 7:
                // Kind 7 reads the URL's response as a string on whichever thread runs this task,
                // then passes it to the callback.
                String str2 = (String) this.payload;
                MultiModeCallback multiModeCallback = (MultiModeCallback) this.target;
                String readString = new HttpRequest(str2, 30000, 1).readString();
                AuthResponder.deliver(multiModeCallback, readString);
                return;
            case 8:
                // Kind 8 saves the list under the recorder's key through its handler, which must
                // be an EventStore.
                EventRecorder eventRecorder3 = (EventRecorder) this.target;
                List list = (List) this.payload;
                ((EventStore) eventRecorder3.handler).saveEvents((String) eventRecorder3.key, list);
                return;
            case 9:
                setLocalAnswer();
                return;
            case 10:
                setLocalOffer();
                return;
            case 11:
                // Kind 11 turns one buffer of recorded audio into a level, updates the talk
                // detector's history, then forwards the samples.
                RtcCallSession rtcCallSession = (RtcCallSession) this.target;
                JavaAudioDeviceModule.AudioSamples audioSamples = (JavaAudioDeviceModule.AudioSamples) this.payload;
                TalkDetector talkDetector = rtcCallSession.settings;
                if (talkDetector.enabled) {
                    LinkedList linkedList = talkDetector.levels;
                    byte[] data = audioSamples.getData();
                    float silence = 0.0f;
                    float sum = 0.0f;
                    // 16-bit little-endian samples, normalized per sample
                    for (int i = 0; i < data.length - 1; i += 2) {
                        // Each sample is two bytes, with the high byte at i+1 and the low byte at
                        // i masked to 0..255. For example, the bytes 0x00 and 0x40 give 16384, and
                        // 16384/32768 = 0.5. The loop stops before length - 1, so an odd trailing
                        // byte is never read.
                        sum += Math.abs((short) ((data[i + 1] << 8) | (data[i] & 0xFF))) * 1.0f / 32768.0f;
                    }
                    // This is the mean normalized magnitude over the buffer.
                    float average = sum / (data.length / 2.0f);
                    // The mean is scaled by 75 and capped at 1. For example, 0.004 gives 0.3,
                    // while any mean from about 0.0134 upward gives 1.
                    linkedList.offer(!(average < 0.0f) ? Math.min(1.0f, average * 75.0f) : silence);
                    // While not speaking, the history is trimmed to idleWindow entries and
                    // evaluated after every buffer. While speaking, it is evaluated only once it
                    // exceeds speakingWindow, and each time one oldest level is dropped.
                    if (!talkDetector.speaking) {
                        while (linkedList.size() > talkDetector.idleWindow) {
                            linkedList.poll();
                        }
                        talkDetector.evaluate();
                    } else if (linkedList.size() > talkDetector.speakingWindow) {
                        linkedList.poll();
                        talkDetector.evaluate();
                    }
                }
                // Samples are forwarded whether or not the detector is enabled.
                JavaAudioDeviceModule.SamplesReadyCallback samplesReadyCallback = rtcCallSession.samplesCallback;
                if (samplesReadyCallback != null) {
                    samplesReadyCallback.onWebRtcAudioRecordSamplesReady(audioSamples);
                    return;
                }
                return;
            case 12:
                setAudioEnabled();
                return;
            case 13:
                // Kind 13 tags the local peer info as "presenter", stores it on the session
                // reached through the dispatcher's delegate, and sends pending stats.
                Dispatcher dispatcher = (Dispatcher) this.target;
                JSONObject jSONObject = (JSONObject) this.payload;
                // A null object is still stored and sendPendingStats still runs. If put fails, the
                // failure is logged and the untagged object is stored.
                if (jSONObject != null) {
                    try {
                        jSONObject.put("peerName", "presenter");
                    } catch (Exception e3) {
                        MediaUtils.logException(e3);
                    }
                }
                RtcCallSession rtcCallSession2 = (RtcCallSession) dispatcher.delegate;
                rtcCallSession2.localPeerInfo = jSONObject;
                RtcCallSession.sendPendingStats(rtcCallSession2);
                return;
            case 14:
                // Kind 14 does the same as kind 13 for the remote peer, tagging it "viewer" and
                // reaching the session through the analytics handle's delegate.
                AnalyticsHandle analyticsHandle = (AnalyticsHandle) this.target;
                JSONObject jSONObject2 = (JSONObject) this.payload;
                if (jSONObject2 != null) {
                    try {
                        jSONObject2.put("peerName", "viewer");
                    } catch (Exception e4) {
                        MediaUtils.logException(e4);
                    }
                }
                RtcCallSession rtcCallSession3 = (RtcCallSession) analyticsHandle.delegate;
                rtcCallSession3.remotePeerInfo = jSONObject2;
                RtcCallSession.sendPendingStats(rtcCallSession3);
                return;
            case 15:
                // Kind 15 brings the holder's view to the front before registering the adapter
                // with the action callback. The adapter's target must be an HttpClientHolder.
                CallbackAdapter callbackAdapter = (CallbackAdapter) this.target;
                ActionCallback actionCallback = (ActionCallback) this.payload;
                ((HttpClientHolder) callbackAdapter.target).getView().bringToFront();
                actionCallback.register(callbackAdapter);
                return;
            case 16:
                // Kind 16 creates the performance shared preferences once. An existing instance or
                // a null context leaves the field unchanged. Mode 0 is Context.MODE_PRIVATE.
                PerfPreferences perfPreferences = (PerfPreferences) this.target;
                Context context = (Context) this.payload;
                if (perfPreferences.preferences == null && context != null) {
                    perfPreferences.preferences = context.getSharedPreferences("FirebasePerfSharedPrefs", 0);
                    return;
                }
                return;
            case 17:
                // Kind 17 asks the shared transport runtime's uploader to upload for the sender's
                // transport context at HIGHEST priority, passing 1 as the second argument.
                ReportSender reportSender = (ReportSender) this.target;
                CountDownLatch countDownLatch = (CountDownLatch) this.payload;
                try {
                    TransportHandle transport = reportSender.transport;
                    PriorityLevel priority = PriorityLevel.HIGHEST;
                    TransportContext transportContext = transport.context.withPriority(priority);
                    RuntimeHolder.getInstance().uploader.upload(transportContext, 1);
                } catch (Exception unused) {
                    // the latch is released even when the upload cannot be scheduled
                }
                countDownLatch.countDown();
                return;
            case 18:
                AppStartTrace appStartTrace = (AppStartTrace) this.target;
                com.google.protobuf.w_2 traceBuilder = (TraceRecordBuilder) this.payload;
                appStartTrace.b.c((TraceRecord) traceBuilder.h(), AppState.FOREGROUND_BACKGROUND);
                return;
            case 19:
                // Kind 19 reports the job as done; passing false to jobFinished tells the system
                // not to reschedule it.
                JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) this.target;
                JobParameters jobParameters = (JobParameters) this.payload;
                int staticValue = JobInfoSchedulerService.a;
                jobInfoSchedulerService.jobFinished(jobParameters, false);
                return;
            case 20:
                notifyListeners();
                return;
            case 21:
                // Kind 21 hands the work token to the holder's target, which must be an
                // HttpClientHolder.
                TaskHolder taskHolder = (TaskHolder) this.target;
                WorkToken workToken = (WorkToken) this.payload;
                ((HttpClientHolder) taskHolder.target).dispatch(workToken, 3);
                return;
            default:
                // Every kind not listed above lands here, so target and payload must then be a
                // MetricRecorder and a MetricRequest, or the casts throw ClassCastException.
                MetricRecorder metricRecorder = (MetricRecorder) this.target;
                MetricRequest metricRequest = (MetricRequest) this.payload;
                metricRecorder.collect(metricRequest.session, metricRequest.state);
                return;
        }
    }
}
