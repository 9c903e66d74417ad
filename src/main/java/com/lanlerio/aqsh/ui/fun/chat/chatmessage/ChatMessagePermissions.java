/*
 * Gates microphone recording behind the Android RECORD_AUDIO runtime permission for a
 * ChatMessageFragment, in two flows. The start flow only reports the outcome through
 * onRecordPermissionGranted, onRecordPermissionDenied or onRecordPermissionNeverAskAgain. The
 * record flow carries a file path and, once granted, calls startRecording with it. When a
 * rationale is due, the fragment gets a request object whose proceed asks the system and whose
 * cancel reports denial. The system answer must be passed into onRequestPermissionsResult, which
 * tells the flows apart by request code.
 */
package com.lanlerio.aqsh.ui.fun.chat.chatmessage;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ChatMessagePermissions {
    private static final String[] recordAudioPermissions = new String[]{"android.permission.RECORD_AUDIO"};

    private static final String[] recordAudioPermissionsForStart = new String[]{"android.permission.RECORD_AUDIO"};

    /**
     * onRequestPermissionsResult switches on these codes to tell the record flow (8) from the
     * start flow (9).
     */
    private static final int REQUEST_RECORD_AUDIO_WITH_PERMISSION_CHECK = 8;

    private static final int REQUEST_RECORD_AUDIO_FOR_START = 9;

    /**
     * Record-flow request awaiting the system answer, set in recordAudioWithPermission and cleared
     * after a code-8 result; being static, it is shared by all fragments and a newer call replaces
     * an older one.
     */
    private static GrantableRequest pendingRequest;

    /**
     * Start flow: if already granted it reports at once; otherwise the fragment either shows a
     * rationale with a ChatMessageRationaleRequest or the system dialog is requested directly.
     */
    static void requestRecordPermission(ChatMessageFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, recordAudioPermissionsForStart)) {
            fragment.onRecordPermissionGranted();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, recordAudioPermissionsForStart)) {
                fragment.onRecordPermissionRationale(new ChatMessageRationaleRequest(fragment));
            } else {
                fragment.requestPermissions(recordAudioPermissionsForStart, REQUEST_RECORD_AUDIO_FOR_START);
            }
        }
    }

    /**
     * On denial, a rationale that is no longer due after the refusal is treated as
     * never-ask-again, otherwise as a plain denial.
     */
    static void onRequestPermissionsResult(ChatMessageFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO_WITH_PERMISSION_CHECK:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (null != pendingRequest) {
                        pendingRequest.grant();
                    }
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, recordAudioPermissions)) {
                        fragment.onRecordPermissionNeverAskAgain();
                    } else {
                        fragment.onRecordPermissionDenied();
                    }
                }
                // Cleared whatever the outcome, so a later result cannot start recording with an
                // old path.
                pendingRequest = null;
                break;
            // The start flow stores no request, so a grant reports straight to the fragment.
            case REQUEST_RECORD_AUDIO_FOR_START:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.onRecordPermissionGranted();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, recordAudioPermissionsForStart)) {
                        fragment.onRecordPermissionNeverAskAgain();
                    } else {
                        fragment.onRecordPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * With the permission held, recording starts at once on path; otherwise the path is kept in a
     * RecordAudioGrantRequest before asking, so grant() can start recording when the result
     * arrives.
     */
    static void recordAudioWithPermission(ChatMessageFragment fragment, String path) {
        FragmentActivity activity = fragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, recordAudioPermissions)) {
            fragment.startRecording(path);
        } else {
            pendingRequest = new RecordAudioGrantRequest(fragment, path);
            if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, recordAudioPermissions)) {
                fragment.onRecordPermissionRationale(pendingRequest);
            } else {
                fragment.requestPermissions(recordAudioPermissions, REQUEST_RECORD_AUDIO_WITH_PERMISSION_CHECK);
            }
        }
    }

    /**
     * Holds the fragment weakly because it lives in the static pendingRequest, and each callback
     * returns quietly if the fragment was collected; grant starts recording on the saved path.
     */
    private static final class RecordAudioGrantRequest implements GrantableRequest {
        private final WeakReference<ChatMessageFragment> fragmentRef;

        private final String path;

        private RecordAudioGrantRequest(ChatMessageFragment fragment, String path) {
            this.fragmentRef = new WeakReference<ChatMessageFragment>(fragment);
            this.path = path;
        }

        @Override
        public void proceed() {
            ChatMessageFragment fragment = fragmentRef.get();
            if (fragment == null){
                return;
            }
            fragment.requestPermissions(recordAudioPermissions, REQUEST_RECORD_AUDIO_WITH_PERMISSION_CHECK);
        }

        @Override
        public void cancel() {
            ChatMessageFragment fragment = fragmentRef.get();
            if (fragment == null){
                return;
            }
            fragment.onRecordPermissionDenied();
        }

        @Override
        public void grant() {
            ChatMessageFragment fragment = fragmentRef.get();
            if (fragment == null){
                return;
            }
            fragment.startRecording(path);
        }
    }

    /**
     * Rationale object for the start flow; proceed requests with code 9 and cancel reports denial,
     * both doing nothing if the fragment is gone.
     */
    private static final class ChatMessageRationaleRequest implements PermissionRequest {
        private final WeakReference<ChatMessageFragment> fragmentRef;

        private ChatMessageRationaleRequest(ChatMessageFragment fragment) {
            this.fragmentRef = new WeakReference<ChatMessageFragment>(fragment);
        }

        @Override
        public void proceed() {
            ChatMessageFragment fragment = fragmentRef.get();
            if (fragment == null){
                return;
            }
            fragment.requestPermissions(recordAudioPermissionsForStart, REQUEST_RECORD_AUDIO_FOR_START);
        }

        @Override
        public void cancel() {
            ChatMessageFragment fragment = fragmentRef.get();
            if (fragment == null){
                return;
            }
            fragment.onRecordPermissionDenied();
        }
    }
}
