/*
 * Small replacement for com.tbruyelle.rxpermissions2.RxPermissions (not served here); not the real library.
 * Built on RxJava 2 and androidx: request(...) asks Android for the permissions through a headless fragment
 * of the activity and emits true when all were granted, false otherwise.
 */
package com.tbruyelle.rxpermissions2;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Asks for the permissions when subscribed; emits true if all were granted, else false, then completes. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                requestFragment().request(permissions, emitter);
            }
        });
    }

    private RequestFragment requestFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** Headless fragment that launches the system permission request and hands back its answer. */
    public static class RequestFragment extends Fragment {

        private ObservableEmitter<Boolean> pending;

        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        boolean granted = !result.isEmpty() && !result.containsValue(false);
                        ObservableEmitter<Boolean> emitter = pending;
                        pending = null;
                        if (emitter != null) {
                            emitter.onNext(granted);
                            emitter.onComplete();
                        }
                    }
                });

        void request(String[] permissions, ObservableEmitter<Boolean> emitter) {
            pending = emitter;
            launcher.launch(permissions);
        }
    }
}
