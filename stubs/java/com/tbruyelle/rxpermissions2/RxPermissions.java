// Replacement for RxPermissions: requestEach asks the activity for the missing permissions and emits one
// Permission per name (granted ones at once, the others when the user has answered).
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {

    private static int requests;
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String name : permissions) {
                if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                    emitter.onNext(new Permission(name, true, false));
                } else {
                    missing.add(name);
                }
            }
            if (missing.isEmpty()) {
                emitter.onComplete();
                return;
            }
            ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = activity.getActivityResultRegistry().register("rxpermissions" + requests++,
                    new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                        launcher[0].unregister();
                        for (String name : missing) {
                            emitter.onNext(new Permission(name, Boolean.TRUE.equals(result.get(name)),
                                    ActivityCompat.shouldShowRequestPermissionRationale(activity, name)));
                        }
                        emitter.onComplete();
                    });
            launcher[0].launch(missing.toArray(new String[0]));
        });
    }
}
