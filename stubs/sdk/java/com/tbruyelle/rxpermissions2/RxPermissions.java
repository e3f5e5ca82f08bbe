// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2.RxPermissions); not the library, written from the app's calls.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * requestEach：已授予的权限立即各发一个结果；其余的通过一个加到 activity 上的无界面 Fragment
 * 向系统申请，系统回调 onRequestPermissionsResult 时按当时的授予状态各发一个结果，然后结束。
 * Robolectric 下系统的申请表现为 activity 以 startActivityForResult 启动的权限界面
 * （action android.content.pm.action.REQUEST_PERMISSIONS），测试先用 ShadowApplication 授予/拒绝，
 * 再用 shadowOf(activity).receiveResult(该 intent, Activity.RESULT_OK, null) 作答。
 */
public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(final String... names) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(ObservableEmitter<Permission> emitter) {
                List<String> ask = new ArrayList<>();
                for (String name : names) {
                    // Permissions revoked by device policy are requested here like any other,
                    // whereas the library reports them at once as denied without asking.
                    if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                        emitter.onNext(new Permission(name, true, false));
                    } else {
                        ask.add(name);
                    }
                }
                if (ask.isEmpty()) {
                    emitter.onComplete();
                    return;
                }
                RequestFragment fragment = new RequestFragment();
                fragment.names = ask.toArray(new String[0]);
                fragment.emitter = emitter;
                // The library reuses one fragment per activity for later requests, while this stub
                // adds a new fragment for each subscription and removes it after answering.
                activity.getFragmentManager().beginTransaction().add(fragment, null).commitNow();
                fragment.requestPermissions(fragment.names, 1);
            }
        });
    }

    /** 只用来接收系统的申请结果。 */
    public static class RequestFragment extends Fragment {
        String[] names;
        ObservableEmitter<Permission> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // 系统被打断时回调的数组为空，所以按申请的名字逐个查当前状态
            for (String name : names) {
                boolean granted = ContextCompat.checkSelfPermission(getActivity(), name) == PackageManager.PERMISSION_GRANTED;
                emitter.onNext(new Permission(name, granted,
                        !granted && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), name)));
            }
            emitter.onComplete();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
