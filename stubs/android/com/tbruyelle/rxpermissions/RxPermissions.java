/*
 * Stand-in for com.tbruyelle.rxpermissions.RxPermissions (RxPermissions for RxJava 1, not served
 * by any registry here). It asks the Activity for the permissions through a headless fragment
 * (Fragment.requestPermissions) and reports each answer as a Permission.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.ReplaySubject;

public class RxPermissions {

    static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** One item, true when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList().map(list -> {
            for (Permission p : list) {
                if (!p.granted) return false;
            }
            return true;
        });
    }

    /** One Permission per name, in the given order, then completes; asks on subscription. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            final ReplaySubject<Permission> subject = ReplaySubject.create();
            List<String> missing = new ArrayList<>();
            for (String name : permissions) {
                // This stub calls the Activity's checkSelfPermission with no API-level check, so
                // it needs Android 6.0 or later; the real RxPermissions reports every permission
                // as granted below Android 6.0 without asking.
                if (activity.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(name);
                }
            }
            if (missing.isEmpty()) {
                for (String name : permissions) subject.onNext(current(name));
                subject.onCompleted();
            } else {
                getFragment().ask(missing.toArray(new String[0]), answers -> {
                    for (String name : permissions) {
                        Permission answer = answers.get(name);
                        subject.onNext(answer != null ? answer : current(name));
                    }
                    subject.onCompleted();
                });
            }
            return subject;
        });
    }

    /** The state as it stands, for a name that got no answer (already granted, or a cancelled prompt). */
    private Permission current(String name) {
        boolean granted = activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
        return new Permission(name, granted, !granted && activity.shouldShowRequestPermissionRationale(name));
    }

    private RequestFragment getFragment() {
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    interface Answers {
        void onAnswers(Map<String, Permission> answers);
    }

    /** Headless fragment that receives the system's answers. */
    public static class RequestFragment extends Fragment {

        private final Map<Integer, Answers> pending = new HashMap<>();
        private int nextCode = 1;

        public RequestFragment() {
            setRetainInstance(true);
        }

        void ask(String[] permissions, Answers answers) {
            int code = nextCode++;
            pending.put(code, answers);
            requestPermissions(permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Answers answers = pending.remove(requestCode);
            if (answers == null) return;
            Map<String, Permission> result = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                result.put(permissions[i], new Permission(permissions[i], granted,
                        !granted && shouldShowRequestPermissionRationale(permissions[i])));
            }
            answers.onAnswers(result);
        }
    }
}
