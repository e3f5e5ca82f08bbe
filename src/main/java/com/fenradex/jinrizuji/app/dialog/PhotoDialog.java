/*
 * Bottom sheet that lets the user take a photo or pick an image, asking for the matching runtime
 * permission first. A tap on either button requests one permission through RxPermissions. When it
 * is granted, the dialog starts the camera or the content picker from the host activity. Otherwise
 * it shows a reusable prompt that can open this app's settings page, and the sheet dismisses
 * itself after any outcome.
 */
package com.fenradex.jinrizuji.app.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.framework.widget.NetDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/*
 *  选择拍照或者图片
 * */
public class PhotoDialog extends DialogFragment implements View.OnClickListener{

    private RxPermissions rxPermissions;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view= View.inflate(getContext(), R.layout.dialog_photo,null);
        initView(view);
        // Created here so it exists before any click can reach onClick.
        rxPermissions = new RxPermissions(getActivity());
        return initDialog(view);
    }

    private void initView(View view) {
        view.findViewById(R.id.btn_tack).setOnClickListener(this);
        view.findViewById(R.id.btn_get).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    private Dialog initDialog(View view) {
        Dialog menuWindow = new Dialog(getActivity(), R.style.style_conf_dialog);
        menuWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuWindow.setContentView(view);
        menuWindow.setCanceledOnTouchOutside(false);
        //设置window背景
        Window window = menuWindow.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = 0.5f;
        wl.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;//背景变暗
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        wl.gravity = Gravity.BOTTOM;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        return menuWindow;
    }
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
            return;
        }
        // The take button asks for permissions[0], the camera; the other non-cancel button asks
        // for permissions[1], storage write.
        rxPermissions.requestEach(v.getId() == R.id.btn_tack?permissions[0]:permissions[1])
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // Both denial cases, whether the system would show a rationale or not,
                        // lead to the same settings prompt.
                        if (permission.granted) {
                            if (v.getId() == R.id.btn_get) {
                                openPhoto();
                            } else {
                                takePhoto();
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            showDialogTipUserGoToAppSettting();
                        } else {
                            showDialogTipUserGoToAppSettting();
                        }
                        // Runs after every outcome, so the sheet closes whether the picker opened
                        // or the prompt appeared.
                        dismiss();
                    }
                });

    }

    /**
     * Launched from the host activity with request code 1, so the result arrives in that
     * activity's onActivityResult, not in this fragment.
     */
    private void takePhoto(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        getActivity().startActivityForResult(intent,1);
    }

    /**
     * Request code 2 marks a gallery pick in the host activity's onActivityResult; any image MIME
     * type is accepted.
     */
    private void openPhoto(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        getActivity().startActivityForResult(intent, 2);
    }

    /**
     * Index 0 is requested for taking a photo, index 1 for picking one.
     */
    private String[] permissions = new String[]{
      Manifest.permission.CAMERA,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Built on the first denial and reused afterwards; with touch dismissal and cancel disabled,
     * only its two buttons close it.
     */
    private NetDialog manualDialog;
    private void showDialogTipUserGoToAppSettting() {
        if (manualDialog == null){
            manualDialog = new NetDialog(getContext());
            manualDialog.isTouchDismiss(false);
            manualDialog.addTitle("通讯录权限无法获取");
            manualDialog.addContent("请在-应用设置-权限，允许今时租机使用拍照权限和存储权限。");
            manualDialog.addConfirmButton("立即开启");
            manualDialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    manualDialog.dismiss();
                    goToAppSetting();
                }
            });
            manualDialog.addCancelButton("取消");
            manualDialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    manualDialog.dismiss();
                }
            });
            manualDialog.setCancelable(false);
        }
        manualDialog.show();
    }

    /**
     * 跳转到当前应用的设置界面
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The app details screen expects a "package:" URI naming this app. This dialog is already
        // dismissed (detached) by now, so the prompt's context starts the settings screen.
        Uri uri = Uri.fromParts("package", manualDialog.getContext().getPackageName(), null);
        intent.setData(uri);
        manualDialog.getContext().startActivity(intent);
    }

}
