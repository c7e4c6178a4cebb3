/*
 * Shows a non-cancelable dialog with a body, an optional title and icon, an optional error-code
 * line and up to two buttons, and passes button clicks to a ButtonListener. The views are bound in
 * onCreateView, so setBodyAndTitle, setButtonLabels and showErrorCode throw NullPointerException
 * if called before it. setListener and setErrorCode should come first, because onCreateView
 * immediately calls onButtonPressed with the error code. When both buttons are hidden at onStart,
 * a background thread waits one second and then reports onDismissed.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

public class MessageDialogFragment extends DialogFragment implements View.OnClickListener, Runnable{

    public TextView titleView;
    public TextView bodyView;
    public TextView codeView;
    public Button button1;
    public Button button2;
    public ImageView imageView;
    public ButtonListener listener;
    public int errorCode = -1;

    public void setBodyAndTitle(String body, String title){
        bodyView.setText(body);
        // A null or empty title leaves the title and icon visibility unchanged, while the body is
        // always replaced.
        if(title!=null && !"".equals(title)){
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Clicks are ignored when no listener is set, and the two buttons are told apart by view
        // id.
        if(listener!=null && v!=null){
            if(v.getId()==ViewIds.lc_messageDlgButton1){
                listener.onButtonAction(this, ButtonListener.ButtonType.BUTTON1);
            }
            else if(v.getId()==ViewIds.lc_messageDlgButton2){
                listener.onButtonAction(this, ButtonListener.ButtonType.BUTTON2);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, android.R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.lc_message_dialog, container);
        button1 = (Button)view.findViewById(ViewIds.lc_messageDlgButton1);
        button2 = (Button)view.findViewById(ViewIds.lc_messageDlgButton2);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        bodyView = (TextView) view.findViewById(ViewIds.lc_messageBody);
        titleView = (TextView) view.findViewById(ViewIds.lc_messageTitle);
        codeView = (TextView) view.findViewById(ViewIds.lc_messageCode);
        imageView = (ImageView) view.findViewById(ViewIds.lc_smallimg);
        codeView.setVisibility(View.GONE);
        // Neither the back key nor a touch outside the dialog closes it.
        setCancelable(false);
        Dialog dialog = getDialog();
        if(dialog!=null){
            dialog.setCanceledOnTouchOutside(false);
        }
        if(listener!=null){
            // Because this runs during view creation, the listener sees whatever error code was
            // set beforehand, or -1 if none was.
            listener.onButtonPressed(this, getErrorCode());
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both buttons end up hidden, for example, after setButtonLabels was given two null or
        // empty labels.
        if(button1.getVisibility()==View.GONE && button2.getVisibility()==View.GONE){
            // only a dismiss event.
            new Thread(this).start();
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        try {
            // An interrupt cuts the wait short, but onDismissed is still called, and on this
            // background thread rather than the UI thread.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // ignore
        }
        if(listener!=null){
            listener.onDismissed(this);
        }
    }

    public void showErrorCode(){
        codeView.setVisibility(View.VISIBLE);
        // Locale.ENGLISH keeps the digits ASCII. With code 42 the line reads the lc_error_code
        // string, a space, then 42.
        codeView.setText(String.format(Locale.ENGLISH, "%s %d", getString(StringIds.lc_error_code), getErrorCode()));
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setButtonLabels(String button1Label, String button2Label){
        // Both buttons are made visible first, so one hidden by an earlier call comes back when it
        // is given a label.
        button1.setVisibility(View.VISIBLE);
        button2.setVisibility(View.VISIBLE);
        if(button1Label!=null && !"".equals(button1Label)){
            button1.setText(button1Label);
        }else{
            button1.setVisibility(View.GONE);
        }
        if(button2Label!=null && !"".equals(button2Label)){
            button2.setText(button2Label);
        }else{
            button2.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the error code.
     * @param errorCode
     */
    public void setErrorCode(int errorCode){
        this.errorCode = errorCode;
    }

    /**
     * Sets the button listener.
     * @param listener
     */
    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

}
