/*
 * Shows the first-launch screen that asks the user to accept the terms before starting, tracked by
 * the integer preference first_use_app, where -1 (no stored value) means not yet accepted. The
 * constructor inflates layout_policy into this view, binds the text views and sets the title and
 * body for the current state, attaches the tap handlers and builds the terms dialog once for
 * reuse. Tapping the start message either shows that dialog or, once the terms are accepted,
 * reports to the StartCallback; the policy link opens the privacy_policy string through
 * PolicyLauncher. Accepting in the dialog stores 1 and switches the text, and the callback fires
 * on the next start tap.
 */
package com.melnerix.ioscenter.notch.controller.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnerix.ioscenter.notch.R;

import unnamed.PolicyLauncher;
import unnamed.AppPrefs;

public class LayoutPolicy extends RelativeLayout {

    /**
     * callback pass event when click start
     */
    public interface StartCallback {
        /**
         * Called from a start tap only when first_use_app holds a value other than -1.
         */
        void onPolicyAccepted();
    }

    public View contentView;
    public int firstUseValue;
    public StartCallback callback;

    //views
    public Context context;
    public TextView startMessageView, policyLinkView, bodyView, titleView;
    public AppPrefs prefs;
    public Dialog termsDialog;

    public LayoutPolicy(@NonNull Context context, StartCallback callback) {
        super(context);
        this.context = context;
        // Inflating with this as the root attaches the layout as children of this view, so the
        // findViewById calls in bindViews find them.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_policy, this);
        this.callback = callback;
        // bind views
        bindViews();
        bindListeners();
        createTermsDialog();
    }

    private void onStartClicked(View view){
        // update view
        firstUseValue = prefs.getInt("first_use_app", -1);
        if(firstUseValue == -1){
            titleView.setText(getContext().getResources().getString(R.string.terms_service));
            bodyView.setText(getContext().getResources().getString(R.string.terms_service_text));
            showTermsDialog();
        }else{
            // show finish default
            titleView.setText(getContext().getResources().getString(R.string.almost_done));
            bodyView.setText(getContext().getResources().getString(R.string.finish_default));
            callback.onPolicyAccepted();
        }
    }

    private void onPolicyClicked(View view){
        PolicyLauncher.openUrl(getContext(), getResources().getString(R.string.privacy_policy));
    }

    public final void bindListeners() {
        startMessageView.setOnClickListener(view -> onStartClicked(view));
        policyLinkView.setOnClickListener(view -> onPolicyClicked(view));
    }

    public final void bindViews() {
        startMessageView = findViewById(R.id.txt_start_message);
        policyLinkView = findViewById(R.id.txt_policy);
        bodyView = findViewById(R.id.txt_body);
        titleView = findViewById(R.id.txt_title);
        // prefs
        prefs = new AppPrefs(context);
        firstUseValue = prefs.getInt("first_use_app", -1);
        // first time
        if(firstUseValue == -1){
            titleView.setText(getContext().getResources().getString(R.string.terms_service));
            bodyView.setText(getContext().getResources().getString(R.string.terms_service_text));
        }else{
            // show finish default
            titleView.setText(getContext().getResources().getString(R.string.almost_done));
            bodyView.setText(getContext().getResources().getString(R.string.finish_default));
        }
    }

    public final void createTermsDialog(){
        termsDialog = new Dialog(getContext());
        termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        termsDialog.setContentView(R.layout.dialog_terms);
        // sizing
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.95f);
        termsDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        // views
        final CheckBox box = termsDialog.findViewById(R.id.cb_accept);
        final TextView decline = termsDialog.findViewById(R.id.txt_decline);
        final TextView accept = termsDialog.findViewById(R.id.txt_accept);
        // callbacks
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    accept.setClickable(true);
                    accept.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
                }else{
                    accept.setClickable(false);
                    accept.setTextColor(getContext().getResources().getColor(R.color.colorBlack));
                }
            }
        });
        decline.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining leaves first_use_app at -1, so the next start tap shows the dialog
                // again.
                if(termsDialog != null){
                    termsDialog.dismiss();
                }
            }
        });
        // The accept listener is set after the checkbox listener; setting it makes accept
        // clickable, so it is disarmed again below until the box is checked.
        accept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // logic accept click
                prefs.putInt("first_use_app", 1);
                if(termsDialog != null){
                    termsDialog.dismiss();
                }
                titleView.setText(getContext().getResources().getString(R.string.almost_done));
                bodyView.setText(getContext().getResources().getString(R.string.finish_default));
            }
        });
        accept.setClickable(false);
    }

    public final void showTermsDialog(){
        if(termsDialog != null){
            termsDialog.show();
        }
    }

}
